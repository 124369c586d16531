/*
 * Shows the sessions of the currently selected room as a list and lets the user open, copy, share,
 * edit or delete a session. Session data lives in shared singleton models (RoomDataModel,
 * TeleMListModel, AddSessionDataModel), so the view can draw cached data at once and then reload
 * through TeleMUtil. A load's result switches the screen between two states:
 * onValidSessionListData shows the list and the add icon, while a failed load hides the list and
 * shows the add-session panel with an empty message. Swipe-to-refresh, deletes and
 * updateOnRoomChange all go through loadSessionsList, so they share the same state switching.
 */
package garvavo.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.util.VezoDisclosureUtil;

import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import garvavo.room.models.AddSessionDataModel;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.models.TeleMListModel;
import garvavo.room.models.VisitNoteListModel;
import garvavo.room.utils.IGarvavoDeleteListener;
import garvavo.room.utils.SessionTypeEnum;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ProviderUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListViewAdapter;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class VezoSessionListFragment extends BaseFragment{

    /**
     * Text shown in the empty view when loading the room's sessions does not return the success
     * code.
     */
    private static final String SESSION_EMPTY_MSG = "There is no Session in the list";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPracticeListView;
    private TextView mEmptyTv;
    /**
     * Set to true just before a session request starts and back to false when its callback runs.
     */
    private boolean mLoadDataCheck = false;

    public static VezoSessionListFragment getInstance() {
        return new VezoSessionListFragment();
    }

//==============================================================================================
// Life Cycle Overrides :
//==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("medvista", null , true);
        NavToolBar.getInstance().unLockLeftDrawer();
        showTopIcon();
        // Disclosure data is requested on every start, so it is fetched each time this screen
        // becomes visible.
        VezoDisclosureUtil.getInstance().loadDisclosureData(getAct(), false, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view setup is skipped when the activity is not valid, so the fields below stay null
        // until a later onViewCreated with a valid activity.
        if(isValidAct()){
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
            goneView(mAQuery, R.id.rl_room_selection);
            mPracticeListView = Util.getListViewWithEmptyView(mAQuery);
            mPracticeListView.setDivider(null);
            // Clears the empty-view text before any data arrives, so no empty message shows while
            // the first load is running.
            Util.setListViewEmptyViewText(mAQuery, NONE);
            mEmptyTv = mAQuery.id(android.R.id.empty).getTextView();
            // Cached data is drawn only when both the room list and the session list models hold
            // valid data; if a session was just added, the pending add-session data is cleared
            // instead of drawing.
            if(RoomListModel.getInstance().isValidData() && TeleMListModel.getInstance().isValidData()){
                if (AddSessionDataModel.getInstance().isValidData()){
                    AddSessionDataModel.getInstance().onClearData();
                }else{
                    onValidSessionListData();
                }
            }

            // When isPagerNotify is set the cached list is drawn again and no request is made;
            // otherwise a fresh load always runs, even if cached data was already shown above.
            if(RoomDataModel.getInstance().isPagerNotify){
                onValidSessionListData();
            }else {
                loadRoomList();
            }

            // Listener on session item click.
            mPracticeListView.setOnItemClickListener((parent, view1, position, id) -> {
                // The adapter holds TeleMItemModel items, so the cast matches what
                // populateListAdapter binds.
                TeleMItemModel data = (TeleMItemModel) parent.getItemAtPosition(position);
                if (data != null){
                    // Visit notes are cleared before opening the detail screen, so notes from a
                    // previously opened session are not shown for this one.
                    VisitNoteListModel.getInstance().onClearData();
                    pushScreen(SessionDetailFragment.getInstance(data));
                }
            });

            mPracticeListView.setOnItemLongClickListener((parent, view12, position, id) -> {
                TeleMItemModel data = (TeleMItemModel) parent.getItemAtPosition(position);
                if(data != null) {
                    handleLongClick(data);
                    // Returning true consumes the long press, so a normal click is not also fired
                    // for the same item.
                    return true;
                }
                return false;
            });

            // A pull-to-refresh reloads without the blocking progress dialog, because loadRoomList
            // passes false.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::loadRoomList);
            RefreshLayoutUtil.setRefreshScrollListener(mPracticeListView, mSwipeRefreshLayout);

            setAddButtonsClick();

        }
    }

    private void setAddButtonsClick(){
        mAQuery.id(R.id.scheduleSessionTv).clicked(view -> pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, null)));
        mAQuery.id(R.id.instantSessionTv).clicked(view -> pushScreen(InstantSessionFragment.getInstance()));
    }

    /**
     * Reloads the sessions without a progress dialog; used by the initial load and by
     * swipe-to-refresh.
     */
    private void loadRoomList() {
        loadSessionsList(false);
    }

    private void loadSessionsList(boolean isProgress) {
        // Nothing is loaded when no valid room is selected, because the request needs the selected
        // room's vezoId.
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            ProviderUtil.getInstance().loadTelMedProvider(getAct(),
                    null, false, ""
            );
            mLoadDataCheck = true;
            // The progress dialog is shown only if the caller asked for it and the full-screen
            // dialog is not showing the leaving-call text; for example, a request with progress
            // made while that text is showing runs with progress false.
            isProgress = !ServiceProgressDialog.ifFullScreenDialogTextEquals("Leaving call, please wait.") && isProgress;
            TeleMUtil.getInstance().loadRoomSessions(getAct(), RoomDataModel.getInstance().selectedRoom.vezoId, isProgress, code -> {
                mLoadDataCheck = false;
                // Any code other than the success code, including errors, is treated as an empty
                // list.
                if(code == AppHint.successCode) {
                    onValidSessionListData();
                }else{
                    // Switches to the empty state, the reverse of onValidSessionListData: add icon
                    // and list hidden, add-session panel and empty message shown.
                    goneView(mAQuery, R.id.img_add_session);
                    showView(mAQuery, R.id.ll_add_session_view);
                    goneViews(mPracticeListView);
                    TextView textView = mAQuery.id(android.R.id.empty).getTextView();
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_sessions_empty, 0, 0);
                    textView.setCompoundDrawablePadding(30);
                    ((AQuery)mAQuery.id(android.R.id.empty).visible()).text(SESSION_EMPTY_MSG);
                }
                // Ends the refresh spinner for both outcomes, so a swipe refresh stops after every
                // completed request.
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

            });
        }
    }

    /**
     * Switches to the list state and then rebuilds the adapter from the current TeleMListModel
     * data.
     */
    private void onValidSessionListData(){
        goneView(mAQuery, R.id.ll_add_session_view);
        showViews(mPracticeListView);
        showView(mAQuery, R.id.img_add_session);
        populateListAdapter();
    }

    private void populateListAdapter() {

        // Skips all work once the fragment is detached, since the callback can arrive after the
        // user has left the screen.
        if (getActivity() != null) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            // Removes the empty-state drawable set by the failure branch of loadSessionsList, so
            // it does not stay visible above the list.
            mEmptyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            if (TeleMListModel.getInstance().isValidData()) {

                // A new adapter is built on every call over the model's current response data, so
                // each reload replaces the whole list.
                ListViewAdapter practiceListAdapter = new ListViewAdapter<TeleMItemModel>(getAct(), TeleMListModel.getInstance().response.data) {

                    @Override
                    public View getMyView(int position, View convertView, ViewGroup parent, TeleMItemModel data) {
                        SessionViewHolder roomViewHolder;
                        // View-holder pattern: child views are looked up once per inflated row and
                        // kept in the row's tag, then reused for recycled rows.
                        if (convertView == null) {
                            roomViewHolder = new SessionViewHolder();
                            convertView = ListItemUtil.getInflatedLayout(getAct(), R.layout.session_list_item, parent);

                            roomViewHolder.tvSessionName = ListItemUtil.getTV(convertView, R.id.tv_session_name);
                            roomViewHolder.tvDateTime = ListItemUtil.getTV(convertView, R.id.tv_datetime);
                            roomViewHolder.tvDay = ListItemUtil.getTV(convertView, R.id.tv_day);
                            roomViewHolder.sessionCopyImgV = ListItemUtil.getImgV(convertView, R.id.copySessionImgView);
                            roomViewHolder.tvDate = ListItemUtil.getTV(convertView, R.id.tv_date);
                            roomViewHolder.tvYear = ListItemUtil.getTV(convertView, R.id.tv_year);
                            roomViewHolder.tvProvider = ListItemUtil.getTV(convertView, R.id.tv_provider);
                            roomViewHolder.tvPatient = ListItemUtil.getTV(convertView, R.id.tv_patient);
                            roomViewHolder.tvSessionId = ListItemUtil.getTV(convertView, R.id.tv_session_id);
                            roomViewHolder.tvStatus = ListItemUtil.getTV(convertView, R.id.tv_status);

                            convertView.setTag(roomViewHolder);
                        } else {
                            roomViewHolder = (SessionViewHolder) convertView.getTag();
                        }
                        populateSessionItem(data, roomViewHolder, false);
                        return convertView;
                    }

                };

                mPracticeListView.setAdapter(practiceListAdapter);

            }
        }
    }

    //==============================================================================================
// Handle Long Click :
//==============================================================================================

    private void handleLongClick(TeleMItemModel data){
        // Choices are built per item; the switch below matches on the label text, so each label
        // added here must match a case string exactly.
        if (data == null){
            return;
        }
        ArrayList<String> tempList = new ArrayList<>();
        tempList.add("Copy Link");
        tempList.add("Share");
        tempList.add("Edit");

        // Delete is offered only for sessions whose status counts as scheduled; for others the
        // dialog shows three choices.
        if (TeleMUtil.isStatusSchedule(data.getStatus())){
            tempList.add("Delete");
        }

        DialogUtil.showOptionsDialog(getAct(), NONE, tempList, (index) -> {
            // The dialog returns a position, which is mapped back to the label through the same
            // list the dialog was built from.
            String item = tempList.get(index);
            switch (item){
                case "Copy Link":
                    KeyBoardUtil.copyToClipBoard(getAct(), NONE, data.getVisitUrl());
                    showToast("Invite URL Copied!");
                    break;
                case "Edit":
                    pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, data));
                    break;
                case "Delete":
                    TeleMUtil.getInstance().handleSessionDeleteClick(getAct(), data, false, new IGarvavoDeleteListener() {
                        @Override
                        public void showProgressForListing() {

                        }

                        @Override
                        public void onItemDeleted() {
                            // The list is reloaded with a progress dialog only when the general
                            // service code is valid; the toast with the general message shows in
                            // every case.
                            if (ServiceUtil.isGeneralCodeValid()){
                                loadSessionsList(true);
                            }
                            showToast(Constants.getGeneralMsg());
                        }
                    });
                    break;
                case "Share":
                    Util.shareString(getAct(), "Share link!", data.getVisitUrl());
                    break;

            }

        });
    }


//==============================================================================================
// Override for Clear Views :
//==============================================================================================

    @Override
    public void onDestroyView() {
        // Exceptions while clearing the swipe layout are ignored, so super.onDestroyView always
        // runs.
        try{
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        }catch (Exception e){
            // Do nothing
        }

        super.onDestroyView();
    }

    /**
     * Called from outside this fragment when the selected room changes; posting to the UI handler
     * runs the reload on the main thread.
     */
    public void updateOnRoomChange(boolean pIsProgress){
        mUiHandler.post(()->{
            loadSessionsList(pIsProgress);
        });
    }

}

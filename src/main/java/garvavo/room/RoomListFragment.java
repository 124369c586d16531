/*
 * Lists the telemedicine sessions of the selected room and offers scheduling, instant sessions and
 * actions on each session. onViewCreated first fills the screen from cached RoomListModel and
 * TeleMListModel data when both are valid. loadRoomList then fetches rooms and, on success, goes
 * on to loadSessionsList for the room selected in RoomDataModel; choosing another room in the top
 * view also calls loadSessionsList. mLoadDataCheck stops room loads from overlapping, and
 * showingHudProgress ties the progress HUD to this fragment, so hideProgress only dismisses a HUD
 * that showProgress opened.
 */
package garvavo.room;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.util.VezoDisclosureUtil;

import fragments.BaseFragment;
import fragments.Practices.PracticeUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import garvavo.room.models.AddSessionDataModel;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.models.TeleMListModel;
import garvavo.room.utils.IGarvavoDeleteListener;
import garvavo.room.utils.SessionTypeEnum;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListViewAdapter;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings("ALL")
public class RoomListFragment extends BaseFragment {

    /**
     * HTML shown in the empty view when the room list fails to load; loadRoomList makes its link
     * tappable.
     */
    public static final String PAT_EMPTY_MSG = "You have no Telemedicine Room." +
            " Please login to <a href='https://ehr.medivoy" +
            ".example'> ehr.medivoy.example </a> and create your room from vezo. ";
    private static final String SESSION_EMPTY_MSG = "There is no Session in room";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPracticeListView;
    /**
     * True while a room-list request is pending; loadRoomList starts no other request until the
     * callback resets it.
     */
    private boolean mLoadDataCheck = false;
    /**
     * Set by showProgress so that hideProgress dismisses the HUD only when this fragment opened
     * it.
     */
    private boolean showingHudProgress = false;

    public static RoomListFragment getInstance() {
        return new RoomListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("medivoy", null, true);
        NavToolBar.getInstance().unLockLeftDrawer();
        showTopIcon();
        // Disclosure data is reloaded each time the fragment starts.
        VezoDisclosureUtil.getInstance().loadDisclosureData(getAct(), false, false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup is skipped when the host activity is not usable.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id
                    .practiceSwipeView);
            // The room-selection row starts hidden.
            goneView(mAQuery, R.id.rl_room_selection);

            boolean refreshFlag = true;
            mPracticeListView = Util.getListViewWithEmptyView(mAQuery);
            mPracticeListView.setDivider(null);
            mAQuery.id(R.id.img_add_session).visible().clicked((v) -> openAddFragment());
            Util.setListViewEmptyViewText(mAQuery, NONE);
            // With cached rooms and sessions, the list is drawn at once. If AddSessionDataModel
            // still holds data, it is cleared instead and refreshFlag stays true, so the reload
            // below shows the HUD; otherwise the model's refreshModel decides whether it does.
            if (RoomListModel.getInstance().isValidData()
                    && TeleMListModel.getInstance().isValidData()) {
                if (AddSessionDataModel.getInstance().isValidData()) {
                    AddSessionDataModel.getInstance().onClearData();
                } else {
                    refreshFlag = RoomListModel.getInstance().refreshModel;
                    populateTopRoomView();
                    onValidSessionListData();
                }
            }
            // The room list is reloaded from the server whether or not cached data was shown.
            loadRoomList(refreshFlag, false);

            // A tap opens the session's details; a long press opens the action menu and consumes
            // the event only when the row has an item.
            mPracticeListView.setOnItemClickListener((adapterView, view1, i, l) -> {
                TeleMItemModel data = (TeleMItemModel) adapterView.getItemAtPosition(i);
                if (data!=null)
                    pushScreen(SessionDetailFragment.getInstance(data));
            });
            mPracticeListView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
                TeleMItemModel data = (TeleMItemModel) adapterView.getItemAtPosition(i);
                if (data != null){
                    handleLongClick(data);
                    return true;
                }
                return false;
            });

            // Pull-to-refresh reloads without the HUD because the swipe spinner is already
            // visible.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () ->
                    loadRoomList(false, false));
            RefreshLayoutUtil.setRefreshScrollListener(mPracticeListView, mSwipeRefreshLayout);
            setAddButtonsClick();
        }
    }

    private void setAddButtonsClick() {
        // Schedule opens the add-session screen with no existing session, whereas Edit in
        // handleLongClick passes the chosen one.
        mAQuery.id(R.id.scheduleSessionTv).clicked((view) ->
                pushScreen(AddTeleMSessionFragment.newInstance(NONE,
                        SessionTypeEnum.SCHEDULE_SESSION, null)));
        mAQuery.id(R.id.instantSessionTv).clicked((view) ->
                pushScreen(InstantSessionFragment.getInstance()));
    }

    /**
     * load Room list from server
     *
     * @param forceReload whether to show the progress hud while loading.
     */
    private void loadRoomList(boolean forceReload, boolean showSessionList) {
        // Shows an already-selected room at once, before the request finishes.
        if (RoomDataModel.getInstance().isValidSelectedRoom())
            populateTopRoomView();
        if (!mLoadDataCheck) {
            mLoadDataCheck = true;
            if (forceReload)
                showProgress();
            // On success, the room view is refreshed and sessions are loaded without a second
            // loader, leaving loadSessionsList's callback to hide the HUD. On failure, the HUD is
            // hidden and the empty view shows PAT_EMPTY_MSG as HTML, with LinkMovementMethod
            // making its link tappable.
            PracticeUtil.getInstance().loadRoomList(getAct(), false, responseCode -> {
                mLoadDataCheck = false;
                if (responseCode == AppHint.successCode) {
                    populateTopRoomView();
                    loadSessionsList(false);
                } else {
                    hideProgress();
                    mLoadDataCheck = false;
                    TextView textView = mAQuery.id(android.R.id.empty).getTextView();
                    textView.setText(TextUtils.fromHtml(PAT_EMPTY_MSG));
                    textView.setMovementMethod(new LinkMovementMethod());
                }
                // Stops the swipe spinner on both outcomes.
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }
    }

    private void populateTopRoomView() {
        populateRoomField(onRoomSelectListener);
    }

    private void showProgress() {
        showingHudProgress = true;
        ServiceProgressDialog.showProgressHud(getAct());
    }

    /**
     * Room-selection callback: choosing a room reloads its sessions with the loader shown.
     */
    private OnDoneListener onRoomSelectListener = () -> loadSessionsList(true);

    /**
     * Does nothing without a selected room. Otherwise it starts a telemedicine provider load and
     * then requests sessions by the room's vezoId. Success shows the list through
     * onValidSessionListData; failure hides the list and the add icon and shows the add-session
     * prompt instead.
     */
    private void loadSessionsList(boolean showLoader) {
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            if (showLoader)
                showProgress();
            ProviderUtil.getInstance().loadTelMedProvider(getAct(), null, false, "");
            PracticeUtil.getInstance().loadRoomSessions(getAct(), RoomDataModel.getInstance()
                    .selectedRoom.vezoId, showLoader, responseCode -> {
                mLoadDataCheck = false;
                hideProgress();
                if (responseCode == AppHint.successCode)
                    onValidSessionListData();
                else {
                    goneView(mAQuery, R.id.img_add_session);
                    showView(mAQuery, R.id.ll_add_session_view);
                    goneViews(mPracticeListView);
                }
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }
    }

    /**
     * Switches from the add-session prompt to the list and the add icon, then rebuilds the
     * adapter.
     */
    private void onValidSessionListData() {
        goneView(mAQuery, R.id.ll_add_session_view);
        showViews(mPracticeListView);
        showView(mAQuery, R.id.img_add_session);
        populateListAdapter();
    }

    private void hideProgress() {
        if (showingHudProgress) {
            showingHudProgress = false;
            ServiceProgressDialog.dismissProgressHud();
        }
        // Also closes a full-screen dialog, but only one showing the leaving-call text, so other
        // full-screen dialogs stay open.
        if (ServiceProgressDialog.ifFullScreenDialogTextEquals("Leaving call, please wait."))
            ServiceProgressDialog.dismissFullScreenDialog();
    }

    /**
     * Populate Session list using Custom list Adapter
     */
    private void populateListAdapter() {
        // Load callbacks can arrive after the fragment is detached, so no adapter is built without
        // an activity.
        if (getActivity() != null) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
            // Without valid session data, the user is sent to SessionOptionFragment instead of
            // seeing an empty list.
            if (TeleMListModel.getInstance().isValidData()) {
                ListViewAdapter adapter = new ListViewAdapter<TeleMItemModel>(getAct(),
                        TeleMListModel.getInstance().response.data) {
                    @Override
                    public View getMyView(int position, View convertViews, ViewGroup parent,
                                          TeleMItemModel data) {
                        SessionViewHolder holder;
                        View convertView = convertViews;
                        // Recycled rows reuse the SessionViewHolder kept in their tag; new rows
                        // look up their six TextViews only once.
                        if (convertView == null) {
                            holder = new SessionViewHolder();
                            convertView = ListItemUtil.getInflatedLayout(RoomListFragment.this.getAct(), R.layout
                                    .session_list_item, parent);
                            holder.tvSessionName = ListItemUtil.getTV(convertView, R.id
                                    .tv_session_name);
                            holder.tvDateTime = ListItemUtil.getTV(convertView, R.id
                                    .tv_datetime);
                            holder.tvProvider = ListItemUtil.getTV(convertView, R.id
                                    .tv_provider);
                            holder.tvPatient = ListItemUtil.getTV(convertView, R.id.tv_patient);
                            holder.tvSessionId = ListItemUtil.getTV(convertView, R.id
                                    .tv_session_id);
                            holder.tvStatus = ListItemUtil.getTV(convertView, R.id.tv_status);
                            convertView.setTag(holder);
                        } else {
                            holder = (SessionViewHolder) convertView.getTag();
                        }
                        RoomListFragment.this.populateSessionItem(data, holder, false);
                        return convertView;
                    }
                };
                mPracticeListView.setAdapter(adapter);
            } else pushScreen(SessionOptionFragment.getInstance());
        }
    }

    /**
     * Shows the action menu for one session, with Delete offered only when TeleMUtil reports a
     * scheduled status. The chosen index is mapped back to its label, so the case strings below
     * must match the labels added here.
     */
    private void handleLongClick(TeleMItemModel data) {
        if(data==null)
            return;
        ArrayList<String> optionItems = new ArrayList<>();
        optionItems.add("Copy Link");
        optionItems.add("Share");
        optionItems.add("Edit");
        if (TeleMUtil.isStatusSchedule(data.getStatus()))
            optionItems.add("Delete");
        DialogUtil.showOptionsDialog(getAct(), NONE, optionItems,
                index -> {
                    switch (optionItems.get(index)){
                        case "Copy Link":
                            KeyBoardUtil.copyToClipBoard(getAct(), NONE, data.getVisitUrl());
                            showToast("Invite URL Copied!");
                            break;
                        case "Share":
                            Util.shareString(getAct(), "Share link!", data.getVisitUrl());
                            break;
                        case "Edit":
                            pushScreen(AddTeleMSessionFragment.newInstance(NONE,
                                    SessionTypeEnum.SCHEDULE_SESSION, data));
                            break;
                        case "Delete":
                            // Deletion shows this fragment's HUD while listing is refreshed;
                            // afterwards, sessions reload only when ServiceUtil reports a valid
                            // code, and the general message is shown as a toast either way.
                            TeleMUtil.getInstance().handleSessionDeleteClick(getAct(), data,
                                    false, new IGarvavoDeleteListener() {
                                        @Override
                                        public void showProgressForListing() {
                                            showProgress();
                                        }

                                        @Override
                                        public void onItemDeleted() {
                                            if(ServiceUtil.isGeneralCodeValid())
                                                loadSessionsList(false);
                                            showToast(Constants.getGeneralMsg());
                                        }
                                    });
                            break;
                    }
                });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from other fragments out of this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_room, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // The menu refresh shows the HUD, unlike pull-to-refresh.
            if (isValidAct())
                loadRoomList(true, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openAddFragment() {
        pushScreen(SessionOptionFragment.getInstance());
    }

    @Override
    public void onCustomBackPress() {
        // Without a selected room, back moves the whole task to the background instead of running
        // the usual back handling.
        if (!RoomDataModel.getInstance().isValidSelectedRoom())
            getAct().moveTaskToBack(true);
        else super.onCustomBackPress();
    }

    @Override
    public void onDestroyView() {
        // Dismisses any HUD this fragment still holds so that it does not outlive the view.
        hideProgress();
        super.onDestroyView();
    }


}

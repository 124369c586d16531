/*
 * Shows the server-side list of processed scribe notes and lets the user open, link or delete
 * them. loadNotesList sends a request through ScribeServices, and the reply reaches
 * scribeListingCallback. That callback stores the reply in the shared ScribeListModel processed
 * instance, and setRecyclerAdapter reads its rows from that same instance. A reload happens when
 * the view is created, on pull-to-refresh, when this tab is selected in the pager, and after a
 * delete succeeds. The floating button loads scribe settings first and opens the add-note screen
 * only if that load succeeds.
 */
package fragments.scribe.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.scribe.adapters.ScribeListAdapter;
import fragments.scribe.models.LinkEncToDiktoNotesModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeListModel;
import fragments.scribe.services.ScribeServices;
import fragments.scribe.utils.ScribeDirectionEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import java.util.ArrayList;
import java.util.List;

import listener.IRvClickListener;
import listener.IRvLongClickListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ScribeNotesListFragment extends BaseFragment {

    private AQuery mAQuery;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScribeDirectionEnum mNavigationDirection;
    private ScribeServices mScribeServices;
    private static final String EDIT_PATIENT_INFO = "Edit Patient Info";

    /**
     * Registered with ScribeNotesUtil in onViewCreated so that selecting this tab reloads the list
     * with no progress indicator.
     */
    private final PagerPageChangeListener pagerPageChangeListener = new
            PagerPageChangeListener() {
        @Override
        public void onPageSelected(Fragment fragment) {
            loadNotesList(false);
        }
    };

    /**
     * The direction is stored in the arguments under "direction_key", and onCreate reads it back
     * under the same key, so it survives fragment recreation.
     */
    public static ScribeNotesListFragment newInstance(ScribeDirectionEnum direction){
        ScribeNotesListFragment fragment = new ScribeNotesListFragment();

        Bundle b = new Bundle();
        b.putSerializable("direction_key",direction);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScribeServices = new ScribeServices(getAct());
        // When the arguments are missing, mNavigationDirection stays null; newInstance always
        // supplies them.
        if(isValidArgs()){
            mNavigationDirection = (ScribeDirectionEnum) getSerialize("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scribe_listing,container,false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(),view);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(
                mAQuery, FloatBtnEnum.SHOW_BTN);
        // Blanks the empty-view text until setRecyclerAdapter chooses between showing the list and
        // showing the "No data found" message.
        Util.setListViewEmptyViewText(mAQuery,"");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull-to-refresh reloads without a progress dialog, and scribeListingCallback stops the
        // spinner when the reply arrives.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout,
                () -> loadNotesList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Scribe settings must load before the add screen opens. A null model is passed, so
        // AddScribeNoteFragment gets no existing note, and a failed load only shows a toast.
        RecyclerViewUtil.setFloatingListener(mAQuery, v ->
                ScribeNotesUtil.getInstance().loadScribeSettings(getAct(), true,
                        false, success -> {
                    if (success) {
                        BaseActivity.replaceFragmentByTag(getAct(),AddScribeNoteFragment.newInstance(mNavigationDirection,null));
                    }else{
                        showToast(Constants.GENERAL_ERROR);
                    }
                }));

        // Builds the list at once from whatever the processed singleton already holds, then asks
        // the server for fresh data.
        setRecyclerAdapter();
        ScribeNotesUtil.setPagerPageChangeListener(pagerPageChangeListener);
        loadNotesList(false);
    }

    /**
     * When the processed data is valid, builds a new adapter over its rows and sets the click
     * handlers. Otherwise it shows the add-note hint and removes the adapter so that no stale rows
     * stay on screen.
     */
    private void setRecyclerAdapter(){
        if(isValidScribeData()){
            ScribeListAdapter adapter = new ScribeListAdapter(getAct(),getScribeData());
            adapter.setOnLongClickListener(mRvLongClickListener);
            adapter.setOnClickListener(mRvOnClickListener);
            mRecyclerView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(),mRecyclerView);

            Util.setListViewEmptyViewText(mAQuery,"");
        }else{
            Util.setListViewEmptyViewText(mAQuery,"No data found. \nPress (+) button to add new note");
            mRecyclerView.setAdapter(null);
        }
    }

    /**
     * Reads the same processed singleton that loadNotesList passes to the service and that
     * scribeListingCallback updates.
     */
    private boolean isValidScribeData(){
        return ScribeListModel.getProcessedInstance().isValidProcessedData();
    }

    /**
     * Called only after isValidScribeData returns true.
     */
    private ArrayList<ScribeDataItemModel> getScribeData(){
        return ScribeListModel.getProcessedInstance().response.data;
    }

    /**
     * Options are matched by their text, ignoring case, so each label added to optionList must
     * equal the string compared below. "Link Patient" clears the LinkEncToDiktoNotesModel
     * singleton so that no earlier selection carries into the link screen.
     */
    private final IRvLongClickListener<ScribeDataItemModel> mRvLongClickListener = model -> {
        if(model != null){
            List<String> optionList = new ArrayList<>();
            optionList.add("Link Patient");
            optionList.add("Delete");
            if(!optionList.isEmpty()){
                DialogUtil.showOptionDialog(getActivity(),"",
                        optionList.toArray(new String[optionList.size()]), position -> {
                            if(optionList.get(position).equalsIgnoreCase(EDIT_PATIENT_INFO)){
                                BaseActivity.replaceFragmentByTag(getAct(),AddScribeNoteFragment.newInstance(mNavigationDirection,model));
                            }else if(optionList.get(position).equalsIgnoreCase("Link Patient")){
                                LinkEncToDiktoNotesModel.getInstance().onClearData();
                                BaseActivity.replaceFragmentByTag(getAct(),LinkScribeToPatientEncounterFragment.newInstance(model));
                            }else if(optionList.get(position).equalsIgnoreCase("Delete")){
                                showDeleteConfirmationDialog(model);
                            }
                        });
            }
        }
    };

    /**
     * A tap opens the processed-record view for that note with this tab's direction.
     */
    private final IRvClickListener<ScribeDataItemModel> mRvOnClickListener = model -> {
        BaseActivity.replaceFragmentByTag(getAct(),ScribeProcessedRecFragment.newInstance(
                mNavigationDirection,model));
    };
    
    /**
     * Only a CONFIRM_YES answer calls the delete API, and a null item shows no dialog.
     */
    private void showDeleteConfirmationDialog(ScribeDataItemModel data) {
        if (data != null) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    "Are you sure you want to delete procedure result?",
                    position -> {
                        if (position == DialogUtil.CONFIRM_YES) {
                            callDeleteApi(data.id);
                        }
                    });
        }
    }

    //region ======================================SCRIBE _ DELETE NOTE API SERVICE======================================
    private void callDeleteApi(String scribeID){
        // Sends the note id with the progress flag set to true. CallBack names
        // scribeDeleteCallback by a string, so the compiler won't catch a rename of that method.
        mScribeServices.deleteRecord(scribeID, new CallBack(this, "scribeDeleteCallback"),true);
    }

    /**
     * The reply is copied into the GeneralModel singleton first, and the result code is then read
     * through Constants. On a valid code the list reloads on the UI handler with progress shown.
     * The message toast appears on success and on failure.
     */
    public void scribeDeleteCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if(ServiceUtil.isValidCode(Constants.getGeneralCode())){
            mUiHandler.post(() -> loadNotesList(true));
        }
        showToast(Constants.getGeneralMsg());
    }


    //endregion

    //region =====================================SCRIBE_NOTES API SERVICE====================================
    private void loadNotesList(boolean loadProgress){
        // Passes the processed singleton itself as the model, and the direction key picks which
        // notes the server returns.
        ScribeListModel model = ScribeListModel.getProcessedInstance();
        mScribeServices.getScribeList(mNavigationDirection.getKey(),model,
                new CallBack(this,"scribeListingCallback"),loadProgress);
    }

    /**
     * The reply replaces the processed data even when its code is invalid, and in that case the
     * server message is also shown as a toast. The adapter is always rebuilt and the refresh
     * spinner always stopped, so the UI never stays in its loading state.
     */
    public void scribeListingCallback(Object callie, Object response) {
        ScribeListModel model = (ScribeListModel) response;
        ScribeListModel.getProcessedInstance().setProcessedList(model);
        if(!ServiceUtil.isValidCode(model.response.code)){
            showToast(ServiceUtil.getServiceMsg(model.response.message));
        }
        setRecyclerAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }
    //endregion

    @Override
    public void onDestroyView() {
        // View references are cleared on a best-effort basis. Any exception is swallowed so that
        // super.onDestroyView still runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
        }catch (Exception ignored){}

        super.onDestroyView();
    }
}

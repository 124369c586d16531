/*
 * Lists scribe notes stored on the device, taken from ScribeOfflineListModel and filtered by this
 * tab's direction (OFFLINE or QUEUE). No listing request goes to the server: pull-to-refresh saves
 * the model to preferences and rebuilds the list. A long press can queue or unqueue a note, edit
 * its patient info or delete it, and a tap opens the recording screen. The left upload button
 * syncs with the server and is hidden on the OFFLINE tab, so it stays visible on the Queued tab.
 */
package fragments.scribe.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.BaseFragment;
import fragments.scribe.adapters.ScribeListAdapter;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeOfflineListModel;
import fragments.scribe.utils.ScribeDirectionEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import java.util.ArrayList;
import java.util.List;

import listener.IRvClickListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ScribeOfflineNotesListFragment extends BaseFragment {
    private ScribeDirectionEnum mNavigationDirection;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private static final String ADD_QUEUE_DATA = "Add in Upload Queue";
    private static final String REMOVE_QUEUE_DATA = "Remove from Upload Queue";
    /**
     * Every add, edit and record screen opened from here gets OFFLINE, whichever tab the user is
     * on.
     */
    private final ScribeDirectionEnum DIRECTION_VAL = ScribeDirectionEnum.OFFLINE;
    private static final String EDIT_PATIENT_INFO = "Edit Patient Info";

    public static ScribeOfflineNotesListFragment newInstance(
            ScribeDirectionEnum direction){
        ScribeOfflineNotesListFragment fragment = new ScribeOfflineNotesListFragment();

        Bundle b = new Bundle();
        b.putSerializable("direction_key",direction);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the scribe module as open. ScribePagerFragment sets the same flag and clears it
        // when it is destroyed.
        AppData.getInstance().setScribeModuleOpen(true);
        if(isValidArgs()){
            mNavigationDirection = (ScribeDirectionEnum) getSerialize("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scribe_offline_listing,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(),view);

        // The upload button is the left floating button, restyled with the system upload icon.
        FloatingActionButton leftFloatingBtn = (FloatingActionButton)
                mAQuery.id(R.id.addFloatingBtnLeft).getView();
        leftFloatingBtn.setImageResource(android.R.drawable.stat_sys_upload);

        mAQuery.id(R.id.addFloatingBtnLeft).clicked(v -> {
            // Rebuilds the list only when the sync reports success, and a failed sync leaves the
            // list as it was.
            ScribeNotesUtil.getInstance().syncDataWithServer(getAct(), isSuccess -> {
                if(isSuccess){
                    setRecyclerAdapter();
                }
            });
        });

        // Hidden on the OFFLINE tab, so only the Queued tab offers an upload.
        if(ScribeDirectionEnum.OFFLINE.equals(mNavigationDirection)){
            goneViews(leftFloatingBtn);
        }

        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(
                mAQuery, FloatBtnEnum.SHOW_BTN);
        Util.setListViewEmptyViewText(mAQuery,"");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Everything here is local, so the spinner is stopped at once instead of waiting for a
        // reply.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout,() -> {
            ScribeOfflineListModel.getInstance().updateDataInPrefs();
            setRecyclerAdapter();
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> {
            ScribeNotesUtil.getInstance().loadScribeSettings(getAct(), true,
                    false, isSuccess -> {
                        if (isSuccess) {
                            BaseActivity.replaceFragmentByTag(getAct(),
                                    AddScribeNoteFragment.newInstance(DIRECTION_VAL,null));
                        }else{
                            showToast(Constants.GENERAL_ERROR);
                        }
                    });
        });

        setRecyclerAdapter();
        ScribeNotesUtil.setPagerPageChangeListener(pagerPageChangeListener);
    }

    private void setRecyclerAdapter(){
        // Both the validity check and the rows are keyed by this tab's direction, so each tab
        // shows only its own subset.
        if(ScribeOfflineListModel.getInstance().isValidData(mNavigationDirection)){
            ScribeListAdapter adapter = new ScribeListAdapter(getAct(),
                    ScribeOfflineListModel.getInstance().getData(mNavigationDirection));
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
     * A field initializer, so it already exists when onViewCreated registers it. Selecting this
     * tab rebuilds the list from the local model.
     */
    PagerPageChangeListener pagerPageChangeListener = fragment -> {
        setRecyclerAdapter();
    };

    private final IRvLongClickListener<ScribeDataItemModel> mRvLongClickListener = model -> {
        if(model != null){
            List<String> optionList = new ArrayList<>();
            // The menu depends on the tab. OFFLINE gives Add in Upload Queue, Edit Patient Info
            // and Delete. QUEUE gives Remove from Upload Queue, Edit Patient Info and Delete. Any
            // other direction gives only Edit Patient Info and Delete.
            if(ScribeDirectionEnum.OFFLINE.equals(mNavigationDirection)) {
                optionList.add(ADD_QUEUE_DATA);
            }else if(ScribeDirectionEnum.QUEUE.equals(mNavigationDirection)){
                optionList.add(REMOVE_QUEUE_DATA);
            }
            optionList.add(EDIT_PATIENT_INFO);
            optionList.add("Delete");
            if(!optionList.isEmpty()){
                DialogUtil.showOptionDialog(getActivity(),"",
                        optionList.toArray(new String[optionList.size()]), position -> {
                            // Options are matched by their label, ignoring case, so the labels
                            // added above and these comparisons must stay in step.
                            if(optionList.get(position).equalsIgnoreCase(EDIT_PATIENT_INFO)){
                                BaseActivity.replaceFragmentByTag(getAct(),AddScribeNoteFragment.newInstance(DIRECTION_VAL,model));
                            } else if(optionList.get(position).equalsIgnoreCase("Delete")){
                                showDeleteConfirmationDialog(model);
                            } else if(optionList.get(position)
                                    .equalsIgnoreCase(ADD_QUEUE_DATA)){
                                // Sets the queued flag on the item, saves it through updateRecord
                                // and rebuilds the list so that it reflects the new flag.
                                model.queued = true;
                                ScribeOfflineListModel.getInstance().updateRecord(model);
                                setRecyclerAdapter();
                            } else if(optionList.get(position)
                                    .equalsIgnoreCase(REMOVE_QUEUE_DATA)){
                                // Clears the flag on the in-memory item and rebuilds the list.
                                model.queued = false;
                                setRecyclerAdapter();
                            }
                        });
            }
        }
    };

    /**
     * A tap reopens the note in the recording screen with the OFFLINE direction.
     */
    private final IRvClickListener<ScribeDataItemModel> mRvOnClickListener = model -> {
        BaseActivity.replaceFragmentByTag(getAct(),ScribeRecordingFragment.newInstance(
                DIRECTION_VAL,model));
    };

    private void showDeleteConfirmationDialog(ScribeDataItemModel data) {
        if (data != null) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    "Are you sure you want to delete procedure result?",
                    position -> {
                        if (position == DialogUtil.CONFIRM_YES) {
                            // Deletion is local only: the item leaves ScribeOfflineListModel and
                            // the list is rebuilt.
                            ScribeOfflineListModel.getInstance().removeItem(data);
                            setRecyclerAdapter();
                        }
                    });
        }
    }
}

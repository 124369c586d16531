/*
 * Shows the progress history of one goal as sections keyed by date, each with a sticky header and
 * one row per progress entry (percentage, comments, and an optional interventions button). The
 * goal arrives serialized in the fragment arguments. CCMService loads the history into the
 * GoalProgressHistoryModel singleton, and getGoalProgressHistoryCallBack rebuilds the adapter from
 * it. Because the singleton survives between visits, cached data is shown at once while a quiet
 * reload runs. Reloads also run on swipe-to-refresh and on every onResume.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.GoalProgressHistoryModel;

import java.util.ArrayList;

import models.CCMGoalsModel.CCMGoal;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class GoalsProgressHistoryFragment extends CCMWizardBaseFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CCMService ccmService;
    private RecyclerView mProgressHistoryListView;
    private GoalProgressHistoryListAdapter mProgressAdapter;
    /**
     * Argument key under which newInstance stores the serialized goal and onCreate reads it back.
     */
    private static String GOAL_KEY_ID = "goalKey";
    private CCMGoal mSelectedGoal;


    /**
     * The goal travels through the argument Bundle, so CCMGoal must be Serializable and the
     * fragment can be recreated with it.
     */
    public static GoalsProgressHistoryFragment newInstance(CCMGoal goals) {
        GoalsProgressHistoryFragment fragment = new GoalsProgressHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOAL_KEY_ID, goals);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Resets the shared add-goal state on entry, so selections left over from an add or edit
        // screen do not leak into screens opened from here.
        AddGoalDataModel.getInstance().onClear();
        // Without arguments mSelectedGoal stays null, and loadProgressHistory then fails on
        // mSelectedGoal.id. Create this fragment through newInstance.
        if (getArguments() != null) {
            mSelectedGoal = (CCMGoal) getArguments().getSerializable(GOAL_KEY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goal_progress_history, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mProgressHistoryListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // If a previous load left valid data in the singleton, it is shown immediately and the
        // reload runs without a progress indicator. On a first visit the indicator is shown
        // instead.
        boolean showProgress = true;
        if (GoalProgressHistoryModel.getInstance().isValidData()) {
            showProgress = false;
            setProgressHistoryAdapter();
        }
        loadProgressHistory(showProgress);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.goalProgressSwipeView);
        // A swipe reloads without the blocking indicator, because the swipe spinner already shows
        // activity. The callback stops that spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProgressHistory(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mProgressHistoryListView, mSwipeRefreshLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so coming back from another screen shows fresh
        // entries.
        loadProgressHistory(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the goal text under the title bar; onDestroyView hides it again.
        if(mSelectedGoal != null) {
            setTitleBarBelowText(mSelectedGoal.goals);
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Creates a new adapter over the singleton's response data each time, rather than updating the
     * old one, and enables sticky headers before attaching it.
     */
    private void setProgressHistoryAdapter() {
        if (GoalProgressHistoryModel.getInstance().isValidData()) {
            mProgressAdapter = new GoalProgressHistoryListAdapter(getActivity(), GoalProgressHistoryModel.getInstance().response.data);
            RecyclerViewUtil.setStickySetting(mProgressHistoryListView, true);
            mProgressHistoryListView.setAdapter(mProgressAdapter);
        }
    }

    private void loadProgressHistory(boolean showProgress) {
        // The callback is named by a string, so that string must stay equal to the name of
        // getGoalProgressHistoryCallBack.
        ccmService.getGoalProgressHistory(mSelectedGoal.id, new CallBack(this, "getGoalProgressHistoryCallBack"), showProgress);
    }


    /**
     * The response is stored in the singleton before its code is checked. The list is rebuilt only
     * when the code, turned into a string, equals "0", so a failed load keeps the rows already
     * shown. The refresh spinner is stopped either way.
     */
    public void getGoalProgressHistoryCallBack(Object caller, Object object) {
        GoalProgressHistoryModel.getInstance().setList((GoalProgressHistoryModel) object);
        if (("" + GoalProgressHistoryModel.getInstance().response.code).equalsIgnoreCase("0")) {
            setProgressHistoryAdapter();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Holder for one progress row: percentage, comments and the interventions button.
     */
    private class HistoryChildHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        TextView tvGoalProgress;
        TextView tvComments;
        ImageView btnInterventions;

        HistoryChildHolder(View itemView) {
            super(itemView);
            this.tvGoalProgress = (TextView) itemView.findViewById(R.id.tvProgressPercentage);
            this.tvComments = (TextView) itemView.findViewById(R.id.tvProgressComments);
            this.btnInterventions = (ImageView) itemView.findViewById(R.id.btnProgressIntervention);
        }
    }

    private class HistoryGroupViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView tvTitle;

        HistoryGroupViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }


    /**
     * Sections are the date groups in dataList, and the items of each section are that group's
     * progresses.
     */
    private class GoalProgressHistoryListAdapter extends StickyHeaderGridAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<GoalProgressHistoryModel.ProgressData> dataList;

        public GoalProgressHistoryListAdapter(Context context, ArrayList<GoalProgressHistoryModel.ProgressData> list) {
            this.mContext = context;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = list;
        }

        public GoalProgressHistoryModel.ProgressData getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        /**
         * groupPosition selects the date group and itemPosition the entry within it, matching the
         * section and offset the grid adapter passes in.
         */
        public GoalProgressHistoryModel.HistoryItem getChild(int groupPosition, int itemPosition) {
            return dataList.get(groupPosition).progresses.get(itemPosition);
        }

        @Override
        public int getSectionCount() {
            return dataList.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            return ListUtil.getListCount(dataList.get(section).progresses);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.goal_progress_group_item, parent, false);
            return new HistoryGroupViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
            HistoryGroupViewHolder headerViewHolder = (HistoryGroupViewHolder) holder;
            // Reformats the group date from year-month-day to month/day/year for the header.
            headerViewHolder.tvTitle.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getGroup(section).date));
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.goal_progress_history_item, parent, false);
            return new HistoryChildHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int section, int offset) {
            HistoryChildHolder childHolder = (HistoryChildHolder) holder;
            GoalProgressHistoryModel.HistoryItem child = getChild(section, offset);
            // Holders are recycled, so the button is hidden and its listener cleared first.
            // Without this, a row reused from one that had interventions would keep a visible
            // button pointing at the old entry.
            childHolder.btnInterventions.setVisibility(View.GONE);
            childHolder.btnInterventions.setOnClickListener(null);
            if(GoalProgressHistoryModel.getInstance().isValidIntervention(child)){
                childHolder.btnInterventions.setVisibility(View.VISIBLE);
                // The listener captures this row's entry, so the tap opens
                // GoalInterventionFragment with that entry's interventions and id.
                childHolder.btnInterventions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity.replaceFragmentByTag(getActivity()
                                , GoalInterventionFragment.newInstance(child.interventions, child.id));
                    }
                });
            }
            // The label and the value are styled differently; for example, progress 40 shows
            // "Progress: " followed by "40%".
            childHolder.tvGoalProgress.setText(TextUtils.getDifferentFontText("Progress: ", child.progress + "%"));
            childHolder.tvComments.setText(TextUtils.getDifferentFontText("Comments: ", child.comments));
        }

        @Override
        public boolean isSectionHeaderSticky(int section) {
            return true;
        }
    }
}

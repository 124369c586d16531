/*
 * Shows the goals linked to one intervention in an expandable list grouped by goal type, and lets
 * the user unlink a goal from that intervention. newInstance stores the goal groups, the
 * intervention and a navigation direction as fragment arguments. onCreate reads them back and
 * clears the shared AddGoalDataModel, and onViewCreated builds GoalsListAdapter over the same list
 * and expands every group. A long press on a goal row opens an option menu and then a confirmation
 * dialog; confirming sends the unlink request through CCMService. unlinkGoalCallBack reads the
 * shared GeneralModel response, leaves the screen on code "0" and toasts the server message either
 * way.
 */
package fragments.CCM.goal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.models.AddGoalDataModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;

public class CCMInterventionGoalsFragment extends CCMWizardBaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; the write and read sides must use the same
     * string or the value comes back null.
     */
    private static String GOAL_KEY = "goal_key";
    private static String KEY_INTERVENTION_MODEL = "keyTypeIntervention";
    private String DELETE_GOAL_CONFIRMATION_ERROR = "Are you sure you want to " +
            "unlink selected Goal?";
    private String typeGoal = "goal";
    /**
     * Put into the empty-state view when no goal groups were passed in.
     */
    private String noGoalDataMessage = "";
    /**
     * Used both as the menu label and as the value the menu's click handler compares against, so
     * the two stay in step.
     */
    private String DETACH_GOAL = "Unlink Goal";
    /**
     * Only passed on to GoalUtil.showInterventionOptionMenu.
     */
    private String mNavigationDirection = "";

    /**
     * The adapter keeps this same list reference rather than its own copy, so both read the same
     * groups.
     */
    ArrayList<CCMGoalsModel.GoalData> mGoalsList;
    private CCMService ccmService;
    private ExpandableListView mGoalsListView;
    private TextView listEmptyText;
    private GoalsListAdapter mGoalsAdapter;

    public Dialog dialog;
    /**
     * The single intervention sent with every unlink request from this screen.
     */
    private LinkInterventionModel mSelectedIntervention;

    /**
     * Arguments go in a Bundle rather than constructor fields so Android can restore them when it
     * recreates the fragment; the list and the model must therefore be Serializable.
     */
    public static CCMInterventionGoalsFragment newInstance(ArrayList<CCMGoalsModel.GoalData> goalList,
                                                           LinkInterventionModel modelIntervention,
                                                           String direction) {

        CCMInterventionGoalsFragment pageFragment = new CCMInterventionGoalsFragment();
        Bundle args = new Bundle();
        args.putSerializable(GOAL_KEY, goalList);
        args.putSerializable(KEY_INTERVENTION_MODEL, modelIntervention);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        pageFragment.setArguments(args);

        return pageFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Resets the shared add-goal singleton each time this fragment is created, so earlier data
        // in it is not carried into this screen.
        AddGoalDataModel.getInstance().onClear();
        // With no arguments, mGoalsList stays null and setGoalsAdapter shows the empty message
        // instead of a list.
        if (getArguments() != null) {
            mGoalsList = (ArrayList<CCMGoalsModel.GoalData>) getArguments().getSerializable(GOAL_KEY);
            mSelectedIntervention = (LinkInterventionModel) getArguments().getSerializable(KEY_INTERVENTION_MODEL);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_interventions_goals, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        mGoalsListView = mAQuery.id(R.id.lvCCMGoals).getExpandableListView();
        listEmptyText = (TextView) mAQuery.id(R.id.ccm_emptyText).getView();
        // Cleared first so the empty text only appears when setGoalsAdapter finds no goals.
        listEmptyText.setText("");
        setGoalsAdapter();

    }

    private void setGoalsAdapter() {


        // When there are no groups, no adapter is attached at all, so the list view stays blank
        // and only the text shows.
        if (mGoalsList == null || mGoalsList.isEmpty()) {
            listEmptyText.setText(noGoalDataMessage);
        } else {
            mGoalsAdapter = new GoalsListAdapter(getActivity(), mGoalsList);
            mGoalsListView.setAdapter(mGoalsAdapter);
            // Groups start collapsed in ExpandableListView, so they are opened here to show every
            // goal at once.
            expendAllGroups(mGoalsAdapter);
        }

    }

    /**
     * Expands each group index from 0 to getGroupCount() - 1; for three goal types, groups 0, 1
     * and 2 are expanded.
     */
    private void expendAllGroups(GoalsListAdapter adapter) {
        if (adapter == null) return;

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mGoalsListView.expandGroup(i);
        }
    }


    /**
     * Builds the options from menuData, and the click handler looks up the picked label by its
     * position in that same list.
     */
    private void showLongClickMenu(final CCMGoalsModel.CCMGoal goal) {
        final ArrayList menuData = new ArrayList();

        menuData.add(DETACH_GOAL);

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", (String[]) menuData.toArray(new String[menuData.size()]),
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int which) {

                            // The action is chosen by comparing the picked label text, ignoring
                            // case, not by the position number.
                            if (((String) menuData.get(which)).equalsIgnoreCase(DETACH_GOAL)) {
                                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                                        DELETE_GOAL_CONFIRMATION_ERROR, new DialogOptionCallBack() {
                                            @Override
                                            public void passClickedPosition(int which) {
                                                // Only position 0 of the confirmation dialog sends
                                                // the request; any other position does nothing here.
                                                switch (which) {
                                                    case 0:

                                                        // unLinkIntervention takes a list, so the one
                                                        // selected intervention is wrapped in a new list
                                                        // together with the goal's id.
                                                        ArrayList<LinkInterventionModel> mList = new ArrayList<>();
                                                        mList.add(mSelectedIntervention);
                                                        ccmService.unLinkIntervention(goal.id,mList,new CallBack(CCMInterventionGoalsFragment.this,
                                                                "unlinkGoalCallBack"), true);
                                                        break;
                                                }
                                            }
                                        });
                            } else if (((String) menuData.get(which)).equalsIgnoreCase(CCMUtils.LINK_INTERVENTION)) {
                                GoalUtil.showInterventionOptionMenu(getActivity(), goal, mNavigationDirection);
                            }
                        }
                    });
        }
    }

    /**
     * The string "unlinkGoalCallBack" given to CallBack names this method, so the two must be
     * changed together.
     */
    public void unlinkGoalCallBack(final Object caller, Object data) {
        // Copies the reply into the shared GeneralModel singleton; the code and message below are
        // read from that singleton, not from data.
        GeneralModel.getInstance().setList((GeneralModel) data);

        // String concatenation turns a null code or message into the text "null", so the "0"
        // comparison below fails rather than throwing.
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;

        // Code "0" is treated as success and leaves the screen; the toast below is shown on
        // success and on failure.
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }


    /**
     * Caches the group title view in the row's tag so recycled group rows skip findViewById.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }


    /**
     * Groups are the GoalData entries and each group's children are that entry's goals list; ids
     * are plain positions.
     */
    private class GoalsListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        private ArrayList<CCMGoalsModel.GoalData> dataList;


        GoalsListAdapter(Context context, ArrayList<CCMGoalsModel.GoalData> list) {
            mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
            this.dataList = list;
        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public CCMGoalsModel.GoalData getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

            GroupViewHolder holder = null;
            // A null view means a new row: it is inflated and its holder stored as the tag;
            // otherwise the recycled row's holder is reused.
            if (view == null) {
                holder = new GroupViewHolder();
                view = mLayoutInflater.inflate(R.layout.ccm_group_item, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(holder.tvTitle);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            // The group header shows the group's type text.
            holder.tvTitle.setText(getGroup(groupPosition).type);

            return view;
        }

        /*************
         * Child Methods
         */


        @Override
        public int getChildrenCount(int groupPosition) {

            return dataList.get(groupPosition).goals.size();
        }

        @Override
        public CCMGoalsModel.CCMGoal getChild(int groupPosition, int childPosition) {

            return dataList.get(groupPosition).goals.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // The id is the position within its group only, so children in different groups can
            // share the same id.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {
            GoalHolder holder = null;


            // Read before the view is bound, so the long-click listener below captures this row's
            // goal even when the view is recycled.
            final CCMGoalsModel.CCMGoal child = getChild(groupPosition, childPosition);

            if (view == null) {
                holder = new GoalHolder();

                view = mLayoutInflater.inflate(R.layout.ccm_goal_item, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvUpdatedName = (TextView) view.findViewById(R.id.tvUpdatedName);
                holder.tvPotentialBarrier = (TextView) view.findViewById(R.id.potentialBarrierText);
                holder.llPotentialBarrier = (LinearLayout) view.findViewById(R.id.potentialBarrierLL);
                holder.tvLabCode = (TextView) view.findViewById(R.id.labCodesText);
                holder.llLabCode = (LinearLayout) view.findViewById(R.id.labCodesLL);

                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(view);
                holder.imgInterventions = (ImageView) view.findViewById(R.id.btnIntervention);
                view.setTag(holder);
            } else {
                holder = (GoalHolder) view.getTag();
            }

            // The intervention button is hidden on every row of this screen.
            holder.imgInterventions.setVisibility(View.GONE);

            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, child.associatedConditionsList);


            // The goal text is capitalized word by word; the title is hidden when the text is null
            // or empty.
            if (child.goals != null && !child.goals.isEmpty()) {
                holder.tvTitle.setVisibility(View.VISIBLE);
                String text = TextUtils.capitalizeFirstLetterOfEachWord(child.goals);
                holder.tvTitle.setText(text);
            } else {
                holder.tvTitle.setVisibility(View.GONE);
            }

            if (TextUtils.isValidValues(child.potential_barrier_name)) {

                holder.llPotentialBarrier.setVisibility(View.VISIBLE);
                // The barrier names come as one "~"-separated string; for "diet~cost" the text
                // becomes two lines, each starting with an em dash and the name with its first
                // letter capitalized.
                String mBarriers[] = child.potential_barrier_name.split("~");
                String barrierText = "";

                for(String s : mBarriers){

                    String barrier = TextUtils.makeFirstLetterCapital(s);

                    // The first entry gets no leading newline, so the text never starts with a
                    // blank line.
                    if (barrierText.isEmpty()){

                        barrierText = "\u2014 " + barrier;

                    }else{

                        barrierText = barrierText + "\n\u2014 " + barrier;

                    }
                }

                holder.tvPotentialBarrier.setText(barrierText);
            } else {
                holder.llPotentialBarrier.setVisibility(View.GONE);
            }

            // The lab codes are shown the same way, one em-dash line per code's shortDesc, only
            // when isValidLabCodeData accepts the goal.
            if (CCMGoalsModel.getInstance().isValidLabCodeData(child)) {

                holder.llLabCode.setVisibility(View.VISIBLE);
                String labCodeText = "";

                for(IcdCodeSearchModel code : child.goalLabCodes){

                    if (labCodeText.isEmpty()){
                        labCodeText = "\u2014 " + code.shortDesc;
                    }else{
                        labCodeText = labCodeText + "\n\u2014 " + code.shortDesc;
                    }
                }

                holder.tvLabCode.setText(labCodeText);
            } else {
                holder.llLabCode.setVisibility(View.GONE);
            }

            // The update date is converted from yyyy-MM-dd to MM/dd/yyyy and shown after the
            // updater's name; the line is hidden when no date is present.
            if (child.updated != null && !child.updated.isEmpty()){
                holder.tvUpdatedName.setVisibility(View.VISIBLE);
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy",child.updated);

                holder.tvUpdatedName.setText(child.updated_by_name + " - " +  date);
            } else {
                holder.tvUpdatedName.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row never keeps the listener
            // of the goal it showed before.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showLongClickMenu(child);
                    return true;
                }
            });
            return view;

        }

        /**
         * Reports stable ids even though ids are positions, so a change in the list order gives an
         * item a different id.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Caches a goal row's views so rebinding a recycled row avoids repeated findViewById lookups.
     */
    private class GoalHolder {
        TextView tvTitle, tvUpdatedName, tvPotentialBarrier, tvLabCode;
        ImageView imgInterventions;
        LinearLayout llPotentialBarrier, llLabCode;
        FlowLayout flowLayout;
    }
}

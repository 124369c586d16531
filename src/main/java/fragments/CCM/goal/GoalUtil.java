/*
 * Static helpers shared by the goal screens. They keep two pieces of process-wide state: the
 * static interventionGoals list of goals linked to the current item, and the selectedIntervention
 * list inside the AddGoalDataModel singleton. The add and lookup helpers avoid duplicates by
 * matching ids case-insensitively (and by type as well for interventions). Builder methods turn
 * these lists into CrossItemData rows, each holding display text plus the original object, for
 * ListCrossViewAdapter. Navigation helpers open goal, add-goal and intervention-picker fragments
 * through BaseActivity.replaceFragmentByTag, passing the direction string along. This state
 * outlives any single screen until clearInterventionGoals or AddGoalDataModel.onClear empties it.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.Interventions.fragments.CCMRadiologyListFragment;
import fragments.CCM.Interventions.otherInterventions.CCMOtherInterventionsFragment;
import fragments.CCM.PlanWizard.fragments.MedicationListFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.Barrier;
import fragments.CCM.goal.models.GoalIntervention;
import fragments.CCM.guidelines.CCMGuidelinesFragment;
import fragments.CCM.models.LinkTypeModel;
import fragments.Labs.LabFilterOptions;
import fragments.Labs.LabsListNewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import models.CCMGoalsModel.CCMGoal;
import models.CCMGoalsModel.GoalData;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class GoalUtil {
    public static final String LABS = "Lab Results";
    public static final String VITAL = "Vitals";
    public static final String BETWEEN = "Between";
    public static final String OTHER = "Other";
    public static final String LINK_GOAL_PARAM = "patient_goal_id";

    public static final String ADD_GOAL = "Add Goal";
    public static final String LINK_GOAL = "Link Goal";
    public static final String UPDATE_GOAL = "Update Goal";

    public static String GOAL_PASS_KEY = "goal_Pass_key";

    public static boolean isLinkingOnly = false;
    /**
     * Goals linked to the item being edited. Because the field is static, the list outlives
     * fragment replacement and is shared by every caller until clearInterventionGoals runs.
     */
    public static ArrayList<CCMGoal> interventionGoals = new ArrayList<>();
    public static final String SUGGESTED_GOAL = "suggestedGoal";
    private static final String MED_GOAL_DIRECT = "medGoalInteractDirection";

    /**
     * Sorts the given list in place and returns that same instance. Checked codes come first
     * because the arguments are compared in reverse (t1 before the first argument), which puts
     * true before false. Collections.sort is stable, so codes keep their relative order within the
     * checked group and within the unchecked group.
     */
    public static ArrayList<IcdCodeSearchModel> sortCodeCheckedList(ArrayList<IcdCodeSearchModel> unsortedList) {
        Collections.sort(unsortedList, new Comparator<IcdCodeSearchModel>() {
            @Override
            public int compare(IcdCodeSearchModel icdCodeSearchModel, IcdCodeSearchModel t1) {
                return Boolean.compare(t1.is_checked, icdCodeSearchModel.is_checked);
            }
        });
        return unsortedList;
    }

    public static boolean isValidInterventionGoals() {
        return !interventionGoals.isEmpty();
    }

    /**
     * Same checked-first, stable, in-place ordering as sortCodeCheckedList, applied to barriers.
     */
    public static ArrayList<Barrier> sortBarrierCheckedList(ArrayList<Barrier> unsortedList) {
        unsortedList.sort((barrier, t1) -> Boolean.compare(t1.is_checked, barrier.is_checked));
        return unsortedList;
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds to the nearest pixel
     * for non-negative input. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result
     * is 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding. For example, 10px at density 3 gives 3.33 + 0.5 =
     * 3.83, which truncates to 3dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Builds one "id - title" row per selected barrier. The loop reads selectedBarriersData
     * directly, so that list must be non-null here.
     */
    public static ArrayList<CrossItemData> getBarrierListData() {
        ArrayList<CrossItemData> list = new ArrayList<>();
        for (Barrier data : AddGoalDataModel.getInstance().selectedBarriersData) {
            CrossItemData item = new CrossItemData();
            item.displayItem = data.id + " - " + data.title;
            item.dataItem = data;
            list.add(item);
        }
        return list;
    }

    /**
     * Rows normally read "type - title". LabOrder items instead read "Lab Order  - title", with
     * two spaces because the literal already ends in one. Entries flagged remove are skipped,
     * which is how removeGoalInterventionData hides an item without deleting it.
     * selectedIntervention must be non-null here; only setGoalInterventionData creates it.
     */
    public static ArrayList<CrossItemData> getInterventionListData() {
        ArrayList<CrossItemData> list = new ArrayList<>();
        for (GoalIntervention data : AddGoalDataModel.getInstance().selectedIntervention) {
            CrossItemData item = new CrossItemData();
            item.displayItem = data.type + " - " + data.title;
            if (data.itemData instanceof LabOrder) {
                item.displayItem = "Lab Order "  + " - " + data.title;
            }
            item.dataItem = data;
            if(!data.remove){
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Suggested barriers show only their title, with no id prefix.
     */
    public static ArrayList<CrossItemData> getSuggestedBarrierListData(ArrayList<Barrier> suggestedData) {
        ArrayList<CrossItemData> list = new ArrayList<>();
        for (Barrier data : suggestedData) {
            CrossItemData item = new CrossItemData();
            item.displayItem = data.title;
            item.dataItem = data;
            list.add(item);
        }
        return list;
    }


    /**
     * The dialog returns a position, and that position indexes back into this same options list.
     * The Lab entry is added only when GlobalACLModel allows lab viewing, so the positions of the
     * last two labels shift by one depending on that check.
     */
    public static void showInterventionOptionMenu(final FragmentActivity fragmentActivity,
                                                  final CCMGoal goal, final String direction) {
        ArrayList<String> options = new ArrayList<String>();
        options.add(CCMUtils.MEDICATION);
        options.add(CCMUtils.RADIOLOGY);
        options.add(CCMUtils.EDUCATION);
        if(GlobalACLModel.getInstance().isValidLabView()) {
            options.add(CCMUtils.LAB);
        }
        options.add("Guidelines");
        options.add("Interventions(Other)");
        DialogUtil.showOptionDialog(fragmentActivity, "", ListUtil.getArrayFromList(options),
                i -> setInterventionDirection(options.get(i), fragmentActivity, goal, direction));
    }

    /**
     * Dispatches on the chosen label, matched case-insensitively; an unmatched label does nothing.
     * Only the medication path rewrites the direction: when TextUtils.isValidDir accepts the
     * patient-pager direction, MED_GOAL_DIRECT is passed instead, so isFromInteractMed can later
     * recognise this entry point. Every other target receives the direction unchanged.
     */
    static void setInterventionDirection(String name, FragmentActivity fragmentActivity,
                                         CCMGoal goal, String direction) {

        if (name.equalsIgnoreCase(CCMUtils.MEDICATION)) {
            MedicationListFragment goalFragment = MedicationListFragment.newInstance(false, goal,
                    (TextUtils.isValidDir(direction, PatientUtil.DIRECTION_PATIENT_PAGER))? MED_GOAL_DIRECT: direction);
            BaseActivity.replaceFragmentByTag(fragmentActivity, goalFragment);
        } else if (name.equalsIgnoreCase(CCMUtils.RADIOLOGY)) {
            CCMRadiologyListFragment radiologyListFragment = CCMRadiologyListFragment.newInstance(false, goal, direction, false);
            BaseActivity.replaceFragmentByTag(fragmentActivity, radiologyListFragment);
        } else if (name.equalsIgnoreCase(CCMUtils.EDUCATION)) {
            CCMEducationListFragment educationListFragment = CCMEducationListFragment.newInstance(false, goal, direction);
            BaseActivity.replaceFragmentByTag(fragmentActivity, educationListFragment);
        } else if (name.equalsIgnoreCase("Guidelines")){
            BaseActivity.replaceFragmentByTag(fragmentActivity, CCMGuidelinesFragment.newInstance(false, goal, direction));
        } else if (name.equalsIgnoreCase("Interventions(Other)")){
            BaseActivity.replaceFragmentByTag(fragmentActivity, CCMOtherInterventionsFragment.newInstance(false, goal, direction));
        }else if (name.equalsIgnoreCase(CCMUtils.LAB)) {
            // The filter is built fresh on every call, so no earlier lab filter state carries over
            // into this list.
            LabFilterOptions filterOptions = new LabFilterOptions();
            filterOptions.option = "all";
            filterOptions.encounter = "";
            filterOptions.startDate = "";
            filterOptions.endDate = "";
            BaseActivity.replaceFragmentByTag(fragmentActivity, LabsListNewFragment.newInstance(false
                    , false, filterOptions, goal, direction));
        }
    }

    /**
     * Appends only when no entry with the same id and type exists, compared ignoring case. An
     * entry already flagged remove still counts as existing, so calling this again leaves that
     * entry flagged and hidden. The list is created on first use.
     */
    public static void setGoalInterventionData(String id, Object obj, String type, String title) {
        if (interventionNotExist(id, type)) {
            GoalIntervention intervention = new GoalIntervention();
            intervention.id = id;
            intervention.itemData = obj;
            intervention.type = type;
            intervention.title = title;
            if (AddGoalDataModel.getInstance().selectedIntervention == null) {
                AddGoalDataModel.getInstance().selectedIntervention = new ArrayList<>();
            }
            AddGoalDataModel.getInstance().selectedIntervention.add(intervention);
        }
    }

    /**
     * Does nothing unless isValidIntervention is true. Matching uses id and type ignoring case,
     * the same test as interventionNotExist.
     */
    public static void removeGoalInterventionData(String id, String type) {
        if (AddGoalDataModel.getInstance().isValidIntervention()) {
            // The first match is only flagged as removed, not deleted from the list
            for (GoalIntervention intervention : AddGoalDataModel.getInstance().selectedIntervention) {
                if (intervention.id.equalsIgnoreCase(id)
                        && intervention.type.equalsIgnoreCase(type)) {
                    intervention.remove = true;
                    break;
                }
            }
        }
    }

    /**
     * Returns false at the first case-insensitive id-and-type match. Returns true when nothing
     * matches or when isValidIntervention reports no usable list.
     */
    private static boolean interventionNotExist(String id, String type) {
        if (AddGoalDataModel.getInstance().isValidIntervention()) {
            for (GoalIntervention intervention : AddGoalDataModel.getInstance().selectedIntervention) {
                if (intervention.id.equalsIgnoreCase(id)
                        && intervention.type.equalsIgnoreCase(type)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each row shows the goal text and carries the CCMGoal, so the remove callback can cast
     * dataItem back.
     */
    private static ArrayList<CrossItemData> getGoalInterventionData() {
        ArrayList<CrossItemData> list = new ArrayList<>();
        for (CCMGoal data : interventionGoals) {
            CrossItemData item = new CrossItemData();
            item.displayItem = data.goals;
            item.dataItem = data;
            list.add(item);
        }
        return list;
    }

    public static void clearInterventionGoals(){
        interventionGoals.clear();
    }

    /**
     * Hides the link-goal section and returns when it is not visible. Otherwise the plus button
     * opens the goal list with isFromAddNew set to true. The adapter is built only when goals are
     * linked. Tapping a row's cross removes that goal and calls this method again, which rebuilds
     * the rows and rebinds the click handler.
     */
    public static void populateLinkedGoalList(final FragmentActivity fragmentActivity,
                                              final AQuery mAQuery, final boolean isVisibleGoalLink,
                                              final String direction) {

        if (!isVisibleGoalLink) {
            mAQuery.id(R.id.linkGoalLayout).gone();
            return;
        }
        mAQuery.id(R.id.linkGoalLayout).visible();

        mAQuery.id(R.id.linkGoalPlusImgV).clicked(v -> {
            Logger.log("mProceduresLayout Add Layout");
            invokeGoal(fragmentActivity, false, null, true, direction);
        });

        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.linkGoalLayout);
        if (GoalUtil.isValidInterventionGoals()) {
            ListCrossViewAdapter adapter = new ListCrossViewAdapter(fragmentActivity, getGoalInterventionData(), v -> {
                CCMGoal goal = (CCMGoal) v.dataItem;
                // indexOf and remove both rely on CCMGoal.equals, and remove drops only the first
                // equal element.
                if (interventionGoals.indexOf(goal) != -1) {
                    interventionGoals.remove(goal);
                    populateLinkedGoalList(fragmentActivity, mAQuery, isVisibleGoalLink, direction);
                }
            });
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(fragmentActivity, recyclerView);
        }
    }

    /**
     * Joins the linked ids with commas and then applies TextUtils.removeCommaFromEnd to the
     * trailing separator. For example, ids 4 and 9 give "4,9," before that call. The result is an
     * empty string when no goals are linked.
     */
    public static String getLinkedGoalIds() {
        String ids = "";
        if (GoalUtil.isValidInterventionGoals()) {
            for (CCMGoal cData : interventionGoals) {
                ids += cData.id + ",";
            }
            ids = TextUtils.removeCommaFromEnd(ids);
        }
        return ids;
    }

    /**
     * Adds the goal only when no linked goal has the same id ignoring case; child.id must be
     * non-null.
     */
    public static void setInterventionGoal(CCMGoal child){
        boolean isExist = false;
        if (GoalUtil.isValidInterventionGoals()) {
            for (CCMGoal cData : interventionGoals) {
                if (child.id.equalsIgnoreCase(cData.id)) {
                    isExist = true;
                    break;
                }
            }
        }
        if(!isExist){
            interventionGoals.add(child);
        }
    }

    /**
     * Merges the goals of every group into interventionGoals, skipping duplicate ids. Existing
     * entries are kept because the list is not cleared first. A null or empty argument changes
     * nothing, but each group's goals list is iterated without a null check.
     */
    public static void populateLinkedGoalData(ArrayList<GoalData> data) {
        if(data != null && !data.isEmpty()) {
            for (GoalData item: data) {
                for (CCMGoal child : item.goals) {
                    setInterventionGoal(child);
                }
            }
        }
    }

    /**
     * Returns true as soon as any goal in any group has the given id, compared ignoring case.
     * Groups whose goals list is null or empty are skipped.
     */
    public static boolean isInterventionLinked(ArrayList<GoalData> data,String id){
        if(data != null && !data.isEmpty()) {
            for (GoalData item: data) {
               if(item.goals != null && !item.goals.isEmpty()){
                   for(CCMGoal items: item.goals){
                       if(items.id.equalsIgnoreCase(id)){
                           return true;
                       }
                   }
               }
            }
        }
        return false;
    }

    /**
     * Clears the AddGoalDataModel singleton before opening the add screen, so barriers and
     * interventions selected earlier do not carry into the new goal.
     */
    public static void invokeAddGoal(FragmentActivity act, CCMGoal suggestedGoal, LinkTypeModel linkTypeModel, String direction) {
        AddGoalDataModel.getInstance().onClear();
        BaseActivity.replaceFragmentByTag(act, AddGoalFragment.newInstance(suggestedGoal, linkTypeModel, direction));
    }

    /**
     * Recognises the direction that setInterventionDirection substitutes on the medication path.
     */
    public static boolean isFromInteractMed(String direction){
        return TextUtils.isValidDir(direction,MED_GOAL_DIRECT);
    }

    public static void invokeGoal(FragmentActivity act, boolean pop_back, LinkTypeModel linkTypeModel, boolean isFromAddNew, String direction) {
        BaseActivity.replaceFragmentByTag(act, CCMGoalsFragment.newInstance(pop_back, linkTypeModel, isFromAddNew, direction));
    }

    /**
     * Builds the Goals tab for a pager, with no link type and no back-pop. Its options menu is
     * turned off so the tab adds no menu items.
     */
    public static PagerObjectModel getGoalPagerItem(int position, String tabDirect) {
        PagerObjectModel pagerObject = new PagerObjectModel();
        pagerObject.name = "Goals";
        pagerObject.position = position;
        pagerObject.fragment = CCMGoalsFragment.newInstance(false, null, false, tabDirect);
        pagerObject.fragment.setHasOptionsMenu(false);
        return pagerObject;
    }
}

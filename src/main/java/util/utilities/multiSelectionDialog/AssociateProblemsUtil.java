/*
 * Opens pick-lists of the current patient's active problems and passes the chosen ones on, either
 * to a ProblemListener or straight to CCMService calls. If ProblemDataModel has no valid data, the
 * problem list is loaded first and the dialog is opened from the load's completion action. Each
 * dialog variant builds its items deduplicated by ICD id and keeps a parallel list of those ids,
 * so a MultiSelectionSpinner index maps back to a problem through getProblemWithICD. The static
 * mHealthCondition is set by addHealthConditions and read later by performAttachProblem to
 * preselect items.
 */
package util.utilities.multiSelectionDialog;

import activities.BaseActivity;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;

import java.util.ArrayList;
import java.util.List;

import models.CarePlanModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class AssociateProblemsUtil {

    private static final String ASSOCIATE_PROBLEMS = "Associate Problems";

    /**
     * Shared state across calls: set by setHealthConditionData and read by performAttachProblem
     * for the preselection. Any later addHealthConditions call replaces it.
     */
    private static ArrayList<ProblemData> mHealthCondition;
    private static final String DIRECT_FROM_ASSOCIATE = "DirectionFromAssociate";

    /**
     * Wraps the caller's delete listener so it runs on the main thread through a Handler post, and
     * any exception it throws is logged rather than raised.
     */
    public static void setProblemsListAdapter(AQuery mAQuery, ListView listView, ArrayList<ProblemData> problemData, final ProblemsListWithCrossAdapter.CrossClickListener crossClickListener) {
        ProblemsListWithCrossAdapter problemsListWithCrossAdapter;
        problemsListWithCrossAdapter = new ProblemsListWithCrossAdapter(mAQuery.getContext(), problemData, (list) -> {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> {
                try {
                    crossClickListener.onDelete(list);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

        });
        listView.setAdapter(problemsListWithCrossAdapter);
        Util.setListViewLayoutParam(mAQuery, listView);
    }

    public static void setHealthConditionData(ArrayList<ProblemData> healthCondition) {
        mHealthCondition = healthCondition;
    }

    /**
     * When ProblemDataModel has no valid data, problems for the current patient are loaded and
     * invokeMultiSearch is passed as the action to run after the load; otherwise the search dialog
     * opens at once.
     */
    public static void attachProblemWithBill(Fragment fragment, ArrayList<ProblemData> preSelected , ProblemListener problemListener) {
        if(!ProblemDataModel.getInstance().isValidData()) {
            ProblemUtil.getInstance().loadProblemsData(fragment.getActivity(), AppData.getInstance().getPatPid(), "", "", true,()-> invokeMultiSearch(fragment,preSelected,problemListener));
        }else{
            invokeMultiSearch(fragment,preSelected,problemListener);
        }
    }

    private static void invokeMultiSearch(Fragment fragment,ArrayList<ProblemData> preSelected, ProblemListener problemListener) {
        // Offers the active problems with the given ones preselected, and passes the picked list
        // to the listener as an ArrayList.
        SearchUtil.getInstance().loadBothSearchDialog(fragment, ProblemDataModel.getInstance().getActiveProblems(), "Associated Problems", "Select All", preSelected, false, true, true, problemData ->{
            problemListener.onDone((ArrayList) problemData);
        });
    }

    /**
     * Stores healthCondition first, because performAttachProblem reads it through mHealthCondition
     * to decide which items start checked.
     */
    public static void addHealthConditions(final FragmentActivity context, AQuery mAQuery, final ArrayList<ProblemData> healthCondition, final ProblemListener problemListener, String Direction) {
        setHealthConditionData(healthCondition);
        if(!ProblemDataModel.getInstance().isValidData()){
            ProblemUtil.getInstance().loadProblemsData(context, AppData.getInstance().getPatPid(), "", "", true, ()-> invokeProblemDialog(context,mAQuery,problemListener,Direction));
        }else{
            invokeProblemDialog(context,mAQuery,problemListener,Direction);
        }
    }

    private static void invokeProblemDialog(FragmentActivity context,AQuery mAQuery,ProblemListener problemListener,String Direction){
        // From the e-superbill direction the dialog opens at once. Any other direction only
        // relabels the header and makes the plus icon open it on tap.
        if (TextUtils.isValidDir(Direction, AWVUtil.InterventionDirection.FROM_ADD_E_SUPER_BILL)) {
            performAttachProblem(context, problemListener, Direction);
        } else {
            mAQuery.id(R.id.addPlusTitleTv).text("Associated Problems");
            mAQuery.id(R.id.addPlusImgV).clicked(v -> {
                performAttachProblem(context, problemListener, Direction);
            });
        }
    }

    /**
     * Builds a spinner of active problems, preselects those already in mHealthCondition, and on
     * Done returns the chosen ProblemData list. "Add New Problem" instead replaces the screen with
     * ICDCodeSelectionFragment.
     */
    private static void performAttachProblem(FragmentActivity context, ProblemListener problemListener, String Direction){
        ArrayList<ProblemData> activeProblems=ProblemDataModel.getInstance().getActiveProblems();
        // With no active problems an alert is shown instead of an empty dialog.
        if (!ListUtil.isValidList(activeProblems)) {
            DialogUtil.showAddHealthConditionAlert(context, Direction);
            return;
        }
        List<String> items = new ArrayList<>();
        List<Integer> preSelectedIds = new ArrayList<>();
        List<String> preSelectedIcdIds = new ArrayList<>();

        // preSelectedIcdIds holds each ICD id once, in the same order as items. Two active
        // problems sharing ICD "E11" give one item, and item index i stands for
        // preSelectedIcdIds.get(i). The label uses destination when it is valid text, and falls
        // back to icd_short_desc otherwise.
        for (ProblemData problemData : activeProblems) {
            if (!preSelectedIcdIds.contains(problemData.icdIdAssociate)) {
                items.add(problemData.icdIdAssociate + " - " + (TextUtils.isTextValid(problemData.destination) ? problemData.destination : (problemData.icd_short_desc)));
                preSelectedIcdIds.add(problemData.icdIdAssociate);
            }
        }
        // Turns the stored conditions' ICD ids into item indices. An id that matches no active
        // problem is skipped.
        if (ListUtil.isValidList(mHealthCondition)) {
            String[] icdId = ListUtil.getNameByKey(mHealthCondition, "icdIdAssociate");
            for (String id : icdId) {
                int currentIndex = preSelectedIcdIds.indexOf(id);
                if (currentIndex != -1) {
                    preSelectedIds.add(currentIndex);
                }
            }
        }
        int[] intPreId = new int[preSelectedIds.size()];
        for (int c = 0; c < preSelectedIds.size(); c++) {
            intPreId[c] = preSelectedIds.get(c);
        }
        MultiSelectionSpinner mSpinner = new MultiSelectionSpinner(context);
        mSpinner.setTitle(ASSOCIATE_PROBLEMS);
        mSpinner.setItems(items);
        mSpinner.setDirection(Direction);
        // The dialog opens before setSelection runs. The Done handler reads the spinner's
        // selection array, which setSelection fills.
        mSpinner.performClick();
        if (!preSelectedIds.isEmpty()) {
            mSpinner.setSelection(intPreId);
        }
        mSpinner.setPerformDoneClick(addNewProblem -> {
            if (addNewProblem) {
                BaseActivity.replaceFragmentByTag(context, ICDCodeSelectionFragment.newInstance("", Direction));
            } else {
                List<Integer> selectedIds = mSpinner.getSelectedIndicies();
                ArrayList<ProblemData> mHealthConditionData = new ArrayList<>();
                for (int selectedIcd : selectedIds) {
                    // Each selected index is turned back into its ICD id, then into the model's
                    // problem. Ids the model cannot resolve are dropped.
                    ProblemData problemData = ProblemDataModel.getInstance().getProblemWithICD(preSelectedIcdIds.get(selectedIcd));
                    if (problemData != null) {
                        // Cleared here because the same flag is set to true below for problems
                        // that were dropped from the preselection.
                        problemData.isDuplicate=false;
                        mHealthConditionData.add(problemData);
                    }
                }
                // With no listener the selection is discarded and the keyboard is left as it is.
                if (problemListener != null) {
                    Logger.log("preSelectedIds" + preSelectedIds);
                    if (TextUtils.isValidDir(Direction, AWVUtil.InterventionDirection.FROM_ADD_E_SUPER_BILL)) {
                        // Example: preselected indices [0, 2] and selected [0, 1] return the
                        // problems at 0 and 1 with isDuplicate false, plus the one at 2 with
                        // isDuplicate true.
                        if (preSelectedIds.size() > 0) {
                            // Pre-selected problems that were unselected are passed back marked as duplicates
                            for (Integer preselectedId : preSelectedIds) {
                                boolean found = false;
                                for (Integer id : selectedIds) {
                                    if (preselectedId.intValue() == id.intValue()) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    ProblemData problemData = ProblemDataModel.getInstance().getProblemWithICD(preSelectedIcdIds.get(preselectedId));
                                    if (problemData != null) {
                                        problemData.isDuplicate=true;
                                        mHealthConditionData.add(problemData);
                                    }
                                }
                            }
                        }
                    }
                    problemListener.onDone(mHealthConditionData);
                    Util.hideKeyboard(mSpinner);
                }
            }
        });
    }

    /**
     * Works like performAttachProblem, but reads the raw response data, keeps only entries whose
     * active text equals "1" in any case, and saves the choice through addHealthConditionWithTag.
     * It does not return the choice to a listener.
     */
    public static void attachProblems(FragmentActivity context, String patId, String type, ArrayList<ProblemData> healthCondition, CallBack healthConditionCallback) {
        List<String> items = new ArrayList<>();
        List<Integer> preSelectedIds = new ArrayList<>();
        List<String> preSelectedIcdIds = new ArrayList<>();

        for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
            if (TextUtils.getFormatText(problemData.active).equalsIgnoreCase("1") && !preSelectedIcdIds.contains(problemData.icdIdAssociate)) {
                items.add(problemData.icdIdAssociate + " - " + problemData.destination);
                preSelectedIcdIds.add(problemData.icdIdAssociate);
            }
        }
        // Joins the existing ICD ids with commas and then splits them again. For example, "E11"
        // and "I10" give "E11,I10" and then ["E11", "I10"], each of which is looked up among the
        // item ids.
        String icdIds = "";
        for (ProblemData _healthCondition : healthCondition) {
            if (icdIds.isEmpty())
                icdIds = _healthCondition.icdIdAssociate;
            else {
                icdIds += "," + _healthCondition.icdIdAssociate;
            }
        }
        String[] icdId = icdIds.split(",");
        for (String id : icdId) {
            int currentIndex = preSelectedIcdIds.indexOf(id);
            if (currentIndex != -1) {
                preSelectedIds.add(currentIndex);
            }
        }
        int[] intPreId = new int[preSelectedIds.size()];
        for (int c = 0; c < preSelectedIds.size(); c++) {
            intPreId[c] = preSelectedIds.get(c);
        }
        // The dialog opens only if at least one active problem exists; otherwise nothing is shown.
        if (ListUtil.isValidList(items)) {
            MultiSelectionSpinner mSpinner = new MultiSelectionSpinner(context);
            mSpinner.setTitle(ASSOCIATE_PROBLEMS);
            mSpinner.setItems(items);
            mSpinner.performClick();
            if (!preSelectedIds.isEmpty()) {
                mSpinner.setSelection(intPreId);
            }
            mSpinner.setPerformDoneClick(addNewProblem -> {
                if (addNewProblem) {
                    BaseActivity.replaceFragmentByTag(context, ICDCodeSelectionFragment.newInstance("", ""));
                } else {
                    List<Integer> selectedIds = mSpinner.getSelectedIndicies();
                    String icdIdArr = "";
                    ArrayList<ProblemData> mHealthConditionData = new ArrayList<>();
                    for (int selectedIcd : selectedIds) {

                        ProblemData problemData = ProblemDataModel.getInstance().getProblemWithICD(preSelectedIcdIds.get(selectedIcd));
                        if (problemData != null) {
                            mHealthConditionData.add(problemData);
                        }
                    }
                    // Sends problem ids, not ICD ids: getProblemIds joins each chosen problem's id
                    // field.
                    icdIdArr += getProblemIds(mHealthConditionData);
                    CCMService ccmService = new CCMService(context);
                    ccmService.addHealthConditionWithTag(type, patId, "1", icdIdArr, healthConditionCallback, true);
                }
            });
        }
    }

    /**
     * Same flow as attachProblems, but the preselection comes from the barrier's associated
     * conditions and the choice is saved through addCCMBarriers with the barrier's id, title and
     * AWV link flag. There is no empty check, so at least one active problem must exist, because
     * setItems reads the first item.
     */
    public static void attachBarriersProblems(FragmentActivity context, String patId, final CarePlanModel.CCMBarriers ccmBarriers, CallBack healthConditionCallback) {
        List<String> items = new ArrayList<>();
        List<Integer> preSelectedIds = new ArrayList<>();
        List<String> preSelectedIcdIds = new ArrayList<>();

        for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
            if (TextUtils.getFormatText(problemData.active).equalsIgnoreCase("1") && !preSelectedIcdIds.contains(problemData.icdIdAssociate)) {
                items.add(problemData.icdIdAssociate + " - " + problemData.destination);
                preSelectedIcdIds.add(problemData.icdIdAssociate);
            }
        }
        String icdIds = "";
        for (ProblemData ccmProblem : ccmBarriers.associatedConditions) {
            if (icdIds.isEmpty())
                icdIds = ccmProblem.icdIdAssociate;
            else {
                icdIds += "," + ccmProblem.icdIdAssociate;
            }
        }
        String[] icdId = icdIds.split(",");
        for (String id : icdId) {
            int currentIndex = preSelectedIcdIds.indexOf(id);
            if (currentIndex != -1) {
                preSelectedIds.add(currentIndex);
            }
        }
        int[] intPreId = new int[preSelectedIds.size()];
        for (int c = 0; c < preSelectedIds.size(); c++) {
            intPreId[c] = preSelectedIds.get(c);
        }
        MultiSelectionSpinner mSpinner = new MultiSelectionSpinner(context);
        mSpinner.setTitle(ASSOCIATE_PROBLEMS);
        mSpinner.setItems(items);
        mSpinner.performClick();
        if (!preSelectedIds.isEmpty()) {
            mSpinner.setSelection(intPreId);
        }
        mSpinner.setPerformDoneClick(addNewProblem -> {
            if (addNewProblem) {
                BaseActivity.replaceFragmentByTag(context, ICDCodeSelectionFragment.newInstance("", ""));
            } else {
                List<Integer> selectedIds = mSpinner.getSelectedIndicies();
                String icdIdArr = "";
                ArrayList<ProblemData> mProblemData = new ArrayList<>();
                for (int selectedIcd : selectedIds) {
                    ProblemData problemData = ProblemDataModel.getInstance().getProblemWithICD(preSelectedIcdIds.get(selectedIcd));
                    if (problemData != null) {
                        mProblemData.add(problemData);
                    }
                }
                icdIdArr += getProblemIds(mProblemData);
                CCMService ccmService = new CCMService(context);
                ccmService.addCCMBarriers(patId, ccmBarriers.id, TextUtils.getBoolFromStr(ccmBarriers.linkedWithAwv), ccmBarriers.barrierTitle, icdIdArr, "", healthConditionCallback, true);
            }
        });
    }

    /**
     * Joins the id fields with commas, so ids "5" and "9" give "5,9". A null or empty list gives
     * "".
     */
    public static String getProblemIds(ArrayList<ProblemData> healthConditionsList) {
        String icdIds = "";
        if (healthConditionsList != null)
            for (ProblemData hCondition : healthConditionsList) {
                if (icdIds.isEmpty()) {
                    icdIds = hCondition.id;
                } else {
                    icdIds = icdIds + "," + hCondition.id;
                }
            }
        return icdIds;
    }

    /**
     * Joins destinations with "~", so "Diabetes" and "Asthma" give "Diabetes~Asthma". The list
     * must not be null.
     */
    public static String getProblemName(ArrayList<ProblemData> healthConditionsList) {
        String icdNames = "";
        for (ProblemData hCondition : healthConditionsList) {
            if (icdNames.isEmpty()) {
                icdNames = hCondition.destination;
            } else {
               icdNames = icdNames + "~" + hCondition.destination;
            }
        }
        return icdNames;
    }

    /**
     * Receives the chosen problems once the user confirms a selection.
     */
    public interface ProblemListener {
        void onDone(ArrayList<ProblemData> Problems);
    }
}

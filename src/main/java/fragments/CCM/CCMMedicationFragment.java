/*
 * Shows the selected patient's care-plan medications in a list and lets the user add, modify or
 * discontinue them, or tag them with health conditions. Data moves through shared singletons:
 * CCMService fills CarePlanModel's medication instance, getMedicationsCallBack stores the response
 * there and binds CCMMedicationAdapter, and each successful write (discontinue, health-condition
 * tag) calls loadCCMMedications again to refresh the list. Adding a medication depends on
 * care-team membership, read from CareTeamModel, which is fetched first when it is not yet valid.
 * A long press on a row opens a menu for the other actions, and the condition picker reuses
 * ProblemDataModel's problem list.
 */
package fragments.CCM;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.FeedOrders.OrderFormFragment;

import java.util.ArrayList;
import java.util.List;

import models.CarePlanModel;
import models.CareTeamModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.CareTeamService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

public class CCMMedicationFragment extends BaseFragment {

    private CCMService ccmService;
    private CareTeamService mCareTeamService;
    private ListView mListView;

    public CCMMedicationFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is left empty, because onCreate takes the patient from AppData rather
     * than from arguments.
     */
    public static CCMMedicationFragment newInstance() {
        CCMMedicationFragment fragment = new CCMMedicationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The patient is read once per fragment instance, and every request and message below uses
        // this value.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        ccmService = new CCMService(getActivity());

        mCareTeamService = new CareTeamService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_medication, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);

        // The empty text stays blank while loading, so the "no medication" prompt appears only
        // after the first response arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Shows the medications cached in the shared model at once; loadCCMMedications below still
        // fetches fresh data and rebinds when it returns.
        if (CarePlanModel.getMedicationInstance().isMedicationDataValid()) {
            setMedicationAdapter();
        }

        loadCCMMedications();

        // When care-team data is already cached, the membership check runs at once; otherwise the
        // team is fetched and getCareTeamCallBack continues to showFormattedMessage on success.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {

            if (CareTeamModel.getInstance().isDataValid()) {
                showFormattedMessage();
            } else {
                getPatientCareTeam();
            }

        });

    }

    /**
     * Opens the order form for a new medication only when the current user is in the patient's
     * care team; otherwise shows a toast naming the patient.
     */
    private void showFormattedMessage() {
        String userName = mSelectedPatient.getPatientFullName();

        if (isUserInCareTeam()) {
            pushScreen(OrderFormFragment.newInstance(NONE, -10, "medication", null, null));
        } else {
            ToastUtil.getInstance().showToastMsg(getAct(), "You are not in " + userName + "'s care team, you cannot add the medicine.");
        }
    }

    private void loadCCMMedications() {
        // Requests the "medication" section of the patient's care plan; the reply arrives in
        // getMedicationsCallBack.
        ccmService.getCarePlan(mSelectedPatient.pid, "", "medication", true, CarePlanModel.getMedicationInstance(), new CallBack(this, "getMedicationsCallBack"), false);
    }

    public void getMedicationsCallBack(Object caller, Object model) {
        CarePlanModel.getMedicationInstance().setMedicationList((CarePlanModel) model);

        // Concatenating with "" turns a null code into the string "null", so a missing code fails
        // the "0" check instead of throwing.
        String errorCode = "" + CarePlanModel.getMedicationInstance().response.code;
        if (errorCode.equalsIgnoreCase("0")) {

            if (CarePlanModel.getMedicationInstance().response.data != null) {

                // The adapter is rebound only when the list has at least one entry; the empty-view
                // text below is set whatever the result.
                if (CarePlanModel.getMedicationInstance().response.data.medication != null && !CarePlanModel.getMedicationInstance().response.data.medication.isEmpty()) {
                    setMedicationAdapter();
                }
            }
        }

        // Setting the text here keeps the prompt from appearing before the first response has been
        // handled.
        Util.setListViewEmptyViewText(mAQuery, "No medication found.\nPress plus(+) button to add new medication.");

    }

    private void setMedicationAdapter() {
        // Reads response.data.medication from the shared model, so it may be called only once that
        // data is present.
        mListView.setAdapter(new CCMMedicationAdapter(getActivity(), CarePlanModel.getMedicationInstance().response.data.medication));
    }

    /**
     * Menu choices are matched by index: 0 attaches health conditions, 1 opens the order form with
     * this medication for editing, and 2 asks for confirmation and then discontinues it.
     */
    private void showLongClickMenu(final CarePlanModel.CCMMedication medication) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] items = new String[]{CCMUtils.ATTACH_HEALTH_CONDITION, "Modify Medication", "Discontinue"};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    dialog.dismiss();

                    // The picker needs the patient's problem list; when that list is missing or
                    // empty, the user is prompted to add a health condition instead.
                    if (ProblemDataModel.getInstance().response != null && ProblemDataModel.getInstance().response.data != null && ProblemDataModel.getInstance().response.data.size() > 0) {
                        populateMedicationHealthConditions(medication);
                    } else {
                        DialogUtil.showAddHealthConditionAlert(getActivity(), CCMUtils.HC_FROM_CCM);
                    }

                } else if (item == 1) {         //update
                    BaseActivity.replaceFragmentByTag(getActivity(), OrderFormFragment.newInstance("", -10, "medication", null, medication));

                } else if (item == 2) {         //discontinue

                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Do you want to discontinue this medication for " + mSelectedPatient.getName() + "?", posiOrNega -> {

                        // Only choice 0 from the confirmation dialog sends the discontinue
                        // request.
                        if (posiOrNega == 0) {
                            performDiscontinueService(medication.id);
                        }

                    });

                }

            }
        }).setCancelable(true);

        DialogUtil.show(builder.create(), getActivity());

    }

    private void performDiscontinueService(String medId) {
        ccmService.discontinueMed(medId, mSelectedPatient.pid, new CallBack(this, "medDiscontinueCallBack"), true);
    }

    /**
     * On success the list is reloaded; the server message is shown as a toast in either case.
     */
    public void medDiscontinueCallBack(Object calli, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        String errorCode = "" + GeneralModel.getInstance().response.code;

        if (errorCode.equalsIgnoreCase("0")) {
            loadCCMMedications();
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);

    }

    /**
     * Builds a multi-select picker of all problems, preselecting those whose ids appear in the
     * medication's comma-separated health_conditions, and sends the chosen ids to the server when
     * Done is pressed.
     */
    private void populateMedicationHealthConditions(final CarePlanModel.CCMMedication medication) {

        // A null health_conditions value means no picker is shown at all.
        if (medication.health_conditions == null) {
            return;
        }

        final List<String> items = new ArrayList<String>();
        List<Integer> indexList = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        for (ProblemData data : ProblemDataModel.getInstance().response.data) {

            // Null entries are skipped in both lists together, so items and ids stay aligned by
            // index.
            if (data != null) {
                items.add(data.name);
                ids.add(data.id);
            }

        }

        // Example: health_conditions "3,7" with ids ["7","9","3"] gives indexList [2,0]; any id
        // not in the problem list is dropped.
        String[] array = medication.health_conditions.split(",");

        if(array != null && array.length > 0){

            for (String s : array) {
                int index = ids.indexOf(s);

                if (index != -1) {
                    indexList.add(index);
                }

            }
        }

        final int[] selectionIndexes = new int[indexList.size()];
        for (int i = 0; i < indexList.size(); i++) {
            selectionIndexes[i] = indexList.get(i);
        }

        final MultiSelectionSpinner multiSelectUserSpinner = new MultiSelectionSpinner(getActivity());
        multiSelectUserSpinner.setTitle("Health Conditions");
        multiSelectUserSpinner.setItems(items);
        multiSelectUserSpinner.performClick();

        // A preselection is applied only when at least one stored id matched.
        if (!indexList.isEmpty()) {
            multiSelectUserSpinner.setSelection(selectionIndexes);
        }

        multiSelectUserSpinner.setPerformDoneClick(new MultiSelectionSpinner.PerformDoneClick() {
            @Override
            public void onDoneClick(boolean forAddProb) {
                List<Integer> indexList = multiSelectUserSpinner.getSelectedIndicies();

                // An empty selection sends nothing and only shows a toast.
                if (indexList.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please select at least one Health Condition.");
                    return;

                } else {

                    // Joins the ids in selection order with commas; for example, indices [0,2]
                    // with ids ["7","9","3"] give "7,3".
                    String selectedIds = "";
                    for (int index : indexList) {
                        if (selectedIds.isEmpty()) {
                            selectedIds = ids.get(index);
                        } else {
                            selectedIds = selectedIds + "," + ids.get(index);
                        }
                    }

                    Logger.log("Selected Ids ::" + selectedIds);

                    ccmService.addHealthConditionWithTag("medication", medication.id, "1", selectedIds, new CallBack(CCMMedicationFragment.this, "addHealthConditionCallback"), true);
                }

            }
        });

    }

    /**
     * The server message is always shown as a toast; the list is reloaded only when the code is
     * "0".
     */
    public void addHealthConditionCallback(Object caller, Object model) {
        String errorCode;
        GeneralModel.getInstance().setList((GeneralModel) model);
        errorCode = "" + GeneralModel.getInstance().response.code;
        String errorMsg = "" + GeneralModel.getInstance().response.message;
        ToastUtil.getInstance().showToastMsg(getActivity(), errorMsg);

        if (errorCode.equalsIgnoreCase("0")) {
            loadCCMMedications();
        }
    }

    private void getPatientCareTeam() {
        mCareTeamService.getCareTeam(mSelectedPatient.pid, mSelectedPatient.getLastCcmCaseId(), new CallBack(this, "getCareTeamCallBack"), true);
    }

    /**
     * On success this re-runs showFormattedMessage, which then checks membership against the
     * fetched team.
     */
    public void getCareTeamCallBack(Object caller, Object model) {
        CareTeamModel.getInstance().setList((CareTeamModel) model);

        String errorCode = "" + CareTeamModel.getInstance().response.code;
        if (errorCode.equalsIgnoreCase("0")) {
            showFormattedMessage();
        }

    }

    /**
     * Compares the logged-in user id with each member's userId, ignoring case, and stops at the
     * first match; returns false when care-team data is not valid.
     */
    private boolean isUserInCareTeam() {
        boolean isUserInCareTeam = false;
        if (CareTeamModel.getInstance().isDataValid()) {
            for (CareTeamModel.CareTeam careTeam : CareTeamModel.getInstance().response.data) {

                if (careTeam.userId.equalsIgnoreCase(AppData.getUserId())) {
                    isUserInCareTeam = true;
                    break;
                }
            }
        }
        return isUserInCareTeam;
    }

    /**
     * Each row shows the drug, summary, provider, created date and health-condition chips, and a
     * long press opens showLongClickMenu for that row's item.
     */
    public class CCMMedicationAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<CarePlanModel.CCMMedication> dataList = new ArrayList<>();

        public CCMMedicationAdapter(Context context, ArrayList<CarePlanModel.CCMMedication> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMMedication getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        /**
         * Reuses the holder cached on a recycled row, so view lookups happen once per inflated
         * row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CCMMedicationAdapter.CCMSummaryHolder holder = null;
            View row = convertView;

            if (convertView == null) {
                holder = new CCMMedicationAdapter.CCMSummaryHolder();
                row = ListItemUtil.getInflatedLayout(mContext, R.layout.ccm_medication_item, parent);
                holder.tvTitle = ListItemUtil.getTV(row, R.id.tvTitle);
                holder.tvSubtitle = ListItemUtil.getTV(row, R.id.tvSubTitle);
                holder.tvHealthCondition = ListItemUtil.getTV(row, R.id.tvHealthConditions);
                holder.tvUpdatedName = ListItemUtil.getTV(row, R.id.tvUpdatedName);
                holder.tvProviderName = ListItemUtil.getTV(row, R.id.tvProviderName);
                holder.tvAddedDate = ListItemUtil.getTV(row, R.id.tvPrescribedDate);
                holder.llProvider = ListItemUtil.getLinearLayout(row, R.id.llProvider);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(row);

                row.setTag(holder);
            } else {
                holder = (CCMMedicationAdapter.CCMSummaryHolder) row.getTag();
            }

            CarePlanModel.CCMMedication summary = (CarePlanModel.CCMMedication) getItem(position);
            holder.tvTitle.setText(TextUtils.makeFirstLetterCapital(summary.drug));

            if (summary.summary != null && !summary.summary.isEmpty()) {
                holder.tvSubtitle.setText(TextUtils.getFormatTextNA(getItem(position).summary));
            }
            holder.tvProviderName.setText(TextUtils.getFormatText(getItem(position).provider_name));

            // Converts created from yyyy-MM-dd to MM/dd/yyyy before joining it with the provider
            // name.
            String createdDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", getItem(position).created);
            holder.tvUpdatedName.setText(TextUtils.getDateTextWithDash(getItem(position).provider_name, createdDate));

            CCMSummaryPagerFragment.populatePatientDiseases(mContext, holder.flowLayout, getItem(position).health_conditions_name);

            // A fresh listener is set on every bind, so a recycled row acts on its current
            // position and not the one it was first inflated for.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickMenu(getItem(position));
                    return true;
                }
            });


            return row;
        }

        private class CCMSummaryHolder {
            TextView tvTitle;
            TextView tvSubtitle;
            TextView tvHealthCondition;
            TextView tvProviderName;
            TextView tvAddedDate;
            TextView tvUpdatedName;
            LinearLayout llProvider;

            FlowLayout flowLayout;
        }
    }

}

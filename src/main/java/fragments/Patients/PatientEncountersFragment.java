/*
 * Lists a patient's encounters and, when one is tapped, opens the screen that fits its type.
 * loadPatientEncounters shows any cached PatientEncounterModel data and then asks PatientService
 * for fresh data; getEncountersCallBack stores the result, rebuilds the list or shows the empty
 * message, and stops the refresh spinner. The click handler records the tapped encounter on the
 * selected patient in AppData, sets shared preference flags, and opens the CCM, AWV, eRx or
 * encounter-dashboard screen. completeAWVWizardClick and completeEncounterCallback open a new AWV
 * encounter and start the wizard once the server returns its id.
 */
package fragments.Patients;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.AWVDataModel;

import fragments.AWV.AWVUtil;
import fragments.AWV.models.AWVEncounterModel;
import fragments.AWV.services.DashboardService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.AWV.wizard.models.AWVStepperModel;
import fragments.BaseFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.eRx.ERXPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.PatientEncounterModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientEncountersFragment extends BaseFragment {
    private ListView mEncounterListView;
    /**
     * These values are matched case-insensitively against each encounter's type in the click
     * handler. TYPE_CDM has no branch of its own there, so it falls through to the dashboard.
     */
    private static String TYPE_CCM = "ccm";
    private static String TYPE_CDM = "cdm";
    private static String TYPE_AWV = "awv";
    private static String TYPE_MEDICATION = "medication";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PatientService patientService;

    public static PatientEncountersFragment getInstance() {
        return new PatientEncountersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here in onCreate because onCreateView and the click handler depend on the selected
        // patient.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patientService = new PatientService(getActivity());
        final View view = inflater.inflate(R.layout.fragment_patient_encounter, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mEncounterListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        loadPatientEncounters();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.encounterSwipeView);

        // Swipe functionality
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::loadPatientEncounters);

        RefreshLayoutUtil.setRefreshScrollListener(mEncounterListView, mSwipeRefreshLayout);

        mEncounterListView.setOnItemClickListener((parent, view1, position, id) -> {
            PatientEncounterModel.Data data = (PatientEncounterModel.Data) parent.getItemAtPosition(position);

            // The tapped row's encounter id is stored as lastCcmEncounterId whatever the row's
            // type.
            AppData.getInstance().getSelectedPatient().lastCcmEncounterId = data.encounter;
            // Adding "" turns a null type into "null", which matches no branch. Such a row opens
            // EncounterDashboardFragment.
            String encounterType = data.type + "";
            if (encounterType.equalsIgnoreCase(TYPE_CCM)) {
                DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
                DocToMeApplication.prefs.setAWVFlow(false);
                ProblemDataModel.getInstance().onClearData();
                AppData.getInstance().setShowAllCcm(false);
                pushScreen(CCMSummaryPagerFragment.newInstance(AppData.getInstance().getSelectedPatient()));

            } else if (encounterType.equalsIgnoreCase(TYPE_AWV)) {
                // If the patient's AWV wizard is "in_progress", the handler goes back into the
                // wizard. Otherwise it opens the AWV summary using the patient's
                // lastAWEncounterId, not the id of the tapped row.
                if (isEqualStr(TextUtils.getValidText(mSelectedPatient.awvWizardStatus), "in_progress")) {
                    AWVUtil.getInstance().completeAWVWizardClick(getAct(), getPatPid(), mSelectedPatient.medicareId);
                } else {
                    if (TextUtils.isValidValues(mSelectedPatient.lastAWEncounterId)) {
                        AppData.getInstance().getSelectedPatient().awvEncounterId = mSelectedPatient.lastAWEncounterId;
                        AppData.getInstance().setAWVEncounterId(TextUtils.getValidText(mSelectedPatient.lastAWEncounterId));
                        AWVUtil.getInstance().getReviewedByProviderService(getActivity(), "", false);
                    }
                    // The AWV flow flag is set before the summary is pushed. Every other branch
                    // clears it.
                    DocToMeApplication.prefs.setAWVFlow(true);
                    pushScreen(AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                }
            } else if (encounterType.equalsIgnoreCase(TYPE_MEDICATION)) {
                DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
                DocToMeApplication.prefs.setAWVFlow(false);
                // The static eRx pager state is reset before a new pager is made, and this branch
                // replaces the fragment by tag instead of calling pushScreen.
                ERXUtils.sErxPagerStarted = false;
                ERXUtils.sPagerPageChangeListenerList = null;
                BaseActivity.replaceFragmentByTag(getActivity(), ERXPagerFragment.newInstance(data.encounter, ""));
            } else {
                DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_ENC);
                DocToMeApplication.prefs.setAWVFlow(false);
                // The dashboard receives the tapped row's list position along with the selected
                // patient.
                pushScreen(EncounterDashboardFragment.newInstance(AppData.getInstance().getSelectedPatient(), position));
            }
        });

        return view;
    }

    /**
     * Sends pid, medicare_id and start_exam=true through DashboardService, with the response going
     * to completeEncounterCallback. The stepper data, visited steps and self-assessment step
     * request are cleared and made right away rather than after the response.
     */
    private void completeAWVWizardClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("medicare_id", mSelectedPatient.medicareId);
        params.put("start_exam", "true");
        DashboardService dashboardService = new DashboardService(getActivity());
        dashboardService.updateAWVDates(params, new CallBack(this, "completeEncounterCallback"), true);

        AWVUtil.getInstance().getReviewedByProviderService(getActivity(), "", false);
        AWVStepperModel.getInstance().onClearData();
        AWVDataModel.getInstance().visitedSteps.clear();
        AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.SELF_ASSESSMENT, false, false, null);
    }

    /**
     * The response is merged into the AWVEncounterModel singleton first. With code "0" and valid
     * data, the new encounter id is written to both the patient and AppData before the wizard data
     * is cleared and the wizard starts.
     */
    public void completeEncounterCallback(Object caller, Object obj) {
        AWVEncounterModel.getInstance().setList((AWVEncounterModel) obj);

        if (("" + AWVEncounterModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (AWVEncounterModel.getInstance().isDataValid()) {
                AppData.getInstance().getSelectedPatient().awvEncounterId = AWVEncounterModel.getInstance().response.data.encounterId;
                AppData.getInstance().setAWVEncounterId(TextUtils.getValidText(AWVEncounterModel.getInstance().response.data.encounterId));

                AWVUtil.getInstance().getReviewedByProviderService(getActivity(), "", false);
                AWVUtil.clearAWVWizardData();
                AWVUtil.getInstance().startAWVWizard(getActivity(), false);
            }
        } else {
            // A non-zero code shows the server message. A code of "0" with invalid data shows
            // nothing at all.
            showToast(NONE + AWVEncounterModel.getInstance().response.message);
        }
    }

    /**
     * Cached encounters are drawn at once so the list is not blank while the request runs. The
     * callback then replaces them.
     */
    private void loadPatientEncounters() {
        if (PatientEncounterModel.getInstance().response.data != null && !PatientEncounterModel.getInstance().response.data.isEmpty()) {
            populatePatientEncounters();
        }
        patientService.getPatientEncounters(getPatPid(), "", new CallBack(this, "getEncountersCallBack"), false);
    }

    public void getEncountersCallBack(Object caller, Object obj) {
        PatientEncounterModel.getInstance().setList((PatientEncounterModel) obj);
        // The success test matches the billing screen's: the code's text must equal "0" and the
        // model must report valid data. Otherwise the empty-view text is set.
        if (("" + PatientEncounterModel.getInstance().response.code).equalsIgnoreCase("0") && PatientEncounterModel.getInstance().isValidData()) {
            populatePatientEncounters();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No encounter found for this patient");
        }
        // The spinner is stopped on both outcomes.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void populatePatientEncounters() {
        // response.data is used as is; both callers reach this only after a non-null check or
        // isValidData.
        ArrayList<PatientEncounterModel.Data> list = PatientEncounterModel.getInstance().response.data;
        final ArrayList<PatientEncounterModel.Data> mDataList = getSortedListByCCM(list);
        if (!mDataList.isEmpty()) {
            mEncounterListView.setAdapter(new EncounterAdapter(getActivity(), mDataList));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No encounter found for this patient");
        }
    }

    /**
     * Despite its name, this neither sorts nor filters. It builds a new list holding data.clone()
     * of each entry in the same order, so the adapter does not share the singleton's list object.
     */
    private ArrayList<PatientEncounterModel.Data> getSortedListByCCM(ArrayList<PatientEncounterModel.Data> list) {
        final ArrayList<PatientEncounterModel.Data> ccmList = new ArrayList<>();
        final ArrayList<PatientEncounterModel.Data> rawList = new ArrayList<>();
        for (PatientEncounterModel.Data data : list) {
            rawList.add(data.clone());
        }
        ccmList.addAll(rawList);
        return ccmList;
    }

    /**
     * Being static, the adapter holds no reference to the fragment, only an inflater and its list.
     */
    private static class EncounterAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private ArrayList<PatientEncounterModel.Data> dataList = new ArrayList<>();

        EncounterAdapter(Context context, ArrayList<PatientEncounterModel.Data> dataList) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public PatientEncounterModel.Data getItem(int i) {
            return dataList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View v, ViewGroup parent) {
            PatientEncounterHolder holder;
            if (v == null) {
                holder = new PatientEncounterHolder();
                v = mInflater.inflate(R.layout.encounter_list_item, parent, false);
                holder.tvEncType = (TextView) v.findViewById(R.id.tvEncType);
                holder.tvEncReason = (TextView) v.findViewById(R.id.tvEncReason);
                holder.tvEncFacility = (TextView) v.findViewById(R.id.tvEncFacility);
                holder.tvEncProvider = (TextView) v.findViewById(R.id.tvEncProvider);
                holder.tvEncDate = (TextView) v.findViewById(R.id.tvEncDate);
                holder.tvAddedBy = (TextView) v.findViewById(R.id.tvAddedBy);
                v.setTag(holder);
            } else {
                holder = (PatientEncounterHolder) v.getTag();
            }

            PatientEncounterModel.Data data = getItem(position);
            // Each field is hidden when its value is null or empty and shown otherwise. Both
            // states are set because rows are recycled.
            if (data.type == null || data.type.isEmpty()) {
                holder.tvEncType.setVisibility(View.GONE);
            } else {
                String type = data.type + "";
                if (TextUtils.isValidValues(type)) {
                    holder.tvEncType.setText(Util.getFirstLetterCapital(data.type));
                }
                holder.tvEncType.setVisibility(View.VISIBLE);
            }
            if (data.reason == null || data.reason.isEmpty()) {
                holder.tvEncReason.setVisibility(View.GONE);
            } else {
                holder.tvEncReason.setText(data.reason);
                holder.tvEncReason.setVisibility(View.VISIBLE);
            }
            if (data.facility == null || data.facility.isEmpty()) {
                holder.tvEncFacility.setVisibility(View.GONE);
            } else {
                String type = data.facility + "";
                // A facility whose text is the literal "null" is not displayed.
                if (!type.equalsIgnoreCase("null")) {
                    // Only the label is coloured black through the HTML font tag; the facility
                    // value follows in the default colour.
                    holder.tvEncFacility.setText(Html.fromHtml("<font color='#000000'" + "> Facility: </font> " + data.facility));
                    holder.tvEncFacility.setVisibility(View.VISIBLE);
                }
            }
            if (data.provider_name == null || data.provider_name.isEmpty()) {
                holder.tvEncProvider.setVisibility(View.GONE);
            } else {
                holder.tvEncProvider.setText(Html.fromHtml("<font color='#000000'" + ">Provider: </font> " + data.provider_name));
                holder.tvEncProvider.setVisibility(View.VISIBLE);
            }
            if (data.date == null || data.date.isEmpty()) {
                holder.tvEncDate.setVisibility(View.GONE);
            } else {
                // Encounter dates come with seconds ("yyyy-MM-dd HH:mm:ss"), unlike the billing
                // claim dates, and are shown as MM/dd/yyyy after "DOS - ".
                String encDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.date);
                holder.tvEncDate.setText(Html.fromHtml("<font color='#000000'>DOS - </font> " + encDate));
                holder.tvEncDate.setVisibility(View.VISIBLE);
            }
            // The added-by line needs both a created date and a creator name, and is hidden if
            // either is missing.
            if (data.created == null || data.created.isEmpty() || data.created_by_name == null || data.created_by_name.isEmpty()) {
                holder.tvAddedBy.setVisibility(View.GONE);
            } else {
                String encDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.created);
                holder.tvAddedBy.setText(data.created_by_name + " - " + encDate);
                holder.tvAddedBy.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }

    private static class PatientEncounterHolder {
        TextView tvEncType, tvEncReason, tvEncFacility, tvEncProvider, tvEncDate, tvAddedBy;
    }

    @Override
    public void onDestroyView() {
        // Exceptions from clearing the swipe layout are swallowed so that super.onDestroyView
        // always runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
            /*
            No Need to handle
             */
        }
        super.onDestroyView();
    }
}

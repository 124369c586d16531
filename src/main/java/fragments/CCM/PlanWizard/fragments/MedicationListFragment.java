/*
 * Shows a patient's medications as a sectioned list with sticky headers, either inside the
 * care-plan and annual-wellness wizards or as a standalone screen, and routes taps to add, edit,
 * deactivate, refusal, pharmacy and goal-linking flows. Building the view starts three
 * asynchronous loads: the medication list from WizardService, the refusal list and the favourite
 * list. Each completion calls setMedicationRecycleAdapter, which rebuilds mErxSectionsList from
 * the WizardMedicationModel, RefusalsUtil and ERXUtils singletons and installs a new adapter. The
 * navigation direction from the arguments decides the request source, which stepper step is
 * marked, which review layout appears and which menu entries are offered. mFilters is shared
 * between the filter bar and every rebuild.
 */
package fragments.CCM.PlanWizard.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.Allergies.models.AllergySettingsModel;
import fragments.CCM.CCMUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.WizardMedicationModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.models.LinkTypeModel;
import fragments.TCM.TCMUtil;
import fragments.eRx.ImportMedicationFromDictation.ImportMedicationInputFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PatientUtil;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class MedicationListFragment extends CCMWizardBaseFragment {
    private static final String ADD_NEW_MEDICATION = "Add New Medication";
    private static final String KEY_GOAL = "goal_key";
    /**
     * Flat list of section headers and medication, refusal and favourite rows given to the
     * adapter; it is cleared and refilled in place on each rebuild, so notifyErxList and
     * showMessage work on the instance the current adapter was built with.
     */
    private final ArrayList<Object> mErxSectionsList = new ArrayList<>();
    private AQuery mAQuery;
    private ERXListAdapter mErxListAdapter;
    private RecyclerView mERXListView;
    private WizardService mWizardService;
    /**
     * Set from the FROM_WIZARD argument; when true, the first load runs without progress, no title
     * text is set in onStart, and a successful load marks the care-plan "medications" stepper
     * step.
     */
    private boolean mIsFromWizard = false;
    /**
     * Stays "" when the fragment has no arguments; it is compared against the CCM, AWV, TCM and
     * intervention direction constants throughout.
     */
    private String mNavigationDirection = "";
    private LinearLayout llPharmacyPanel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts as an empty object and is passed both to SortUtil's filter bar and to the filtering
     * in every rebuild, so a filter change only shows after the next setMedicationRecycleAdapter
     * call.
     */
    private JsonObject mFilters = new JsonObject();
    private String medType;

    /**
     * Packs the wizard flag, goal and direction into the argument bundle so they survive fragment
     * recreation; onCreate reads back the flag and the direction.
     */
    public static MedicationListFragment newInstance(boolean isFromWizard, CCMGoalsModel.CCMGoal goal, String navigationDirection) {
        MedicationListFragment fragment = new MedicationListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_WIZARD", isFromWizard);
        bundle.putSerializable(KEY_GOAL, goal);
        bundle.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initializeUI, run from onViewCreated, calls loadMedicationList,
        // which uses the service at once.
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_medication_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding AQuery to the inflated root makes every id lookup in initializeUI and the
        // callbacks resolve inside this fragment's layout.
        mAQuery = new AQuery(getAct(), view);
        initializeUI();
        MedUtil.setErrorLayout(mAQuery);
        // The filter bar shows only if SortUtil accepts the current filters; otherwise it stays
        // hidden until a successful load shows it.
        if (SortUtil.getInstance().isValidFilters(mFilters)) {
            showView(mAQuery, R.id.filter_View);
            SortUtil.getInstance().showFilters(getAct(), mAQuery, mERXListView, mFilters, mFilterListener);
        } else {
            goneView(mAQuery, R.id.filter_View);
        }
    }

    private void initializeUI() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.erxListSwipeView);
        FloatingActionButton addFloatingBtn = (FloatingActionButton) getView(mAQuery, R.id.addFloatingBtn);
        mERXListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        llPharmacyPanel = getLinearLayout(mAQuery, R.id.llPharmacyPanel);
        // Pull-to-refresh reloads without a progress indicator; getMedicationCallBack ends the
        // spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadMedicationList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mERXListView, mSwipeRefreshLayout);
        // Adding needs both the eRx add permission and an active patient, while the pharmacy
        // button below only checks the patient.
        addFloatingBtn.setVisibility(ERXUtils.getAddERXPermission() && isPatActive() ? View.VISIBLE : View.GONE);
        addFloatingBtn.setOnClickListener(v -> showAddMedicationDialog());
        mAQuery.id(R.id.btnAddPharmacy).visibility(isPatNotActive() ? View.GONE : View.VISIBLE);
        mAQuery.id(R.id.btnAddPharmacy).clicked(v -> {
            // When the SureScripts registration flag is false, the button only shows the
            // configured medications message as a toast, or nothing if that message is not valid;
            // the pharmacy search opens only when registered.
            if (!AllergySettingsModel.getInstance().isRegisteredOnSureScript()) {
                if (AllergySettingsModel.getInstance().isValidMedicationMessage())
                    showToast(AllergySettingsModel.getInstance().response.data.doseSpot.medicationsMsg);
            } else {
                MedUtil.invokeSearchPharmacy(getAct(), mNavigationDirection, null, "");
            }
        });
        // The list and the pharmacy panel both stay hidden until setMedicationRecycleAdapter or
        // getMedicationCallBack calls togglePharmacyView(true).
        goneViews(mERXListView, llPharmacyPanel);
        // Inside the wizard the first load runs without a progress indicator; as a standalone
        // screen it shows one.
        loadMedicationList(!mIsFromWizard);
        loadAllergySetting();
    }

    private void showAddMedicationDialog() {

        ArrayList<String> list = new ArrayList<>();
        list.add(ADD_NEW_MEDICATION);
        list.add(ERXUtils.ADD_VIA_SPEECH);
        // MedUtil may append a refusal option, so the returned index is looked up in this same
        // list and the choice is matched by its text.
        MedUtil.addRefusalMed(list);
        DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(list), value -> {
            if (((String) list.get(value)).equalsIgnoreCase(ADD_NEW_MEDICATION)) {
                // Clears any earlier search before opening the add screen with empty fields.
                ERXUtils.clearERXSearchMedication();
                MedUtil.invokeErxMed(null, getAct(),
                        mNavigationDirection, 1,
                        NONE, null, NONE, NONE, "", "",
                        "", NONE, NONE, NONE, NONE, "", false,
                        null, false, false);
            } else if (((String) list.get(value))
                    .equalsIgnoreCase(ERXUtils.ADD_VIA_SPEECH)) {
                BaseActivity.replaceFragmentByTag(getActivity(),
                        ImportMedicationInputFragment.newInstance(null, mNavigationDirection));
            } else if (MedUtil.isMedRefusal(list, value)) {
                RefusalsUtil.invokeAddRefMed(getAct(), null, false, mSelectedPatient);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only on creation, so returning from a pushed screen redraws the
        // review layout.
        updateReviewedByCheck();
    }

    private void updateReviewedByCheck() {
        // The AWV wizard uses the "awv_medications" review key and the AWV intervention direction
        // uses "awv_interv_erx"; any other direction gets no review layout.
        if (AWVUtil.isAWVWizard(mNavigationDirection)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_medications", R.id.medicationReviewLayout, mNavigationDirection);
        } else if (isEqualStr(mNavigationDirection, AWVUtil.InterventionDirection.FROM_AWV)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_interv_erx", R.id.medicationReviewLayout, mNavigationDirection);
        }
    }

    private void loadAllergySetting() {
        // Fetched only in the AWV intervention direction and skipped once isServiceDataLoaded is
        // set; the pharmacy button's registration check reads this same singleton.
        if (isEqualStr(mNavigationDirection, AWVUtil.InterventionDirection.FROM_AWV)
                && !AllergySettingsModel.getInstance().isServiceDataLoaded) {
            AllergyUtil.getInstance().loadAllergySettings(getAct(), mSelectedPatient.pid, AppData.getInstance().getAWVEncounterId(), false, null);
        }
    }

    /**
     * Passing true shows the list and hides the pharmacy panel; false does the reverse.
     */
    private void togglePharmacyView(boolean shouldShowList) {
        if (shouldShowList) {
            mERXListView.setVisibility(View.VISIBLE);
            llPharmacyPanel.setVisibility(View.GONE);
        } else {
            llPharmacyPanel.setVisibility(View.VISIBLE);
            mERXListView.setVisibility(View.GONE);
        }
    }

    private void loadMedicationList(boolean isShowProgress) {
        // A CCM wizard direction sends "ccm", an AWV wizard direction sends "awv", and anything
        // else sends NONE; the CCM check comes first.
        String source = CCMUtil.isCCMWizard(mNavigationDirection) ? "ccm" : AWVUtil.isAWVWizard(mNavigationDirection) ? "awv" : NONE;
        // The result arrives in getMedicationCallBack, which is named here as a string, so that
        // method's name and (Object, Object) signature must stay in step with this string.
        mWizardService.getMedicationList(mSelectedPatient.pid, "", source,
                new CallBack(this, "getMedicationCallBack"), isShowProgress);
        // The refusal and favourite loads are started alongside the medication request, and each
        // rebuilds the list when it finishes, so one load can rebuild the adapter up to three
        // times in any order, each time from whatever the singletons hold then.
        loadRefusalMed();
        ERXUtils.getInstance().loadFavMedList(getAct(), false, result -> {
            setMedicationRecycleAdapter();
        });
    }

    private void loadRefusalMed() {
        // No refusal reload is requested in the TCM direction.
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            RefusalsUtil.getInstance()
                    .loadRefusalList(getAct(), getPatPid(), "medication", NONE, () -> {
                        setMedicationRecycleAdapter();
                    });
        }
    }

    public void getMedicationCallBack(Object caller, Object object) {
        // Stores the response in the shared model first, because setMedicationRecycleAdapter and
        // the checks below read the singleton rather than the callback argument.
        WizardMedicationModel.getInstance().setList((WizardMedicationModel) object);
        // Success needs both a valid code and at least one valid medication; a valid but empty
        // response takes the else branch and ends in the empty message.
        if (ServiceUtil.isValidCode(WizardMedicationModel.getInstance().response.code) && WizardMedicationModel.getInstance().isAnyMedValid()) {
            setMedicationRecycleAdapter();
            mAQuery.id(R.id.filter_View).visible();
            SortUtil.getInstance().showFilters(getAct(), mAQuery, mERXListView, mFilters, mFilterListener);
            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getAct(), "medications", mSelectedPatient.pid, true, false);
            }
            // The AWV wizard marks the medical-and-family-history step, the two AWV intervention
            // directions mark the interventions step, and other directions mark no AWV step.
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
            } else if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_INTERVENTION) || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                AWVStepperDataModel.getInstance().performStepperService(getAct(), AWVSetupUtils.StepperSlug.INTERVENTIONS, true, false, null);
            }
        } else {
            mAQuery.id(R.id.filter_View).gone();
            // The clear is posted to the UI handler, so it runs after this callback returns.
            mUiHandler.post(() ->
            {
                mErxSectionsList.clear();
                notifyErxList();
            });
            // The error dialog appears only for a failed code while the user is pull-refreshing;
            // failures during other loads just fall through to the empty message.
            if (!ServiceUtil.isValidCode(WizardMedicationModel.getInstance().response.code) && mSwipeRefreshLayout.isRefreshing()) {
                DialogUtil.showStaticInfoDialog(getAct(), "", TextUtils.getValidText(WizardMedicationModel.getInstance().response.message));
            }
            showMessage();
            togglePharmacyView(true);
        }
        // Runs on both branches, so the refresh spinner always stops here.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void notifyErxList() {
        if (mErxListAdapter != null)
            mErxListAdapter.notifyDataSetChanged();
    }

    private void showMessage() {
        // With rows there is no empty text; with none, active filters give the no-results message
        // and no filters give the prompt to press plus.
        if (ListUtil.isValidArrayList(mErxSectionsList)) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, SortUtil.getInstance().isValidFilters(mFilters) ? "No results found against your search!" : "No medication found.\nPress plus(+) button to add new medication.");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (!mIsFromWizard) setTitleBarBelowText("Medication");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        hideTitleBarBelowButton();
        ERXUtils.getInstance().onDestroyView();
        // Failures while clearing are swallowed so super.onDestroyView() still runs; nulling the
        // adapter, list and AQuery drops references to the destroyed layout.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            if (mERXListView != null) {
                mERXListView.setAdapter(null);
                mERXListView = null;
            }
            mErxListAdapter = null;
            mAQuery = null;
        } catch (Exception ignore) { }
        super.onDestroyView();
    }

    private void setMedicationRecycleAdapter() {
        togglePharmacyView(true);
        // Each rebuild starts from an empty list and appends sections in a fixed order: Active,
        // Inactive, refusals, favourites; a medication section is added only if the ACL grants its
        // view and the model holds valid entries for it.
        mErxSectionsList.clear();
        if (GlobalACLModel.getInstance().isErxActiveView()
                && WizardMedicationModel.getInstance().isValidActiveMed()) {
            SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Active", WizardMedicationModel.getInstance().response.data.approvedMedication, 0, false), mFilters, mErxSectionsList);
        }
        if (GlobalACLModel.getInstance().isErxInActiveView() && WizardMedicationModel.getInstance().isValidInActiveMed()) {
            SortUtil.getInstance().filterMedicationsAndSortByFilter(ERXUtils.getSectionData("Inactive", WizardMedicationModel.getInstance().response.data.inactiveMedication, 0, false), mFilters, mErxSectionsList);
        }
        RefusalsUtil.getInstance().addRefusalMed(mErxSectionsList);
        ERXUtils.addFavMedList(mErxSectionsList);
        // A new adapter is built on every rebuild, so each listener below is attached again each
        // time; an empty list only notifies the existing adapter and shows the empty message.
        if (ListUtil.isValidList(mErxSectionsList)) {
            mErxListAdapter = new ERXListAdapter(mNavigationDirection, getAct(), mErxSectionsList);
            RecyclerViewUtil.setStickySetting(mERXListView, true);
            mERXListView.setAdapter(mErxListAdapter);
            mErxListAdapter.setOnLongClickListener((chartModel, statusType) -> {
                // Rows report a status string; "Refused" rows carry a RefusalDataModel and all
                // others an ERXMedication, so the cast follows that status.
                if (statusType.equalsIgnoreCase("Refused")) {
                    RefusalsUtil.showRefusedDialog(getAct(), mSelectedPatient, ((RefusalDataModel) chartModel), () -> loadRefusalMed());
                } else {
                    final ERXMedication erxMedication = ((ERXMedication) chartModel);
                    erxMedication.forMap = false;
                    // Medication rows ignore long clicks for an inactive patient, while refused
                    // rows open their dialog regardless.
                    if (isPatActive()) {
                        if (statusType.equalsIgnoreCase("Active")) {
                            showLongClickMenuForAct(erxMedication);
                        } else if (statusType.equalsIgnoreCase("Inactive")) {
                            ERXUtils.showInactiveDialog(getAct(), erxMedication, result -> {
                                // A result of 1 reloads with progress; the general message toast
                                // shows for any result.
                                if (result == 1) {
                                    loadMedicationList(true);
                                }
                                showToast(Constants.getGeneralMsg());
                            });
                        }
                    }
                }
            });

            mErxListAdapter.setSortClickListener(statusType -> {
                // Only String section keys open the sort options; after sorting, the adapter is
                // notified rather than rebuilt.
                if (statusType instanceof String)
                    SortUtil.getInstance().showMedicationSortingOptions(getAct(), (String) statusType,
                            this::notifyErxList, ERXUtils.erxSectionsList);
            });
            mErxListAdapter.setOnInteractionListener(medication -> {
                // Only for an active patient, this opens the goals screen for the medication's
                // linked intervention, always in the CCM wizard direction whatever this fragment's
                // own direction is.
                if (PatientUtil.getInstance().isPatientActive()) {
                    BaseActivity.replaceFragmentByTag(getAct(), CCMInterventionGoalsFragment.newInstance(medication.goalData, CCMUtils.getRespectiveInterventionModel(medication.id, CCMUtils.MEDICATION.toLowerCase()), CCMUtils.DIRECTION_CCM_WIZARD));
                }
            });
            ERXUtils.setMedEduDirection(getAct(), mErxListAdapter);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            notifyErxList();
            showMessage();
        }
    }

    /**
     * String concatenation turns a null code or message into the text "null" instead of throwing;
     * the toast always shows, and only code "0" pops back.
     */
    public void linkInterventionCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (code.equalsIgnoreCase("0"))
            popupBack();
    }

    private void showLongClickMenuForAct(final ERXMedication erxMedication) {
        final ArrayList<String> medList = new ArrayList<>();
        // Because && binds tighter than ||, Edit needs a SelfReported source and edit permission,
        // plus either a non-empty strength or an unsynced medication.
        if (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported"))
            if (erxMedication.strength != null && !erxMedication.strength.isEmpty() ||
                    !ERXUtils.isMedicationSynced(erxMedication)) {
                if (GlobalACLModel.getInstance().isErxActiveEdit())
                    medList.add("Edit Medication");
            }
        // Example: a SelfReported medication with a strength and edit permission, outside AWV,
        // gets six entries; a medication from another source in AWV gets four.
        if (!AWVUtil.isFromAWV(mNavigationDirection)) {
            medList.add(CCMUtils.LINK_GOALS);
        }
        medList.add("Make Inactive");
        medList.add("View Pharmacy Details");
        medList.add("View Prescriber Details");
        medList.add(ERXUtils.VIEW_LOGS);
        if (!medList.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), NONE, ListUtil.getArrayFromList(medList),
                    value -> {
                        // Choices are matched by text through MedUtil helpers and string compares,
                        // since the optional Edit and Link Goals entries shift the positions.
                        if (MedUtil.isEditMed(medList, value)) {
                            // If the name is not valid, the drug field is copied into it on the
                            // row's own object before editing.
                            if (!TextUtils.isValidValues(erxMedication.name))
                                erxMedication.name = erxMedication.drug;
                            ERXUtils.invokeEditMed(getAct(), mNavigationDirection, erxMedication, false);
                        } else if (MedUtil.isRemoveMed(medList, value)) {
                            // Removes the medication from the Active status and reloads with
                            // progress when done.
                            ERXUtils.performRemoveMedication(getAct(), NONE, erxMedication,
                                    mSelectedPatient.pid, "Active", true, () -> loadMedicationList(true));
                        } else if (((String) medList.get(value))
                                .equalsIgnoreCase("View Pharmacy Details")) {
                            ERXUtils.invokePharmDetails(getAct(), erxMedication);
                        } else if (((String) medList.get(value)).equalsIgnoreCase(CCMUtils.LINK_GOALS)) {
                            GoalUtil.invokeGoal(getAct(), false, LinkTypeModel.getObj(CCMUtils.MEDICATION, erxMedication), false, mNavigationDirection);
                        } else if (((String) medList.get(value))
                                .equalsIgnoreCase("View Prescriber Details")) {
                            ERXUtils.invokePrescriberDetails(getAct(), erxMedication.provider);
                        } else if (((String) medList.get(value))
                                .equalsIgnoreCase(ERXUtils.VIEW_LOGS)) {
                            ERXUtils.getInstance().getPrescLog(getAct(), erxMedication.drug, erxMedication.medicationId);
                        }
                    });
        }
    }

    @Override
    public void onSelected() {
        // On a patient error the service message shows only if the code is invalid; otherwise the
        // refresh spinner starts and getMedicationCallBack later stops it.
        if (WizardMedicationModel.getInstance().isPatientError()) {
            if (!ServiceUtil.isValidCode(WizardMedicationModel.getInstance().response.code))
                DialogUtil.showStaticInfoDialog(getActivity(), "", ServiceUtil.getServiceMsg(WizardMedicationModel.getInstance().response.message));
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void reorderMedicationCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // Success is read from Constants.getGeneralCode() after the shared model is stored; a
        // failure gives no message and no reload.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Medication reordered Successfully");
            loadMedicationList(true);
        }
    }

    // Rebuilds the list shortly after the filters change
    private final OnDoneListener mFilterListener = () -> mUiHandler.postDelayed(this::setMedicationRecycleAdapter, 300);
}

/*
 * Drives a form for creating or editing one radiology order for the patient held in AppData, then
 * posts it through WizardService. All form state lives in the AddRadiologyDataModel singleton.
 * onCreate seeds it either from the CCMRadiology passed in (edit) or from RadiologySettingsModel
 * defaults (add). onViewCreated binds views and listeners, and a delayed runnable then copies the
 * model back into the views. The test search, test detail and insurance picker screens edit the
 * same singleton or report back through listeners, and the lists are then rebuilt. addRadiology
 * validates the model in a fixed order, builds one JSON object and sends it; addRadiologyCallback
 * clears the model and pops the screen on success.
 */
package fragments.CCM.Interventions.radiology;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.models.SaveRadiologyModel;
import fragments.CCM.Interventions.radiology.adapters.DiagnosisRvAdapter;
import fragments.CCM.Interventions.radiology.models.AddRadiologyResultModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.Interventions.radiology.models.RadiologyTestDetailModel;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.CrossItemData;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.CCM.goal.RadiologyItemClickListener;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Labs.LabRadiologyUtil;
import fragments.Labs.LabsUtil;
import fragments.Labs.adapter.FavouriteListAdapter;
import fragments.Labs.adapter.RecentListAdapter;
import fragments.encounter.EncounterUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.Labs.models.LabTestFavDataModel;
import models.Labs.models.LabTestRecentDataModel;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Saving reads the order fields from the AddRadiologyDataModel singleton, not from the views, so a
 * new field needs both a model field and code that writes the user's choice into it.
 */
public class AddRadiologyFragment extends BaseFragment {

    /**
     * Format pattern for the toast in handleFavAndRecent; %s receives "favourite" or "recent",
     * giving for example "No recent radiology's tests are found".
     */
    public static final String EMPTY_TEST_MSG = "No %s radiology's tests are found";
    /**
     * Bundle key for the order being edited; a null value read back in onCreate puts the screen in
     * add mode.
     */
    private static final String RADIOLOGY_KEY = "radiologyKey";
    /**
     * Direction string read from the arguments. It picks the ordering-provider fallback in
     * setOrderingView, decides whether the goal section is shown, shapes the encounter value and
     * the linked_with_awv flag in the payload, and is the key HistoryUtil stores after a save. It
     * starts empty so the comparisons work when no arguments were given.
     */
    private String mNavigationDirection = "";
    /**
     * Order being edited, or null when adding. When it is set, the button label changes, the order
     * number is shown, its stored encounter goes into the payload and the current user is not
     * preset as ordering provider.
     */
    private CCMRadiology mSelectedRadiology;
    /**
     * Cards that show a chosen provider; each replaces its auto-complete field while a provider is
     * set and is hidden again when the cross icon removes it.
     */
    private LinearLayout mllOrderingProvider, mllRenderingProvider;
    /**
     * Search fields for the ordering provider, the assignee and diagnoses; the diagnosis field is
     * emptied after each pick so another ICD can be searched.
     */
    private AutoCompleteTextView mOrderingAutoTv, mRenderingAutoTv, mDiagnosisAutoTv;
    private EditText mRadiologyDateEt;
    private MaterialSpinner mRadiologyPracticeSp, mRadiologyBillToSp, mUrgencySp;
    private EditText mLocationEt;
    private RecyclerView mProceduresListView;
    private RecyclerView mInsuranceRv;
    /**
     * Built over the model's own selectedInsuranceList, so a removal made from a row changes the
     * selection that is later sent as bill_to_detail.
     */
    private InsuranceRVAdapter mInsuranceRvAdapter;
    private LinearLayout mInsuranceLayout;
    private RecyclerView mDiagnosisRv;
    /**
     * Replaced by setDiagnosisRvAdapter every time a diagnosis is added, rather than updated in
     * place.
     */
    private DiagnosisRvAdapter mDiagnosisRvAdapter;
    private ListCrossViewAdapter mListCrossViewAdapter;
    /**
     * Name sent with the favourite set built in addLabRadFav; read only while mRadNameSW is on.
     */
    private EditText mCategoryNameEt;
    /**
     * Shows the category name row and sets mCheckRadName, which decides whether a save also stores
     * the tests as a favourite set.
     */
    private Switch mRadNameSW;
    private LinearLayout mRadNameLL;

    /* -- Layouts -- */
    private LinearLayout mProceduresLayout, mOrderLayout;
    /**
     * Goal this order was opened from, if any; onViewCreated passes whether it is null to
     * GoalUtil.populateLinkedGoalList.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;

    /**
     * Built in onCreate, before any click can reach addRadiology or addLabRadFav, which both post
     * through it.
     */
    private WizardService ccmService;

    /**
     * Packs the order to edit, the linked goal and the direction into arguments. onCreate reads
     * the first two back under the same keys, so a key change here must be mirrored there. A null
     * order opens the screen in add mode.
     */
    public static AddRadiologyFragment newInstance(CCMRadiology selected, CCMGoalsModel.CCMGoal goal, String dir) {
        AddRadiologyFragment mFragment = new AddRadiologyFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(RADIOLOGY_KEY, selected);
        mBundle.putSerializable(GoalUtil.GOAL_PASS_KEY, goal);
        mBundle.putString("direction_key", dir);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Resets the shared model and fills it for the current mode. In edit mode each value the
     * stored order carries is wrapped in a fresh MetaIdName or RadiologyProvider; fields the order
     * leaves null keep whatever onClear left. In add mode defaults come from
     * RadiologySettingsModel: the first practice, the patient or encounter location, the current
     * date and time, and the default insurances. It runs once per onCreate, before any view
     * exists.
     */
    private void initModelFromEdit() {
        /**
         *  clear old data of choose radiology practice
         */
        AddRadiologyDataModel.getInstance().onClear();
        // Drops goals linked to a previously opened intervention, so only this order's goals are
        // shown and later sent as patient_goal_id.
        GoalUtil.clearInterventionGoals();
        if (mSelectedRadiology != null) {
            /**
             * Goal data linked with this intervention.
             */
            GoalUtil.populateLinkedGoalData(mSelectedRadiology.goalData);

            /*--- update data-model in case update radiology---*/

            AddRadiologyDataModel.getInstance().id = mSelectedRadiology.id;
            // Each block checks the id before building the object, so a missing id leaves the
            // model field as onClear left it and the matching check in addRadiology stops the
            // save.
            if (mSelectedRadiology.radiologyPracticeId != null) {
                AddRadiologyDataModel.getInstance().radiologyPractice = new MetaIdName();
                AddRadiologyDataModel.getInstance().radiologyPractice.id = mSelectedRadiology.radiologyPracticeId;
                AddRadiologyDataModel.getInstance().radiologyPractice.name = mSelectedRadiology.radiologyPracticeName;
            }
            if (mSelectedRadiology.orderProviderId != null) {
                AddRadiologyDataModel.getInstance().orderingProvider = new RadiologyProvider();
                AddRadiologyDataModel.getInstance().orderingProvider.id = mSelectedRadiology.orderProviderId;
                AddRadiologyDataModel.getInstance().orderingProvider.name = mSelectedRadiology.orderingProviderName;
            }
            // An assignee of "0" or of blank text counts as no assignee; for example assignedTo
            // "0" skips this block whatever name is stored.
            if (mSelectedRadiology.assignedTo != null && TextUtils.isTextValid(mSelectedRadiology.assignedTo) && !mSelectedRadiology.assignedTo.equalsIgnoreCase("0")) {
                AddRadiologyDataModel.getInstance().assignedTo = new RadiologyProvider();
                AddRadiologyDataModel.getInstance().assignedTo.id = mSelectedRadiology.assignedTo;
                AddRadiologyDataModel.getInstance().assignedTo.name = mSelectedRadiology.assignedToName;
            }
            if (mSelectedRadiology.locationId != null) {
                AddRadiologyDataModel.getInstance().location = new MetaIdName();
                AddRadiologyDataModel.getInstance().location.id = mSelectedRadiology.locationId;
                AddRadiologyDataModel.getInstance().location.name = mSelectedRadiology.locationName;
            }
            if (mSelectedRadiology.dateTime != null) {
                AddRadiologyDataModel.getInstance().radiologyDate = mSelectedRadiology.dateTime;
            }
            // The stored key is matched against the bill-to options of the loaded settings, so
            // RadiologySettingsModel must already hold a response. Stored insurance details are
            // restored only when a bill-to value exists.
            if (mSelectedRadiology.billTo != null) {
                AddRadiologyDataModel.getInstance().billTo = RadiologyUtil.getOptionByKey(mSelectedRadiology.billTo, RadiologySettingsModel.getInstance().response.data.billTo);
                if (mSelectedRadiology.billToDetail != null) {
                    AddRadiologyDataModel.getInstance().selectedInsuranceList = mSelectedRadiology.billToDetail;
                }
            }
            // Urgency is stored as a key and resolved to the settings option, so the spinner can
            // show its label.
            if (TextUtils.isTextValid(mSelectedRadiology.urgency)) {
                AddRadiologyDataModel.getInstance().urgency = RadiologySettingsModel.getInstance().getUrgencyByKey(mSelectedRadiology.urgency);
            }
            if (mSelectedRadiology.isValidDiagnosis()) {
                AddRadiologyDataModel.getInstance().setSelectedDiagnosis(mSelectedRadiology.diagnosisList);
            }


            // A new list receives the order's tests, so removing a test on this screen does not
            // shrink mSelectedRadiology.radiologyData; the test objects themselves are shared, so
            // detail edits reach both.
            if (mSelectedRadiology.radiologyData != null) {
                AddRadiologyDataModel.getInstance().selectedProcedures = new ArrayList<>();
                AddRadiologyDataModel.getInstance().selectedProcedures.addAll(mSelectedRadiology.radiologyData);
            }
        } else { /*-- update data before adding a radiology*/
            // The first configured practice is applied only when the model has none.
            if (RadiologySettingsModel.getInstance().isValidRadiologyPractice()) {
                if (AddRadiologyDataModel.getInstance().radiologyPractice == null) {
                    AddRadiologyDataModel.getInstance().radiologyPractice = RadiologySettingsModel.getInstance().response.data.radiologyPractice.get(0);
                }
            }
            // Location defaults to the patient location and is then replaced by the encounter's
            // location when the settings carry a valid encounter with a location.
            if (RadiologySettingsModel.getInstance().isValidLocation()) {
                AddRadiologyDataModel.getInstance().location = RadiologySettingsModel.getInstance().response.data.patientLocation;
            }
            // Stored as returned by getCurrentDateTime(true); setGoalPrePopulatedData later
            // re-stores it in the seconds pattern.
            AddRadiologyDataModel.getInstance().radiologyDate = DateTimeUtil.getCurrentDateTime(true);
            // May also set billTo to the insurance option when default insurances exist.
            autoSelectInsurances();
            if (RadiologySettingsModel.getInstance().isValidEncounter()) {
                if (RadiologySettingsModel.getInstance().isValidEncounterLocation()) {
                    AddRadiologyDataModel.getInstance().location = RadiologySettingsModel.getInstance().response.data.encounter.location;
                }
                if (RadiologySettingsModel.getInstance().isValidEncounterLocation()) {
                    AddRadiologyDataModel.getInstance().location = RadiologySettingsModel.getInstance().response.data.encounter.location;
                }
            }
        }

    }

    /**
     * Replaces the insurance selection with every plan flagged as default across all patient
     * insurance groups. When at least one is found, billTo becomes the "insurance" option from the
     * settings; when none is found billTo is left as it was. For example, two groups with one
     * default plan each give a selection of two and bill to insurance. Called from add-mode setup
     * and when the user picks insurance while nothing is selected.
     */
    private void autoSelectInsurances() {
        // Clearing first stops repeated calls from adding the same plan twice; the selection is
        // emptied even when the settings hold no insurance.
        AddRadiologyDataModel.getInstance().selectedInsuranceList.clear();

        if (RadiologySettingsModel.getInstance().isValidInsurance()) {
            ArrayList<InsuranceMeta> mInsuranceList = new ArrayList<>();

            // Groups with a null or empty list are skipped by the check below.
            for (RadiologySettingsModel.PatientInsurance mPatientInsurance : RadiologySettingsModel.getInstance().response.data.patientInsurances) {
                if (ListUtil.isValidArrayList(mPatientInsurance.list)) {
                    for (InsuranceMeta insuranceMeta : mPatientInsurance.list) {
                        if (TextUtils.isValidBoolean(insuranceMeta.isDefault)) {
                            mInsuranceList.add(insuranceMeta);
                        }
                    }
                }
            }

            // Every gathered entry already passed the isDefault test, so this loop copies all of
            // them into the model list.
            if (ListUtil.isValidArrayList(mInsuranceList)) {
                for (InsuranceMeta insuranceMeta : mInsuranceList) {
                    if (TextUtils.isValidBoolean(insuranceMeta.isDefault)) {
                        AddRadiologyDataModel.getInstance().selectedInsuranceList.add(insuranceMeta);
                    }
                }
            }
            if (ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedInsuranceList)) {
                AddRadiologyDataModel.getInstance().billTo = RadiologyUtil.
                        getOptionByKey("insurance", RadiologySettingsModel.getInstance().response.data.billTo);
            }
        }
    }

    /**
     * Order matters: the patient and the arguments must be read before initModelFromEdit, which
     * uses mSelectedRadiology to choose between edit and add setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service needs the activity, so it is built here rather than where the field is
        // declared.
        ccmService = new WizardService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mSelectedRadiology = (CCMRadiology) getSerialize(RADIOLOGY_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getSerialize(GoalUtil.GOAL_PASS_KEY);
            mNavigationDirection = getArgDirStr();
        }
        /**
         * Goal data linked with this intervention.
         */
        if (mSelectedRadiology != null && !TextUtils.isValidValues(AddRadiologyDataModel.getInstance().id)) {
            // Runs only in edit mode while the model carries no order id; initModelFromEdit below
            // then clears the intervention goals and fills them again from the same goalData.
            GoalUtil.populateLinkedGoalData(mSelectedRadiology.goalData);
        }
        initModelFromEdit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_radiology, container, false);
    }

    /**
     * Binds every view and listener, fills the spinners and finally posts the delayed fill from
     * the model. mOrderLayout and mProceduresLayout must be found before the title and
     * populateBarrierList use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All view lookups below and in the helper methods go through this AQuery bound to the
        // inflated root.
        mAQuery = new AQuery(getAct(), view);

        mOrderLayout = (LinearLayout) view.findViewById(R.id.orderInformationLayout);
        mProceduresLayout = (LinearLayout) view.findViewById(R.id.addProceduresLayout);

        /**
         * Sets title in 'Order Information' section.
         */

        ((TextView) mOrderLayout.findViewById(R.id.tvHeaderTitle)).setText(getStr(R.string.radiology_order_info));//Order Information

        /*--- Radiology Practice ---*/
        mRadiologyPracticeSp = getSpinner(getString(R.string.radiology_label_practice), R.id.spRadiologyPractice, true, null);


        // Location is read-only text; tapping it opens the search dialog wired further down.
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);

        /*--- Bill to ---*/
        mRadiologyBillToSp = getSpinner(getString(R.string.radiology_label_billto), R.id.spRadiologyBillTo, true, null);

        /*--- Urgency ---*/
        mUrgencySp = getSpinner(getString(R.string.radiology_label_urgency), R.id.sp_urgency, true,
                () -> AddRadiologyDataModel.getInstance().urgency = null);

        /*--- Order Date ---*/
        mRadiologyDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, getStr(R.string.lab_date_label), R.id.etRadiologyDateTime, true, null, false);
        mInsuranceLayout = (LinearLayout) mAQuery.id(R.id.radiologyInsuranceLayout).getView();
        // Both lists use recycler views with an empty-state view from RecyclerViewUtil.
        mInsuranceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_insurance);
        mDiagnosisRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.diagnosis_rv);
        // Empty text shown until setDiagnosisRvAdapter finds diagnoses in the model.
        Util.setEmptyTvWithParent(mAQuery, R.id.diagnosis_rv, "No data found.");
        ((AQuery) mAQuery.id(mRadiologyDateEt)).clicked(mDateClickListener);
        ((AQuery) mAQuery.id(R.id.etRadiologyDateTime)).clicked(mDateClickListener);
        /*-- Add name and srch switch*/
        mCategoryNameEt = getLabelInputReq("Category Name", R.id.category_name_rad);
        // The listener keeps mCheckRadName equal to the switch state and shows the name row only
        // while it is on.
        mRadNameSW = getSwitch(mAQuery, R.id.sw_rad_name);
        mRadNameLL = getLinearLayout(R.id.ll_rad_name, mAQuery);
        mRadNameSW.setOnClickListener(v -> {
            int visibility = mRadNameSW.isChecked() ? View.VISIBLE : View.GONE;
            mRadNameLL.setVisibility(visibility);
            mCheckRadName = mRadNameSW.isChecked();
        });
        /**
         * Sets title and common view visibility in 'tests' section.
         */
        populateBarrierList();

      /*--- Footer Buttons ---*/
        if (mSelectedRadiology != null) {
            ((AQuery) mAQuery.id(R.id.btn_forward_fax)).text("Update");
            ((TextView) mOrderLayout.findViewById(R.id.tvAlternativeHeader)).setText(getStr(R.string.radiology_label_order_no) + mSelectedRadiology.orderNumber);
            // A signed order loses its save/update button, so it can only be submitted again
            // through Sign or Sign & Send.
            if (mSelectedRadiology.signed) {
                mAQuery.id(R.id.btn_forward_fax).getButton().setVisibility(View.GONE);
            }
        } else {
            ((AQuery) mAQuery.id(R.id.btn_forward_fax)).text("Save");
        }

        ((AQuery) mAQuery.id(R.id.btn_forward_fax)).clicked(view1 -> {
            // Arguments are the signed, send and showConfirmation flags
            String position = getStr(R.string.radiology_msg_save_order);
            if (mSelectedRadiology != null) {
                position = getString(R.string.radiology_msg_update_order);//Update Order Message
            }
            // Keeps an already signed order signed when it is saved again; a new or unsigned order
            // is saved unsigned.
            boolean isKey = mSelectedRadiology != null && mSelectedRadiology.signed;
            addRadiology(isKey, false, true, position);
            // Called as soon as addRadiology returns, which is before the confirmation dialog is
            // answered and also when validation stopped the save; it posts only while the switch
            // is on and an insurance is selected.
            addLabRadFav();
        });

        ((AQuery) mAQuery.id(R.id.btn_reply_fax).text("Sign")).clicked(v -> {
            // Sign always sends signed "1" and send "0", with a confirmation step.
            String signSaveMsg = getStr(R.string.radiology_msg_sign_save_order);
            if (mSelectedRadiology != null) {
                signSaveMsg = getString(R.string.radiology_msg_sign_update_order);//Update Order Message
            }
            addRadiology(true, false, true, signSaveMsg);
            /*-- Add radiology items to the favourite list*/
            addLabRadFav();
        });

        // Sign & Send starts hidden and is shown for an edited order with isRadSendOrder, or later
        // when the chosen practice has sendOrders set.
        showHideSingSendBtn(false);

        if (mSelectedRadiology != null && mSelectedRadiology.isRadSendOrder()) {
            showHideSingSendBtn(true);
        }

        ((AQuery) mAQuery.id(R.id.btn_link_patient).text("Sign & Send")).clicked(v -> addRadiology(true, true, false, NONE));
        // Initialise AutoCompleteTextViews.
        initAutoCompleteUi();

        /*-- diagnosis auto tv adapter*/
        setDiagnosisAutoTv();

        // Spinners get their adapters and listeners here; their visible text is set afterwards by
        // the delayed runnable in setGoalPrePopulatedData.
        setSpinnersData();
        mLocationEt.setOnClickListener(v -> shownLocationDialog());

        /*--- Set Goal or prepopulated data---*/
        setGoalPrePopulatedData();

        // The flag tells GoalUtil whether no goal was passed in.
        GoalUtil.populateLinkedGoalList(getAct(), mAQuery, mSelectedGoal == null, mNavigationDirection);

        // Goal linking applies only to orders opened from CCM; the same isFromCCM check decides
        // whether patient_goal_id is sent.
        if(RadiologyUtil.isFromCCM(mNavigationDirection)){
            ((AQuery) mAQuery.id(R.id.linkGoalLayout)).visible();
        }else{
            ((AQuery) mAQuery.id(R.id.linkGoalLayout)).gone();
        }
    }

    // AutoCompleteTextViews..
    private void initAutoCompleteUi() {

        /*-- Ordering autotv adapter*/
        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
        // The ordering field is required (last argument true), the assignee field is not. Each
        // card layout is looked up before setAutoCompleteFields runs, because that method may fill
        // the ordering card at once.
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getString(R.string.radiology_label_search_ordering_provider), true);
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV, false);

        /*-- Rendering autotv adapter--*/
        mllRenderingProvider = (LinearLayout) mAQuery.id(R.id.llRenderingAutoTv).getView();
        mRenderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.renderingProviderAutoTV, getString(R.string.radiology_label_assign_to), false);
        setAutoCompleteFields(mRenderingAutoTv, R.id.renderingProviderAutoTV, true);

        // Only the view is created here; its adapter and pick handling are attached by
        // setDiagnosisAutoTv.
        mDiagnosisAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.diagnosis_auto_tv, getString(R.string.diagnosis), true);
    }

// Set up a provider auto-complete field

    private void setAutoCompleteFields(final AutoCompleteTextView mTextView, int viewId, final boolean isRenderingProvider) {
        // Connects one provider search field to the provider suggestion URL;
        // CCMUtil.getSuggestionList turns each response into suggestions. A pick writes id and
        // name, plus speciality for the ordering provider, into the existing model object and
        // swaps the field for its card. The flag chooses which model field and card are used.
        AutoCompleteAdapterUtil mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl(NONE, NONE);
        mAutoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, viewId, (response, listener) -> listener.setRequiredData(CCMUtil.getSuggestionList(response)));
        mTextView.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mTextView, object -> {
            if (isRenderingProvider) {
                AddRadiologyDataModel.getInstance().assignedTo.id = object.id;
                AddRadiologyDataModel.getInstance().assignedTo.name = object.name;
                setRenderingView();
            } else {
                AddRadiologyDataModel.getInstance().orderingProvider.id = object.id;
                AddRadiologyDataModel.getInstance().orderingProvider.name = object.name;
                AddRadiologyDataModel.getInstance().orderingProvider.speciality = object.speciality;
                setProviderValues(AddRadiologyDataModel.getInstance().orderingProvider, mllOrderingProvider, false);
                showOrderingProviderView(false);
            }
        });

        // In add mode a provider user becomes the ordering provider at once. setOrderingView only
        // fills defaults when isValidOrderingProvider is false, so this choice wins over the CCM
        // and AWV fallbacks. The block runs for both calls from initAutoCompleteUi, writing the
        // same values each time.
        if (mSelectedRadiology == null && ProviderUtil.isUserProvider()) {
            Provider appcurrentUser1 = ProviderUtil.getProviderInfo();
            AddRadiologyDataModel.getInstance().orderingProvider.id = appcurrentUser1.id;
            AddRadiologyDataModel.getInstance().orderingProvider.name = appcurrentUser1.name;
            AddRadiologyDataModel.getInstance().orderingProvider.speciality = appcurrentUser1.specialty;
            setProviderValues(AddRadiologyDataModel.getInstance().orderingProvider, mllOrderingProvider, false);
            showOrderingProviderView(false);
        }
    }

    /**
     * The ICD search URL is formatted with the user token. Each picked ICDDataModel is added to
     * the model, the list is rebuilt and the field emptied. The last call shows diagnoses already
     * restored in edit mode.
     */
    private void setDiagnosisAutoTv() {
        AutoCompleteAdapterUtil mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        mAutoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, R.id.diagnosis_auto_tv, (response, listener) -> listener.setRequiredData(RadiologyUtil.getDiagnosisSuggestionList(response)));
        mDiagnosisAutoTv.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mDiagnosisAutoTv, object -> {
            ICDDataModel mICD = (ICDDataModel) object.itemData;
            if (mICD != null) {
                AddRadiologyDataModel.getInstance().addDiagnosis(mICD);
                setDiagnosisRvAdapter();
                mDiagnosisAutoTv.setText(NONE);
            }
        });
        setDiagnosisRvAdapter();
    }

    /**
     * Builds a fresh adapter over the model's diagnosis list when the activity exists and the list
     * is valid, otherwise shows "No data found.". Removing a diagnosis asks for confirmation,
     * removes it from the model and notifies one row; the empty text comes back once the list is
     * no longer valid.
     */
    private void setDiagnosisRvAdapter() {
        if (getAct() != null && AddRadiologyDataModel.getInstance().isValidDiagnosisList()) {
            mDiagnosisRv.setAdapter(null);
            mDiagnosisRvAdapter = new DiagnosisRvAdapter(getAct(), AddRadiologyDataModel.getInstance().getSelectedDiagnosis(), v -> {
                ICDDataModel mDiagnosis = (ICDDataModel) v.getTag();
                if (mDiagnosis != null) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to  remove diagnosis?", position2 -> {
                        if (DialogUtil.isAccept(position2)) {
                            AddRadiologyDataModel.getInstance().removeDiagnosis(mDiagnosis);
                            if (mDiagnosisRvAdapter != null) {
                                // Uses the position stored on the ICD object, not the adapter
                                // position of the tapped row.
                                mDiagnosisRvAdapter.notifyItemChanged(mDiagnosis.position);
                                if (!AddRadiologyDataModel.getInstance().isValidDiagnosisList()) {
                                    Util.setEmptyTvWithParent(mAQuery, R.id.diagnosis_rv, "No data found.");
                                }
                            }
                        }
                    });
                }
            });
            mDiagnosisRv.setAdapter(mDiagnosisRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mDiagnosisRv);
            Util.setEmptyTvWithParent(mAQuery, R.id.diagnosis_rv, NONE);
        } else {
            Util.setEmptyTvWithParent(mAQuery, R.id.diagnosis_rv, "No data found.");
        }
    }

    /**
     * Fills the ordering provider only while the model has none, picking the fallback by
     * direction, then draws the card whenever a valid provider results. The two direction groups
     * are checked one after another; for example a CARE_PLAN direction with no CCM rendering
     * provider but a valid patient doctor ends with that doctor. If no source applies, no card is
     * drawn and the search field stays.
     */
    private void setOrderingView() {
        if (!AddRadiologyDataModel.getInstance().isValidOrderingProvider()) {
            // Coming from CCM: use the CCM rendering provider, the patient's doctor or the current provider user
            if (mNavigationDirection != null && (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)
                    || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)
                    || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM))) {
                if (AppData.getInstance().getCcmRenderingProvider() != null) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getCcmRenderingProvider().id;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getCcmRenderingProvider().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getCcmRenderingProvider().speciality;
                } else if (AppData.getInstance().isValidPatientDoctor()) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getPatientDoctor().userId;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getPatientDoctor().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getPatientDoctor().specialty;
                } else if (ProviderUtil.isUserProvider()) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getAppCurrentUser().userId;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getAppCurrentUser().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getAppCurrentUser().speciality;
                }
            }
            // Coming from AWV: use the AWV rendering provider, the patient's doctor or the current provider user
            if (mNavigationDirection != null && (AWVUtil.isAWVWizard(mNavigationDirection) || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV))) {
                if (AppData.getInstance().getAwvRenderingProvider() != null) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getAwvRenderingProvider().id;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getAwvRenderingProvider().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getAwvRenderingProvider().speciality;
                } else if (AppData.getInstance().isValidPatientDoctor()) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getPatientDoctor().userId;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getPatientDoctor().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getPatientDoctor().specialty;
                } else if (DocToMeApplication.prefs.isCurrentUserProvider()) {
                    AddRadiologyDataModel.getInstance().orderingProvider.id = AppData.getInstance().getAppCurrentUser().userId;
                    AddRadiologyDataModel.getInstance().orderingProvider.name = AppData.getInstance().getAppCurrentUser().name;
                    AddRadiologyDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getAppCurrentUser().speciality;
                }
            }
        }
        if (AddRadiologyDataModel.getInstance().isValidOrderingProvider()) {
            setProviderValues(AddRadiologyDataModel.getInstance().orderingProvider, mllOrderingProvider, false);
            showOrderingProviderView(false);
        }
    }

    /**
     * Shows the assignee card only when the model holds a valid assignee; otherwise the search
     * field stays visible.
     */
    private void setRenderingView() {
        if (AddRadiologyDataModel.getInstance().isValidRenderingProvider()) {
            setProviderValues(AddRadiologyDataModel.getInstance().assignedTo, mllRenderingProvider, true);
            showOrderingProviderView(true);
        }
    }

    /**
     * True swaps the assignee field for its card, false does the same for the ordering provider;
     * hideRenderView undoes either.
     */
    private void showOrderingProviderView(boolean isRendering) {
        if (isRendering) {
            mllRenderingProvider.setVisibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.renderingProviderAutoTV)).gone();
        } else {
            mllOrderingProvider.setVisibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.orderingProviderAutoTV)).gone();
        }
    }

    /**
     * Fills a provider card: the name through getFormatTextNA, the speciality line only when it
     * has text, and a photo fetched by provider id with a default picture. The cross icon asks for
     * confirmation and, on an answer of 0, restores the search field and replaces the model's
     * provider with a new empty RadiologyProvider, which keeps the field non-null for the pick
     * listeners that write into it.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout providerLayout, final boolean isRendering) {
        RoundedImageView mImageView = (RoundedImageView) providerLayout.findViewById(R.id.imgSearchedProvider);
        TextView tvGroup = (TextView) providerLayout.findViewById(R.id.tvSearchedProviderName);
        TextView mRole = (TextView) providerLayout.findViewById(R.id.tvSearchedProviderRole);

        tvGroup.setText(TextUtils.getFormatTextNA(provider.name));

        mRole.setVisibility(View.GONE);
        if (TextUtils.isTextValid(provider.speciality)) {
            mRole.setText(provider.speciality);
            mRole.setVisibility(View.VISIBLE);
        }

        providerLayout.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, position -> {
            if (position == 0) {
                hideRenderView(isRendering);
                if (isRendering) {
                    AddRadiologyDataModel.getInstance().assignedTo = new RadiologyProvider();
                } else {
                    AddRadiologyDataModel.getInstance().orderingProvider = new RadiologyProvider();
                }
            }
        }));
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), mImageView, R.drawable.male_contact_picture_circle);
    }


    // Specify showing views
    private void hideRenderView(boolean isRendering) {
        // Shows the search field again with empty text and hides the card, the state before a
        // provider was picked.
        if (isRendering) {
            ((AQuery) mAQuery.id(R.id.renderingProviderAutoTV)).visible();
            mRenderingAutoTv.setText("");
            mllRenderingProvider.setVisibility(View.GONE);
        } else {
            ((AQuery) mAQuery.id(R.id.orderingProviderAutoTV)).visible();
            mOrderingAutoTv.setText("");
            mllOrderingProvider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the sub-title that onStart set before the view goes away.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Practice uses SpinnerUtil items, bill-to uses CaseSpinnerAdapter through setSpinnerAdapter,
     * and urgency uses SpinnerUtil and also writes a default into the model.
     */
    private void setSpinnersData() {
        setRadiologyPracticeSpData();

        // Set data of 'bill to' choices spinner
        setSpinnerAdapter(mRadiologyBillToSp, RadiologyUtil.getRadiologyBillToList());

        setUrgencySpData();
    }

    /**
     * Array adapter for RadiologySpData whose labels come from RadiologyUtil.getTitle. The closed
     * spinner uses the layout passed in with fixed padding; the dropdown always inflates
     * R.layout.spinner_item with black text.
     */
    private class CaseSpinnerAdapter extends ArrayAdapter<RadiologySpData> {
        private final ArrayList<RadiologySpData> mObjects;
        private final int mResourceId;

        public CaseSpinnerAdapter(int textViewResourceId, ArrayList<RadiologySpData> objects) {
            super(getAct(), textViewResourceId, objects);
            // The same list is handed to the superclass; getItem reads it directly.
            mObjects = objects;
            mResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so each call only sets text and padding.
            if (convertView == null) {
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(mResourceId, parent, false);
            }

            TextView pieceView = (TextView) convertView.findViewById(android.R.id.text1);
            String title = RadiologyUtil.getTitle(getItem(position));

            pieceView.setText(title);
            pieceView.setPadding(15, 30, 15, 30);

            return convertView;
        }

        @Override
        public RadiologySpData getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.spinner_item, parent, false);

            RadiologySpData item = getItem(position);
            String itemText = RadiologyUtil.getTitle(item);
            // A null title leaves whatever text the recycled view already showed.
            if (itemText != null) {

                TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setText(itemText);
            }

            return convertView;
        }
    }

    /**
     * Wired only when the settings hold practices. Tests belong to a practice, so picking another
     * one while tests exist asks first: accepting clears the tests, stores the new practice and
     * empties the list; declining puts the previous practice's label back on the spinner. With no
     * tests the pick is stored at once.
     */
    private void setRadiologyPracticeSpData() {
        if (RadiologySettingsModel.getInstance().isValidRadiologyPractice()) {
            ArrayList<SpinnerItem> mSpinnerItems = SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.radiologyPractice);
            SpinnerUtil.setSpinnerAdapter(getAct(), mRadiologyPracticeSp, mSpinnerItems, spinnerItem -> {
                MetaIdName metaIdName = (MetaIdName) spinnerItem.dataItem;
                if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "If you change the Radiology Practice, the added test data will be lost. Do you still want to continue?", false, position -> {
                        if (DialogUtil.isAccept(position)) {
                            AddRadiologyDataModel.getInstance().selectedProcedures.clear();
                            setRadiologyPracticeItem(metaIdName);
                            populateLabTests();
                        } else {
                            SpinnerUtil.setSpinnerDefaultData(mRadiologyPracticeSp, AddRadiologyDataModel.getInstance().radiologyPractice.toString());
                        }
                    });
                } else {
                    setRadiologyPracticeItem(metaIdName);
                }

            });
        }
    }

    private void setUrgencySpData() {
        if (RadiologySettingsModel.getInstance().isValidUrgency()) {
            ArrayList<SpinnerItem> mSpinnerItems = SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.urgency);
            // Each pick stores the chosen MetaKeyValue in the model; nothing here resets it to
            // null.
            SpinnerUtil.setSpinnerAdapter(getAct(), mUrgencySp, mSpinnerItems, spinnerItem -> AddRadiologyDataModel.getInstance().urgency = (MetaKeyValue) spinnerItem.dataItem);

            MetaKeyValue metaKeyValue = null;

            // An urgency already in the model, as in edit mode, is kept; otherwise the settings'
            // "normal" option is stored, so a new order passes the urgency check without the user
            // touching the spinner. If the settings have no "normal" option the model stays empty
            // and the spinner gets no preset.
            if (AddRadiologyDataModel.getInstance().isValidUrgency()) {
                metaKeyValue = AddRadiologyDataModel.getInstance().urgency;
            } else {
                metaKeyValue = RadiologySettingsModel.getInstance().getUrgencyByKey("normal");
                AddRadiologyDataModel.getInstance().urgency = metaKeyValue;
            }

            if (metaKeyValue != null) {
                SpinnerUtil.setSpinnerDefaultData(mUrgencySp, metaKeyValue.toString());
            }
        }
    }

    private String getInsuranceText() {
        StringBuilder text = new StringBuilder("Choose insurance");

        if (AddRadiologyDataModel.getInstance().isValidInsurance()) {
            text = new StringBuilder();
            for (InsuranceMeta meta : AddRadiologyDataModel.getInstance().selectedInsuranceList) {
                text.append(meta.planName).append(", ");
            }
            text = new StringBuilder(TextUtils.removeCommaFromEnd(text.toString()));
        }
        return text.toString();
    }

    /**
     * Set position value after selecting spinner.
     */

    private void setSpinnerAdapter(MaterialSpinner mSpinner, ArrayList<RadiologySpData> spDataArrayList) {
        // Binds the bill-to spinner. setEncDataType runs before the type is read; type 5 picks
        // adjust the insurance list and whether diagnosis is required, and type 1 picks follow the
        // same practice-change confirmation as setRadiologyPracticeSpData.
        CaseSpinnerAdapter mAdapter = new CaseSpinnerAdapter(android.R.layout.simple_spinner_item, spDataArrayList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemClickListener((parent, view, position, id) -> {
            RadiologySpData radiologySpData = (RadiologySpData) parent.getItemAtPosition(position);
            RadiologySpData.setEncDataType(radiologySpData);
            // type 5: bill to, type 1: radiology practice
            if (radiologySpData.type == 5) {
                // Diagnosis is reset to optional for every bill-to pick and set back to required
                // only for insurance.
                makeDiagnosisRequire(false);
                // The option is matched on its display text, ignoring case, not on its key.
                if (radiologySpData.toString().equalsIgnoreCase("Insurance")) {
                    if (!ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedInsuranceList)) {
                        // Defaults are loaded only when the selection is empty; an existing
                        // selection is kept as it is.
                        autoSelectInsurances();
                    }
                    // With true, a still empty selection opens the insurance picker straight away.
                    updateInsuranceLayout(true);
                    makeDiagnosisRequire(true);
                } else {
                    // Any other bill-to hides the insurance list and empties the selection, so no
                    // bill_to_detail is sent.
                    mInsuranceLayout.setVisibility(View.GONE);
                    if (AddRadiologyDataModel.getInstance().selectedInsuranceList != null) {
                        AddRadiologyDataModel.getInstance().selectedInsuranceList.clear();
                    }
                }
            } else if (radiologySpData.type == 1) {
                MetaIdName metaIdName = (MetaIdName) radiologySpData.item;
                if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "If you change the Radiology Practice, the added test data will be lost. Do you still want to continue?", false, position1 -> {
                        if (DialogUtil.isAccept(position1)) {
                            AddRadiologyDataModel.getInstance().selectedProcedures.clear();
                            setRadiologyPracticeItem(metaIdName);
                            populateLabTests();
                        } else {
                            mRadiologyPracticeSp.setText(AddRadiologyDataModel.getInstance().radiologyPractice.name);
                        }
                    });
                } else {
                    setRadiologyPracticeItem(metaIdName);
                }
            }
        });
    }

    /**
     * Null is ignored; otherwise Sign & Send visibility follows the practice's sendOrders flag
     * before the practice is stored.
     */
    private void setRadiologyPracticeItem(MetaIdName metaIdName) {
        if (metaIdName != null) {
            showHideSingSendBtn(metaIdName.sendOrders);
            AddRadiologyDataModel.getInstance().radiologyPractice = metaIdName;
        }
    }

    /**
     * With a selection, the list is shown and rebound. Without one, the layout is hidden and its
     * click listener removed, and the picker opens only when the call comes from a user pick; the
     * picker's done handler calls back with false so it cannot reopen itself.
     */
    private void updateInsuranceLayout(boolean isClicking) {
        if (AddRadiologyDataModel.getInstance().isValidInsurance()) {
            mInsuranceLayout.setVisibility(View.VISIBLE);
            setInsuranceRvAdapter(AddRadiologyDataModel.getInstance().selectedInsuranceList);
        } else {
            mInsuranceLayout.setOnClickListener(null);
            mInsuranceLayout.setVisibility(View.GONE);
            if (isClicking) {
                setInsuranceListener();
            }
        }
    }

    private final View.OnClickListener mInsuranceClickListener = view -> BaseActivity.replaceFragmentByTag(getAct(), RadiologyInsuranceListFragment.newInstance());

    private void setInsuranceRvAdapter(ArrayList<InsuranceMeta> insuranceList) {
        if (Util.isValidList(insuranceList)) {
            // The adapter gets the model's list itself, so its cross action and the model stay in
            // step; an empty list leaves the previous adapter in place.
            mInsuranceRvAdapter = new InsuranceRVAdapter(getAct(), insuranceList);
            mInsuranceRv.setAdapter(mInsuranceRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mInsuranceRv);
        }
    }

    private void setInsuranceListener() {
        // Shows the full insurance list from CCMMetaModel with the current selection, so
        // CCMMetaModel must already hold a response.
        InsuranceListFragment mFragment = InsuranceListFragment.newInstance(CCMMetaModel.getInstance().response.data.insuranceList, AddRadiologyDataModel.getInstance().selectedInsuranceList);
        // Keeps only entries marked selected and replaces the model list's contents in place, so
        // the list object shared with InsuranceRVAdapter stays the same.
        mFragment.setDiagnosisDoneListener(itemList -> {
            Logger.log("onDoneClick");
            ArrayList<InsuranceMeta> insurances = new ArrayList<>();
            if (itemList != null) {
                for (InsuranceMeta insuranceMeta : itemList) {
                    if (insuranceMeta.selected) {
                        insurances.add(insuranceMeta);
                    }
                }
            }
            AddRadiologyDataModel.getInstance().selectedInsuranceList.clear();
            AddRadiologyDataModel.getInstance().selectedInsuranceList.addAll(insurances);
            // billTo is cleared only when the picker returns a null or empty list; if it returns
            // three plans of which none is selected, the selection becomes empty but billTo keeps
            // its value.
            if (!ListUtil.isValidArrayList(itemList)) {
                AddRadiologyDataModel.getInstance().billTo = null;
            }
            // false keeps an empty result from reopening the picker.
            updateInsuranceLayout(false);

        });
        BaseActivity.replaceFragmentByTag(getAct(), mFragment);
    }

    /**
     * Fill the provided goal data pre-population.
     */
    private void setGoalPrePopulatedData() {

        /**
         * Populates the form fields after a 350 ms delay.
         */
        new Handler().postDelayed(new Runnable() {
            // Runs on the looper of the thread that built the Handler, here the main thread from
            // onViewCreated, so it may touch views. It writes the model into the form in one pass
            // and draws the provider cards last.
            @Override
            public void run() {

                // If new radiology
                if (mSelectedRadiology == null) {
                    // Add mode only: the current time is stored again, converted from the minute
                    // pattern to the seconds pattern that the date field and the payload use.
                    AddRadiologyDataModel.getInstance().radiologyDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", DateTimeUtil.getCurrentDateTime(true));
                }

                if (AddRadiologyDataModel.getInstance().isValidPractice()) {
                    mRadiologyPracticeSp.setText(AddRadiologyDataModel.getInstance().radiologyPractice.name);
                    // A practice that allows sent orders shows Sign & Send; this step never hides
                    // it.
                    if (AddRadiologyDataModel.getInstance().radiologyPractice.sendOrders) {
                        showHideSingSendBtn(true);
                    }
                }
                if (AddRadiologyDataModel.getInstance().isValidLocation()) {
                    mLocationEt.setText(AddRadiologyDataModel.getInstance().location.name);
                } else {
                    // With no location in the model, the patient's default location id is looked
                    // up in the CCM meta locations and its name shown.
                    if (TextUtils.isValidValues(mSelectedPatient.defaultLocation)) {
                        if (CCMMetaModel.getInstance().isValidRadiologyLocations()) {
                            AddRadiologyDataModel.getInstance().location = CCMWizardUtils.getMetaIdNameObjectById(mSelectedPatient.defaultLocation, CCMMetaModel.getInstance().response.data.interventions.locations);
                            mLocationEt.setText(AddRadiologyDataModel.getInstance().location.name);
                        }
                    }
                }
                if (AddRadiologyDataModel.getInstance().isValidBillTo()) {
                    mRadiologyBillToSp.setText(AddRadiologyDataModel.getInstance().billTo.value);
                    // Both the insurance and the client key refresh the insurance layout, with
                    // false so no picker opens; only insurance makes diagnosis required.
                    if (AddRadiologyDataModel.getInstance().billTo.key.equalsIgnoreCase("insurance") || AddRadiologyDataModel.getInstance().billTo.key.equalsIgnoreCase("client")) {
                        updateInsuranceLayout(false);
                    }
                    makeDiagnosisRequire(false);
                    if (AddRadiologyDataModel.getInstance().billTo.key.equalsIgnoreCase("insurance")) {
                        makeDiagnosisRequire(true);
                    }
                } else {
                    // Empty spinner text when no bill-to exists, so the user must choose one
                    // before saving.
                    mRadiologyBillToSp.setText("");
                }

                // The stored "yyyy-MM-dd HH:mm:ss" value is shown in 12-hour form; a stored time
                // of 14:05:00 appears as 2:05 PM after the month/day/year part.
                setFieldDefaultValue(mRadiologyDateEt, DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", AddRadiologyDataModel.getInstance().radiologyDate));
                setOrderingView();
                setRenderingView();
            }
        }, 350);
    }

    /**
     * Empty or missing values leave the field untouched, keeping its hint.
     */
    private void setFieldDefaultValue(EditText loteNumberEt, String defaultValue) {
        if (!TextUtils.getFormatText(defaultValue).isEmpty()) {
            loteNumberEt.setText(defaultValue);
        }
    }

    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both pickers are opened on the same field; the listener below runs once the time is
            // set and converts whatever text they wrote.
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mRadiologyDateEt, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mRadiologyDateEt, false, false);

            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String getDate = mRadiologyDateEt.getText().toString();
                // The text is parsed as "MM/dd/yyyy HH:mm", so it must be in that 24-hour form; a
                // field ending 14:30 is stored ending 14:30:00 and then shown ending 2:30 PM.
                AddRadiologyDataModel.getInstance().radiologyDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss", getDate);
                mRadiologyDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", AddRadiologyDataModel.getInstance().radiologyDate));
            });

        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Test last opened in the detail screen. addRadiologyCallback opens the result screen for it
     * after a save; the confirmed Save and Sign paths set it to null first, so only Sign & Send,
     * which has no confirmation, reaches that screen with a test.
     */
    private SearchRadiology mSelectedTest;
    /**
     * Mirrors mRadNameSW; addLabRadFav posts only while it is true.
     */
    private boolean mCheckRadName = false;

    /**
     * Sets up the tests section: the red-starred title, the plus icon that opens
     * RadiologySearchFragment for this order, and the favourite and recent icons, then rebinds the
     * list. It is called again after a test is removed or edited, which also attaches these
     * listeners again.
     */
    private void populateBarrierList() {

        /**
         * Sets plus icon with 'Tests' label to update the tests.
         */
        ((TextView) mProceduresLayout.findViewById(R.id.addBarrierPlusTitleTv)).setText(TextUtils.getTextWithRedStar("Tests"));

        //Add Layout
        mProceduresLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(view -> {
            Logger.log("mProceduresLayout Add Layout");
            BaseActivity.replaceFragmentByTag(getAct(), RadiologySearchFragment.newInstance(mSelectedRadiology));
        });

        mProceduresLayout.findViewById(R.id.lab_recent_img_view).setVisibility(View.VISIBLE);
        mProceduresLayout.findViewById(R.id.lab_fav_list_img_view).setVisibility(View.VISIBLE);

        mProceduresLayout.findViewById(R.id.lab_fav_list_img_view).setOnClickListener(view -> {
            Logger.log("mProceduresLayout Fav Lab Test");
            // Favourite and recent both go through handleFavAndRecent, which checks provider and
            // practice first.
            handleFavAndRecent(true);
        });

        mProceduresLayout.findViewById(R.id.lab_recent_img_view).setOnClickListener(view -> {
            Logger.log("mProceduresLayout Recent Lab Test");
            handleFavAndRecent(false);
        });

        // The recycler is looked up under the addProceduresLayout id.
        mProceduresListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addProceduresLayout);
        populateLabTests();
    }

    /**
     * Clears the list and builds a new adapter only when the model holds tests, so removing the
     * last test leaves the list empty. The cross on a row removes that test from the model and
     * rebuilds the section through populateBarrierList; tapping a row opens its detail through
     * itemClickListener.
     */
    private void populateLabTests() {
        mProceduresListView.setAdapter(null);
        if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
            mListCrossViewAdapter = new ListCrossViewAdapter(getAct(), RadiologyUtil.getRadiologyProcedureData(), crossedItem -> {
                SearchRadiology mSearchRadiology = (SearchRadiology) crossedItem.dataItem;
                // Removal happens only if the model still contains the row's test.
                if (AddRadiologyDataModel.getInstance().selectedProcedures.contains(mSearchRadiology)) {
                    AddRadiologyDataModel.getInstance().selectedProcedures.remove(mSearchRadiology);
                    populateBarrierList();
                }
            });
            mProceduresListView.setAdapter(null);
            mProceduresListView.setAdapter(mListCrossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mProceduresListView);
            mListCrossViewAdapter.setRadiologyItemClickListener(itemClickListener);
        }
    }

    /**
     * Opens the detail screen for a tapped test. The detail model is cleared first so values from
     * another test do not show. An edited order is passed as it is; for a new order a stub carries
     * only the practice and location names for display. When the detail screen finishes, the diet
     * and urgency keys and both instructions are copied onto the tapped test where set, and the
     * list is rebuilt.
     */
    private final RadiologyItemClickListener itemClickListener = new RadiologyItemClickListener() {
        @Override
        public void onItemClick(CrossItemData crossedItem) {
            mSelectedTest = (SearchRadiology) crossedItem.dataItem;
            RadiologyTestDetailModel.getInstance().onClearData();

            CCMRadiology mCcmRadiology;
            if (mSelectedRadiology != null) {
                mCcmRadiology = mSelectedRadiology;
            } else {
                mCcmRadiology = new CCMRadiology();
                /*-- share data to radiology test detail __ for representing practice data__*/

                if (AddRadiologyDataModel.getInstance().isValidPractice()) {
                    mCcmRadiology.radiologyPracticeName = AddRadiologyDataModel.getInstance().radiologyPractice.name;
                }
                if (AddRadiologyDataModel.getInstance().isValidLocation()) {
                    mCcmRadiology.locationName = AddRadiologyDataModel.getInstance().location.name;
                }
            }

            RadiologyTestDetailFragment mFragment = RadiologyTestDetailFragment.newInstance(mCcmRadiology, mSelectedTest);
            mFragment.setDoneListener(() -> {
                SearchRadiology searchRadiology = mSelectedTest;
                if (searchRadiology != null) {
                    // Each value is copied only when valid, so a value left empty in the detail
                    // screen keeps the test's earlier value.
                    if (RadiologyTestDetailModel.getInstance().isValidDiet()) {
                        searchRadiology.diet = RadiologyTestDetailModel.getInstance().diet.key;
                    }
                    if (RadiologyTestDetailModel.getInstance().isValidUrgency()) {
                        searchRadiology.urgency = RadiologyTestDetailModel.getInstance().urgency.key;
                    }
                    if (RadiologyTestDetailModel.getInstance().isValidTestInstructions()) {
                        searchRadiology.testInstruction = RadiologyTestDetailModel.getInstance().testInstructions;
                    }
                    if (RadiologyTestDetailModel.getInstance().isValidPatientInstructions()) {
                        searchRadiology.patientInstruction = RadiologyTestDetailModel.getInstance().patientInstructions;
                    }
                    populateBarrierList();
                }
            });

            BaseActivity.replaceFragmentByTag(getAct(), mFragment);
        }
    };

    /**
     * Needs an ordering provider and a practice, checked in that order with a toast each. Tests
     * are loaded for the app user and the practice; the callback then shows the favourite dialog,
     * the recent dialog, or the empty message.
     */
    private void handleFavAndRecent(boolean isFav) {
        if (!AddRadiologyDataModel.getInstance().isValidOrderingProvider()) {
            showToast("Please select ordering provider first");
            return;
        }
        if (!AddRadiologyDataModel.getInstance().isValidPractice()) {
            showToast("Please choose " + getStr(R.string.radiology_label_practice) + " first");
            return;
        }
        LabsUtil.getInstance().loadLabTests(getAct(), AppData.getInstance().getAppUserId(), AddRadiologyDataModel.getInstance().getRadPracticeId(), false, isFav, () -> {
            if (isFav) {
                if (LabTestFavDataModel.getInstance().isValidData()) {
                    showRadDialog(true);
                } else {
                    showToast(String.format(EMPTY_TEST_MSG, "favourite"));
                }
            } else {
                if (LabTestRecentDataModel.getInstance().isValidData()) {
                    showRecentRadDialog();
                } else {
                    showToast(String.format(EMPTY_TEST_MSG, "recent"));
                }
            }
        });
    }

    private ArrayList<SpinnerItem> getTestDetailSpinnerData(ArrayList<MetaKeyValue> testDataDetail) {
        ArrayList<SpinnerItem> spinnerDataArrayList = new ArrayList<>();

        for (MetaKeyValue metaKeyValue : testDataDetail) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = metaKeyValue;
            spinnerItem.displayItem.put("title", metaKeyValue.value);
            spinnerDataArrayList.add(spinnerItem);
        }
        return spinnerDataArrayList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The main title is always "Add Radiology Order"; the sub-title below it tells add from
        // update and is removed in onDestroyView.
        setActionBarTitle("Add Radiology Order", mSelectedPatient, false);
        if (mSelectedRadiology != null) {
            setTitleBarBelowText("Update Radiology Order");
        } else {
            setTitleBarBelowText("Add Radiology Order");
        }
    }

    /**
     * Validates the model in a fixed order (practice, ordering provider, location, date, bill-to,
     * primary insurance and diagnosis when billing insurance, urgency, tests) and stops at the
     * first failure with one toast. It then builds the request JSON and sends it, after a
     * confirmation showing msg when showConfirmation is true; signed and send become "1" or "0".
     */
    private void addRadiology(boolean signed, boolean send, boolean showConfirmation, String msg) {
        // Check for Radiology Practice
        if (!AddRadiologyDataModel.getInstance().isValidPractice()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_practice));//Radiology Practice
            return;
        }
        /*--- Ordering Provider ---*/
        if (!AddRadiologyDataModel.getInstance().isValidOrderingProvider()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_ordering_provider));//Provider Message
            return;
        }

        // Check whether Location is not selected
        if (!AddRadiologyDataModel.getInstance().isValidLocation()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_location));//Location
            return;
        }

        // Check whether Order Date is not selected
        if (!TextUtils.isTextValid(AddRadiologyDataModel.getInstance().radiologyDate)) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_date));//Date
            return;
        }

        // Check whether bill_to is not selected
        if (!AddRadiologyDataModel.getInstance().isValidBillTo()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_bill_to));//Bill To
            return;
        }

        // For insurance, at least one selected plan must have type "P", compared ignoring case; an
        // empty selection, or plans of any other type, fails with the primary-insurance message.
        if (AddRadiologyDataModel.getInstance().billTo.key.equalsIgnoreCase("insurance")) {
            boolean isPrimary = false;
            for (InsuranceMeta meta : AddRadiologyDataModel.getInstance().selectedInsuranceList) {
                if (meta.type.equalsIgnoreCase("P")) {
                    isPrimary = true;
                    break;
                }
            }
            if (!isPrimary) {
                ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.lab_select_primary_msg));//Primary insurance
                return;
            }
        }

        /*---  Check diagnosis when bill to choose Insurance ---*/
        if (AddRadiologyDataModel.getInstance().billTo.key.equalsIgnoreCase("insurance") && !AddRadiologyDataModel.getInstance().isValidDiagnosisList()) {
            showToast("Please select Diagnosis");
            return;
        }

        // Check whether Urgency is not selected
        if (!AddRadiologyDataModel.getInstance().isValidUrgency()) {
            showToast("Please select urgency.");
            return;
        }

        // Check whether there are no tests
        if (!AddRadiologyDataModel.getInstance().isValidProcedures()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_test));//Tests
            return;
        }
        String dateTimeString = AddRadiologyDataModel.getInstance().radiologyDate;
        // prepare data object for json
        JSONObject labObject = new JSONObject();

        try {
            labObject.put("pid", mSelectedPatient.pid);
            labObject.put("id", AddRadiologyDataModel.getInstance().id);
            labObject.put("datetime", dateTimeString);
            // Empty when opened from a provider note, otherwise derived from the patient and
            // direction; an edited order then overwrites it with its stored encounter. The service
            // call below still receives the direction-based value.
            labObject.put("encounter", EncounterUtil.isFromProviderNote(mNavigationDirection) ? NONE : RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection));
            // If any existing radiology is available, the previous encounter id will be set to that radiology.
            if (mSelectedRadiology != null) {
                labObject.put("encounter", mSelectedRadiology.encounter);
            }
            // Orders opened from an AWV direction are flagged "1"; others leave the key out.
            if (AWVUtil.isAWVDirection(mNavigationDirection))
                labObject.put("linked_with_awv", "1");
            labObject.put("radiology_practice_id", AddRadiologyDataModel.getInstance().radiologyPractice.id);
            labObject.put("order_provider_id", AddRadiologyDataModel.getInstance().orderingProvider.id);
            labObject.put("location_id", AddRadiologyDataModel.getInstance().location.id);
            // A removed assignee is an empty RadiologyProvider; org.json's put with a null value
            // removes the name, so a null id just leaves the key out. The same holds for id when
            // the model's id is null.
            labObject.put("assigned_to", AddRadiologyDataModel.getInstance().assignedTo.id);
            labObject.put("bill_to", AddRadiologyDataModel.getInstance().billTo.key);
            labObject.put("urgency", AddRadiologyDataModel.getInstance().urgency.key);
            labObject.put("signed", signed ? "1" : "0");
            labObject.put("send", send ? "1" : "0");

            /*--- Select insurance list when bill to choose Insurance---*/
            if (AddRadiologyDataModel.getInstance().isValidInsurance()) {
                // Each selected plan is turned into JSON through Gson; the array is stored as a
                // string under bill_to_detail, while encounter_icds and radiology_data are nested
                // arrays. A plan that fails to convert is logged and left out.
                Gson gson = new Gson();
                JSONArray insuranceArray = new JSONArray();
                for (InsuranceMeta meta : AddRadiologyDataModel.getInstance().selectedInsuranceList) {
                    try {
                        insuranceArray.put(new JSONObject(gson.toJson(meta)));
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                if (insuranceArray.length() > 0) {
                    labObject.put("bill_to_detail", insuranceArray.toString());
                }
            }

            /*---Select diagnosis when bill to choose Insurance---*/
            if (AddRadiologyDataModel.getInstance().isValidDiagnosisList()) {
                // Diagnoses are sent whenever any are selected, whatever the bill-to.
                JSONArray diagnosisArray = new JSONArray();
                for (ICDDataModel mICDDataModel : AddRadiologyDataModel.getInstance().getSelectedDiagnosis()) {
                    diagnosisArray.put(GsonUtil.getJSONObj(mICDDataModel));
                }
                labObject.put("encounter_icds", diagnosisArray);
            }
            labObject.put("created_by", AppData.getUserId());

            if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
                JSONArray labsArray = new JSONArray();
                for (SearchRadiology searchRadiology : AddRadiologyDataModel.getInstance().selectedProcedures) {
                    try {
                        // Each test is serialized, its id field removed and the order's practice
                        // id added; a test that fails is logged and skipped, and radiology_data is
                        // omitted if none converts.
                        JSONObject mLabTest = GsonUtil.getJSONObj(searchRadiology);
                        mLabTest.remove("id");
                        mLabTest.put("radiology_practice_id", AddRadiologyDataModel.getInstance().radiologyPractice.id);
                        labsArray.put(mLabTest);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (labsArray.length() > 0) {
                    labObject.put("radiology_data", labsArray);
                }
            }
            /*---Linked goal ids when coming from CCM----*/
            if (RadiologyUtil.isFromCCM(mNavigationDirection)) {
                // Sent only for CCM directions.
                labObject.put("patient_goal_id", GoalUtil.getLinkedGoalIds());
            }
            if (showConfirmation) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, position -> {
                    if (position == DialogUtil.CONFIRM_YES) {
                        // Clearing here means a confirmed save never opens the result screen in
                        // addRadiologyCallback.
                        mSelectedTest = null;
                        // The callback is named by string, so it must match the public method
                        // addRadiologyCallback; this inside the lambda is the fragment.
                        ccmService.addRadiology(EncounterUtil.isFromProviderNote(mNavigationDirection) ? NONE : RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), labObject, new CallBack(this, "addRadiologyCallback"), true);
                    }
                });
            } else {
                ccmService.addRadiology(EncounterUtil.isFromProviderNote(mNavigationDirection) ? NONE : RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), labObject, new CallBack(this, "addRadiologyCallback"), true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current tests as a favourite set named after the category field when the switch is
     * on and an insurance is selected. The payload has an empty id, the practice as source, this
     * user as the only provider and each test without id and is_checked. Any failure is ignored,
     * so the order save is not affected.
     */
    private void addLabRadFav() {
        if (mCheckRadName && AddRadiologyDataModel.getInstance().isValidInsurance()) {
            try {
                JSONObject object = new JSONObject();
                object.put("id", "");
                object.put("source_id", AddRadiologyDataModel.getInstance().radiologyPractice.id);
                object.put("all_providers", "false");
                object.put("providers", AppData.getUserId());
                if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
                    JSONArray labsArray = new JSONArray();
                    for (SearchRadiology searchRadiology : AddRadiologyDataModel.getInstance().selectedProcedures) {
                        try {
                            JSONObject mLabTest = GsonUtil.getJSONObj(searchRadiology);
                            mLabTest.remove("id");
                            mLabTest.remove("is_checked");
                            mLabTest.put("radiology_practice_id", AddRadiologyDataModel.getInstance().radiologyPractice.id);
                            labsArray.put(mLabTest);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    if (labsArray.length() > 0) {
                        object.put("tests", labsArray);
                    }
                }
                object.put("name", mCategoryNameEt.getText().toString());
                object.put("type", "rad");
                ccmService.addLabRadFav(object, new CallBack(this, "addLabRadFavCallBack"), false);
            } catch (Exception e) {

            }
        }
    }

    public void addLabRadFavCallBack(Object object1, Object object2) {
        // Stores the response in the GeneralModel singleton; nothing is shown to the user.
        GeneralModel.getInstance().setList((GeneralModel) object2);
    }

    /**
     * On pressing back button, show a confirmation dialog to discard the information.
     */
    @Override
    public void onCustomBackPress() {
        // Back goes through the discard check instead of leaving at once.
        showDiscardConfirmation();
    }

    /**
     * Shows a confirmation dialog if any field have data to discard the information.
     * On pressing the discard, screen will be finished.
     */
    private void showDiscardConfirmation() {

        // Any filled field brings up a confirmation; an answer of 0 leaves and any other answer
        // stays. With nothing filled the screen closes directly.
        if (TextUtils.isValidValues(AddRadiologyDataModel.getInstance().radiologyDate)
                || AddRadiologyDataModel.getInstance().isValidOrderingProvider()
                || AddRadiologyDataModel.getInstance().isValidRenderingProvider()
                || AddRadiologyDataModel.getInstance().isValidPractice()
                || AddRadiologyDataModel.getInstance().isValidLocation()
                || AddRadiologyDataModel.getInstance().isValidBillTo()
                || AddRadiologyDataModel.getInstance().isValidProcedures()
                || AddRadiologyDataModel.getInstance().isValidInsurance()
                || AddRadiologyDataModel.getInstance().isValidDiagnosisList()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG,
                    position -> {
                        if (position == 0) {
                            super.onCustomBackPress();
                        }
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * --------------------
     * Callbacks Methods
     * ---------------------
     */

    /**
     * Callback for Add Radiology.
     */
    public void addRadiologyCallback(Object object1, Object object2) {

        // Parses the save response into SaveRadiologyModel. On a valid code the model is cleared
        // and the screen popped; if mSelectedTest is still set the result screen opens for it, and
        // its done action pops again. A returned id is recorded for the encounter through
        // HistoryUtil and passed on with setTransferData. The service message is toasted on
        // success and failure alike.
        SaveRadiologyModel.getInstance().setList((SaveRadiologyModel) object2);
        if (ServiceUtil.isValidCode(SaveRadiologyModel.getInstance().response.code)) {
            // Clearing before leaving stops the next opening of this screen from inheriting the
            // saved order.
            AddRadiologyDataModel.getInstance().onClear();
            popupBack();
            if (mSelectedTest != null) {
                AddRadiologyResultModel.getInstance().onClear();

                AddRadiologyResultFragment fragment = AddRadiologyResultFragment.newInstance(mSelectedRadiology, mSelectedTest, mNavigationDirection);
                BaseActivity.replaceFragmentByTag(getAct(), fragment);
                fragment.setOnDoneListener(new OnDoneListener() {
                    @Override
                    public void performDone() {
                        popupBack();
                    }
                });
            }
            if (SaveRadiologyModel.getInstance().isValidData()) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, SaveRadiologyModel.getInstance().response.data.id);
                setTransferData(SaveRadiologyModel.getInstance().response.data.id);
            }
        }
        showToast(ServiceUtil.getServiceMsg(SaveRadiologyModel.getInstance().response.message));
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard show and hide is handled against the bottom buttons layout.
        handleKeyboard(isShow, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
    }

    /**
     * Opens a searchable list of the settings' locations with the current one pre-selected, and
     * uses only the first returned item. Nothing happens when the settings have no locations.
     */
    private void shownLocationDialog() {
        if (RadiologySettingsModel.getInstance().isValidRadiologyLocations()) {
            ArrayList<MetaIdName> preSelected = new ArrayList<>();
            if (AddRadiologyDataModel.getInstance().isValidLocation()) {
                preSelected.add(AddRadiologyDataModel.getInstance().location);
            }
            LocationUtil.loadLocationSearchDialog(this, RadiologySettingsModel.getInstance().response.data.locations, preSelected, true, true, itemList -> {
                try {
                    if (ListUtil.isValidList(itemList)) {
                        MetaIdName metaIdName = (MetaIdName) itemList.get(0);
                        AddRadiologyDataModel.getInstance().location = metaIdName;
                        // A null first item shows the text "Location" and stores null in the
                        // model, so the save then stops at the location check.
                        mLocationEt.setText(metaIdName != null ? metaIdName.name : "Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Dialog listing favourite tests; only the favourite branch fills it, and this class always
     * calls it with true. Accept first lets the adapter process its unselected entries, then
     * clones the selected children, converts them to radiology tests, adds them to the model and
     * rebuilds the list.
     */
    public void showRadDialog(boolean isFav) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogView = getAct().getLayoutInflater().inflate(R.layout.fragment_lab_fav_show, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(getAct(), dialogView);
        showView(aQuery, R.id.llBottomButtons);

        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.recycler_lab_fav_test);

        if (isFav) {
            FavouriteListAdapter mFavouriteListAdapter;
            mFavouriteListAdapter = new FavouriteListAdapter("", getAct(), LabTestFavDataModel.getInstance().response.data, true);
            recyclerView.setAdapter(mFavouriteListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);

            ((AQuery) aQuery.id(R.id.btnSave).text("Accept")).clicked(v -> {
                // getDataCheckTestList runs on the unselected entries before the selected children
                // are read.
                mFavouriteListAdapter.getDataCheckTestList(mFavouriteListAdapter.getUnselected(), true);
                AddRadiologyDataModel.getInstance().addTests(LabRadiologyUtil.modelChangeToRadiology(LabRadiologyUtil.getClonedFavList(mFavouriteListAdapter.getSelectedChild(), true)));
                populateLabTests();
                dialog.dismiss();
            });
            ((AQuery) aQuery.id(R.id.btnCancel)).clicked(v -> dialog.dismiss());
        }

        DialogUtil.show(dialog, getAct());
    }

    /**
     * Same flow for recent tests, with a select-all checkbox in the header. Clicking it sets every
     * row; the initial state and each row change reset it to allItemsChecked, so it is ticked only
     * while every row is.
     */
    public void showRecentRadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogView = getAct().getLayoutInflater().inflate(R.layout.fragment_lab_recent_show, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();

        final AQuery aQuery = new AQuery(getAct(), dialogView);
        showView(aQuery, R.id.llBottomButtons);
        PNoteSelectAllUtil.showSelectAllChkWithName(aQuery, R.id.check_header_current, "Tests", true);
        ((AQuery) aQuery.id(R.id.check_header_current)).visible();
        final CheckBox mCheckBox = PNoteSelectAllUtil.getCheckBox(aQuery, R.id.check_header_current);
        //----- Radiology---
        RecyclerView mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.recycler_lab_recent_test);
        final RecentListAdapter mRecentListAdapter = new RecentListAdapter(getAct(), LabTestRecentDataModel.getInstance().response.data, true);
        mRecyclerView.setAdapter(mRecentListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);

        mCheckBox.setOnClickListener(view -> {
            boolean isChecked = mCheckBox.isChecked();
            mRecentListAdapter.updateAllItemsStatus(isChecked, true);
        });

        mCheckBox.setChecked(mRecentListAdapter.allItemsChecked());
        mRecentListAdapter.setOnCheckChangeListener(mSenderObj -> mCheckBox.setChecked(mRecentListAdapter.allItemsChecked()));


        ((AQuery) aQuery.id(R.id.btnSave).text("Accept")).clicked(view -> {
            mRecentListAdapter.getDataCheckTestList(mRecentListAdapter.getUnselected(), false);
            // Recent items are cloned with getClonedObs and favourites with getClonedFavList; both
            // end up as radiology tests in the model.
            AddRadiologyDataModel.getInstance().addTests(LabRadiologyUtil.modelChangeToRadiology(LabRadiologyUtil.getClonedObs(mRecentListAdapter.getSelectedChild(), true)));
            populateLabTests();
            dialog.dismiss();
        });

        ((AQuery) aQuery.id(R.id.btnCancel)).clicked(view -> dialog.dismiss());
        DialogUtil.show(dialog, getAct());
    }

    private void showHideSingSendBtn(boolean isForSend) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the footer.
        int visibility = isForSend ? View.VISIBLE : View.GONE;
        ((AQuery) mAQuery.id(R.id.btn_link_patient)).visibility(visibility);
    }

    private void makeDiagnosisRequire(boolean make) {
        // Only the label switches between required and optional; addRadiology enforces the
        // requirement itself, and only for insurance billing.
        AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.diagnosis_auto_tv, getString(R.string.diagnosis), make);
    }

    /**
     * List of the selected insurance plans. Row text is the 1-based position and typeOrdinal in
     * one font and the plan name in another, so the first row starts with "1 - ". The cross
     * removes that plan from the model after confirmation, and a row tap reopens the picker.
     */
    private class InsuranceRVAdapter extends RecyclerView.Adapter<InsuranceRVAdapter.RowViewHolder> {

        private final FragmentActivity mContext;
        private final ArrayList<InsuranceMeta> dataList;

        public InsuranceRVAdapter(FragmentActivity mContext, ArrayList<InsuranceMeta> dataList) {
            this.dataList = dataList;
            this.mContext = mContext;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_add_insurance_list_item, parent, false);
            return new RowViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, final int position) {
            final InsuranceMeta data = dataList.get(position);
            holder.insuranceName.setText(TextUtils.getDifferentFontText((position+1)+" - "+data.typeOrdinal, data.planName));
            holder.imgCross.setOnClickListener(view -> DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, position1 -> {
                if (position1 == DialogUtil.CONFIRM_YES) {
                    // Removal is by object, not by position, so it hits the plan bound to this
                    // row; since dataList is the model's list, notifyDataSetChanged then shows the
                    // shorter list.
                    AddRadiologyDataModel.getInstance().selectedInsuranceList.remove(data);
                    notifyDataSetChanged();
                }
            }));
            holder.itemView.setOnClickListener(view -> setInsuranceListener());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView insuranceName;
            ImageView imgCross;

            public RowViewHolder(View view) {
                super(view);
                insuranceName = (TextView) view.findViewById(R.id.tv_insurance_name);
                imgCross = (ImageView) view.findViewById(R.id.img_cross);
            }
        }
    }

}

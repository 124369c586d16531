/*
 * Builds, edits and signs a patient lab order, keeping the whole form in the shared
 * AddLabOrderDataModel singleton, not in the views. onCreate fills that model before any view
 * exists, either from the order being edited or from defaults in the cached LabSettingsModel.
 * onViewCreated then binds the views and fills them from the model once settings are available,
 * either at once or from settingsCallBack. Child screens for test search, test details and
 * insurance choice write back into the same model or into the selected LabObservation objects.
 * Save and Sign validate the model and post it through LabService, and addLabOrderCallback handles
 * the result. The service callbacks are named by string in the CallBack objects, so those public
 * method names must stay in step with them.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Labs.adapter.FavouriteListAdapter;
import fragments.Labs.adapter.RecentListAdapter;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncListLocationData;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.Collections;

import models.CCMGoalsModel;
import models.GeneralModel;
import models.Labs.AddLabOrderDataModel;
import models.Labs.AddTestDetailModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSearchFragment;
import models.Labs.LabSettingsModel;
import models.Labs.SaveLabOrderModel;
import models.Labs.models.LabTestFavDataModel;
import models.Labs.models.LabTestRecentDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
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
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddLabOrderFragment extends BaseFragment {
    /**
     * Argument key for the order being edited. A null order read back in onCreate means a new
     * order is being created.
     */
    private static final String LAB_ORDER = "selected_lab_order";
    /**
     * Direction the screen was reached from. It picks the encounter id, the obstetric behaviour,
     * TCM linking and the goal list mode, and stays NONE when no arguments are present.
     */
    private String mNavigationDirection = NONE;
    private LabService labService;
    private MaterialSpinner mLaboratorySp, mBillToSp;
    private AutoCompleteTextView mOrderingAutoTv, mAssignToAutoTv;

    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private LinearLayout mInsuranceLayout, mProceduresLayout;
    private RecyclerView mInsuranceRv, mProceduresRv;
    private EditText mDateEt, mLocationEt;
    private EncListLocationData mEncLocation;
    /**
     * Static, so every instance shares it and it holds the value from whichever instance ran
     * onCreate last. It is passed on to LabTestDetailFragment when a test row is opened.
     */
    private static boolean isFromOrders;
    private LabOrder mSelectedLabOrder;
    private EditText mCategoryNameEt;
    private LinearLayout mFavNameLL;
    private Switch mFavNameSW;
    private ListView mHealthConditionList;
    /**
     * Test whose detail screen is open. The done listener writes the edited values onto this same
     * object, which is also held in selectedTests.
     */
    private LabObservation mSelectedTest;

    /**
     * Set straight from newInstance instead of going into the argument bundle, so every instance
     * shares it and the bundle cannot restore it. initModelFromEdit appends it to the selected
     * tests only in the obstetric direction.
     */
    private static ArrayList<LabObservation> mObstetricTestList;

    /**
     * Lab name and id passed in for the obstetric flow. They build the lab handed to the search
     * screen, label the laboratory spinner, and act as the fallback id in getValidLabId.
     */
    private String mObsLabName = NONE, mObsLabId = NONE;

    /**
     * Puts the flags, direction, lab name and id, encounter location and order into the argument
     * bundle for onCreate to read. Only the obstetric test list is stored elsewhere, in a static
     * field.
     */
    public static AddLabOrderFragment newInstance(boolean fromOrders, String navigationDirectionKey, LabOrder item, ArrayList<LabObservation> selectedObstetricTestList, EncListLocationData location, String labName, String labId) {
        Bundle args = new Bundle();
        args.putBoolean(LabsUtil.KEY_FROM_ORDERS, fromOrders);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, navigationDirectionKey);
        args.putString(LabsUtil.LAB_NAME_KEY, labName);
        args.putString(LabsUtil.LAB_ID, labId);
        args.putSerializable(LabsUtil.ENC_LOCATION, location);
        args.putSerializable(LAB_ORDER, item);
        mObstetricTestList = selectedObstetricTestList;
        AddLabOrderFragment fragment = new AddLabOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the view exists, so the model is complete by the time onViewCreated and
        // prepopulateData read it. initModelFromEdit runs even without valid arguments; the fields
        // then keep their NONE or null defaults.
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mNavigationDirection = getArgStr(LabsUtil.BUNDLE_DIRECTION_KEY);
            mObsLabName = getArgStr(LabsUtil.LAB_NAME_KEY);
            mObsLabId = getArgStr(LabsUtil.LAB_ID);
            mEncLocation = (EncListLocationData) getSerialize(LabsUtil.ENC_LOCATION);
            isFromOrders = getArgBool(LabsUtil.KEY_FROM_ORDERS);
            mSelectedLabOrder = (LabOrder) getSerialize(LAB_ORDER);
        }
        initModelFromEdit();
    }

    /**
     * Resets the shared model and linked goals, then fills them from the edited order or, for a
     * new order, from cached settings defaults. With no order and no valid settings response, the
     * model stays cleared. Obstetric tests are appended afterwards in both cases.
     */
    private void initModelFromEdit() {
        // The model is a singleton, so without this reset the values of a previously opened order
        // would appear in this form.
        getAddIns().onClear();
        GoalUtil.clearInterventionGoals();

        if (mSelectedLabOrder != null) {
            GoalUtil.populateLinkedGoalData(mSelectedLabOrder.goalData);
            getAddIns().id = mSelectedLabOrder.id;
            // Rebuilt only when labId is set, yet it copies labPpid and labName, which are the
            // fields the spinner text and getValidLabId read.
            if (mSelectedLabOrder.labId != null) {
                getAddIns().lab = new LabSettingsModel.Lab();
                getAddIns().lab.ppid = mSelectedLabOrder.labPpid;
                getAddIns().lab.value = mSelectedLabOrder.labName;
            }
            if (mSelectedLabOrder.orderingProviderId != null) {
                getAddIns().orderingProvider = new RadiologyProvider();
                getAddIns().orderingProvider.id = mSelectedLabOrder.orderingProviderId;
                getAddIns().orderingProvider.name = mSelectedLabOrder.orderingProviderName;
                getAddIns().orderingProvider.speciality = mSelectedLabOrder.orderingProviderSpecialty;
            }
            // An assignTo of only whitespace counts as unassigned, so assignedTo keeps the value
            // onClear left.
            if (mSelectedLabOrder.assignTo != null && !mSelectedLabOrder.assignTo.trim().isEmpty()) {
                getAddIns().assignedTo = new RadiologyProvider();
                getAddIns().assignedTo.id = mSelectedLabOrder.assignTo;
                getAddIns().assignedTo.name = mSelectedLabOrder.assignToName;
                getAddIns().assignedTo.speciality = mSelectedLabOrder.assignedToSpecialty;
            }
            if (mSelectedLabOrder.locationId != null) {
                getAddIns().location = new LabSettingsModel.Location();
                getAddIns().location.id = mSelectedLabOrder.locationId;
                getAddIns().location.name = mSelectedLabOrder.location;
            }

            if (mSelectedLabOrder.orderDatetime != null)
                getAddIns().date = mSelectedLabOrder.orderDatetime;
            // Insurance details are copied only when billTo is present; a details list without a
            // billTo is ignored.
            if (mSelectedLabOrder.billTo != null) {
                getAddIns().billTo = mSelectedLabOrder.billTo;
                if (mSelectedLabOrder.billToDetails != null)
                    getAddIns().selectedInsuranceList = mSelectedLabOrder.billToDetails;
            }
            if (mSelectedLabOrder.healthConditionsObjs != null) {
                getAddIns().selectedHealthCond = new ArrayList<>();
                getAddIns().selectedHealthCond.addAll(mSelectedLabOrder.healthConditionsObjs);
            }
            if (mSelectedLabOrder.LabObservations != null)
                populateProcedures(mSelectedLabOrder.LabObservations);
        } else if (getSetIns().isValidResponse()) {
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, LabsUtil.DIRECTION_OBSTETRIC) && mEncLocation != null) {
                LabSettingsModel.Location location = new LabSettingsModel.Location();
                location.id = mEncLocation.id;
                location.name = mEncLocation.name;
                getAddIns().location = location;
            } else
                getAddIns().location = getSetIns().response.data.patientLocation;
            getAddIns().date = DateTimeUtil.getCurrentDateTime(true);
            // With valid demographics, only the self-pay flag decides and insurance is never
            // checked, so a non-self-pay patient gets no default. Only when demographics are
            // invalid are the default-flagged insurances collected, and "Insurance" is chosen if
            // at least one was added.
            if (LabSettingsModel.getInstance().isValidDemographics()) {
                if (TextUtils.getBoolFromStr(LabSettingsModel.getInstance().response.data.demographics.selfPay))
                    getAddIns().billTo = "Client";
            } else if (LabSettingsModel.getInstance().isValidInsurance()) {
                ArrayList<InsuranceMeta> insurances = LabsUtil.getDefaultInsurance();
                if (ListUtil.isValidArrayList(insurances))
                    for (InsuranceMeta insurance : insurances) {
                        if (TextUtils.isValidBoolean(insurance.isDefault))
                            getAddIns().selectedInsuranceList.add(insurance);
                    }
                if (ListUtil.isValidArrayList(getAddIns().selectedInsuranceList))
                    getAddIns().billTo = "Insurance";
            }
            // A lab is preselected only when settings list exactly one. With two or more, the user
            // must pick one in the spinner.
            if (getSetIns().isValidLabs() && ListUtil.isSizeOne(getSetIns().response.data.labs)) {
                getAddIns().lab = new LabSettingsModel.Lab();
                getAddIns().lab.ppid = getSetIns().response.data.labs.get(0).ppid;
                getAddIns().lab.value = getSetIns().response.data.labs.get(0).value;
            }
            // Ordering provider priority is the encounter provider (first name, space, last name),
            // then the rendering provider, then setDefaultOrdPro. Without a valid encounter,
            // setDefaultOrdPro runs with false, which only changes how the current user's name is
            // built.
            if (getSetIns().isValidEncounter()) {
                if (getSetIns().isValidEncounterProvider()) {
                    getAddIns().orderingProvider.id = getSetIns().response.data.awvEnvounter.Provider.id;
                    getAddIns().orderingProvider.name = getSetIns().response.data.awvEnvounter.Provider.fname + " " + getSetIns().response.data.awvEnvounter.Provider.lname;
                    getAddIns().orderingProvider.speciality = getSetIns().response.data.awvEnvounter.Provider.specialty;
                } else if (getSetIns().isValidRendPro()) {
                    getAddIns().orderingProvider.id = getSetIns().response.data.renderingProvider.userId;
                    getAddIns().orderingProvider.name = getSetIns().response.data.renderingProvider.name;
                    getAddIns().orderingProvider.speciality = getSetIns().response.data.renderingProvider.specialty;
                } else
                    setDefaultOrdPro(true);
                // A valid encounter location overrides the location chosen above.
                if (getSetIns().isValidEncounterLocation())
                    getAddIns().location = getSetIns().response.data.awvEnvounter.location;
            } else
                setDefaultOrdPro(false);
        }

        // add the tests passed in from obstetrics
        if (isFromObstetrics())
            populateProcedures(mObstetricTestList);
    }

    /**
     * Lab settings singleton: filled by settingsCallBack, or already cached from an earlier load.
     */
    private LabSettingsModel getSetIns() {
        return LabSettingsModel.getInstance();
    }

    /**
     * Falls back to the patient's doctor, else to the current user when that user is a provider;
     * otherwise orderingProvider is left unchanged. fromRendPro picks the user's name field, and
     * false picks toString() instead.
     */
    private void setDefaultOrdPro(boolean fromRendPro) {
        if (AppData.getInstance().isValidPatientDoctor()) {
            getAddIns().orderingProvider.id = AppData.getInstance().getPatientDoctor().userId;
            getAddIns().orderingProvider.name = AppData.getInstance().getPatientDoctor().name;
            getAddIns().orderingProvider.speciality = AppData.getInstance().getPatientDoctor().specialty;
        } else if (ProviderUtil.isUserProvider()) {
            getAddIns().orderingProvider.id = AppData.getInstance().getAppCurrentUser().userId;
            getAddIns().orderingProvider.name = fromRendPro ? AppData.getInstance().getAppCurrentUser().name : AppData.getInstance().getAppCurrentUser().toString();
            getAddIns().orderingProvider.speciality = AppData.getInstance().getAppCurrentUser().speciality;
        }
    }

    /**
     * Singleton holding all form state; every handler in this class reads and writes through it,
     * not through the views.
     */
    private AddLabOrderDataModel getAddIns() {
        return AddLabOrderDataModel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_lab_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        labService = new LabService(getAct());
        mAQuery = new AQuery(getAct(), view);
        mLaboratorySp = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.lab_laboratory_label), R.id.spLaboratery, true, null);
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);
        mBillToSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_bill_to_label), R.id.spBillTo, true, null);
        mDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.lab_date_label), R.id.etDateTime, true, null, false);
        mInsuranceLayout = (LinearLayout) mAQuery.id(R.id.labInsurancesLayout).getView();
        mInsuranceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_insurance);
        LinearLayout orderInfoLayout = (LinearLayout) mAQuery.id(R.id.orderInformationLayout).getView();
        mProceduresLayout = (LinearLayout) mAQuery.id(R.id.addProceduresLayout).getView();
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getString(R.string.lab_ordering_provider_label), true);
        mAssignToAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.assignToAutoTV, getString(R.string.lab_assign_to_label), false);
        ((TextView) orderInfoLayout.findViewById(R.id.tvHeaderTitle)).setText(R.string.lab_order_info_label);
        ((AQuery) mAQuery.id(mDateEt)).clicked(mDateClickListener);
        ((AQuery) mAQuery.id(R.id.etRadiologyDateTime)).clicked(mDateClickListener);

        // The switch and category name let the chosen tests also be saved as a named favourite.
        // mCheckLabName mirrors the switch and decides whether addLabOrder and addLabRadFav send
        // the name.
        mCategoryNameEt = getLabelInputReq("Category Name", R.id.category_name);
        mFavNameSW = getSwitch(mAQuery, R.id.sw_lab_name);
        mFavNameLL = getLinearLayout(R.id.ll_lab_name, mAQuery);

        // The switch state goes into the model as the raw View visibility constant, so it is still
        // there when the screen is rebuilt after the test search.
        mFavNameSW.setOnClickListener(view1 -> {
            int visibility = mFavNameSW.isChecked() ? View.VISIBLE : View.GONE;
            mFavNameLL.setVisibility(visibility);
            getAddIns().categoryCheckValue = visibility;
            mCheckLabName = mFavNameSW.isChecked();
        });
        // View.VISIBLE is 0, so this shows the name row and puts back the category name saved
        // before opening the search. categoryName is then reset to NONE, so a later rebuild does
        // not put it back again.
        if (getAddIns().categoryCheckValue == 0) {
            mFavNameLL.setVisibility(View.VISIBLE);
            mCategoryNameEt.setText(getAddIns().categoryName);
            getAddIns().categoryName = NONE;
        }
        // Sign is hidden here for obstetric flows, but the block below makes it visible again for
        // an existing unsigned order.
        if (isFromObstetrics())
            goneView(mAQuery, R.id.btn_reply_fax);
        // Save/Update keeps the order's signed state: an edit of a signed order is resent signed,
        // and a new order is sent unsigned. The favourite request follows at once without waiting
        // for the order result.
        mAQuery.id(R.id.btn_forward_fax).getButton().setOnClickListener(view12 -> {
            if (validateForm()) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getString(mSelectedLabOrder == null ? R.string.lab_save_order_confirm_msg : R.string.lab_update_order_confirm_msg), true, selected -> {
                    if (DialogUtil.isAccept(selected)) {
                        addLabOrder(mSelectedLabOrder != null && mSelectedLabOrder.signed);
                        addLabRadFav();
                    }
                });
            }
        });
        // An extracted order carries an order object but is labelled as new (Save, add title). A
        // real edit shows Update and its order number.
        if (mSelectedLabOrder != null) {
            if (mSelectedLabOrder.fromExtraction) {
                mAQuery.id(R.id.btn_forward_fax).getButton().setText("Save");
                setTitleBarBelowText(getString(R.string.lab_add_order_title));
            } else {
                mAQuery.id(R.id.btn_forward_fax).getButton().setText("Update");
                setTitleBarBelowText(getString(R.string.lab_update_order_title));
                ((AQuery) mAQuery.id(R.id.tvAlternativeHeader)).text(getString(R.string.lab_order_no_label) + " " + mSelectedLabOrder.orderNumber);
            }
            // Sign stays available only while the existing order is unsigned.
            if (!mSelectedLabOrder.signed) {
                ((AQuery) mAQuery.id(R.id.btn_reply_fax)).visibility(View.VISIBLE);
            } else {
                ((AQuery) mAQuery.id(R.id.btn_reply_fax)).visibility(View.GONE);
            }
        } else {
            setTitleBarBelowText(getString(R.string.lab_add_order_title));
            mAQuery.id(R.id.btn_forward_fax).getButton().setText("Save");
        }
        mAQuery.id(R.id.btn_link_patient).getButton().setText("Cancel");
        mAQuery.id(R.id.btn_reply_fax).getButton().setText("Sign");
        ((AQuery) mAQuery.id(R.id.btn_reply_fax)).clicked(view13 -> {
            // Sign runs the same validation and always submits with signed set to true.
            if (validateForm()) {
                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, getString(mSelectedLabOrder != null ? R.string.lab_update_sign_confirm_msg : R.string.lab_save_sign_confirm_msg), field -> {
                    if (DialogUtil.isAccept(field)) {
                        addLabOrder(true);
                        addLabRadFav();
                    }
                });
            }
        });
        mAQuery.id(R.id.btn_link_patient).getButton().setOnClickListener(view14 -> popupBack());
        // Cached settings fill the form at once; otherwise initializeAll waits for
        // settingsCallBack.
        if (getSetIns().isValidResponse())
            initializeAll();
        else
            labService.getLabSettings(getPatPid(), LabsUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), new CallBack(this, "settingsCallBack"), true);
        mLocationEt.setOnClickListener(view15 -> shownLocationDialog());
    }

    /**
     * Needs both the bound views and a settings response. It fills the spinners, tests, health
     * conditions and provider fields from the model. The goal section shows only for encounters of
     * type "ccm", and the goal list is editable only when no goal is preselected and the direction
     * is care plan or from CCM.
     */
    private void initializeAll() {
        initializeSpinners();
        populateTestList();
        setupHealthConditionsList();
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV, true);
        setAutoCompleteFields(mAssignToAutoTv, R.id.assignToAutoTV, false);
        showProvider(true);
        showProvider(false);
        if (getSetIns().isValidResponse() && getSetIns().isValidEncounterType() && getSetIns().response.data.awvEnvounter.type.equalsIgnoreCase("ccm"))
            ((AQuery) mAQuery.id(R.id.linkGoalLayout)).visibility(View.VISIBLE);
        else
            ((AQuery) mAQuery.id(R.id.linkGoalLayout)).visibility(View.GONE);
        if (mSelectedGoal != null)
            GoalUtil.populateLinkedGoalList(getAct(), mAQuery, false, mNavigationDirection);
        else
            GoalUtil.populateLinkedGoalList(getAct(), mAQuery, mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN) || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM), mNavigationDirection);
    }

    private void setInsuranceRvAdapter(ArrayList<InsuranceMeta> arrayList) {
        // An invalid list leaves the previous adapter in place.
        if (Util.isValidList(arrayList)) {
            InsuranceRVAdapter insuranceRVAdapter = new InsuranceRVAdapter(getAct(), arrayList);
            mInsuranceRv.setAdapter(insuranceRVAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mInsuranceRv);
        }
    }

    /**
     * In the obstetric flow the lab passed to search is built from the arguments, not from the
     * spinner selection.
     */
    private LabSettingsModel.Lab getSelectedLab() {
        if (isFromObstetrics()) {
            LabSettingsModel.Lab lab = new LabSettingsModel.Lab();
            lab.ppid = mObsLabId;
            lab.name = mObsLabName;
            return lab;
        } else
            return getAddIns().lab;
    }

    /**
     * Sets up the Tests header with its add, favourite and recent actions, then shows the selected
     * tests. Adding needs a lab except in obstetric flows. The typed category name goes into the
     * model first so onViewCreated can restore it after returning.
     */
    private void populateTestList() {
        ((TextView) mProceduresLayout.findViewById(R.id.addBarrierPlusTitleTv)).setText(TextUtils.getTextWithRedStar("Tests"));
        mProceduresLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(v -> {
            Logger.log("mProceduresLayout Add Layout");
            if (!isFromObstetrics() && !getAddIns().isValidLab())
                showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_lab_label)));
            else {
                if (TextUtils.validateInputField(mCategoryNameEt))
                    getAddIns().categoryName = TextUtils.getFieldText(mCategoryNameEt);
                BaseActivity.replaceFragmentByTag(getAct(), LabSearchFragment.newInstance(getSelectedLab()));
            }
        });
        mProceduresLayout.findViewById(R.id.lab_recent_img_view).setVisibility(View.VISIBLE);
        mProceduresLayout.findViewById(R.id.lab_fav_list_img_view).setVisibility(View.VISIBLE);
        mProceduresLayout.findViewById(R.id.lab_fav_list_img_view).setOnClickListener(v -> {
            Logger.log("mProceduresLayout Fav Lab Test");
            handleFavAndRecent(true);
        });
        mProceduresLayout.findViewById(R.id.lab_recent_img_view).setOnClickListener(v -> {
            Logger.log("mProceduresLayout Recent Lab Test");
            handleFavAndRecent(false);
        });
        // Looked up again on each call, because the remove handler in populateLabTests calls this
        // method again to redraw the section.
        mProceduresRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addProceduresLayout);
        populateLabTests();
    }

    private boolean mCheckLabName = false;

    /**
     * The adapter is cleared first, so removing the last test leaves no stale rows. The cross
     * button removes the matching item from selectedTests and rebuilds the section. Tapping a row
     * opens its detail screen.
     */
    private void populateLabTests() {
        mProceduresRv.setAdapter(null);
        if (getAddIns().isValidTests()) {
            ListCrossViewAdapter crossViewAdapter = new ListCrossViewAdapter(getAct(), LabsUtil.getLabsObservationData(), object -> {
                LabObservation dataItem = (LabObservation) object.dataItem;
                if (getAddIns().selectedTests.indexOf(dataItem) != -1) {
                    getAddIns().selectedTests.remove(dataItem);
                    populateTestList();
                }
            });
            mProceduresRv.setAdapter(crossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mProceduresRv);
            crossViewAdapter.setRadiologyItemClickListener(crossItemData -> onLabTestItemClick((LabObservation) crossItemData.dataItem));
        }
    }

    /**
     * Keeps the tapped test in a field so the done listener edits that same object in
     * selectedTests. Instructions and specimen date are always copied. Unit, volume, collected-at,
     * diet, urgency and specimen are copied only when valid, so invalid ones keep their old
     * values.
     */
    private void onLabTestItemClick(LabObservation mSelectedTest) {
        this.mSelectedTest = mSelectedTest;
        LabTestDetailFragment fragment = LabTestDetailFragment.newInstance(isFromOrders, mNavigationDirection, mSelectedLabOrder, mSelectedTest);
        fragment.setDoneListener(() -> {
            this.mSelectedTest.testInstructions = AddTestDetailModel.getInstance().testInstructions;
            this.mSelectedTest.patientInstructions = AddTestDetailModel.getInstance().patientInstructions;
            this.mSelectedTest.specimenCollectedDate = AddTestDetailModel.getInstance().specimenDate;
            if (AddTestDetailModel.getInstance().isValidUnite())
                this.mSelectedTest.volumeUnit = AddTestDetailModel.getInstance().unite.key;
            if (AddTestDetailModel.getInstance().isValidVolume())
                this.mSelectedTest.volume = AddTestDetailModel.getInstance().volume;
            if (AddTestDetailModel.getInstance().isValidCollectedAt())
                this.mSelectedTest.collectedAt = AddTestDetailModel.getInstance().collectedAt.key;
            if (AddTestDetailModel.getInstance().isValidDiet())
                this.mSelectedTest.diet = AddTestDetailModel.getInstance().diet.key;
            if (AddTestDetailModel.getInstance().isValidUrgency())
                this.mSelectedTest.urgency = AddTestDetailModel.getInstance().urgency.key;
            if (AddTestDetailModel.getInstance().isValidSpecimen())
                this.mSelectedTest.specimen = AddTestDetailModel.getInstance().specimen.key;

            // Health conditions are replaced as a whole: the objects and their id string together,
            // or both reset to empty.
            if (AddTestDetailModel.getInstance().isValidSelectedHealthCond()) {
                this.mSelectedTest.associateDiagnosis = AddTestDetailModel.getInstance().selectedHealthCond;
                this.mSelectedTest.healthConditions = AssociateProblemsUtil.getProblemIds(AddTestDetailModel.getInstance().selectedHealthCond);
            } else {
                this.mSelectedTest.associateDiagnosis = new ArrayList<>();
                this.mSelectedTest.healthConditions = NONE;
            }
        });
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
    }

    /**
     * Needs an ordering provider and a lab, then loads favourite or recent tests for the current
     * user and lab ppid. The callback opens the matching dialog, or shows a toast when there is no
     * data.
     */
    private void handleFavAndRecent(boolean isFav) {
        if (!getAddIns().isValidOrderingProvider()) {
            showToast("Please select ordering provider first");
            return;
        }
        if (!getAddIns().isValidLab()) {
            showToast("Please choose " + getStr(R.string.lab_laboratory_label) + " first");
            return;
        }
        LabsUtil.getInstance().loadLabTests(getAct(), AppData.getInstance().getAppUserId(), getAddIns().lab.ppid, true, isFav, () -> {
            if (isFav) {
                if (LabTestFavDataModel.getInstance().isValidData()) {
                    if (LabTestFavDataModel.getInstance().isValidData())
                        showLabDialog();
                } else
                    showToast("No Favourite Lab Found");
            } else {
                if (LabTestRecentDataModel.getInstance().isValidData())
                    showRecentLabDialog();
                else
                    showToast("No Recent Lab Found");
            }
        });
    }

    private ArrayList<?> getClonedTests() {
        return getAddIns().getClonedTest();
    }

    /**
     * The picker callback first clears the current list, then replaces it with the result; a null
     * result leaves the list empty. The null check after registration gives the adapter below a
     * list to read.
     */
    private void setupHealthConditionsList() {
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, getAddIns().selectedHealthCond, responceList -> {
            getAddIns().selectedHealthCond.clear();
            if (responceList != null) {
                getAddIns().selectedHealthCond = responceList;
                AssociateProblemsUtil.setHealthConditionData(responceList);
            }
            setHealthConditionsAdapter();
        }, AWVUtil.InterventionDirection.FROM_ADD_LAB_ORDER);
        mHealthConditionList = Util.getListViewWithEmptyView(mAQuery, R.id.addHealthCondLayout);
        if (getAddIns().selectedHealthCond == null)
            getAddIns().selectedHealthCond = new ArrayList<>();
        setHealthConditionsAdapter();

    }

    /**
     * Shows the general service message and closes the screen only when the general code is valid.
     */
    public void signOrderCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid())
            popupBack();
    }

    /**
     * Binds only a non-empty list. The list callback replaces the model list and resizes the
     * ListView to fit its rows.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(getAddIns().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealthConditionList, getAddIns().selectedHealthCond, responseList -> {
                getAddIns().selectedHealthCond = responseList;
                Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
            });
        }
    }

    /**
     * Builds the provider search adapter, with suggestions from CCMUtil.getSuggestionList for the
     * typed text. A picked item copies id, name and specialty into the ordering or assigned
     * provider, then showProvider swaps the text field for the provider card.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView autoCompleteTextView, int et_id, final boolean isOrderingProvider) {
        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl(NONE, NONE);
        autoCompleteUtil.setParams(getAct(), mAQuery, url, et_id, (search, returnListener) -> returnListener.setRequiredData(CCMUtil.getSuggestionList(search)));
        autoCompleteTextView.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoCompleteTextView, object -> {
            KeyBoardUtil.hideKeyboard(mLocationEt);
            if (isOrderingProvider) {
                getAddIns().orderingProvider.id = object.id;
                getAddIns().orderingProvider.name = object.name;
                getAddIns().orderingProvider.speciality = object.speciality;
            } else {
                getAddIns().assignedTo.id = object.id;
                getAddIns().assignedTo.name = object.name;
                getAddIns().assignedTo.speciality = object.speciality;
            }
            showProvider(isOrderingProvider);
        });
    }

    /**
     * Switches between the autocomplete field and a provider card. With no valid provider, the
     * card hides and an emptied field shows. Otherwise the card shows the name, an image loaded by
     * the provider id, and a remove button.
     */
    private void showProvider(final boolean isOrderingPro) {
        View providerLayout;
        if (isOrderingPro)
            providerLayout = mAQuery.id(R.id.llOrderingAutoTv).getView();
        else
            providerLayout = mAQuery.id(R.id.llAssignToAutoTv).getView();
        if (isOrderingPro) {
            if (!getAddIns().isValidOrderingProvider()) {
                providerLayout.setVisibility(View.GONE);
                ((AQuery) mAQuery.id(R.id.orderingProviderAutoTV)).visibility(View.VISIBLE);
                mOrderingAutoTv.setText("");
                return;
            } else {
                ((AQuery) mAQuery.id(R.id.orderingProviderAutoTV)).visibility(View.GONE);
                providerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (!getAddIns().isValidAssignTo()) {
                providerLayout.setVisibility(View.GONE);
                ((AQuery) mAQuery.id(R.id.assignToAutoTV)).visibility(View.VISIBLE);
                mAssignToAutoTv.setText("");
                return;
            } else {
                providerLayout.setVisibility(View.VISIBLE);
                ((AQuery) mAQuery.id(R.id.assignToAutoTV)).visibility(View.GONE);
            }
        }
        RoundedImageView ivProvider = providerLayout.findViewById(R.id.imgSearchedProvider);
        TextView tvProviderName = providerLayout.findViewById(R.id.tvSearchedProviderName);
        TextView tvSpecality = providerLayout.findViewById(R.id.tvSearchedProviderRole);
        tvSpecality.setVisibility(View.GONE);

        if (isOrderingPro)
            tvProviderName.setText(TextUtils.getFormatTextNA(getAddIns().orderingProvider.name));
        else
            tvProviderName.setText(TextUtils.getFormatTextNA(getAddIns().assignedTo.name));

        providerLayout.findViewById(R.id.imgCrossProvider).setOnClickListener(view -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int selected) {
                // Only position 0 from the dialog removes the provider. It is replaced by an empty
                // RadiologyProvider, so later reads of id and name do not hit null.
                if (selected == 0) {
                    if (isOrderingPro)
                        getAddIns().orderingProvider = new RadiologyProvider();
                    else
                        getAddIns().assignedTo = new RadiologyProvider();
                    showProvider(isOrderingPro);
                }
            }
        }));

        if (isOrderingPro)
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(getAddIns().orderingProvider.id), ivProvider, R.drawable.male_contact_picture_circle);
        else
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(getAddIns().assignedTo.id), ivProvider, R.drawable.male_contact_picture_circle);
    }

    /**
     * Checks, in order: date text, tests, bill-to, a primary insurance when billing insurance,
     * location, each test's mandatory questions, then ordering provider. It stops at the first
     * failure with a toast, so only one message shows at a time.
     */
    private boolean validateForm() {
        if (mDateEt.getText().toString().isEmpty()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_date_label)));
            return false;
        }
        if (!getAddIns().isValidTests()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_selected_test_to_label)));
            return false;
        }
        if (!getAddIns().isValidBillTo()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_bill_to_label)));
            return false;
        }
        // Primary means an insurance type equal to "P", ignoring case. With bill-to Insurance and
        // no "P" entry, saving is blocked with the primary-insurance message.
        if (getAddIns().billTo.equalsIgnoreCase("Insurance")) {
            boolean primaryInsurance = false;
            for (InsuranceMeta insuranceMeta : getAddIns().selectedInsuranceList) {
                if (insuranceMeta.type.equalsIgnoreCase("P")) {
                    primaryInsurance = true;
                    break;
                }
            }
            if (!primaryInsurance) {
                showToast(getString(R.string.lab_select_primary_msg));
                return false;
            }
        }
        if (!getAddIns().isValidLocation()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_location_label)));
            return false;
        }
        if (!getAddIns().isValidTests()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_test_label)));
            return false;
        }
        for (LabObservation labObservation : getAddIns().selectedTests) {
            if (!labObservation.isAllMandatoryAnswered()) {
                showToast("Please Answer to the Mandatory Questions of Tests");
                return false;
            }
        }
        if (!getAddIns().isValidOrderingProvider()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_ordering_provider_label)));
            return false;
        }
        return true;
    }

    /**
     * Builds the save request from the model and posts it; the response goes to
     * addLabOrderCallback. Nothing is sent unless bill-to is valid.
     */
    private void addLabOrder(boolean signed) {
        if (getAddIns().isValidBillTo()) {
            try {
                String healthConditionIds = NONE;
                String date = NONE;
                healthConditionIds = AssociateProblemsUtil.getProblemIds(getAddIns().selectedHealthCond);
                date = getAddIns().date;

                JSONObject params = new JSONObject();
                params.put("pid", mSelectedPatient.pid);
                // The id is sent only when the model has one, which initModelFromEdit copies from
                // an existing order.
                if (getAddIns().id != null) {
                    params.put("id", getAddIns().id);
                }
                // Falls back to the obstetric lab id when no lab with a valid ppid is selected.
                params.put("lab_ppid", getValidLabId());
                params.put("order_datetime", date);
                params.put("ordering_provider_id", getAddIns().orderingProvider.id);
                if (getAddIns().isValidLocation())
                    params.put("location_id", getAddIns().location.id);
                // An unassigned order sends "0" rather than leaving the field out.
                if (getAddIns().isValidAssignTo())
                    params.put("assign_to", getAddIns().assignedTo.id);
                else
                    params.put("assign_to", "0");
                params.put("bill_to", getAddIns().billTo);
                if (signed)
                    params.put("signed", "1");
                else
                    params.put("signed", "0");
                // Each insurance is turned into JSON with Gson and parsed back into a JSONObject.
                // An entry that fails is logged and skipped, and the key is left out when no entry
                // remains.
                if (getAddIns().isValidInsurance() && TextUtils.areTwoStringEqualIgnoreCase(AddLabOrderDataModel.getInstance().billTo, "Insurance")) {
                    JSONArray jsonArray = new JSONArray();
                    for (InsuranceMeta insuranceMeta : getAddIns().selectedInsuranceList) {
                        try {
                            JSONObject object = new JSONObject(GsonUtil.getGson().toJson(insuranceMeta));
                            jsonArray.put(object);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                    if (jsonArray.length() > 0) {
                        params.put("bill_to_details", jsonArray);
                    }
                }

                params.put("health_conditions", healthConditionIds);
                params.put("created_by", AppData.getUserId());
                if (getAddIns().isValidTests()) {
                    new GsonBuilder().create();
                    if (ListUtil.isValidArrayList(getAddIns().selectedTests)) {
                        JSONArray testsArray = new JSONArray();
                        for (LabObservation obj : getAddIns().selectedTests) {
                            testsArray.put(GsonUtil.getJSONObj(obj));
                        }
                        // With the favourite switch on, the order request also carries the
                        // category name and type "lab".
                        if (mCheckLabName) {
                            params.put("name", mCategoryNameEt.getText().toString());
                            params.put("type", "lab");
                        }
                        params.put("LabTests", testsArray);
                    }
                }
                // The encounter comes from the direction; when that is empty and an order is being
                // edited, the order's own encounter is used instead.
                String encounterId = LabsUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection);
                if (encounterId.isEmpty() && mSelectedLabOrder != null)
                    encounterId = mSelectedLabOrder.getEncounter();
                params.put("patient_goals", GoalUtil.getLinkedGoalIds());
                params.put("encounter", encounterId);

                // Orders from the TCM flow are linked to the current discharge record as their
                // entity.
                if (TCMUtil.isFromTCM(mNavigationDirection)) {
                    params.put("entity", TCMUtil.TCM_ENTITY);
                    params.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
                }
                labService.saveLabOrder(encounterId, params, new CallBack(this, "addLabOrderCallback"), true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the selected tests as a named lab favourite for the current user only, using the same
     * lab id as the order. It runs only when the switch is on and tests are selected.
     */
    private void addLabRadFav() {
        if (mCheckLabName && getAddIns().isValidTests()) {
            try {
                JSONObject params = new JSONObject();
                params.put("id", "");
                params.put("source_id", getValidLabId());
                params.put("all_providers", "false");
                params.put("providers", AppData.getUserId());
                if (getAddIns().isValidTests()) {
                    new GsonBuilder().create();
                    if (ListUtil.isValidArrayList(getAddIns().selectedTests)) {
                        JSONArray testsArray = new JSONArray();
                        for (LabObservation obj : getAddIns().selectedTests) {
                            JSONObject jsonObject = GsonUtil.getJSONObj(obj);
                            // The isChecked key is removed from each test's JSON before it goes
                            // into the favourite request.
                            jsonObject.remove("isChecked");
                            testsArray.put(jsonObject);
                        }
                        params.put("tests", testsArray);
                    }
                }
                params.put("name", mCategoryNameEt.getText().toString());
                params.put("type", "lab");
                labService.addLabRadFav(params, new CallBack(this, "addLabRadFavCallBack"), false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * On a valid code: clears the model, records the new id for the encounter history and transfer
     * data, refreshes extracted labs for extracted orders from a provider note, and closes the
     * screen. The service message is shown whether or not the code is valid.
     */
    public void addLabOrderCallback(Object caller, Object response) {
        SaveLabOrderModel.getInstance().setList((SaveLabOrderModel) response);
        if (ServiceUtil.isValidCode(SaveLabOrderModel.getInstance().response.code)) {
            getAddIns().onClear();
            if (SaveLabOrderModel.getInstance().isValidResponse()) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, SaveLabOrderModel.getInstance().getId());
                setTransferData(SaveLabOrderModel.getInstance().getId());
            }
            // Only an extracted order reached from a provider note clears the parsed labs list and
            // updates the extraction state for the current encounter.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection) && mSelectedLabOrder != null && mSelectedLabOrder.fromExtraction) {
                if (ParseDataListModel.getInstance().isValidLabsList())
                    ParseDataListModel.getInstance().response.data.labsList.clear();
                if (isValidAct())
                    EncounterServicesUtil.getInstance().updateExtractedLab(getAct(), EncounterUtil.encounterId, false, () -> {
                    });
            }
            popupBack();
        }
        showToast(ServiceUtil.getServiceMsg(SaveLabOrderModel.getInstance().response.message));
    }

    /**
     * Stores the favourite response; no message or screen change follows.
     */
    public void addLabRadFavCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
    }

    /**
     * The spinners must have adapters before prepopulateData writes their text.
     */
    private void initializeSpinners() {
        setLaboratorySpinner();
        setSpinnerAdapter(mBillToSp, LabsUtil.getBillToList());
        prepopulateData();
    }

    /**
     * With no labs the selection is cleared. Editing a non-extracted order locks the lab spinner
     * so the lab cannot change.
     */
    public void setLaboratorySpinner() {
        if (getSetIns().isValidLabs())
            SpinnerUtil.setSpinnerAdapter(getAct(), mLaboratorySp, SpinnerUtil.getSpinnerData(getSetIns().response.data.labs), spinnerData -> {
                if (spinnerData.dataItem instanceof LabSettingsModel.Lab)
                    getAddIns().lab = (LabSettingsModel.Lab) spinnerData.dataItem;
            });
        else
            clearLabSelection();
        if (mSelectedLabOrder != null && !mSelectedLabOrder.fromExtraction)
            SpinnerUtil.disableSpinner(getAct(), mLaboratorySp);
    }

    private void clearLabSelection() {
        getAddIns().lab = null;
        SpinnerUtil.setSpinnerAdapter(getAct(), mLaboratorySp, SpinnerUtil.getSpinnerData(new ArrayList<>()));
        mLaboratorySp.setText(NONE);
    }

    /**
     * Copies the model into the form after a 350 ms delay on the UI handler. The lab text comes
     * from the model lab, else the obstetric name, else blank. Bill-to "Insurance" or "Client"
     * also redraws the insurance section.
     */
    private void prepopulateData() {
        mUiHandler.postDelayed(() -> {
            if (getAddIns().isValidLab())
                mLaboratorySp.setText(TextUtils.makeFirstLetterCapital(getAddIns().lab.value));
            else if (isFromObstetrics())
                SpinnerUtil.setSpinnerDefaultData(mLaboratorySp, mObsLabName);
            else
                SpinnerUtil.setSpinnerDefaultData(mLaboratorySp, NONE);
            if (getAddIns().isValidBillTo()) {
                mBillToSp.setText(TextUtils.makeFirstLetterCapital(getAddIns().billTo));
                if (getAddIns().billTo.equalsIgnoreCase("Insurance") || getAddIns().billTo.equalsIgnoreCase("Client"))
                    updateInsuranceLayout(false);
            } else
                mBillToSp.setText("");
            if (getAddIns().isValidLocation())
                mLocationEt.setText(TextUtils.makeFirstLetterCapital(getAddIns().location.name));
            else
                mLocationEt.setText(NONE);
            // Stored as "yyyy-MM-dd HH:mm" and shown as "MM/dd/yyyy h:mm a"; for example a stored
            // time of 14:30 shows as 2:30 PM.
            mDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", getAddIns().date));
            mAssignToAutoTv.setText(NONE);
        }, 350);
    }

    /**
     * Only bill-to items (type 1) are handled. Insurance shows the list or opens the picker. Any
     * other option hides the list and clears the chosen insurances. billTo is then set from the
     * option key.
     */
    private void setSpinnerAdapter(MaterialSpinner spinner, ArrayList<LabSpData> arrayList) {
        LabSpinnerAdapter adapter = new LabSpinnerAdapter(android.R.layout.simple_spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemClickListener((view, mView, position, id) -> {
            LabSpData item = (LabSpData) view.getItemAtPosition(position);
            LabSpData.setEncDataType(item);
            if (item.type == 1) {
                if (item.toString().equalsIgnoreCase("Insurance")) {
                    updateInsuranceLayout(true);
                } else {
                    mInsuranceLayout.setVisibility(View.GONE);
                    if (getAddIns().selectedInsuranceList != null)
                        getAddIns().selectedInsuranceList.clear();
                }
                getAddIns().billTo = ((LabSettingsModel.LabOption) item.item).key;
            }
        });
    }

    /**
     * Shows the list when insurances are chosen. Otherwise it hides the list and opens the picker
     * only when the user has just chosen Insurance in the spinner.
     */
    private void updateInsuranceLayout(boolean isSpinnerSelected) {
        if (getAddIns().isValidInsurance()) {
            mInsuranceLayout.setVisibility(View.VISIBLE);
            setInsuranceRvAdapter(getAddIns().selectedInsuranceList);
        } else {
            mInsuranceLayout.setOnClickListener(null);
            mInsuranceLayout.setVisibility(View.GONE);
            if (isSpinnerSelected)
                setInsuranceListner();
        }
    }

    /**
     * Opens the insurance list with the current choices. On done it keeps only the selected
     * entries, sorted by type text, refilling the model list in place so an adapter holding that
     * list sees the change. billTo is cleared when the returned list fails
     * ListUtil.isValidArrayList.
     */
    private void setInsuranceListner() {
        InsuranceListFragment fragment = InsuranceListFragment.newInstance(CCMMetaModel.getInstance().response.data.insuranceList, getAddIns().selectedInsuranceList);
        fragment.setDiagnosisDoneListener(dataList -> {
            Logger.log("onDoneClick");
            ArrayList<InsuranceMeta> selectedList = new ArrayList<>();
            if (dataList != null) {
                for (InsuranceMeta responseObj : dataList) {
                    if (responseObj.selected)
                        selectedList.add(responseObj);
                }
            }
            getAddIns().selectedInsuranceList.clear();
            // Null entries compare as equal, and getValidText keeps a null type from breaking
            // compareTo.
            Collections.sort(selectedList, (o1, o2) -> {
                if (o1 != null && o2 != null)
                    return TextUtils.getValidText(o1.type).compareTo(TextUtils.getValidText(o2.type));
                return 0;
            });
            getAddIns().selectedInsuranceList.addAll(selectedList);
            if (!ListUtil.isValidArrayList(dataList))
                getAddIns().billTo = null;
            updateInsuranceLayout(false);
        });
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
    }

    /**
     * Stores the settings response and builds the form only on a valid code; otherwise the form
     * stays unfilled.
     */
    public void settingsCallBack(Object caller, Object response) {
        getSetIns().setList((LabSettingsModel) response);
        if (ServiceUtil.isValidCode(getSetIns().response.code))
            initializeAll();
    }

    @Override
    public void onPause() {
        hideTitleBarBelowTv();
        super.onPause();
    }

    @Override
    public void showHideKeyboard(boolean toShow) {
        handleKeyboard(toShow, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
    }

    private void shownLocationDialog() {
        // Prefers lab-specific locations when valid, else the general list, and preselects the
        // current location. The first selected entry becomes the model location.
        if (getSetIns().isValidLocations() || getSetIns().isValidLocationLabs()) {
            ArrayList<LabSettingsModel.Location> defaultList = new ArrayList<>();
            if (getAddIns().isValidLocation())
                defaultList.add(getAddIns().location);
            LocationUtil.loadLocationSearchDialog(this, getSetIns().isValidLocationLabs() ? getSetIns().response.data.locationLabs : getSetIns().response.data.locations, defaultList, true, true, selectedList -> {
                try {
                    if (ListUtil.isValidList(selectedList)) {
                        LabSettingsModel.Location selectedLocation = (LabSettingsModel.Location) selectedList.get(0);
                        getAddIns().location = selectedLocation;
                        mLocationEt.setText(selectedLocation != null ? selectedLocation.name : "Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    private final View.OnClickListener mInsuranceClickListener = view -> setInsuranceListner();
    /**
     * Opens the time and date pickers on the date field. When the time is set, the field text in
     * "MM/dd/yyyy HH:mm" is saved in storage format, then shown again in 12-hour display format,
     * for example 14:30 as 2:30 PM.
     */
    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mDateEt, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, false);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String currentDateTimeStr = mDateEt.getText().toString();
                getAddIns().date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", currentDateTimeStr);
                mDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", getAddIns().date));
            });
        }
    };

    /**
     * Spinner adapter that reads its titles from LabsUtil.getTitle. Dropdown rows use a custom
     * layout with black text, and a null title leaves a reused row's old text in place.
     */
    private class LabSpinnerAdapter extends ArrayAdapter<LabSpData> {
        private final int mResourceId;
        private final ArrayList<LabSpData> mObjects;

        LabSpinnerAdapter(int resourceId, ArrayList<LabSpData> objArray) {
            super(getAct(), resourceId, objArray);
            mObjects = objArray;
            mResourceId = resourceId;
        }

        @Override
        public LabSpData getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(mResourceId, parent, false);
            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(LabsUtil.getTitle(getItem(position)));
            // Padding is in pixels: 15 left and right, 30 top and bottom.
            tv.setPadding(15, 30, 15, 30);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.spinner_item, parent, false);
            String title = LabsUtil.getTitle(getItem(position));
            if (title != null) {
                TextView tvTitle = convertView.findViewById(R.id.tvTitle);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setText(title);
            }
            return convertView;
        }
    }

    /**
     * dataList is the model's selectedInsuranceList itself, passed in by setInsuranceRvAdapter.
     * That is why removing from the model and notifying updates the row count.
     */
    private class InsuranceRVAdapter extends RecyclerView.Adapter<InsuranceRVAdapter.RowViewHolder> {
        private final ArrayList<InsuranceMeta> dataList;
        private final FragmentActivity mContext;

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView insuranceName;
            ImageView imgCross;

            public RowViewHolder(View itemView) {
                super(itemView);
                insuranceName = itemView.findViewById(R.id.tv_insurance_name);
                imgCross = itemView.findViewById(R.id.img_cross);
            }
        }

        public InsuranceRVAdapter(FragmentActivity context, ArrayList<InsuranceMeta> data) {
            dataList = data;
            mContext = context;
        }

        @Override
        public InsuranceRVAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_add_insurance_list_item, parent, false);
            return new RowViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(InsuranceRVAdapter.RowViewHolder holder, final int position) {
            final InsuranceMeta rowData = dataList.get(position);

            // The label is the 1-based position plus the type ordinal, then the plan name in a
            // different font. The second row starts with "2 - ".
            holder.insuranceName.setText(TextUtils.getDifferentFontText((position + 1) + " - " + rowData.typeOrdinal, rowData.planName));

            holder.imgCross.setOnClickListener(view -> DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, (DialogOptionCallBack) which -> {
                if (DialogUtil.isAccept(which)) {
                    getAddIns().selectedInsuranceList.remove(rowData);
                    notifyDataSetChanged();
                }
            }));

            // Tapping a row reopens the insurance picker with the current choices.
            holder.itemView.setOnClickListener(view -> setInsuranceListner());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Case-insensitive match of the navigation direction against the obstetric direction.
     */
    private boolean isFromObstetrics() {
        return TextUtils.areTwoStrEqIgnore(mNavigationDirection, LabsUtil.DIRECTION_OBSTETRIC);
    }

    /**
     * The selected lab's ppid wins. Otherwise the obstetric lab id is used, which is NONE outside
     * that flow.
     */
    private String getValidLabId() {
        if (getAddIns().lab != null && TextUtils.isValidValues(getAddIns().lab.ppid))
            return getAddIns().lab.ppid;
        else
            return mObsLabId;
    }

    /**
     * Appends to the selected tests rather than replacing them, creating the list when it is
     * invalid. Each test's healthConditionsObjects is copied into associateDiagnosis on the passed
     * objects themselves.
     */
    private void populateProcedures(ArrayList<LabObservation> procedures) {
        if (ListUtil.isValidList(procedures)) {
            if (!getAddIns().isValidTests())
                getAddIns().selectedTests = new ArrayList<>();
            for (LabObservation test : procedures) {
                if (ListUtil.isValidList(test.healthConditionsObjects))
                    test.associateDiagnosis = test.healthConditionsObjects;
            }
            getAddIns().selectedTests.addAll(procedures);
        }
    }

    /**
     * Accept applies the unselected set to the adapter, appends clones of the selected favourites
     * to the model tests, and redraws the list. Cancel just closes.
     */
    public void showLabDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View labOrderDialog = getAct().getLayoutInflater().inflate(R.layout.fragment_lab_fav_show, null);
        builder.setView(labOrderDialog);
        Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(getAct(), labOrderDialog);
        showView(aQuery, R.id.llBottomButtons);
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.recycler_lab_fav_test);
        FavouriteListAdapter listAdapter = new FavouriteListAdapter("", getAct(), LabTestFavDataModel.getInstance().response.data, false);
        recyclerView.setAdapter(listAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);

        ((AQuery) aQuery.id(R.id.btnSave).text("Accept")).clicked(view -> {
            listAdapter.getDataCheckTestList(listAdapter.getUnselected(), false);
            getAddIns().addTests(LabRadiologyUtil.getClonedFavList(listAdapter.getSelectedChild(), false));
            populateLabTests();
            dialog.dismiss();
        });

        ((AQuery) aQuery.id(R.id.btnCancel)).clicked(view -> dialog.dismiss());
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Same flow as the favourites dialog, plus a select-all box whose start state reflects whether
     * every recent item is already checked. Toggling it updates every item.
     */
    public void showRecentLabDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View labOrderDialog = getAct().getLayoutInflater().inflate(R.layout.fragment_lab_recent_show, null);
        builder.setView(labOrderDialog);
        Dialog dialog = builder.create();
        AQuery aQuery = new AQuery(getAct(), labOrderDialog);
        showView(aQuery, R.id.llBottomButtons);

        PNoteSelectAllUtil.showSelectAllChkWithName(aQuery, R.id.check_header_current, "Tests", true);
        ((AQuery) aQuery.id(R.id.check_header_current)).visible();
        CheckBox recentAllCheckBox = PNoteSelectAllUtil.getCheckBox(aQuery, R.id.check_header_current);

        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.recycler_lab_recent_test);

        RecentListAdapter listAdapter = new RecentListAdapter(getAct(), LabTestRecentDataModel.getInstance().response.data, false);
        recyclerView.setAdapter(listAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);
        recentAllCheckBox.setOnClickListener(view -> {
            boolean firstSelected = ((CheckBox) view).isChecked();

            listAdapter.updateAllItemsStatus(firstSelected, false);
        });
        recentAllCheckBox.setChecked(listAdapter.allItemsChecked());
        ((AQuery) aQuery.id(R.id.btnSave).text("Accept")).clicked(view -> {
            listAdapter.getDataCheckTestList(listAdapter.getUnselected(), false);
            getAddIns().addTests(LabRadiologyUtil.getClonedObs(listAdapter.getSelectedChild(), false));
            populateLabTests();
            dialog.dismiss();
        });

        ((AQuery) aQuery.id(R.id.btnCancel)).clicked(view -> dialog.dismiss());
        DialogUtil.show(dialog, getActivity());
    }
}

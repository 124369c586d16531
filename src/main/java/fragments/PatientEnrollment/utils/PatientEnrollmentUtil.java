/*
 * Drives the patient enrollment wizard from one shared instance: it shows the start dialog, sends
 * the start request, and loads or posts every wizard setting through the services. Each loader
 * keeps its caller's listener in a field and passes its result method to CallBack by name. That
 * method stores the response in a shared model singleton, reports success to the listener, and
 * usually clears the field. Start-dialog choices stay on the instance until the start callback
 * reads them; for walk-in enrollments it then opens the wizard itself, and otherwise it only shows
 * the server message. Most loaders answer from their cached model unless a reload is forced.
 */
package fragments.PatientEnrollment.utils;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.stepstone.stepper.PatientEnrollmentDataModel;
import com.stepstone.stepper.VisitStep;

import communication.gcm.NotificationHelper;

import fragments.Demographic.models.NorrilinConfigModel;
import fragments.Demographic.models.AddPlanAddressModel;
import fragments.Demographic.models.SaveInsPlanModel;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.PatientEnrollment.CovidConsents.models.CovidQuestionsToPdfCallBackModel;
import fragments.PatientEnrollment.CovidConsents.models.PatEnrConsentQuestionsData;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.fragments.PatEnrRelationshipFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentProfileFragment;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.fragments.familyIncome.models.PatFamilyIncomeModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentConsentModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDocumentsModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentHistoryModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentPaymentModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientEnrollment.models.AddSelfEnrolledPatientCallBackModel;
import fragments.PatientEnrollment.models.DravemexConfigModel;
import fragments.PatientEnrollment.models.PatEnrListItemData;
import fragments.PatientEnrollment.models.PatEnrRelationshipsModel;
import fragments.PatientEnrollment.models.PatEnrUpdateDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceListModel;
import fragments.PatientEnrollment.models.PatEnrollmentSummaryModel;
import fragments.PatientEnrollment.models.PendingPatientPseRequestModel;
import fragments.PatientEnrollment.models.PseEhrMetaListModel;
import fragments.Patients.models.PatMetaModel;
import fragments.encounter.EncounterBillUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;
import models.Patient;

import talleVia.utils.AppUrls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.DemographicsService;

import util.LocalizationManager;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements ClearAllModelsListener so onClearData can drop the singleton. After that,
 * getInstance() returns a fresh object with default fields, while requests already sent still call
 * back into the old one, since each CallBack was built with that object.
 */
public class PatientEnrollmentUtil implements ClearAllModelsListener {

    private static final String TAG = "PatientEnrollmentUtil::: ";
    /**
     * Label and slug of the synthetic Self entry that showRelationshipPopup puts first in the
     * relationship spinner; choosing it hides the relationship contact section.
     */
    public static final String SELF_TITLE = "Self";
    public static final String SELF_SLUG = "self";
    public static final String COVID_YES = "yes";
    public static final String COVID_NO = "no";
    public static final String COVID_DONT_KNOW = "dont_know";
    /**
     * isDirectionPatEnr compares a direction extra against this value.
     */
    public static final String DIR_PAT_ENR = "direction_pat_self_enr";
    /**
     * Intent extra key under which handlePatEnrNotification stores the wizard uuid for
     * MainActivity.
     */
    public static final String UUID_EXTRA = "uuid_extra";
    /**
     * Sent as the enrollment type. The start callback opens the wizard on this device only when
     * the type equals TYPE_WALK_IN; an at-home start only dismisses the dialogs and shows the
     * server message.
     */
    public static final String TYPE_WALK_IN = "walk_in";
    public static final String TYPE_AT_HOME = "at_home";

    public static final String PROFILE = "Demographics";
    public static final String FAMILY = "Family";
    public static final String INSURANCE = "Insurances";
    public static final String DOCUMENTS = "Documents";
    public static final String HISTORY = "History";
    public static final String CONSENT = "Consent";
    public static final String COPAY = "Copay";
    public static final String SUMMARY = "Summary";

    // Keys for components
    public static final String PAT_ENR_INSURANCES = "insurances";
    /**
     * The start dialog's save handler adds these keys to the components list sent with the start
     * request, in this order: demographics, consents, insurances, histories, family, documents,
     * copay. An empty list is refused before the request.
     */
    public static final String PAT_ENR_DOCUMENTS = "documents";
    public static final String PAT_ENR_DEMOGRAPHICS = "demographics";
    public static final String PAT_ENR_CONSENTS = "consents";
    public static final String PAT_ENR_FAMILY = "family";
    public static final String PAT_ENR_HISTORIES ="histories";
    public static final String PAT_ENR_COPAY = "copay";

    // Strings
    public static final String LOADING_LOCATION_DATA = "Loading location data";
    /**
     * Created on the first getInstance call and set back to null by onClearData.
     */
    private static PatientEnrollmentUtil instance;
    /**
     * Set by callStartWizardApi from the new-enrollment radio button. The walk-in start callback
     * uses it to choose a blank wizard (true) or one filled from the server's saved data for the
     * uuid (false).
     */
    private boolean mIsNewEnrollment;
    private boolean mIsFormCovidConsents;
    /**
     * Each LoadApiListener field here holds the caller waiting on one kind of request until its
     * callback runs. A second request of the same kind made before the first answers replaces the
     * stored listener, so the earlier caller is never told.
     */
    private LoadApiListener mLoadPatMetaListener;
    private LoadApiListener mLoadPatientDataListener;
    private LoadApiListener mLoadPatConsentsListener;
    private LoadApiListener mLoadPatHistoryListener;
    private LoadApiListener mLoadRelationshipsListener;
    private LoadApiListener mLoadPatEnrollmentSummaryListener;
    private LoadApiListener mOnPaymentDataSavedListener;
    private LoadApiListener mOnPaymentChargedListener;
    /** One listener per total asked, in turn: the Family step's two totals are asked at once. */
    private final java.util.Queue<LoadApiListener> mOnTotalIncomeCountListeners = new java.util.LinkedList<>();
    private LoadApiListener mOnCopaySaveListener;
    private LoadApiListener mOnPaymentSaveListener;
    private LoadApiListener mLoadServiceTypeCodeListener;
    /**
     * Location chosen in the start dialog, taken from the passed patient, the practice, the stored
     * enrollment location, a searched patient or the location search. The save handler refuses to
     * start without it, and dismissTempDialog clears it.
     */
    private PatMetaModel.LocationData mSelectedLocation;
    /**
     * Pid sent with the start request; it stays NONE for a new enrollment. The walk-in start
     * callback copies it into AddPatEnrollmentDataModel.
     */
    public String mSelectedPid;
    /**
     * Patient for an update request, either passed to the start dialog or picked in its search
     * field. Null means none, and getPidFromSelectedParForUpdate then returns an empty string.
     */
    private Patient mSelectedPatientForUpdate;
    private LoadApiListener mLoadFattmerchentConfigListener;
    private LoadApiListener mLoadInsurancePriorityListener;
    private LoadApiListener mUpdateWizardLangListener;
    private LoadApiListener mPendingPseRequestListener;
    private EditText mLocationEt;
    /**
     * Start dialog now shown, kept so dismissTempDialog can close it after the start request
     * answers.
     */
    private StartNewPatEnrDialogFragment newPatEnrDialogFrag;
    /**
     * Activity kept across the start and add-plan requests, so their callbacks can show toasts,
     * change the locale and replace fragments after the request returns.
     */
    private FragmentActivity mTempContext = null;
    /**
     * Add-plan dialog kept open while its two requests run; addPlanAddressCallback dismisses it
     * and sets this back to null.
     */
    private Dialog mTempDialog = null;
    /**
     * Latest value reported by the phone mask listener for the start dialog's phone field. The
     * save handler validates and sends this value instead of the field text.
     */
    private String mTempPhoneNumber = "";
    private LoadApiListener mNorrilinConfigListener;
    private LoadApiListener mAddPlanApiListener;
    /**
     * State picked in the add-plan dialog's spinner; its id is sent as the address state.
     */
    PatMetaModel.StateData selectedState;
    /**
     * Reused for every added plan. The plan save fills planId and planName, then
     * addPlanAddressCallback fills the address fields and hands this same object to the listener,
     * so a listener that keeps it must copy the values before the next plan is added.
     */
    private final TempAddedPlanModel mTempAddPlanModel = new TempAddedPlanModel();
    /**
     * Listener for the plan being added. It is stored only after the plan itself saved, so
     * addPlanAddressCallback reaches it only for a plan that exists.
     */
    private AddNewInsuranceListener addNewInsuranceListener;
    /**
     * Working values for showRelationshipPopup. They are reset each time it opens and reach
     * AddPatEnrollmentProfileModel only when Save passes every check.
     */
    private InsUtilModel.Data tempRelationship = null;
    private InsUtilModel.Data tempContactType = null;
    private String mobilePhone;
    private String workPhone;
    private String homePhone;
    private LoadApiListener mQuestionsToPdfListener;
    private static final String KEY_NEW_ENROLLMENT = "key_new_enrollment";
    /**
     * Consents chosen in the start dialog, held as clones so edits in the consent search do not
     * change the listing model. Cleared each time the start dialog is built, and again on save
     * when the consents box is unchecked.
     */
    private final ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> mSelectedConsentsList = new ArrayList<>();
    /**
     * Views of the start dialog built most recently, held here so showConsentDialog and
     * setConsentCountText can update them from outside the fragment.
     */
    private CheckBox cbConsents;
    private TextView mTvConsentCount;
    /**
     * Components chosen for the start request and read by the walk-in callback;
     * onRequestDialogDismiss sets this back to null.
     */
    private ArrayList<String> mSelectedComponents;
    /**
     * Language chosen in the start dialog's spinner, starting as the English string. When it
     * equals the Spanish string, the app locale is switched before the wizard opens.
     */
    private String mSelectedLanguage;
    private InsUtilModel.Data mSelectedCategoryOfService;
    private InsUtilModel.Data mSelectedServiceTypeCode;
    /**
     * Attending physician for the start request. It is preset to the current user when that user
     * is a provider, and the dialog will not submit while it is null.
     */
    private ProviderSearchModel selectedAttendingPhysician;
    /**
     * TYPE_WALK_IN or TYPE_AT_HOME once the start dialog is saved; addEnrolledPatientCallback
     * reads it on this instance.
     */
    String enrollmentType;


    /**
     * Lazy creation with no locking. Every caller shares the same instance until onClearData
     * resets it.
     */
    public static PatientEnrollmentUtil getInstance() {
        if (instance == null) {
            instance = new PatientEnrollmentUtil();
        }
        return instance;
    }

    /**
     * Drops only the static reference, so fields of the old instance are not cleared. Callbacks of
     * requests already sent still run on the old instance. Returns false.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    /**
     * Getting Pat Enrollment meta data required for pat enrollment wizard forms
     */
    public void loadPatMetaSettings(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener) {
        // With no activity the method returns at once and the listener is never called, so a
        // caller waiting on it will not continue.
        if (act == null) {
            return;
        }
        // Cache hit: the listener is called at once with true, since isDataValid has just passed,
        // and no request is sent.
        if (!isForceReload && PatMetaModel.getInstance().isDataValid()) {
            if (listener != null) {
                listener.onLoadData(PatMetaModel.getInstance().isDataValid());
            }
        } else {
            // Stored until loadPatMetaFormCallback runs. The string given to CallBack names that
            // method, so the string and the method name must match.
            this.mLoadPatMetaListener = listener;
            CallBack callBack = new CallBack(this, "loadPatMetaFormCallback");
            new DemographicsService(act).getListing(callBack, showProgress);
        }
    }

    public void loadPatMetaFormCallback(Object caller, Object response){
        // The response is stored first, so the listener reads the new data from PatMetaModel when
        // it runs.
        PatMetaModel.getInstance().setList((PatMetaModel)response);

        if (mLoadPatMetaListener != null){
            // Success needs a valid response code and valid data. The listener is cleared
            // afterwards so a later response does not call it again.
            mLoadPatMetaListener.onLoadData(ServiceUtil.isValidCode(PatMetaModel.getInstance().response.code) &&
                    PatMetaModel.getInstance().isDataValid());
            mLoadPatMetaListener = null;
        }
    }

    /**
     * Returns true if valid patient selected for update/request update
     *
     * @return boolean true or false
     */
    public boolean isValidSelectedPatForUpdate() {
        return getInstance().mSelectedPatientForUpdate != null;
    }

    /**
     * Getting the pid of Selected parient for request update
     *
     * @return pid
     */
    public String getPidFromSelectedParForUpdate() {
        // Returns an empty string when no patient is selected.
        return getInstance().isValidSelectedPatForUpdate() ? getInstance().mSelectedPatientForUpdate.getPid() : "";
    }
    /**
     * Used to show PopUp for selecting Pat-Enrollment Wizard For New Enrollment
     * or For Requesting update from Patient
     *
     * @param ctx parent fragment
     */
    public void showPatientEnrollmentOptionsDialog(Fragment ctx, boolean forceNewEnrollment, Patient patient){
        DataUtil.clearAWVWizardData();

        // The consent listing is reloaded every time, with a progress dialog. Empty uuid and pid
        // ask for the listing without a wizard or patient. If the fragment has no activity, the
        // load returns early and no dialog appears.
        getInstance().loadPatConsentListing(ctx.getActivity(), "", "", true, true,
                success -> {
                    ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> defaultConsentsList = null;

                    // Only default consents are copied, as clones, so the start dialog can change
                    // its selection without touching the listing model. When the load fails or
                    // there are no defaults, the list stays null and the dialog opens with the
                    // consents box unchecked.
                    if (success && PatEnrollmentConsentListModel.getInstance().hasDefaultConsents()) {
                        defaultConsentsList = new ArrayList<>();

                        for (PatEnrollmentConsentListModel.PatEnrConsentData data : PatEnrollmentConsentListModel.getInstance().getConsentData()) {
                            if (data.isDefaultConsent()){
                                defaultConsentsList.add(data.clone());
                            }
                        }
                    }
                    // The fragment is kept on the instance so dismissTempDialog can close it once
                    // the start request answers.
                    getInstance().newPatEnrDialogFrag = new StartNewPatEnrDialogFragment(patient, defaultConsentsList);
                    getInstance().newPatEnrDialogFrag.show(ctx.getChildFragmentManager(), StartNewPatEnrDialogFragment.TAG);
                });
    }

    /**
     * Keeps the dialog's choices on the singleton, then sends the start request. The consents
     * parameter shadows the field of the same name, and the list passed in is what gets sent.
     */
    public void callStartWizardApi(FragmentActivity act, boolean forceNewEnrollment, String email, String pid,
                                   String enrollmentType, String attendingPhysicianId, String phone, String locId,
                                   ArrayList<String> components,
                                   ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> mSelectedConsentsList,
                                   boolean isFormCovidConsents, InsUtilModel.Data selectedServiceTypeCode,
                                   InsUtilModel.Data selectedCategoryOfService, String language){
        // The choices are stored on the singleton because addEnrolledPatientCallback reads them
        // after the request returns; the callback receives nothing but the response.
        getInstance().mTempContext = act;
        getInstance().enrollmentType = enrollmentType;
        getInstance().mSelectedComponents = components;
        getInstance().mIsFormCovidConsents = isFormCovidConsents;
        getInstance().mSelectedPid = pid;
        getInstance().mIsNewEnrollment = forceNewEnrollment;
        getInstance().mSelectedLanguage = language;
        getInstance().mSelectedCategoryOfService = selectedCategoryOfService;
        getInstance().mSelectedServiceTypeCode = selectedServiceTypeCode;

        // A progress dialog that cannot be cancelled stays up until one branch of the start
        // callback dismisses it.
        ServiceProgressDialog.showDialogNotCancelable(act);
        new PatientEnrollmentWizardService(act).addSelfEnrollPatient(email, pid, enrollmentType, attendingPhysicianId,
                phone, locId, components, mSelectedConsentsList, selectedServiceTypeCode, selectedCategoryOfService,
                language, new CallBack(this, "addEnrolledPatientCallback"), false);
    }

    /**
     * Handles the start response. On a started walk-in wizard it chains history meta, then either
     * a consent listing or the saved patient data, and finally opens the wizard; every other
     * outcome dismisses progress and shows the server message.
     */
    public void addEnrolledPatientCallback(Object caller, Object response){
        AddSelfEnrolledPatientCallBackModel.getInstance().setList((AddSelfEnrolledPatientCallBackModel)response);

        // Adding "" turns the code into text, so the string check below matches a numeric 0 as
        // "0".
        String code = AddSelfEnrolledPatientCallBackModel.getInstance().response.code+"";
        String message = ServiceUtil.getServiceMsg(AddSelfEnrolledPatientCallBackModel.getInstance().response.message);
        boolean showMsg = true;
        // Only code "0" with a usable uuid counts as a started wizard. For example, a code of 1
        // goes straight to dismissing progress and the final toast, with the start dialog still
        // open.
        if (code.equalsIgnoreCase("0")) {
            if (AddSelfEnrolledPatientCallBackModel.getInstance().isValidUuid()) {
                String uuid = AddSelfEnrolledPatientCallBackModel.getInstance().getUuid();
                // The old location is dropped and every wizard model cleared before the new uuid
                // and choices are stored, so the clear cannot wipe them.
                getInstance().mSelectedLocation = null;
                clearPatEnrWizardModels();
                // Only walk-in starts open the wizard here. An at-home start dismisses progress
                // and the start dialog, then falls through to the server message toast.
                if(TextUtils.areTwoStringEqual(enrollmentType, TYPE_WALK_IN)) {
                    AddPatEnrollmentDataModel.getInstance().setUuid(uuid);
                    AddPatEnrollmentDataModel.getInstance().setPid(getInstance().mSelectedPid);
                    AddPatEnrollmentDataModel.getInstance().setComponentsChecks(getInstance().mSelectedComponents);
                    AddPatEnrollmentDataModel.getInstance().setForCovidConsents(getInstance().mIsFormCovidConsents);

                    // The history meta request reads the uuid stored just above, so these setters
                    // must run first. Its result is not checked: the chain goes on whether or not
                    // it loaded.
                    getInstance().loadPatHistorySettings(getInstance().mTempContext, true, false, success -> {
                        // New enrollment: dismiss progress and the start dialog, reload the
                        // consent listing for the uuid with its own progress dialog, then open the
                        // wizard at the relationship step.
                        if (getInstance().mIsNewEnrollment) {
                            ServiceProgressDialog.dismissDialog();
                            dismissTempDialog();
                            getInstance().loadPatConsentListing(getInstance().mTempContext, uuid, "", true, true, success1 -> {
                                // mSelectedLanguage survives dismissTempDialog, which resets only
                                // location, patient and components, so the language picked in the
                                // dialog is still readable here.
                                if (TextUtils.areTwoStrEqIgnore(mTempContext.getString(R.string.spanish), getInstance().mSelectedLanguage)) {
                                    LocalizationManager.setSpanishLocale(mTempContext);
                                }
                                BaseActivity.replaceFragmentByTag(getInstance().mTempContext, PatEnrRelationshipFragment.newInstance());
                            });
                        }
                        else {
                            // Update request: fetch the saved data for the uuid, prepare consents
                            // and insurances for editing, reload consents for the uuid and
                            // patient, then open the wizard filled with that data.
                            getInstance().loadPatientDataFromUuid(mTempContext, uuid, false, success1 -> {
                                if (success1) {
                                    if (PatEnrUpdateDataModel.getInstance().isConsentsValid()) {
                                        PatEnrUpdateDataModel.getInstance().setupConsentsDataForUpdate();
                                    }
                                    PatEnrollmentInsuranceListModel.getInstance().setupDataForUpdate();

                                    // The pid is read before dismissTempDialog runs, because that
                                    // call sets mSelectedPatientForUpdate to null; after it the
                                    // pid would always be empty.
                                    String pid = getInstance().mSelectedPatientForUpdate != null ?
                                            getInstance().mSelectedPatientForUpdate.getPid() : "";

                                    getInstance().loadPatConsentListing(mTempContext, uuid, pid, true, false, success2 -> {
                                        openInProgressWizard(mTempContext, PatEnrUpdateDataModel.getInstance().response.data, uuid);
                                        ServiceProgressDialog.dismissDialog();
                                        dismissTempDialog();
                                    });
                                } else {
                                    dismissTempDialog();
                                    ServiceProgressDialog.dismissDialog();
                                }
                            });
                        }
                    });
                    // The walk-in branch leads into the wizard instead of a toast, so the server
                    // message is dropped only here.
                    showMsg = false;
                }
                else {
                    ServiceProgressDialog.dismissDialog();
                    dismissTempDialog();
                }
            }
            else {
                ServiceProgressDialog.dismissDialog();
            }
        }else {
            ServiceProgressDialog.dismissDialog();
        }
        // Reached for failures and for at-home starts. mTempContext is the activity stored by
        // callStartWizardApi.
        if (showMsg){
            ToastUtil.getInstance().showToastMsg(mTempContext, message);
        }
    }

    /**
     * Gets patient meta from cache or the server, with progress, before showing the location
     * search, so the dialog has locations to list. A failed load shows the loading message; loaded
     * data with no locations shows the invalid-data message.
     */
    private void shownLocationDialog(Fragment ctx, EditText et){
        if (ctx == null){
            return;
        }
        getInstance().loadPatMetaSettings(ctx.getActivity(), false, true,
                success -> {
                    if (success){
                        if (PatMetaModel.getInstance().isLocationValid()){
                            showLocationDialogInternal(ctx, et);
                        }else {
                            if (ctx != null){
                                ToastUtil.getInstance().showToastMsg(ctx.getActivity(), ctx.getString(R.string.invalid_data));
                            }
                        }
                    }else {
                        if (ctx != null){
                            ToastUtil.getInstance().showToastMsg(ctx.getActivity(), ctx.getString(R.string.location_data_loading));
                        }
                    }
                });
    }

    /**
     * Opens the multi-select consent search, and loads the listing first when it has never loaded.
     */
    private void showConsentDialog(Fragment ctx){
        if (ctx == null){
            return;
        }
        if (PatEnrollmentConsentListModel.getInstance().isDataLoaded()){
            if (PatEnrollmentConsentListModel.getInstance().isDataValid()){
                // The dialog gets clones of the current selection, so choices made in it change
                // nothing until it reports them.
                SearchUtilDataItem searchUtilDataItem = new SearchUtilDataItem("Consents", PatEnrollmentConsentListModel.getInstance().response.data,
                        getClonedSelectedConsents(getInstance().mSelectedConsentsList), true);
                SearchUtil.getInstance().loadSearchDialog(ctx, searchUtilDataItem, null, false, true,
                        (itemId, data) -> {
                            // The confirmed selection replaces the whole list, cloned and
                            // de-duplicated, and the count label is refreshed.
                            getInstance().mSelectedConsentsList.clear();
                            getInstance().mSelectedConsentsList.addAll(getClonedSelectedConsents((ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData>) data));
                            setConsentCountText();
                        },
                        () -> {
                            // The second callback keeps the consents box in step with the list. An
                            // empty selection unchecks it, and the box's listener then hides the
                            // consent views.
                            if (getInstance().cbConsents != null){
                                getInstance().cbConsents.setChecked(ListUtil.isValidList(getInstance().mSelectedConsentsList));
                            }
                        });
            }
            else {
                ToastUtil.getInstance().showToastMsg(ctx.getActivity(), ctx.getString(R.string.no_consent_for_practice));
            }
        }
        else {
            // Not loaded yet: load without forcing and with progress, then call this method again
            // if the load succeeded. A failed load shows nothing.
            getInstance().loadPatConsentListing(ctx.getActivity(), "", "", false, true,
                    success1 -> {
                        if (success1){
                            showConsentDialog(ctx);
                        }
                    });
        }
    }

    /**
     * Shows the count in parentheses, for example "(3)" for three consents, and an empty label
     * when none are selected. Nothing happens while no start dialog label is stored.
     */
    private void setConsentCountText() {
        if (getInstance().mTvConsentCount != null){
            String msg = isValidSelectedConsents() ? "(" + AdapterUtil.getItemCount(mSelectedConsentsList) + ")" : "";
            getInstance().mTvConsentCount.setText(msg);
        }
    }

    private boolean isValidSelectedConsents() {
        return ListUtil.isValidList(getInstance().mSelectedConsentsList);
    }

    /**
     * Returns a new list holding a clone of each item, and an empty list for null or empty input.
     * The contains check compares against clones already added, so it skips a repeat only as far
     * as PatEnrConsentData.equals matches a clone to its source.
     */
    public static ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> getClonedSelectedConsents(ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> selectedConsentsList) {
        ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> clonedSelectedConsentList = new ArrayList<>();

        if (ListUtil.isValidList(selectedConsentsList)){
            for (PatEnrollmentConsentListModel.PatEnrConsentData data : selectedConsentsList) {
                if (!clonedSelectedConsentList.contains(data)){
                    clonedSelectedConsentList.add(data.clone());
                }
            }
        }
        return clonedSelectedConsentList;
    }

    /**
     * Opens the location search with the current location preselected, if there is one, and takes
     * the first item returned as the new choice.
     */
    private void showLocationDialogInternal(Fragment ctx, EditText mTvLocation) {
        if (PatMetaModel.getInstance().isLocationValid()){
            ArrayList<PatMetaModel.LocationData> sel_loc_list = new ArrayList<>();
            if (isSelectedLocValid()){
                sel_loc_list.add(getInstance().mSelectedLocation);
            }

            LocationUtil.loadLocationSearchDialog(ctx, PatMetaModel.getInstance().response.data.location, sel_loc_list,
                    true, true, data -> {
                        try {
                            if (ListUtil.isValidList(data)) {
                                getInstance().mSelectedLocation = (PatMetaModel.LocationData) data.get(0);

                                // The choice is also stored as the app's enrollment location.
                                // onCreateDialog uses it as its last fallback the next time the
                                // start dialog opens.
                                AppData.getInstance().setEnrollmentLocation(getInstance().mSelectedLocation);

                                if(mTvLocation != null){
                                    mTvLocation.setText(isSelectedLocValid() ? getInstance().mSelectedLocation.name : "");
                                }
                            }
                        }catch (Exception e){
                            Logger.logException(e);
                        }
            });
        }
    }

    private boolean isSelectedLocValid() {
        return getInstance().mSelectedLocation != null;
    }

    /**
     * Resets every wizard model singleton and the visited step list. It runs before each new
     * wizard is filled, both in the start dialog's save and in the start callback, so no values
     * carry over from an earlier enrollment.
     */
    public static void clearPatEnrWizardModels(){
        PatientEnrollmentDataModel.getInstance().visitedSteps.clear();
        PatientEnrollmentDataModel.getInstance().onClearData();
        AddPatEnrollmentDataModel.getInstance().onClearData();
        AddPatEnrollmentProfileModel.getInstance().onClearData();
        PatEnrollmentInsuranceListModel.getInstance().onClearData();
        AddPatEnrollmentConsentModel.getInstance().onClearData();
        AddPatEnrollmentHistoryModel.getInstance().onClearData();
        AddPatEnrollmentDocumentsModel.getInstance().onClearData();
        PatEnrollmentFamilyListModel.getInstance().onClearData();
        PatEnrollmentFamilyMemberData.getInstance().onClearData();
        PatEnrollmentFamilyIncomeListModel.getInstance().onClearData();
        PatEnrollmentFamilyIncomeData.getInstance().onClearData();
        TotalFamilyIncomeCountModel.getInstance().onClearData();
        DravemexConfigModel.getInstance().onClearData();
        AddPatEnrollmentPaymentModel.getInstance().onClearData();
    }

    /**
     * Appends a step with recordAdded set to "0"; updateRPMStep later switches it to "1".
     */
    public void addNextTile(String title){
        VisitStep visitStepModel = new VisitStep();
        visitStepModel.stepTitle = title;
        visitStepModel.recordAdded = "0";
        PatientEnrollmentDataModel.getInstance().addStep(visitStepModel);
    }

    /**
     * Marks every visited step whose title matches, ignoring case, as having a record. With
     * duplicate titles all of them change, and with no match nothing changes.
     */
    public void updateRPMStep(String tile) {
        for (VisitStep step : PatientEnrollmentDataModel.getInstance().visitedSteps){
            if (step.stepTitle.equalsIgnoreCase(tile)){
                step.recordAdded = "1";
            }
        }
    }

    /**
     * Maps one dropdown option to spinner items from the cached meta models. An option whose data
     * is invalid, or one not listed in the switch, yields an empty list, never null.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions option){
        PatMetaModel model = PatMetaModel.getInstance();

        ArrayList<SpinnerItem> spinnerDataItems = new ArrayList<>();
        switch (option){
            // Relationships come from the history meta model, not patient meta, so they are
            // present only after loadPatHistorySettings has loaded.
            case RELATIONSHIP:
                if (PatEnrollmentHistoryMetaModel.getInstance().isValidContactRelationships()) {
                    spinnerDataItems = SpinnerUtil.getSpinnerData(PatEnrollmentHistoryMetaModel.getInstance().response.data.contactRelationships);
               }
                break;
            case FAMILY_RELATIONSHIP:
                if (model.isValidFamilyRelationships()){
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.familyRelationship);
                }
                break;
            case GENDER:
                if (model.isSexValid()) {
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.sex);
                }
                break;
            // These cases, like VETERAN and ENGLISH_PROFICIENCY below, read lists built by
            // PatMetaModel without a validity check first.
            case SEX_AT_BIRTH:
                spinnerDataItems = SpinnerUtil.getSpinnerData(model.getSexAtBirthOptionList());
                break;
            case GENDER_IDENTITY:
                if (model.isGenderIdentityValid()){
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.genderIdentity);
                }
                break;
            case SEXUAL_ORIENTATION:
                if (model.isSexualOrientValid()) {
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.sexualOrientation);
                }
                break;
            case MARITAL_STATUS:
                if (model.isMaritalValid()){
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.marital);
                }
                break;
            // States are built item by item so each item's data is the StateData itself; the
            // add-plan dialog casts it back to read the state id.
            case STATE:
                if (model.isStateValid()){
                    spinnerDataItems = new ArrayList<>();
                    for (PatMetaModel.StateData data : model.response.data.state){
                        spinnerDataItems.add(new SpinnerItem(data.id, data));
                    }
                }
                break;
            case COUNTRY:
                if (model.isCountryValid()){
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.country);
                }
                break;
            case TITLE:
                if (model.isTitlesValid()){
                    spinnerDataItems=SpinnerUtil.getSpinnerData(model.response.data.titles);
                }
                break;
            case CONTACT_TYPE:
                if(model.isValidContactTypes()){
                    spinnerDataItems=SpinnerUtil.getSpinnerData(model.response.data.contactTypes);
                }
                break;
            case VETERAN:
                spinnerDataItems=SpinnerUtil.getSpinnerData(model.getVeteranData());
                break;
            case ENGLISH_PROFICIENCY:
                spinnerDataItems=SpinnerUtil.getSpinnerData(model.getEngProficiencyData());
                break;
            case RESIDENTIAL_STATUS:
                if(model.isValidResidentialStatus()){
                    spinnerDataItems = SpinnerUtil.getSpinnerData(model.response.data.residentialStatus);
                }
                break;
            case HOMELESS_STATUS:
                if(model.isValidHomelessStatus()){
                    spinnerDataItems=SpinnerUtil.getSpinnerData(model.response.data.homelessStatus);
                }
                break;
        }

        return spinnerDataItems;
    }

    /**
     * Carries one newly added insurance plan to AddNewInsuranceListener: the plan fields come from
     * the plan save, the address fields from the address save.
     */
    public static class TempAddedPlanModel {
        public String addressId;
        public String planId;
        public String planName;
        public String address;
        public String city;
        public String state;
        public String zip;
    }

    /**
     * Show add new insurance plan dialog
     */
    public void showAddPlanDialog(final FragmentActivity activity, AddNewInsuranceListener addNewInsuranceListener) {
        // The dialog is built by hand from dialog_add_insurance_plan. Saving takes two requests in
        // a row: the plan, then its address.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_add_insurance_plan,
                null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        AQuery athomeaq = new AQuery(activity, layout);

        athomeaq.id(R.id.btnSave).text("Add");

        EditText atDialogFirstnameEt = Util.getFloatingLabelInput(athomeaq, "Plan",
                R.id.et_plan, 0, true);
        EditText atDialogLastnameEt = Util.getFloatingLabelInput(athomeaq, "Address",
                R.id.et_Address, 0, true);
        EditText atDialogCityEt = Util.getFloatingLabelInput(athomeaq, "City", R.id.et_city,
                0, true);
        EditText atDialogZipEt = Util.getFloatingLabelInput(athomeaq, "Zip", R.id.et_zip_code,
                9, true);

        // The spinner lists the states from getSpinnerData, so patient meta must already be loaded
        // or the list is empty.
        MaterialSpinner stateSpinner = SpinnerUtil.getCustomSpinnerForDialog(activity, layout, "State", R.id.sp_state, true, null);
        SpinnerUtil.setSpinnerAdapter(activity, stateSpinner, getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.STATE), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                selectedState = (PatMetaModel.StateData) item.dataItem;
            }
        });

        // Touches outside do not close the dialog, so only Cancel or a finished address request
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btnCancel:
                    dialog.dismiss();
                    break;
                case R.id.btnSave:

                    // Checks run in this order and stop at the first failure, each with its own
                    // toast: plan, address, city, state, zip.
                    if(!TextUtils.isValidEtString(atDialogFirstnameEt)){
                        ToastUtil.getInstance().showToastMsg(activity, "Invalid Plan");
                        return;
                    }
                    if (!TextUtils.isValidEtString(atDialogLastnameEt)){
                        ToastUtil.getInstance().showToastMsg(activity, "Please enter Address");
                        return;
                    }

                    if (!TextUtils.isValidEtString(atDialogCityEt)){
                        ToastUtil.getInstance().showToastMsg(activity, "Please enter City");
                        return;
                    }

                    if (selectedState == null) {
                        ToastUtil.getInstance().showToastMsg(activity, "Please select state");
                        return;
                    }

                    if (!TextUtils.isTextValid(TextUtils.getFieldText(atDialogZipEt))){
                        ToastUtil.getInstance().showToastMsg(activity, "Please enter a valid Zip/Postal code");
                        return;
                    }

                    String planName = TextUtils.getFieldText(atDialogFirstnameEt);
                    String addressLine = TextUtils.getFieldText(atDialogLastnameEt);
                    String city = TextUtils.getFieldText(atDialogCityEt);
                    String zip = TextUtils.getFieldText(atDialogZipEt);
                    String stateId = selectedState.id;

                    // The dialog and activity are stored so addPlanAddressCallback can dismiss the
                    // one and toast on the other when the address request returns.
                    mTempDialog = dialog;
                    mTempContext = activity;
                    ServiceProgressDialog.showDialog(activity);

                    // Plan type "1" is sent as given. On success the address is linked to the new
                    // plan through company_id. On failure progress is dismissed and the raw server
                    // message is shown, and the add-plan dialog stays open.
                    getInstance().addInsurancePlan(activity, planName, "1", false, success -> {
                        if (success) {
                            // The listener is stored only once the plan exists, so
                            // addPlanAddressCallback cannot report a plan that failed to save.
                            this.addNewInsuranceListener = addNewInsuranceListener;
                            mTempAddPlanModel.planId = SaveInsPlanModel.getInstance().response.data.id;
                            mTempAddPlanModel.planName = SaveInsPlanModel.getInstance().response.data.planName;

                            // Fields not entered in the dialog are sent as empty strings, and the
                            // phone block as three empty numbers. A JSON error is logged and the
                            // partial object is still sent.
                            JSONObject addressObject = new JSONObject();
                            try {
                                addressObject.put("company_id", SaveInsPlanModel.getInstance().response.data.id);
                                addressObject.put("line1", addressLine);
                                addressObject.put("city", city);
                                addressObject.put("state", stateId);
                                addressObject.put("zip", zip);
                                addressObject.put("email", "");
                                addressObject.put("line2", "");
                                addressObject.put("active", "true");
                                addressObject.put("contact_person", "");
                                addressObject.put("id", "");

                                JSONObject phone = new JSONObject();
                                phone.put("home", "");
                                phone.put("mobile", "");
                                phone.put("work", "");
                                addressObject.put("phone", phone);

                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            new DemographicsService(activity).addPlanAddress(addressObject,
                                    new CallBack(this, "addPlanAddressCallback"), false);
                        } else {
                            ServiceProgressDialog.dismissDialog();
                            ToastUtil.getInstance().showToastMsg(activity, SaveInsPlanModel.getInstance().response.message);
                        }
                    });
                    break;
            }
        };
        athomeaq.id(R.id.btnSave).clicked(clickListener);
        athomeaq.id(R.id.btnCancel).clicked(clickListener);

        DialogUtil.show(dialog, activity);
    }

    /**
     * The listener hears about the plan only when both code and data are valid. The toast and the
     * dismissal of dialog and progress always happen, so a failed address save also closes the
     * add-plan dialog.
     */
    public void addPlanAddressCallback(Object caller, Object response) {
        AddPlanAddressModel.getInstance().setList((AddPlanAddressModel)response);

        String code = AddPlanAddressModel.getInstance().response.code+"";

        if (ServiceUtil.isValidCode(code) && AddPlanAddressModel.getInstance().isDataValid()){
            mTempAddPlanModel.address = AddPlanAddressModel.getInstance().response.data.fullAddress;
            mTempAddPlanModel.addressId = AddPlanAddressModel.getInstance().response.data.id;
            mTempAddPlanModel.city = AddPlanAddressModel.getInstance().response.data.city;
            mTempAddPlanModel.state = AddPlanAddressModel.getInstance().response.data.state;
            mTempAddPlanModel.zip = AddPlanAddressModel.getInstance().response.data.zip;

            if (addNewInsuranceListener != null){
                addNewInsuranceListener.onNewInsuranceAdded(mTempAddPlanModel);
            }
        }

        ToastUtil.getInstance().showToastMsg(mTempContext, ServiceUtil.getServiceMsg(
                AddPlanAddressModel.getInstance().response.message));

        if (mTempDialog != null){
            mTempDialog.dismiss();
            mTempDialog = null;
        }
        ServiceProgressDialog.dismissDialog();
    }

    /**
     * Receives the shared TempAddedPlanModel once both the plan and its address are saved.
     */
    public interface AddNewInsuranceListener {
        void onNewInsuranceAdded(TempAddedPlanModel newInsuranceModel);
    }

    /**
     * Used to open Pat-Enrollment In-Progress Wizard
     *
     * @param act the activity conxtext
     * @param data the data object of type T
     * @param uuid the uuid of selected in-progress
     * @param <T> the sub-classes of {@link PatEnrListItemData}
     */
    public <T extends PatEnrListItemData> void openInProgressWizard(FragmentActivity act, T data, String uuid){
        // Does nothing when either argument is null. Otherwise it copies each section of the saved
        // data into its wizard model, then opens the wizard at the relationship step.
        if(act != null && data != null) {
            AddPatEnrollmentDataModel.getInstance().setUuid(uuid);
            AddPatEnrollmentDataModel.getInstance().setCopayAmount(data.copayAmount);
            AddPatEnrollmentDataModel.getInstance().setComponentsChecks(data.components);
            AddPatEnrollmentProfileModel.getInstance().populateModelForPendingReg(data.demographics);
            AddPatEnrollmentConsentModel.getInstance().populateModelForPendingReg(data.consents);
            PatEnrollmentInsuranceListModel.getInstance().populateModelForPendingReg(data.insurances);
            AddPatEnrollmentDocumentsModel.getInstance().populateModelForPendingReg(data.documents);
            PatEnrollmentFamilyListModel.getInstance().populateModelForPendingReg(data.family);
            AddPatEnrollmentPaymentModel.getInstance().populateModelForPendingReg(data.payments);
            // Self is added to the family before the income step is filled, because income is
            // populated against the family list data.
            PatEnrollmentFamilyListModel.getInstance().setSelfAsMember();
            PatEnrollmentFamilyIncomeListModel.getInstance().populateModelForPendingReg(PatEnrollmentFamilyListModel.getInstance().data, data.getIncome());
            PatFamilyIncomeModel.getInstance().populateModelForPendingReg(data.getIncome());
            AddPatEnrollmentHistoryModel.getInstance().populateModelForPendingReg(data.histories);
            // Switches to the Spanish locale when mSelectedLanguage equals the Spanish string, as
            // the new-enrollment path does.
            if (TextUtils.areTwoStrEqIgnore(act.getString(R.string.spanish), getInstance().mSelectedLanguage)) {
                LocalizationManager.setSpanishLocale(act);
            }
            // The demographics section follows the location setting only when the data has a valid
            // location; otherwise the profile model keeps its current setting.
            if(data.isValidLocation()) {
                AddPatEnrollmentProfileModel.getInstance().setShowDemographicsSec(data.location.isShowSocialDemographics());
            }
            BaseActivity.replaceFragmentByTag(act, PatEnrRelationshipFragment.newInstance());
        }
    }

    /**
     * Closes the start dialog, if one is shown, and resets the choices made in it.
     */
    private void dismissTempDialog() {
        if (getInstance().newPatEnrDialogFrag != null){
            getInstance().newPatEnrDialogFrag.dismiss();
            getInstance().newPatEnrDialogFrag = null;
        }
        onRequestDialogDismiss();
    }

    /**
     * Clears location, patient and components but keeps the language, which the start callback
     * still reads after this runs.
     */
    private void onRequestDialogDismiss() {
        mSelectedLocation = null;
        mSelectedPatientForUpdate = null;
        mLocationEt = null;
        getInstance().mSelectedComponents = null;
    }

    /**
     * Start dialog: it collects enrollment mode, patient, location, components, consents,
     * language, service codes and attending physician into the singleton, checks them on Start and
     * hands them to callStartWizardApi.
     */
    public static class StartNewPatEnrDialogFragment extends DialogFragmentBase {
        private static final String TAG = "StartNewPatEnrDialogFra";
        public static final String SEARCH_PATIENT_BY_NAME_OR_MRN = "Search Patient";
        public static final String LEAST_1_COMPONENT = "Please select at least 1 component.";
        private final Patient mPatient;
        private final ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> defaultConsents;
        public static final String SELECT_A_SERVICE_TYPE_CODE = "Please select a Service Type Code";

        /**
         * The patient may be null, which lets the user choose between a new enrollment and an
         * update request; a non-null patient hides that choice.
         */
        public StartNewPatEnrDialogFragment(Patient patient, ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> defaultConsentsList) {
            super();
            this.mPatient = patient;
            this.defaultConsents = defaultConsentsList;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
            View layout = getAct().getLayoutInflater().inflate(R.layout.dialog_start_patient_enrollment, null);
            builder.setView(layout);
            final AlertDialog dialog = builder.create();
            mAQuery = new AQuery(getAct(), layout);

            if (mPatient != null){
                mAQuery.id(R.id.rg_update_type).gone();
            }

            CheckBox cb_demographics = mAQuery.id(R.id.cb_demographics).getCheckBox();
            // The consents box and count label are stored on the singleton so consent code outside
            // the fragment can update this dialog.
            getInstance().cbConsents = mAQuery.id(R.id.cb_consents).getCheckBox();
            CheckBox cb_insurance = mAQuery.id(R.id.cb_insurance).getCheckBox();
            CheckBox cb_history = mAQuery.id(R.id.cb_histories).getCheckBox();
            CheckBox cb_family = mAQuery.id(R.id.cb_family).getCheckBox();
            CheckBox cb_documents = mAQuery.id(R.id.cb_documents).getCheckBox();
            RadioButton rb_walk_in = ((RadioButton) mAQuery.id(R.id.rb_walk_in).getView());
            RadioButton rb_at_home = ((RadioButton) mAQuery.id(R.id.rb_at_home).getView());
            RadioGroup rg_type = ((RadioGroup) mAQuery.id(R.id.rg_enrollment_type).getView());

            mAQuery.id(R.id.btnSave).text(getString(R.string.start_wizard));

            EditText atHomeEmailEt = Util.getFloatingLabelInputNoFocus(mAQuery, "Email",
                    R.id.etEmail, 0, true);
            atHomeEmailEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            EditText atHomePhone = Util.getPhoneFloatingInputNoFocus(mAQuery, "Phone",
                    R.id.etPhone, 0, true);
            // The mask listener keeps the singleton's phone value current while the user types.
            PhoneNumberMaskUtil.setMaskListener(atHomePhone, "", phone ->
                    getInstance().mTempPhoneNumber = phone);

            RadioButton rb_new_enrollment = (RadioButton) mAQuery.id(R.id.rb_new_enrollment).getView();
            RadioButton rb_update_request = (RadioButton) mAQuery.id(R.id.rb_update_request).getView();

            mAQuery.id(R.id.tv_select_consent).clicked(v -> getInstance().showConsentDialog(this));
            getInstance().mTvConsentCount = mAQuery.id(R.id.tv_consent_count).getTextView();

            // Per-dialog choices are reset each time the dialog is built, so nothing carries over
            // from an earlier one; the language starts as English.
            getInstance().mSelectedLocation = null;
            getInstance().mSelectedServiceTypeCode = null;
            getInstance().mSelectedCategoryOfService = null;
            getInstance().mSelectedLanguage = getString(R.string.english);

            getInstance().mSelectedConsentsList.clear();

            // The location field takes no typing; tapping it opens the location search.
            EditText atHomeLocationEt = Util.getDisableFloatingInputNoFocus(mAQuery, "Location", R.id.et_location, true, null, false);
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_location, v1 -> getInstance().shownLocationDialog(this, atHomeLocationEt));

            ArrayList<String> languageList = new ArrayList<String>() {{
                add(getString(R.string.english));
                add(getString(R.string.spanish));
            }};
            MaterialSpinner langSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), layout, getString(R.string.language), R.id.sp_language, true, null);
            SpinnerUtil.setSpinnerAdapter(getAct(), langSpinner, SpinnerUtil.getSpinnerData(languageList), new SpinnerItemClickListener() {
                @Override
                public void onItemClicked(SpinnerItem item) {
                    getInstance().mSelectedLanguage = (String) item.dataItem;
                }
            });
            SpinnerUtil.setSpinnerDefaultData(langSpinner, getInstance().mSelectedLanguage);

            CheckBox cb_copay = mAQuery.id(R.id.cb_copay).getCheckBox();

            AutoCompleteTextView autoCompleteServiceCode = AutoCompleteUtil.getFloatingAutoCompleteTvNoFocus(mAQuery, R.id.auto_service_type_code, getString(R.string.service_type_code), true);
            AutoCompleteTextView autoCompleteCategory = AutoCompleteUtil.getFloatingAutoCompleteTvNoFocus(mAQuery, R.id.auto_service_type_categories, getString(R.string.service_type_categories), true);
            // Service type data may come from cache or the server. On success both fields are
            // filled in a block posted through mUiHandler. A failed load leaves both fields empty
            // and the code unset, so Start stops with the invalid code message.
            getInstance().loadServiceTypeCodeList(getAct(), false, false, srvResp -> {
                if (srvResp) {
                    mUiHandler.post(() -> {
                        if (PseEhrMetaListModel.getInstance().isValidServiceTypeCodes()) {
                            for (InsUtilModel.Data data : PseEhrMetaListModel.getInstance().response.data.serviceTypeCodes) {
                                // The entry whose slug is "30" is preselected. If none matches,
                                // the field starts with NONE and no code is chosen.
                                if (TextUtils.areTwoStringEqual(data.slug, "30")) {
                                    getInstance().mSelectedServiceTypeCode = data;
                                    break;
                                }
                            }
                            AutoCompleteUtil.setWithLocalData(getAct(), autoCompleteServiceCode,
                                    SpinnerUtil.getSpinnerData(PseEhrMetaListModel.getInstance().response.data.serviceTypeCodes),
                                    getInstance().mSelectedServiceTypeCode != null ? getInstance().mSelectedServiceTypeCode.title : NONE,
                                    item -> getInstance().mSelectedServiceTypeCode = (InsUtilModel.Data) ((SpinnerItem) item).dataItem);
                        }
                        if (PseEhrMetaListModel.getInstance().isValidServiceTypeCategories()) {
                            // A category picked earlier is kept; otherwise the model's primary
                            // category is used.
                            if (getInstance().mSelectedCategoryOfService == null) {
                                getInstance().mSelectedCategoryOfService = PseEhrMetaListModel.getInstance().getPrimaryCat();
                            }
                            AutoCompleteUtil.setWithLocalData(getAct(), autoCompleteCategory,
                                    SpinnerUtil.getSpinnerData(PseEhrMetaListModel.getInstance().response.data.serviceTypeCategories),
                                    getInstance().mSelectedCategoryOfService != null ? getInstance().mSelectedCategoryOfService.title : NONE,
                                    item -> getInstance().mSelectedCategoryOfService = (InsUtilModel.Data) ((SpinnerItem) item).dataItem);
                        }
                        // The copay option appears only when billing is enabled and the dialog is
                        // in update-request mode.
                        if (PseEhrMetaListModel.getInstance().isBillingEnabled() && rb_update_request.isChecked()) {
                            showViews(cb_copay);
                        }
                    });
                }
            });

            // Default location, where the first valid pair wins: the passed patient's default
            // location, then the selected practice location, then the stored enrollment location.
            // Both id and name must be valid for the field to be filled.
            String locText= NONE;
            String locId= NONE;

            if (mPatient !=null && TextUtils.isValidValues(mPatient.defaultLocation, mPatient.locationName)){
                locId = mPatient.defaultLocation;
                locText = mPatient.locationName;
            }
            else if(AppData.getInstance().getSelectedPracticeLocation() != null
                    && TextUtils.isValidValues(AppData.getInstance().getSelectedPracticeLocation().id)) {
                locId = AppData.getInstance().getSelectedPracticeLocation().id;
                locText = AppData.getInstance().getSelectedPracticeLocation().name;
            }
            else if(AppData.getInstance().getEnrollmentLocation() != null){
                PatMetaModel.LocationData locationData = AppData.getInstance().getEnrollmentLocation();
                locId = locationData.id;
                locText = locationData.name;
            }
            if (TextUtils.isValidValues(locId, locText)){
                getInstance().mSelectedLocation = PatMetaModel.getInstance().getNewLocItem(locId, locText);
                atHomeLocationEt.setText(getInstance().mSelectedLocation.toString());
            }

            AutoCompleteTextView autoCompleteTextView = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
                    R.id.mtvPatient, SEARCH_PATIENT_BY_NAME_OR_MRN, true);

            AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
            // Patient search calls the provider search URL with the user token filled into its
            // format string.
            String url = String.format(AppUrls.searchProviderPatientUrl(), AppData.getUserToken());
            autoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, R.id.mtvPatient,
                    (searchText, action) -> action.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(searchText)));

            autoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

            // Picking a patient copies dob into DOB, stores the patient for the update request,
            // shows the patient panel with a remove icon, and replaces the location with the
            // patient's default or clears it.
            AutoCompleteUtil.setItemListener(autoCompleteTextView, item -> {
                Patient item1 = (Patient) item.itemData;
                item1.DOB = item1.dob;
                getInstance().mSelectedPatientForUpdate = item1;
                autoCompleteTextView.setText("");

                getInstance().populateSelectedPatient(mAQuery, getInstance().mSelectedPatientForUpdate, true);

                KeyBoardUtil.hideKeyboard(autoCompleteTextView);


                if (item1 != null && TextUtils.isValidValues(item1.defaultLocation, item1.locationName)){
                    getInstance().mSelectedLocation = PatMetaModel.getInstance().getNewLocItem(item1.defaultLocation, item1.locationName);
                    atHomeLocationEt.setText(getInstance().mSelectedLocation.toString());
                }
                else {
                    getInstance().mSelectedLocation = null;
                    atHomeLocationEt.setText(NONE);
                }
            });
            // A passed patient is shown without a remove icon; with no patient this clears any
            // earlier pick.
            getInstance().mSelectedPatientForUpdate = mPatient;
            getInstance().populateSelectedPatient(mAQuery, getInstance().mSelectedPatientForUpdate, false);

            // Outside FQHC practices the language spinner, category field and family box are
            // hidden. The save handler then skips the category checks and adds family only while
            // its box is visible.
            if (!AppData.getInstance().isFqhcPractice()){
                goneView(R.id.sp_language, R.id.auto_service_type_categories);
                goneViews(cb_family);
            }

            // Checking the box shows the consent selector and opens it at once when nothing is
            // selected yet. Unchecking hides it but keeps the list until save clears it.
            getInstance().cbConsents.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked){
                    mAQuery.id(R.id.tv_select_consent).visible();
                    mAQuery.id(R.id.tv_consent_count).visible();
                    if (!ListUtil.isValidList(getInstance().mSelectedConsentsList)){
                        getInstance().showConsentDialog(this);
                    }
                }
                else {
                    mAQuery.id(R.id.tv_select_consent).gone();
                    mAQuery.id(R.id.tv_consent_count).gone();
                }
            });

            // Default consents are added before the box is checked, so its listener sees a
            // non-empty list and does not open the selector.
            if (ListUtil.isValidList(defaultConsents)){
                getInstance().mSelectedConsentsList.addAll(defaultConsents);
                getInstance().cbConsents.setChecked(true);
                getInstance().setConsentCountText();
            }
            else {
                getInstance().cbConsents.setChecked(false);
            }
            cb_documents.setChecked(false);
            cb_copay.setChecked(false);
            // Walk-in hides email and phone, which the save handler checks only for other types;
            // the button text follows the type.
            rg_type.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_walk_in) {
                    mAQuery.id(R.id.etEmail).gone();
                    mAQuery.id(R.id.etPhone).gone();
                    mAQuery.id(R.id.btnSave).text(getString(R.string.start_wizard));
                } else {
                    mAQuery.id(R.id.etEmail).visible();
                    mAQuery.id(R.id.etPhone).visible();
                    mAQuery.id(R.id.btnSave).text("Send");
                }
            });

            ((RadioGroup) mAQuery.id(R.id.rg_update_type).getView()).setOnCheckedChangeListener((group, checkedId) -> {
                // New enrollment: no patient and no copay, and the location field comes back
                // filled from the practice or stored enrollment location, not from a patient.
                if (checkedId == R.id.rb_new_enrollment) {
                    mAQuery.id(R.id.tv_header).text("Patient Self Enrollment");

                    mAQuery.id(R.id.ll_pat_view).gone();

                    getInstance().resetPatientAutoTv(mAQuery);
                    cb_copay.setVisibility(View.GONE);
                    mAQuery.id(R.id.et_location).visible();
                    getInstance().mSelectedLocation = null;
                    atHomeLocationEt.setText(NONE);

                    String txtLbl = NONE;
                    String txtVal = NONE;

                    if (AppData.getInstance().getSelectedPracticeLocation() != null
                            && TextUtils.isValidValues(AppData.getInstance().getSelectedPracticeLocation().id)) {
                        txtVal = AppData.getInstance().getSelectedPracticeLocation().id;
                        txtLbl = AppData.getInstance().getSelectedPracticeLocation().name;
                    }
                    else if (AppData.getInstance().getEnrollmentLocation() != null){
                        PatMetaModel.LocationData locationData = AppData.getInstance().getEnrollmentLocation();
                        txtVal = locationData.id;
                        txtLbl = locationData.name;
                    }
                    if (TextUtils.isValidValues(txtVal, txtLbl)) {
                        getInstance().mSelectedLocation = PatMetaModel.getInstance().getNewLocItem(txtVal, txtLbl);
                        atHomeLocationEt.setText(getInstance().mSelectedLocation.toString());
                    }
                } else {
                    // Update request: the patient area is shown, copay only when billing is
                    // enabled, and the location field is hidden, since the location comes from the
                    // patient.
                    mAQuery.id(R.id.tv_header).text("Request Update From Patient");

                    mAQuery.id(R.id.ll_pat_view).visible();

                    if (PseEhrMetaListModel.getInstance().isBillingEnabled()) {
                        cb_copay.setVisibility(View.VISIBLE);
                    }
                    mAQuery.id(R.id.et_location).gone();
                }
            });
            // The group listener is already set, so checking this button applies the
            // update-request layout through it whenever the checked button changes. With a passed
            // patient the group is hidden and this mode stays fixed.
            rb_update_request.setChecked(true);

            // Providers are preset as their own attending physician; other users must search for
            // one.
            if (DocToMeApplication.prefs.isCurrentUserProvider()) {
                getInstance().selectedAttendingPhysician = ImmunizationUtil.getProvider(true, NONE, NONE, NONE);
            } else {
                getInstance().selectedAttendingPhysician = null;
            }

            ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Attending Physician", mAQuery, true, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {
                    getInstance().selectedAttendingPhysician = providerSearchModel;
                }

                @Override
                public void onCrossClick() {
                    getInstance().selectedAttendingPhysician = null;
                }
            }).setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).setDefaultProvider(getInstance().selectedAttendingPhysician);

            dialog.setCanceledOnTouchOutside(false);

            View.OnClickListener clickListener = v -> {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        // Cancel clears location, physician and service code, then dismisses.
                        // Other choices stay until the next build resets them.
                        getInstance().mSelectedLocation = null;
                        getInstance().selectedAttendingPhysician = null;
                        getInstance().mSelectedServiceTypeCode = null;
                        dismiss();
                        break;
                    case R.id.btnSave:
                        // Checks run top to bottom and stop at the first failure with a toast:
                        // patient for an update request, email and phone unless walk-in, location,
                        // physician, service code, category for FQHC practices, then consents.
                        boolean isWalkIn = rb_walk_in.isChecked();
                        boolean isForTelehealth = rb_update_request.isChecked();

                        if (isForTelehealth && getInstance().mSelectedPatientForUpdate == null) {
                            showToast("No patients selected");
                            return;
                        }

                        String emailId = TextUtils.getFormatText(atHomeEmailEt.getText().toString());
                        if (!isWalkIn && !Util.isValidMail(emailId)) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Please enter valid Email");
                            return;
                        }

                        // The phone is checked from the value stored by the mask listener, not
                        // from the field text.
                        if (!isWalkIn && !(TextUtils.isValidValues(getInstance().mTempPhoneNumber) && TextUtils.isPhoneNumberLimitValid(getInstance().mTempPhoneNumber))) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Please enter valid phone number.");
                            return;
                        }
                        if (getInstance().mSelectedLocation == null) {
                            if (isForTelehealth) {
                                ToastUtil.getInstance().showToastMsg(getAct(),
                                        getString(R.string.invalid_patient_location_message));
                            } else {
                                ToastUtil.getInstance().showToastMsg(getAct(), "Please select a valid Default Location");
                            }
                            return;
                        }
                        if (getInstance().selectedAttendingPhysician == null) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Please select attending physician.");
                            return;
                        }
                        if(getInstance().mSelectedServiceTypeCode == null){
                            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.invalid_service_type_code));
                            return;
                        }
                        // The typed text must equal a listed title exactly. Editing the field
                        // after picking an item fails here even though a code is still stored.
                        boolean isValidServiceTypeCode = false;
                        if(PseEhrMetaListModel.getInstance().isValidServiceTypeCodes()) {
                            for(InsUtilModel.Data data : PseEhrMetaListModel.getInstance().response.data.serviceTypeCodes){
                                if(TextUtils.areTwoStringEqual(data.title, TextUtils.getFieldText(autoCompleteServiceCode))){
                                    isValidServiceTypeCode = true;
                                    break;
                                }
                            }
                        }
                        if(!isValidServiceTypeCode){
                            showToast(getString(R.string.invalid_service_type_code));
                            return;
                        }
                        if(AppData.getInstance().isFqhcPractice()) {
                            if(getInstance().mSelectedCategoryOfService == null) {
                                ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.invalid_category_of_service));
                                return;
                            }
                            // The same flag is reused for the category check.
                            isValidServiceTypeCode = false;
                            if(PseEhrMetaListModel.getInstance().isValidServiceTypeCategories()) {
                                for(InsUtilModel.Data data : PseEhrMetaListModel.getInstance().response.data.serviceTypeCategories){
                                    if(TextUtils.areTwoStringEqual(data.title, TextUtils.getFieldText(autoCompleteCategory))){
                                        isValidServiceTypeCode = true;
                                        break;
                                    }
                                }
                            }
                            if(!isValidServiceTypeCode){
                                showToast(getString(R.string.invalid_category_of_service));
                                return;
                            }
                        }
                        // With the consents box checked, the list must hold at least one consent.
                        if (getInstance().cbConsents.isChecked() && !ListUtil.isValidList(getInstance().mSelectedConsentsList)){
                            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.invalid_consents_list));
                            return;
                        }
                        ArrayList<String> components = new ArrayList<>();
                        if (cb_demographics.isChecked()) {
                            components.add(PAT_ENR_DEMOGRAPHICS);
                        }
                        // Unchecked consents are cleared so none are sent with the request.
                        if (getInstance().cbConsents.isChecked()){
                            components.add(PAT_ENR_CONSENTS);
                        }else {
                            getInstance().mSelectedConsentsList.clear();
                        }
                        if (cb_insurance.isChecked()) {
                            components.add(PAT_ENR_INSURANCES);
                        }
                        if(cb_history.isChecked()) {
                            components.add(PAT_ENR_HISTORIES);
                        }
                        // Family is added only while its box is visible, so outside FQHC practices
                        // a box left checked is ignored.
                        if (cb_family.isChecked() && cb_family.getVisibility() == View.VISIBLE) {
                            components.add(PAT_ENR_FAMILY);
                        }
                        if (cb_documents.isChecked()) {
                            components.add(PAT_ENR_DOCUMENTS);
                        }
                        // Copay is added only for update requests with a visible, checked copay
                        // box.
                        if (rb_update_request.isChecked() && cb_copay.getVisibility() == View.VISIBLE
                                && cb_copay.isChecked()) {
                            components.add(PAT_ENR_COPAY);
                        }
                        // At least one component is required.
                        if (!ListUtil.isValidList(components)){
                            showToast(LEAST_1_COMPONENT);
                            return;
                        }
                        getInstance().mTempContext = getAct();
                        if (rb_walk_in.isChecked()) {
                            getInstance().enrollmentType = TYPE_WALK_IN;
                        } else {
                            getInstance().enrollmentType = TYPE_AT_HOME;
                        }
                        // Models are cleared before the request; the start callback clears them
                        // again before it stores the new uuid.
                        clearPatEnrWizardModels();

                        // The pid stays NONE for a new enrollment.
                        String pid = NONE;

                        if (rb_update_request.isChecked() && getInstance().mSelectedPatientForUpdate != null) {
                            pid = getInstance().mSelectedPatientForUpdate != null ?
                                    getInstance().mSelectedPatientForUpdate.getPid() : NONE;
                        }
                        // COVID consent mode is always off from this dialog. The response goes to
                        // addEnrolledPatientCallback, which dismisses this dialog on its success
                        // paths.
                        getInstance().callStartWizardApi(getAct(), rb_new_enrollment.isChecked(), emailId, pid,
                                getInstance().enrollmentType, getInstance().selectedAttendingPhysician.getProviderId(),
                                getInstance().mTempPhoneNumber, getInstance().mSelectedLocation.id,components,
                                getInstance().mSelectedConsentsList, false, getInstance().mSelectedServiceTypeCode,
                                getInstance().mSelectedCategoryOfService, getInstance().mSelectedLanguage);
                        break;
                }
            };
            mAQuery.id(R.id.btnSave).clicked(clickListener);
            mAQuery.id(R.id.btnCancel).clicked(clickListener);

            return dialog;
        }
    }

    /**
     * Shows the chosen patient in place of the search field, or only the search field when
     * selectedPatient is null. The details line joins gender and date of birth: a dob of
     * "1990-05-04" adds "05/04/1990" after the gender text and a comma, then the age in
     * parentheses. An invalid dob leaves only the gender.
     */
    private void populateSelectedPatient(AQuery aq, Patient selectedPatient, boolean showRemoveIcon) {


        if (selectedPatient != null) {
            aq.id(R.id.selectedPatientPanel).visible();
            aq.id(R.id.mtvPatient).gone();
            aq.id(R.id.tvSearchedPatientName).text(selectedPatient.getName());

            String patientDetail = "";
            if (selectedPatient.gender != null && !selectedPatient.gender.isEmpty()) {
                patientDetail = TextUtils.makeFirstLetterCapital(selectedPatient.gender);
            }

            if (DateTimeUtil.isValidDate(selectedPatient.dob)) {
                String dob = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedPatient.dob);

                if (!patientDetail.isEmpty()) {
                    patientDetail += ", " + dob;
                }
                else {
                    patientDetail = dob;
                }

                patientDetail += " (" + DateTimeUtil.getAgeFromDob(selectedPatient.dob, "yyyy-MM-dd") + ")";
            }

            aq.id(R.id.tvSearchedPatientDetails).text(patientDetail);

            // The remove icon is shown only for patients picked from the search, and tapping it
            // resets the search and the location.
            if (showRemoveIcon) {
                aq.id(R.id.imgRemovePatient).visible().clicked((v) ->
                        resetPatientAutoTv(aq));
            }
            else {
                aq.id(R.id.imgRemovePatient).gone();
            }
            // The photo is downloaded into the panel, with the contact picture given as the
            // default resource.
            String url = PatientUtil.getPatientImgUrl(selectedPatient.pid);
            BaseService.downloadImageWithVolley(url, aq.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        }
        else {
            aq.id(R.id.selectedPatientPanel).gone();
            aq.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Returns to the search field and clears the selected patient and location, so Start then
     * needs a new patient and location.
     */
    private void resetPatientAutoTv(AQuery athomeaq) {
        athomeaq.id(R.id.selectedPatientPanel).gone();
        athomeaq.id(R.id.mtvPatient).visible();
        getInstance().mSelectedPatientForUpdate = null;
        getInstance().mSelectedLocation = null;

        if (mLocationEt != null){
            mLocationEt.setText("");
        }
    }

    /**
     * Loads Relationship information required for taking consent on backend
     *
     * @param act context parent activity
     * @param listener listener on completion call back specifying success
     */
    public void loadRelationships(FragmentActivity act, final LoadApiListener listener){
        // With no activity the listener is never called.
        if (act == null){
            return;
        }
        // Relationships have no force flag: once valid they are served from the model until it is
        // cleared.
        if (PatEnrRelationshipsModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(true);
            }
        }else {
            this.mLoadRelationshipsListener = listener;
            new PatientEnrollmentWizardService(act).getClaimRelationships(
                    new CallBack(this, "loadRelationshipsCallback"), false);
        }
    }

    public void loadRelationshipsCallback(Object caller, Object response){
        PatEnrRelationshipsModel.getInstance().setList((PatEnrRelationshipsModel)response);

        if (mLoadRelationshipsListener != null){
            mLoadRelationshipsListener.onLoadData(ServiceUtil.isValidCode(PatEnrRelationshipsModel.getInstance().response.code) &&
                    PatEnrRelationshipsModel.getInstance().isDataValid());
            mLoadRelationshipsListener = null;
        }
    }

    /**
     * Loads patient data from backend if user goes for update request
     *
     * @param act context parent activity
     * @param uuid uuid of pendings status patient
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void loadPatientDataFromUuid(FragmentActivity act, String uuid, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // Always asks the server; saved data is not served from cache here.
        mLoadPatientDataListener = listener;
        new PatientEnrollmentWizardService(act).getPatientDataByUuid(uuid, new CallBack(this, "loadPatientUpdateDataCallback"), showProgress);
    }

    public void loadPatientUpdateDataCallback(Object caller, Object response){
        // The response replaces PatEnrUpdateDataModel, which both the start callback and
        // openPatEnrWizardFromNotif read to fill the wizard.
        PatEnrUpdateDataModel.getInstance().setList((PatEnrUpdateDataModel)response);

        if (mLoadPatientDataListener != null){
            mLoadPatientDataListener.onLoadData(ServiceUtil.isValidCode(PatEnrUpdateDataModel.getInstance().response.code)
                    && PatEnrUpdateDataModel.getInstance().isDataValid());
            mLoadPatientDataListener = null;
        }
    }

    /**
     * Checks whether a direction extra belongs to a patient enrollment notification
     *
     * @param direction direction extra
     * @return true if direction is for PatEnrNotification
     */
    public static boolean isDirectionPatEnr(String direction){
        return TextUtils.areTwoStringEqual(DIR_PAT_ENR, direction);
    }

    /**
     * Called if an push notification arrives of type {@link NotificationHelper#PAT_ENR_START_WIZARD}
     *
     * @param context the app context
     * @param uuid uuid if in-progress registration from backend
     * @param title notification title
     * @param body notification body
     */
    public void handlePatEnrNotification(Context context, String uuid, String title, String body){
        // Tapping the notification opens MainActivity with the start-wizard action and the uuid
        // under UUID_EXTRA.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(NotificationHelper.PAT_ENR_START_WIZARD);
        intent.putExtra(UUID_EXTRA, uuid);

        // Request code 0 and the same action make these PendingIntents match one another whatever
        // the uuid extra is, since extras are not part of that match; the flags then govern how
        // the earlier one is replaced.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel string "1000" passed here is the same one given to setForOreo below; the two
        // must match.
        NotificationCompat.Builder notifyBuilder = NotificationHelper.getNotifyBuilder(
                context, pending, title, "", body, "1000");
        try {
            NotificationManager notifyService = NotificationHelper.getNotificationService(context);
            Notification notification = notifyBuilder.build();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(context, notifyService, "1000");
            NotificationHelper.playNotificationSound(context);

            // With the uuid's hash as the id, a repeat notification for the same uuid replaces the
            // earlier one. A null uuid throws here, the exception is logged, and nothing is shown.
            int id = uuid.hashCode();
            notifyService.notify(id, notification);

        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Opens Pat-Enrollment wizard when a notification is received from
     * backend related to in-progress wizard
     *
     * @param act parent activity context
     * @param uuid in-progress wizard uuid
     */
    public void openPatEnrWizardFromNotif(FragmentActivity act, String uuid){
        // Shows progress, loads the saved data for the uuid, prepares it for update, reloads
        // consents with no pid, marks the wizard as a consent update and opens it. Progress is
        // dismissed on every path.
        ServiceProgressDialog.showDialog(act);
        getInstance().loadPatientDataFromUuid(act, uuid, false, successInfo -> {
            if (successInfo) {
                if (PatEnrUpdateDataModel.getInstance().isConsentsValid()) {
                    PatEnrUpdateDataModel.getInstance().setupConsentsDataForUpdate();
                }
                // Insurances are prepared for update on every success, consents only when the
                // saved data holds valid consents.
                PatEnrollmentInsuranceListModel.getInstance().setupDataForUpdate();

                getInstance().loadPatConsentListing(act, uuid, "", true, false, success2 -> {
                    // The flag is set before openInProgressWizard, so it is in place when the
                    // wizard starts.
                    AddPatEnrollmentDataModel.getInstance().setForConsentUpdate(true);

                    getInstance().openInProgressWizard(act, PatEnrUpdateDataModel.getInstance().response.data, uuid);
                    ServiceProgressDialog.dismissDialog();
                });
            }
            else {
                ServiceProgressDialog.dismissDialog();
            }
        });
    }

    /**
     * Save payment-data with copay component to backend.
     *
     * @param act parent activity
     * @param paymentJson payments json required by backend
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void postPaymentInfoData(FragmentActivity act, JSONObject paymentJson, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // The payment, copay, summary-payment and language requests all report through
        // GeneralModel. Success comes from ServiceUtil.isGeneralCodeValid(), called right after
        // the response is stored there.
        mOnPaymentDataSavedListener = listener;
        new PatientEnrollmentWizardService(act).postPaymentData(paymentJson, new CallBack(this, "onPaymentDataPostCallback"), showProgress);
    }
    public void onPaymentDataPostCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel)response);
        if (mOnPaymentDataSavedListener != null){
            mOnPaymentDataSavedListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mOnPaymentDataSavedListener = null;
        }
    }

    /**
     * Charges the copay payment
     *
     * @param act parent activity
     * @param paymentJson payments json required by backend
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void chargePaymentCopay(FragmentActivity act, JSONObject paymentJson, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        mOnPaymentChargedListener = listener;
        // Charging uses its own listener field, so a save and a charge can be pending at once
        // without replacing each other's listener.
        new PatientEnrollmentWizardService(act).chargeCopayPayment(paymentJson, new CallBack(this, "onPaymentChargedCallback"), showProgress);
    }
    public void onPaymentChargedCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel)response);
        if (mOnPaymentChargedListener != null){
            mOnPaymentChargedListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mOnPaymentChargedListener = null;
        }
    }

    /**
     * Calculate total family income
     *
     * @param act parent activity
     * @param incomeJson income json required by backend
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void getCalculatedTotalIncome(FragmentActivity act, JSONObject incomeJson, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // The listener is queued only after the activity check, so a call that returns early adds
        // nothing and the queue stays in line with the requests actually sent.
        mOnTotalIncomeCountListeners.add(listener);
        new PatientEnrollmentWizardService(act).countTotalIncome(incomeJson, new CallBack(this, "onTotalIncomeCallback"), showProgress);
    }
    public void onTotalIncomeCallback(Object caller, Object response){
        TotalFamilyIncomeCountModel.getInstance().setList((TotalFamilyIncomeCountModel)response);
        // Each response goes to the oldest waiting listener, so the pairing holds only while
        // responses arrive in the order the requests were sent. A response with an empty queue
        // only updates the model. Success is the code alone, with no data check.
        LoadApiListener listener = mOnTotalIncomeCountListeners.poll();
        if (listener != null){
            listener.onLoadData(ServiceUtil.isValidCode(TotalFamilyIncomeCountModel.getInstance().response.code));
        }
    }

    /**
     * Save copay-component data for payment module
     *
     * @param act parent activity
     * @param copayJson copay json required by backend
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void saveCopayPayment(FragmentActivity act, JSONObject copayJson, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        mOnCopaySaveListener = listener;
        new PatientEnrollmentWizardService(act).saveCopayPayments(copayJson, new CallBack(this, "onCopaySaveCallback"), showProgress);
    }
    public void onCopaySaveCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel)response);
        if (mOnCopaySaveListener != null){
            mOnCopaySaveListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mOnCopaySaveListener = null;
        }
    }

    /**
     * Loads dravemex settings required for charging copay payment in payment-index component
     *
     * @param act activity context
     * @param isForceReload whether to force reload settings from backend instead of cache.
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void loadDravemexConfig(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // Served from cache unless forced. The request is keyed by the current wizard uuid, and
        // clearPatEnrWizardModels clears this config, so each new wizard fetches its own.
        if (!isForceReload && DravemexConfigModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(DravemexConfigModel.getInstance().isDataValid());
            }
        }else {
            mLoadFattmerchentConfigListener = listener;
            new PatientEnrollmentWizardService(act).loadDraveMexConfig(
                    AddPatEnrollmentDataModel.getInstance().getUuid(), new CallBack(this,"loadFattmerchandConfigCallback"), showProgress);
        }
    }
    public void loadFattmerchandConfigCallback(Object caller, Object response){
        DravemexConfigModel.getInstance().setList((DravemexConfigModel)response);

        if (mLoadFattmerchentConfigListener != null){
            mLoadFattmerchentConfigListener.onLoadData(ServiceUtil.isValidCode(DravemexConfigModel.getInstance().response.code) && DravemexConfigModel.getInstance().isDataValid());
            mLoadFattmerchentConfigListener = null;
        }
    }

    /**
     * Shows a dialog for selecting the relationship and contact details
     *
     * @param ctx app context
     * @param rel_inf data object of {@link InsUtilModel.Data} indicating
     *                previos relationship seleceted
     * @param callback for {@link RelationshipSelectionListener} listener
     */
    public void showRelationshipPopup(FragmentActivity ctx, InsUtilModel.Data rel_inf, RelationshipSelectionListener callback){

        // Working values start empty each time the popup opens; the phone values change only
        // through the mask listeners.
        tempRelationship = null;
        tempContactType=null;
        mobilePhone = "";
        workPhone = "";
        homePhone = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View layout = ctx.getLayoutInflater().inflate(R.layout.dialog_relationship_info_input, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        AQuery relaq = new AQuery(ctx, layout);

        relaq.id(R.id.btnSave).text("Save");
        relaq.id(R.id.tvContactTitle).getTextView().setText(TextUtils.getTextWithRedStar("Phone"));

        EditText etRelationFirstNametv = Util.getFloatingLabelInput(relaq,"First Name", R.id.et_relation_first_name, 0, true);
        EditText etRelationLastNameTv = Util.getFloatingLabelInput(relaq,"Last Name", R.id.et_relation_last_name, 0, true);
        EditText etHomeNo = Util.getPhoneFloatingInput(relaq,"Home", R.id.etHomeNo, 0, false);
        EditText etMobileNo = Util.getPhoneFloatingInput(relaq,"Mobile", R.id.etMobileNo, 0, false);
        EditText etWorkNo = Util.getPhoneFloatingInput(relaq,"Work", R.id.etWorkNo, 0, false);
        EditText etWorkExt = Util.getPhoneFloatingInput(relaq, "Ext.", R.id.etWorkExt, 3, false);

        // Each mask listener is given the stored number as its starting text and writes every
        // change into its working phone field.
        PhoneNumberMaskUtil.setMaskListener(etHomeNo, AddPatEnrollmentProfileModel.getInstance().relationHomePhone, homePhone -> this.homePhone = homePhone);
        PhoneNumberMaskUtil.setMaskListener(etMobileNo, AddPatEnrollmentProfileModel.getInstance().relationMobilePhone, mobilePhone -> this.mobilePhone = mobilePhone);
        PhoneNumberMaskUtil.setMaskListener(etWorkNo, AddPatEnrollmentProfileModel.getInstance().relationWorkPhone, workPhone -> this.workPhone = workPhone);

        etWorkExt.setText(TextUtils.getValidText(AddPatEnrollmentProfileModel.getInstance().relationWorkExt));
        etRelationFirstNametv.setText(TextUtils.getValidText(AddPatEnrollmentProfileModel.getInstance().relationFName));
        etRelationLastNameTv.setText(TextUtils.getValidText(AddPatEnrollmentProfileModel.getInstance().relationLName));

        MaterialSpinner relationshipsSpinner = SpinnerUtil.getCustomSpinnerForDialog(ctx, layout, "Relationship", R.id.sp_relationship, true, null);
        ArrayList<SpinnerItem> relationshipSource = getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.RELATIONSHIP);
        // Self is a synthetic item added first; picking it hides the contact section, and any
        // other pick shows it.
        InsUtilModel.Data selfData = InsUtilModel.getInstance().getNewDataItem(SELF_TITLE, SELF_SLUG);
        relationshipSource.add(0, new SpinnerItem(SELF_TITLE, selfData));
        SpinnerUtil.setSpinnerAdapter(ctx, relationshipsSpinner, relationshipSource, spinnerItem ->{
                tempRelationship = (InsUtilModel.Data)spinnerItem.dataItem;
                if(tempRelationship != null && TextUtils.areTwoStrEqIgnore(tempRelationship.title, SELF_TITLE)){
                    relaq.id(R.id.ll_relationship_info).gone();
                }
                else {
                    relaq.id(R.id.ll_relationship_info).visible();
                }
        });

        MaterialSpinner relationshipType = SpinnerUtil.getCustomSpinnerForDialog(ctx, layout, "Type", R.id.sp_contact_type
                , true, null);
        SpinnerUtil.setSpinnerAdapter(ctx, relationshipType, getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.CONTACT_TYPE), spinnerItem -> this.tempContactType=(InsUtilModel.Data) spinnerItem.dataItem);

        // The stored contact type, and rel_inf or else the stored relationship, preselect the
        // spinners and set the contact section's visibility.
        tempContactType=AddPatEnrollmentProfileModel.getInstance().selectedContactType;

        if (rel_inf == null){
            tempRelationship = AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship;
        }
        else {
            tempRelationship = rel_inf;
        }
        if (tempRelationship != null){
            SpinnerUtil.setSpinnerDefaultData(relationshipsSpinner, tempRelationship.title);
            if(TextUtils.areTwoStrEqIgnore(tempRelationship.title, SELF_TITLE)){
                relaq.id(R.id.ll_relationship_info).gone();
            }
            else {
                relaq.id(R.id.ll_relationship_info).visible();
            }
        }
        if (tempContactType!=null){
            SpinnerUtil.setSpinnerDefaultData(relationshipType, tempContactType.title);
        }

        dialog.setCanceledOnTouchOutside(false);

        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.btnCancel:
                    KeyBoardUtil.hideKeyboard(etHomeNo);
                    dialog.dismiss();
                    if (callback != null){
                        callback.onDialogClosed();
                    }
                    break;
                case R.id.btnSave:
                    // Checks stop at the first failure: relationship, type, first and last name,
                    // at least one phone, then the length limit of each phone entered.
                    if (tempRelationship == null) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Please select a valid Relationship");
                        return;
                    }
                    if (tempContactType == null) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Please select a valid Type");
                        return;
                    }
                    if (!TextUtils.isValidEtString(etRelationFirstNametv)){
                        ToastUtil.getInstance().showToastMsg(ctx, "Please enter First Name");
                        return;
                    }
                    if (!TextUtils.isValidEtString(etRelationLastNameTv)){
                        ToastUtil.getInstance().showToastMsg(ctx, "Please enter Last Name");
                        return;
                    }
                    if (!TextUtils.isValidValues(homePhone) && !TextUtils.isValidValues(mobilePhone) && !TextUtils.isValidValues(workPhone)) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Enter at least one phone number");
                        return;
                    }
                    if (TextUtils.isValidValues(homePhone) && !TextUtils.isPhoneNumberLimitValid(homePhone)) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Invalid home number");
                        return;
                    }
                    if (TextUtils.isValidValues(mobilePhone) && !TextUtils.isPhoneNumberLimitValid(mobilePhone)) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Invalid mobile number");
                        return;
                    }
                    if (TextUtils.isValidValues(workPhone) && !TextUtils.isPhoneNumberLimitValid(workPhone)) {
                        ToastUtil.getInstance().showToastMsg(ctx, "Invalid work number");
                        return;
                    }

                    // The picked relationship is always saved. The contact fields are reset only
                    // when rel_inf, the value passed in, is Self; otherwise they are stored from
                    // the dialog, so with rel_inf null they are always stored.
                    AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship = tempRelationship;
                    if (rel_inf != null && TextUtils.areTwoStrEqIgnore(rel_inf.title, SELF_TITLE)){
                        AddPatEnrollmentProfileModel.getInstance().resetRelationshipFields();
                    }else {
                        AddPatEnrollmentProfileModel.getInstance().selectedContactType=tempContactType;
                        AddPatEnrollmentProfileModel.getInstance().relationFName = TextUtils.getFieldText(etRelationFirstNametv);
                        AddPatEnrollmentProfileModel.getInstance().relationLName = TextUtils.getFieldText(etRelationLastNameTv);
                        AddPatEnrollmentProfileModel.getInstance().relationHomePhone = homePhone;
                        AddPatEnrollmentProfileModel.getInstance().relationMobilePhone = mobilePhone;
                        AddPatEnrollmentProfileModel.getInstance().relationWorkPhone = workPhone;
                        // The extension is kept only when a work number was entered.
                        AddPatEnrollmentProfileModel.getInstance().relationWorkExt = TextUtils.isValidValues(workPhone) ?
                                TextUtils.getFieldText(etWorkExt) : "";
                    }
                    if (callback != null){
                        callback.onRelationshipSelected();
                    }
                    KeyBoardUtil.hideKeyboard(etHomeNo);
                    dialog.dismiss();
                    break;
            }
        };
        relaq.id(R.id.btnSave).clicked(clickListener);
        relaq.id(R.id.btnCancel).clicked(clickListener);
        DialogUtil.show(dialog, ctx);
    }

    /**
     * Call back for {@link RelationshipSelectionListener}
     */
    public interface RelationshipSelectionListener {
        void onRelationshipSelected();
        void onDialogClosed();
    }

    /**
     * Loads Service Type code data
     *
     * @param act parent activity context
     * @param showProgress boolean true means showing a progress dialog
     * @param isForceReload whether to force reload settings from backend instead of cache.
     * @param listener listener on completion call back specifying success or error
     */
    public void loadServiceTypeCodeList(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // Cache hit reports true at once; otherwise the request replaces the stored listener.
        if (!isForceReload && PseEhrMetaListModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(PseEhrMetaListModel.getInstance().isDataValid());
            }
        }else {
            mLoadServiceTypeCodeListener = listener;
            new PatientEnrollmentWizardService(act).loadServiceTypesCodeList(
                    new CallBack(this, "loadServiceTypeCodesListCallback"),showProgress);
        }
    }

    public void loadServiceTypeCodesListCallback(Object caller, Object response){
        PseEhrMetaListModel.getInstance().setList((PseEhrMetaListModel)response);

        // The response null check guards the code read below.
        if (mLoadServiceTypeCodeListener != null && PseEhrMetaListModel.getInstance().response != null){
            mLoadServiceTypeCodeListener.onLoadData(ServiceUtil.isValidCode(PseEhrMetaListModel.getInstance().response.code)
                    && PseEhrMetaListModel.getInstance().isDataValid());
        }
    }

    /**
     * Saves payment info for the summary step.
     *
     * @param act parent activity
     * @param paymentJson payments json required by backend
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void savePaymentInfo(FragmentActivity act, JSONObject paymentJson, boolean showProgress, final LoadApiListener listener) {
        if (act == null) {
            return;

        }
        mOnPaymentSaveListener = listener;
        new PatientEnrollmentWizardService(act).savePaymentInfoForSummary(
                paymentJson, new CallBack(this, "onPaymentSaveInfoCallback"), showProgress);
    }

    public void onPaymentSaveInfoCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (mOnPaymentSaveListener != null) {
            mOnPaymentSaveListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mOnPaymentSaveListener = null;
        }
    }

    /**
     * Loads insurance priority data if required
     *
     * @param act parent activity context
     * @param isForceReload whether to force reload settings from backend instead of cache.
     * @param showProgress boolean true means showing a progress dialog
     * @param listener listener on completion call back specifying success or error
     */
    public void loadInsurancePriorityData(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // Claim incident types come from the billing service and are cached in ClaimIncTypeModel.
        if (!isForceReload && ClaimIncTypeModel.getInstance().isValidClaimIncTypeList()){
            if (listener != null){
                listener.onLoadData(ClaimIncTypeModel.getInstance().isValidClaimIncTypeList());
            }
        }else {
            mLoadInsurancePriorityListener = listener;
            new ESuperBillService(act).getClaimIncTypes(new CallBack(this, "getClaimIncTypeCallback"), false);
        }
    }

    public void getClaimIncTypeCallback(Object caller, Object response){
        ClaimIncTypeModel.getInstance().setList((ClaimIncTypeModel)response);

        if (mLoadInsurancePriorityListener != null){
            mLoadInsurancePriorityListener.onLoadData(ServiceUtil.isValidCode(ClaimIncTypeModel.getInstance().response.code)
                    && ClaimIncTypeModel.getInstance().isValidClaimIncTypeList());
            mLoadInsurancePriorityListener = null;
        }
    }

    /**
     * Loads all meta data required by self-enrolled patient
     *
     * @param act parent activity context
     */
    public void loadAllMeta(FragmentActivity act) {
        if (act == null) {
            return;
        }
        // Fills the caches: each loader runs unforced with a null listener, so cached data is
        // skipped and the rest loads without progress. A null listener here replaces any listener
        // still waiting on the same loader.
        getInstance().loadPatMetaSettings(act, false, false, null);
        getInstance().loadServiceTypeCodeList(act, false, false, null);
        getInstance().loadInsurancePriorityData(act, false, false , null);
        // Billing settings are loaded only when payment types are not already valid.
        if (!ESuperBillSettingModel.getInstance().isValidPaymentTypes()) {
            EncounterBillUtil.getInstance().loadBillingSetting(act, "", false, "", false, null);
        }
        getInstance().loadRelationships(act, null);
    }

    /**
     * Adds a new insurance plan
     */
    public void addInsurancePlan(FragmentActivity act, String planName, String plan_type, boolean isForceReload, final LoadApiListener listener) {
        // The plan is built from fixed values plus the entered name, used as name, payer name and
        // planName, and the practice id; the category and claim indicator codes are sent as given.
        JSONObject plan = new JSONObject();
        try {
            plan.put("active", "true");
            plan.put("billing_provider_id", "");
            plan.put("category", "3985");
            plan.put("claim_indicator", "4011");
            plan.put("cob_claims", "");
            plan.put("eligibility_insurance_id", "");
            plan.put("eligibility_insurance_name", "");
            plan.put("id", "");
            plan.put("is_electronic_claim", "false");
            plan.put("name", planName);
            plan.put("object_response", "true");
            plan.put("payer_id", "");
            plan.put("payer_name", planName);
            plan.put("payment_typology_code", "");
            plan.put("planName", planName);
            plan.put("plan_type", plan_type);
            plan.put("practice_id", AppData.getInstance().getPracticeId());
            plan.put("rendering_provider_id", "");
            plan.put("required_rendering", "");
            plan.put("service_location_id", "");
            plan.put("submit_insurance_id", "");
            plan.put("submit_insurance_name", "");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Stored for savePlanCallBack; the request shows its own progress dialog.
        mAddPlanApiListener = listener;

        new DemographicsService(act).savePlanName(plan, new CallBack(this, "savePlanCallBack"),
                true);

    }

    public void savePlanCallBack(Object o, Object data) {
        SaveInsPlanModel.getInstance().setList((SaveInsPlanModel) data);
        String code = SaveInsPlanModel.getInstance().response.code + "";
        boolean isSuccess = ServiceUtil.isValidCode(code);
        if (mAddPlanApiListener != null) {
            // Success needs a valid code and valid data; showAddPlanDialog reads the new plan id
            // from SaveInsPlanModel once this reports true.
            mAddPlanApiListener.onLoadData(isSuccess && SaveInsPlanModel.getInstance().isDataValid());
            mAddPlanApiListener = null;
        }

    }

    /**
     * Loads history meta for the current wizard uuid, so the uuid must be set first; served from
     * cache unless forced.
     */
    public void loadPatHistorySettings(FragmentActivity act, boolean isForceReload,
                                       boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        if (!isForceReload && PatEnrollmentHistoryMetaModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(PatEnrollmentHistoryMetaModel.getInstance().isDataValid());
            }
        }else {
            mLoadPatHistoryListener = listener;
            new PatientEnrollmentWizardService(act).
                    getHistoryMeta(AddPatEnrollmentDataModel.getInstance().getUuid(), new CallBack(this,
                            "loadPatHistoryMetaCallback"), showProgress);
        }
    }

    public void loadPatHistoryMetaCallback(Object caller, Object response) {
        PatEnrollmentHistoryMetaModel.getInstance().setList((PatEnrollmentHistoryMetaModel)response);

        if (mLoadPatHistoryListener != null){
            mLoadPatHistoryListener.onLoadData(ServiceUtil.isValidCode(PatEnrollmentHistoryMetaModel.getInstance().response.code)
                    && PatEnrollmentHistoryMetaModel.getInstance().isDataValid());
            mLoadPatHistoryListener = null;
        }
    }

    /**
     * Loads patient consents information required for taking consent
     *
     * @param act context parent activity
     */

    public void loadPatConsentListing(FragmentActivity act, String uuid, String pid, boolean isForceReload,
                                      boolean showProgress, final LoadApiListener listener) {
        if (act == null){
            return;
        }
        // A cache hit reports true at once. The cache does not record which uuid or pid it was
        // loaded for, so a listing for another wizard or patient needs a forced reload.
        if (!isForceReload && PatEnrollmentConsentListModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(true);
            }
        }else {
            mLoadPatConsentsListener = listener;
            new PatientEnrollmentWizardService(act).getConsentListing(uuid, pid,
                    new CallBack(this, "loadPatConsentCallback"), showProgress);
        }
    }

    public void loadPatConsentCallback(Object caller, Object response){
        PatEnrollmentConsentListModel.getInstance().setList((PatEnrollmentConsentListModel)response);

        if (mLoadPatConsentsListener != null){
            mLoadPatConsentsListener.onLoadData(ServiceUtil.isValidCode(PatEnrollmentConsentListModel.getInstance().response.code)
                    && PatEnrollmentConsentListModel.getInstance().isDataValid());
            mLoadPatConsentsListener = null;
        }
    }


    /**
     * Summary for the current wizard uuid, cached until forced or cleared.
     */
    public void loadPatEnrollmentSummary(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener) {
        if (act == null) {
            return;
        }
        if (!isForceReload && PatEnrollmentSummaryModel.getInstance().isDataValid()) {
            if (listener != null) {
                listener.onLoadData(PatEnrollmentSummaryModel.getInstance().isDataValid());
            }
        } else {
            mLoadPatEnrollmentSummaryListener = listener;
            new PatientEnrollmentWizardService(act).
                    getSummary(AddPatEnrollmentDataModel.getInstance().getUuid(),
                            new CallBack(this, "loadPatEnrollmentSummaryCallback"), showProgress);
        }
    }

    public void loadPatEnrollmentSummaryCallback(Object caller, Object response) {
        PatEnrollmentSummaryModel.getInstance().setList((PatEnrollmentSummaryModel) response);

        if (mLoadPatEnrollmentSummaryListener != null) {
            mLoadPatEnrollmentSummaryListener.onLoadData(ServiceUtil.isValidCode(PatEnrollmentSummaryModel.getInstance().response.code)
                    && PatEnrollmentSummaryModel.getInstance().isDataValid());
            mLoadPatEnrollmentSummaryListener = null;
        }
    }

    /**
     * Sends the language for the current wizard uuid; showLanguageDialog switches the app locale
     * only after this reports success.
     */
    public void updateWizardLanguage(FragmentActivity act, String lang, boolean showProgress,
                                     final LoadApiListener listener) {
        if (act == null){
            return;
        }
        mUpdateWizardLangListener = listener;
        new PatientEnrollmentWizardService(act).updateWizardLang(
                AddPatEnrollmentDataModel.getInstance().getUuid(), lang, new CallBack(this, "updateWizardLangCallback"),
                showProgress);
    }

    public void updateWizardLangCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel) response);

        if (mUpdateWizardLangListener != null){
            mUpdateWizardLangListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mUpdateWizardLangListener = null;
        }
    }

    public void getPatientPendingPseRequest(FragmentActivity act, String pid, boolean isForceReload,
                                            boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // A cache hit reports the stored response code rather than plain true.
        if (!isForceReload && PendingPatientPseRequestModel.getInstance().isValidData()){
            if (listener != null){
                listener.onLoadData(ServiceUtil.isValidCode(PendingPatientPseRequestModel.getInstance().response.code));
            }
        }else {
            this.mPendingPseRequestListener = listener;
            new PatientEnrollmentWizardService(act).getPendingPseRequest(pid,
                    new CallBack(this, "pendingPseRequestCallback"), showProgress);
        }
    }

    public void pendingPseRequestCallback(Object caller, Object response){
        PendingPatientPseRequestModel.getInstance().setList((PendingPatientPseRequestModel)response);

        if (mPendingPseRequestListener != null){
            mPendingPseRequestListener.onLoadData(ServiceUtil.isValidCode(
                    PendingPatientPseRequestModel.getInstance().response.code));
        }
    }

    public void showLanguageDialog(FragmentActivity act, OnDoneListener listener) {
        if (act == null){
            return;
        }
        // The current language is read when the dialog opens, and the request asks for the other
        // one: English gives "es", anything else "en".
        boolean isEnglish = LocalizationManager.isSelectedLanguageEnglish();

        DialogUtil.showConformationDialog(act, act.getString(R.string.change_language),
                act.getString(R.string.change_language_msg), i -> {
                    String lang;
                    if (isEnglish){
                        lang = "es";
                    }
                    else {
                        lang = "en";
                    }
                    // Declining sends nothing. After a successful update the locale switches and
                    // the listener runs; the general message toast shows either way.
                    if (DialogUtil.isAccept(i)) {
                        getInstance().updateWizardLanguage(act, lang,
                                true, success -> {
                                    if (success) {
                                        if (isEnglish){
                                            LocalizationManager.setSpanishLocale(act);
                                        }
                                        else {
                                            LocalizationManager.resetToDefaultLanguage(act);
                                        }
                                        if(listener != null){
                                            listener.performDone();
                                        }
                                    }
                                    ToastUtil.getInstance().showToastMsg(act, Constants.getGeneralMsg());
                                });
                    }
                });
    }

    public void loadNorrilinConfigs(FragmentActivity act, boolean isForceReload, boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        // Success is judged by the response code alone, both from cache and from the server.
        if (!isForceReload && NorrilinConfigModel.getInstance().isDataValid()){
            if (listener != null){
                listener.onLoadData(ServiceUtil.isValidCode(NorrilinConfigModel.getInstance().response.code));
            }
        }else {
            mNorrilinConfigListener = listener;
            new DemographicsService(act).getNorrilinConfig(new CallBack(this, "getNorrilinConfigCallback"), showProgress);
        }
    }
    public void getNorrilinConfigCallback(Object caller, Object response){
        NorrilinConfigModel.getInstance().setList((NorrilinConfigModel)response);

        if (mNorrilinConfigListener != null){
            mNorrilinConfigListener.onLoadData(ServiceUtil.isValidCode(NorrilinConfigModel.getInstance().response.code));
            mNorrilinConfigListener = null;
        }
    }

    public void getPdfFromCovidQuestions(FragmentActivity act, String id, String pid, String uuid, ArrayList<PatEnrConsentQuestionsData> answerArray,
                                         boolean showProgress, final LoadApiListener listener){
        if (act == null){
            return;
        }
        mQuestionsToPdfListener = listener;
        // Builds {id, pid, uuid, questions: [{id, comments, answer}]}. Comments go through
        // getValidText, and a null or empty answer list sends an empty questions array.
        JSONObject covidQuestionsObject = new JSONObject();
        JSONObject questionsObject;

        try {
            covidQuestionsObject.put("id", id);
            covidQuestionsObject.put("pid", pid);
            covidQuestionsObject.put("uuid", uuid);

            JSONArray questionsArray = new JSONArray();

            if (ListUtil.isValidList(answerArray)) {
                for (PatEnrConsentQuestionsData questionsData : answerArray) {
                    questionsObject = new JSONObject();
                    questionsObject.put("id", questionsData.id);
                    questionsObject.put("comments", TextUtils.getValidText(questionsData.comments));
                    questionsObject.put("answer", questionsData.answer);
                    questionsArray.put(questionsObject);
                }
            }

            covidQuestionsObject.put("questions", questionsArray);
        }catch (Exception e){
            Logger.logException(e);
        }
        new PatientEnrollmentWizardService(act).generatePdfFromQuestions(covidQuestionsObject, new CallBack(this, "questionToPdfCallback"), showProgress);
    }

    public void questionToPdfCallback(Object caller, Object response){
        CovidQuestionsToPdfCallBackModel.getInstance().setList((CovidQuestionsToPdfCallBackModel)response);

        if (mQuestionsToPdfListener!=null){
            // Only the response code decides success; the PDF data stays in
            // CovidQuestionsToPdfCallBackModel for the caller to read.
            mQuestionsToPdfListener.onLoadData(ServiceUtil.isValidCode(CovidQuestionsToPdfCallBackModel.getInstance().response.code));
            mQuestionsToPdfListener = null;
        }
    }

    /**
     * Reflects the last start request, as set in callStartWizardApi.
     */
    public boolean isNewEnrollment() {
        return mIsNewEnrollment;
    }

    /**
     * Static, so onClearData, which drops only the singleton, leaves it set; it is written and
     * read through the two methods below.
     */
    private static PatientEnrollmentWizardPagerFragment mPatEnrWizardInstance;

    public static void setPatEnrWizardInstance(PatientEnrollmentWizardPagerFragment instance){
        mPatEnrWizardInstance= instance;
    }
    public static PatientEnrollmentWizardPagerFragment getPatEnrWizardInstance() {
        return mPatEnrWizardInstance;
    }
}

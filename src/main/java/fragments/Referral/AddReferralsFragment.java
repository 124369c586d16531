/*
 * Builds the screen for adding or editing an incoming or outgoing patient referral, keeping every
 * entered value in the shared AddReferralsModel singleton so the form survives trips to the
 * allergy, medication, diagnosis, provider, attachment and referral-action screens. onCreate
 * starts the settings, insurance and type-of-service requests, whose public callback methods are
 * handed to CallBack by name and fill the spinners when they answer. onViewCreated wires the
 * views, and 500 ms later populateDataFromModel copies the model back into them. Before opening
 * any of those child screens the code calls saveDataModel, so typed text reaches the model first.
 * Incoming versus outgoing and internal versus external decide the provider search URLs, which
 * fields show, and what addReferrals checks before posting its JSON body; addReferralsCallback
 * then decides whether to stay on the screen or pop back.
 */
package fragments.Referral;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.advanceDirective.AdvanceDirectiveUtil;
import fragments.Allergies.fragments.AddAllergyFragment;
import fragments.Allergies.models.PatientAllergy;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.CCM.support.AddOtherProvidersFragment;
import fragments.Complaints.util.ComplaintsUtil;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.Referral.model.ReferralGeneralModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.model.ReferralReviewResponseModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.model.TypeOfServiceListModel;
import fragments.Referral.service.ReferralService;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TaskAndAlert.models.TandAGroupItem;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.eRx.MedUtil;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.DoctorModel;
import models.GeneralModel;
import models.Provider;
import models.UploadFileModel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CameraUtil;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteCrossListener;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Handles Save and Cancel through onClick. It is registered with ImageCaptureUtil as the capture
 * listener only between onResume and onStop, so a captured image reaches captureImage only while
 * this screen is in the foreground.
 */
public class AddReferralsFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener
{

    /**
     * Floating label text given to the specialty autocomplete in initViews.
     */
    public static String SPECIALITY = "Specialty";
    /**
     * REFERRING_PROVIDER for internal referrals and REFERRING_PROVIDER_NEW otherwise; written only
     * through toggleProviderTypes.
     */
    ProviderSearchType mProviderType;
    private ReferralService mReferralService;
    /**
     * Comes from the "isIncoming" argument and keeps its default false when the arguments are
     * invalid. isRefTypeInComing also looks at the model's referralType, so the two can disagree,
     * and addReferrals uses this flag alone for referral_type and reconcile_data.
     */
    private boolean mIsIncoming;
    private EditText mEtReason;
    private AutoCompleteTextView mEtReferringTo;
    private AutoCompleteTextView autoSearchDisease;
    private RecyclerView recyclerDisease;
    private EditText mEtLocation;
    private EditText mEdtClinicalInfo;
    private EditText mEdtInternalNotes;
    private EditText mEtPhone, mEtFax;
    private EditText mEtAuthNumber;
    private EditText mEtFee;
    private EditText mEtAllowVisits;
    private EditText mEtUsedVisits;
    private EditText mEtReferredDateFrom;
    private EditText mEtReferredDateTo;
    private EditText mEtDateToValidity;
    private RadioGroup rgReferralType;
    private RadioButton mSpecialityRB;
    private RadioButton mDmeRB;
    private RadioGroup rgSingleSelect;
    private RadioButton mConsultRB;
    private RadioButton mEvaluateRB;
    private RadioButton mFollowUpRB;
    private RadioButton mAssumeCareRB;
    private EditText mEtReferralNumber;
    private AutoCompleteTextView mEtReferredBy;
    private RecyclerView mRvAllergies;
    private RecyclerView mRvMedications;
    private RecyclerView recyclerProcedure;
    private AutoCompleteTextView autoSearchProcedure;
    private RecyclerView mAttachmentRV;
    private RecyclerView mRvAssignedTo;
    private MaterialSpinner mSpPlan, mSpDME, mSpRefStatus, mSpUrgency;
    /**
     * Set by the Auth No and Referral No text watchers on incoming referrals. addReferrals reads
     * it to decide whether a missing Referral No blocks the save, so whichever of the two fields
     * was edited last decides its value.
     */
    private boolean mAuthMandatory;
    /**
     * Navigation direction from the arguments. It is passed on to child screens, and TCMUtil and
     * EncounterUtil check it to add TCM or provider-note fields to the request and to choose where
     * to return after a save.
     */
    private String mNavigationDirection = "";
    /**
     * Mirrors the Internal Referral checkbox. It picks the provider search URLs, swaps the
     * free-text location for the location picker, and stops clearPhoneFaxLoc and the clear helpers
     * from wiping a picked location.
     */
    private boolean mIsInternalReferral = false;
    private EditText mLocationEt;
    private EditText mAssignToET;
    /**
     * Mirrors the Create Task checkbox. Checking Internal turns it on and unchecking turns it off;
     * addReferrals sends create_task only while it is true.
     */
    private boolean mCreateTask = false;
    /**
     * Surgery and Diagnostic checkbox states, turned into option slugs by getGroup2TypeSlugs at
     * save time.
     */
    private boolean mSurgeryChecked = false;
    private boolean mDiagnosticChecked = false;
    /**
     * Becomes true after the first successful save of a new referral, when the Go to Actions row
     * appears; a later successful save with it set pops the screen instead of staying.
     */
    private boolean mBlActionsShown = false;
    private AutoCompleteTextView mAutoCompleteSpeciality;
    /**
     * Captured in onStart from whether the model already had an id. After a successful save in
     * edit mode the screen pops back at once.
     */
    private boolean mEditRef = false;
    /**
     * Location last chosen in the location dialog; it is passed back as the preselected entry the
     * next time the dialog opens.
     */
    private ReferralSettingsModel.Locations mSelectedLoc;

    /**
     * Packs the direction under "direction_key" and the incoming flag under "isIncoming"; onCreate
     * reads the flag back under the same key.
     */
    public static AddReferralsFragment getInstance(String navigationDirection, boolean isIncoming)
    {
        AddReferralsFragment fragment = new AddReferralsFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDirection);
        args.putBoolean("isIncoming", isIncoming);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The patient is read once here; populateLocation uses its default location and the
        // medication search receives it.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
        if (isValidArgs())
        {
            mIsIncoming = getArgBool("isIncoming");
        }
        // The service is created only with a valid activity, and the requests started just below
        // rely on it.
        if (isValidAct())
        {
            mReferralService = new ReferralService(getAct());
        }
        getReferralSettings();
        // The type-of-service list lives in a singleton, so it is fetched only while that
        // singleton has no valid data; the callback just stores it.
        if (!TypeOfServiceListModel.Companion.getInstance().isValidData())
        {
            mReferralService.getTypeOfservice(new CallBack(this, "getTypeOfServiceCallback"), false);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        isValidAct();
        // Recorded on every start, before any save, so addReferralsCallback can tell an edit from
        // a new referral even after the model has been cleared and refilled.
        mEditRef = AddReferralsModel.getInstance().isValidId();
        if (AddReferralsModel.getInstance().isValidId())
        {
            setTitleBarBelowText(mIsIncoming ? "Edit Incoming Referral" : "Edit Outgoing Referral");
        }
        else
        {
            setTitleBarBelowText(mIsIncoming ? "Add Incoming Referral" : "Add Outgoing Referral");
        }
        // Speech input is turned off for the pickers, autocompletes, numbers and dates, and left
        // on only for the three free-text fields: reason, clinical information and internal notes.
        disableSpeechViewDelay(mAutoCompleteSpeciality, mEtReferringTo, mEtPhone, mEtFax, mAssignToET, mSpPlan, mEtReferralNumber, mSpUrgency, mEtReferredDateFrom, mEtReferredDateTo, autoSearchProcedure, autoSearchDisease, mLocationEt);
        enableSpeechView(mEtReason, mEdtClinicalInfo, mEdtInternalNotes);
    }

    @Override
    public void onDestroy()
    {
        // Closes the speech helper before the fragment is destroyed.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    private void getReferralSettings()
    {
        // Referral settings are cached in ReferralSettingsModel and requested only once, but the
        // insurance list is requested on every create because it depends on the current patient
        // id.
        if (!ReferralSettingsModel.getInstance().isDataLoaded)
        {
            mReferralService.getReferralSettings(new CallBack(this, "getReferralSettingsCallback"), true);
        }
        mReferralService.getPatientInsurances(getPatPid(), new CallBack(this, "getInsuranceCallback"), true);
    }

    @SuppressWarnings("unused")
    public void getReferralSettingsCallback(Object caller, Object response)
    {
        // The response is stored in the singleton first, because setSpinnerData reads the status,
        // urgency and device lists from there. The spinners are refilled here in case the view was
        // built before the response arrived.
        ReferralSettingsModel.getInstance().setList((ReferralSettingsModel) response);
        if (ServiceUtil.isValidCode(ReferralSettingsModel.getInstance().response.code))
        {
            setSpinnerData();
        }
    }

    @SuppressWarnings("unused")
    public void getTypeOfServiceCallback(Object caller, Object response)
    {
        TypeOfServiceListModel.Companion.getInstance().setList((TypeOfServiceListModel) response);
    }

    @SuppressWarnings("unused")
    public void getInsuranceCallback(Object caller, Object response)
    {
        // Same plan-spinner binding as in setSpinnerData, repeated here because the insurance
        // response may arrive after onViewCreated has already run with no plans.
        InsuranceModel.getInstance().setList((InsuranceModel) response);
        if (ServiceUtil.isValidCode(InsuranceModel.getInstance().response.code))
        {
            if (InsuranceModel.getInstance().isDataValid())
            {
                if (isValidAct())
                {
                    // Choosing a plan writes its id and planName into the model; addReferrals
                    // sends both only when the id is set.
                    SpinnerUtil.setSpinnerAdapter(getAct(), mSpPlan, SpinnerUtil.getSpinnerData(InsuranceModel.getInstance().response.data), selectedItem ->
                    {
                        InsuranceModel.InsuranceData item = (InsuranceModel.InsuranceData) selectedItem.dataItem;
                        AddReferralsModel.getInstance().patientInsuranceId = item.id;
                        AddReferralsModel.getInstance().patientInsuranceName = item.planName;
                    });

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_add_referrals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct())
        {

            // Every view lookup below goes through mAQuery bound to this root view, so it must
            // exist before initViews and the later helpers run.
            mAQuery = new AQuery(getAct(), view);
            // Starts with the external provider search type; the Internal checkbox listener
            // switches it later.
            toggleProviderTypes(false);
            // Order matters here: initViews creates the fields and spinners that setSpinnerData,
            // the autocomplete setups and the radio-group listeners use next.
            initViews();
            setSpinnerData();
            setDiseaseAutocomplete();
            setProcedureAutoComplete();
            setAttachmentRVAdapter();
            toggleSpecialityDME();
            setSpecialtyAutoCompleteData();
            toggleSingleSelect();
            searchReferringToProviders();
            searchReferredByProviders();
            // Runs after this synchronous setup. Its setChecked calls fire the radio and checkbox
            // listeners attached above, and for a referral without an id the referral-type
            // listener also clears the dependent fields when the check actually changes.
            mUiHandler.postDelayed(this::populateDataFromModel, 500);
            // A new referral asks for a referral number; getReferralNumber sends the request only
            // for outgoing referrals.
            if (!AddReferralsModel.getInstance().isValidId())
            {
                getReferralNumber();
            }
            // Incoming referrals show an allergy list, so the allergy settings for this patient
            // and encounter are loaded in advance.
            if (isRefTypeInComing())
            {
                AllergyUtil.getInstance().loadAllergySettings(getAct(), getPatPid(), AppData.getInstance().getAWVEncounterId(), false, null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The capture listener is set on resume and removed on stop, so an image captured while
        // this screen is hidden is not delivered to it.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);

    }

    @Override
    public void onStop()
    {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();

    }

    protected RadioButton getRadioView(int tag)
    {
        // Casts whatever view carries the id, so the id has to refer to a RadioButton or the cast
        // throws.
        return (RadioButton) mAQuery.id(tag).getView();
    }

    private void toggleSpecialityDME()
    {
        // Specialty shows the specialty autocomplete and hides the device spinner, DME does the
        // reverse, and each choice stores its lower-case type for outgoing_referral_type. Only
        // referrals without an id clear the dependent fields, so switching type while editing
        // keeps the saved values.
        rgReferralType.setOnCheckedChangeListener((radioGroup, i) ->
        {
            if (i == R.id.rbSpeciality)
            {
                AddReferralsModel.getInstance().outgoing_referral_type = "specialty";
                showView(mAQuery, R.id.autoCompleteSepciality);
                goneView(mAQuery, R.id.sp_dme);
            }
            else if (i == R.id.rbDME)
            {
                AddReferralsModel.getInstance().outgoing_referral_type = "dme";
                goneView(mAQuery, R.id.autoCompleteSepciality);
                showView(mAQuery, R.id.sp_dme);
            }
            if (!AddReferralsModel.getInstance().isValidId())
            {
                clearFieldsOnRadioBtn();
            }
        });
    }

    private void clearFieldsOnRadioBtn()
    {
        // Incoming referrals clear the specialty and the referred-to provider; outgoing ones also
        // clear phone, fax, location and both providers.
        if (isRefTypeInComing())
        {
            clearSpecialty();
            clearReferredToProvider();
        }
        else
        {
            clearPhoneFaxLoc();
            clearLoc();
            clearReferredByProvider();
            clearReferredToProvider();
            // attach*Cross helpers make these fields non-focusable to lock a chosen value;
            // setFocusableInTouchMode(true) makes them editable again after the clear.
            mAutoCompleteSpeciality.setFocusableInTouchMode(true);
            mEtReferringTo.setFocusableInTouchMode(true);
            mEtReferredBy.setFocusableInTouchMode(true);
        }
    }

    private boolean isRefTypeInComing()
    {
        // Incoming when either the model's referralType matches "Incoming" or the fragment was
        // opened as incoming.
        return TextUtils.isTextEquals(AddReferralsModel.getInstance().referralType, "Incoming") || mIsIncoming;
    }

    private void clearLoc()
    {
        // Clears the free-text location and the model's location name and id. The internal
        // location picker field is reset to NONE when it exists.
        mEtLocation.setText("");
        AddReferralsModel.getInstance().locationName = "";
        AddReferralsModel.getInstance().locationID = "";
        if (mLocationEt != null)
        {
            mLocationEt.setText(NONE);
        }
    }

    private void clearFieldsOnSpecialty()
    {
        // The referred-to provider depends on the specialty filter, so it is always cleared.
        // Outgoing referrals also lose phone and fax, and external ones the location as well.
        if (isRefTypeInComing())
        {
            clearReferredToProvider();
        }
        else
        {
            clearPhoneFaxLoc();
            clearReferredToProvider();
            if (!mIsInternalReferral)
            {
                clearLoc();
            }
        }

    }

    /**
     * Removing the referred-to provider clears the specialty, which in turn clears the provider
     * itself. Outgoing referrals also lose phone and fax, and external ones the location.
     */
    private void clearFieldsOnProvider()
    {
        clearSpecialty();
        if (!isRefTypeInComing())
        {
            clearPhoneFaxLoc();
            clearSpecialty();
            if (!mIsInternalReferral)
            {
                clearLoc();
            }
        }
    }

    /**
     * Internal referrals keep their location because it comes from the picker, not from the chosen
     * provider.
     */
    private void clearPhoneFaxLoc()
    {
        mEtPhone.setText(NONE);
        mEtFax.setText(NONE);
        if (!mIsInternalReferral)
        {
            mEtLocation.setText(NONE);
        }
    }


    public void initViews()
    {

        // Save and Cancel are routed through onClick.
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        rgReferralType = (RadioGroup) mAQuery.id(R.id.rg_referral_type).getView();
        mSpecialityRB = getRadioView(R.id.rbSpeciality);
        mDmeRB = getRadioView(R.id.rbDME);
        mConsultRB = getRadioView(R.id.rbConsult);
        mEvaluateRB = getRadioView(R.id.rbEvaluate);
        mFollowUpRB = getRadioView(R.id.rbFollowUp);
        mAssumeCareRB = getRadioView(R.id.rbAssumeCare);
        rgSingleSelect = (RadioGroup) mAQuery.id(R.id.rg_single_select).getView();

        // For a new referral the Internal listener is attached now; populateDataFromModel attaches
        // it again after it sets the box from the model.
        if (!AddReferralsModel.getInstance().isValidId())
        {
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setOnCheckedChangeListener(internalExternalListsner);
        }
        mAQuery.id(R.id.chkCreateTask).getCheckBox().setOnCheckedChangeListener(createTaskListsner);
        // The allergy, medication and add-provider section is hidden first and shown only for
        // incoming referrals.
        goneView(mAQuery, R.id.llAllergiesMedications, R.id.addProv);
        if (isRefTypeInComing())
        {
            showView(mAQuery, R.id.llAllergiesMedications, R.id.addProv);
        }

        mAQuery.id(R.id.tvClinicalDataHeading).text("Diagnosis");

        // Saves the form into the model before the provider screen replaces this fragment, so the
        // values are there when the form is rebuilt.
        mAQuery.id(R.id.addProv).clicked(v ->
        {
            saveDataModel();
            BaseActivity.replaceFragmentByTag(getAct(), AddOtherProvidersFragment.newInstance(-1, "DIRECTION_REFERRAL"));
        });
        mEtReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.edt_reason, 0, true);

        mEtLocation = Util.getFloatingLabelInput(mAQuery, "Location", R.id.edt_location, 0, false);
        mEtPhone = Util.getFloatingLabelInput(mAQuery, "Phone", R.id.edt_phone, 0, false);
        mEtFax = Util.getFloatingLabelInput(mAQuery, "Fax", R.id.edt_fax, 0, false);
        // Phone and fax are read-only; they are filled from the chosen provider.
        mEtPhone.setEnabled(false);
        mEtFax.setEnabled(false);
        mEtReferralNumber = Util.getFloatingLabelInput(mAQuery, "Referral No", R.id.edt_referral_number, 0, mIsIncoming);
        mEtAuthNumber = Util.getFloatingLabelInput(mAQuery, "Auth No", R.id.edt_auth_number, 15, mIsIncoming);

        // Referred To and Referred By start with the clear cross hidden; a selection shows it
        // through attachReferringCross or attachReferredByCross.
        mEtReferringTo = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.ll_referral_to, "Referred To", false);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);

        mEtReferredBy = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.llReferredBy, "Referred By", false);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.llReferredBy);

        mEtAllowVisits = Util.getNumberFloatingInput(mAQuery, "Allowed Visits", R.id.etAllowVisits, 3, false);
        mEtFee = Util.getNumberFloatingInput(mAQuery, "Fee($)", R.id.et_fee, 6, false);
        // Used visits cannot be edited and starts at "0"; populateDataFromModel shows the model's
        // count, and addReferrals always posts "0".
        mEtUsedVisits = Util.getNumberFloatingInput(mAQuery, "Used Visits", R.id.etUsedVisits, 3, false);
        mEtUsedVisits.setEnabled(false);
        mEtUsedVisits.setText("0");

        // The internal location is a non-editable field; tapping it opens the location list from
        // the referral settings.
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, false, null, false);
        mLocationEt.setOnClickListener(v ->
        {
            shownLocationDialog();

        });

        mSpPlan = getSpinner("Plan", R.id.spinner_plan, false, null);
        mEtReferredDateFrom = Util.getDisableFloatingInput(mAQuery, "Date From", R.id.referredDateFrom, mIsIncoming, null, false);
        // setOnDateSetCustomListener replaces the single listener on the shared picker, so each
        // date field sets it again every time its picker opens.
        mEtReferredDateFrom.setOnClickListener(v ->
        {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtReferredDateFrom, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
            {
                mEtDateToValidity.setEnabled(true);
                // Stores the From date in yyyy-MM-dd converted from the displayed MM/dd/yyyy text,
                // and unlocks the validity field because a day count now has a start date.
                AddReferralsModel.getInstance().fromDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mEtReferredDateFrom.getText() + "");
            });
        });
        mEtReferredDateTo = Util.getDisableFloatingInput(mAQuery, "Date To", R.id.referredDateTo, false, null, false);
        mEtReferredDateTo.setOnClickListener(v ->
        {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtReferredDateTo, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
            {
                // The chosen To date goes to the model in server format, and the validity field is
                // filled with the days between the To and From dates.
                AddReferralsModel.getInstance().toDate = DateTimeUtil.getServerDate(mEtReferredDateTo.getText() + "");
                if (TextUtils.isTextValid(AddReferralsModel.getInstance().toDate))
                {
                    String days = DateTimeUtil.calculateDays(DateTimeUtil.getServerDate(AddReferralsModel.getInstance().toDate), DateTimeUtil.getServerDate(AddReferralsModel.getInstance().fromDate));
                    if (TextUtils.isTextValid(days))
                    {
                        // For incoming referrals this text also fires the validity watcher below,
                        // which rewrites Date To as the From date plus that many days.
                        mEtDateToValidity.setText(days);
                    }
                }
            });
        });
        // Stays disabled until a From date exists; the From picker and populateDataFromModel
        // enable it.
        mEtDateToValidity = Util.getNumberFloatingInput(mAQuery, "Validity In Days", R.id.etDateToValidity, 3, false);
        mEtDateToValidity.setEnabled(false);
        mSpDME = SpinnerUtil.getCustomSpinner(getAct(), "Device Type", R.id.sp_dme, false, null);
        mSpRefStatus = SpinnerUtil.getCustomSpinner(getAct(), "Referral Status", R.id.sp_ref_status, false, null);
        mSpUrgency = SpinnerUtil.getCustomSpinner(getAct(), "Urgency", R.id.sp_referral_urgency, false, null);

        // Both searches query the server as the user types, matching the hint of at least three
        // characters.
        autoSearchDisease = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_disease, "Type min. 3 characters", false);
        recyclerDisease = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_disease);
        mRvAllergies = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_allergies);
        mRvMedications = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_medication);

        autoSearchProcedure = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_procedure, "Type min. 3 characters", false);
        recyclerProcedure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_procedure);

        mEdtClinicalInfo = Util.getFloatingLabelInput(mAQuery, "Clinical Information", R.id.edt_comments, 0, false);
        mEdtInternalNotes = Util.getFloatingLabelInput(mAQuery, "Internal Notes", R.id.edt_notes, 0, false);
        mAttachmentRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_attachments);
        mRvAssignedTo = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_assigned_to);
        // Saves the form before the picker or option dialog opens, since picking may leave this
        // screen.
        mAQuery.id(R.id.addPlusImgV).getView().setOnClickListener(v ->
        {
            saveDataModel();
            handleAttachDocumentButton();
        });
        // For incoming referrals the diagnosis search is hidden behind this link until it is
        // tapped.
        mAQuery.id(R.id.tvAddDiagnosis).clicked(v ->
        {
            goneView(mAQuery, R.id.tvAddDiagnosis);
            showView(mAQuery, R.id.auto_complete_search_disease);
        });
        // The plan eligibility icon appears only for outgoing referrals.
        if (!mIsIncoming)
        {
            mAQuery.id(R.id.img_plan_elig).visible().clicked(v ->
            {
                pushScreen(PatPlanEligibilityListFragment.Companion.getInstance(NONE));
            });
        }

        // Saves the form and marks the model incoming before the allergy screen replaces this one
        // with the referral direction.
        mAQuery.id(R.id.tvAddAllergy).clicked(v ->
        {
            saveDataModel();
            AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
            MainActivity.replaceFragmentByTag(getAct(), AddAllergyFragment.newInstance(null, "DIRECTION_REFERRAL"));
        });
        mAQuery.id(R.id.tvAddMedications).clicked(v ->
        {
            saveDataModel();
            AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
            // Marks the next medication as new and blanks the stored eRx search values, so the
            // search opens empty instead of showing the last lookup.
            ReferralUtil.ADD_NEW_MEDICATION = true;
            DocToMeApplication.prefs.setSearchedERX(NONE);
            DocToMeApplication.prefs.setSearchDrugCode(NONE);
            DocToMeApplication.prefs.setSearchedERXStrength(NONE);
            DocToMeApplication.prefs.setSearchedERXDesc(NONE);
            DocToMeApplication.prefs.setSearchedERXBrand(NONE);
            DocToMeApplication.prefs.setSearchedERXForm(NONE);
            MedUtil.invokeSearchMed(getAct(), "DIRECTION_REFERRAL", mSelectedPatient, 1);
        });

        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_allergies, "No Allergies associated yet.");
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_medication, "No Medication associated yet");

        // Saves the form and opens the referral actions screen with the same direction and
        // incoming flag.
        mAQuery.id(R.id.tvGotoActions).clicked(v ->
        {
            saveDataModel();
            BaseActivity.replaceFragmentByTag(getAct(), ReferralActions.getInstance(mNavigationDirection, mIsIncoming));
        });

        // The checkboxes only record booleans; getGroup2TypeSlugs turns them into option slugs
        // when the form is saved.
        mAQuery.id(R.id.chkSurgery).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> mSurgeryChecked = isChecked);
        mAQuery.id(R.id.chkDiagnostic).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> mDiagnosticChecked = isChecked);

        // Loads the practice providers first when DoctorModel has no data, then shows the provider
        // and group dialog; otherwise the dialog opens at once.
        View.OnClickListener listener = v ->
        {
            if (!DoctorModel.getInstance().isValidData())
            {
                ProviderUtil.getInstance().loadPracticeProviders(getAct(), true, this::shownProviderDialog2);
            }
            else
            {
                shownProviderDialog2();
            }
        };
        mAQuery.id(R.id.edit_assign_to).clicked(listener);
        mAssignToET = Util.getDisableFloatingCommentInput(mAQuery, "Assigned To", R.id.edit_assign_to, false, false, null);
        mAssignToET.setOnClickListener(listener);

        // A new referral, when the flag checked on AppData is set and task groups exist, starts
        // assigned to the group returned by getFourcornerGroup.
        if (!AddReferralsModel.getInstance().isValidId() && AppData.getInstance().isFourCorner() && ReferralSettingsModel.getInstance().isValidTaskGrp())
        {
            TandAGroupItem grpItem = getFourcornerGroup();
            if (grpItem != null)
            {
                AddReferralsModel.getInstance().mAssignToGrpList.add(grpItem);
                setAssignToText();
            }
        }
        mAutoCompleteSpeciality = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.autoCompleteSepciality, AddReferralsFragment.SPECIALITY, false);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.autoCompleteSepciality);

        // The Go to Actions row shows when editing or for outgoing referrals; a new incoming
        // referral gets it only after its first successful save.
        if (AddReferralsModel.getInstance().isValidId() || !mIsIncoming)
        {
            showView(mAQuery, R.id.llGotoActions, R.id.tvGotoActionsNote);
        }

        // Incoming referrals hide the diagnosis search behind its link and show used visits and
        // validity. SAVE_ADD_MORE_DIAGNOSIS keeps the search open instead.
        if (isRefTypeInComing())
        {
            goneView(mAQuery, R.id.auto_complete_search_disease);
            showView(mAQuery, R.id.tvAddDiagnosis, R.id.etUsedVisits, R.id.etDateToValidity);
            if (ReferralUtil.SAVE_ADD_MORE_DIAGNOSIS)
            {
                goneView(mAQuery, R.id.tvAddDiagnosis);
                showView(mAQuery, R.id.auto_complete_search_disease);
            }
            mEtDateToValidity.addTextChangedListener(new InputTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // Date To is cleared on every edit and refilled only for a whole number of at
                    // least 1. For example, validity "30" makes Date To the From date plus 30
                    // days, while "0" or text leaves it empty.
                    mEtReferredDateTo.setText(NONE);
                    if (TextUtils.isTextValid(s.toString()) && StringUtils.isNumeric(s.toString()))
                    {
                        int days = TextUtils.getIntegerValue(s.toString() + "");
                        if (days >= 1)
                        {
                            String date = DateTimeUtil.getDisplayDate(DateTimeUtil.addDays(AddReferralsModel.getInstance().fromDate, days));
                            AddReferralsModel.getInstance().toDate = DateTimeUtil.getServerDate(date);
                            mEtReferredDateTo.setText(date);
                        }
                    }

                }
            });

            mEtAuthNumber.addTextChangedListener(new InputTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // While an Auth No is present, mAuthMandatory is true and Referral No is
                    // relabelled through updateRequiredToOptional with false; when it is emptied,
                    // both flip the other way.
                    if (TextUtils.isTextValid(s.toString()))
                    {
                        mAuthMandatory = true;
                        Util.updateRequiredToOptional(mAQuery, "Referral No", R.id.edt_referral_number, false);
                    }
                    else
                    {
                        mAuthMandatory = false;
                        Util.updateRequiredToOptional(mAQuery, "Referral No", R.id.edt_referral_number, true);
                    }
                }
            });

            mEtReferralNumber.addTextChangedListener(new InputTextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // While a Referral No is present, mAuthMandatory turns false and the Auth No
                    // label is updated. Both provider autocompletes are rebuilt with their last
                    // argument true, and with false again when the number is removed.
                    if (TextUtils.isTextValid(s.toString()))
                    {
                        mAuthMandatory = false;
                        Util.updateRequiredToOptional(mAQuery, "Auth No", R.id.edt_auth_number, false);
                        mEtReferringTo = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.ll_referral_to, "Referred To", true);
                        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);
                        mEtReferredBy = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.llReferredBy, "Referred By", true);
                        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.llReferredBy);
                    }
                    else
                    {
                        mAuthMandatory = true;
                        Util.updateRequiredToOptional(mAQuery, "Auth No", R.id.edt_auth_number, true);
                        mEtReferringTo = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.ll_referral_to, "Referred To", false);
                        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);
                        mEtReferredBy = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.llReferredBy, "Referred By", false);
                        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.llReferredBy);
                    }
                }
            });
        }
    }

    /**
     * Scans every task group and returns the last one whose id equals the fixed group id, or null
     * when there is none.
     */
    private TandAGroupItem getFourcornerGroup()
    {
        TandAGroupItem grpItem = null;
        for (TandAGroupItem item : ReferralSettingsModel.getInstance().getTaskGroups())
        {
            if (TextUtils.areTwoStringEqual(item.id, "397"))
            {
                grpItem = item;
            }
        }
        return grpItem;
    }

    private void showImageSourceDialog()
    {
        // The picker intent is started through the activity, with the request code
        // ImageCaptureUtil supplies.
        ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(getAct(), (Intent i, int r) ->
        {
            getAct().startActivityForResult(i, r);
        });
    }

    private void handleAttachDocumentButton()
    {
        // Incoming referrals go straight to the file and image picker.
        if (TextUtils.isTextEquals(AddReferralsModel.getInstance().referralType, "Incoming") || mIsIncoming)
        {
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(getAct(), (Intent i, int r) ->
            {
                getAct().startActivityForResult(i, r);
            });
        }
        else
        {

            // Outgoing referrals get a menu of Document and Summary of Care when ReferralUtil
            // allows the summary option; otherwise the picker opens directly.
            if (!ReferralUtil.showSummaryOfCareMenuOption())
            {
                showImageSourceDialog();
            }
            else
            {
                ArrayList<String> orderMenu = new ArrayList<>();
                orderMenu.add("Document");
                if (ReferralUtil.showSummaryOfCareMenuOption())
                {
                    orderMenu.add("Summary of Care");
                }

                DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(orderMenu), index ->
                {
                    if (TextUtils.isTextEquals(orderMenu.get(index), "Document"))
                    {
                        showImageSourceDialog();
                    }
                    else
                    {
                        // Summary of Care asks the server for the patient's care document;
                        // getPatCCDFileCallback attaches it and opens it.
                        mReferralService.getPatCCDFile(getPatPid(), new CallBack(this, "getPatCCDFileCallback"), true);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unused")
    public void getPatCCDFileCallback(Object caller, Object response)
    {
        // The server message is shown whatever the code is; the document is attached and opened
        // only for a valid code with valid data.
        ReferralCCResponseModel.getInstance().setList((ReferralCCResponseModel) response);
        showToast(ReferralCCResponseModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(ReferralCCResponseModel.getInstance().response.code))
        {
            if (ReferralCCResponseModel.getInstance().isValidData())
            {
                // The new summary of care joins the referral's attachments, saved with it.
                ReferralUtil.addCCDFileRecord();
                saveDataModel();
                // Opens the stored document's URL in the in-app viewer with the current direction.
                BaseActivity.replaceFragmentByTag(getAct(), OpenUrlFragment.newInstance(mNavigationDirection, getRefCCDFileUrl(ReferralCCResponseModel.getInstance().getRefCcdUuid()), true, true));
            }
        }
    }

    /**
     * Rebuilds both provider searches, because internal and external use different URLs, and
     * records is_internal as "1" or "0". Internal turns Create Task on; external empties the
     * assigned providers and turns it off.
     */
    private final CompoundButton.OnCheckedChangeListener internalExternalListsner = (buttonView, value) ->
    {
        mIsInternalReferral = value;
        searchReferringToProviders();
        searchReferredByProviders();
        AddReferralsModel.getInstance().is_internal = value ? "1" : "0";
        toggleProviderTypes(value);
        if (!TextUtils.getStringToBoolean(AddReferralsModel.getInstance().is_internal))
        {
            AddReferralsModel.getInstance().mAssignToList.clear();
            setAssignToText();
            mAQuery.id(R.id.chkCreateTask).getCheckBox().setChecked(false);
            mCreateTask = false;
            AddReferralsModel.getInstance().createTask = mCreateTask;
        }
        else
        {
            mAQuery.id(R.id.chkCreateTask).getCheckBox().setChecked(true);
            mCreateTask = true;
            AddReferralsModel.getInstance().createTask = mCreateTask;
        }

        // Incoming referrals drop the referred-by provider with its phone and fax; outgoing ones
        // clear phone, fax, location and specialty, which also clears the referred-to provider.
        if (isRefTypeInComing())
        {
            clearReferredByProvider();
            mEtPhone.setText(NONE);
            mEtFax.setText(NONE);

        }
        else
        {
            clearPhoneFaxLoc();
            clearLoc();
            clearSpecialty();
        }
        // Internal shows the location picker in place of the free-text location. Incoming
        // referrals use the picker in both cases and hide the add-provider button only when
        // internal.
        if (value)
        {
            goneView(mAQuery, R.id.edt_location);
            showView(mAQuery, R.id.layout_location);
            if (isRefTypeInComing())
            {
                goneView(mAQuery, R.id.addProv);
            }
        }
        else
        {
            goneView(mAQuery, R.id.layout_location);
            showView(mAQuery, R.id.edt_location);
            if (isRefTypeInComing())
            {
                showView(mAQuery, R.id.addProv, R.id.layout_location);
                goneView(mAQuery, R.id.edt_location);
            }
        }

    };
    /**
     * Keeps the flag and the model in step so the choice survives a trip to a child screen.
     */
    private final CompoundButton.OnCheckedChangeListener createTaskListsner = (buttonView, value) ->
    {
        mCreateTask = value;
        AddReferralsModel.getInstance().createTask = mCreateTask;

    };

    /**
     * Returns the provider whose id matches the signed-in user's id, ignoring case, or null when
     * the providers are not loaded or none matches.
     */
    private Provider getDefaultUser()
    {
        if (DoctorModel.getInstance().isValidData())
        {
            for (DoctorModel.Data item : DoctorModel.getInstance().response.data)
            {
                if (item.user.id.equalsIgnoreCase(AppData.getUserId()))
                {
                    return item.user;
                }
            }
        }
        return null;
    }

    /**
     * Single-list variant of the assign dialog: the confirmed selection replaces mAssignToList and
     * the field text is rebuilt.
     */
    private void shownProviderDialog()
    {
        if (DoctorModel.getInstance().isValidData())
        {
            showView(mAQuery, R.id.llBottomButtons);
            SearchUtil.getInstance().loadSearchDialog(this, DoctorModel.getInstance().getUserList(), "Assigned To", getSelectedProviders(), false, true, selectedUser ->
            {
                Logger.log("On Provider selected ::" + selectedUser.toString());
                AddReferralsModel.getInstance().mAssignToList.clear();
                AddReferralsModel.getInstance().mAssignToList.addAll(ProviderUtil.getClonedProviderObj(selectedUser));
                setKeyBoardListener();
                mAssignToET.setText("");
                setAssignToText();
            });
        }
    }

    /**
     * Confirming replaces both the provider and group lists in the model; the field text is
     * refreshed 450 ms later on the UI handler.
     */
    private void shownProviderDialog2()
    {
        if (DoctorModel.getInstance().isValidData())
        {
            showView(mAQuery, R.id.llBottomButtons);
            SearchUtil.getInstance().loadSearchDialog(this, getSearchDataForProvider(), getSearchDataForGroups(), false, true, (selectedProvider, selectedGroups) ->
            {
                AddReferralsModel.getInstance().mAssignToList.clear();
                AddReferralsModel.getInstance().mAssignToList.addAll(ProviderUtil.getClonedProviderObj(selectedProvider));
                AddReferralsModel.getInstance().mAssignToGrpList.clear();
                AddReferralsModel.getInstance().mAssignToGrpList.addAll(ProviderUtil.getClonedGroupsObj(selectedGroups));
                setKeyBoardListener();
                mUiHandler.postDelayed(this::setAssignToText, 450);
            });
        }
    }

    private SearchUtilDataItem getSearchDataForProvider()
    {
        return new SearchUtilDataItem("Providers", DoctorModel.getInstance().getUserList(), getSelectedProviders());
    }

    /**
     * Offers the groups section only when TaskAndAlertSettingModel has valid groups, though the
     * groups themselves come from the referral settings; otherwise it returns null.
     */
    private SearchUtilDataItem getSearchDataForGroups()
    {
        if (TaskAndAlertSettingModel.getInstance().isValidGroups())
        {
            return new SearchUtilDataItem("Groups", ReferralSettingsModel.getInstance().getTaskGroups(), getSelectedGroups());
        }
        return null;
    }

    private ArrayList<?> getSelectedGroups()
    {
        return ProviderUtil.getClonedGroupsData(AddReferralsModel.getInstance().mAssignToGrpList);
    }

    private ArrayList<?> getSelectedProviders()
    {
        return ProviderUtil.getClonedData(AddReferralsModel.getInstance().mAssignToList);
    }

    /**
     * Group titles come before provider names, joined by Constants.SEPARATOR. For example, group
     * text G and provider text P show as G + SEPARATOR + P; with no providers only G is shown.
     */
    private void setAssignToText()
    {
        String s = ListUtil.getListByKeySeparator(AddReferralsModel.getInstance().mAssignToList, "name");
        if (AddReferralsModel.getInstance().isValidGrpList())
        {
            String grpStr = ListUtil.getListByKeySeparator(AddReferralsModel.getInstance().mAssignToGrpList, "title");
            if (TextUtils.isValidValues(grpStr))
            {
                s = TextUtils.isTextValid(s) ? grpStr + Constants.SEPARATOR + s : grpStr;
            }
        }
        mAssignToET.setText(s);
    }

    /**
     * Internal referrals search providers as REFERRING_PROVIDER, and external ones as
     * REFERRING_PROVIDER_NEW.
     */
    private void toggleProviderTypes(boolean internal)
    {
        mProviderType = internal ? ProviderSearchType.REFERRING_PROVIDER : ProviderSearchType.REFERRING_PROVIDER_NEW;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with a live activity are handled. Request codes 2012 and 1888
        // pass the image to ImageCaptureUtil for the preview view; code 0 is read as a picked
        // file.
        if (resultCode == CameraUtil.RESULT_OK && isValidAct())
        {
            switch (requestCode)
            {

                case 2012:
                case 1888:
                    DocToMeApplication.prefs.setUploadingConsent(false);
                    ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data, mAQuery, R.id.attachedImgView, 19.5f, 14.3f);
                    break;
                case 0:
                    if (data != null)
                    {
                        String path = ImageUtil.getPickerFilePath(data);
                        String fileName = ImageUtil.getPickerFileName(data);
                        String ext = TextUtils.getFileTypeFromPath(fileName);
                        // Files whose extension AdvanceDirectiveUtil marks as restricted are
                        // rejected with a toast before any upload.
                        if(AdvanceDirectiveUtil.isRestrictedFile(ext))
                        {
                            showToast("Please attach a valid file.");
                            return;
                        }
                        if (!fileName.isEmpty() && !path.isEmpty())
                        {
                            try
                            {
                                // Save stays disabled until eFaxAttachmentCallBack re-enables it,
                                // so a referral is not posted while the upload is still running.
                                mAQuery.id(R.id.btnSave).enabled(false);
                                new PatientService(getAct()).uploadEFaxFile(new File(path + fileName),new CallBack(this,"eFaxAttachmentCallBack"));
                            }
                            catch (Exception e)
                            {
                                Logger.logException(e);
                                ToastUtil.getInstance().showToastMsg(getAct(),"Error: "+e.getMessage());
                            }
                        }
                    }
                    break;
            }
        }
        // Runs for every result, handled or not.
        DocToMeApplication.prefs.enableLockOutFromApp(false);

    }

    /**
     * Callback for attaching efax file
     */
    public void eFaxAttachmentCallBack(Object callie, Object result)
    {

        // Save is re-enabled at the end even when the upload failed, so the user is not left
        // blocked.
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        if(ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code))
        {
            if(UploadFileModel.getInstance().response.data!=null)
            {
                ReferralModel.AttachedFile attachedFile = new ReferralModel.AttachedFile();
                attachedFile.title = UploadFileModel.getInstance().response.data.title;
                attachedFile.uuid = UploadFileModel.getInstance().response.data.attachmentId;
                AddReferralsModel.getInstance().attachmentList.add(attachedFile);
                setAttachmentRVAdapter();
            }
        }
        mAQuery.id(R.id.btnSave).enabled(true);
    }

    /**
     * This callback will return when Camara or Gallery Image is attached
     */
    @Override
    public void captureImage(File file)
    {
        String tag = "image";
        // The tag is passed along but uploadImageWithProgress does not use it.
        uploadImageWithProgress(tag, file);
    }

    private void uploadImageWithProgress(String tag, File file)
    {
        // Save is disabled for the upload; uploadImageFileCallBack turns it back on.
        mAQuery.id(R.id.btnSave).enabled(false);
        if(isValidAct())
        {
            new PatientService(getAct()).uploadEFaxFile(file, new CallBack(this, "uploadImageFileCallBack"));
        }
    }

    @SuppressWarnings("unused")
    public void uploadImageFileCallBack(Object caller, Object response)
    {
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        // Success is judged by the response code's text being "0". The new attachment is listed
        // and the captured temp file deleted.
        if ((UploadFileModel.getInstance().response.code + "").equalsIgnoreCase("0"))
        {
            Logger.log("Image Attachment id : " + UploadFileModel.getInstance().response.data.attachmentId);
            ReferralModel.AttachedFile attachedFile = new ReferralModel.AttachedFile();
            attachedFile.title = UploadFileModel.getInstance().response.data.title;
            attachedFile.uuid = UploadFileModel.getInstance().response.data.attachmentId;
            AddReferralsModel.getInstance().attachmentList.add(attachedFile);
            setAttachmentRVAdapter();
            if (isValidAct())
            {
                ImageCaptureUtil.getInstance().deleteImageFile(getAct());
            }
        }
        else
        {
            Logger.log("Image Attachment error : ");
        }
        mAQuery.id(R.id.btnSave).enabled(true);
    }

    /**
     * Each spinner is bound only when its list is valid. It is called from onViewCreated and again
     * from the settings callback, and every selection writes its option id straight into the
     * model.
     */
    private void setSpinnerData()
    {
        if (isValidAct())
        {
            if (ReferralSettingsModel.getInstance().isValidRefStatList())
            {
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpRefStatus, SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().response.data.refStatusList), selectedItem ->
                {
                    // Both the status option id and its display title are kept, because
                    // addReferrals sends both.
                    AddReferralsModel.getInstance().referralStatus = ((ReferralSettingsModel.Status) selectedItem.dataItem).optionId;
                    AddReferralsModel.getInstance().referralStatusTitle = selectedItem.dataItem.toString();
                });
            }
            if (ReferralSettingsModel.getInstance().isValidUrgencyData())
            {
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpUrgency, SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().response.data.urgencyList), selectedItem ->
                {
                    ReferralSettingsModel.Urgency typeItem = (ReferralSettingsModel.Urgency) selectedItem.dataItem;
                    if (typeItem != null)
                    {
                        AddReferralsModel.getInstance().urgency_title = typeItem.name;
                        AddReferralsModel.getInstance().referralUrgency = typeItem.optionId;
                    }
                });
            }
            if (InsuranceModel.getInstance().isDataValid())
            {
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpPlan, SpinnerUtil.getSpinnerData(InsuranceModel.getInstance().response.data), selectedItem ->
                {
                    InsuranceModel.InsuranceData item = (InsuranceModel.InsuranceData) selectedItem.dataItem;
                    AddReferralsModel.getInstance().patientInsuranceId = item.id;
                    AddReferralsModel.getInstance().patientInsuranceName = item.planName;
                });
            }
            if (ReferralSettingsModel.getInstance().isValidDeviceTypeData())
            {

                SpinnerUtil.setSpinnerAdapter(getAct(), mSpDME, SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().response.data.deviceTypeList), selectedItem ->
                {
                    ReferralSettingsModel.DeviceType deviceType = (ReferralSettingsModel.DeviceType) selectedItem.dataItem;
                    if (deviceType != null)
                    {
                        AddReferralsModel.getInstance().deviceType = deviceType.optionId;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                addReferrals();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCustomBackPress()
    {
        // Discarding clears the shared model before popping, so the next referral screen starts
        // empty.
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which ->
        {
            if (which == DialogUtil.CONFIRM_YES)
            {
                AddReferralsModel.getInstance().onClearData();
                popupBackDefault();
            }
        });
    }

    private void setDiseaseAutocomplete()
    {
        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();
        // The search URL is formatted with the user's token, and responses are parsed into ICD
        // suggestions by ComplaintsUtil.
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        if (isValidAct())
        {
            autoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.auto_complete_search_disease, (response, fill) ->
            {
                fill.setRequiredData(ComplaintsUtil.getIcdCodeData(response, true));
            });
        }

        autoSearchDisease.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoSearchDisease, item ->
        {
            IcdCodeSearchModel icdCode = (IcdCodeSearchModel) item.itemData;
            // Incoming referrals open AddDiagnosisFragment prefilled with "code shortDesc", marked
            // as a new diagnosis. Outgoing referrals add the code to icdCodeList unless it is
            // already there.
            if (isRefTypeInComing())
            {
                saveDataModel();
                AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
                ReferralUtil.ADD_NEW_DIAGNOSIS = true;
                BaseActivity.replaceFragmentByTag(getAct(), AddDiagnosisFragment.getInstance(mNavigationDirection, icdCode.code + SPACE + icdCode.shortDesc, null));
            }
            else
            {
                if (!AddReferralsModel.getInstance().isIcdCodeAlreadyAdded(icdCode))
                {
                    AddReferralsModel.getInstance().addIcdCode(icdCode);
                    setDiseaseAdapter();
                }
                else
                {
                    showToast("Record already exits");
                }
            }
            // The keyboard is hidden and the search cleared after each pick, whichever branch ran.
            KeyBoardUtil.hideKeyboard(autoSearchDisease);
            autoSearchDisease.setText(NONE);
        });
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, ReferralUtil.NO_DISEASE_FOUND);

        // An ICD list takes precedence; otherwise incoming referrals show their diagnosis list.
        // Both adapters use the same recycler.
        if (AddReferralsModel.getInstance().isIcdCodeListValid())
        {
            setDiseaseAdapter();
        }
        else if (isRefTypeInComing())
        {
            if (AddReferralsModel.getInstance().isDiagnosisListValid())
            {
                setDiagnosisAdapter();
            }
        }
    }

    private void setDiseaseAdapter()
    {
        DiseaseRecycleAdapter diseaseRecycleAdapter = new DiseaseRecycleAdapter();
        // The adapter is cleared before the new one is set so every row is rebound from the
        // model's current list.
        recyclerDisease.setAdapter(null);
        recyclerDisease.setAdapter(diseaseRecycleAdapter);
        if (isValidAct())
        {
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerDisease);
        }
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, "");
    }

    private void setDiagnosisAdapter()
    {
        DiagnosisAdapter diagnosisAdapter = new DiagnosisAdapter();
        recyclerDisease.setAdapter(null);
        recyclerDisease.setAdapter(diagnosisAdapter);
        if (isValidAct())
        {
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerDisease);
        }
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, "");
    }

    private void setAllergiesAdapter()
    {
        // The list handed in is the model's own allergyList, the same list getItemCount reads.
        AllergiesAdapter allergiesAdapter = new AllergiesAdapter(AddReferralsModel.getInstance().allergyList);
        mRvAllergies.setAdapter(null);
        mRvAllergies.setAdapter(allergiesAdapter);
        if (isValidAct())
        {
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvAllergies);
        }
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_allergies, NONE);
    }

    private void setMedicationsAdapter()
    {
        MedicationsAdapter medicationsAdapter = new MedicationsAdapter(AddReferralsModel.getInstance().medicationsList);
        mRvMedications.setAdapter(null);
        mRvMedications.setAdapter(medicationsAdapter);
        if (isValidAct())
        {
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvMedications);
        }
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_medication, NONE);
    }

    private void setProcedureAutoComplete()
    {

        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());
        if (isValidAct())
        {
            autoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.auto_complete_search_procedure, (response, autoComplete) ->
            {
                autoComplete.setRequiredData(HistoryUtil.getCptSuggestionList(response));
            });
        }

        autoSearchProcedure.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoSearchProcedure, item ->
        {
            CptSearchModel cptCode = (CptSearchModel) item.itemData;
            // Duplicates are detected with List.contains, so they depend on CptSearchModel's
            // equals. The list is created when it is missing or invalid.
            if (cptCode != null)
            {
                if (!ListUtil.isValidList(AddReferralsModel.getInstance().cptProcedure))
                {
                    AddReferralsModel.getInstance().cptProcedure = new ArrayList<>();
                }
                if (!AddReferralsModel.getInstance().cptProcedure.contains(cptCode))
                {
                    AddReferralsModel.getInstance().cptProcedure.add(cptCode);
                }
                else
                {
                    showToast("Record already exits");
                }
                if (ListUtil.isValidList(AddReferralsModel.getInstance().cptProcedure))
                {
                    setProcedureData();
                }
            }
            KeyBoardUtil.hideKeyboard(autoSearchProcedure);
            autoSearchProcedure.setText(NONE);
        });
        setProcedureData();
    }

    private void setProcedureData()
    {
        if (AddReferralsModel.getInstance().isValidProcedures() && isValidAct())
        {
            // Builds a fresh adapter on each call; tapping a row's cross removes that code from
            // the model and calls this method again to rebuild.
            ListCrossViewAdapter adapter = new ListCrossViewAdapter(getAct(), ReferralUtil.getProcedureListData(AddReferralsModel.getInstance().cptProcedure), selectedIndex ->
            {
                CptSearchModel cptSearchModel = (CptSearchModel) selectedIndex.dataItem;
                AddReferralsModel.getInstance().cptProcedure.remove(cptSearchModel);
                setProcedureData();

            });

            recyclerProcedure.setAdapter(null);
            recyclerProcedure.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerProcedure);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, "");
        }
        else
        {
            // With no procedures only the empty text is set; an old adapter is left in place.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, ReferralUtil.NO_PROCEDURE_FOUND);

        }
    }

    private void setAttachmentRVAdapter()
    {
        if (AddReferralsModel.getInstance().isValidAttachmentList() && isValidAct())
        {
            mAttachmentRV.setAdapter(null);
            RecyclerViewAdapter<ReferralModel.AttachedFile> mAttachmentRVAdapter = new RecyclerViewAdapter<ReferralModel.AttachedFile>(AddReferralsModel.getInstance().attachmentList)
            {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent)
                {
                    View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.attachment_rv_item, parent, false);
                    return new AttachmentViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder v, ReferralModel.AttachedFile item)
                {
                    AttachmentViewHolder holder = (AttachmentViewHolder) v;
                    // Numbers rows from one using the item's position in the model list; for
                    // example, the third attachment shows as "3.Title". indexOf matches by equals,
                    // so equal items share a number.
                    int i = AddReferralsModel.getInstance().attachmentList.indexOf(item);
                    i = i != -1 ? i + 1 : -1;
                    holder.tvTitle.setText(i + "." + TextUtils.makeFirstLetterCapital(item.title));
                    holder.tvTitle.setTextColor(ContextCompat.getColor(getAct(), R.color.link_color));
                    AddReferralsFragment.this.showViews(holder.crossBtn);
                    // Care-document attachments keep their cross only when ReferralUtil allows
                    // deleting them. INVISIBLE keeps the row layout the same width.
                    if (TextUtils.isTextEquals(item.type, "CCD".toLowerCase()))
                    {
                        if (!ReferralUtil.allowCCDAttachmentDelete())
                        {
                            holder.crossBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    holder.crossBtn.setOnClickListener(view -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which ->
                    {
                        if (DialogUtil.isAccept(which))
                        {
                            // Removal only changes the local list; the referral is updated when it
                            // is next saved with the files array.
                            AddReferralsModel.getInstance().attachmentList.remove(item);
                            notifyDataSetChanged();
                            if (!ListUtil.isValidArrayList(AddReferralsModel.getInstance().attachmentList))
                            {
                                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_attachments, "No document attached yet.");
                            }
                        }
                    }));

                    holder.itemView.setOnClickListener(view ->
                    {
                        // Care documents open in the URL viewer, with their title and uuid kept in
                        // ReferralUtil statics; other files open in ViewAttachmentFragment.
                        saveDataModel();
                        if (TextUtils.isTextEquals(item.type, "CCD".toLowerCase()))
                        {
                            ReferralUtil.FILE_NAME = item.title;
                            ReferralUtil.FILE_UUID = item.uuid;
                            BaseActivity.replaceFragmentByTag(getAct(), OpenUrlFragment.newInstance(mNavigationDirection, getRefCCDFileUrl(item.uuid), true, true));
                        }
                        else
                        {
                            BaseActivity.replaceFragmentByTag(getAct(), ViewAttachmentFragment.newInstance(item.uuid));
                        }
                    });
                }
            };
            mAttachmentRV.setAdapter(mAttachmentRVAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mAttachmentRV);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_attachments, "");
        }
        else
        {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_attachments, "No document attached yet.");
        }
    }

    private String getRefCCDFileUrl(String uuid)
    {
        // Fills the attachment URL with the user's token, the uuid and "1", then passes it through
        // getTimeZoneOffSet.
        return BaseService.getTimeZoneOffSet(String.format(Urls.getReferralsAttachmentUrl(), AppData.getUserToken(), uuid, "1"));
    }

    private class AttachmentViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvTitle;
        ImageView crossBtn;

        AttachmentViewHolder(View itemView)
        {
            super(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
            crossBtn = ListItemUtil.getImgV(itemView, R.id.btnCross);
        }
    }

    /**
     * Binds rows from the list it was given but counts items from the model's allergyList, which
     * setAllergiesAdapter passes in as the same object.
     */
    private class AllergiesAdapter extends RecyclerView.Adapter<AllergiesAdapter.ViewHolder>
    {
        private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getAct());
        private ArrayList<PatientAllergy> dataList;

        AllergiesAdapter(ArrayList<PatientAllergy> dataList)
        {
            this.dataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType)
        {
            View view = mInflater.inflate(R.layout.ref_allergy_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            final PatientAllergy allergiesItem = dataList.get(position);
            if (TextUtils.isTextValid(allergiesItem.name))
            {
                holder.tvAllergenName.setText(allergiesItem.name);
            }
            // Optional lines are hidden first and shown only when their value is present, so
            // recycled rows do not keep values from another allergy.
            ListItemUtil.goneViews(holder.tvDate, holder.tvReaction, holder.tvSeverity, holder.tvOnSet, holder.tvStatus);
            if (TextUtils.isTextValid(allergiesItem.date))
            {
                showViews(holder.tvDate);
                holder.tvDate.setText(DateTimeUtil.getDisplayDate(allergiesItem.date));
            }
            if (TextUtils.isTextValid(allergiesItem.reactionTitle))
            {
                showViews(holder.tvReaction);
                holder.tvReaction.setText(TextUtils.getDifferentFontText("Reaction" + COLON_SPACE, allergiesItem.reactionTitle));
            }
            if (TextUtils.isTextValid(allergiesItem.severityTitle))
            {
                showViews(holder.tvSeverity);
                holder.tvSeverity.setText(TextUtils.getDifferentFontText("Severity" + COLON_SPACE, allergiesItem.severityTitle));
            }
            if (TextUtils.isTextValid(allergiesItem.onsetDate))
            {
                showViews(holder.tvOnSet);
                holder.tvOnSet.setText(TextUtils.getDifferentFontText("OnSet" + COLON_SPACE, DateTimeUtil.getDisplayDate(allergiesItem.onsetDate)));
            }
            holder.ivRemoveAllergy.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove it?", which ->
            {
                if (DialogUtil.isAccept(which))
                {
                    // Removes by the position captured at bind time; notifyDataSetChanged rebinds
                    // every row, so the captured positions stay correct after each removal.
                    AddReferralsModel.getInstance().removeAllergy(position);
                    notifyDataSetChanged();
                    if (!AddReferralsModel.getInstance().isAllergyListValid())
                    {
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_allergies, "No Allergies associated yet.");
                    }
                }
            }));
            // Tapping an allergy saves the form and opens it for editing in AddAllergyFragment.
            holder.allergyParentItem.setOnClickListener(v ->
            {
                saveDataModel();
                AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
                MainActivity.replaceFragmentByTag(getAct(), AddAllergyFragment.newInstance(allergiesItem, "DIRECTION_REFERRAL"));
            });

        }

        public PatientAllergy getItem(int position)
        {
            return AddReferralsModel.getInstance().allergyList.get(position);
        }

        @Override
        public int getItemCount()
        {
            return AddReferralsModel.getInstance().allergyList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvAllergenName;
            TextView tvReaction;
            TextView tvSeverity;
            TextView tvOnSet;
            TextView tvStatus;
            TextView tvDate;
            ImageView ivRemoveAllergy;
            RelativeLayout allergyParentItem;

            public ViewHolder(View itemView)
            {
                super(itemView);

                tvAllergenName = ListItemUtil.getTV(itemView, R.id.tvAllergenName);
                tvReaction = ListItemUtil.getTV(itemView, R.id.tvReaction);
                tvSeverity = ListItemUtil.getTV(itemView, R.id.tvSeverity);
                tvOnSet = ListItemUtil.getTV(itemView, R.id.tvOnSet);
                tvStatus = ListItemUtil.getTV(itemView, R.id.tvStatus);
                tvDate = ListItemUtil.getTV(itemView, R.id.tvDate);
                ivRemoveAllergy = ListItemUtil.getImgV(itemView, R.id.ivRemoveAllergy);
                allergyParentItem = (RelativeLayout) itemView.findViewById(R.id.allergyParentItem);
            }
        }
    }

    /**
     * Lists the ICD codes picked for an outgoing referral, reading straight from the model's
     * icdCodeList.
     */
    private class DiseaseRecycleAdapter extends RecyclerView.Adapter<DiseaseRecycleAdapter.ViewHolder>
    {

        private final LayoutInflater mInflater;

        DiseaseRecycleAdapter()
        {
            mInflater = LayoutUtil.getLayoutInflater(getAct());
        }

        // Create new views (invoked by the layout manager)
        @Override
        public DiseaseRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = mInflater.inflate(R.layout.icd_code_selected_item, parent, false);
            return new DiseaseRecycleAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DiseaseRecycleAdapter.ViewHolder holder, final int position)
        {
            IcdCodeSearchModel icdCode = getItem(position);
            String diseaseName = icdCode.code + SPACE + icdCode.shortDesc;
            holder.tvIcdCodeName.setText(diseaseName);

            // Set on every bind so a recycled row always shows the plain, unrotated cross.
            holder.imgRemoveIcdCode.setImageResource(R.drawable.cross_black);
            holder.imgRemoveIcdCode.setRotation(0);

            holder.imgRemoveIcdCode.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete?", which ->
            {
                if (DialogUtil.isAccept(which))
                {
                    AddReferralsModel.getInstance().removeIcdCode(position);
                    notifyDataSetChanged();
                    if (!ListUtil.isValidArrayList(AddReferralsModel.getInstance().icdCodeList))
                    {
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, ReferralUtil.NO_DISEASE_FOUND);
                    }
                }
            }));
        }

        public IcdCodeSearchModel getItem(int position)
        {
            return AddReferralsModel.getInstance().icdCodeList.get(position);
        }

        @Override
        public int getItemCount()
        {
            return AddReferralsModel.getInstance().icdCodeList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvIcdCodeName;
            ImageView imgRemoveIcdCode;

            public ViewHolder(View v)
            {
                super(v);
                tvIcdCodeName = ListItemUtil.getTV(itemView, R.id.tv_disease_name);
                imgRemoveIcdCode = ListItemUtil.getImgV(itemView, R.id.img_remove_disease);
            }
        }
    }

    /**
     * Reuses the allergy row layout for reconciled diagnoses: the reaction line shows chronicity
     * and the status line shows the outcome.
     */
    private class DiagnosisAdapter extends RecyclerView.Adapter<DiagnosisAdapter.ViewHolder>
    {
        private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getAct());

        DiagnosisAdapter()
        {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType)
        {
            View view = mInflater.inflate(R.layout.ref_allergy_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            final ReferralModel.DiagnosisData item = getItem(position);
            if (TextUtils.isTextValid(item.name))
            {
                holder.tvAllergenName.setText(item.name);
            }
            ListItemUtil.goneViews(holder.tvDate, holder.tvReaction, holder.tvSeverity, holder.tvOnSet, holder.tvStatus);

            if (TextUtils.isTextValid(item.date))
            {
                showViews(holder.tvDate);
                holder.tvDate.setText(DateTimeUtil.getDisplayDate(item.date));
            }
            if (TextUtils.isTextValid(item.chronicity))
            {
                showViews(holder.tvReaction);
                holder.tvReaction.setText(TextUtils.getDifferentFontText("Chronicity" + COLON_SPACE, item.chronicity));
            }
            if (TextUtils.isTextValid(item.severity))
            {
                showViews(holder.tvSeverity);
                holder.tvSeverity.setText(TextUtils.getDifferentFontText("Severity" + COLON_SPACE, item.severity));
            }
            if (TextUtils.isTextValid(item.onsetDate))
            {
                showViews(holder.tvOnSet);
                holder.tvOnSet.setText(TextUtils.getDifferentFontText("Onset" + COLON_SPACE, DateTimeUtil.getDisplayDate(item.onsetDate)));
            }
            if (TextUtils.isTextValid(item.outcome))
            {
                showViews(holder.tvStatus);
                holder.tvStatus.setText(TextUtils.getDifferentFontText("Status" + COLON_SPACE, item.outcome));
            }
            holder.ivRemoveAllergy.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove it?", which ->
            {
                if (DialogUtil.isAccept(which))
                {
                    AddReferralsModel.getInstance().removeDiagnosis(position);
                    this.notifyDataSetChanged();
                    if (!AddReferralsModel.getInstance().isDiagnosisListValid())
                    {
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, ReferralUtil.NO_DISEASE_FOUND);
                    }
                }
            }));
            holder.allergyParentItem.setOnClickListener(v ->
            {
                saveDataModel();
                AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
                // False marks the diagnosis screen as editing an existing entry, not adding one.
                ReferralUtil.ADD_NEW_DIAGNOSIS = false;
                MainActivity.replaceFragmentByTag(getAct(), AddDiagnosisFragment.getInstance(mNavigationDirection, item.name, item));
            });

        }

        public ReferralModel.DiagnosisData getItem(int position)
        {
            return AddReferralsModel.getInstance().diagnosisList.get(position);
        }

        @Override
        public int getItemCount()
        {
            return AddReferralsModel.getInstance().diagnosisList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvAllergenName;
            TextView tvReaction;
            TextView tvSeverity;
            TextView tvStatus;
            TextView tvOnSet;
            TextView tvDate;
            ImageView ivRemoveAllergy;
            RelativeLayout allergyParentItem;

            public ViewHolder(View itemView)
            {
                super(itemView);
                tvAllergenName = ListItemUtil.getTV(itemView, R.id.tvAllergenName);
                tvReaction = ListItemUtil.getTV(itemView, R.id.tvReaction);
                tvSeverity = ListItemUtil.getTV(itemView, R.id.tvSeverity);
                tvStatus = ListItemUtil.getTV(itemView, R.id.tvStatus);
                tvOnSet = ListItemUtil.getTV(itemView, R.id.tvOnSet);
                tvDate = ListItemUtil.getTV(itemView, R.id.tvDate);
                ivRemoveAllergy = ListItemUtil.getImgV(itemView, R.id.ivRemoveAllergy);
                allergyParentItem = (RelativeLayout) itemView.findViewById(R.id.allergyParentItem);
            }
        }
    }

    /**
     * Lists reconciled medications for incoming referrals, counting from the model's
     * medicationsList.
     */
    private class MedicationsAdapter extends RecyclerView.Adapter<MedicationsAdapter.ViewHolder>
    {
        private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getAct());
        private ArrayList<ReferralModel.ReferralMedication> dataList;

        MedicationsAdapter(ArrayList<ReferralModel.ReferralMedication> dataList)
        {
            this.dataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType)
        {
            View view = mInflater.inflate(R.layout.ref_med_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            final ReferralModel.ReferralMedication medItem = dataList.get(position);
            if (TextUtils.isTextValid(medItem.medicine))
            {
                holder.tvName.setText(medItem.medicine);
            }
            ListItemUtil.goneViews(holder.tvSupply, holder.tvSig, holder.tvRoute, holder.tvFrequency, holder.tvDate);

            if (TextUtils.isTextValid(medItem.date))
            {
                showViews(holder.tvDate);
                holder.tvDate.setText(DateTimeUtil.getDisplayDate(medItem.date));
            }
            if (TextUtils.isTextValid(medItem.daysSupply))
            {
                showViews(holder.tvSupply);
                // Shows daysSupply followed by SPACE and " Days " after the bold "Supply" label.
                holder.tvSupply.setText(TextUtils.getDifferentFontText("Supply" + COLON_SPACE, medItem.daysSupply + SPACE + " Days "));
            }
            if (TextUtils.isTextValid(medItem.instructions))
            {
                showViews(holder.tvSig);
                holder.tvSig.setText(TextUtils.getDifferentFontText("Sig" + COLON_SPACE, medItem.instructions));
            }
            if (TextUtils.isTextValid(medItem.route))
            {
                showViews(holder.tvRoute);
                holder.tvRoute.setText(TextUtils.getDifferentFontText("Route" + COLON_SPACE, TextUtils.makeFirstLetterCapital(medItem.route)));
            }
            if (TextUtils.isTextValid(medItem.interval))
            {
                showViews(holder.tvFrequency);
                holder.tvFrequency.setText(TextUtils.getDifferentFontText("Frequency" + COLON_SPACE, TextUtils.makeFirstLetterCapital(medItem.interval)));
            }
            holder.ivRemove.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove it?", which ->
            {
                if (DialogUtil.isAccept(which))
                {
                    AddReferralsModel.getInstance().removeMedications(position);
                    notifyDataSetChanged();
                    if (!AddReferralsModel.getInstance().isMedicationListValid())
                    {
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_medication, "No Medication associated yet");
                    }
                }
            }));
            holder.allergyParentItem.setOnClickListener(v ->
            {
                saveDataModel();
                AddReferralsModel.getInstance().referralType = "Incoming".toLowerCase();
                // Saves the form, marks the medication as an edit, and opens the eRx edit screen
                // with the converted entry.
                ReferralUtil.ADD_NEW_MEDICATION = false;
                ERXUtils.invokeEditMed(getAct(), "DIRECTION_REFERRAL", convertMedicationToERX(medItem), false);
            });

        }

        /**
         * Copies each source field only when it has text, so the new ERXMedication keeps its
         * defaults otherwise. Route is filled from routeMapping when route is present, drug from
         * medicine when drug is present, and the interval and quantity come from their mapping
         * fields.
         */
        private ERXMedication convertMedicationToERX(ReferralModel.ReferralMedication item)
        {
            ERXMedication erxMedication = new ERXMedication();
            if (TextUtils.isTextValid(item.medicine))
            {
                erxMedication.name = item.medicine;
            }
            if (TextUtils.isTextValid(item.strength))
            {
                erxMedication.strength = item.strength;
            }
            if (TextUtils.isTextValid(item.date))
            {
                erxMedication.datePrescribed = item.date;
            }
            if (TextUtils.isTextValid(item.daysSupply))
            {
                erxMedication.daysSupply = item.daysSupply;
            }
            if (TextUtils.isTextValid(item.route))
            {
                erxMedication.route = item.routeMapping;
            }
            if (TextUtils.isTextValid(item.intervalMapping))
            {
                erxMedication.interval = item.intervalMapping;
            }
            if (TextUtils.isTextValid(item.refill))
            {
                erxMedication.refills = item.refill;
            }
            if (TextUtils.isTextValid(item.dispense))
            {
                erxMedication.dispense = item.dispense;
            }
            if (TextUtils.isTextValid(item.dispenseUnit))
            {
                erxMedication.dispenseUnit = item.dispenseUnit;
            }
            if (TextUtils.isTextValid(item.instructions))
            {
                erxMedication.instructions = item.instructions;
            }
            if (TextUtils.isTextValid(item.drug))
            {
                erxMedication.drug = item.medicine;
            }
            if (TextUtils.isTextValid(item.strength))
            {
                erxMedication.strength = item.strength;
            }
            if (TextUtils.isTextValid(item.quantity))
            {
                erxMedication.quantityText = item.quantity;
            }
            if (TextUtils.isTextValid(item.quantityMapping))
            {
                erxMedication.quantity = item.quantityMapping;
            }
            if (TextUtils.isTextValid(item.dosageUnitId))
            {
                erxMedication.dosageUnitId = item.dosageUnitId;
            }
            if (TextUtils.isTextValid(item.dosageUnitName))
            {
                erxMedication.dosageUnit = item.dosageUnitName;
            }
            if (TextUtils.isTextValid(item.prn))
            {
                erxMedication.prn = item.prn;
            }
            if (TextUtils.isTextValid(item.prn_option))
            {
                erxMedication.prnOption = item.prn_option;
            }

            if (TextUtils.isTextValid(item.is_past))
            {
                erxMedication.isPast = item.is_past;
            }
            if (TextUtils.isTextValid(item.sig))
            {
                erxMedication.additionalSig = item.sig;
            }
            return erxMedication;
        }

        public ReferralModel.ReferralMedication getItem(int position)
        {
            return AddReferralsModel.getInstance().medicationsList.get(position);
        }

        @Override
        public int getItemCount()
        {
            return AddReferralsModel.getInstance().medicationsList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvName;
            TextView tvSupply;
            TextView tvRoute, tvFrequency, tvSig;
            ImageView ivRemove;
            RelativeLayout allergyParentItem;
            TextView tvDate;

            public ViewHolder(View itemView)
            {
                super(itemView);
                tvName = ListItemUtil.getTV(itemView, R.id.tvName);
                tvSupply = ListItemUtil.getTV(itemView, R.id.tvSupply);
                tvRoute = ListItemUtil.getTV(itemView, R.id.tvRoute);
                tvFrequency = ListItemUtil.getTV(itemView, R.id.tvFrequency);
                tvSig = ListItemUtil.getTV(itemView, R.id.tvSig);
                ivRemove = ListItemUtil.getImgV(itemView, R.id.ivRemove);
                allergyParentItem = (RelativeLayout) itemView.findViewById(R.id.allergyParentItem);
                tvDate = ListItemUtil.getTV(itemView, R.id.tvDate);
            }
        }
    }

    @SuppressWarnings("unused")
    public void deleteAttachmentCallback(Object caller, Object response)
    {
        // The response is stored in GeneralModel, and the code and message are read back through
        // Constants.
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
        {
            showToast(Constants.getGeneralMsg());
            if (!ListUtil.isValidArrayList(AddReferralsModel.getInstance().attachmentList))
            {
                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_attachments, "No document attached yet.");
            }

        }
    }

    /**
     * Copies the typed text fields into the model; providers, specialty, location and spinner
     * values are written there as they are picked. Dates go from display to server format, and
     * referralType is stored in lower case.
     */
    private void saveDataModel()
    {
        AddReferralsModel.getInstance().reason = TextUtils.getFieldText(mEtReason);
        if (!TextUtils.isTextValid(AddReferralsModel.getInstance().outgoing_referral_type))
        {
            // Defaults the referral type to "specialty" when neither radio button has set it.
            AddReferralsModel.getInstance().outgoing_referral_type = "specialty";
        }
        AddReferralsModel.getInstance().fromDate = DateTimeUtil.getServerDate(mEtReferredDateFrom.getText() + "");
        AddReferralsModel.getInstance().toDate = DateTimeUtil.getServerDate(mEtReferredDateTo.getText() + "");
        AddReferralsModel.getInstance().visitsAllowed = TextUtils.getFieldText(mEtAllowVisits);
        AddReferralsModel.getInstance().fee = TextUtils.getFieldText(mEtFee);
        AddReferralsModel.getInstance().referralNo = TextUtils.getFieldText(mEtReferralNumber);
        AddReferralsModel.getInstance().providerAuthNo = TextUtils.getFieldText(mEtAuthNumber);
        AddReferralsModel.getInstance().comments = TextUtils.getFieldText(mEdtClinicalInfo);
        AddReferralsModel.getInstance().notes = TextUtils.getFieldText(mEdtInternalNotes);
        AddReferralsModel.getInstance().is_internal = mIsInternalReferral ? "1" : "0";
        AddReferralsModel.getInstance().service_request_group2 = getGroup2TypeSlugs();
        AddReferralsModel.getInstance().referralType = (mIsIncoming ? "Incoming" : "Outgoing").toLowerCase();
        AddReferralsModel.getInstance().validityDays = TextUtils.getFieldText(mEtDateToValidity);

    }

    private void populateDataFromModel()
    {
        searchReferringToProviders();
        searchReferredByProviders();
        attachReferringCross();

        // A saved "dme" type checks DME, swaps in the device spinner, and selects the stored
        // device by its display text; anything else is treated as a specialty referral.
        if (TextUtils.isTextEquals(AddReferralsModel.getInstance().outgoing_referral_type, "dme"))
        {
            mDmeRB.setChecked(true);
            goneView(mAQuery, R.id.autoCompleteSepciality);
            showView(mAQuery, R.id.sp_dme);
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().deviceType))
            {
                ReferralSettingsModel.DeviceType deviceType = ReferralSettingsModel.getInstance().getDMEfromSlug(AddReferralsModel.getInstance().deviceType);
                if (deviceType != null)
                {
                    if (TextUtils.isTextValid(deviceType.toString()))
                    {
                        SpinnerUtil.setSpinnerDefaultData(mSpDME, deviceType.toString());
                    }
                }
            }
        }
        else
        {
            mSpecialityRB.setChecked(true);
            showView(mAQuery, R.id.autoCompleteSepciality);
            goneView(mAQuery, R.id.sp_dme);
            // The specialty field is cleared and unlocked first, then refilled and locked with its
            // cross only when a name is stored.
            hideSpecialityCross();
            if (TextUtils.isValidValues(AddReferralsModel.getInstance().specialtyName))
            {
                mAutoCompleteSpeciality.setText(TextUtils.getValidText(AddReferralsModel.getInstance().specialtyName));
                attachSpecialityCross();
            }
        }
        // Existing referrals hide Create Task.
        if (AddReferralsModel.getInstance().isValidId())
        {
            mAQuery.id(R.id.chkCreateTask).getCheckBox().setVisibility(View.GONE);
        }
        // The listener is removed while the box is checked, so this programmatic check does not
        // run the clearing in internalExternalListsner, and then it is attached again.
        if (TextUtils.isValueOne(AddReferralsModel.getInstance().is_internal))
        {
            mIsInternalReferral = true;
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setOnCheckedChangeListener(null);
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setChecked(true);
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setOnCheckedChangeListener(internalExternalListsner);
            goneView(mAQuery, R.id.edt_location);
            showView(mAQuery, R.id.layout_location);
            populateLocation();
        }
        else
        {
            mIsInternalReferral = false;
            // Unchecking fires no listener when the box is already clear, so the stored values
            // stay.
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setChecked(false);
            mAQuery.id(R.id.chkInternalReferral).getCheckBox().setOnCheckedChangeListener(internalExternalListsner);
            showView(mAQuery, R.id.edt_location);
            goneView(mAQuery, R.id.layout_location);


            // Incoming referrals show the location picker with the stored name even when external;
            // outgoing external ones use the free-text location.
            if (TextUtils.isTextEquals(AddReferralsModel.getInstance().referralType, "Incoming") || mIsIncoming)
            {
                goneView(mAQuery, R.id.edt_location);
                showView(mAQuery, R.id.layout_location);
                mLocationEt.setText(AddReferralsModel.getInstance().locationName);
            }
            else
            {
                mEtLocation.setText(AddReferralsModel.getInstance().locationName);
            }

        }
        // Only provider names are shown here, while setAssignToText also puts group titles first.
        if (AddReferralsModel.getInstance().isAssignToListValid())
        {
            mAssignToET.setText(ListUtil.getListByKeySeparator(AddReferralsModel.getInstance().mAssignToList, "name"));
        }
        String surgery = AddReferralsModel.getInstance().service_request_group2;
        if (TextUtils.isTextValid(surgery))
        {
            // A comma means both slugs were saved, as in "surgery,diagnostic_testing"; a single
            // "surgery" or "diagnostic_testing" checks just its box. The checkbox listeners update
            // mSurgeryChecked and mDiagnosticChecked.
            if (surgery.contains(","))
            {
                mAQuery.id(R.id.chkSurgery).getCheckBox().setChecked(true);
                mAQuery.id(R.id.chkDiagnostic).getCheckBox().setChecked(true);
            }
            if (TextUtils.isTextEquals(surgery, "surgery"))
            {
                mAQuery.id(R.id.chkSurgery).getCheckBox().setChecked(true);
                mAQuery.id(R.id.chkDiagnostic).getCheckBox().setChecked(false);
            }
            if (TextUtils.isTextEquals(surgery, "diagnostic_testing"))
            {
                mAQuery.id(R.id.chkSurgery).getCheckBox().setChecked(false);
                mAQuery.id(R.id.chkDiagnostic).getCheckBox().setChecked(true);
            }
        }
        String rbSelected = AddReferralsModel.getInstance().service_request_group1;
        if (TextUtils.isTextValid(rbSelected))
        {
            // Each known slug checks its button and resolves its option id from the button label
            // again. The buttons share one radio group, so the last known slug in the list ends up
            // selected.
            List<String> splitList = Arrays.asList(rbSelected.split(","));
            for (int i = 0; i < splitList.size(); i++)
            {
                String slug = splitList.get(i);
                if (TextUtils.isTextEquals(slug, "consult"))
                {
                    mConsultRB.setChecked(true);
                    getGroup1TypeSlug(mConsultRB.getText().toString());
                }
                else if (TextUtils.isTextEquals(slug, "evaluate_treat"))
                {
                    mEvaluateRB.setChecked(true);
                    getGroup1TypeSlug(mEvaluateRB.getText().toString());
                }
                else if (TextUtils.isTextEquals(slug, "follow_up_treat"))
                {
                    mFollowUpRB.setChecked(true);
                    getGroup1TypeSlug(mFollowUpRB.getText().toString());
                }
                else if (TextUtils.isTextEquals(slug, "assume_care"))
                {
                    mAssumeCareRB.setChecked(true);
                    getGroup1TypeSlug(mAssumeCareRB.getText().toString());
                }
            }
        }
        // Phone, fax and the referred-to text are blanked first, then refilled only when a
        // referred-to id other than zero is stored.
        mEtFax.setText(NONE);
        mEtPhone.setText(NONE);

        mEtReferringTo.setText(NONE);
        if (!TextUtils.isStringZero(AddReferralsModel.getInstance().referringtoId))
        {
            mEtReferringTo.setFocusableInTouchMode(true);
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().referringtoName))
            {
                // The name is set 200 ms later on the field, after the work above has run.
                mEtReferringTo.postDelayed(() ->
                {
                    mEtReferringTo.setText(AddReferralsModel.getInstance().referringtoName);
                }, 200);
                attachReferringCross();
            }
            else
            {
                mEtReferringTo.setText(NONE);
                AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);
            }
            mEtPhone.setText(NONE);
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().providerPhone))
            {
                mEtPhone.setText(AddReferralsModel.getInstance().providerPhone);
            }
            mEtFax.setText(NONE);
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().providerFax))
            {
                mEtFax.setText(AddReferralsModel.getInstance().providerFax);
            }
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().providerLocation))
            {
                mEtLocation.setText(TextUtils.getValidText(AddReferralsModel.getInstance().providerLocation));
            }
        }
        mEtReason.setText(AddReferralsModel.getInstance().reason);
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().referralNo))
        {
            mEtReferralNumber.setText(AddReferralsModel.getInstance().referralNo);
            // Outgoing referral numbers come from the server, so a stored number is shown
            // read-only; incoming ones stay editable.
            if (!isRefTypeInComing())
            {
                mEtReferralNumber.setEnabled(false);
            }
        }
        else
        {
            mEtReferralNumber.setText(NONE);
        }
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().providerAuthNo))
        {
            mEtAuthNumber.setText(AddReferralsModel.getInstance().providerAuthNo);
        }
        else
        {
            mEtAuthNumber.setText(NONE);
        }
        // A stored "0" for allowed visits is shown as an empty field.
        if (!TextUtils.isStringZero(AddReferralsModel.getInstance().visitsAllowed))
        {
            mEtAllowVisits.setText(AddReferralsModel.getInstance().visitsAllowed);
        }
        else
        {
            mEtAllowVisits.setText(NONE);
        }
        setFeeText();
        if (AddReferralsModel.getInstance().visitsUsed != 0)
        {
            mEtUsedVisits.setText(String.valueOf(AddReferralsModel.getInstance().visitsUsed));
        }
        else
        {
            mEtUsedVisits.setText("0");
        }

        mEdtClinicalInfo.setText(AddReferralsModel.getInstance().comments);
        mEdtInternalNotes.setText(AddReferralsModel.getInstance().notes);
        String fromDate = DateTimeUtil.getDisplayDate(AddReferralsModel.getInstance().fromDate);
        if (TextUtils.isTextValid(fromDate))
        {
            mEtReferredDateFrom.setText(fromDate);
            mEtDateToValidity.setEnabled(true);
        }
        String toDate = DateTimeUtil.getDisplayDate(AddReferralsModel.getInstance().toDate);
        if (TextUtils.isTextValid(toDate))
        {
            mEtReferredDateTo.setText(toDate);
        }
        String refStatus = AddReferralsModel.getInstance().referralStatusTitle;
        // A new referral without a status starts as "New" and without an urgency as "Low", written
        // to the model and preselected in the spinners by their capitalised text.
        if (!TextUtils.isTextValid(refStatus) && !AddReferralsModel.getInstance().isValidId())
        {
            AddReferralsModel.getInstance().referralStatus = "New";
            AddReferralsModel.getInstance().referralStatusTitle = "New";
            refStatus = "New";
        }
        SpinnerUtil.setSpinnerDefaultData(mSpRefStatus, TextUtils.makeFirstLetterCapital(refStatus));
        String urgency = AddReferralsModel.getInstance().referralUrgency;
        if (!TextUtils.isTextValid(urgency) && !AddReferralsModel.getInstance().isValidId())
        {
            AddReferralsModel.getInstance().urgency_title = "Low";
            AddReferralsModel.getInstance().referralUrgency = "Low";
            urgency = "Low";
        }
        SpinnerUtil.setSpinnerDefaultData(mSpUrgency, TextUtils.makeFirstLetterCapital(urgency));
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().patientInsuranceId))
        {
            // The plan spinner is preselected by looking up the stored insurance id; an id with no
            // matching plan selects NONE.
            InsuranceModel.InsuranceData item = InsuranceModel.getInstance().getInsuranceNameFromID(AddReferralsModel.getInstance().patientInsuranceId);
            if (item != null)
            {
                String planName = item.planName;
                SpinnerUtil.setSpinnerDefaultData(mSpPlan, planName);
            }
            else
            {
                SpinnerUtil.setSpinnerDefaultData(mSpPlan, NONE);
            }
        }

        if (isRefTypeInComing())
        {
            // Incoming referrals blank referred-by, phone and fax so populateRefByData can refill
            // them from the referring provider.
            mEtReferredBy.setText(NONE);
            mEtPhone.setText(NONE);
            mEtFax.setText(NONE);
            mEtReferringTo.setFocusableInTouchMode(true);
            mEtDateToValidity.setText(NONE);
            // A stored validity count wins; otherwise, when both dates are shown, the count is
            // recomputed from the two server dates.
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().validityDays))
            {
                mEtDateToValidity.setText(AddReferralsModel.getInstance().validityDays);
            }
            else if (TextUtils.isValidValues(fromDate, toDate))
            {
                String days = DateTimeUtil.calculateDays(DateTimeUtil.getServerDate(AddReferralsModel.getInstance().toDate), DateTimeUtil.getServerDate(AddReferralsModel.getInstance().fromDate));
                if (TextUtils.isTextValid(days))
                {
                    mEtDateToValidity.setText(days);
                }
            }
            else
            {
                mEtDateToValidity.setText(NONE);
            }
            populateRefByData(true);

            if (AddReferralsModel.getInstance().isAllergyListValid())
            {
                setAllergiesAdapter();
            }
            if (AddReferralsModel.getInstance().isMedicationListValid())
            {
                setMedicationsAdapter();
            }
        }
        // Runs for every direction, without the id check, so a stored referred-by name, phone and
        // fax are shown even with a zero provider id.
        populateRefByData(false);
    }

    private void setFeeText()
    {
        if (!TextUtils.isStringZero(AddReferralsModel.getInstance().fee))
        {
            mEtFee.setText(AddReferralsModel.getInstance().fee);
        }
        else
        {
            mEtFee.setText(NONE);
        }
    }

    /**
     * With checkId true, the referred-by name, phone and fax are filled only when the provider id
     * is not zero; with false, every non-empty value is filled.
     */
    private void populateRefByData(boolean checkId)
    {
        if (!checkId || !TextUtils.isValueZero(AddReferralsModel.getInstance().referringByProvider.getProviderId()))
        {
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().referringByProvider.getProviderName()))
            {
                mEtReferredBy.setText(AddReferralsModel.getInstance().referringByProvider.getProviderName());
                attachReferredByCross();
            }
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().referringByProvider.getProviderPhone()))
            {
                mEtPhone.setText(AddReferralsModel.getInstance().referringByProvider.getProviderPhone());
            }
            if (TextUtils.isTextValid(AddReferralsModel.getInstance().referringByProvider.getProviderFax()))
            {
                mEtFax.setText(AddReferralsModel.getInstance().referringByProvider.getProviderFax());
            }
        }
    }

    private void populateLocation()
    {
        // A stored location name is shown as is. Otherwise the patient's default location is
        // looked up, or, with no default, the first settings location is used, and its name and id
        // are stored in the model.
        String location = AddReferralsModel.getInstance().locationName;
        if (TextUtils.isValidValues(location))
        {
            if (mLocationEt != null)
            {
                mLocationEt.setText(location);
            }
        }
        else
        {
            ReferralSettingsModel.Locations locations = null;
            if (ReferralSettingsModel.getInstance().isValidLocationData())
            {
                if (TextUtils.isValidValues(mSelectedPatient.defaultLocation))
                {
                    locations = ReferralSettingsModel.getInstance().getLocationById(mSelectedPatient.defaultLocation);
                    if (locations != null)
                    {
                        AddReferralsModel.getInstance().locationName = locations.name;
                        AddReferralsModel.getInstance().locationID = locations.id;
                    }
                }
                else
                {
                    locations = ReferralSettingsModel.getInstance().response.data.locationsList.get(0);
                    if (locations != null)
                    {
                        AddReferralsModel.getInstance().locationName = locations.name;
                        AddReferralsModel.getInstance().locationID = locations.id;
                    }
                }
            }

            if (locations != null)
            {
                if (TextUtils.isValidValues(locations.name, locations.id))
                {
                    if (mLocationEt != null)
                    {
                        mLocationEt.setText(TextUtils.isTextValid(AddReferralsModel.getInstance().locationName) ? AddReferralsModel.getInstance().locationName : NONE);
                    }
                }
            }
        }
    }

    private void hideSpecialityCross()
    {
        // Clears only the field and its cross; the model's specialty id and name are left for the
        // caller to handle.
        mAutoCompleteSpeciality.setText(NONE);
        mAutoCompleteSpeciality.setFocusableInTouchMode(true);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.autoCompleteSepciality);
    }

    private void attachSpecialityCross()
    {
        // Locks the chosen specialty by making the field non-focusable, moves the cursor to the
        // start, and shows a cross wired to mSpecialityCrossListener.
        mAutoCompleteSpeciality.setFocusable(false);
        mAutoCompleteSpeciality.setSelection(0);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.autoCompleteSepciality, true, mSpecialityCrossListener);
    }

    private void attachReferringCross()
    {

        // Locks the chosen referred-to provider the same way; its cross runs
        // mReferringCrossListener.
        mEtReferringTo.setFocusable(false);
        mEtReferringTo.setSelection(0);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to, true, mReferringCrossListener);
    }

    private void attachReferredByCross()
    {
        mEtReferredBy.setFocusable(false);
        // setFocusableInTouchMode(true) turns focusability back on, so unlike the other two fields
        // this one stays editable after a selection.
        mEtReferredBy.setFocusableInTouchMode(true);
        mEtReferredBy.setSelection(0);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.llReferredBy, true, mReferredByCrossListener);

    }

    private void clearReferredToProvider()
    {
        // Clears the referred-to id and name and unlocks the field. The search is rebuilt so it
        // uses the current specialty filter.
        AddReferralsModel.getInstance().referringtoId = "";
        AddReferralsModel.getInstance().referringtoName = "";
        mEtReferringTo.setFocusableInTouchMode(true);
        mEtReferringTo.setText(NONE);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);
        searchReferringToProviders();
    }

    private void clearReferredByProvider()
    {
        // Resets all four referred-by values on the model's provider and unlocks the field before
        // the search is rebuilt.
        AddReferralsModel.getInstance().referringByProvider.setProviderId(NONE);
        AddReferralsModel.getInstance().referringByProvider.setProviderName(NONE);
        AddReferralsModel.getInstance().referringByProvider.setProviderPhone(NONE);
        AddReferralsModel.getInstance().referringByProvider.setProviderFax(NONE);
        mEtReferredBy.setFocusableInTouchMode(true);
        mEtReferredBy.setText(NONE);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.llReferredBy);
        searchReferredByProviders();
    }

    ///////////////////////////////////////////////   SAVE / POST  ///////////////////////////////////////////////

    private void addReferrals()
    {
        // The model is refreshed from the fields first, because much of the request body below is
        // read from it.
        saveDataModel();

        String reason = TextUtils.getFieldText(mEtReason);
        if (reason.isEmpty())
        {
            showToast("Reason can't be empty.");
            return;
        }
        String fromDate = TextUtils.getFieldText(mEtReferredDateFrom);
        String toDate = TextUtils.getFieldText(mEtReferredDateTo);
        // Only checked when both dates are present; an earlier To date stops the save.
        if (TextUtils.isValidValues(fromDate, toDate))
        {
            if (DateTimeUtil.isStartDateGreater(fromDate, toDate))
            {
                showToast("To date must be greater than From date");
                return;
            }
        }

        // Incoming referrals need a From date and an Auth No. When mAuthMandatory is false a
        // Referral No is needed too, and a present Referral No also requires both providers.
        if (isRefTypeInComing())
        {
            if (!TextUtils.isTextValid(fromDate))
            {
                showToast("Please enter a valid From Date");
                return;
            }
            else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtAuthNumber)) && !TextUtils.isTextValid(TextUtils.getFieldText(mEtReferralNumber)))
            {
                showToast("Please enter a Auth number");

                return;
            }
            else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtAuthNumber)))
            {
                showToast("Please enter a Auth number");

                return;
            }
            else if (mAuthMandatory && !TextUtils.isTextValid(TextUtils.getFieldText(mEtAuthNumber)))
            {
                showToast("Please enter a Auth number");
                return;
            }
            else if (!mAuthMandatory && !TextUtils.isTextValid(TextUtils.getFieldText(mEtReferralNumber)))
            {
                showToast("Please enter a Referral number");
                return;
            }
            else if (TextUtils.isTextValid(TextUtils.getFieldText(mEtReferralNumber)))
            {
                if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtReferredBy)))
                {
                    showToast("Please enter a valid Referred By provider");
                    return;
                }
                else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtReferringTo)))
                {
                    showToast("Please enter a valid Referring To provider");
                    return;
                }
                else if (!TextUtils.isTextValid(fromDate))
                {
                    showToast("Please enter a valid From Date");
                    return;
                }
            }
        }

        // A JSON error is logged and the request is still sent with whatever was added before it.
        JSONObject params = new JSONObject();
        try
        {
            if (AddReferralsModel.getInstance().isValidId())
            {
                params.put("id", AddReferralsModel.getInstance().id);
            }
            params.put("reason", TextUtils.getFieldText(mEtReason));

            if (TextUtils.isValidValues(AddReferralsModel.getInstance().patientInsuranceId))
            {
                params.put("patient_insurance_id", AddReferralsModel.getInstance().patientInsuranceId);
                params.put("patient_insurance_name", AddReferralsModel.getInstance().patientInsuranceName);
            }
            params.put("pid", getPatPid());
            params.put("referring_by_id", AddReferralsModel.getInstance().referringByProvider.getProviderId());
            params.put("referring_to_id", AddReferralsModel.getInstance().referringtoId);
            // The type sent comes from the fragment argument, not from the model.
            params.put("referral_type", mIsIncoming ? "Incoming".toLowerCase() : "outgoing");

            if (!TextUtils.isValidValues(AddReferralsModel.getInstance().outgoing_referral_type))
            {
                AddReferralsModel.getInstance().outgoing_referral_type = "specialty";
            }
            params.put("outgoing_referral_type", AddReferralsModel.getInstance().outgoing_referral_type);
            params.put("from_date", AddReferralsModel.getInstance().fromDate);
            params.put("to_date", AddReferralsModel.getInstance().toDate);
            params.put("visits_allowed", TextUtils.getFieldText(mEtAllowVisits));
            params.put("fee", TextUtils.getFieldText(mEtFee));
            params.put("visits_used", "0");
            params.put("referral_no", TextUtils.getFieldText(mEtReferralNumber));
            params.put("provider_auth_no", TextUtils.getFieldText(mEtAuthNumber));
            params.put("is_active", "true");
            params.put("assigned_to", AddReferralsModel.getInstance().getAssignToIds());
            params.put("group_id", AddReferralsModel.getInstance().getAssignToGrpIds());
            // External outgoing referrals send the typed location name; external incoming ones
            // overwrite it with the picker's id and name, and internal ones always send the
            // picker's.
            if (!mIsInternalReferral)
            {
                params.put("location_name", TextUtils.getFieldText(mEtLocation));
                if (isRefTypeInComing())
                {
                    params.put("location_id", AddReferralsModel.getInstance().locationID);
                    params.put("location_name", AddReferralsModel.getInstance().locationName);
                }

            }
            else
            {
                params.put("location_id", AddReferralsModel.getInstance().locationID);
                params.put("location_name", AddReferralsModel.getInstance().locationName);
            }
            params.put("referral_status", AddReferralsModel.getInstance().referralStatus);
            params.put("referral_status_title", AddReferralsModel.getInstance().referralStatusTitle);
            // "urgency" is put here and again further down with the same value; "comments" carries
            // the internal notes, and the clinical text goes under clinical_notes.
            params.put("Urgency".toLowerCase(), AddReferralsModel.getInstance().referralUrgency);
            params.put("associated_cpt_codes", HistoryUtil.getCptArrayForPost(AddReferralsModel.getInstance().cptProcedure));
            params.put("associated_icd_codes", HistoryUtil.getIcdArrayForPost(AddReferralsModel.getInstance().icdCodeList));
            params.put("Comments".toLowerCase(), TextUtils.getFieldText(mEdtInternalNotes));

            params.put("clinical_notes", TextUtils.getFieldText(mEdtClinicalInfo));


            if (!mIsInternalReferral)
            {
                AddReferralsModel.getInstance().is_internal = "0";
            }
            // create_task is sent only while Create Task is checked.
            if (mCreateTask)
            {
                params.put("create_task", AddReferralsModel.getInstance().createTask);
            }
            params.put("is_internal", AddReferralsModel.getInstance().is_internal);
            params.put("service_request_group1", AddReferralsModel.getInstance().service_request_group1);
            params.put("service_request_group2", getGroup2TypeSlugs());
            params.put("referral_provider_speciality", AddReferralsModel.getInstance().specialtyID);
            params.put("device_type", AddReferralsModel.getInstance().deviceType);

            if (TextUtils.isValidValues(AddReferralsModel.getInstance().isPatientInstructionGiven))
            {
                params.put("is_patient_instruction_given", AddReferralsModel.getInstance().isPatientInstructionGiven);
            }
            if(TextUtils.isValidValues(AddReferralsModel.getInstance().isSummaryOfCareSent))
            {
                params.put("is_summary_of_care_sent",AddReferralsModel.getInstance().isSummaryOfCareSent);
            }

            params.put("referring_by_name", AddReferralsModel.getInstance().referringByProvider.getProviderName());
            params.put("referring_to_name", AddReferralsModel.getInstance().referringtoName);

            params.put("urgency_title", AddReferralsModel.getInstance().urgency_title);
            params.put("urgency", AddReferralsModel.getInstance().referralUrgency);

            // For incoming referrals the referred-by provider's phone and fax go under the
            // referring_to keys; outgoing referrals send the referred-to provider's.
            if (isRefTypeInComing())
            {
                params.put("referring_to_phone", AddReferralsModel.getInstance().referringByProvider.getProviderPhone());
                params.put("referring_to_fax", AddReferralsModel.getInstance().referringByProvider.getProviderFax());
            }
            else
            {
                params.put("referring_to_phone", AddReferralsModel.getInstance().providerPhone);
                params.put("referring_to_fax", AddReferralsModel.getInstance().providerFax);
            }

            if (AddReferralsModel.getInstance().isValidAttachmentList())
            {
                JSONArray attachArray = new JSONArray();

                // Each attachment is sent with title and uuid, plus type when it has one, such as
                // a care document.
                for (ReferralModel.AttachedFile file : AddReferralsModel.getInstance().attachmentList)
                {
                    JSONObject object = new JSONObject();
                    object.put("title", file.title);
                    object.put("uuid", file.uuid);
                    if (TextUtils.isTextValid(file.type))
                    {
                        object.put("type", file.type);
                    }
                    attachArray.put(object);

                }
                params.put("files", attachArray);
            }
            params.put("ccd_action", NONE);
            params.put("receipt_title", NONE);

            // Reconciled diagnoses, allergies and medications are sent only when the fragment was
            // opened as incoming.
            if (mIsIncoming)
            {
                JSONObject reconcileDataObj = new JSONObject();
                reconcileDataObj.put("problem_data", ReferralUtil.getDiagnosisArrayForPost(AddReferralsModel.getInstance().diagnosisList));
                reconcileDataObj.put("allergy_data", ReferralUtil.getAllergyArrayForPost(AddReferralsModel.getInstance().allergyList));
                reconcileDataObj.put("medication_data", ReferralUtil.getMedicationsArrayForPost(AddReferralsModel.getInstance().medicationsList));


                params.put("reconcile_data", reconcileDataObj);
            }

            // When opened from TCM, the referral is linked to the current discharge record.
            if (TCMUtil.isFromTCM(mNavigationDirection))
            {
                params.put("entity", TCMUtil.TCM_ENTITY);
                params.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
            }
            EncounterUtil.addProviderNoteParam(mNavigationDirection, params);

        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        mReferralService.addReferrals(params, new CallBack(this, "addReferralsCallback"), true);
    }

    /**
     * Looks up the option ids by the checkbox labels. Surgery alone gives the surgery id,
     * Diagnostic alone the diagnostic id, and both give "surgeryId,diagnosticId". The Diagnostic
     * cases require both lookups to succeed. A non-empty result is also stored in the model.
     */
    private String getGroup2TypeSlugs()
    {
        String str = NONE;
        ReferralSettingsModel.ReferralTypeGroupTwo groupTwoSU = ReferralSettingsModel.getInstance().getGrp2lugFromName(mAQuery.id(R.id.chkSurgery).getCheckBox().getText().toString());
        ReferralSettingsModel.ReferralTypeGroupTwo groupTwoDiag = ReferralSettingsModel.getInstance().getGrp2lugFromName(mAQuery.id(R.id.chkDiagnostic).getCheckBox().getText().toString());
        if (mSurgeryChecked)
        {
            if (groupTwoSU != null)
            {
                str = groupTwoSU.optionId;
            }
        }
        if (mDiagnosticChecked)
        {
            if (groupTwoSU != null && groupTwoDiag != null)
            {
                if (mSurgeryChecked)
                {
                    str = groupTwoSU.optionId + Constants.COMMA + groupTwoDiag.optionId;
                }
                else
                {
                    str = groupTwoDiag.optionId;
                }
            }
        }
        if (isTextValid(str))
        {
            AddReferralsModel.getInstance().service_request_group2 = str;
        }
        return str;
    }


    @SuppressWarnings("unused")
    public void addReferralsCallback(Object caller, Object response)
    {
        // On success the model is cleared and then refilled by transformData from the saved
        // referral, so the id checks below read the server's version.
        ReferralReviewResponseModel.getInstance().setList((ReferralReviewResponseModel) response);
        if (ServiceUtil.isValidCode(ReferralReviewResponseModel.getInstance().response.code))
        {
            showToast(ReferralReviewResponseModel.getInstance().response.message);
            AddReferralsModel.getInstance().onClearData();

            ReferralUtil.transformData(ReferralReviewResponseModel.getInstance().response.data);

            if (AddReferralsModel.getInstance().isValidId())
            {
                // From TCM, and when editing, the screen pops back. A second save of a new
                // referral also pops, after its first save has shown the actions row.
                if (TCMUtil.isFromTCM(mNavigationDirection))
                {
                    popupBack();
                }
                else
                {
                    if (mEditRef)
                    {
                        popupBack();
                        return;
                    }
                    if (mBlActionsShown)
                    {
                        mBlActionsShown = false;
                        popupBack();
                        return;
                    }
                    else
                    {
                        mBlActionsShown = true;
                        // After the first save the screen stays open with the new id and shows the
                        // actions row, so the user can go on to actions.
                        AddReferralsModel.getInstance().id = ReferralReviewResponseModel.getInstance().response.data.id;
                        mBlActionsShown = true;
                        showView(mAQuery, R.id.llGotoActions, R.id.tvGotoActionsNote);
                    }

                }
            }
            else
            {
                AddReferralsModel.getInstance().id = ReferralReviewResponseModel.getInstance().response.data.id;
                mBlActionsShown = true;
                showView(mAQuery, R.id.llGotoActions, R.id.tvGotoActionsNote);
            }
            // From a provider note, the note form is updated with the referral id and the screen
            // pops back.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection) && (AddReferralsModel.getInstance().isValidId()))
            {
                EncOpenFormNew.getInstance().updateEditForm(AddReferralsModel.getInstance().id);
                popupBack();
            }
            // Outgoing referrals pop back after every successful save.
            if (!mIsIncoming)
            {
                popupBack();
            }
        }
    }


    private void getReferralNumber()
    {
        // The field is enabled first so an incoming user can type a number; outgoing ones wait for
        // refNumberCallback to fill it.
        mEtReferralNumber.setEnabled(true);
        if (!isRefTypeInComing())
        {
            mReferralService.getReferralNum(new CallBack(this, "refNumberCallback"), true);
        }
    }

    @SuppressWarnings("unused")
    public void refNumberCallback(Object caller, Object response)
    {
        ReferralGeneralModel.getInstance().setList((ReferralGeneralModel) response);
        if (ServiceUtil.isValidCode(((ReferralGeneralModel) response).response.code))
        {
            // The field is locked and cleared, and the server number is written 300 ms later,
            // after the delayed populateDataFromModel work has had time to run.
            mEtReferralNumber.setEnabled(false);
            mEtReferralNumber.setText(NONE);
            mUiHandler.postDelayed(() ->
            {
                String refNumber = ((ReferralGeneralModel) response).response.data;
                if (TextUtils.isValidValues(refNumber))
                {
                    mEtReferralNumber.setText(refNumber);
                }
            }, 300);
        }
    }


    ///////////////////////////////////////////////   KEYBOARD  ///////////////////////////////////////////////

    @Override
    public void showHideKeyboard(boolean isShown)
    {
        // Adjusts the bottom button bar when the keyboard shows or hides.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    private void toggleSingleSelect()
    {
        // Each choice resolves its option id from the button's label, so the labels must match the
        // names in the referral settings.
        rgSingleSelect.setOnCheckedChangeListener((radioGroup, i) ->
        {
            switch (i)
            {
                case R.id.rbAssumeCare:
                    getGroup1TypeSlug(mAssumeCareRB.getText().toString());
                    break;
                case R.id.rbConsult:
                    getGroup1TypeSlug(mConsultRB.getText().toString());
                    break;
                case R.id.rbEvaluate:
                    getGroup1TypeSlug(mEvaluateRB.getText().toString());
                    break;
                case R.id.rbFollowUp:
                    getGroup1TypeSlug(mFollowUpRB.getText().toString());
                    break;
            }
        });
    }

    private void getGroup1TypeSlug(String name)
    {
        // An unknown label or empty id leaves service_request_group1 unchanged.
        ReferralSettingsModel.ReferralTypeGroupOne grp1 = ReferralSettingsModel.getInstance().getGrp1lugFromName(name);
        if (grp1 != null)
        {
            if (TextUtils.isTextValid(grp1.optionId))
            {
                String id = grp1.optionId;
                if (TextUtils.isValidValues(id))
                {
                    AddReferralsModel.getInstance().service_request_group1 = id;
                }
            }
        }
    }

    private void searchReferringToProviders()
    {
        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();
        String url = null;
        // Incoming and internal referrals search practice providers; external outgoing ones use
        // the external referring search.
        if (isRefTypeInComing())
        {
            url = ProviderUtil.getDocUrl("1", NONE);
        }
        else
        {
            if (mIsInternalReferral)
            {
                url = ProviderUtil.getDocUrl("1", NONE);
            }
            else
            {
                url = String.format(Urls.searchExternalReferringUrl(), AppData.getUserToken(), NONE);
            }

        }
        // With a specialty chosen, the filter goes just before "&keyword=": internal uses
        // "specialties", other cases "speciality_id". For example, a URL ending "&keyword=" with
        // specialty 12 becomes "...&specialties=12&keyword=".
        if (TextUtils.isValidValues(AddReferralsModel.getInstance().specialtyID))
        {
            int index = url.indexOf("&keyword=");
            if (mIsInternalReferral)
            {
                url = url.substring(0, index) + "&specialties=" + AddReferralsModel.getInstance().specialtyID + "&keyword=";
            }
            else
            {
                url = url.substring(0, index) + "&speciality_id=" + AddReferralsModel.getInstance().specialtyID + "&keyword=";
            }

            autoCompleteUtil.updateDynamicUrl(url);
        }
        else
        {
            autoCompleteUtil.updateDynamicUrl(url);
        }

        autoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.ll_referral_to, (response, autoComplete) ->
        {
            if (isRefTypeInComing())
            {
                autoComplete.setRequiredData(CCMUtil.getSuggestionList(response));

            }
            else if (mIsInternalReferral)
            {
                autoComplete.setRequiredData(CCMUtil.getSuggestionList(response));
            }
            else
            {
                autoComplete.setRequiredData(ProviderUtil.getPriRefSuggestionList(response));
            }
        });
        mEtReferringTo.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mEtReferringTo, item ->
        {
            // The chosen provider's id, name and fee go to the model, and the provider is appended
            // to the assigned list.
            AddReferralsModel.getInstance().referringtoId = item.id;
            AddReferralsModel.getInstance().referringtoName = item.name;
            AddReferralsModel.getInstance().fee = TextUtils.getValidText(item.fee);
            Provider assignUser = new Provider();
            assignUser.id = item.id;
            assignUser.name = item.name;
            AddReferralsModel.getInstance().mAssignToList.add(assignUser);
            setAssignToText();
            setFeeText();
            if (isRefTypeInComing())
            {
                // The provider's specialty replaces the specialty field, and the field is locked
                // when it has text; outgoing referrals also take the provider's phone, fax and
                // location.
                hideSpecialityCross();
                if (TextUtils.isValidValues(item.speciality))
                {
                    mAutoCompleteSpeciality.setText(TextUtils.getValidText(item.speciality));
                    attachSpecialityCross();
                }
                AddReferralsModel.getInstance().specialtyName = item.speciality;
                AddReferralsModel.getInstance().specialtyID = item.specialityId;
            }
            else
            {
                hideSpecialityCross();
                if (TextUtils.isValidValues(item.speciality))
                {
                    mAutoCompleteSpeciality.setText(TextUtils.getValidText(item.speciality));
                    attachSpecialityCross();
                }
                AddReferralsModel.getInstance().specialtyName = item.speciality;
                AddReferralsModel.getInstance().specialtyID = item.specialityId;
                mEtPhone.setText(TextUtils.getValidText(item.phone));
                mEtFax.setText(TextUtils.getValidText(item.fax));
                mEtLocation.setText(TextUtils.getValidText(item.location));
                AddReferralsModel.getInstance().providerPhone = item.phone;
                AddReferralsModel.getInstance().providerFax = item.fax;
                AddReferralsModel.getInstance().providerLocation = item.location;
            }
            if (isValidAct())
            {
                Util.hideKeyboard(mEtReferringTo);
            }
            attachReferringCross();
        });
        // The cross stays hidden until a provider is picked.
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.ll_referral_to);
    }

    private void searchReferredByProviders()
    {
        AutoCompleteAdapterUtil util = new AutoCompleteAdapterUtil();
        String url;
        // Outgoing and internal incoming referrals search practice providers; external incoming
        // ones search external referring providers.
        if (!isRefTypeInComing())
        {
            url = ProviderUtil.getDocUrl("1", "");
        }
        else
        {
            if (mIsInternalReferral)
            {
                url = ProviderUtil.getDocUrl("1", "");
            }
            else
            {
                url = String.format(Urls.searchExternalReferringUrl(), AppData.getUserToken(), "");
            }
        }
        util.setParams(getAct(), mAQuery, url, R.id.llReferredBy, (response, autoComplete) ->
        {
            if (!isRefTypeInComing())
            {
                autoComplete.setRequiredData(CCMUtil.getSuggestionList(response));
            }
            else
            {
                if (mIsInternalReferral)
                {
                    autoComplete.setRequiredData(CCMUtil.getSuggestionList(response));
                }
                else
                {
                    autoComplete.setRequiredData(ProviderUtil.getPriRefSuggestionList(response));
                }
            }
        });
        mEtReferredBy.setAdapter(util.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mEtReferredBy, item ->
        {
            AddReferralsModel.getInstance().referringByProvider.setProviderId(item.id);
            AddReferralsModel.getInstance().referringByProvider.setProviderName(item.name);
            AddReferralsModel.getInstance().referringByProvider.setProviderFax(item.fax);
            AddReferralsModel.getInstance().referringByProvider.setProviderPhone(item.phone);
            attachReferredByCross();
            if (isRefTypeInComing())
            {
                mEtPhone.setText(TextUtils.getValidText(item.phone));
                mEtFax.setText(TextUtils.getValidText(item.fax));
                AddReferralsModel.getInstance().providerPhone = item.phone;
                AddReferralsModel.getInstance().providerFax = item.fax;
            }
            if (isValidAct())
            {
                Util.hideKeyboard(mEtReferredBy);
            }
        });
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.llReferredBy);
        // A stored referred-by provider gets its cross back and its details refilled after the
        // adapter is rebuilt.
        if (!TextUtils.isValueZero(AddReferralsModel.getInstance().referringByProvider.getProviderId()))
        {
            attachReferredByCross();
            populateRefByData(true);
        }
    }

    /**
     * The specialty is cleared at once, and the dependent fields 450 ms later on the UI handler.
     */
    private final AutoCompleteCrossListener mSpecialityCrossListener = () ->
    {
        clearSpecialty();
        mUiHandler.postDelayed(this::clearFieldsOnSpecialty, 450);

    };

    /**
     * Rebuilds the search, then clears the specialty, phone, fax and location 450 ms later.
     */
    private final AutoCompleteCrossListener mReferringCrossListener = () ->
    {
        searchReferringToProviders();
        mUiHandler.postDelayed(this::clearFieldsOnProvider, 450);


    };

    /**
     * Clearing referred-by is handled only for incoming referrals.
     */
    private final AutoCompleteCrossListener mReferredByCrossListener = () ->
    {
        if (isRefTypeInComing())
        {
            clearReferredByProvider();
            clearPhoneFaxLoc();
            searchReferredByProviders();
        }

    };

    /**
     * The specialty id and name are emptied and the search is rebuilt without the filter; clearing
     * the referred-to provider rebuilds it once more.
     */
    private void clearSpecialty()
    {
        hideSpecialityCross();
        AddReferralsModel.getInstance().specialtyID = "";
        AddReferralsModel.getInstance().specialtyName = "";
        searchReferringToProviders();
        clearReferredToProvider();
    }

    private void setSpecialtyAutoCompleteData()
    {
        AutoCompleteAdapterUtil autoCompleteUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchSpecialtyUrl(), AppData.getUserToken());
        if (isValidAct())
        {
            autoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.specialityAutoComplete, (response, autoComplete) ->
            {
                autoComplete.setRequiredData(GsonUtil.getTitleIdList(response));
            });
        }

        mAutoCompleteSpeciality.setAdapter(autoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteSpeciality, item ->
        {
            // A new specialty changes the provider filter, so the referred-to provider is cleared
            // before the field is locked.
            AddReferralsModel.getInstance().specialtyID = item.id;
            AddReferralsModel.getInstance().specialtyName = item.name;
            clearReferredToProvider();
            attachSpecialityCross();
        });
    }

    private boolean isValidSelectedLoc()
    {
        return mSelectedLoc != null;
    }

    /**
     * Opens only when the settings hold location data, with the last choice preselected.
     */
    private void shownLocationDialog()
    {
        if (ReferralSettingsModel.getInstance().isValidLocationData())
        {
            ArrayList<ReferralSettingsModel.Locations> selectedList = new ArrayList<>();
            if (isValidSelectedLoc())
            {
                selectedList.add(mSelectedLoc);
            }
            LocationUtil.loadLocationSearchDialog(this, ReferralSettingsModel.getInstance().response.data.locationsList,
                    selectedList, true, true, list ->
                    {
                        try
                        {
                            if (ListUtil.isValidList(list))
                            {
                                // The first selected entry becomes the location; the field shows
                                // its name, or "Location" when there is none.
                                mSelectedLoc = (ReferralSettingsModel.Locations) list.get(0);
                                if (isValidSelectedLoc())
                                {
                                    AddReferralsModel.getInstance().locationName = mSelectedLoc.name;
                                    AddReferralsModel.getInstance().locationID = mSelectedLoc.id;
                                }
                                mLocationEt.setText(isValidSelectedLoc() ? mSelectedLoc.name : "Location");
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                        }
                    });
        }
    }


}

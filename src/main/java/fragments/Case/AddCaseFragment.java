/*
 * Runs the screen that creates or edits a patient case, including an optional block of pregnancy
 * fields shown when the chosen case type is the pregnancy type. Form values live in the shared
 * CaseDataModel singleton rather than in the fragment. onCreate seeds the singleton from the case
 * passed in when editing. onPause copies the fields back through updateData, and populateCaseData
 * writes the singleton into the views after a short delay, so values survive leaving for the
 * insurance list and coming back. Saving runs performSaveCase (checks) and then callNormalSaveCase
 * (request map), and saveCaseCallBack picks what follows. For a pregnancy case, that can be a
 * gestational-age request, a three-choice prompt, a reminder update, and then either a booking
 * screen or a return to the case list.
 */
package fragments.Case;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.Case.adapter.NeonatalRvAdapter;
import fragments.Case.model.CaseCareTeam;
import fragments.Case.model.CaseDataModel;
import fragments.Case.model.CaseGestAgeModel;
import fragments.Case.model.CaseInsurance;
import fragments.Case.model.CaseListModel;
import fragments.Case.model.CaseOBGynae;
import fragments.Case.model.CaseProvider;
import fragments.Case.model.CaseSettingsModel;
import fragments.Case.model.CaseType;
import fragments.Case.model.OBPatientDataModel;
import fragments.Case.model.StateReceipt;
import fragments.Case.services.CaseService;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.Patients.models.PatMetaModel;
import fragments.encounter.adapters.EncounterListAdapter;
import fragments.encounter.models.EncountersListModel;
import fragments.encounter.services.EncounterServices;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.CaseGeneralModel;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Holds only view references and a few flow flags. Every value sent to the server is read from
 * CaseDataModel.getInstance() or directly from the views at save time, so a field that is not
 * synced by updateData or a spinner listener is lost when the view is rebuilt.
 */
public class AddCaseFragment extends BaseFragment {

    /**
     * Argument key under which getInstance stores the case being edited; onCreate reads it back
     * with getSerialize, and a missing or null value means a new case.
     */
    public static final String CASE_PREF_KEY = "CasePrefKey";
    /**
     * Empty-view text for the insurance list, shown whenever getInsuranceForDisplay yields no
     * items.
     */
    public static final String NO_INSURANCE_ADDED = "No insurance added";

    /**
     * Shown when the close date precedes the open date; performSaveCase checks this in two places,
     * both before any request is built.
     */
    private final static String INVALID_DATE_MSG = "End date cannot be earlier than Open date";
    /**
     * Shown by callNormalSaveCase, after the request map is already filled, when the admission
     * date is later than the discharge date; the request is then not sent.
     */
    private static final String DISCHARG_DATE_MSG = "Discharge date cannot be earlier than admission date";

    private LinearLayout llGestationalAge;
    private AutoCompleteTextView mEtRendringPrv;
    private EditText mEtConsideration, mEtConceptionDate, mEtLmpDate, mEtTypeOfWork,
            mEtFatherFName, mEtFatherLName, mEtPhone, mEtHospName, mEtDeliveryDate, mEtVisitDate;
    private MaterialSpinner mCaseStateReceiptSpinner, mCaseTypeSpinner, mSpMultiGest, mSpCount,
            mSpMale, mSpFemale, mSpOccupation, mSpEducation, mSpPatientVisit,
            mSpGestWeek, mSpGestDays;
    private EditText mOpenDate, mEndDate, mAdmissionDate, mDischargeDate, mEtReason, mReferralNo;
    private LinearLayout mRlRenderPro;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout, mVisitWithLayout;
    private RadioGroup mRgAnesthesia, mSgGynae, mRgBloodTransfusion, mRgAntepartumAnesthesia;
    private RadioButton mRbDefinite, mRbApprox, mRbUnknown, mRbYesAnesthesia, mRbNoAnesthesia;
    private RecyclerView mInsuranceRv, mNeonatalRv;
    private NeonatalRvAdapter mNeonatalRvAdapter;

    /**
     * Carries the remind_later value as a string: copied from the first OB record when editing,
     * and set to "0" or "1" by the prompt's No and Remind buttons. A value for which
     * TextUtils.isValueOne is true makes an edit save show the prompt again.
     */
    private String mRemindLater = "";
    /**
     * Updated by the phone mask listener rather than read from the field text, and sent as
     * phone_no and stored by updateData, so the masked display text never reaches the model.
     */
    private String mPhoneNumber = NONE;
    /**
     * mIsUnknownSelected mirrors the Unknown LMP choice and decides which date fields are
     * required. mIsPregnancyCase is set when the case type's optionId is "pregnancy". mBlSaveCase
     * tells gestAgeCallBack whether to show the booking prompt. mBlShowDialog tells
     * saveCaseCallBack whether to go through that prompt. mYesBtnClicked chooses between the
     * booking screen and the case list after the reminder update.
     */
    private boolean mIsUnknownSelected = false, mIsPregnancyCase = false, mBlAnesthesia = false,
            mBlSaveCase = false, mBlShowDialog = false, mYesBtnClicked = false;
    private CheckBox mChkUnplannedPreg;
    /**
     * Null for a new case and non-null when editing; this decides the button label, the title,
     * whether the close date row is shown, and whether the request carries id and close_date.
     */
    private CaseListModel.CaseObject mCaseObject;
    private CaseService mCaseService;

    /**
     * Instances are meant to come from getInstance, which attaches the case argument.
     */
    private AddCaseFragment() {
    }

    /**
     * Packs the case (possibly null for a new case) as a Serializable argument under CASE_PREF_KEY
     * before returning the fragment.
     */
    public static AddCaseFragment getInstance(CaseListModel.CaseObject object) {
        AddCaseFragment fragment = new AddCaseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CASE_PREF_KEY, object);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here; its pid is sent with every save request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mCaseService = new CaseService(getAct());
        // Marks the screen as live in CaseUtil; populateCaseData does nothing while this flag is
        // false.
        CaseUtil.setAddCaseFragLive(true);
        if (isValidArgs())
            mCaseObject = (CaseListModel.CaseObject) getSerialize(CASE_PREF_KEY);

        // Edit data is copied into the singleton only while openDate is still empty.
        // initUIControls fills openDate on first display, so coming back to this screen keeps the
        // user's unsaved edits instead of reloading the stored case.
        if (mCaseObject != null && CaseDataModel.getInstance().openDate.isEmpty())
            populateCaseDataForEdit();
    }

    private void populateCaseDataForEdit() {
        // Server dates are turned into display format here, because updateData and the save path
        // later read these fields as display-format text.
        CaseDataModel.getInstance().openDate = DateTimeUtil.getDisplayDateF(mCaseObject.openDate);
        CaseDataModel.getInstance().admissionDate = DateTimeUtil.getDisplayDateF(mCaseObject.admissionDate);
        CaseDataModel.getInstance().dischargeDate = DateTimeUtil.getDisplayDateF(mCaseObject.dischargeDate);
        CaseDataModel.getInstance().reason = mCaseObject.reason;
        CaseDataModel.getInstance().referralNo = mCaseObject.referralNumber;
        CaseDataModel.getInstance().endDate = DateTimeUtil.getDisplayDateF(mCaseObject.closeDate);
        // Case type and statement recipient are resolved by id against CaseSettingsModel, so they
        // are the same objects the spinners list and index lookups can find them.
        CaseDataModel.getInstance().caseType = CaseSettingsModel.getInstance().getCaseType(mCaseObject.caseTypeId);
        CaseDataModel.getInstance().statementRecipient = CaseSettingsModel.getInstance().getStateRecipt(mCaseObject.statementRecipient);

        // Insurances are appended to whatever list the singleton already holds rather than
        // replacing it.
        if (Util.isValidList(mCaseObject.insurances))
            CaseDataModel.getInstance().insurances.addAll(mCaseObject.insurances);

        // An empty id or the text "0" both mean no referring provider, and the singleton's
        // provider is left as it was. For example, an id of "0" sets nothing here.
        String refId = TextUtils.getFormatText(mCaseObject.referringProviderId);
        if (!refId.isEmpty() && !refId.equalsIgnoreCase("0")) {
            CaseDataModel.getInstance().referringProvider.setProviderId(mCaseObject.referringProviderId);
            CaseDataModel.getInstance().referringProvider.setProviderName(mCaseObject.referringProviderName);
            CaseDataModel.getInstance().referringProvider.setProviderSpecialty(mCaseObject.referringProviderSpecialty);
        }

        // The same empty or "0" rule applies to the rendering provider. Its fields are set
        // directly on the CaseProvider, not through setters.
        String renderingId = TextUtils.getFormatText(mCaseObject.renderingProviderId);
        if (!renderingId.isEmpty() && !renderingId.equalsIgnoreCase("0")) {
            CaseDataModel.getInstance().renderingProvider.id = mCaseObject.renderingProviderId;
            CaseDataModel.getInstance().renderingProvider.name = mCaseObject.renderingProviderName;
            CaseDataModel.getInstance().renderingProvider.speciality = mCaseObject.renderingProviderSpecialty;
        }

        // Only the first OB record of the list is used, through getObGynaeObjectForEdit.
        if (ListUtil.isValidList(mCaseObject.obGynae)) getObGynaeObjectForEdit(mCaseObject.obGynae);

        // The pre-pregnancy weight unit defaults to "lb" and is replaced only when the stored unit
        // passes TextUtils.isTextValid.
        CaseDataModel.getInstance().prePregUnit = "lb";
        if (TextUtils.isTextValid(mCaseObject.prePregWhtUnit)) {
            CaseDataModel.getInstance().prePregUnit = mCaseObject.prePregWhtUnit;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Syncing before super.onPause makes sure the singleton holds the latest field text before
        // the view can be torn down, for example when the insurance list screen replaces this
        // fragment.
        updateData();
        super.onPause();
    }

    private void updateData() {
        // Basic case fields are stored as the display text of the fields; callNormalSaveCase
        // converts the dates to yyyy-MM-dd when it builds the request.
        CaseDataModel.getInstance().openDate = "" + mOpenDate.getText();
        CaseDataModel.getInstance().endDate = "" + mEndDate.getText();
        CaseDataModel.getInstance().reason = "" + mEtReason.getText();
        CaseDataModel.getInstance().referralNo = "" + mReferralNo.getText();
        CaseDataModel.getInstance().admissionDate = "" + mAdmissionDate.getText();
        CaseDataModel.getInstance().dischargeDate = "" + mDischargeDate.getText();

        //Gynae
        String LMP_DATE = TextUtils.getFieldText(mEtLmpDate) + " " + Constants.EMPTY_TIME;
        // The LMP field holds MM/dd/yyyy, so Constants.EMPTY_TIME is appended to fit the
        // MM/dd/yyyy HH:mm:ss input pattern, and the result is stored as yyyy-MM-dd HH:mm:ss, the
        // form populateCaseData parses back.
        CaseDataModel.getInstance().lmpDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", LMP_DATE);
        // The three LMP radio states are stored in the getStrForBool form, which populateCaseData
        // reads back with TextUtils.isValueOne.
        CaseDataModel.getInstance().isDefinite = TextUtils.getStrForBool(mRbDefinite.isChecked());
        CaseDataModel.getInstance().isApprox = TextUtils.getStrForBool(mRbApprox.isChecked());
        CaseDataModel.getInstance().is_unknown = TextUtils.getStrForBool(mRbUnknown.isChecked());
        CaseDataModel.getInstance().conceptionDate = DateTimeUtil.getServerDate(mEtConceptionDate.getText().toString());
        CaseDataModel.getInstance().unplannedPregnancy = TextUtils.getStrForBool(mChkUnplannedPreg.isChecked());
        CaseDataModel.getInstance().typeOfWork = mEtTypeOfWork.getText().toString();
        CaseDataModel.getInstance().husbandFName = mEtFatherFName.getText().toString();
        CaseDataModel.getInstance().husbandLName = mEtFatherLName.getText().toString();
        CaseDataModel.getInstance().phoneNo = mPhoneNumber;
        CaseDataModel.getInstance().hospOfDelivery = mEtHospName.getText().toString();
        CaseDataModel.getInstance().consideration = mEtConsideration.getText().toString();

        // The neonatal rows are taken from the adapter only once one exists; before that the
        // singleton keeps its previous list.
        if (mNeonatalRvAdapter != null)
            CaseDataModel.getInstance().neonatalDataList = mNeonatalRvAdapter.getDataList();
    }

    @Override
    public void onCustomBackPress() {
        // Leaves at once only when the open date, case type, rendering provider, statement
        // recipient, referring provider, insurances, reason, admission date, discharge date and
        // referral number are all empty or invalid. Otherwise it asks for confirmation, and a
        // choice of 0 discards. Pregnancy fields do not take part in this check.
        if (TextUtils.getFormatText(CaseDataModel.getInstance().openDate).isEmpty()
                && !CaseDataModel.getInstance().isValidCaseType()
                && !CaseDataModel.getInstance().isValidRenderProvider()
                && !CaseDataModel.getInstance().isValidStateRecipt()
                && !CaseDataModel.getInstance().isValidReferringProvider()
                && !CaseDataModel.getInstance().isValidInsurances()
                && TextUtils.getFormatText(CaseDataModel.getInstance().reason).isEmpty()
                && TextUtils.getFormatText(CaseDataModel.getInstance().dischargeDate).isEmpty()
                && TextUtils.getFormatText(CaseDataModel.getInstance().referralNo).isEmpty()
                && TextUtils.getFormatText(CaseDataModel.getInstance().admissionDate).isEmpty()) {
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (which == 0) {
                    super.onCustomBackPress();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches from shared singletons (speech, provider search, date picker) and clears both
        // recycler views. A failure while clearing is only logged, so super.onDestroyView still
        // runs.
        hideTitleBarBelowButton();
        NuanceUtil.getInstance().close();
        mReferringLayout = null;
        ProviderSearchLayoutUtil.getInstance().clearListener();
        DateTimePickerUtil.getInstance().onDestroy();
        try {
            mInsuranceRv = RecyclerViewUtil.clearRv(mInsuranceRv);
            mNeonatalRv = RecyclerViewUtil.clearRv(mNeonatalRv);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_add_case, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        mAQuery = new AQuery(getAct(), view);
        initUIControls(view);
        // The same button saves or updates; only its label depends on edit mode. Cancel calls the
        // base back handler directly, so it skips the discard confirmation in onCustomBackPress.
        mAQuery.id(R.id.btnSave).text(mCaseObject != null ? "Update" : "Save");
        mAQuery.id(R.id.btnSave).clicked(v -> performSaveCase());
        mAQuery.id(R.id.btnCancel).clicked(v -> super.onCustomBackPress());
        mOpenDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mOpenDate, false, true));
        mEndDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEndDate, true, false));
        mAdmissionDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mAdmissionDate, false, false));
        mDischargeDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDischargeDate, false, false));
        // Must run after initUIControls because its spinner listener uses the LMP, conception and
        // gestation views. It also sets mIsPregnancyCase from a restored pregnancy type, which the
        // edit check just below depends on.
        populateCaseTypeSpinner();

        // When editing a pregnancy case, the profile tab is preselected. Encounters for this case
        // id (page "1") are fetched only when no valid cached list exists; otherwise the cached
        // list is shown directly.
        if (mIsPregnancyCase && mCaseObject != null) {
            mSgGynae.check(R.id.rbProfile);
            if (EncountersListModel.getInstanceCase().isValidData()) {
                setEncAdapter();
            } else
                new EncounterServices(getAct()).getCaseEncounters(String.format(Urls.getEncountersListUrl(), AppData.getUserToken(), getPatPid(),
                        "1", "", TextUtils.getValidText(mCaseObject.id), "", "", "", ""), new CallBack(this, "encounterListCallback"), true);
        }
        // The education and occupation spinners are filled from the cached patient metadata when
        // either list is valid. Otherwise the listing is requested, and listingMetaCallBack fills
        // them once it arrives.
        if (PatMetaModel.getInstance().isEducationValid() || PatMetaModel.getInstance().isOccupationValid())
            populateDemographicsSp();
        else
            new DemographicsService(getAct()).getListing(new CallBack(this, "listingMetaCallBack"), true);

        // Runs last so that all views, adapters and listeners exist before the delayed restore
        // writes into them.
        populateCaseData();
    }

    /**
     * Each list is bound only if valid. Picking an item writes both its id and title into the
     * singleton; the title is also what populateCaseData uses to reselect the item.
     */
    private void populateDemographicsSp() {
        if (PatMetaModel.getInstance().isEducationValid())
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpEducation, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.education), item -> {
                CaseDataModel.getInstance().educationId = ((InsUtilModel.Data) (item.dataItem)).id;
                CaseDataModel.getInstance().educationTitle = ((InsUtilModel.Data) (item.dataItem)).title;
            });

        if (PatMetaModel.getInstance().isOccupationValid())
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpOccupation, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.occupation), item -> {
                CaseDataModel.getInstance().occupationId = ((InsUtilModel.Data) (item.dataItem)).id;
                CaseDataModel.getInstance().occupationTitle = ((InsUtilModel.Data) (item.dataItem)).title;
            });
    }

    /**
     * Caches the listing in PatMetaModel before checking the code; on a failing code the spinners
     * stay empty.
     */
    public void listingMetaCallBack(Object caller, Object object) {
        PatMetaModel.getInstance().setList((PatMetaModel) object);
        if (ServiceUtil.isValidCode("" + PatMetaModel.getInstance().response.code)) {
            populateDemographicsSp();
        }
    }

    /**
     * Stores the case encounters in the case-scoped list instance, and builds the list only when
     * the response code is valid.
     */
    public void encounterListCallback(Object caller, Object object) {
        EncountersListModel.getInstanceCase().setListForCase((EncountersListModel) object);
        if (ServiceUtil.isValidCode(EncountersListModel.getInstanceCase().response.code)) {
            setEncAdapter();
        }
    }

    /**
     * Builds a new adapter over the cached case encounters each time it runs, and reuses the
     * view's empty-view wiring.
     */
    private void setEncAdapter() {
        EncounterListAdapter mAdapter = new EncounterListAdapter(getAct(), EncountersListModel.getInstanceCase().response.data, false);
        RecyclerView rv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_encounters);
        RecyclerViewUtil.setRecyclerSetting(getAct(), rv);
        rv.setAdapter(mAdapter);
    }

    /**
     * Binds every view, installs listeners and sets default visibility. Spinners that need
     * settings or patient data are filled later by populateCaseTypeSpinner, populateDemographicsSp
     * and populateCaseData.
     */
    private void initUIControls(View view) {
        mCaseTypeSpinner = getSpinner("Case type", R.id.spCaseType, false, null);
        mCaseStateReceiptSpinner = getSpinner("Statement Recipient", R.id.spCaseContacts, false, null);

        LinearLayout endDate = (LinearLayout) mAQuery.id(R.id.ll_end_date).getView();
        // The close-date row is shown only when editing; for a new case no close_date is sent.
        if (mCaseObject != null) endDate.setVisibility(View.VISIBLE);


        mOpenDate = Util.getDisableFloatingInput(mAQuery, "Open Date", R.id.etOpenDate, true, null, true);
        mEndDate = Util.getDisableFloatingInput(mAQuery, "Close Date", R.id.et_end_date, false, null, true);
        mAdmissionDate = Util.getDisableFloatingInput(mAQuery, "Admission Date", R.id.etAdmissionDate, false, null, true);
        mDischargeDate = Util.getDisableFloatingInput(mAQuery, "Discharge Date", R.id.etDischargeDate, false, null, true);
        // Opens the insurance picker with a cloned list whose isDefault flags mark the current
        // selection; the picker screen replaces this one, so onPause syncs first.
        mAQuery.id(R.id.img_insurance_add).clicked(v -> BaseActivity.replaceFragmentByTag(getAct(), CaseInsuranceListFragment.newInstance(getInsuranceForList())));
        mRlRenderPro = (LinearLayout) mAQuery.id(R.id.renderingProviderPanel).getView();
        mEtRendringPrv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etRenderingPro, "Rendering Provider", false);
        searchRenPrv();
        mReferralNo = Util.getFloatingLabelInput(mAQuery, "Referral #", R.id.etReferralNo, 11, false);
        // The referral field accepts digits only.
        mReferralNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInsuranceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_insurance);

        mEtReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.edtReason, 55, true);

        // For a new case the open date defaults to today and is written to the singleton. A
        // non-empty openDate is also what stops onCreate from re-seeding edit data on a later
        // visit.
        if (CaseDataModel.getInstance().openDate.isEmpty()) {
            String today = DateTimeUtil.getCurrentDate(true);
            mOpenDate.setText(today);
            CaseDataModel.getInstance().openDate = today;
        }

        intReferringView();
        // The profile/encounters switch starts hidden; populateCaseData shows it only for an
        // existing pregnancy case.
        mSgGynae = view.findViewById(R.id.sgGynae);
        goneView(mAQuery, R.id.sgGynae);

        if (mIsPregnancyCase && mCaseObject != null) {
            showView(mAQuery, R.id.ll_obstetrical_container, R.id.ll_profile, R.id.ll_delivery);
            goneView(mAQuery, R.id.recycler_encounters);
        }

        // Switches between the encounter list and the profile, delivery and obstetrical panels;
        // each choice hides the other set.
        mSgGynae.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbProfile) {
                    goneView(mAQuery, R.id.recycler_encounters);
                    showView(mAQuery, R.id.ll_profile, R.id.ll_delivery, R.id.ll_obstetrical_container);
                }

                if (checkedId == R.id.rbEncounter) {
                    goneView(mAQuery, R.id.ll_profile, R.id.ll_delivery, R.id.ll_obstetrical_container);
                    showView(mAQuery, R.id.recycler_encounters);
                }
            }
        });

        llGestationalAge = (LinearLayout) mAQuery.id(R.id.llGestationalAge).getView();
        setTVText(R.id.tvDeliveryHeader, "Delivery", mAQuery);
        setTVText(R.id.tvObsHeader, "Obstetrical", mAQuery);
        setTVText(R.id.tvDemographicHeader, "Demographics", mAQuery);
        setTVText(R.id.tv_neonatal_header, "Neonatal Information", mAQuery);

        // The whole pregnancy block starts hidden and is shown only when the pregnancy case type
        // is selected or restored.
        goneView(mAQuery, R.id.llGynaeSection);
        mEtLmpDate = Util.getDisableFloatingInput(mAQuery, "Date of Last Menstrual Period", R.id.etLmpDate, true, null, false);
        mEtConceptionDate = Util.getDisableFloatingInput(mAQuery, "Conception Date", R.id.etConceptionDate, false, null, false);
        mChkUnplannedPreg = mAQuery.id(R.id.chkUnplannedPreg).getCheckBox();
        mRbDefinite = getRadioView(R.id.rbDefinite);
        mRbApprox = getRadioView(R.id.rbApprox);
        mRbUnknown = getRadioView(R.id.rbUnknown);

        // The unplanned-pregnancy box writes to the singleton as soon as it changes, and
        // updateData writes it again on pause.
        mAQuery.id(R.id.chkUnplannedPreg).getCheckBox().setOnCheckedChangeListener((compoundButton, b) -> CaseDataModel.getInstance().unplannedPregnancy = TextUtils.getStrForBool(b));
        mRgAnesthesia = (RadioGroup) mAQuery.id(R.id.rgAnesthesia).getView();
        mRgBloodTransfusion = (RadioGroup) mAQuery.id(R.id.rg_blood_transfusion).getView();
        mRgAntepartumAnesthesia = (RadioGroup) mAQuery.id(R.id.rg_antepartum_anesthesia).getView();
        mRbYesAnesthesia = getRadioView(R.id.rbYesAnesthesia);
        mRbNoAnesthesia = getRadioView(R.id.rbNoAnesthesia);

        // Records the anesthesia choice for anesthesia_consult_planned and re-evaluates whether a
        // delivery date is required.
        mRgAnesthesia.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbNoAnesthesia) mBlAnesthesia = false;
            else if (i == R.id.rbYesAnesthesia) mBlAnesthesia = true;
            checkDelDateForReq();
        });

        mSpGestWeek = getSpinner(" Weeks ", R.id.spGestWeek, false, null);
        mSpGestDays = getSpinner(" Days ", R.id.spGestDays, false, null);
        mSpMultiGest = getSpinner("Multiple Gestation", R.id.spMultiGest, false, null);
        mSpCount = getSpinner("Count", R.id.spCount, false, null);
        mSpMale = getSpinner("Male", R.id.spMale, false, null);
        mSpFemale = getSpinner("Female", R.id.spFemale, false, null);
        mSpOccupation = getSpinner("Occupation", R.id.spOccupation, false, null);
        mSpEducation = getSpinner("Education", R.id.spEducation, false, null);

        mEtTypeOfWork = Util.getFloatingLabelInput(mAQuery, "Type of Work", R.id.etTypeOfWork, 55, false);
        mEtFatherFName = Util.getFloatingLabelInput(mAQuery, "Husband/Father First Name", R.id.etFatherFName, 55, false);
        mEtFatherLName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etFatherLName, 55, false);
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Phone", R.id.etPhone, 55, false);
        // The mask callback keeps mPhoneNumber in step with the field, and the save path sends
        // that value.
        PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, s -> mPhoneNumber = s);
        mEtHospName = Util.getFloatingLabelInput(mAQuery, "Hospital of Delivery", R.id.etHospName, 55, false);
        // Typing in the hospital or consideration field re-checks on every change whether the
        // delivery date must be marked required.
        mEtHospName.addTextChangedListener(setTextWatcherForDelDateReqCheck());
        mEtConsideration = Util.getFloatingLabelInput(mAQuery, "Religious/Cultural Consideration", R.id.etConsideration, 55, false);
        mEtConsideration.addTextChangedListener(setTextWatcherForDelDateReqCheck());
        // The report button starts hidden; it is shown only for an existing pregnancy case and
        // opens a PDF preview of the report directory.
        Button btn = getBtn(mAQuery, R.id.rbAcogReport);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(v -> pushScreen(ZalteRoPdfPreviewFragment.newInstance(OBGynaeUtil.DIR_ACOG_REPORT, NONE, NONE, "ACOG Report")));

        mEtDeliveryDate = Util.getDisableFloatingInput(mAQuery, "Delivery Date", R.id.edt_delivery_date, false, null, false);
        mEtDeliveryDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDeliveryDate, false, false));

        mSpPatientVisit = getSpinner("Patient having First Visit with", R.id.sp_patient_visit, false, null);
        // Choosing a visit type stores its key. Key "OP" (compared ignoring case) switches the
        // provider search to the referring type and prefills the referring provider if one is
        // valid. Any other key prefills from the rendering provider. For example, "OP" with no
        // valid referring provider falls through to the rendering provider when that one is valid.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPatientVisit, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().getPatientVisitData()), item -> {
            CaseSettingsModel.SpinnerOptionData data = (CaseSettingsModel.SpinnerOptionData) item.dataItem;
            if (data != null) {
                CaseDataModel.getInstance().visitWith = data.key;
                boolean isOPVisitSelected = TextUtils.areTwoStrEqIgnore(data.key, "OP");

                if (mVisitWithLayout != null)
                    mVisitWithLayout.setProviderSearchType(isOPVisitSelected ? ProviderSearchType.REFERRING_PROVIDER_NEW : ProviderSearchType.DEFAULT);

                if (isOPVisitSelected && CaseDataModel.getInstance().isValidReferringProvider())
                    CaseDataModel.getInstance().visitWithProvider = CaseDataModel.getInstance().referringProvider;
                else if (CaseDataModel.getInstance().isValidRenderProvider())
                    CaseDataModel.getInstance().visitWithProvider = CaseUtil.getSelectedProvider(CaseDataModel.getInstance().renderingProvider);

                if (mVisitWithLayout != null && CaseDataModel.getInstance().visitWithProvider != null)
                    mVisitWithLayout.setDefaultProvider(CaseDataModel.getInstance().visitWithProvider);

                // The provider search and visit date appear only after a visit type is chosen;
                // performSaveCase then requires both.
                showHideVisitWithLayout(true);
            }
        });

        mEtVisitDate = Util.getDisableFloatingInput(mAQuery, "Visit Date", R.id.edt_visit_date, true, null, false);
        mEtVisitDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtVisitDate, false, false));
        setVisitWithProviderSearch();
        mNeonatalRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_neonatal);
        // The visit layout starts hidden until a visit type is chosen or restored.
        showHideVisitWithLayout(false);
        setListenerForDelDateReqCheck();
    }

    /**
     * The selected visit provider goes straight into the singleton. The cross button sets it to
     * null, which performSaveCase reports as a missing visit provider.
     */
    private void setVisitWithProviderSearch() {
        mVisitWithLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", getActivity(), R.id.ll_visit_provider, true, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel data) {
                CaseDataModel.getInstance().visitWithProvider = data;
            }

            @Override
            public void onCrossClick() {
                CaseDataModel.getInstance().visitWithProvider = null;
            }
        }).setSearchLayout();
    }

    /**
     * Always hides both views first, so calling it with false hides them and with true ends with
     * both visible.
     */
    private void showHideVisitWithLayout(boolean isShow) {
        goneView(mAQuery, R.id.ll_visit_provider);
        goneViews(mEtVisitDate);

        if (isShow) {
            showView(mAQuery, R.id.ll_visit_provider);
            showViews(mEtVisitDate);
        }
    }

    /**
     * Hides the neonatal section, then shows it with a new adapter only for a non-empty list. The
     * adapter's change callback re-checks whether the delivery date is required.
     */
    private void setNeonatalRvAdapter(ArrayList<CaseOBGynae.NeonatalData> neonatalDataArrayList) {
        goneView(mAQuery, R.id.ll_neonatal);
        if (ListUtil.isValidArrayList(neonatalDataArrayList)) {
            mNeonatalRvAdapter = new NeonatalRvAdapter(getAct(), neonatalDataArrayList, this::checkDelDateForReq);
            mNeonatalRv.setAdapter(mNeonatalRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mNeonatalRv);
            showView(mAQuery, R.id.ll_neonatal);
        }
    }

    /**
     * The rendering-provider search URL carries the user token, and the response is parsed by
     * ProviderUtil. A picked item is stored only when its id is valid; updateRenderingPro then
     * swaps the text field for the provider card, and the keyboard closes either way.
     */
    private void searchRenPrv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String mSearchUrl = String.format(Urls.searchRenderingPrv(), AppData.getUserToken(), NONE);
        if (isValidAct()) {
            autoCompleteAdapterUtil.setParams(getAct(), mAQuery, mSearchUrl, R.id.etRenderingPro, (responseText, listener) -> listener.setRequiredData(ProviderUtil.getRenderingPrvList(responseText)));
        }
        mEtRendringPrv.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        mEtRendringPrv.setOnItemClickListener((arg0, arg1, position, id) -> {
            AutoCompleteObject object = (AutoCompleteObject) arg0.getItemAtPosition(position);
            if (TextUtils.isTextValid(object.id)) {
                CaseDataModel.getInstance().renderingProvider.id = object.id;
                CaseDataModel.getInstance().renderingProvider.name = object.name;
                updateRenderingPro();
            }
            KeyBoardUtil.hideKeyboard(mEtRendringPrv);
        });
    }

    /**
     * Unknown makes the conception date and gestational weeks and days required and enabled, and
     * the LMP optional. Definite or Approximate does the reverse. Both date fields and both
     * gestation spinners are cleared on every call, so restored values must be written after it.
     */
    private void handleRbCases(boolean hasUnknown) {
        mIsUnknownSelected = hasUnknown;

        String content = NONE;
        mEtLmpDate.setText(content);
        mEtConceptionDate.setText(content);

        Util.updateRequiredToOptional(mAQuery, "Conception Date", R.id.etConceptionDate, hasUnknown);
        Util.updateRequiredToOptional(mAQuery, "Date of Last Menstrual Period", R.id.etLmpDate, !hasUnknown);

        // The gestation spinners are rebuilt through getSpinner with the required flag, and the
        // fields are reassigned so later calls use the new instances.
        mSpGestWeek = getSpinner(" Weeks ", R.id.spGestWeek, hasUnknown, null);
        mSpGestDays = getSpinner(" Days ", R.id.spGestDays, hasUnknown, null);

        SpinnerUtil.setSpinnerDefaultData(mSpGestWeek, content);
        SpinnerUtil.setSpinnerDefaultData(mSpGestDays, content);

        llGestationalAge.setEnabled(hasUnknown);
        mEtConceptionDate.setEnabled(hasUnknown);
        mSpGestWeek.setEnabled(hasUnknown);
        mSpGestDays.setEnabled(hasUnknown);

        // Week and day choices are loaded only in the Unknown case; the selections write to weeks
        // and days in the singleton.
        if (hasUnknown) {
            if (CaseSettingsModel.getInstance().isValidGestWeekList())
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpGestWeek, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.gestAgeWeeks), item -> CaseDataModel.getInstance().weeks = item.toString());

            if (CaseSettingsModel.getInstance().isValidGestDaysList())
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpGestDays, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.gestAgeDays), item -> CaseDataModel.getInstance().days = item.toString());
        }
    }

    protected RadioButton getRadioView(int id) {
        return (RadioButton) mAQuery.id(id).getView();
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again for the same field
     * is harmless. Each click clears mBlSaveCase, so a gestational-age reply caused by picking a
     * date never shows the save prompt. Picking an LMP stores the date plus EMPTY_TIME and asks
     * the server for gestational age; a conception date is only stored.
     */
    private void handleDatePickers(EditText editText) {
        editText.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editText, false, true);
            mBlSaveCase = false;
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String finalDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(editText));
                if (editText == mEtLmpDate) {
                    CaseDataModel.getInstance().lmpDate = finalDate + " " + Constants.EMPTY_TIME;
                    callGestAgeEdd();
                } else if (editText == mEtConceptionDate) {
                    CaseDataModel.getInstance().conceptionDate = finalDate;
                }
            });
        });
    }

    /**
     * Sends the LMP and conception dates converted to server format, plus the current weeks and
     * days; gestAgeCallBack handles the reply.
     */
    private void callGestAgeEdd() {
        mCaseService.getGestAge(DateTimeUtil.getServerDate(mEtLmpDate.getText().toString()),
                DateTimeUtil.getServerDate(mEtConceptionDate.getText().toString()),
                CaseDataModel.getInstance().weeks, CaseDataModel.getInstance().days, new CallBack(this, "gestAgeCallBack"));

    }

    /**
     * On a valid code the server's weeks and days replace the singleton values and the spinners.
     * The prompt follows only when mBlSaveCase was set by saveCaseCallBack or by an edit save that
     * has a remind flag.
     */
    public void gestAgeCallBack(Object caller, Object object) {
        CaseGestAgeModel.getInstance().setList((CaseGestAgeModel) object);
        if (ServiceUtil.isValidCode("" + CaseGestAgeModel.getInstance().response.code)) {
            CaseDataModel.getInstance().weeks = String.valueOf(CaseGestAgeModel.getInstance().response.data.weeks);
            CaseDataModel.getInstance().days = String.valueOf(CaseGestAgeModel.getInstance().response.data.days);

            SpinnerUtil.setSpinnerDefaultData(mSpGestWeek, String.valueOf(CaseGestAgeModel.getInstance().response.data.weeks));
            SpinnerUtil.setSpinnerDefaultData(mSpGestDays, String.valueOf(CaseGestAgeModel.getInstance().response.data.days));

            if (mBlSaveCase) showSchPrompty();
        }
    }

    /**
     * Builds the prompt text from whatever is present. With weeks "12", days "3" and a delivery
     * date, it reads "...The Gestational age is 12 weeks & 3 days and expected delivery date is
     * ..." and ends with the booking question. With no weeks, the days part follows right after
     * the first line.
     */
    private void showSchPrompty() {
        StringBuilder stringBuilder = new StringBuilder();

        if (TextUtils.isTextValid(CaseDataModel.getInstance().weeks))
            stringBuilder.append("You have opened a pregnancy case.\nThe Gestational age is " + CaseDataModel.getInstance().weeks + " weeks");
        else
            stringBuilder.append("You have opened a pregnancy case.\n");

        if (TextUtils.isTextValid(CaseDataModel.getInstance().days))
            stringBuilder.append(" & " + CaseDataModel.getInstance().days + " days");

        if (TextUtils.isTextValid(CaseGestAgeModel.getInstance().response.data.edd))
            stringBuilder.append(" and expected delivery date is " + CaseGestAgeModel.getInstance().response.data.edd);

        stringBuilder.append(".\nDo you want to book appointments for complete case per ACOG guidelines?");

        // Yes sends reminder "0" and sets mYesBtnClicked, so the reminder callback opens the
        // booking screen; it leaves mRemindLater unchanged. No sends "0" and Remind sends "1";
        // both also store the value in mRemindLater and lead back to the case list.
        DialogUtil.showCustomConformationDialogVerticalButtons(getAct(), "Yes", "No", "Remind me  Later", "Book OB Appointment", stringBuilder.toString(), new CustomButtonsDialogCallBack() {
            @Override
            public void onBtn1Clicked() {
                OBGynaeUtil.APPT_REASON = NONE;
                updateCaseReminder("0");
                mYesBtnClicked = true;
            }

            @Override
            public void onBtn2Clicked() {
                mBlShowDialog = false;
                mRemindLater = "0";
                mYesBtnClicked = false;
                updateCaseReminder(mRemindLater);
            }

            @Override
            public void onBtn3Clicked() {
                mBlShowDialog = false;
                mRemindLater = "1";
                mYesBtnClicked = false;
                updateCaseReminder(mRemindLater);
            }
        });
    }

    /**
     * The case id comes from the singleton, which saveCaseCallBack fills from the response meta or
     * onCreate fills from the edit data.
     */
    private void updateCaseReminder(String reminderValue) {
        String caseId = (TextUtils.isTextValid(CaseDataModel.getInstance().caseId)) ? CaseDataModel.getInstance().caseId : NONE;
        mCaseService.updateCaseReminder(caseId, reminderValue, new CallBack(this, "updateCaseReminderCallback"), true);
    }

    /**
     * Navigates only on a valid general code, to the booking screen after Yes or to the list
     * otherwise; on failure the screen stays.
     */
    public void updateCaseReminderCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (!mYesBtnClicked) goBackToListing();
            else pushScreen(BookOBApptFragment.getInstance("fromAddCase", null, null, null));
        }
    }

    /**
     * Does nothing once the screen is flagged as no longer live. The 400 ms post runs on the
     * handler of the calling thread, after onViewCreated has set up adapters and listeners, and
     * then copies the singleton into the views.
     */
    private void populateCaseData() {
        if (!CaseUtil.isAddCaseFragLive()) return;
        new Handler().postDelayed(() -> {
            String today = "" + CaseDataModel.getInstance().openDate;
            mOpenDate.setText(today);

            mEndDate.setText(TextUtils.getFormatText(CaseDataModel.getInstance().endDate));
            mAdmissionDate.setText(CaseDataModel.getInstance().admissionDate);
            mDischargeDate.setText(CaseDataModel.getInstance().dischargeDate);
            mEtReason.setText(CaseDataModel.getInstance().reason);
            mReferralNo.setText(CaseDataModel.getInstance().referralNo);

            // Binds the insurance list, then shows the rendering and referring provider card or
            // search field depending on whether each provider is valid.
            setInsuranceRvAdapter(getInsuranceForDisplay());
            updateRenderingPro();
            updateReferingPro();

            // The restore of the pregnancy block runs only when a pregnancy type was restored; the
            // switch and report button are added only when editing.
            if (mIsPregnancyCase) {
                showView(mAQuery, R.id.llGynaeSection, R.id.ll_profile);
                if (mCaseObject != null) {
                    showView(mAQuery, R.id.sgGynae);
                    showView(mAQuery, R.id.rbAcogReport);
                }
                handleDatePickers(mEtLmpDate);
                handleDatePickers(mEtConceptionDate);
                mRbDefinite.setChecked(TextUtils.isValueOne(CaseDataModel.getInstance().isDefinite));
                mRbApprox.setChecked(TextUtils.isValueOne(CaseDataModel.getInstance().isApprox));
                mRbUnknown.setChecked(TextUtils.isValueOne(CaseDataModel.getInstance().is_unknown));
                // handleRbCases runs before the two dates are written because it clears both
                // fields; Unknown is assumed whenever neither Definite nor Approximate is stored.
                // The LMP is parsed from the yyyy-MM-dd HH:mm:ss form that updateData stores.
                handleRbCases(!TextUtils.isValueOne(CaseDataModel.getInstance().isDefinite) && !TextUtils.isValueOne(CaseDataModel.getInstance().isApprox));
                mEtLmpDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", CaseDataModel.getInstance().lmpDate));
                mEtConceptionDate.setText(DateTimeUtil.getDisplayDate(CaseDataModel.getInstance().conceptionDate));
                SpinnerUtil.setSpinnerDefaultData(mSpGestWeek, CaseDataModel.getInstance().weeks);
                SpinnerUtil.setSpinnerDefaultData(mSpGestDays, CaseDataModel.getInstance().days);
                // The count spinner gets its adapter before its default is set, and only when
                // multiple gestation is "Yes".
                if (TextUtils.areTwoStrEqIgnore(CaseDataModel.getInstance().multipleGestation, "Yes")) setSpCountData();
                SpinnerUtil.setSpinnerDefaultData(mSpMultiGest, CaseDataModel.getInstance().multipleGestation);
                SpinnerUtil.setSpinnerDefaultData(mSpCount, CaseDataModel.getInstance().multipleGestCount);
                SpinnerUtil.setSpinnerDefaultData(mSpMale, CaseDataModel.getInstance().maleCount);
                SpinnerUtil.setSpinnerDefaultData(mSpFemale, CaseDataModel.getInstance().femaleCount);
                mChkUnplannedPreg.setChecked(TextUtils.isValueOne(CaseDataModel.getInstance().unplannedPregnancy));
                SpinnerUtil.setSpinnerDefaultData(mSpOccupation, CaseDataModel.getInstance().occupationTitle);
                mEtTypeOfWork.setText(CaseDataModel.getInstance().typeOfWork);
                SpinnerUtil.setSpinnerDefaultData(mSpEducation, CaseDataModel.getInstance().educationTitle);
                mEtFatherFName.setText(CaseDataModel.getInstance().husbandFName);
                mEtFatherLName.setText(CaseDataModel.getInstance().husbandLName);
                PhoneNumberMaskUtil.setDefaultData(mEtPhone, CaseDataModel.getInstance().phoneNo);
                mEtHospName.setText(CaseDataModel.getInstance().hospOfDelivery);
                // Without a stored value that isValueOne accepts, No is checked, so one anesthesia
                // button is always checked after a restore.
                if (TextUtils.isValueOne(CaseDataModel.getInstance().anesthesiaPlanned)) {
                    mRbNoAnesthesia.setChecked(false);
                    mRbYesAnesthesia.setChecked(true);
                } else {
                    mRbNoAnesthesia.setChecked(true);
                    mRbYesAnesthesia.setChecked(false);
                }
                // Each of these two groups is restored only when a value exists; "Yes" (ignoring
                // case) checks the yes button and any other text checks no.
                if (TextUtils.isTextValid(CaseDataModel.getInstance().bloodTransfusionAcceptable)) {
                    int radioButtonID = (TextUtils.areTwoStrEqIgnore("Yes", CaseDataModel.getInstance().bloodTransfusionAcceptable)) ?
                            R.id.rb_yes_blood_trans : R.id.rb_no_blood_trans;
                    mRgBloodTransfusion.check(radioButtonID);
                }
                if (TextUtils.isTextValid(CaseDataModel.getInstance().antepartumAnesthesiaConsult)) {
                    int radioButtonID = (TextUtils.areTwoStrEqIgnore("Yes", CaseDataModel.getInstance().antepartumAnesthesiaConsult)) ?
                            R.id.rb_yes_antepartum_anesthesia : R.id.rb_no_antepartum_anesthesia;
                    mRgAntepartumAnesthesia.check(radioButtonID);
                }
                mEtConsideration.setText(CaseDataModel.getInstance().consideration);
                if (TextUtils.isTextValid(CaseDataModel.getInstance().deliveryDate))
                    mEtDeliveryDate.setText(DateTimeUtil.getDisplayDate(CaseDataModel.getInstance().deliveryDate));

                // A stored visit type reselects its spinner entry by key and shows the provider
                // search and visit date.
                if (TextUtils.isTextValid(CaseDataModel.getInstance().visitWith)) {
                    SpinnerUtil.setSpinnerDefaultData(mSpPatientVisit, CaseSettingsModel.getInstance().getPatientVisitByKey(CaseDataModel.getInstance().visitWith));
                    showHideVisitWithLayout(true);
                }

                if (TextUtils.isTextValid(CaseDataModel.getInstance().visitDate))
                    mEtVisitDate.setText(DateTimeUtil.getDisplayDate(CaseDataModel.getInstance().visitDate));
                if (mVisitWithLayout != null && CaseDataModel.getInstance().visitWithProvider != null)
                    mVisitWithLayout.setDefaultProvider(CaseDataModel.getInstance().visitWithProvider);

                // The neonatal rows are rebuilt from the stored list, which may come from the edit
                // data or from an earlier visit.
                if (ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList))
                    setNeonatalRvAdapter(CaseDataModel.getInstance().neonatalDataList);
            }
        }, 400);
    }

    /**
     * A valid referring provider is pushed into the search layout and shown; otherwise the
     * referring layout is hidden.
     */
    private void updateReferingPro() {
        if (CaseDataModel.getInstance().isValidReferringProvider()) {
            setReferringViewData();
            showRenderView(true);
        } else hideRenderView(true);

    }

    /**
     * A valid rendering provider replaces the search field with the provider card; otherwise the
     * field is shown and the card hidden.
     */
    private void updateRenderingPro() {
        if (CaseDataModel.getInstance().isValidRenderProvider()) {
            setProviderValues(CaseDataModel.getInstance().renderingProvider, mRlRenderPro, false);
            showRenderView(false);
        } else {
            hideRenderView(false);
        }
    }

    private void setReferringViewData() {
        if (mReferringLayout != null)
            mReferringLayout.setDefaultProvider(CaseDataModel.getInstance().referringProvider);
    }

    /**
     * The referring search writes the selection to the singleton. The cross button resets it to an
     * empty model, which isValidReferringProvider treats as no provider, so an empty
     * referring_provider is sent.
     */
    private void intReferringView() {
        mReferringLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Referring", getAct(),
                R.id.autoCompleteEncReferringPro, false, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel data) {
                        CaseDataModel.getInstance().referringProvider = data;
                    }

                    @Override
                    public void onCrossClick() {
                        CaseDataModel.getInstance().referringProvider = new ProviderSearchModel();
                    }
                }).setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW);
    }

    /**
     * forRef true hides the referring layout. False shows the rendering search field again and
     * hides its card.
     */
    private void hideRenderView(boolean forRef) {
        if (forRef) mAQuery.id(R.id.autoCompleteEncReferringPro).gone();
        else {
            showView(mAQuery, R.id.etRenderingPro);
            mRlRenderPro.setVisibility(View.GONE);
        }
    }

    private void showRenderView(boolean forRef) {
        if (forRef) mAQuery.id(R.id.autoCompleteEncReferringPro).visible();
        else {
            goneView(mAQuery, R.id.etRenderingPro);
            mRlRenderPro.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the provider card with the name (getFormatTextNA) and specialty, and loads a 100x100
     * picture by provider id with a default contact image. After confirmation the cross hides the
     * card, and for the rendering provider also resets it so it counts as invalid.
     */
    private void setProviderValues(CaseProvider caseProvider, LinearLayout layout, final boolean forRef) {
        RoundedImageView mImgProvider = layout.findViewById(R.id.imgSearchedProvider);
        TextView txtProvider = layout.findViewById(R.id.tvSearchedProviderName);
        TextView txtProviderRole = layout.findViewById(R.id.tvSearchedProviderRole);
        txtProvider.setText(TextUtils.getFormatTextNA(caseProvider.name));
        txtProviderRole.setText(TextUtils.getFormatText(caseProvider.speciality));
        layout.findViewById(R.id.imgCrossProvider).setOnClickListener(v ->
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                    if (which == 0) {
                        hideRenderView(forRef);
                        if (!forRef) CaseDataModel.getInstance().renderingProvider = new CaseProvider();
                    }
                }));

        BaseService.downloadImageWithVolley(String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), caseProvider.id, "100x100"), mImgProvider, R.drawable.male_contact_picture_circle);
    }

    /**
     * Syncs the views first, then checks the open date, the reason and the open/close order in
     * that order. The first failure shows a message and stops before any request. For example, an
     * empty reason with a valid open date shows only the reason message.
     */
    private void performSaveCase() {
        boolean eventDone = false;
        updateData();

        if (TextUtils.getFormatText(CaseDataModel.getInstance().openDate).isEmpty()) {
            eventDone = true;
            ToastUtil.getInstance().showToastMsg(getAct(), "Open date cannot empty.");
        } else if (TextUtils.getFormatText(CaseDataModel.getInstance().reason).isEmpty()) {
            eventDone = true;
            ToastUtil.getInstance().showToastMsg(getAct(), "Case reason cannot empty.");
        } else if (!TextUtils.getFormatText(CaseDataModel.getInstance().openDate).isEmpty() && DateTimeUtil.isStartDateGreater(CaseDataModel.getInstance().openDate,
                CaseDataModel.getInstance().endDate)) {
            eventDone = true;
            showLongToast(INVALID_DATE_MSG);
        }

        if (eventDone) return;

        // When editing, the open/close order is checked again when both dates have values.
        if (mCaseObject != null && TextUtils.isAnyValidValues(CaseDataModel.getInstance().openDate)
                && TextUtils.isAnyValidValues(CaseDataModel.getInstance().endDate)
                && DateTimeUtil.isStartDateGreater(CaseDataModel.getInstance().openDate, CaseDataModel.getInstance().endDate)) {
            showLongToast(INVALID_DATE_MSG);
            return;
        }

        // Pregnancy checks run in a fixed order and stop at the first failure. The
        // multiple-gestation check fails when count is above 0 but below male plus female; for
        // example, count 2 with 2 male and 1 female gives 2 < 3 and is rejected. An empty neonatal
        // list also fails the last check.
        if (mIsPregnancyCase) {
            if (!mIsUnknownSelected && !isTextValid(TextUtils.getFieldText(mEtLmpDate)))
                showToast("LMP date is required.");
            else if (mIsUnknownSelected && !isTextValid(TextUtils.getFieldText(mEtConceptionDate)))
                showToast("Conception date is required.");
            else if (mIsUnknownSelected && !isTextValid(CaseDataModel.getInstance().weeks))
                showToast("Weeks are required.");
            else if (mIsUnknownSelected && !isTextValid(CaseDataModel.getInstance().days))
                showToast("Days are required.");
            else if (TextUtils.isTextEquals(CaseDataModel.getInstance().multipleGestation, "Yes") &&
                    TextUtils.getIntegerValue(CaseDataModel.getInstance().multipleGestCount) > 0
                    && TextUtils.getIntegerValue(CaseDataModel.getInstance().multipleGestCount) < (TextUtils.getIntegerValue(CaseDataModel.getInstance().maleCount) + TextUtils.getIntegerValue(CaseDataModel.getInstance().femaleCount)))
                showToast("Male & Female cannot be greater than count in Multiple gestation");
            else if (isTextValid(CaseDataModel.getInstance().visitWith) && !isTextValid(getFieldText(mEtVisitDate)))
                showToast("Please select Visit Date");
            else if (isTextValid(CaseDataModel.getInstance().visitWith) && (CaseDataModel.getInstance().visitWithProvider == null
                    || !isTextValid(CaseDataModel.getInstance().visitWithProvider.getProviderId()))) showToast("Please select visit provider.");
            else if (isDelDateRequire() && !isTextValid(getFieldText(mEtDeliveryDate)))
                showToast("Please select Delivery Date");
            else if (!isValidNeonatalProvider()) showToast("Please select delivery provider");
            else {
                // An edited case that has an id shows the prompt after saving only if the stored
                // remind flag is on, and then also sets mBlSaveCase. A new case always shows it;
                // saveCaseCallBack sets mBlSaveCase there.
                if (mCaseObject != null && isTextValid(CaseDataModel.getInstance().caseId)) {
                    if (ListUtil.isValidArrayList(mCaseObject.obGynae)) mRemindLater = mCaseObject.obGynae.get(0).remindLater;
                    if (TextUtils.isValueOne(mRemindLater)) {
                        mBlShowDialog = true;
                        mBlSaveCase = true;
                    } else mBlShowDialog = false;
                    callNormalSaveCase();
                } else {
                    mBlShowDialog = true;
                    callNormalSaveCase();
                }
            }

        } else callNormalSaveCase();
    }

    /**
     * Builds a flat string map for performToSaveCase. Dates go from MM/dd/yyyy to yyyy-MM-dd, and
     * lists are sent as JSON array strings.
     */
    private void callNormalSaveCase() {
        String openDateStr = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", CaseDataModel.getInstance().openDate);
        Gson gson = new Gson();
        HashMap<String, String> param = new HashMap<>();

        // The id from the edited case is overwritten by the singleton caseId when that is valid. A
        // new case saved once (caseId taken from the response meta) therefore reuses its returned
        // id on the next save.
        if (mCaseObject != null) {
            param.put("id", mCaseObject.id);
            param.put("close_date", Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", CaseDataModel.getInstance().endDate));
        }

        if (TextUtils.isTextValid(CaseDataModel.getInstance().caseId)) param.put("id", CaseDataModel.getInstance().caseId);

        param.put("open_date", "" + openDateStr);
        param.put("reason", CaseDataModel.getInstance().reason);

        if (CaseDataModel.getInstance().isValidCaseType())
            param.put("case_type", CaseDataModel.getInstance().caseType.id);

        param.put("pid", mSelectedPatient.pid);

        // The provider keys are always present and hold an empty string when there is no valid
        // provider.
        if (CaseDataModel.getInstance().isValidRenderProvider())
            param.put("rendering_provider", CaseDataModel.getInstance().renderingProvider.id);
        else param.put("rendering_provider", "");

        if (CaseDataModel.getInstance().isValidReferringProvider())
            param.put("referring_provider", CaseDataModel.getInstance().referringProvider.getProviderId());
        else param.put("referring_provider", "");

        param.put("referral_number", CaseDataModel.getInstance().referralNo);
        if (CaseDataModel.getInstance().isValidStateRecipt())
            param.put("statement_recipient", CaseDataModel.getInstance().statementRecipient.id);

        // Each selected insurance is serialised with Gson and re-parsed into a JSONObject. An item
        // that fails to parse is only printed and skipped, and the key is sent only when at least
        // one item survives.
        if (CaseDataModel.getInstance().isValidInsurances()) {
            JSONArray jArray = new JSONArray();
            for (CaseInsurance.InsuranceDataItem obj : CaseDataModel.getInstance().insurances) {
                String json = gson.toJson(obj);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    jArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jArray.length() > 0) {
                param.put("insurances", jArray.toString());
            }
        }

        String admissionDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", CaseDataModel.getInstance().admissionDate);
        String dischargeDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", CaseDataModel.getInstance().dischargeDate);

        // This order check compares the display-format text. It runs after the map is filled, and
        // a failure returns without sending the request.
        if (DateTimeUtil.isStartDateGreater(CaseDataModel.getInstance().admissionDate, CaseDataModel.getInstance().dischargeDate)) {
            ToastUtil.getInstance().showToastMsg(getAct(), DISCHARG_DATE_MSG);
            return;
        }

        param.put("admission_date", admissionDate);
        param.put("discharge_date", dischargeDate);

        // Most pregnancy values are read directly from the views here, not from the singleton, so
        // they reflect the screen at save time. The yes/no groups give lowercase "yes", "no" or
        // the NONE default when nothing is checked.
        if (mIsPregnancyCase) {
            param.put("ob_gyn_id", CaseDataModel.getInstance().obGynaeId);
            param.put("lmp_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtLmpDate)));
            param.put("is_definite", TextUtils.getStrForBool(mRbDefinite.isChecked()));
            param.put("is_approximate", TextUtils.getStrForBool(mRbApprox.isChecked()));
            param.put("is_unknown", TextUtils.getStrForBool(mRbUnknown.isChecked()));
            param.put("conception_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtConceptionDate)));
            param.put("gestational_age_week", CaseDataModel.getInstance().weeks);
            param.put("gestational_age_days", CaseDataModel.getInstance().days);
            param.put("multiple_gestation", CaseDataModel.getInstance().multipleGestation);
            param.put("gestation_count", CaseDataModel.getInstance().multipleGestCount);
            param.put("male_count", CaseDataModel.getInstance().maleCount);
            param.put("female_count", CaseDataModel.getInstance().femaleCount);
            param.put("unplanned_pregnency", TextUtils.getStrForBool(mChkUnplannedPreg.isChecked()));
            param.put("occupation_list_id", CaseDataModel.getInstance().occupationId);
            param.put("occupation_title", CaseDataModel.getInstance().occupationTitle);
            param.put("type_of_work", TextUtils.getFieldText(mEtTypeOfWork));
            param.put("education_list_id", CaseDataModel.getInstance().educationId);
            param.put("education_title", CaseDataModel.getInstance().educationTitle);
            param.put("husband_first_name", TextUtils.getFieldText(mEtFatherFName));
            param.put("husband_last_name", TextUtils.getFieldText(mEtFatherLName));
            param.put("phone_no", mPhoneNumber);
            param.put("hospital_of_delivery", TextUtils.getFieldText(mEtHospName));
            param.put("anesthesia_consult_planned", TextUtils.getStrForBool(mBlAnesthesia));
            param.put("blood_transfusion_acceptable", getRadioGroupValue(true));
            param.put("antepartum_anesthesia_consult", getRadioGroupValue(false));
            param.put("religious_consideration", TextUtils.getFieldText(mEtConsideration));
            param.put("remind_later", mRemindLater);
            param.put("patient_visit_with", CaseDataModel.getInstance().visitWith);
            param.put("visit_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtVisitDate)));

            // provider_visit is added only when a visit provider with a valid id exists.
            if (CaseDataModel.getInstance().visitWithProvider != null && TextUtils.isTextValid(CaseDataModel.getInstance().visitWithProvider.getProviderId()))
                param.put("provider_visit", CaseDataModel.getInstance().visitWithProvider.getProviderId());

            param.put("delivery_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDeliveryDate)));

            // Each neonatal row is converted by CaseUtil into a JSON object; the key is sent only
            // for a non-empty result.
            if (ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList)) {
                JSONArray jArray = new JSONArray();
                for (CaseOBGynae.NeonatalData obj : CaseDataModel.getInstance().neonatalDataList)
                    jArray.put(CaseUtil.getInstance().getNeonatalObj(obj));

                if (jArray.length() > 0)
                    param.put("neo_natal", jArray.toString());
            }
        }

        mCaseService.performToSaveCase(param, new CallBack(this, "saveCaseCallBack"));
    }

    /**
     * Stores the response and always triggers the pregnancy-flag service, whatever the result. An
     * edited non-pregnancy case returns to the list. Otherwise the new case id from meta is kept,
     * and the prompt path either opens booking (Yes already chosen) or requests gestational age
     * with mBlSaveCase set, so gestAgeCallBack shows the prompt. A failing code only shows the
     * server message.
     */
    public void saveCaseCallBack(Object caller, Object object) {
        CaseGeneralModel.getInstance().setList((CaseGeneralModel) object);

        CCMUtil.getInstance().performPregService(getAct(), getPatPid(), false, this::setPregFlagShow);
        boolean showMessage = false;

        if (ServiceUtil.isValidCode("" + CaseGeneralModel.getInstance().response.code)) {
            if (mCaseObject != null && !mIsPregnancyCase) {
                showMessage = true;
                goBackToListing();
            } else {
                CaseDataModel.getInstance().caseId = CaseGeneralModel.getInstance().response.meta;
                if (mBlShowDialog) {
                    if (mYesBtnClicked) {
                        OBGynaeUtil.APPT_REASON = NONE;
                        pushScreen(BookOBApptFragment.getInstance("fromAddCase", null, null, null));
                    } else {
                        mBlSaveCase = true;
                        callGestAgeEdd();
                        showMessage = true;
                    }
                } else {
                    showMessage = true;
                    goBackToListing();
                }
            }
        } else showMessage = true;

        if (showMessage) showToast(CaseGeneralModel.getInstance().response.message);
    }

    /**
     * The broadcast action lets the case list reload before this screen is popped.
     */
    private void goBackToListing() {
        LocalBroadcastUtil.sendBroadcast(getAct(), "ADD_CASE_LIST_ACTION");
        popupBack();
    }

    /**
     * Speech input is turned off for the dates, referral, provider and spinners and left on only
     * for the reason field.
     */
    private void addSpeechListeners() {
        disableSpeechViewNew(mReferralNo, mEtRendringPrv, mOpenDate, mEndDate, mAdmissionDate, mDischargeDate, mCaseTypeSpinner, mCaseStateReceiptSpinner);
        enableSpeechView(mEtReason);
    }

    /**
     * Each spinner item shows the "title" key and carries the CaseType itself, which the selection
     * listener casts back.
     */
    private ArrayList<SpinnerItem> getCaseTypeData() {
        ArrayList<SpinnerItem> dataList = new ArrayList<>();

        if (CaseSettingsModel.getInstance().isValidTypes()) {
            for (CaseType caseType : CaseSettingsModel.getInstance().response.data.caseTypes) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", caseType.title);
                spinnerItem.dataItem = caseType;
                dataList.add(spinnerItem);
            }
        }
        return dataList;
    }

    /**
     * Titles pass through getFormatText before display, and the StateReceipt object is kept as the
     * item's data.
     */
    private ArrayList<SpinnerItem> getReceiptData() {
        ArrayList<SpinnerItem> dataList = new ArrayList<>();

        if (CaseSettingsModel.getInstance().isValidReciptList()) {
            for (StateReceipt receipt : CaseSettingsModel.getInstance().response.data.receiptList) {
                String titleStr = TextUtils.getFormatText(receipt.title);
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", titleStr);
                spinnerItem.dataItem = receipt;
                dataList.add(spinnerItem);
            }
        }
        return dataList;
    }

    /**
     * Selects an initial case type, binds the type spinner whose listener sets up or tears down
     * the pregnancy block, restores a stored type, then sets up the statement recipient and
     * multiple-gestation spinners.
     */
    private void populateCaseTypeSpinner() {
        if (CaseSettingsModel.getInstance().isValidTypes()) {
            // The type selected in the singleton is chosen by index: a match on the current id,
            // else the "Outpatient" title, else the first entry.
            CaseDataModel.getInstance().caseType = CaseSettingsModel.getInstance().response.data.caseTypes.get(getCaseTypeIndex());
        }

        SpinnerUtil.setSpinnerAdapter(getAct(), mCaseTypeSpinner, getCaseTypeData(), item -> {
            CaseDataModel.getInstance().caseType = (CaseType) (item.dataItem);
            // Every selection first hides the pregnancy block and clears the flag; only the
            // "pregnancy" optionId turns them back on.
            goneView(mAQuery, R.id.llGynaeSection);
            mIsPregnancyCase = false;

            if (TextUtils.isTextEquals(CaseDataModel.getInstance().caseType.optionId, "pregnancy")) {
                mIsPregnancyCase = true;
                showView(mAQuery, R.id.llGynaeSection);
                // Gestational age and conception date start disabled; handleRbCases enables them
                // only when Unknown is picked.
                llGestationalAge.setEnabled(false);
                mEtConceptionDate.setEnabled(false);
                mSpGestWeek.setEnabled(false);
                mSpGestDays.setEnabled(false);
                handleDatePickers(mEtLmpDate);
                handleDatePickers(mEtConceptionDate);
                handleLMPRadioButtons();
                // For a new case, the patient's OB data is requested to prefill occupation,
                // education, the LMP type and the LMP date. The reply is applied only when its
                // code is valid.
                if (mCaseObject == null) {
                    showView(mAQuery, R.id.ll_profile, R.id.ll_delivery, R.id.ll_obstetrical_container);
                    goneView(mAQuery, R.id.rbAcogReport);
                    CaseUtil.getInstance().getOBPatientData(getAct(), AppData.getInstance().getPatPid(), () -> {
                        if (ServiceUtil.isValidCode(OBPatientDataModel.getInstance().response.code)) {
                            if (OBPatientDataModel.getInstance().isValidPatientData()) {
                                // Occupation and education are looked up by the ids on the patient
                                // record in the cached metadata; a missing match leaves that field
                                // untouched.
                                InsUtilModel.Data patOccupation = PatMetaModel.getInstance().getPatOccupationById(OBPatientDataModel.getInstance().response.data.patientDemographics.patient.occupationId);
                                InsUtilModel.Data patEducation = PatMetaModel.getInstance().getPatEducationById(OBPatientDataModel.getInstance().response.data.patientDemographics.patient.educationId);

                                if (patOccupation != null) {
                                    CaseDataModel.getInstance().occupationId = patOccupation.id;
                                    CaseDataModel.getInstance().occupationTitle = patOccupation.title;
                                    SpinnerUtil.setSpinnerDefaultData(mSpOccupation, patOccupation.title);
                                }

                                if (patEducation != null) {
                                    CaseDataModel.getInstance().educationId = patEducation.id;
                                    CaseDataModel.getInstance().educationTitle = patEducation.title;
                                    SpinnerUtil.setSpinnerDefaultData(mSpEducation, patEducation.title);
                                }
                            }

                            if (OBPatientDataModel.getInstance().isValidMenstrualHistData()) {
                                String lastMonthType = OBPatientDataModel.getInstance().response.data.menstrualHistory.lastMonthPeriodType;

                                // The stored LMP type is matched ignoring case against the three
                                // OBGynaeUtil constants. It checks the radio button and applies
                                // the matching required-field layout.
                                if (TextUtils.isTextValid(lastMonthType)) {
                                    if (TextUtils.areTwoStrEqIgnore(lastMonthType, OBGynaeUtil.LMPType.DEFINITE)) {
                                        mRbDefinite.setChecked(true);
                                        handleRbCases(false);
                                    }

                                    if (TextUtils.areTwoStrEqIgnore(lastMonthType, OBGynaeUtil.LMPType.APPROXIMATE)) {
                                        mRbApprox.setChecked(true);
                                        handleRbCases(false);
                                    }

                                    if (TextUtils.areTwoStrEqIgnore(lastMonthType, OBGynaeUtil.LMPType.UNKNOWN)) {
                                        mRbUnknown.setChecked(true);
                                        handleRbCases(true);
                                    }
                                }

                                // The LMP date is set after handleRbCases, which clears the field.
                                if (TextUtils.isTextValid(OBPatientDataModel.getInstance().response.data.menstrualHistory.lastMonthPeriod))
                                    mEtLmpDate.setText(DateTimeUtil.getDisplayDate(OBPatientDataModel.getInstance().response.data.menstrualHistory.lastMonthPeriod));
                            }
                        }
                    });

                    // A new pregnancy case starts with one neonatal row.
                    CaseDataModel.getInstance().addNeonatalRowsByCount(TextUtils.getIntegerValue("1"));
                    setNeonatalRvAdapter(CaseDataModel.getInstance().neonatalDataList);

                } else showView(mAQuery, R.id.rbAcogReport);
            }
        });

        // A restored pregnancy type gets the same flag, date picker and radio handlers as a newly
        // picked one, but its panels are not shown here.
        if (CaseDataModel.getInstance().isValidCaseType()) {
            SpinnerUtil.setSpinnerDefaultData(mCaseTypeSpinner, CaseDataModel.getInstance().caseType.title);

            if (TextUtils.isTextEquals(CaseDataModel.getInstance().caseType.optionId, "pregnancy")) {
                mIsPregnancyCase = true;
                handleDatePickers(mEtLmpDate);
                handleDatePickers(mEtConceptionDate);
                handleLMPRadioButtons();
            }
        }

        // The recipient in the singleton is replaced by the list entry at its index, or by the
        // first entry when there is no match. If it is still invalid, the first entry is used, so
        // a valid list always leaves a recipient selected.
        if (CaseSettingsModel.getInstance().isValidReciptList()) {
            CaseDataModel.getInstance().statementRecipient = CaseSettingsModel.getInstance().response.data.receiptList.get(getStateReceiptIndex());
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), mCaseStateReceiptSpinner, getReceiptData(), item -> CaseDataModel.getInstance().statementRecipient = (StateReceipt) (item.dataItem));
        if (CaseDataModel.getInstance().isValidStateRecipt()) {
            SpinnerUtil.setSpinnerDefaultData(mCaseStateReceiptSpinner, CaseDataModel.getInstance().statementRecipient.title);
        } else if (CaseSettingsModel.getInstance().isValidReciptList()) {
            CaseDataModel.getInstance().statementRecipient = CaseSettingsModel.getInstance().response.data.receiptList.get(0);
            SpinnerUtil.setSpinnerDefaultData(mCaseStateReceiptSpinner, CaseDataModel.getInstance().statementRecipient.title);
        }

        // "Yes" enables count, male and female, clears the counts and loads the count choices.
        // "No" fixes one fetus through multiGestNoCase. Any other value sets all three to "0",
        // disables them and keeps a single neonatal row.
        if (CaseSettingsModel.getInstance().isValidMultiGestList())
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpMultiGest, SpinnerUtil.getSpinnerData(CaseUtil.getMultiGestSpData()), item -> {
                CaseDataModel.getInstance().multipleGestation = item.toString();

                if (TextUtils.isTextEquals(CaseDataModel.getInstance().multipleGestation, "Yes")) {
                    mSpCount.setEnabled(true);
                    mSpMale.setEnabled(true);
                    mSpFemale.setEnabled(true);
                    CaseDataModel.getInstance().maleCount = NONE;
                    CaseDataModel.getInstance().femaleCount = NONE;
                    mSpCount.setText(NONE);
                    mSpMale.setText(CaseDataModel.getInstance().maleCount);
                    mSpFemale.setText(CaseDataModel.getInstance().maleCount);
                    setSpCountData();
                } else if (TextUtils.isTextEquals(CaseDataModel.getInstance().multipleGestation, "No")) {
                    multiGestNoCase();
                } else {
                    String value = "0";
                    SpinnerUtil.setSpinnerDefaultData(mSpCount, value);
                    SpinnerUtil.setSpinnerDefaultData(mSpMale, value);
                    SpinnerUtil.setSpinnerDefaultData(mSpFemale, value);
                    mSpCount.setEnabled(false);
                    mSpMale.setEnabled(false);
                    mSpFemale.setEnabled(false);
                    CaseDataModel.getInstance().addNeonatalRowsByCount(TextUtils.getIntegerValue("1"));
                    if (ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList))
                        setNeonatalRvAdapter(CaseDataModel.getInstance().neonatalDataList);
                }
            });
    }

    /**
     * Picking a count enables the male and female spinners, loads their choices, and resizes the
     * neonatal list to the count; a count of "3" asks for three rows.
     */
    private void setSpCountData() {
        if (CaseSettingsModel.getInstance().isValidMultiGestCountList())
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpCount, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.multiGestCount), item -> {
                CaseDataModel.getInstance().multipleGestCount = item.toString();

                mSpMale.setEnabled(true);
                mSpFemale.setEnabled(true);

                if (CaseSettingsModel.getInstance().isValidMGuestMaleList())
                    SpinnerUtil.setSpinnerAdapter(getAct(), mSpMale, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.multiGestMaleCount), maleItem -> CaseDataModel.getInstance().maleCount = maleItem.toString());

                if (CaseSettingsModel.getInstance().isValidMGuestFeMaleList())
                    SpinnerUtil.setSpinnerAdapter(getAct(), mSpFemale, SpinnerUtil.getSpinnerData(CaseSettingsModel.getInstance().response.data.multiGestFemaleCount), femaleItem -> CaseDataModel.getInstance().femaleCount = femaleItem.toString());

                CaseDataModel.getInstance().addNeonatalRowsByCount(TextUtils.getIntegerValue(CaseDataModel.getInstance().multipleGestCount));
                if (ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList))
                    setNeonatalRvAdapter(CaseDataModel.getInstance().neonatalDataList);
            });
    }

    /**
     * The three LMP buttons are handled by click listeners that clear the other two, so only one
     * stays checked. Unknown switches the required fields to conception date and gestational age.
     */
    private void handleLMPRadioButtons() {
        mRbDefinite.setOnClickListener(v -> {
            handleRbCases(false);
            mRbApprox.setChecked(false);
            mRbUnknown.setChecked(false);
        });

        mRbApprox.setOnClickListener(view -> {
            handleRbCases(false);
            mRbDefinite.setChecked(false);
            mRbUnknown.setChecked(false);
        });

        mRbUnknown.setOnClickListener(view -> {
            handleRbCases(true);
            mRbDefinite.setChecked(false);
            mRbApprox.setChecked(false);
        });
    }

    /**
     * With no multiple gestation the count is fixed at "1" and disabled. Male and female each
     * offer "0" or "1", and picking one side sets the other through setMFSpDefValues; the neonatal
     * list is reset to one row.
     */
    private void multiGestNoCase() {
        mSpCount.setEnabled(false);
        CaseDataModel.getInstance().multipleGestCount = "1";
        SpinnerUtil.setSpinnerDefaultData(mSpCount, "1");

        mSpMale.setEnabled(true);
        mSpFemale.setEnabled(true);
        CaseDataModel.getInstance().maleCount = NONE;
        CaseDataModel.getInstance().femaleCount = NONE;

        ArrayList<String> spinnerData = new ArrayList<>();
        spinnerData.add("0");
        spinnerData.add("1");

        mSpMale.setText(CaseDataModel.getInstance().maleCount);
        mSpFemale.setText(CaseDataModel.getInstance().femaleCount);

        SpinnerUtil.setSpinnerAdapter(getAct(), mSpMale, SpinnerUtil.getSpinnerData(spinnerData), counter -> {
            CaseDataModel.getInstance().maleCount = counter.toString();
            setMFSpDefValues(counter.toString(), mSpFemale);
        });

        SpinnerUtil.setSpinnerAdapter(getAct(), mSpFemale, SpinnerUtil.getSpinnerData(spinnerData), counter -> {
            CaseDataModel.getInstance().femaleCount = counter.toString();
            setMFSpDefValues(counter.toString(), mSpMale);
        });

        CaseDataModel.getInstance().addNeonatalRowsByCount(TextUtils.getIntegerValue("1"));
        if (ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList))
            setNeonatalRvAdapter(CaseDataModel.getInstance().neonatalDataList);
    }

    /**
     * A pick of "0" sets femaleCount to "1" and shows "1" in the other spinner. Any other pick
     * sets maleCount to "1" and shows "0" in the other spinner.
     */
    private void setMFSpDefValues(String selectedItem, MaterialSpinner spinner) {
        if (TextUtils.isTextEquals(selectedItem, "0")) {
            CaseDataModel.getInstance().femaleCount = "1";
            SpinnerUtil.setSpinnerDefaultData(spinner, "1");
        } else {
            CaseDataModel.getInstance().maleCount = "1";
            SpinnerUtil.setSpinnerDefaultData(spinner, "0");
        }
    }

    /**
     * Finds the recipient by case-insensitive id; when none matches, or no recipient is set, index
     * 0 is returned.
     */
    private int getStateReceiptIndex() {
        if (CaseDataModel.getInstance().isValidStateRecipt()) {
            for (StateReceipt receipt : CaseSettingsModel.getInstance().response.data.receiptList) {
                if (receipt.id.equalsIgnoreCase(CaseDataModel.getInstance().statementRecipient.id)) {
                    return CaseSettingsModel.getInstance().response.data.receiptList.indexOf(receipt);
                }
            }
        }
        return 0;
    }

    /**
     * Returns the index of the current case type by id, or the first type titled "Outpatient" when
     * none is set, and 0 when neither is found.
     */
    private int getCaseTypeIndex() {
        if (CaseSettingsModel.getInstance().isValidTypes()) {
            if (CaseDataModel.getInstance().isValidCaseType()) {
                for (CaseType caseType : CaseSettingsModel.getInstance().response.data.caseTypes) {
                    if (caseType.id.equalsIgnoreCase(CaseDataModel.getInstance().caseType.id)) {
                        return CaseSettingsModel.getInstance().response.data.caseTypes.indexOf(caseType);
                    }
                }
            } else {
                for (CaseType caseType : CaseSettingsModel.getInstance().response.data.caseTypes) {
                    if (caseType.title.equalsIgnoreCase("Outpatient"))
                        return CaseSettingsModel.getInstance().response.data.caseTypes.indexOf(caseType);
                }
            }
        }

        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title follows edit mode, and speech listeners are attached here because the views
        // already exist by onStart.
        setTitleBarBelowText(mCaseObject != null ? "Edit Case" : "Create Case");
        addSpeechListeners();
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardUsed) {
        if (isKeyboardUsed) {
            mAQuery.id(R.id.llButtons).gone();
        } else {
            mAQuery.id(R.id.llButtons).visible();
        }
    }

    /**
     * The adapter gets the list itself, so removals in the adapter change the singleton's
     * insurance list. The empty text is then recomputed from the current list.
     */
    private void setInsuranceRvAdapter(ArrayList<CaseInsurance.InsuranceDataItem> insuranceDataList) {
        if (Util.isValidList(insuranceDataList)) {
            InsuranceRVAdapter rvAdapter = new InsuranceRVAdapter(getAct(), insuranceDataList);
            mInsuranceRv.setAdapter(rvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mInsuranceRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_insurance, "");
        } else Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_insurance, NO_INSURANCE_ADDED);

        updateInsuranceEmptyText();
    }

    private void updateInsuranceEmptyText() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_insurance, Util.isValidList(getInsuranceForDisplay()) ? "" : NO_INSURANCE_ADDED);
    }

    /**
     * Clears isDefault on every entry in every settings group whose id matches the removed
     * insurance, ignoring case.
     */
    private void unselectInsurance(CaseInsurance.InsuranceDataItem selInsurance) {
        if (CaseSettingsModel.getInstance().isValidInsurances()) {
            for (CaseInsurance mainObj : CaseSettingsModel.getInstance().response.data.insurances) {
                for (CaseInsurance.InsuranceDataItem obj : mainObj.insuranceDataList) {
                    if (obj.id.equalsIgnoreCase(selInsurance.id)) obj.isDefault = false;
                }
            }
        }
    }

    /**
     * Lists the selected insurances numbered from 1 with their type and plan name; each row's
     * cross button removes it after confirmation.
     */
    private class InsuranceRVAdapter extends RecyclerView.Adapter<InsuranceRVAdapter.RowViewHolder> {
        private final ArrayList<CaseInsurance.InsuranceDataItem> dataList;
        private final FragmentActivity mContext;

        public InsuranceRVAdapter(FragmentActivity context, ArrayList<CaseInsurance.InsuranceDataItem> objectArrayList) {
            dataList = objectArrayList;
            mContext = context;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View baseView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.case_add_insurance_list_item, parent, false);
            return new RowViewHolder(baseView);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            final CaseInsurance.InsuranceDataItem product = dataList.get(position);
            holder.insuranceName.setText(TextUtils.getDifferentFontText(((position + 1) + " - " + product.typeOrdinal), product.planName));
            holder.imgCross.setOnClickListener(v ->
                    DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                        // Only the confirm-yes choice removes the item, unmarks it in the settings
                        // model, refreshes the rows and updates the empty text.
                        if (which == DialogUtil.CONFIRM_YES) {
                            dataList.remove(product);
                            unselectInsurance(product);
                            AddCaseFragment.InsuranceRVAdapter.this.notifyDataSetChanged();
                            updateInsuranceEmptyText();
                        }
                    }));

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView insuranceName;
            ImageView imgCross;

            public RowViewHolder(View itemView) {
                super(itemView);
                insuranceName = itemView.findViewById(R.id.tv_insurance_name);
                imgCross = itemView.findViewById(R.id.img_cross);
            }
        }
    }

    /**
     * Copies only the first record's fields into the singleton and sets mRemindLater, which
     * performSaveCase reads for edited cases.
     */
    private void getObGynaeObjectForEdit(ArrayList<CaseOBGynae> obGynaeArrayList) {
        CaseOBGynae obGynae = obGynaeArrayList.get(0);
        if (obGynae != null) {
            CaseDataModel.getInstance().obGynaeId = obGynae.id;
            CaseDataModel.getInstance().caseId = obGynae.caseId;

            CaseDataModel.getInstance().lmpDate = obGynae.lmpDate;
            CaseDataModel.getInstance().isDefinite = obGynae.isDefinite;
            CaseDataModel.getInstance().isApprox = obGynae.isApproximate;
            CaseDataModel.getInstance().is_unknown = obGynae.isUnknown;
            CaseDataModel.getInstance().conceptionDate = obGynae.conceptionDate;
            CaseDataModel.getInstance().weeks = obGynae.gestationalAgeWeek;
            CaseDataModel.getInstance().days = obGynae.gestationalAgeDays;
            CaseDataModel.getInstance().multipleGestation = obGynae.multipleGestation;
            CaseDataModel.getInstance().multipleGestCount = obGynae.gestationCount;
            CaseDataModel.getInstance().maleCount = obGynae.maleCount;
            CaseDataModel.getInstance().femaleCount = obGynae.femaleCount;
            CaseDataModel.getInstance().unplannedPregnancy = obGynae.unplannedPregnency;
            CaseDataModel.getInstance().occupationId = obGynae.occupationListId;
            CaseDataModel.getInstance().occupationTitle = obGynae.occupationTitle;
            CaseDataModel.getInstance().typeOfWork = obGynae.typeOfWork;
            CaseDataModel.getInstance().educationId = obGynae.educationListId;
            CaseDataModel.getInstance().educationTitle = obGynae.educationTitle;
            CaseDataModel.getInstance().husbandFName = obGynae.husbandFirstName;
            CaseDataModel.getInstance().husbandLName = obGynae.husbandLastName;
            CaseDataModel.getInstance().phoneNo = obGynae.phoneNo;
            CaseDataModel.getInstance().hospOfDelivery = obGynae.hospitalOfDelivery;
            CaseDataModel.getInstance().anesthesiaPlanned = obGynae.anesthesiaConsultPlanned;
            CaseDataModel.getInstance().consideration = obGynae.religiousConsideration;
            CaseDataModel.getInstance().remindLater = obGynae.remindLater;
            mRemindLater = obGynae.remindLater;
            CaseDataModel.getInstance().visitWith = obGynae.patientVisitWith;
            CaseDataModel.getInstance().visitDate = obGynae.visitDate;

            // A visit provider is created only when both its id and its name are present.
            if (TextUtils.isTextValid(obGynae.providerVisit) && TextUtils.isTextValid(obGynae.providerVisitName))
                CaseDataModel.getInstance().visitWithProvider = new ProviderSearchModel(obGynae.providerVisit, obGynae.providerVisitName, NONE);

            CaseDataModel.getInstance().bloodTransfusionAcceptable = obGynae.bloodTransfusionAcceptable;
            CaseDataModel.getInstance().antepartumAnesthesiaConsult = obGynae.antepartumAnesthesiaConsult;
            CaseDataModel.getInstance().deliveryDate = obGynae.deliveryDate;
            // The neonatal rows are cloned into the singleton by CaseDataModel.
            CaseDataModel.getInstance().cloneNeonatalList(obGynae.neonatalDataList);
        }
    }

    /**
     * Turns care-team entries into CaseProvider objects. Name and specialty are left unset when an
     * entry has no careGiver.
     */
    private ArrayList<CaseProvider> getCareTeamListForCase(ArrayList<CaseCareTeam> careTeamArrayList) {
        ArrayList<CaseProvider> dataList = new ArrayList<>();
        if (ListUtil.isValidList(careTeamArrayList)) {
            for (CaseCareTeam teamObj : careTeamArrayList) {
                CaseProvider provider = new CaseProvider();
                provider.id = teamObj.user_id;
                provider.roleId = teamObj.roleId;
                if (teamObj.careGiver != null) {
                    provider.name = teamObj.careGiver.name;
                    provider.speciality = teamObj.careGiver.speciality;
                }

                dataList.add(provider);
            }
        }
        return dataList;
    }

    /**
     * With no selection, a plain clone is returned. Otherwise, for each selected item, entries in
     * the group of the same type are marked default only when their id matches. Entries in other
     * groups are unmarked unless they are themselves selected. For example, a selected "primary"
     * item unmarks other primary entries.
     */
    private ArrayList<CaseInsurance> getInsuranceForList() {
        if (!Util.isValidList(CaseDataModel.getInstance().insurances))
            return CaseDataModel.getInstance().getInsurancesCloneList();
        else {
            ArrayList<CaseInsurance> insuranceList = CaseDataModel.getInstance().getInsurancesCloneList();
            ArrayList<CaseInsurance.InsuranceDataItem> selectedList = CaseDataModel.getInstance().insurances;
            for (CaseInsurance.InsuranceDataItem selObj : selectedList) {
                for (CaseInsurance obj : insuranceList) {
                    for (CaseInsurance.InsuranceDataItem obj2 : obj.insuranceDataList) {
                        if (selObj.type.equalsIgnoreCase(obj.type)) {
                            obj2.isDefault = (selObj.id.equalsIgnoreCase(obj2.id));
                        } else {
                            if (!isListContainObj(selectedList, obj2))
                                obj2.isDefault = false;
                        }
                    }
                }
            }
            return insuranceList;
        }
    }

    /**
     * Does a linear, case-insensitive id search.
     */
    private boolean isListContainObj(ArrayList<CaseInsurance.InsuranceDataItem> dataList, CaseInsurance.InsuranceDataItem selObj) {
        boolean isExist = false;
        for (CaseInsurance.InsuranceDataItem obj : dataList) {
            if (obj.id.equalsIgnoreCase(selObj.id)) isExist = true;
        }
        return isExist;
    }

    /**
     * Returns the singleton's list itself when it is non-empty, so callers that change it change
     * the shared state, and a new empty list otherwise.
     */
    private ArrayList<CaseInsurance.InsuranceDataItem> getInsuranceForDisplay() {

        ArrayList<CaseInsurance.InsuranceDataItem> initialList = new ArrayList<>();
        if (!Util.isValidList(CaseDataModel.getInstance().insurances))
            return initialList;
        else
            return CaseDataModel.getInstance().insurances;
    }

    /**
     * A checked id of -1 means nothing is checked and returns NONE. Any checked button gives "no"
     * unless it is one of the two yes buttons, which gives "yes".
     */
    private String getRadioGroupValue(boolean isBloodTrans) {
        String value = NONE;
        int checkedRadioBtnID = (isBloodTrans) ?
                mRgBloodTransfusion.getCheckedRadioButtonId() :
                mRgAntepartumAnesthesia.getCheckedRadioButtonId();
        if (checkedRadioBtnID != -1) {
            value = "No".toLowerCase();
            if (checkedRadioBtnID == R.id.rb_yes_blood_trans ||
                    checkedRadioBtnID == R.id.rb_yes_antepartum_anesthesia) {
                value = "Yes".toLowerCase();
            }
        }

        return value;
    }

    /**
     * An empty or missing list fails. Otherwise a row fails only when its performed-by value is
     * set but neither a delivery provider id nor a provider name is present.
     */
    private boolean isValidNeonatalProvider() {
        if (!ListUtil.isValidArrayList(CaseDataModel.getInstance().neonatalDataList)) return false;

        boolean isValidData = true;
        for (CaseOBGynae.NeonatalData data : CaseDataModel.getInstance().neonatalDataList) {
            if (TextUtils.isTextValid(data.deliveryPerformedBy) && !isTextValid(data.deliveryProvider) && !isTextValid(data.deliveryProviderName)) {
                isValidData = false;
                break;
            }
        }
        return isValidData;
    }

    /**
     * Every yes/no button of the three delivery groups re-runs the required-date check when
     * clicked.
     */
    private void setListenerForDelDateReqCheck() {
        mAQuery.id(R.id.rbYesAnesthesia).clicked(v -> checkDelDateForReq());
        mAQuery.id(R.id.rbNoAnesthesia).clicked(v -> checkDelDateForReq());
        mAQuery.id(R.id.rb_yes_blood_trans).clicked(v -> checkDelDateForReq());
        mAQuery.id(R.id.rb_no_blood_trans).clicked(v -> checkDelDateForReq());
        mAQuery.id(R.id.rb_yes_antepartum_anesthesia).clicked(v -> checkDelDateForReq());
        mAQuery.id(R.id.rb_no_antepartum_anesthesia).clicked(v -> checkDelDateForReq());
    }

    /**
     * Only afterTextChanged acts, re-running the required-date check after each edit.
     */
    private TextWatcher setTextWatcherForDelDateReqCheck() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkDelDateForReq();
            }
        };
    }

    private void checkDelDateForReq() {
        makeDeliveryDateRequire(isDelDateRequire());
    }

    // Delivery date becomes required once any delivery-related field has been filled in.
    private boolean isDelDateRequire() {
        // A checked No counts as filled in every group, the same as Yes; a neonatal adapter counts
        // only when its own form check passes.
        boolean isRequire = false;

        if (isTextValid(getFieldText(mEtHospName))
                || mRgAnesthesia.getCheckedRadioButtonId() != -1
                || isTextValid(getRadioGroupValue(true))
                || isTextValid(getRadioGroupValue(false))
                || isTextValid(getFieldText(mEtConsideration))
                || (mNeonatalRvAdapter != null && mNeonatalRvAdapter.isFormDataValid()))
            isRequire = true;

        return isRequire;
    }

    /**
     * Switches the delivery date label between required and optional; performSaveCase enforces it
     * separately through isDelDateRequire.
     */
    private void makeDeliveryDateRequire(boolean isRequire) {
        Util.updateRequiredToOptional(mAQuery, "Delivery Date", R.id.edt_delivery_date, isRequire);
    }
}

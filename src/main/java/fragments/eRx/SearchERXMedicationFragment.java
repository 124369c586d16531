/*
 * Lets a prescriber pick a medication and strength for a patient, check the chosen plan's
 * formulary coverage, and then move on to prescription entry. Typing in the search box fetches
 * suggestions. Picking one loads its strengths. A chosen strength fills mSelectedPrescription and
 * the strength, NDC and rcopia-id fields. Picking a plan sets the eligibility id and formulary
 * list that CoverageDetailTask needs before it fetches coverage, copays, restrictions and
 * alternatives, and choosing an alternative swaps the selection, mostly through an RxCUI lookup
 * that redraws the summary and reloads coverage. State is shared through app preferences, static
 * ERXUtils fields and model singletons, and performNext saves the selection and routes to the
 * Rx-change or standard add screen.
 */
package fragments.eRx;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.eRx.models.AlternativeRecycleSection;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.ERXMedWithStrength;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.FormularyCoverageModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.RxCuiPrescriptionModel;
import fragments.eRx.models.Strength;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.MedicationFormList;
import models.Patient;
import models.PatientSummaryModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class SearchERXMedicationFragment extends BaseFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; each pair must use the same
     * string, or the argument silently comes back as its default.
     */
    private static final String KEY_UN_MAPPED_MED = "unMappedmedication";
    private static final String KEY_OPTION = "medicineOption";
    private static final String KEY_REFILL_ID = "keyRefillId";
    private static final String KEY_PID_DENY = "keyPIDDeny";
    private static final String KEY_DOSE_SPOT_ID = "keyDosespotId";
    private static final String KEY_RX_MED_ID = "keyRxMedId";

    private MaterialSpinner mStrengthSp;
    private Strength mSelectStrengthObj;
    private MaterialSpinner mFavMedSp;
    private ExpandableLayout llExpandablePanel;
    private AutoCompleteTextView mSearchMedAutoTv;
    private LinearLayout mRestrictionsPanelLl;

    private LinearLayout mPlanLl;
    private MaterialSpinner mPlanSp;
    private RecyclerView mCopayListView;
    private RecyclerView mTherapeuticListView;
    private RecyclerView mAlternativeListView;

    private TextView mCopayHeaderTv;
    private TextView mTherapeuticHeaderTv;
    private TextView mAlternativeHeaderTv;
    private TextView mPlanHeaderTv;

    private TextView mFormularyHeaderTv;
    private TextView mFormularyStatusTv;
    private TextView mRestrictionHeaderTv;
    private TextView mNoBenefitsTv;
    private TextView mViewDemographicsTv;
    private TextView mMsgDemographicsTv;

    private LinearLayout mEligibilityLl;
    private LinearLayout mSearchPanelLl;
    private LinearLayout mSelectedMedicationLl;
    /**
     * Static rather than in the arguments bundle, so it holds the value from the most recent
     * newInstance call and is read by performNext only on the DIRECTION_RX_CHANGE path.
     */
    private static JSONObject mRxChParams;
    private NestedScrollView mErxParentScroll;
    /**
     * Strength list kept from the last successful lookup (or a single built entry after an RxCUI
     * lookup) so the "change medication" link can refill the strength spinner without another
     * request.
     */
    private ArrayList<Strength> mBackUpStrengthList;
    private TextView mNoEligiblePlanTv;
    private ERXService mErxService;

    /**
     * The medication being built on this screen; initMed creates it lazily, and strength picks,
     * alternatives and RxCUI lookups write into it before performNext hands it on.
     */
    private ERXMedication mSelectedPrescription;
    /**
     * Clone of the medication passed in through ERXUtils.medFromAddErx; a new search pick copies
     * its medicationId, id and pharmacy so the edited entry keeps its identity.
     */
    private ERXMedication mPrescFromRxPad;

    private String mSelectedMedicine = NONE;
    private String mSelectedStrength = NONE;
    /**
     * NDC of the current strength or alternative; it is the ndc argument of every coverage request
     * started by getFormularyMedicationsAPI.
     */
    private String mSelectedNDC = NONE;
    private String mSelectRxCUI = NONE;
    private String mSelectScheduleStr = NONE;
    private String mSelectSchedule = NONE;
    private String mSelectedStrengthLegendStatus;
    private String mGenericDrugName = NONE;
    private String mSelectMedStrengths = NONE;
    /**
     * Rcopia id of the selected strength; CoverageDetailTask puts it into the coverage URL and
     * invokeMedFormList uses it to load form lists.
     */
    private String mStrenghtRecopId = NONE;
    private String mReqRecopId = NONE;
    private String mProvRecopId = NONE;
    private String mDenialComments = NONE;
    /**
     * Medicine option from the arguments: 0 is the standard new-medication flow (option 4 is
     * turned into 0 in onCreate), 1 marks a refill for isNewMed, and options 2 and 3 change how
     * the search box behaves.
     */
    private int medicineFrom = 0;
    /**
     * Eligibility check id of the chosen plan; CoverageDetailTask fetches nothing while it is not
     * valid text.
     */
    private String selectedEligibilityId = NONE;
    private String refillId = NONE;
    private ERXPayerModel.PayerData mSelectedPlan;
    private String pidForDeny = NONE;
    private String nonDosespotPID = NONE;
    /**
     * Set when the user replaces the medication through a search pick on the add-erx path or an
     * alternative; it is passed back to ERXUtils.onPlanSelectListener on cancel.
     */
    private boolean mIsMedChanged;
    /**
     * Formulary entries of the selected plan, serialised into the coverage URL; a plan with no
     * formularyListingObj leaves the previous plan's list in place.
     */
    private ArrayList<ERXPayerModel.Formulary> mFormularyList = new ArrayList<>();
    private String mAlternativesId = NONE;
    /**
     * True when any coverage restriction of the current result has code "PA" (case ignored); reset
     * before each coverage render and passed on to the add screen.
     */
    private boolean mIsPriorAuth;
    private String mPatientId = NONE;
    private String mNavigationDirection = NONE;
    private String mRxPresMedId = NONE;

    /**
     * True when opened with option 4; onCreate then resets medicineFrom to 0 and invokeAddErxFrag
     * passes 4 back on.
     */
    private boolean mIsFromOrderMed = false;
    private ERXMedication mUnMappedMed;

    public SearchERXMedicationFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with its arguments; rxChParams is not put in the bundle but in the
     * static mRxChParams, and the navigation direction is stored through Util.putDirKey.
     */
    public static SearchERXMedicationFragment newInstance(String from, Patient patientObj, ERXMedication unMappedMed,
                                                          JSONObject rxChParams, int medicineOption, String rdMedId,
                                                          String denyPID, String dosespotID, String recopReqID,
                                                          String recopProvID, String denialComments, String rxPresMedId) {

        SearchERXMedicationFragment fragment = new SearchERXMedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patientObj);
        bundle.putSerializable(KEY_UN_MAPPED_MED, unMappedMed);
        bundle.putInt(KEY_OPTION, medicineOption);
        bundle.putString(KEY_REFILL_ID, rdMedId);
        bundle.putString(KEY_PID_DENY, denyPID);
        bundle.putString(KEY_DOSE_SPOT_ID, dosespotID);
        bundle.putString("keyRequestRecopiaId", recopReqID);
        bundle.putString("keyProviderRecopiaId", recopProvID);
        bundle.putString("keyDenialComments", denialComments);
        bundle.putString(KEY_RX_MED_ID, rxPresMedId);
        Util.putDirKey(bundle, from);
        mRxChParams = rxChParams;
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErxService = new ERXService(getActivity());
        mIsFromOrderMed = false;
        // Option 4 starts from a clone of MedUtil.orderMed, so mSelectedPrescription is already
        // set before the view exists and initMed will keep it.
        if (isValidArgs()) {
            medicineFrom = getArgInt(KEY_OPTION);
            // adding Order Med
            if (medicineFrom == 4) {
                mIsFromOrderMed = true;
                medicineFrom = 0;
                mSelectedPrescription = (ERXMedication) MedUtil.orderMed.clone();
            }
            refillId = getArgStr(KEY_REFILL_ID);
            pidForDeny = getArgStr(KEY_PID_DENY);
            nonDosespotPID = getArgStr(KEY_DOSE_SPOT_ID);
            mReqRecopId = getArgStr("keyRequestRecopiaId");
            mProvRecopId = getArgStr("keyProviderRecopiaId");
            mDenialComments = getArgStr("keyDenialComments");
            mRxPresMedId = getArgStr(KEY_RX_MED_ID);
            mUnMappedMed = (ERXMedication) getSerialize(KEY_UN_MAPPED_MED);
        }

        // The Rx-change flow carries its own patient in the arguments; every other flow uses the
        // globally selected patient, and mPatientId keeps its default when neither gives a pid.
        mNavigationDirection = getArgDirStr();
        if (TextUtils.areTwoStringEqual(mNavigationDirection, "DIRECTION_RX_CHANGE")) {
            mSelectedPatient = (Patient) getSerialize("patientPassingKey");
        } else {
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }
        if (mSelectedPatient != null && mSelectedPatient.pid != null) {
            mPatientId = mSelectedPatient.pid;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_erx_medication, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be bound to the new view before initUIControls, which looks up every
        // control through it.
        mAQuery = new AQuery(getActivity(), view);
        mIsPriorAuth = false;
        initUIControls();
    }

    @Override
    public void onDestroy() {
        // ERXUtils.medFromAddErx and isAddFavMed are static and steer initUIControls, setupAutoTv,
        // populatePlanDropDown and populateStrength; clearing them stops the next opening of this
        // screen from inheriting them.
        super.onDestroy();
        // for formulary Map Med.
        ERXUtils.medFromAddErx = null;
        ERXUtils.isAddFavMed = false;
    }

    /**
     * Patient pid when a patient is set, otherwise the deny-flow pid (or its valid-text fallback),
     * so deny requests without a selected patient still send an id.
     */
    private String getValidPid() {
        return mSelectedPatient != null ? mSelectedPatient.pid : TextUtils.getValidText(pidForDeny);
    }

    private void setupAutoTv() {
        // set auto complete adapter
        AutoCompleteAdapterUtil autoUtil = new AutoCompleteAdapterUtil();
        // The search URL is built once with the user token, NONE and the pid; the suggestion
        // adapter adds the typed text itself.
        String url = String.format(Urls.searchERXMedicationUrl(), AppData.getUserToken(), NONE, getValidPid());
        autoUtil.setParams(getAct(), mAQuery, url, R.id.tv_search_medication, (response, dataListener) -> {

            dataListener.setRequiredData(MedUtil.getSuggestionList(response));

            // For order-med and option 2 the dropdown is forced open once suggestions arrive, but
            // only while this fragment is on top and the search panel is visible, since the
            // callback may run after the user has moved on.
            if (mIsFromOrderMed || (medicineFrom == 2)) {
                mUiHandler.post(() -> {
                    if (Util.isFragOnTop(MainActivity.sMainInstance, Constants.TAG.SEARCH_ERX_FRAGMENT)) {
                        if (mSearchPanelLl.getVisibility() == View.VISIBLE) {
                            mSearchMedAutoTv.showDropDown();
                            mStrengthSp.setText(NONE);
                        }
                    }
                });
            }

        });
        mSearchMedAutoTv.setAdapter(autoUtil.getAutocompleteAdapter());
        // The free-text shortcut is offered only in standard new-medication flows: not Rx change,
        // refill or map medication, not options 2 or 3, and not while adding a favourite.
        if (!ERXUtils.isFromRxChange(mNavigationDirection) && !ERXUtils.isFromRefill(mNavigationDirection) && !ERXUtils.isFromMapMedication(mNavigationDirection)
                && (medicineFrom != 2 && medicineFrom != 3)
                && !ERXUtils.isAddFavMed) {

            mSearchMedAutoTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // From three typed characters the hint appears, e.g. typing "asp" shows (Add
                    // "asp" as Free Text Medication); two or fewer hides it.
                    if (s.length() > 2) {
                        mAQuery.id(R.id.tv_free_med).visible().text("(Add \"" + s + "\" as Free Text Medication)");
                    } else {
                        goneView(mAQuery, R.id.tv_free_med);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

        // Each pick starts a fresh ERXMedication, so fields from an earlier pick or favourite are
        // dropped; initMed then leaves that new object alone.
        AutoCompleteUtil.setItemListener(mSearchMedAutoTv, object -> {

            mSelectedMedicine = object.name;
            mSelectRxCUI = object.rxCUI;
            mSelectScheduleStr = object.scheduleStr;
            mSelectSchedule = object.schedule;
            mSelectMedStrengths = object.strengthListStr;
            mSelectedPrescription = new ERXMedication();
            initMed();
            // On the add-erx path the new drug keeps the original entry's medicationId, id and
            // pharmacy and is flagged as changed for the cancel callback.
            if (ERXUtils.medFromAddErx != null) {
                mSelectedPrescription.medicationId = mPrescFromRxPad.medicationId;
                mSelectedPrescription.id = mPrescFromRxPad.id;
                mSelectedPrescription.pharmacy = mPrescFromRxPad.pharmacy;
                mIsMedChanged = true;
            }
            mSelectedPrescription.drug = mSelectedMedicine;
            mSelectedPrescription.drugSearchName = mSelectedMedicine;
            mSelectedPrescription.schedule = object.schedule;
            // Cursor moves to the start so a long drug name shows its beginning; the strength
            // lookup runs only for a non-empty name.
            mSearchMedAutoTv.setSelection(0);
            if (!mSelectedMedicine.isEmpty()) {
                getMedicineStrengthAPI();
            }
            Util.hideKeyboard(mSearchMedAutoTv);
        });
    }

    private void initUIControls() {

        mStrengthSp = getSpinner("Select Strength", R.id.sp_strength, false, null);

        // In the Rx-change flow the header shows this flow's patient and the top menu button is
        // hidden.
        if (TextUtils.areTwoStringEqual(mNavigationDirection, "DIRECTION_RX_CHANGE")) {
            setHeaderImage(false, mSelectedPatient.pid);
            NavToolBar.getInstance().hideTopMenuButton();
        }

        mSearchMedAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.tv_search_medication, "Search Medication", false);
        setupAutoTv();

        // Free-text entry uses the typed text, falling back to the last picked name, and clears
        // mSelectedPrescription so the add screen receives no prepared medication.
        mAQuery.id(R.id.tv_free_med).clicked(v -> {
            String text = mSearchMedAutoTv.getText().toString();
            if (!TextUtils.isTextValid(text)) {
                text = mSelectedMedicine;
            }
            mSelectedPrescription = null;
            DocToMeApplication.prefs.setSearchedERXDesc(text);
            invokeAddErxFrag(NONE);
        });

        mPlanSp = getSpinner("Select Plan", R.id.spinnerPlan, false, null);
        mFavMedSp = getSpinner("Select From Favorites", R.id.sp_favorites, false, null);


        mCopayListView = (RecyclerView) mAQuery.id(R.id.copayRecycleView).getView();
        mTherapeuticListView = (RecyclerView) mAQuery.id(R.id.therapeuticRecyclerView).getView();

        mAlternativeHeaderTv = getTV(mAQuery, R.id.tvAPIAlternativeHeader);
        mPlanHeaderTv = getTV(mAQuery, R.id.tvPlanHeader);
        mRestrictionHeaderTv = getTV(mAQuery, R.id.tvRestrictionHeader);
        mRestrictionsPanelLl = getLinearLayout(R.id.llRestrictionsPanel, mAQuery);
        llExpandablePanel = (ExpandableLayout) mAQuery.id(R.id.llExpandablePanel).getView();

        mPlanLl = getLinearLayout(R.id.llPlan, mAQuery);
        mErxParentScroll = ScrollViewUtil.getNScroll(mAQuery, R.id.erxParentScroll);
        mErxParentScroll.setNestedScrollingEnabled(true);
        mErxParentScroll.setSmoothScrollingEnabled(true);

        mNoBenefitsTv = mAQuery.id(R.id.tvNoBenefits).getTextView();
        mNoEligiblePlanTv = mAQuery.id(R.id.tv_no_eligible_coverage).getTextView();

        mAlternativeListView = (RecyclerView) mAQuery.id(R.id.strengthExpendableRecycleView).getView();
        mCopayHeaderTv = getTV(mAQuery, R.id.tvCopayHeader);
        mTherapeuticHeaderTv = getTV(mAQuery, R.id.tvAlternativeHeader);
        mFormularyStatusTv = getTV(mAQuery, R.id.tvFormularyStatus);
        mFormularyHeaderTv = getTV(mAQuery, R.id.tvFormularyHeader);

        mViewDemographicsTv = getTV(mAQuery, R.id.tvViewDemographics);
        mMsgDemographicsTv = getTV(mAQuery, R.id.tvMsgDemographics);
        mEligibilityLl = getLinearLayout(R.id.llEligibilityPanel, mAQuery);

        mSelectedMedicationLl = getLinearLayout(R.id.llSelectedMedication, mAQuery);
        mSearchPanelLl = getLinearLayout(R.id.llSearchPanel, mAQuery);
        Button btnCancel = getBtn(mAQuery, R.id.btnCancel);
        Button btnNext = getBtn(mAQuery, R.id.btnSave);
        btnNext.setText("Next");
        btnNext.setOnClickListener(v -> performNext());

        // Cancel reports the current selection, with displayNameFormatted as its name and the
        // chosen strength when there is one, to ERXUtils.onPlanSelectListener, then goes back 450
        // ms later through the UI handler.
        btnCancel.setOnClickListener(v -> {
            if (ERXUtils.onPlanSelectListener != null) {
                ERXMedWithStrength obj = new ERXMedWithStrength();
                obj.medication = mSelectedPrescription;
                obj.medication.name = mSelectedPrescription.displayNameFormatted;
                if (mSelectStrengthObj != null) {
                    obj.strengthObj = mSelectStrengthObj;
                    DocToMeApplication.prefs.setSearchedERXStrength(obj.strengthObj.strength);
                }
                ERXUtils.onPlanSelectListener.setSelectedMedication(obj, mIsMedChanged);
            }
            mUiHandler.postDelayed(() -> this.popupBack(), 450);
        });

        // Opens the demographics comparison for mSelectedPlan, which the plan spinner or the
        // default-plan step sets.
        mViewDemographicsTv.setOnClickListener(view -> {
            CompareDemographicDialogFragment.newInstance(mSelectedPlan.rxPatient, mSelectedPlan.toString())
                    .show(getAct().getSupportFragmentManager(), CompareDemographicDialogFragment.class.getName());
        });

        mRestrictionHeaderTv.setOnClickListener(view ->
                toggleCoverageRest());

        // While adding a favourite the favourites spinner is hidden; otherwise picking a favourite
        // blanks its id, marks it as a favourite pick and goes straight to performNext.
        if (ERXUtils.isAddFavMed) {
            goneView(mAQuery, R.id.sp_favorites);
        } else {
            SpinnerUtil.setSpinnerAdapter(getAct(), mFavMedSp, SpinnerUtil.getSpinnerData(ErxFavouriteListModel.getInstance().getDataList()), spinnerItem -> {
                ERXMedication erxMedication = (ERXMedication) spinnerItem.dataItem;
                if (erxMedication != null) {
                    mSelectedPrescription = erxMedication;
                    mSelectedPrescription.id = NONE;
                    mSelectedPrescription.isFavMedSelected = true;
                    performNext();
                }
            });
        }
        // for formulary map med (direct)
        if (ERXUtils.medFromAddErx != null) {
            btnCancel.setText("Back");
            // Direct edit skips searching: the summary is shown from the cloned medication, payer
            // info is fetched with a loader, Next is hidden and form lists load for the strength
            // object passed in.
            mPrescFromRxPad = (ERXMedication) ERXUtils.medFromAddErx.medication.clone();
            mSelectedPrescription = mPrescFromRxPad;
            mSelectStrengthObj = ERXUtils.medFromAddErx.strengthObj;
            mSelectedNDC = mSelectedPrescription.ndc;
            toggleSearchPanel(false);
            getERXPayerInfo(true);
            setSelectedMedication(getValidPrescNameFPlan(),
                    getValidPrescCodeFPlan(), mSelectedPrescription.strength, !mSelectedPrescription.isForBulk);
            goneView(mAQuery, R.id.btnSave);
            invokeFormList();
        } else if (mIsFromOrderMed || TextUtils.areTwoStrEqIgnore(mNavigationDirection, "directMapMedication")) {
            mSearchMedAutoTv.setText(DocToMeApplication.prefs.getSearchedERX());
        } else if (!DocToMeApplication.prefs.getSearchedERX().isEmpty()) {
            toggleSearchPanel(false);
            initMed();
            mSelectedPrescription.drug = DocToMeApplication.prefs.getSelectedERXMed();
            mSelectedPrescription.strength = DocToMeApplication.prefs.getSelectedERXStrength();
            mSelectedPrescription.drugDesc = DocToMeApplication.prefs.getSearchedERXDesc();
            mSelectedPrescription.brandName = DocToMeApplication.prefs.getSearchedERXBrand();
            mSelectedPrescription.form = DocToMeApplication.prefs.getSearchedERXForm();
            mSelectedPrescription.genericName = DocToMeApplication.prefs.getSearchedERXGenericName();
            if (!mIsFromOrderMed) {
                mSelectedPrescription.displayNameFormatted = DocToMeApplication.prefs.getSelectedERXMed();
                setSelectedMedication(DocToMeApplication.prefs.getSearchedERX(),
                        DocToMeApplication.prefs.getSearchDrugCode(), DocToMeApplication.prefs.getSearchedERXStrength(), true);
            }
            populatePlanDropDown();
        } else if (medicineFrom == 0) {
            // Cached payer data from ERXPayerModel is reused when present; otherwise it is fetched
            // and getPayerInfoCallBack fills the spinner.
            if (ERXPayerModel.getInstance().response.data != null && !ERXPayerModel.getInstance().response.data.isEmpty()) {
                populatePlanDropDown();
            } else {
                getERXPayerInfo(true);
            }
        }

        // The DNTF notice shows only in the deny flow, where pidForDeny is not empty.
        mAQuery.id(R.id.tvDNTFMessage).visibility(pidForDeny.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Validates the selection, saves it to preferences and opens the next screen; without a
     * medicine name and strength it only shows a toast.
     */
    private void performNext() {

        String medicineName = NONE;
        String description = NONE;
        String brandName = NONE;
        String formName = NONE;
        if (mSelectedPrescription != null) {
            if (mSelectedPrescription.drug != null) {
                medicineName = mSelectedPrescription.drug;
            }
            // A prescription strength overrides the spinner value and clears its legend status, so
            // the OTC label is not carried to the next screen.
            if (mSelectedPrescription.strength != null) {
                mSelectedStrength = mSelectedPrescription.strength;
                mSelectedStrengthLegendStatus = NONE;
            }
            description = mSelectedPrescription.drugDesc;
            brandName = mSelectedPrescription.brandName;
            formName = mSelectedPrescription.form;
            mGenericDrugName = mSelectedPrescription.genericName;
        }

        // The spinner's placeholder text contains "Select"; treating it as no medicine makes the
        // validation below fail with the toast.
        if (mSelectedStrength.contains("Select")) {
            medicineName = NONE;
        }

        if (!medicineName.isEmpty() && !mSelectedStrength.isEmpty()) {

            invokeFormList();

            DocToMeApplication.prefs.setSelectedERXMed(medicineName);
            DocToMeApplication.prefs.setSelectedERXStrength(mSelectedStrength);

            DocToMeApplication.prefs.setSearchedERXDesc(description);
            DocToMeApplication.prefs.setSearchedERXBrand(brandName);
            DocToMeApplication.prefs.setSearchedERXForm(formName);
            DocToMeApplication.prefs.setSearchedERXGenericName(mGenericDrugName);

            // The search name, drug code and strength are stored together so the restore branch in
            // initUIControls rebuilds the same summary when this screen is shown again.
            if (DocToMeApplication.prefs.getSearchedERX() != null) {
                DocToMeApplication.prefs.setSearchedERX(medicineName);
                DocToMeApplication.prefs.setSearchDrugCode(mSelectRxCUI);
                DocToMeApplication.prefs.setSearchedERXStrength(mSelectedStrength);
            }

            // from rx change
            if (TextUtils.areTwoStringEqual(mNavigationDirection, "DIRECTION_RX_CHANGE")) {
                invokeAddErxFragFRxCh(mRxChParams, medicineName, mRxPresMedId);
            } else {
                // In map-medication mode the chosen drug's fields are copied onto the unmapped
                // medication, which invokeAddErxFrag then sends instead of mSelectedPrescription.
                if (ERXUtils.isFromMapMedication(mNavigationDirection)) {
                    mUnMappedMed.drug = mSelectedPrescription.drug;
                    mUnMappedMed.drugSearchName = mSelectedPrescription.drugSearchName;
                    mUnMappedMed.schedule = mSelectedPrescription.schedule;
                    mUnMappedMed.brandName = mSelectedPrescription.brandName;
                    mUnMappedMed.genericName = mSelectedPrescription.genericName;
                    mUnMappedMed.genericDrugName = mSelectedPrescription.genericDrugName;
                    mUnMappedMed.name = mSelectedPrescription.name;
                    mUnMappedMed.strength = mSelectedStrength;
                }
                invokeAddErxFrag(medicineName);
            }
        } else {
            showToast("Please select medication and strength first.");
        }
    }

    /**
     * Flips the restrictions panel and keeps the header wording in step with the new state, so one
     * call after building the rows changes what is visible.
     */
    private void toggleCoverageRest() {
        if (llExpandablePanel.isExpanded()) {
            llExpandablePanel.collapse();
            mRestrictionHeaderTv.setText("Coverage Restrictions Exist (Show)");
        } else {
            llExpandablePanel.expand();
            mRestrictionHeaderTv.setText("Coverage Restrictions Exist (Hide)");
        }
    }

    /**
     * Label preference is name, then brandName, then drug; for example a medication with no name
     * but brand "B" and drug "D" is shown as "B".
     */
    private String getValidPrescNameFPlan() {
        if (TextUtils.isTextValid(mSelectedPrescription.name)) {
            return mSelectedPrescription.name;
        } else if (TextUtils.isTextValid(mSelectedPrescription.brandName)) {
            return mSelectedPrescription.brandName;
        }
        return TextUtils.getValidText(mSelectedPrescription.drug);
    }

    private String getValidPrescCodeFPlan() {
        return TextUtils.getValidText(mSelectedPrescription.rxnormDrugcode);
    }

    /**
     * Any option other than 1 counts as new, which turns on the refusal check in
     * populateMedStrength and is passed as the new-med flag to the add screens.
     */
    private boolean isNewMed() {
        // 1: refill
        return medicineFrom != 1;
    }

    /**
     * Order-med flows pass option 4 again because onCreate changed medicineFrom to 0 for the
     * search logic.
     */
    private void invokeAddErxFrag(String medicineName) {
        MedUtil.invokeErxMed(mSelectStrengthObj, getAct(), mNavigationDirection, mIsFromOrderMed ? 4 : medicineFrom,
                refillId, ERXUtils.isFromMapMedication(mNavigationDirection) ? mUnMappedMed : mSelectedPrescription, pidForDeny,
                nonDosespotPID, mReqRecopId, mProvRecopId, mDenialComments, medicineName, mSelectedStrength,
                mStrenghtRecopId, mSelectRxCUI, mSelectSchedule, isNewMed(), mSelectedPatient, mIsPriorAuth, true);
    }

    private void invokeAddErxFragFRxCh(JSONObject rxChParams, String medicineName, String rxPresMedId) {
        MedUtil.invokeErxMedFRxCh(getAct(), mNavigationDirection, medicineFrom,
                refillId, mSelectedPrescription, pidForDeny,
                nonDosespotPID, medicineName, mSelectedStrength,
                mStrenghtRecopId, mSelectRxCUI, mSelectSchedule, isNewMed(), mSelectedPatient, rxChParams, rxPresMedId, mIsPriorAuth);
    }

    /**
     * Payer lookup for mPatientId; the reply is routed to getPayerInfoCallBack by the method name
     * given to CallBack, so that string and the method name must match.
     */
    private void getERXPayerInfo(boolean loader) {
        ERXService dsService = new ERXService(getAct());

        CallBack callBack = new CallBack(this, "getPayerInfoCallBack");
        dsService.getDsPayerInfo(mPatientId, callBack, loader);
    }

    /**
     * Stores the payer reply in the singleton that populatePlanDropDown reads; the dropdown is
     * rebuilt only for a valid response code.
     */
    public void getPayerInfoCallBack(Object object, Object model) {

        ERXPayerModel.getInstance().setList((ERXPayerModel) model);

        if (ServiceUtil.isValidCode(ERXPayerModel.getInstance().response.code)) {
            populatePlanDropDown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the plans on every resume also selects the first plan again and may start a
        // coverage request for the current NDC.
        populatePlanDropDown();
        SpinnerUtil.setSpinnerDefaultData(mFavMedSp, NONE);
        if (mSelectedPrescription != null && mSelectedPrescription.isFavMedSelected) {
            mSearchMedAutoTv.setText(NONE);
        }
    }

    /**
     * true shows the search panel and hides the selected-medication summary; false does the
     * reverse, so exactly one of the two is visible.
     */
    private void toggleSearchPanel(boolean flag) {
        if (flag) {
            mSearchPanelLl.setVisibility(View.VISIBLE);
            mSelectedMedicationLl.setVisibility(View.GONE);
        } else {
            mSearchPanelLl.setVisibility(View.GONE);
            mSelectedMedicationLl.setVisibility(View.VISIBLE);
        }
    }

    private void populatePlanDropDown() {
        // Plans are hidden for options other than 0 unless the add-erx direct path is active, and
        // for users without coverage-detail permission.
        if ((medicineFrom != 0 && ERXUtils.medFromAddErx == null) || !GlobalACLModel.getInstance().isCoverageDetailView()) {
            goneViews(mPlanHeaderTv, mPlanLl, mNoEligiblePlanTv);
        } else if (ListUtil.isValidList(ERXPayerModel.getInstance().response.data)) {
            showViews(mNoEligiblePlanTv, mPlanHeaderTv, mPlanLl);
            ArrayList<SpinnerItem> itemList = new ArrayList<>();
            for (ERXPayerModel.PayerData obj : ERXPayerModel.getInstance().response.data) {
                // Spinner text is the plan name with the PBM name in brackets when present, e.g.
                // plan "Gold" with PBM "P" reads "Gold (P)".
                String text = obj.planName;

                if (TextUtils.isTextValid(obj.pbmName)) {
                    text = text + " (" + obj.pbmName + ")";
                }

                SpinnerItem item = new SpinnerItem();
                item.displayItem.put("title", text);
                item.dataItem = obj;
                itemList.add(item);
            }

            // Picking a plan resets eligibility, formulary list and saved plan preferences before
            // coverage is requested, because CoverageDetailTask reads those fields.
            SpinnerUtil.setSpinnerAdapter(getAct(), mPlanSp, itemList, spinnerItem -> {

                ERXPayerModel.PayerData dto = (ERXPayerModel.PayerData) spinnerItem.dataItem;
                selectedEligibilityId = dto.checkId;

                if (dto.formularyListingObj != null) {
                    mFormularyList = dto.formularyListingObj.formularyList;
                }

                DocToMeApplication.prefs.setPlanEligibilityId(selectedEligibilityId);
                mSelectedPlan = dto;
                if (dto.planName != null && !dto.planName.isEmpty()) {
                    String planName = dto.planName;
                    DocToMeApplication.prefs.setERXPlan(planName);
                }
                updateEligibilityDetails(dto);
                updateEligStatusView();
                // On the add-erx path strength, NDC and rcopia id come from the prescription,
                // falling back to the passed strength object's rcopia id when the prescription has
                // none.
                if (ERXUtils.medFromAddErx != null) {
                    mSelectedStrength = mSelectedPrescription.strength;
                    mSelectedNDC = mSelectedPrescription.ndc;
                    mStrenghtRecopId = mSelectedPrescription.drugRcopiaId;
                    if (!TextUtils.isTextValid(mStrenghtRecopId)) { // if sig doesn't have recopiaId try with mStrengObj
                        if (ERXUtils.medFromAddErx.strengthObj != null) {
                            mStrenghtRecopId = ERXUtils.medFromAddErx.strengthObj.rcopiaId;
                        }
                    }
                }
                // if strength is selected then only get formulary coverage.
                if (!mSelectedStrength.isEmpty()) {
                    getFormularyMedicationsAPI(mSelectedNDC);
                }
            });

            // The first plan becomes the default so eligibility and coverage show without the user
            // opening the spinner.
            if (itemList.size() > 0) {
                ERXPayerModel.PayerData payerData = (ERXPayerModel.PayerData) itemList.get(0).dataItem;
                settingDefaultSelectedPlanData(payerData);
            }
        } else {
            mNoEligiblePlanTv.setVisibility(View.VISIBLE);
            mNoEligiblePlanTv.setText(ERXPayerModel.getInstance().response.message);
            mPlanHeaderTv.setVisibility(View.GONE);
            mPlanLl.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a plan as if chosen in the spinner, without the spinner callback: sets its text,
     * eligibility id, formulary list, preferences and eligibility views.
     */
    private void settingDefaultSelectedPlanData(ERXPayerModel.PayerData dto) {
        if (dto != null) {

            String text = dto.planName;
            if (dto.pbmName != null && !dto.pbmName.isEmpty()) {
                text = text + " (" + dto.pbmName + ")";
            }
            SpinnerUtil.setSpinnerDefaultData(mPlanSp, text);

            mSelectedPlan = dto;

            // Click listener for Copay Benefit info icon...
            mAQuery.id(R.id.img_link).clicked(v -> PrescBenefitDetailDialogFragment.newInstance(mSelectedPlan, ERXPayerModel.getInstance().response.data).
                    show(getAct().getSupportFragmentManager(), PrescBenefitDetailDialogFragment.class.getName()));

            updateEligStatusView();
            selectedEligibilityId = dto.checkId;

            if (dto.formularyListingObj != null) {
                mFormularyList = dto.formularyListingObj.formularyList;
            }

            DocToMeApplication.prefs.setPlanEligibilityId(selectedEligibilityId);
            if (dto.planName != null && !dto.planName.isEmpty()) {
                String planName = dto.planName;
                DocToMeApplication.prefs.setERXPlan(planName);
            }
            if (ERXUtils.medFromAddErx != null) {
                mSelectedStrength = mSelectedPrescription.strength;
                mSelectedNDC = mSelectedPrescription.ndc;
                mStrenghtRecopId = mSelectedPrescription.drugRcopiaId;
                if (!TextUtils.isTextValid(mStrenghtRecopId)) { // if sig doesn't have recopiaId try with mStrengObj
                    if (ERXUtils.medFromAddErx.strengthObj != null) {
                        mStrenghtRecopId = ERXUtils.medFromAddErx.strengthObj.rcopiaId;
                    }
                }
            }
            updateEligibilityDetails(dto);

            // Coverage is requested here only when no NDC has been set yet; the NDC is then taken
            // from the prescription, so the request may carry an empty NDC.
            if (!TextUtils.isTextValid(mSelectedNDC) && mSelectedPrescription != null) {
                mSelectedNDC = TextUtils.getValidText(mSelectedPrescription.ndc);
                getFormularyMedicationsAPI(mSelectedNDC);
            }
        }
    }

    /**
     * Rebuilds the eligibility rows from scratch on each call; removeAllViews keeps rows from an
     * earlier plan from piling up.
     */
    private void updateEligibilityDetails(ERXPayerModel.PayerData dto) {
        mEligibilityLl.removeAllViews();

        if (ERXUtils.isEligibilityDetailsValid(dto)) {
            showView(mAQuery, R.id.llEligibilityParentView);
            mNoBenefitsTv.setVisibility(View.GONE);
            int position = 0;
            // position is the zero-based row index passed to ERXUtils.addEligibilityRow for each
            // pharmacy eligibility.
            for (ERXPayerModel.PharmacyEligibility eligObj : dto.pharmacyEligibilities) {
                ERXUtils.addEligibilityRow(getAct(), mEligibilityLl, eligObj, position);
                position++;
            }
        } else {
            goneView(mAQuery, R.id.llEligibilityParentView);
        }

        // Invalid demographics hide the eligibility panel and show the no-patient notice even if
        // eligibility rows were added above.
        if (ERXUtils.isDemographicsValid(dto)) {
            mAQuery.id(R.id.tvNoPatientFound).gone();
            mViewDemographicsTv.setVisibility(View.VISIBLE);
        } else {
            mViewDemographicsTv.setVisibility(View.GONE);
            goneView(mAQuery, R.id.llEligibilityParentView);
            mAQuery.id(R.id.tvNoPatientFound).visible();
        }

        if (!ERXUtils.isDemographicsValid(dto) && !ERXUtils.isEligibilityDetailsValid(dto)) {
            mViewDemographicsTv.setVisibility(View.GONE);
            goneView(mAQuery, R.id.llEligibilityParentView);
            mAQuery.id(R.id.tvNoPatientFound).visible();
        } else {
            mAQuery.id(R.id.tvNoPatientFound).gone();
        }

        // A demographic change message from the payer is shown as is; without one the message view
        // is hidden.
        if (dto.demographicChangeMsg != null && !dto.demographicChangeMsg.isEmpty()) {
            mMsgDemographicsTv.setVisibility(View.VISIBLE);
            mMsgDemographicsTv.setText(dto.demographicChangeMsg);

        } else {
            mMsgDemographicsTv.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the plan's patient demographics in a dialog with a nearly transparent black background
     * (alpha 5 of 255); nothing happens when no plan is selected.
     */
    private void showDemographicsDialog() {
        if (mSelectedPlan != null) {
            Dialog dialog = new Dialog(getAct());
            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            colorDrawable.setAlpha(5);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_plan_demographics);
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(dialog.getWindow().getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = 400;
            wlp.gravity = Gravity.CENTER;

            TextView payerNameTv = (TextView) dialog.findViewById(R.id.tvPayerName);
            TextView payerAddressTv = (TextView) dialog.findViewById(R.id.tvPayerAddress);
            TextView payerGenderTv = (TextView) dialog.findViewById(R.id.tvPayerGender);
            TextView mMsgDemographicsTv = (TextView) dialog.findViewById(R.id.tvMsgDemographics);

            Button okBtn = (Button) dialog.findViewById(R.id.btnOk);

            okBtn.setOnClickListener(view -> dialog.dismiss());

            if (mSelectedPlan.rxPatient != null) {
                if (mSelectedPlan.demographicChangeMsg != null && !mSelectedPlan.demographicChangeMsg.isEmpty()) {
                    mMsgDemographicsTv.setVisibility(View.VISIBLE);
                    mMsgDemographicsTv.setText(mSelectedPlan.demographicChangeMsg);

                } else {
                    mMsgDemographicsTv.setVisibility(View.GONE);
                }

                // fullName wins; otherwise first, middle, last name and suffix are joined by
                // SPACE, skipping empty parts, e.g. first "F" and last "L" give "F L".
                String payerName = TextUtils.getValidText(mSelectedPlan.rxPatient.fullName);
                if (!TextUtils.isTextValid(payerName)) {
                    if (mSelectedPlan.rxPatient.fName != null && !mSelectedPlan.rxPatient.fName.isEmpty()) {
                        payerName = mSelectedPlan.rxPatient.fName;
                    }

                    if (mSelectedPlan.rxPatient.mName != null && !mSelectedPlan.rxPatient.mName.isEmpty()) {
                        if (payerName.isEmpty()) {
                            payerName = mSelectedPlan.rxPatient.mName;
                        } else {
                            payerName = payerName + SPACE + mSelectedPlan.rxPatient.mName;
                        }
                    }

                    if (mSelectedPlan.rxPatient.lName != null && !mSelectedPlan.rxPatient.lName.isEmpty()) {
                        if (payerName.isEmpty()) {
                            payerName = mSelectedPlan.rxPatient.lName;
                        } else {
                            payerName = payerName + SPACE + mSelectedPlan.rxPatient.lName;
                        }
                    }
                    if (mSelectedPlan.rxPatient.suffix != null && !mSelectedPlan.rxPatient.suffix.isEmpty()) {
                        if (payerName.isEmpty()) {
                            payerName = mSelectedPlan.rxPatient.suffix;
                        } else {
                            payerName = payerName + SPACE + mSelectedPlan.rxPatient.suffix;
                        }
                    }
                }
                payerNameTv.setText(payerName);

                // This line holds date of birth followed by the gender text from Util.getGender,
                // or either one alone when the other is missing.
                String gender = "";
                if (mSelectedPlan.rxPatient.dob != null && !mSelectedPlan.rxPatient.dob.isEmpty()) {
                    gender = TextUtils.getValidText(mSelectedPlan.rxPatient.dob);
                }

                if (mSelectedPlan.rxPatient.sex != null && !mSelectedPlan.rxPatient.sex.isEmpty()) {
                    if (gender.isEmpty()) {
                        gender = Util.getGender(mSelectedPlan.rxPatient.sex);
                    } else {
                        gender = gender + " " + Util.getGender(mSelectedPlan.rxPatient.sex);
                    }
                }
                payerGenderTv.setText(gender);

                // Address parts are joined in the order address1, address2, city, state, zip, e.g.
                // "A1", "C", "S", "Z" give "A1, C, S, Z".
                String address = "";
                if (mSelectedPlan.rxPatient.address1 != null) {
                    address = mSelectedPlan.rxPatient.address1;
                }

                if (mSelectedPlan.rxPatient.address2 != null) {
                    address = address + " " + mSelectedPlan.rxPatient.address2;
                }

                if (mSelectedPlan.rxPatient.city != null && !mSelectedPlan.rxPatient.city.isEmpty()) {
                    if (address.isEmpty()) {
                        address = mSelectedPlan.rxPatient.city;
                    } else {
                        address = address + ", " + mSelectedPlan.rxPatient.city;
                    }
                }

                if (mSelectedPlan.rxPatient.state != null && !mSelectedPlan.rxPatient.state.isEmpty()) {
                    address = address + ", " + mSelectedPlan.rxPatient.state;

                }

                if (mSelectedPlan.rxPatient.zip != null && !mSelectedPlan.rxPatient.zip.isEmpty()) {
                    address = address + ", " + mSelectedPlan.rxPatient.zip;
                }


                payerAddressTv.setText(address);

            }
            DialogUtil.show(dialog, getActivity());
        }
    }


    /**
     * Loads strengths for the picked medicine; medType is "0" for option 0 and "1" otherwise, and
     * the callback runs after MedicineStrengthModel is filled.
     */
    private void getMedicineStrengthAPI() {

        String medType = medicineFrom == 0 ? "0" : "1";
        ERXUtils.getInstance().getMedStrength(getAct(), mSelectMedStrengths, mSelectedMedicine, mPatientId, medType, true, () -> {
            String code = "" + MedicineStrengthModel.getInstance().response.code;
            // Code "0" with data fills the spinner and keeps the list for the change-medication
            // link; an empty list leaves the old spinner items untouched.
            if (code.equalsIgnoreCase("0")) {
                if (MedicineStrengthModel.getInstance().response.data != null && !MedicineStrengthModel.getInstance().response.data.isEmpty()) {
                    // if normal strength
                    mBackUpStrengthList = MedicineStrengthModel.getInstance().response.data;
                    populateStrengthSpinner(MedicineStrengthModel.getInstance().response.data);
                }
            } else if (code.equalsIgnoreCase("-5")) {
                String errorMessage;
                // first strength carries the message to display
                Strength defaultStrength = null;
                if (MedicineStrengthModel.getInstance().response.data != null && !MedicineStrengthModel.getInstance().response.data.isEmpty()) {
                    defaultStrength = MedicineStrengthModel.getInstance().response.data.get(0);
                }

                if (!pidForDeny.isEmpty()) {
                    // for DNFT warning
                    if (defaultStrength != null && defaultStrength.ndc != null) {
                        errorMessage = defaultStrength.strength;
                        DialogUtil.showInformationDialog(getActivity(), "Info!", errorMessage, v -> {
                        });
                    }
                } else {
                    if (defaultStrength != null && defaultStrength.strength != null) {
                        errorMessage = defaultStrength.strength;
                        DialogUtil.showInformationDialog(getActivity(), "Info!", errorMessage, v -> {
                        });
                    }
                }
            }
        });
    }

    /*Alert Dialog*/
    private void showStrengthDialog(String title, String text) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(text);

        dialogBuilder.setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
            dialog.dismiss();
            mSearchMedAutoTv.setText(NONE);
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.tv_search_medication);
        });

        dialogBuilder.setPositiveButton("Yes", (dialog, id) -> {
            dialog.cancel();
            dialog.dismiss();
            popupBackDefault();
            MedUtil.invokeControlSubstance(getAct(), mNavigationDirection, NONE);
        });
        AlertDialog alertDialog = dialogBuilder.create();
        DialogUtil.show(alertDialog, getAct());
    }


    /**
     * The old strength is cleared before new items are set, so no value from an earlier medicine
     * survives a new list.
     */
    private void populateStrengthSpinner(final ArrayList<Strength> dataList) {
        // reset strength information
        resetStrengthText();
        ArrayList<SpinnerItem> itemList = MedUtil.getStrengthSpinnerData(dataList, true);
        SpinnerUtil.setSpinnerAdapter(getAct(), mStrengthSp, itemList, spinnerItem -> {
            Strength dto = (Strength) spinnerItem.dataItem;
            if (dto != null) {
                mSelectStrengthObj = dto;
                populateMedStrength(dto);
                mSelectRxCUI = dto.rxCui;
            }
        });
    }

    /**
     * New medications with a refusal record need the user's acceptance first; declining clears the
     * strength fields instead of applying the pick.
     */
    private void populateMedStrength(Strength dto) {
        if (isNewMed() && dto.refused != null) {
            MedUtil.invokeMedRefusalChk(getAct(), dto, result -> {
                if (DialogUtil.isAccept(result)) {
                    populateStrength(dto);
                } else {
                    resetStrengthText();
                }
            });
        } else {
            populateStrength(dto);
        }
    }

    /**
     * Clears the strength text and every value derived from a strength; mSelectedNDC is set to a
     * literal empty string rather than NONE.
     */
    private void resetStrengthText() {
        mStrengthSp.setText("");
        mSelectedStrength = NONE;
        mSelectedStrengthLegendStatus = NONE;
        mSelectedNDC = "";
        mStrenghtRecopId = NONE;
    }

    /**
     * An entry without an NDC keeps the previous mSelectedNDC, while the rcopia id is always
     * replaced, with an empty value when the entry has none.
     */
    private void populateStrength(final Strength dto) {
        mSelectedStrength = dto.strength;
        mSelectedStrengthLegendStatus = dto.legendStatus;
        if (dto.ndc != null) {
            mSelectedNDC = dto.ndc;
        }
        mStrenghtRecopId = TextUtils.getValidText(dto.rcopiaId);

        // The placeholder item contains "Select"; only a real strength is copied onto the
        // prescription and moves the screen on.
        if (!mSelectedStrength.contains("Select")) {
            mSelectedStrength = dto.strength;
            mSelectedStrengthLegendStatus = dto.legendStatus;
            mSelectedPrescription.strength = mSelectedStrength;
            mSelectedPrescription.drugDesc = dto.drugDesc;
            mSelectedPrescription.brandName = dto.brandName;
            mSelectedPrescription.genericName = dto.genericName;
            mSelectedPrescription.form = dto.form;
            mSelectedPrescription.ndc = mSelectedNDC;
            // dsMatched is set only for normal searches; a medication opened from the add-erx
            // screen keeps its own value.
            if (ERXUtils.medFromAddErx == null) {
                mSelectedPrescription.dsMatched = true;
            }
            if (medicineFrom == 0) {
                // With coverage permission the summary is drawn through loadMedicationInfo, which
                // also starts the coverage request; without it the choice is saved to preferences
                // and shown directly.
                if (GlobalACLModel.getInstance().isCoverageDetailView()) {
                    loadMedicationInfo();
                } else {
                    DocToMeApplication.prefs.setSelectedERXMed(mSelectedPrescription.drug);
                    DocToMeApplication.prefs.setSelectedERXStrength(mSelectedStrength);
                    DocToMeApplication.prefs.setSearchedERXDesc(mSelectedPrescription.drugDesc);
                    DocToMeApplication.prefs.setSearchedERXBrand(mSelectedPrescription.brandName);
                    DocToMeApplication.prefs.setSearchedERXForm(mSelectedPrescription.form);
                    DocToMeApplication.prefs.setSearchedERXGenericName(mSelectedPrescription.genericName);
                    DocToMeApplication.prefs.setSearchDrugCode(mSelectedPrescription.rxnormDrugcode);
                    mSelectedPrescription.displayNameFormatted = DocToMeApplication.prefs.getSelectedERXMed();
                    setSelectedMedication(DocToMeApplication.prefs.getSelectedERXMed()
                            , NONE, DocToMeApplication.prefs.getSelectedERXStrength(), true);
                    toggleSearchPanel(false);
                }
            }
            invokeMedFormList();
        }
    }

    /**
     * Loads form lists for the strength object's rcopia id and does nothing when no strength
     * object is set.
     */
    private void invokeFormList() {
        if (mSelectStrengthObj != null) {
            MedicationFormList.getInstance().loadLists(getAct(), getPid(), mSelectStrengthObj.rcopiaId);
        }
    }

    /**
     * Same loading as invokeFormList but keyed by mStrenghtRecopId, which may be empty after a
     * reset.
     */
    private void invokeMedFormList() {
        MedicationFormList.getInstance().loadLists(getAct(), getPid(), mStrenghtRecopId);
    }

    private String getPid() {
        return mSelectedPatient != null ? mSelectedPatient.pid : NONE;
    }

    /**
     * OTC strengths get a suffix, e.g. strength "10 mg" with an OTC legend status is shown as "10
     * mg [OTC]".
     */
    private void loadMedicationInfo() {
        if (mSelectedPrescription != null && mSelectedPrescription.drug != null) {
            String strength = mSelectedStrength;
            // only when legend key = OTC
            if (MedUtil.isLegendStatusOtc(mSelectedStrengthLegendStatus)) {
                strength = mSelectedStrength + " [OTC]";
            }
            updateMedSelectView(mSelectedPrescription.drug, strength);
        }
    }

    /**
     * Draws the selected-medication summary; an existing displayNameFormatted wins over the
     * medicine argument, and otherwise the argument is stored there for later calls.
     */
    private void setSelectedMedication(String medicine, String drugCode, String strength, boolean auth) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = medicine;

        if (TextUtils.isTextValid(mSelectedPrescription.displayNameFormatted)) {
            text = mSelectedPrescription.displayNameFormatted;
        } else {
            mSelectedPrescription.displayNameFormatted = text;
        }

        builder.append(TextUtils.getDiffClrSpanStr("Prescription: ", Color.BLACK));
        builder.append(" ").append(TextUtils.getDiffClrSpanStr(text, Color.GRAY)).append(" ");
        // The schedule text is appended in red after the name; the drug code falls back to the
        // picked RxCUI and is shown in square brackets when valid.
        builder.append(TextUtils.getDiffClrSpanStr(mSelectScheduleStr, Color.RED));

        if (!TextUtils.isTextValid(drugCode)) {
            drugCode = mSelectRxCUI;
        }

        if (TextUtils.isTextValid(drugCode)) {
            builder.append(SPACE);
            builder.append("[").append(drugCode).append("]");
        }
        mAQuery.id(R.id.tvSelectedName).getTextView().setText(builder, TextView.BufferType.SPANNABLE);

        mSearchMedAutoTv.setText(TextUtils.getErxDifferentFontText("", text));

        // The strength line changes only for valid text, so an empty strength leaves the previous
        // strength on screen.
        if (TextUtils.isTextValid(strength)) {
            mAQuery.id(R.id.tvSelectedStrength).getTextView().setText(TextUtils.getDifferentFontText("Strength: ", strength));
        }

        if (mSelectedPrescription.isForBulk) {
            goneView(mAQuery, R.id.tvChangeMedications);
        } else {
            // Change medication reopens the search, restores the kept strength list, drops the
            // strength object and cached coverage, hides coverage sections and opens the keyboard.
            mAQuery.id(R.id.tvChangeMedications).visible().getTextView().setOnClickListener(view -> {
                toggleSearchPanel(true);
                if (mBackUpStrengthList != null && !mBackUpStrengthList.isEmpty()) {
                    populateStrengthSpinner(mBackUpStrengthList);
                }
                mSelectStrengthObj = null;
                FormularyCoverageModel.getInstance().onClearData();
                hideAllViews();
                mSearchMedAutoTv.setFocusable(true);
                KeyBoardUtil.showKeyBoardExplicitly(getAct(), mSearchMedAutoTv);
            });
        }

        // With coverage permission the coverage reload is posted to the UI handler, so it starts
        // after the current UI work finishes.
        if (GlobalACLModel.getInstance().isCoverageDetailView()) {
            mUiHandler.post(() -> getFormularyMedicationsAPI(mSelectedNDC));
        }
    }

    /**
     * Starts CoverageDetailTask for the given NDC; its onPostExecute fills the coverage sections
     * when the result is valid.
     */
    private void getFormularyMedicationsAPI(String ndc) {
        CoverageDetailTask task = new CoverageDetailTask(getAct(), ndc);
        task.execute();
        ServiceProgressDialog.showDialogNotCancelable(getAct());
    }

    public void getCoverageDetailsCallBack(Object object, Object model) {
        FormularyCoverageModel.getInstance().setList((FormularyCoverageModel) model);

        // Only a valid code with data leads to drawing; otherwise the previous sections stay as
        // they are.
        if (ServiceUtil.isValidCode(FormularyCoverageModel.getInstance().response.code) && FormularyCoverageModel.getInstance().response.data != null) {
            setCopayAlternativeAdapter(getAct());
        }
    }

    /**
     * Draws coverage from FormularyCoverageModel: everything is hidden first, then each section
     * reappears only when it has data, and nothing happens without a valid activity.
     */
    private void setCopayAlternativeAdapter(FragmentActivity compatActivity) {
        if (compatActivity != null && !isNotValidAct()) {
            hideAllViews();

            if (FormularyCoverageModel.getInstance().response.data != null && FormularyCoverageModel.getInstance().response.data.coverage != null) {
                // Formulary Status
                if (TextUtils.isTextValid(FormularyCoverageModel.getInstance().response.data.coverage.formularyStatus)) {
                    ListItemUtil.showViews(mFormularyHeaderTv, mFormularyStatusTv);
                    mFormularyStatusTv.setText(FormularyCoverageModel.getInstance().response.data.coverage.formularyStatus);
                } else {
                    mFormularyHeaderTv.setVisibility(View.GONE);
                    mFormularyStatusTv.setVisibility(View.GONE);
                }

                // Copay for Plan
                if (FormularyCoverageModel.getInstance().response.data.coverage.copay != null
                        && FormularyCoverageModel.getInstance().response.data.coverage.copay.payerCopay != null
                        && !FormularyCoverageModel.getInstance().response.data.coverage.copay.payerCopay.isEmpty()) {
                    ListItemUtil.showViews(mCopayHeaderTv, mCopayListView);
                    CopayListAdapter mAdapter = new CopayListAdapter(FormularyCoverageModel.getInstance().response.data.coverage.copay.payerCopay);
                    ERXUtils.setRecyclerSetting(getActivity(), mCopayListView);
                    mCopayListView.setAdapter(mAdapter);
                } else {
                    mCopayHeaderTv.setVisibility(View.GONE);
                    mCopayListView.setVisibility(View.GONE);
                }

                // Coverage restrictions
                mIsPriorAuth = false;
                if (ListUtil.isValidList(FormularyCoverageModel.getInstance().response.data.coverage.restrictionList)) {
                    showViews(mRestrictionsPanelLl, mRestrictionHeaderTv); // show panel
                    mRestrictionsPanelLl.removeAllViews();  // remove all view before adding a new
                    // Each restriction adds a title row, then one bulleted row per text line, or a
                    // single link row when there is no text but a valid url.
                    for (FormularyCoverageModel.Restrictions dto : FormularyCoverageModel.getInstance().response.data.coverage.restrictionList) {
                        addNewRestrictionRow(compatActivity, dto.title, dto.code, true, false, NONE, null, mRestrictionsPanelLl);
                        if (!mIsPriorAuth) {
                            mIsPriorAuth = TextUtils.areTwoStrEqIgnore(dto.code, "PA");
                        }
                        if (ListUtil.isValidList(dto.text)) {
                            // each text description
                            for (String text : dto.text) {
                                addNewRestrictionRow(compatActivity, text, dto.code, false, false, NONE, null, mRestrictionsPanelLl);
                            }
                        } else {
                            // if url is part of text
                            if (TextUtils.isValidValues(dto.url)) {
                                addNewRestrictionRow(compatActivity, dto.url, dto.code, false, true, dto.url, null, mRestrictionsPanelLl);
                            }
                        }
                    }

                    // The panel is flipped once after building, so the header wording follows
                    // whatever state the panel ends in.
                    toggleCoverageRest();

                }

                // Copay Alternatives
                if (FormularyCoverageModel.getInstance().response.data.alternatives != null && !FormularyCoverageModel.getInstance().response.data.alternatives.isEmpty()) {
                    ListItemUtil.showViews(mAlternativeHeaderTv, mAlternativeListView);
                    AlternativeMedicationListAdapter mAdapter = new AlternativeMedicationListAdapter(FormularyCoverageModel.getInstance().response.data.alternatives);
                    ERXUtils.setRecyclerSetting(compatActivity, mAlternativeListView);
                    mAlternativeListView.setAdapter(mAdapter);
                } else {
                    mAlternativeHeaderTv.setVisibility(View.GONE);
                    mAlternativeListView.setVisibility(View.GONE);
                }
            }

            // scroll to top
            mErxParentScroll.scrollTo(0, 0);

            // Alternatives Theraputic
            if (FormularyCoverageModel.getInstance().response.data != null &&
                    FormularyCoverageModel.getInstance().response.data.theropeuticAlternatives != null && !FormularyCoverageModel.getInstance().response.data.theropeuticAlternatives.isEmpty()) {
                ListItemUtil.showViews(mTherapeuticHeaderTv, mTherapeuticListView);
                TherapeuticListAdapter mAdapter = new TherapeuticListAdapter(FormularyCoverageModel.getInstance().response.data.theropeuticAlternatives);
                ERXUtils.setRecyclerSetting(compatActivity, mTherapeuticListView);
                mTherapeuticListView.setAdapter(mAdapter);
            } else {
                mTherapeuticHeaderTv.setVisibility(View.GONE);
                mTherapeuticListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an age-limit phrase, e.g. minimum "18" and maximum "65" with unit "years" give "Must
     * be between 18 years and 65 years"; with only a minimum it reads "Must be over 18 years", and
     * with neither it is empty.
     */
    private String getAgeRestrictionCustomString(FormularyCoverageModel.AgeLimitRestrictions dto) {
        String res = "";
        String minUnit = "";
        String maxUnit = "";

        if (!TextUtils.getFormatText(dto.minimumAgeUnit).isEmpty()) {
            minUnit = dto.minimumAgeUnit;
        }
        if (!TextUtils.getFormatText(dto.maximumAgeUnit).isEmpty()) {
            maxUnit = dto.maximumAgeUnit;
        }

        if (!TextUtils.getFormatText(dto.minimumAge).isEmpty() && !TextUtils.getFormatText(dto.maximumAge).isEmpty()) {
            res = "Must be between " + dto.minimumAge + " " + minUnit + " and " + dto.maximumAge + " " + maxUnit;
        } else if (!TextUtils.getFormatText(dto.minimumAge).isEmpty()) {
            res = "Must be over " + dto.minimumAge + " " + minUnit;
        } else if (!TextUtils.getFormatText(dto.maximumAge).isEmpty()) {
            res = "Must be under " + dto.maximumAge + " " + maxUnit;
        }
        return res;
    }

    /**
     * Hides every coverage section so a redraw or a new medication starts empty.
     */
    private void hideAllViews() {
        ListItemUtil.goneViews(mFormularyHeaderTv, mFormularyStatusTv, mCopayHeaderTv, mCopayListView, mAlternativeHeaderTv, mAlternativeListView,
                mTherapeuticHeaderTv, mTherapeuticListView, mRestrictionsPanelLl, mRestrictionHeaderTv);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Medication", mSelectedPatient, false);
    }

    /**
     * Reads a response whose "response" and "data" members are nested JSON, mapping each item's
     * "title" to a "name" entry; on any parse error it logs and returns the items read so far.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String responseData) {
        ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
        try {
            String responseValue = new JSONObject(responseData).getString("response");
            String responseArray = new JSONObject(responseValue).getString("data");
            final JSONArray outerArray = new JSONArray(responseArray);
            for (int att = 0; att < outerArray.length(); att++) {
                JSONObject innerObject = outerArray.getJSONObject(att);
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", innerObject.getString("title"));
                resultList.add(map);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return resultList;
    }

    /*Transform the data from api response to Expandable recycle view load*/
    private ArrayList<AlternativeRecycleSection> transformAlternativeStrengthData() {
        ArrayList<AlternativeRecycleSection> list = new ArrayList<>();
        int size = FormularyCoverageModel.getInstance().response.data.alternatives.size();
        for (int pos = 0; pos < size; pos++) {
            FormularyCoverageModel.AlternativeData dto = FormularyCoverageModel.getInstance().response.data.alternatives.get(pos);
            AlternativeRecycleSection section = dto.alternativeDetails != null ?
                    new AlternativeRecycleSection(dto.displayName, dto.alternativeDetails, dto.warningList, dto.coPayList) :
                    new AlternativeRecycleSection(dto.displayName, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

            list.add(section);
        }
        return list;
    }

    /**
     * Looks up the full medication for an RxCUI and rewrites mSelectedPrescription from it, then
     * redraws the summary, which reloads coverage; on an invalid code or no data nothing changes.
     */
    private void callRxCuiService(final String rxCui) {
        MedUtil.getInstance().performRxCui(getAct(), rxCui, mPatientId, () -> {
            if (ServiceUtil.isValidCode(RxCuiPrescriptionModel.getInstance().response.code) && RxCuiPrescriptionModel.getInstance().response.data != null) {
                RxCuiPrescriptionModel.RxCuiMed data = RxCuiPrescriptionModel.getInstance().response.data;
                mSelectedPrescription.drug = TextUtils.getValidText(data.drugName);
                mSelectedPrescription.genericDrugName = TextUtils.getValidText(data.genericProductName);
                mSelectedPrescription.strength = TextUtils.getValidText(data.strengthDescription);
                mSelectedPrescription.form = TextUtils.getValidText(data.doseFormDescription);
                mSelectedPrescription.route = TextUtils.getValidText(data.routeDescription);
                mSelectedPrescription.dispense = TextUtils.getValidText(data.dispenseUnitDescription);
                mSelectedPrescription.dispenseUnitId = TextUtils.getValidText(data.dispenseUnitId);
                mSelectedPrescription.rcopiaId = TextUtils.getValidText(data.rcopiaID);

                // The original-response description replaces drugDesc and medicine, and its brand
                // name replaces brandName.
                if (data.originalResponse != null) {
                    String drugDesc = TextUtils.getValidText(data.originalResponse.firstDataBankMedIDDescription);
                    mSelectedPrescription.drugDesc = drugDesc;
                    mSelectedPrescription.medicine = drugDesc;
                    mSelectedPrescription.brandName = TextUtils.getValidText(data.originalResponse.brandName);
                }

                String strength = "";

                if (data.strengthDescription != null && !data.strengthDescription.isEmpty()) {
                    strength = data.strengthDescription;
                    mSelectedPrescription.strength = strength;
                }
                // create strength object for edit
                Strength obj = new Strength();
                obj.strength = strength;
                obj.rcopiaId = data.rcopiaID;
                obj.rxCui = data.rXCUI;
                if (data.isValidOrgResp()) {
                    obj.legendStatus = TextUtils.getValidText(data.originalResponse.legendStatus);
                    obj.brandType = TextUtils.getValidText(data.originalResponse.brandType);
                    obj.brandName= TextUtils.getValidText(data.originalResponse.brandName);
                    obj.genericName= TextUtils.getValidText(data.originalResponse.genericName);
                }
                mBackUpStrengthList = new ArrayList<>();
                mBackUpStrengthList.add(obj);
                mSelectStrengthObj = obj;

                // The saved search name is the drug with the strength text removed, e.g. drug "X
                // 10 mg" and strength "10 mg" store "X ".
                if (mSelectedPrescription != null && mSelectedPrescription.drug != null) {
                    String drugName = mSelectedPrescription.drug.replace(strength, NONE);
                    DocToMeApplication.prefs.setSearchedERX(drugName);
                }

                DocToMeApplication.prefs.setSearchedERXStrength(strength);
                if (data.lexiGenProductId != null) {
                    mSelectedPrescription.lexiGenProductId = data.lexiGenProductId;
                }
                if (data.lexiDrugSynId != null) {
                    mSelectedPrescription.lexiDrugSynId = data.lexiDrugSynId;
                }
                if (data.lexiSynonymTypeId != null) {
                    mSelectedPrescription.lexiSynonymTypeId = data.lexiSynonymTypeId;
                }
                if (data.dispenseUnitId != null) {
                    mSelectedPrescription.dispenseUnitId = data.dispenseUnitId;
                }

                if (isTextValid(data.representativeNDC)) {
                    mSelectedPrescription.ndc = data.representativeNDC;
                }

                // A valid rcopia id from the lookup is copied to the prescription, the coverage
                // key field and the strength object so all three agree.
                if (TextUtils.isValidValues(data.rcopiaID)) {
                    mSelectedPrescription.rcopiaId = data.rcopiaID;
                    mStrenghtRecopId = mSelectedPrescription.rcopiaId;
                    if (mSelectStrengthObj != null) {
                        mSelectStrengthObj.rcopiaId = mSelectedPrescription.rcopiaId;
                    }
                }
                // Display name is drug, then "(generic)" if present, then strength and dose form,
                // joined by SPACE, e.g. "X (Y) 10 mg tablet".
                String medicineText = mSelectedPrescription.drug;
                if (TextUtils.isTextValid(mSelectedPrescription.genericDrugName)) {
                    medicineText = medicineText + SPACE + "(" + mSelectedPrescription.genericDrugName + ")";
                }

                if (TextUtils.isTextValid(data.strengthDescription)) {
                    medicineText = medicineText + SPACE + data.strengthDescription;
                }

                if (TextUtils.isTextValid(data.doseFormDescription)) {
                    medicineText = medicineText + SPACE + data.doseFormDescription;
                }
                mSelectedPrescription.displayNameFormatted = medicineText;
                // The description is "brand strength form" when generic and brand names match,
                // otherwise "brand (generic) strength form", and it replaces the display name when
                // the two differ.
                if (data.isValidOrgResp()) {
                    if (isEqualStr(data.originalResponse.genericName, data.originalResponse.brandName)) {
                        mSelectedPrescription.drugDesc = data.originalResponse.brandName + SPACE +
                                data.originalResponse.strength + SPACE + data.originalResponse.form;
                    } else {
                        mSelectedPrescription.drugDesc = data.originalResponse.brandName + " (" +
                                data.originalResponse.genericName + ") " + data.originalResponse.strength + SPACE + data.originalResponse.form;
                    }
                    if (!isEqualStr(mSelectedPrescription.displayNameFormatted, mSelectedPrescription.drugDesc)) {
                        mSelectedPrescription.displayNameFormatted = mSelectedPrescription.drugDesc;
                    }
                }
                setSelectedMedication(medicineText, NONE, DocToMeApplication.prefs.getSearchedERXStrength(), true);
            }
        });
    }

    /**
     * Lists coverage alternatives with numbered names and bulleted warnings, copays and relative
     * costs; tapping one, once confirmed, makes it the selected medication.
     */
    public class AlternativeMedicationListAdapter extends RecyclerView.Adapter<AlternativeMedicationListAdapter.AlternativeViewHolder> {

        ArrayList<FormularyCoverageModel.AlternativeData> mData;

        public AlternativeMedicationListAdapter(ArrayList<FormularyCoverageModel.AlternativeData> mData) {
            this.mData = mData;
        }

        @Override
        public AlternativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.payer_alter_list_item, parent, false);
            return new AlternativeViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final AlternativeViewHolder rowHolder, int position) {
            final FormularyCoverageModel.AlternativeData dto = mData.get(position);
            rowHolder.tvCount.setVisibility(View.VISIBLE);
            rowHolder.tvCount.setText(position + 1 + ".");
            String medName = TextUtils.getValidText(dto.fullDescription);
            rowHolder.tvMedName.setText(medName);
            // Formulary Status
            if (ListUtil.isValidList(dto.warningList)) {
                showViews(rowHolder.llFormularyStatus);
                String warnings = NONE;
                for (FormularyCoverageModel.TherapeuticAltMedWarningList warn : dto.warningList) {
                    warnings = Util.appendNewHtmlLine(warnings) + "&#9675; " + warn.warningText;
                }
                rowHolder.tvFormularyStatus.setText(TextUtils.fromHtml(warnings));
            } else {
                goneViews(rowHolder.llFormularyStatus);
            }

            // Copay Details
            if (ListUtil.isValidList(dto.coPayList)) {
                showViews(rowHolder.llCopayDetail);
                String coPays = NONE;
                for (FormularyCoverageModel.TherapeuticAltMedCoPayList copay : dto.coPayList) {
                    coPays = Util.appendNewHtmlLine(coPays) + "&#9675; " + copay.coPayDescription;
                }
                rowHolder.tvCopayDetail.setText(TextUtils.fromHtml(coPays));
            } else {
                goneViews(rowHolder.llCopayDetail);
            }

            // Rel. Cost Details
            if (ListUtil.isValidList(dto.relativeCostList)) {
                showViews(rowHolder.llRelativeDetail);
                String relCost = NONE;
                for (FormularyCoverageModel.RelativeCost alt : dto.relativeCostList) {
                    relCost = Util.appendNewHtmlLine(relCost) + "&#9675; " + alt.relativeCostDescription;
                }
                rowHolder.tvRelatCostDetail.setText(TextUtils.fromHtml(relCost));
            } else {
                goneViews(rowHolder.llRelativeDetail);
            }

            rowHolder.itemView.setOnClickListener(view -> DialogUtil.showConformationDialog(getActivity(), "Confirmation!"
                    , "Do you really want to select this medication?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int id) {
                            // Only choice 0 of the confirmation acts; the alternative's full
                            // description fills drug, strength and description until the RxCUI
                            // lookup (first CUI only) replaces them.
                            if (id == 0) {
                                mIsMedChanged = true;
                                if (dto.ndc != null) {
                                    mSelectedNDC = dto.ndc;
                                }
                                initMed();
                                mSelectedPrescription.drug = dto.fullDescription;
                                mSelectedPrescription.strength = dto.fullDescription;
                                mSelectedPrescription.drugDesc = dto.fullDescription;
                                mSelectedPrescription.brandName = dto.brandName;
                                mSelectedPrescription.genericName = dto.genericName;
                                mSelectedPrescription.legendStatus = dto.legendStatus;
                                mSelectedStrengthLegendStatus = dto.legendStatus;
                                if (ListUtil.isValidList(dto.rxNormCuiList)) {
                                    callRxCuiService(dto.rxNormCuiList.get(0).rxNormCui);
                                }
                            }
                        }
                    }));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class AlternativeViewHolder extends RecyclerView.ViewHolder {
            TextView tvCount;
            TextView tvMedName;
            TextView tvFormularyStatus;
            TextView tvCopayDetail;
            TextView tvRelatCostDetail;
            LinearLayout llFormularyStatus;
            LinearLayout llCopayDetail;
            LinearLayout llRelativeDetail;

            public AlternativeViewHolder(View itemView) {
                super(itemView);
                tvCount = ListItemUtil.getTV(itemView, R.id.tvAlternateCount);
                tvMedName = ListItemUtil.getTV(itemView, R.id.tv_med_name);

                tvFormularyStatus = ListItemUtil.getTV(itemView, R.id.tv_formulary_val);
                tvCopayDetail = ListItemUtil.getTV(itemView, R.id.tv_copay_val);
                tvRelatCostDetail = ListItemUtil.getTV(itemView, R.id.tv_relative_val);

                llFormularyStatus = ListItemUtil.getLinearLayout(itemView, R.id.ll_formulary_status);
                llCopayDetail = ListItemUtil.getLinearLayout(itemView, R.id.ll_copay_detail);
                llRelativeDetail = ListItemUtil.getLinearLayout(itemView, R.id.ll_relativ_detail);
            }
        }
    }

    /**
     * Adds one restriction line to layout: descriptions get a grey bullet and HTML text with a
     * 10-pixel left margin, and url lines are coloured as links.
     */
    private void addNewRestrictionRow(final FragmentActivity compatActivity, String name, String code, boolean isRestriction, boolean isURL, final String url, final FormularyCoverageModel.StepMedicationRestrictions dto, LinearLayout layout) {
        // parent view - horizontal inflating
        LinearLayout.LayoutParams rowParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout horizontalLayoutParent = new LinearLayout(compatActivity);
        horizontalLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayoutParent.setGravity(Gravity.TOP | Gravity.LEFT);
        horizontalLayoutParent.setLayoutParams(rowParent);

        // bullet point image adding into horizontal linear parent
        ImageView bulletImage = new ImageView(compatActivity);
        LinearLayout.LayoutParams paramsBullet = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsBullet.setMargins(getDimension(com.intuit.sdp.R.dimen._15sdp), getDimension(com.intuit.sdp.R.dimen._5sdp), getDimension(com.intuit.sdp.R.dimen._5sdp), 0);
        bulletImage.setBackgroundResource(R.drawable.dot_grey);
        bulletImage.setImageTintList(ColorStateList.valueOf(getColor(com.zaltero.sdk.R.color.black)));
        bulletImage.setLayoutParams(paramsBullet);
        if (!isRestriction) {
            horizontalLayoutParent.addView(bulletImage); // add dot before description only
        }

        // create description text view
        final TextView descriptionText = new TextView(compatActivity);
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // text formatting
        if (isRestriction) {
            descriptionText.setText(name + Constants.COLON_SPACE);
            textParams.setMargins(0, 0, 0, 0);
            descriptionText.setLayoutParams(textParams);
            descriptionText.setTextAppearance(compatActivity, R.style.listItemTitle);
            descriptionText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            descriptionText.setTextAppearance(compatActivity, R.style.listItemBelowTitle);
            textParams.setMargins(10, 0, 0, 0);
            descriptionText.setLayoutParams(textParams);
            descriptionText.setText(TextUtils.fromHtml(name)); // adding html version to view


            if (isURL) {
                descriptionText.setTextColor(ContextCompat.getColor(compatActivity, R.color.link_color));
                // A valid url opens a browser chooser; otherwise the tap asks to select the step
                // medication in dto and either looks up its RxCUI, treating empty or "0" as none,
                // or reloads coverage by its NDC.
                descriptionText.setOnClickListener(v -> {
                    try {
                        // if string contain url then open browser or perform click action
                        if (TextUtils.isValidValues(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Choose browser of your choice"));
                        } else {
                            DialogUtil.showConformationDialog(compatActivity, "Confirmation!", "Do you really want to select this medication?", new DialogOptionCallBack() {
                                @Override
                                public void passClickedPosition(int position) {
                                    if (position == 0) {
                                        // use the selected ndc and get formulary
                                        if (dto.ndc != null) {
                                            mSelectedNDC = dto.ndc;
                                        }
                                        initMed();
                                        mSelectedPrescription.drug = dto.displayName;
                                        // empty data
                                        RxCuiPrescriptionModel.getInstance().response.data = null;
                                        if (dto.rxCUI != null && !dto.rxCUI.isEmpty() && !dto.rxCUI.equalsIgnoreCase("0")) {
                                            callRxCuiService(dto.rxCUI);
                                        } else {
                                            getFormularyMedicationsAPI(mSelectedNDC);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });
            }
            horizontalLayoutParent.addView(descriptionText);
            layout.addView(horizontalLayoutParent, rowParent);
        }
    }

    /**
     * Creates the prescription only when missing; an existing one is reused, so fields a caller
     * does not overwrite keep their earlier values.
     */
    public void initMed() {
        if (mSelectedPrescription == null) {
            mSelectedPrescription = new ERXMedication();
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * Requests medicine details by name, strength and rcopia id for the patient pid or deny-flow
     * pid; the reply goes to getDispenseUnitCallBack by name.
     */
    private void getMedicationInfo(String medName, String medStrength, String rcopiaId) {
        mErxService.getMedInfo(medName, medStrength, rcopiaId,
                mSelectedPatient != null ? mSelectedPatient.pid : TextUtils.getValidText(pidForDeny), NONE, new CallBack(this, "getDispenseUnitCallBack"), false);
    }

    /**
     * Code "0" with a dose name saves and shows the returned drug and strength; code "0" without
     * one shows the server message, and any other code does nothing.
     */
    public void getDispenseUnitCallBack(Object object, Object model) {
        DispenseUnitModel.getInstance().setList((DispenseUnitModel) model);
        String code = "" + DispenseUnitModel.getInstance().response.code;
        String message = "" + DispenseUnitModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            if (DispenseUnitModel.getInstance().response.data != null && DispenseUnitModel.getInstance().response.data.doseName != null) {
                DispenseUnitModel.DispenseUnit dispenseUnit = DispenseUnitModel.getInstance().response.data;
                String medicineName = "";
                String medStrength = "";
                if (dispenseUnit.drugName != null) {
                    medicineName = dispenseUnit.drugName;
                }
                if (dispenseUnit.strengthName != null) {
                    medStrength = dispenseUnit.strengthName;
                }
                DocToMeApplication.prefs.setSearchedERX(medicineName);
                DocToMeApplication.prefs.setSearchedERXStrength(medStrength);
                mSelectedPrescription.displayNameFormatted = medicineName;
                setSelectedMedication(medicineName, NONE, medStrength, true);
                toggleSearchPanel(false);


            } else {
                ToastUtil.getInstance().showToastMsg(getActivity(), message);
            }
        }
    }

    /**
     * Stores the drug name as the display name before drawing, so setSelectedMedication shows it
     * rather than an older display name.
     */
    private void updateMedSelectView(String drugName, String strength) {
        mSelectedPrescription.displayNameFormatted = drugName;
        setSelectedMedication(drugName, NONE, strength, true);
        toggleSearchPanel(false);
    }

    /**
     * Patient summary's dosespotId when the summary holds a valid patient, otherwise NONE; it is
     * one of the coverage URL values.
     */
    private String getDosespotId() {
        return PatientSummaryModel.getInstance().isValidPatient() ?
                PatientSummaryModel.getInstance().response.data.patient.dosespotId : NONE;
    }

    /**
     * Shows retail, mail-order, LTC and specialty status with underscores turned into spaces, e.g.
     * "NOT_COVERED" reads "NOT COVERED"; without status it shows the no-eligibility notice.
     */
    private void updateEligStatusView() {
        if (mSelectedPlan != null && mSelectedPlan.eligibilityStatus != null) {
            showView(mAQuery, R.id.ll_eligibility_data);
            if (mSelectedPlan.eligibilityStatus.pharmBenefitRetail != null) {
                mAQuery.id(R.id.tv_retail).text(TextUtils.getDifferentFontText("Retail" + Constants.COLON_SPACE,
                        TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitRetail.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder != null) {
                mAQuery.id(R.id.tv_mail).text(TextUtils.getDifferentFontText(ERXUtils.MAIL_ORDER + Constants.COLON_SPACE,
                        TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitLTC != null) {
                mAQuery.id(R.id.tv_ltc).text(TextUtils.getDifferentFontText("LTC" + Constants.COLON_SPACE,
                        TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitLTC.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality != null) {
                mAQuery.id(R.id.tv_speciality).text(TextUtils.getDifferentFontText("Speciality" + Constants.COLON_SPACE,
                        TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality.coverageStatus)));
            }
        } else {
            mAQuery.id(R.id.tv_eligibility_title).text("Eligibility:");
            showView(mAQuery, R.id.tv_no_eligibility);
        }
    }

    /**
     * Group header for an alternative; expanding and collapsing swap the arrow icon after the base
     * class changes state.
     */
    public class AlternativeGroupHolder extends GroupViewHolder {

        private final TextView tvSectionTitle;
        private final ImageView imgIndicator;

        public AlternativeGroupHolder(View itemView) {
            super(itemView);
            tvSectionTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            imgIndicator = (ImageView) itemView.findViewById(R.id.imgGroupIndicator);
        }

        public void setGroupTitle(ExpandableGroup rData) {
            tvSectionTitle.setText(rData.getTitle());
        }

        @Override
        public void expand() {
            super.expand();
            imgIndicator.setImageResource(R.drawable.arrow_up);
        }

        @Override
        public void collapse() {
            super.collapse();
            imgIndicator.setImageResource(R.drawable.arrow_down1);
        }
    }

    public class ChildAlternativeViewHolder extends ChildViewHolder {

        private final TextView tvStrengthTitle;
        private final TextView tvFormularyStatus;
        private final TextView tvCopayDetails;
        private final RelativeLayout rowView;
        LinearLayout llFormularyStatus;
        LinearLayout llCopayDetail;

        public ChildAlternativeViewHolder(View itemView) {
            super(itemView);

            this.tvStrengthTitle = (TextView) itemView.findViewById(R.id.tvStrengthTitle);
            this.tvFormularyStatus = (TextView) itemView.findViewById(R.id.tvFormularyStatus);
            this.tvCopayDetails = (TextView) itemView.findViewById(R.id.tvCopayDetails);
            this.rowView = (RelativeLayout) itemView.findViewById(R.id.rlStrengthParent);
            llFormularyStatus = ListItemUtil.getLinearLayout(itemView, R.id.ll_formulary_status);
            llCopayDetail = ListItemUtil.getLinearLayout(itemView, R.id.ll_copay_detail);
        }

    }

    /**
     * Expandable list of alternatives with strengths as children; tapping a strength, once
     * confirmed, selects it and looks it up by its RxCUI.
     */
    public class APIAlternativeMedAdapter extends ExpandableRecyclerViewAdapter<AlternativeGroupHolder, ChildAlternativeViewHolder> {

        LayoutInflater mLayoutInflater;
        private final Context mContext;

        public APIAlternativeMedAdapter(Context context, ArrayList<? extends ExpandableGroup> groups) {
            super(groups);
            this.mContext = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public AlternativeGroupHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.alternative_med_group_item, parent, false);
            return new AlternativeGroupHolder(view);
        }

        @Override
        public ChildAlternativeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.alternative_strength_list_item, parent, false);
            return new ChildAlternativeViewHolder(view);
        }

        @Override
        public void onBindGroupViewHolder(AlternativeGroupHolder holder, int flatPosition, ExpandableGroup group) {
            holder.setGroupTitle(group);
            // This overwrites the plain title with a numbered one; the number is flatPosition + 1,
            // and flat positions count visible child rows as well as groups.
            holder.tvSectionTitle.setText(TextUtils.getErxDifferentFontText("", (flatPosition + 1) + ". " + group.getTitle()));
        }

        @Override
        public void onBindChildViewHolder(ChildAlternativeViewHolder holder, int flatPosition, final ExpandableGroup group, int childIndex) {
            final FormularyCoverageModel.DetailObject childItem = (FormularyCoverageModel.DetailObject) group.getItems().get(childIndex);

            String strength = "";
            if (childItem.displayName != null && !childItem.displayName.isEmpty()) {
                strength = childItem.displayName;
                holder.tvStrengthTitle.setText(strength + "");
            }

            holder.tvFormularyStatus.setText(TextUtils.getDifferentFontText("Formulary Status: ",
                    childItem.formattedStatus));

            String copayPercent = "";
            if (childItem.alternativeCoverage != null) {
                // A percent copay is a fraction scaled by 100, e.g. "0.25" shows "25.0 %"; text
                // that is not a number makes Double.parseDouble throw NumberFormatException.
                if (childItem.alternativeCoverage.percentCopayAmount != null && !childItem.alternativeCoverage.percentCopayAmount.isEmpty()) {
                    double res = Double.parseDouble(childItem.alternativeCoverage.percentCopayAmount) * 100.0;
                    copayPercent = res + " %";
                }

                if (!copayPercent.isEmpty()) {
                    holder.tvCopayDetails.setText(TextUtils.getDifferentFontText("Copay: ", copayPercent));
                } else {
                    // Without a percent, the tier reads "tier of maximum", e.g. "2 of 5", or
                    // either part alone; with neither, copay shows as "Unknown".
                    String copayTier = "";
                    if (childItem.alternativeCoverage.copayTier != null && !childItem.alternativeCoverage.copayTier.isEmpty()) {
                        copayTier = childItem.alternativeCoverage.copayTier;
                    }
                    if (childItem.alternativeCoverage.maximumCopayTier != null && !childItem.alternativeCoverage.maximumCopayTier.isEmpty()) {
                        if (copayTier.isEmpty()) {
                            copayTier = childItem.alternativeCoverage.maximumCopayTier;
                        } else {
                            copayTier = copayTier + " of " + childItem.alternativeCoverage.maximumCopayTier;
                        }
                    }

                    if (!copayTier.isEmpty()) {
                        holder.tvCopayDetails.setText(TextUtils.getDifferentFontText("Tier: ", copayTier));
                    } else {
                        holder.tvCopayDetails.setText(TextUtils.getDifferentFontText("Copay: ", "Unknown"));
                    }
                }

            } else {
                holder.tvCopayDetails.setText(TextUtils.getDifferentFontText("Copay: ", "Unknown"));
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showConformationDialog(getActivity(), "Confirmation!", "Do you really want to select this strength?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int id) {
                            // A confirmed strength hides the coverage sections, stores its NDC,
                            // names the drug after the group, and lets the RxCUI lookup fill in
                            // the rest and reload coverage.
                            if (id == 0) {
                                hideAllViews();
                                // use the selected ndc and get formulary
                                if (childItem.ndc != null) {
                                    mSelectedNDC = childItem.ndc;
                                }
                                initMed();
                                mSelectedPrescription.strength = childItem.displayName;
                                mSelectedPrescription.drug = group.getTitle();
                                mSelectedStrength = childItem.displayName;
                                mSelectedStrengthLegendStatus = NONE;
                                callRxCuiService(childItem.rxCUI);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * One line per payer copay, showing its copay description.
     */
    public class CopayListAdapter extends RecyclerView.Adapter<CopayListAdapter.CopayViewHolder> {

        private final List<FormularyCoverageModel.PayerCopay> dataList;

        public CopayListAdapter(ArrayList<FormularyCoverageModel.PayerCopay> list) {
            this.dataList = list;
        }

        @Override
        public CopayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.coverage_copay_list_item, parent, false);
            return new CopayViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final CopayViewHolder rowHolder, int position) {
            final FormularyCoverageModel.PayerCopay dto = dataList.get(position);
            rowHolder.tvPlanTitle.setText(TextUtils.getErxDifferentFontText("", dto.copayDesc));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class CopayViewHolder extends RecyclerView.ViewHolder {
            TextView tvPlanTitle;

            public CopayViewHolder(View itemView) {
                super(itemView);
                tvPlanTitle = (TextView) itemView.findViewById(R.id.tvPlanTitle);
            }
        }
    }

    /**
     * Therapeutic alternatives with numbered names and bulleted warnings and copays; a confirmed
     * tap makes the alternative the selection.
     */
    public class TherapeuticListAdapter extends RecyclerView.Adapter<TherapeuticListAdapter.TherapeuticViewHolder> {

        ArrayList<FormularyCoverageModel.TherapeuticAlternativeMed> mData;

        public TherapeuticListAdapter(ArrayList<FormularyCoverageModel.TherapeuticAlternativeMed> mData) {
            this.mData = mData;
        }

        @Override
        public TherapeuticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.theraputic_alter_list_item, parent, false);
            return new TherapeuticViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final TherapeuticViewHolder rowHolder, int position) {
            final FormularyCoverageModel.TherapeuticAlternativeMed dto = mData.get(position);
            rowHolder.tvCount.setVisibility(View.VISIBLE);
            rowHolder.tvCount.setText(position + 1 + ".");

            String medName = TextUtils.getValidText(dto.fullDescription);
            rowHolder.tvMedName.setText(medName);

            // Formulary Status
            if (ListUtil.isValidList(dto.warningList)) {
                showViews(rowHolder.llFormularyStatus);
                String warnings = NONE;
                for (FormularyCoverageModel.TherapeuticAltMedWarningList warn : dto.warningList) {
                    warnings = Util.appendNewHtmlLine(warnings) + "&#9675; " + warn.warningText;
                }
                rowHolder.tvFormularyStatus.setText(TextUtils.fromHtml(warnings));
            } else {
                goneViews(rowHolder.llFormularyStatus);
            }

            // Copay Details
            if (ListUtil.isValidList(dto.coPayList)) {
                showViews(rowHolder.llCopayDetail);
                String coPays = NONE;
                for (FormularyCoverageModel.TherapeuticAltMedCoPayList copay : dto.coPayList) {
                    coPays = Util.appendNewHtmlLine(coPays) + "&#9675; " + copay.coPayDescription;
                }
                rowHolder.tvCopayDetail.setText(TextUtils.fromHtml(coPays));
            } else {
                goneViews(rowHolder.llCopayDetail);
            }
            rowHolder.itemView.setOnClickListener(v -> DialogUtil.showConformationDialog(getActivity(), "Confirmation!"
                    , "Do you really want to select this medication?", id -> {
                        if (id == 0) {
                            mIsMedChanged = true;
                            // The alternative's NDC and rcopia id become the coverage keys; with a
                            // valid first RxNorm id it is looked up, otherwise coverage reloads
                            // straight away with the new NDC.
                            if (dto.nDCID != null) {
                                mSelectedNDC = dto.nDCID;
                            }
                            if (dto.rcopiaID != null) {
                                mStrenghtRecopId = dto.rcopiaID;
                            }
                            initMed();
                            // empty data and set new id
                            if (ListUtil.isValidList(dto.rxNormCUIList) && dto.rxNormCUIList.get(0) != null &&
                                    TextUtils.isValidValues(dto.rxNormCUIList.get(0).rxnormID)) {
                                mSelectedPrescription.drugDesc = TextUtils.getValidText(dto.fullDescription);
                                callRxCuiService(dto.rxNormCUIList.get(0).rxnormID);
                            } else {
                                getFormularyMedicationsAPI(mSelectedNDC);
                            }
                        }
                    }));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class TherapeuticViewHolder extends RecyclerView.ViewHolder {
            TextView tvCount;
            TextView tvMedName;
            TextView tvFormularyStatus;
            TextView tvCopayDetail;
            LinearLayout llFormularyStatus;
            LinearLayout llCopayDetail;

            public TherapeuticViewHolder(View itemView) {
                super(itemView);
                tvCount = ListItemUtil.getTV(itemView, R.id.tvAlternateCount);
                tvMedName = ListItemUtil.getTV(itemView, R.id.tv_med_name);
                tvFormularyStatus = ListItemUtil.getTV(itemView, R.id.tv_formulary_val);
                tvCopayDetail = ListItemUtil.getTV(itemView, R.id.tv_copay_val);
                llFormularyStatus = ListItemUtil.getLinearLayout(itemView, R.id.ll_formulary_status);
                llCopayDetail = ListItemUtil.getLinearLayout(itemView, R.id.ll_copay_detail);
            }
        }
    }

    /*Async class*/
    public class CoverageDetailTask extends AsyncTask<Void, Void, Void> {
        String ndc;
        FragmentActivity mContext;
        public CoverageDetailTask(FragmentActivity context, String mSelectedNDC) {
            this.ndc = mSelectedNDC;
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ServiceProgressDialog.showDialogNotCancelable(mContext);
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // eligibility id is mandatory to get formulary coverage status
                if (TextUtils.isTextValid(selectedEligibilityId)) {
                    // A null alternatives id is replaced by an empty string so null is never
                    // passed into the URL format.
                    if (mAlternativesId == null) {
                        mAlternativesId = "";
                    }
                    // call formulary API
                    if (ListUtil.isValidList(mFormularyList)) {
                        String initiationURL = String.format(Urls.dsCoverageDetailsUrl(), mStrenghtRecopId,
                                getDosespotId(), selectedEligibilityId, ndc, AppData.getUserToken(), mPatientId, mAlternativesId, GsonUtil.getJSONArr(mFormularyList));
                        StringBuilder response = ServiceUtil.getInstance().callServiceWithHttpConnection(initiationURL, false);
                        if (response != null) {
                            try {
                                // A reply that fails to parse is logged and leaves the previous
                                // model contents in place.
                                FormularyCoverageModel dto = new Gson().fromJson(response.toString(), FormularyCoverageModel.class);
                                FormularyCoverageModel.getInstance().setList(dto);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed first, and the result is drawn only with a valid code, data
            // and a live activity.
            ServiceProgressDialog.dismissDialog();
            if (ServiceUtil.isValidCode(FormularyCoverageModel.getInstance().response.code) &&
                    FormularyCoverageModel.getInstance().response.data != null) {
                if (mContext != null && isValidAct()) {
                    mContext.runOnUiThread(() -> setCopayAlternativeAdapter(mContext));
                }
            }
        }
    }

}

/*
 * Builds the encounter-list search filters (open-date range, case, visit reason, encounter type,
 * template, provider) and forwards each user choice or cleared field to one registered search
 * listener, keeping the host activity, listeners and template spinner in static fields. Static
 * helpers test navigation-direction strings, read and update the shared problem, clinical-data and
 * billing model singletons, and build URLs and JSON for provider-note systems. The instance from
 * getInstance sends encounter service requests (settings, clinical data, preview, lock, unsign,
 * share, assign, portal push, add reason) with a CallBack that names a public handler of this
 * class by string. Each handler stores the response in its model singleton and then notifies a
 * listener saved when the request was made.
 */
package fragments.encounter;

import activities.BaseActivity;
import activities.MainActivity;

import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Calendar.listeners.OnLoadDataListener;
import fragments.Case.CaseUtil;
import fragments.Case.model.CaseDirectionModel;
import fragments.ESuperBill.model.EncPrintShareModel;
import fragments.ESuperBill.model.SharePreviewSectionsModel;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatAttachReferralModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.NewNote.summaryNote.SummaryNoteListFragment;
import fragments.NuanceCommentsFragment;
import fragments.Referral.model.ReferralsObject;
import fragments.TCM.TCMUtil;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.models.VitalsListModel;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.encounter.listeners.OnEncounterSearchBaseListener;
import fragments.encounter.listeners.OnLoadPreviewListener;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddEncounterResponseModel;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncFindBy;
import fragments.encounter.models.EncLockModel;
import fragments.encounter.models.EncSpinnerData;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.EnmCodesModel;
import fragments.encounter.models.PatientsCase;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.models.VisitReason;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;
import fragments.encounter.providerNote.EncOpenForm;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import fragments.encounter.providerNote.models.EncClinicalModel;
import fragments.encounter.providerNote.models.EncSystemsDataModel;
import fragments.encounter.providerNote.models.NoteStateModel;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.services.EncounterServices;
import fragments.encounter.utils.PNoteOptionTypes;
import fragments.womenWellness.WWellnessUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteTvListener;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Static fields belong to whichever search view or note flow ran last, so building filter views
 * for a new screen replaces the activity, template spinner and listeners used by earlier views.
 * Instance fields live on the one shared instance and hold one request's context each. Starting a
 * second request of the same kind before the first reply arrives replaces the saved listener and
 * ids.
 */
public class EncounterUtil {

    /**
     * Set back to an empty string by invokeNote whenever another encounter note is opened; nothing
     * else in this class writes it.
     */
    public static String sEncSytemUrl = "";
    public static final String UN_SIGN_ENC = "Unsign Encounter";
    /**
     * Id of the encounter being edited: openEncForEdit sets it, addProviderNoteParam and
     * getProviderNoteEncounter read it, and unLockEncCallBack and performUnlock empty it. Several
     * methods below take a parameter with this same name, which hides this field inside them.
     */
    public static String encounterId = "";
    /**
     * Comma-separated ids kept across calls; isChange removes an id from it when that id is
     * unchecked and keeps the other entries in their order.
     */
    public static String newMedId = "";
    /**
     * Last clinical-data type requested through loadEncClinicalData; stored even when no request
     * is sent.
     */
    public static String mClinicalType;
    /**
     * Reset to false by invokeNote together with the pregnancy model cleared there.
     */
    public static boolean pragnencyCase;
    /**
     * This flag and lockEncCalled are reset to false by performUnlock and by an unlock reply whose
     * general code is "0".
     */
    public static boolean isPopPending;
    public static boolean isBackPressed;
    public static boolean lockEncCalled;
    public static boolean mIsFromEditEncounter;
    public static boolean sIsOpenNote;
    /**
     * Position of the last clicked item; invokeNote puts it back to DEFAULT_VALUE_POSITION (-1)
     * when another note opens.
     */
    public static int lastClickedId = -1;
    private static final String PROVIDER_ID = "provider_id";
    /**
     * CASE_FILTER and CASE_TYPE_SLUG share the key "case_id", so the entry getDefaultCaseFilter
     * picks for case listing is the same one getSearchView turns into the case spinner.
     */
    public static final String CASE_FILTER = "case_id";
    private static final String CASE_TYPE_SLUG = "case_id";
    private static final String VISIT_REASON_SLUG = "visit_reason";
    private static final String TEMPLATE_SLUG = "template";
    private static final String ENC_TYPE_SLUG = "encounter_type";
    private static final String PROVIDER_TEXT = "Provider";
    /**
     * DATE and DATE_FILTER hold the same key; date entries are matched through DATE_FILTER.
     */
    private static final String DATE = "date";
    public static final String DATE_FILTER = "date";
    private static final String DELETE_ENCOUNTER_MSG = "Are you sure you want to delete the encounter?";
    private static final String TYPE_CCM = "ccm";
    private static final String TYPE_RPM = "rpm";
    private static final String TYPE_AWV = "awv";
    /**
     * Activity every filter view builder inflates with. getSearchView, getAdvanceSearchView,
     * getAdvanceSearchClrView, performPreview and performEncLockService overwrite it, so the
     * private builders depend on one of those having run first and use the latest value.
     */
    private static FragmentActivity mActivity;
    /**
     * Handed every visit-reason field that getVisitReasonView builds after it is set;
     * removeSearchCallBack does not clear it.
     */
    private static OnAutoCompleteTvListener mReasonViewListener;
    /**
     * Receives every filter selection and every cleared date or provider; while it is null the
     * selection handlers do nothing.
     */
    private static OnEncounterSearchBaseListener mCaseSearchDataCallback;
    /**
     * Given the From and To edit texts at the moment getDisableEdText builds them.
     */
    private static EncounterListSearchFragment.OnDateFieldListener sOnFieldListener;
    /**
     * Told which spinner filter (case, template or encounter type) the user cleared with its cross
     * button.
     */
    private static EncounterListSearchFragment.OnCrossFilterListener onCrossFilterListener;
    /**
     * Created eagerly when the class loads, so getInstance returns the same object on every call
     * without locking.
     */
    private static final EncounterUtil encounterUtil = new EncounterUtil();
    private FragmentActivity mReferenceActivity;
    /**
     * Holds the CallBack of the request in flight; each request assigns a new one and each reply
     * handler sets it back to null.
     */
    private CallBack mCallBack;
    /**
     * Fragment that hosts the share flow started by performNotePreview; its activity is used again
     * for the second request, after the user picks sections.
     */
    private Fragment mRefFragment;
    /**
     * One-shot listener shared by loadEncounterSettings and loadEncClinicalData; whichever of
     * their replies arrives first notifies it and clears it.
     */
    private OnLoadSettingListener mEncSettingListener;
    private OnReasonAddedListener mOnReasonAddedListener;
    private OnLoadSettingListener mOnPreviewListener;
    /**
     * One-shot listener shared by performUnSign, pushEncToPatientPortal and assignEncTask; their
     * handlers call performDone whatever the reply code and then clear it.
     */
    private OnDoneListener mOnDoneListener;
    /**
     * Share-flow listener; shareEncounterCallback passes it the pdf uuid on success and then
     * clears it together with mRefFragment.
     */
    private OnLoadPreviewListener mOnLoadPreviewListener;
    /**
     * Provider info for the preview fragment; performPreview stores it only when called without a
     * listener, the case in which providerNotePreview opens that fragment.
     */
    private ProviderInfoModel mProviderInfoModel;
    /**
     * Encounter id set by performPreview (no-listener case) and by performNotePreview; the preview
     * fragment and the share post both read it.
     */
    private String mEncounterId;
    private EncounterData mEncounterData;
    private String mNaviagationDirection;
    /**
     * Lock-flow listener; invokeSuccess passes it 0 and the deleted-encounter path passes it 1,
     * clearing it each time.
     */
    private OnLoadDataListener mOnLoadListener;
    /**
     * Notified by encSystemsCallback after a valid reply, once the system templates are loaded.
     */
    private fragments.encounter.listeners.OnDoneListener mSystemLoadListener;
    /**
     * Toast text lockEncCallBack shows for a deleted encounter that isBillChargedDeleted does not
     * accept.
     */
    private final String DEL_ENC_MSG;

    private static final String PATIENT_ENC = "patient_encounter";
    public static final String ENC_NURSE_VISIT = "nurse_visit";
    public static final String ENC_NURSE_TEMP = "Nurse_Visit_Template_Non_Billable";
    private static final String TYPE_MEDICATION = "medication";

    /**
     * Template spinner last built by either spinner builder; setEncType refills it and
     * clearTemplateAdapter empties it, so the template options follow the encounter type chosen in
     * the same filter set.
     */
    private static MaterialSpinner mEncTemplateSpinner;

    /**
     * Numeric field codes; the nested EncounterHint has String constants also named BILLING_TYPE
     * and ENCOUNTER_TYPE, so qualify which one is meant.
     */
    public static final int BILLING_TYPE = 7;
    public static final int CASE_TYPE = 1;
    public static final int REASON_TYPE = 2;
    public static final int TEMPLATE_TYPE = 3;
    public static final int ENCOUNTER_TYPE = 4;
    public static final int LOCATION_TYPE = 5;
    public static final int PARENT_TYPE = 6;

    /**
     * Sentinel for no position; invokeNote assigns it to lastClickedId.
     */
    public static final int DEFAULT_VALUE_POSITION = -1;

    public static final String PSYCHIATRIC = "psychiatric";
    public static final String PSYCHOTHERAPY = "psychotherapy";
    public static final String UPDATED_COMPONENT_KEY = "updated_component";
    public static final String FROM = "From";
    public static final String TO = "To";
    /**
     * Set back to empty in getDisableEdText when the matching date field is emptied.
     */
    private static String FROM_DATE = "";
    private static String TO_DATE = "";

    public static final String EMPTY_MSG = "No encounter data found.";
    public static final String NO_DATA_FOUND = "No processed data found.";
    public static final String TEMPLATE = "Template";
    public static final String CASE = "Case";
    /**
     * The trailing underscore keeps this label apart from the int ENCOUNTER_TYPE above.
     */
    public static final String ENCOUNTER_TYPE_ = "Encounter Type";
    public static final String VISIT_REASON = "Visit Reason";
    public static final String PROVIDER = "Provider";

    public static final String PROVIDER_NOTE = "provider_note";
    public static final String NOT_CREATED = "Not Created";
    public static final String NOT_CREATED_KEY = "not_created";

    public static final String ACTIVE_CCM = "active";
    /**
     * Format string with two %s slots, filled in order by String.format.
     */
    public static final String APPEND_CHANGE_MSG = "An appointment with %s is already associated with this encounter. Do you want to update %s of appointment as well";
    /**
     * Two %s slots, filled in order with the template being left and the template chosen.
     */
    public static final String APPEND_TEMPLATE_CHANGE_MSG = "You are changing the template %s to %s Kindly review CPTs on eSuperbill.";
    public static final String BILLABLE_SLUG = "Billable";
    public static final String SEPARATELY_BILLABLE_SLUG = "Separately Billable Enounter";
    public static final String BLANK_NOTE_TELE_SLUG = "blank_note_telephone";
    public static final String TELEPHONE_ENC_SLUG = "telephone_encounter";
    public static final String CHARGED = "charged";
    public static final String CHECKED_KEY = "checked";
    public static final String IS_CHECKED_KEY = "isChecked";
    public static final String SELECTED_KEY = "isSelected";
    public static final String COMPLETE = "complete";
    public static String COMPONENT = "component";
    public static final String COMPONENTS = "components";
    public static String COMPONENT_DATA = "component_data";
    public static final String DATE_CHANGE_MSG = "Date & Time";
    public static final String DELETED = "deleted";
    public static final String DIRECTION_CHAT_MESSAGE = "direction_chat_message";
    public static final String DIRECTION_ENC_APPOINTMENT = "directionFromAppointment";
    public static final String DIRECTION_ENC_PENDING_NOTE = "directFromPendingNotes";
    public static final String DIRECTION_ENC_TRIAGENOTES = "directionFromTriageNotes";
    public static final String DIRECTION_IMPORTED_NOTE = "direction_imported_note";
    public static final String DIRECTION_REV_DEL = "providerDeletePreview";
    public static final String DIRECTION_REV_DRAFT = "providerDraftPreview";
    public static final String DIRECTION_REV_SIGN = "providerSignPreview";
    public static final String DIRECTION_SHARE_TRIAGENOTES = "directionFromShareTriageNotes";
    public static final String DIRECT_DRAFT_PREV = "directDraftPreview";
    public static final String DRAFT = "draft";
    public static final String SIGNED = "signed";
    public static final String SIGNED_AWV = "signed";
    public static final String ENCOUNTER_KEY = "encounter_id";
    public static final String ENC_TEMPLATE_CHANGE_MSG = "Encounter template";
    public static final String ENC_TYPE_CHANGE_MSG = "Encounter type";
    public static final String ENC_TYPE_UPDATE_CHART = "Chart Update";
    public static final String ENC_TYPE__TELE_HELATH = "TeleHealth";
    public static final String FILTER_ENCOUNTER = "Filter Encounter";
    public static final String HEALTH_CONDITIONS = "health_conditions";
    public static final String KINDLY_MSG = " Kindly review CPTs on eSuperbill.";
    public static final String LOCK_DEL = "-11";
    public static final String LOCK_SIGNED = "-10";
    public static final String LOCK_SIGN_DEL = "-12";
    public static final String LOC_CHANGE_MSG = "Location";
    public static final String MOTE_DEL_MSG = "Note has been deleted!";
    public static final String NOTE_SIGNED_MSG = "Note has been signed!";
    public static final String OTHER_ENCOUNTER_ORDER_KEY = "otherEncounterOrder";
    public static final String POSITION_KEY = "position_key";
    public static final String SENT = "Sent";
    public static final String SHARE_DIALOG_TITLE = "Share Provider Note";
    public static final String SHARE_VIA_CHAT = "Via Chat";
    public static final String SHARE_VIA_FAX = "Via Fax";
    public static final String SHARE_VIA_PCC = "To PointClickCare";
    public static final String SHARE_VIA_PP = "To Patient Portal";
    public static final String TEMP_ID = "temp_id";
    public static String IMPORTED_NOTE = "IMPORTED NOTE";
    public static String LEVEL_1_VISIT = "level 1 sick child visit";
    public static String LEVEL_2_VISIT = "level 2 sick child visit";
    public static String LEVEL_3_VISIT = "level 3 sick child visit";
    public static String LEVEL_4_VISIT = "level 4 sick child visit";
    public static String LEVEL_5_VISIT = "level 5 sick child visit";
    public static String LEVEL_1_CODE = "99211";
    public static String LEVEL_2_CODE = "99212";
    public static String LEVEL_3_CODE = "99213";
    public static String LEVEL_4_CODE = "99214";
    public static String LEVEL_5_CODE = "99215";
    public static String DIRECTION_PROVIDER_NOTE = "direction_provider_note";
    public static String DIRECTION_PROB_MAP = "direction_for_prb_map";
    public static String ADD_PRO_NOTE = "addProviderNote";


    /**
     * Prevent to create multiple object***
     */
    private EncounterUtil() {
        // The private constructor leaves the eager object behind getInstance as the one instance;
        // DEL_ENC_MSG is a final instance field, so it has to be assigned here.
        DEL_ENC_MSG = "This encounter has been deleted";
    }

    public static EncounterUtil getInstance() {
        // Instance methods pass this object to CallBack, so their reply handlers run on the object
        // that saved the listeners and ids.
        return encounterUtil;
    }

    /**
     * This is the single Event listener for all type of callback it includes [Case ,Visit reason,Encounter type,Template]
     */
    static void setCaseSearchDataCallback(OnEncounterSearchBaseListener onCaseSearchDataCallback) {
        // A second registration replaces the first; the host calls removeSearchCallBack when
        // leaving so views of a finished screen stop reaching it.
        mCaseSearchDataCallback = onCaseSearchDataCallback;
    }

    /**
     * Remove Higher Search Callback
     */
    static void removeSearchCallBack() {
        // Clears the three search listeners but leaves mReasonViewListener, mActivity and
        // mEncTemplateSpinner set.
        mCaseSearchDataCallback = null;
        sOnFieldListener = null;
        onCrossFilterListener = null;
    }

    /**
     * This Method returns the title corresponding to Object type
     */
    public static String getTitle(EncSpinnerData encounterSpinner) {
        // The spinner data's type decides which title EncSpinnerData.getTitle returns for its
        // item.
        int type = encounterSpinner.type;
        return EncSpinnerData.getTitle(encounterSpinner.item, type);
    }

    /**
     * This Method only returns default view which will be visible on basic layout
     */
    public static EncFindBy getDefaultCaseFilter(String mNavigationDirection) {
        // Scans the settings' findBy entries in order and returns the first whose key matches,
        // ignoring case: the "case_id" entry when a case listing object exists and the direction
        // is "direction_case_listing", otherwise the date entry. The branch test does not depend
        // on the entry, so one key is sought for the whole scan. Example: entries [date, case_id]
        // give case_id from case listing and date from any other direction. Invalid findBy data or
        // no match gives null.
        if (!EncounterSettingsModel.getInstance().isFindByValid()) {
            return null;
        } else {
            for (EncFindBy findBy : EncounterSettingsModel.getInstance().response.data.findBy) {
                if (EncounterListSearchModel.getInstance().caseListingObj != null && isFromCaseListing(mNavigationDirection)) {
                    if (findBy.key.equalsIgnoreCase(CASE_FILTER)) {
                        return findBy;
                    }
                } else {
                    if (findBy.key.equalsIgnoreCase(DATE_FILTER))
                        return findBy;
                }
            }
        }
        return null;
    }

    /**
     * This Method only returns Single view at a time for which you want to update the list
     */
    public static View getSearchView(FragmentActivity activity, EncFindBy encFindBy, String mNavigationDirection) {
        // Stores the activity for the builders, then picks the view by the entry's key, ignoring
        // case; spinners and the reason field get weight 1 to share the basic search row. A null
        // entry or a key not listed here gives null, so callers must handle a missing view.
        mActivity = activity;
        if (encFindBy != null) {
            if (encFindBy.key.equalsIgnoreCase(DATE_FILTER)) {
                return getOpenDateSearchView();
            } else if (encFindBy.key.equalsIgnoreCase(CASE_TYPE_SLUG)) {
                return getCaseTypeSpinnerView(1, CASE_TYPE_SLUG, false, mNavigationDirection);
            } else if (encFindBy.key.equalsIgnoreCase(PROVIDER_ID)) {
                return getProviderSearchView(PROVIDER_TEXT);
            } else if (encFindBy.key.equalsIgnoreCase(VISIT_REASON_SLUG)) {
                return getVisitReasonView(1);
            } else if (encFindBy.key.equalsIgnoreCase(TEMPLATE_SLUG)) {
                return getCaseTypeSpinnerView(1, TEMPLATE_SLUG, false, mNavigationDirection);
            } else if (encFindBy.key.equalsIgnoreCase(ENC_TYPE_SLUG)) {
                return getCaseTypeSpinnerView(1, ENC_TYPE_SLUG, false, mNavigationDirection);
            }
        }
        return null;
    }

    /**
     * Provide autocomplete reason layout
     */
    private static View getVisitReasonView(int weight) {
        // Inflated with no parent, so with weight 0 no params are set here and the parent's
        // defaults apply when it is added. The add-reason button is hidden because this field only
        // filters. The field starts with the search model's reason when that is valid text and
        // empty otherwise, and offers the settings' visit reasons.
        View view = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.reason_autocomplete_layout, null, false);
        view.findViewById(R.id.addReasonImgV).setVisibility(View.GONE);
        AQuery mAquery = new AQuery(getActivity(), view);
        String searchData = !TextUtils.isValidValues(EncounterListSearchModel.getInstance().reason) ? "" : EncounterListSearchModel.getInstance().reason;
        AutoCompleteTextView autoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(
                mAquery, R.id.spinnerVisitReason, EncounterUtil.VISIT_REASON, false);
        AutoCompleteUtil.setWithLocalData(getActivity(), autoCompleteTextView, EncounterSettingsModel.getInstance().response.data.visitReasons, searchData, mObject -> setVisitReason((VisitReason) mObject));
        if (mReasonViewListener != null) {
            mReasonViewListener.setView(autoCompleteTextView);
        }
        if (weight > 0) {
            view.setLayoutParams(CaseUtil.getDefaultLayoutParams((float) weight));
        }
        return view;
    }

    /**
     * Get The Data from Local model
     */
    private static ArrayList<SpinnerItem> getSpinnerData(String withType) {
        // Template options depend on the encounter type already held in the search model. Invalid
        // settings, a null type, or any other type string, including VISIT_REASON_SLUG, give an
        // empty list.
        if (EncounterSettingsModel.getInstance().isValidData() && withType != null) {
            if (withType.equals(CASE_TYPE_SLUG)) {
                return SpinnerUtil.getSpinnerData(EncounterSettingsModel.getInstance().response.data.patientCases);
            } else if (withType.equals(TEMPLATE_SLUG)) {
                return SpinnerUtil.getSpinnerData(EncounterSettingsModel.getInstance().getEncTemplateListFromEncTypeSlug(
                        EncounterListSearchModel.getInstance().encType));
            } else if (withType.equals(ENC_TYPE_SLUG)) {
                return SpinnerUtil.getSpinnerData(EncounterSettingsModel.getInstance().response.data.encounterTypes);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Get The Spinner Hint
     */
    private static String getSpinnerHint(String withType) {
        // withType must not be null; an unknown type gets an empty hint.
        if (withType.equals(CASE_TYPE_SLUG)) {
            return CASE;
        } else if (withType.equals(TEMPLATE_SLUG)) {
            return TEMPLATE;
        } else if (withType.equals(ENC_TYPE_SLUG)) {
            return ENCOUNTER_TYPE_;
        }
        return "";
    }

    /**
     * This will be used to get Spinner View for case,Template and encounter type
     */
    private static View getCaseTypeSpinnerView(final float mWeight, final String withType, boolean isAdvanceElse, String mNavigation) {
        // Builds one spinner filter for case, template or encounter type: the cross clears it and
        // tells onCrossFilterListener, a text watcher shows the cross only while there is text, a
        // selection goes to the matching set handler, and the spinner starts with the value kept
        // in the search model.
        View layout = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);
        FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) layout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner mSpinner = floatLabeledEditText.getSpinner();
        floatLabeledEditText.setHint(Util.getSpannedString(getActivity(), getSpinnerHint(withType), false));
        // Button Reset
        final ImageView imgCross = (ImageView) layout.findViewById(R.id.imgDateCross);
        // Clearing the encounter type also empties the template spinner, because its options were
        // loaded for the type being cleared. The listener is told before the spinner text is
        // emptied.
        imgCross.setOnClickListener(v -> {
            if (withType.equals(CASE_TYPE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setCase();
            } else if (withType.equals(TEMPLATE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setTemplate();
            } else if (withType.equals(ENC_TYPE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setEncType();
                clearTemplateAdapter();
            }
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpinner, "");
        });

        // From case listing the case cross stays hidden, since the case there is fixed by the
        // listing and disabled below.
        mSpinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    imgCross.setVisibility(View.GONE);
                } else {
                    imgCross.setVisibility(View.VISIBLE);
                }
                if (isFromCaseListing(mNavigation)) {
                    if (withType.equals(CASE_TYPE_SLUG))
                        imgCross.setVisibility(View.GONE);
                }
            }
        });
        // Return the Adapter to Spinner for every type
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpinner, getSpinnerData(withType), mObject -> {
            if (withType.equals(CASE_TYPE_SLUG))
                setCaseType(mObject);
            if (withType.equals(ENC_TYPE_SLUG))
                setEncType(mObject);
            if (withType.equals(TEMPLATE_SLUG))
                setEncTemplate(mObject);
        });

        // A case from the listing wins over a previously chosen case; both are shown by their
        // text.
        if (withType.equals(CASE_TYPE_SLUG)) {
            if (EncounterListSearchModel.getInstance().caseListingObj != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpinner,
                        EncounterListSearchModel.getInstance().caseListingObj.reason);
            } else if (EncounterListSearchModel.getInstance().caseType != null)
                SpinnerUtil.setSpinnerDefaultData(mSpinner,
                        EncounterListSearchModel.getInstance().caseType.toString());
        } else if (withType.equals(TEMPLATE_SLUG)) {
            // A stored template is shown only when an encounter type is also stored, since the
            // template options were loaded for that type.
            if (EncounterListSearchModel.getInstance().encTemplate != null && EncounterListSearchModel.getInstance().encType != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpinner, EncounterListSearchModel.getInstance().encTemplate.toString());
            }
            // Kept so a later encounter-type choice can refill this spinner.
            mEncTemplateSpinner = mSpinner;
        } else if (withType.equals(ENC_TYPE_SLUG)) {
            if (EncounterListSearchModel.getInstance().encType != null)
                SpinnerUtil.setSpinnerDefaultData(mSpinner, EncounterListSearchModel.getInstance().encType.toString());
        }
        if (mWeight > 0) {
            layout.setLayoutParams(CaseUtil.getDefaultLayoutParams(mWeight));
        }

        // Runs after the default text is set, so the disabled spinner shows the listing case's
        // reason passed through getValidText.
        if (withType.equals(CASE_TYPE_SLUG) && isFromCaseListing(mNavigation)
                && EncounterListSearchModel.getInstance().caseListingObj != null) {
            // Disable Case View for Case type
            SpinnerUtil.disableSpinner(mActivity, mSpinner,
                    TextUtils.getValidText(EncounterListSearchModel.getInstance().caseListingObj.reason));
        }
        return layout;
    }

    /**
     * Clear the template spinner adapter
     */
    private static void clearTemplateAdapter() {
        // Does nothing until a template spinner has been built, or if it has no adapter. The same
        // adapter is emptied, set again and the text cleared, so the spinner shows no template
        // from the previous type.
        if (isTempSpValid()) {
            SpinnerAdapter spinnerAdapter = (SpinnerAdapter) mEncTemplateSpinner.getAdapter();
            if (spinnerAdapter != null) {
                spinnerAdapter.clear();
                spinnerAdapter.notifyDataSetChanged();
                mEncTemplateSpinner.setAdapter(spinnerAdapter);
                SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncTemplateSpinner, "");
            }
        }
    }

    /**
     * This will be used to get Spinner View with cross for case,Template and encounter type
     */
    private static View getCaseTypeClrView(final float mWeight, final String withType, boolean isAdvanceEle, String mNavigation) {
        // Same cross, watcher and selection wiring as getCaseTypeSpinnerView, but stored choices
        // are not shown: when a case, reason, template or type is held in the search model, the
        // spinner is set to empty text. From case listing the case spinner is instead disabled
        // with the listing case's reason and its cross hidden.
        View layout = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);
        FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) layout.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner mSpinner = floatLabeledEditText.getSpinner();
        floatLabeledEditText.setHint(Util.getSpannedString(getActivity(), getSpinnerHint(withType), false));
        // Button Reset
        final ImageView imgCross = (ImageView) layout.findViewById(R.id.imgDateCross);
        imgCross.setOnClickListener(v -> {
            if (withType.equals(CASE_TYPE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setCase();
            } else if (withType.equals(TEMPLATE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setTemplate();
            } else if (withType.equals(ENC_TYPE_SLUG)) {
                if (onCrossFilterListener != null)
                    onCrossFilterListener.setEncType();
                clearTemplateAdapter();
            }
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpinner, "");
        });

        mSpinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    imgCross.setVisibility(View.GONE);
                } else {
                    imgCross.setVisibility(View.VISIBLE);
                }
                if (isFromCaseListing(mNavigation)) {
                    if (withType.equals(CASE_TYPE_SLUG))
                        imgCross.setVisibility(View.GONE);
                }
            }
        });
        // Return the Adapter to Spinner for every type
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpinner, getSpinnerData(withType), mObject -> {
            if (withType.equals(CASE_TYPE_SLUG))
                setCaseType(mObject);
            if (withType.equals(ENC_TYPE_SLUG))
                setEncType(mObject);
            if (withType.equals(TEMPLATE_SLUG))
                setEncTemplate(mObject);
        });

        if (withType.equals(CASE_TYPE_SLUG)) {
            if (isFromCaseListing(mNavigation) && EncounterListSearchModel.getInstance().caseListingObj != null) {
                SpinnerUtil.disableSpinner(getActivity(), mSpinner,
                        EncounterListSearchModel.getInstance().caseListingObj.reason);
                imgCross.setVisibility(View.GONE);
            } else if (EncounterListSearchModel.getInstance().caseType != null)
                SpinnerUtil.setSpinnerDefaultData(mSpinner, "");
        } else if (withType.equals(VISIT_REASON_SLUG)) {
            if (EncounterListSearchModel.getInstance().reason != null)
                SpinnerUtil.setSpinnerDefaultData(mSpinner, "");
        } else if (withType.equals(TEMPLATE_SLUG)) {
            if (EncounterListSearchModel.getInstance().encTemplate != null && EncounterListSearchModel.getInstance().encType != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpinner, "");
            }
            mEncTemplateSpinner = mSpinner;
        } else if (withType.equals(ENC_TYPE_SLUG)) {
            if (EncounterListSearchModel.getInstance().encType != null)
                SpinnerUtil.setSpinnerDefaultData(mSpinner, "");
        }
        if (mWeight > 0) {
            layout.setLayoutParams(CaseUtil.getDefaultLayoutParams(mWeight));
        }
        return layout;
    }

    /**
     * Set Encounter Type to Search list
     */
    private static void setEncType(SpinnerItem mObject) {
        // Refills the template spinner with the chosen type's templates before telling the search
        // listener, so the listener sees matching template options. A dataItem of another class
        // throws ClassCastException before either step; it is caught and logged, and neither the
        // spinner nor the listener is touched.
        try {
            EncType encType = (EncType) mObject.dataItem;
            if (isTempSpValid()) {
                SpinnerUtil.setSpinnerAdapter(getActivity(),
                        mEncTemplateSpinner, EncounterSettingsModel.getInstance().getEncTemplateSpinnerDataListFromEncTypeSlug(encType),
                        mObject1 -> setEncTemplate(mObject1));
            }
            if (mCaseSearchDataCallback != null && encType != null) {
                mCaseSearchDataCallback.onEncTypeSelection(encType);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hide the search filters for TCM, provider note and women wellness
     */
    public static void handleSearchFilters(AQuery mAq, String mNavigation) {
        // Hides the whole search container for TCM, provider-note and women-wellness directions
        // and shows it for every other direction.
        mAq.id(R.id.ll_search_parent).visibility(
                TCMUtil.isFromTCM(mNavigation) ||
                        isFromProviderNote(mNavigation) ||
                        WWellnessUtil.getInstance().isFromWWellness(mNavigation) ? View.GONE : View.VISIBLE);
    }

    /**
     * Set Case Type to Search Case
     */
    private static void setCaseType(SpinnerItem mObject) {
        // A null case is not forwarded; an item of another class is caught and logged.
        try {
            PatientsCase caseType = (PatientsCase) mObject.dataItem;
            if (mCaseSearchDataCallback != null && caseType != null) {
                mCaseSearchDataCallback.onCaseTypeSelection(caseType);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set the Visit Reason
     */
    private static void setVisitReason(VisitReason visitReason) {
        // A null reason is not forwarded; any exception from the listener is caught and logged.
        try {
            if (mCaseSearchDataCallback != null && visitReason != null) {
                mCaseSearchDataCallback.onReasonSearch(visitReason);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set encounter Template
     */
    private static void setEncTemplate(SpinnerItem mObject) {
        // A null template is not forwarded; an item of another class is caught and logged.
        try {
            EncTemplate encTemplate = (EncTemplate) mObject.dataItem;
            if (mCaseSearchDataCallback != null && encTemplate != null) {
                mCaseSearchDataCallback.onTemplateSelection(encTemplate);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Validate template
     */
    private static boolean isTempSpValid() {
        return mEncTemplateSpinner != null;
    }

    /**
     * Get Instance of Activity
     */
    private static FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * This will be used to get Date view for
     * 1 FROM
     * 2 TO
     */
    private static View getOpenDateSearchView() {
        // Lays the From and To fields side by side, each width 0 with weight 1 so they split the
        // row equally. A tap opens the date picker on that field and then sets the picker's
        // date-set listener, which reports the field's new text; the picker util is a shared
        // instance, so the listener from the last tapped field is the one that runs. The cross
        // empties the field and reports the empty value.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = CaseUtil.getDefaultLayoutParams(0);
        // setMargins takes pixels, so this is 5 px above and below whatever the screen density.
        params.setMargins(0, 5, 0, 5);
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.BOTTOM);
        View view1 = getDisableEdText(getActivity(), FROM, v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), (EditText) v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> setFromListener(v, false, true));
        }, v -> setFromListener(v, true, true));

        View view2 = getDisableEdText(getActivity(), TO, v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), (EditText) v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> setFromListener(v, false, false));
        }, v -> setFromListener(v, true, false));
        linearLayout.addView(view1);
        linearLayout.addView(view2);
        return linearLayout;
    }

    /**
     * Set FILTER LISTENER ON DATE
     */
    private static void setFromListener(View v, boolean isCross, boolean isFromDate) {
        // isCross empties the field first, so the listener gets an empty string for that bound;
        // otherwise the field's current text is sent. isFromDate picks the from or to handler.
        // With no search listener nothing happens, not even clearing the text.
        EditText editText = (EditText) v;
        if (mCaseSearchDataCallback != null && editText != null) {
            if (isCross) {
                editText.setText("");
            }
            if (isFromDate) {
                mCaseSearchDataCallback.onFromDateSelection("" + editText.getText());
            } else {
                mCaseSearchDataCallback.onToDateSelection("" + editText.getText());
            }
        }
    }

    /**
     * This will be used to get Provider search view
     */
    private static View getProviderSearchView(String hint) {
        // The cross reports a null provider, which means the provider filter was cleared. The view
        // fills its parent's width, in the basic search's row and in the advanced search's column.
        View layout = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.provider_search_layout, null, false);
        // The field starts with the provider stored in the search model, so a rebuilt filter keeps
        // the earlier choice; hint is passed on as the field's label.
        AQuery mAq = new AQuery(getActivity(), layout);
        ProviderSearchModel searchedProvider = EncounterListSearchModel.getInstance().mSearchedProvider;
        ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(hint, mAq, false, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel mSelectItem) {
                if (mCaseSearchDataCallback != null) {
                    mCaseSearchDataCallback.onProviderSearch(mSelectItem);
                }
            }

            @Override
            public void onCrossClick() {
                if (mCaseSearchDataCallback != null) {
                    mCaseSearchDataCallback.onProviderSearch(null);
                }
            }
        }).setSearchLayout().setDefaultProvider(searchedProvider);
        layout.setLayoutParams(CaseUtil.getDefaultLayoutParams(0));
        return layout;
    }

    /**
     * This will be used to get Advance Search view for cases common
     */
    public static View getAdvanceSearchView(FragmentActivity activity, String mNavigationDirection) {
        // Stores the activity, then builds every filter into a vertical column in this order:
        // label, open-date row, case, visit reason, encounter type, template, provider. Spinners
        // and the reason field get weight 0, so no weighted params are set on them. Only the
        // template build stores mEncTemplateSpinner, so encounter-type choices refill this
        // column's template spinner.
        mActivity = activity;
        // Container
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = CaseUtil.getDefaultLayoutParams(1);
        linearLayout.setLayoutParams(params);
        // TextView
        View tv = CaseUtil.getLabelTextView(activity, "Open Date");
        // Date view
        View mDateView1 = getOpenDateSearchView();
        // Case Type View
        View mCaseTypeView = getCaseTypeSpinnerView(0, CASE_TYPE_SLUG, true, mNavigationDirection);
        // Reason View
        View mReasonView = getVisitReasonView(0);
        // Template View
        View mTempView = getCaseTypeSpinnerView(0, TEMPLATE_SLUG, true, mNavigationDirection);
        // Encounter View
        View mEncTypeView = getCaseTypeSpinnerView(0, ENC_TYPE_SLUG, true, mNavigationDirection);
        // Provider View
        View mProviderSearchView = getProviderSearchView(PROVIDER_TEXT);

        // Add View for searching
        linearLayout.addView(tv);
        linearLayout.addView(mDateView1);
        linearLayout.addView(mCaseTypeView);
        linearLayout.addView(mReasonView);
        linearLayout.addView(mEncTypeView);
        linearLayout.addView(mTempView);
        linearLayout.addView(mProviderSearchView);

        return linearLayout;
    }

    /**
     * This will get View for Cross Spinner
     */
    static View getAdvanceSearchClrView(FragmentActivity activity, String mNavigationDirection) {
        // Same column as getAdvanceSearchView, but the spinners come from getCaseTypeClrView and
        // start empty instead of showing stored choices, and the reason field gets weight 1.
        mActivity = activity;
        // Container
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = CaseUtil.getDefaultLayoutParams(1);
        linearLayout.setLayoutParams(params);

        // TextView
        View tv = CaseUtil.getLabelTextView(activity, "Open Date");
        // Date view
        View mDateView1 = getOpenDateSearchView();
        // Case Type View
        View mCaseTypeView = getCaseTypeClrView(0, CASE_TYPE_SLUG, true, mNavigationDirection);
        // Reason View
        View mReasonView = getVisitReasonView(1);
        // Template View
        View mTempView = getCaseTypeClrView(0, TEMPLATE_SLUG, true, mNavigationDirection);
        // Encounter View
        View mEncTypeView = getCaseTypeClrView(0, ENC_TYPE_SLUG, true, mNavigationDirection);
        // Provider View
        View mProviderSearchView = getProviderSearchView(PROVIDER_TEXT);

        // Add View for searching
        linearLayout.addView(tv);
        linearLayout.addView(mDateView1);
        linearLayout.addView(mCaseTypeView);
        linearLayout.addView(mReasonView);
        linearLayout.addView(mEncTypeView);
        linearLayout.addView(mTempView);
        linearLayout.addView(mProviderSearchView);

        return linearLayout;
    }

    /**
     * Returns a non-editable date field with a cross button
     */
    private static View getDisableEdText(FragmentActivity activity, final String hint, final View.OnClickListener mListener, final View.OnClickListener mCrossListener) {
        // Returns a read-only date field labelled with hint. Comparing hint with FROM, ignoring
        // case, decides whether it is the From field; any other hint is treated as To. The watcher
        // shows the cross only while there is text and empties FROM_DATE or TO_DATE when the text
        // empties.
        FloatLabeledEditText floatTv = (FloatLabeledEditText) LayoutUtil.getLayoutInflater(activity).inflate(R.layout.floating_label_input_layout, null, false);
        floatTv.setHint(Util.getSpannedString(activity, hint, false));
        final EditText mInputTv = (EditText) floatTv.findViewById(R.id.etFloating);
        final ImageView imgCross = (ImageView) floatTv.findViewById(R.id.imgDateCross);
        mInputTv.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    if (hint.equalsIgnoreCase(FROM)) {
                        FROM_DATE = "";
                    } else {
                        TO_DATE = "";
                    }
                    imgCross.setVisibility(View.GONE);
                } else {
                    imgCross.setVisibility(View.VISIBLE);
                }
            }
        });
        mInputTv.setSingleLine(true);
        mInputTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        mInputTv.setMaxLines(1);
        Util.markDisableEditText(mInputTv);
        // The field is handed to the field listener before the stored date is filled in; the
        // watcher is already attached, so a filled stored date shows the cross.
        if (hint.equalsIgnoreCase(FROM)) {
            if (sOnFieldListener != null)
                sOnFieldListener.fromField(mInputTv);
            if (TextUtils.isAnyValidValues(EncounterListSearchModel.getInstance().fromDate)) {
                mInputTv.setText(EncounterListSearchModel.getInstance().fromDate);
            }
        } else {
            if (sOnFieldListener != null)
                sOnFieldListener.toField(mInputTv);
            if (TextUtils.isAnyValidValues(EncounterListSearchModel.getInstance().toDate)) {
                mInputTv.setText(EncounterListSearchModel.getInstance().toDate);
            }
        }
        // Zero width with weight 1
        floatTv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Both listeners receive the edit text rather than the tapped view, which setFromListener
        // needs to cast to EditText.
        mInputTv.setOnClickListener(v -> mListener.onClick(mInputTv));
        imgCross.setOnClickListener(v -> mCrossListener.onClick(mInputTv));
        return floatTv;
    }

    /**
     * Returns a new vitals model
     */
    public static NoteVitalsModel getNewVitalsExceptDeleted(NoteVitalsModel vitalsModel) {
        NoteVitalsModel tempVital = new NoteVitalsModel();
        if (vitalsModel != null && ListUtil.isValidList(vitalsModel.bloodPressure)) {
            for (ItemVitalModel itemVitalModel : vitalsModel.bloodPressure) {

            }

        }
        return tempVital;
    }

    /**
     * Rename [Save] to [Accept]
     */
    public static void setBottomButtonsForProviderNote(AQuery mAq, String mNavigationDirection) {
        // Only the label changes to "Accept"; other directions keep the layout's text.
        if (isFromProviderNote(mNavigationDirection) || isFromAddProNote(mNavigationDirection)) {
            mAq.id(R.id.btnSave).text("Accept");
        }
    }

    /**
     * Returns True if navigation is from Provider Note
     */
    public static boolean isFromProviderNote(String mDirection) {
        // Compares with DIRECTION_PROVIDER_NOTE through TextUtils.isValidDir, the helper most
        // direction tests here use.
        return TextUtils.isValidDir(mDirection, DIRECTION_PROVIDER_NOTE);
    }

    /**
     * Returns True if navigation is from Add Provider Note
     */
    public static boolean isFromAddProNote(String mDirection) {
        return TextUtils.isValidDir(mDirection, ADD_PRO_NOTE);
    }

    /**
     * Returns True if navigation is from Map Problems
     */
    public static boolean isFromProviderNoteProb(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_PROB_MAP);
    }

    /**
     * Get Encounter Top Display time
     */
    public static String getTopTime(String encounterDate) {

        // Formatting, including for an invalid date string, is left to DateTimeUtil.
        return DateTimeUtil.getDisplayDateTimeAMPM(encounterDate);
    }

    /**
     * Returns the Respective Problems
     */
    public static ProblemData getRespectiveProblem(int position, boolean isActive) {
        // isActive selects the active problems in ProblemDataModel, otherwise the mapped problem
        // facts in the extraction model. position must be a valid index in the chosen list; null
        // comes back when the chosen model is not valid or the entry is null.
        if (isActive) {
            // [ Case:1 Active problems is valid]
            if (ProblemDataModel.getInstance().isValidData()) {
                return ProblemDataModel.getInstance().response.data.get(position);
            }

        } else {
            // [ Case:2 Mapped problems is valid]
            if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                return ParseDataListModel.getInstance().response.data.problemFacts.get(position);
            }
        }
        return null;
    }

    /**
     * Updates active problems in facts as well extraction data
     */
    public static void setActiveProblem() {
        // [ Case:1 Facts problem exist ]
        if (ParseDataListModel.getInstance().isValidProblemFacts()) {
            // [ Case:1.1 Check and update all the active problems ]
            for (ProblemData problemData : ParseDataListModel.getInstance().response.data.problemFacts) {
                // Deleted facts are skipped. Facts here and extracted active problems below both
                // pass through updateActive, so when one code appears in both, the extracted
                // problem's plan, assessment and chronic flag are written last and are the ones
                // kept.
                if (!problemData.isDeleted) {
                    updateActive(problemData);
                }
            }

        }

        // [ Case:2 Active problems exists]
        if (ParseDataListModel.getInstance().isValidActiveProblems()) {
            for (ProblemData activeItem : ParseDataListModel.getInstance().response.data.clinicalData.activeProblems) {

                // [ Case:2.1 Not deleted and code is valid ]
                if (!activeItem.isDeleted && TextUtils.isValidValues(activeItem.code)) {
                    // Extracted problems also need a valid code, since updateActive matches by
                    // code.
                    updateActive(activeItem);
                }
            }
        }
    }

    /**
     * handle active problem ui updates for single item
     *
     * @param activeItem activated item
     */
    private static void updateActive(ProblemData activeItem) {
        // [ Case:1 Problem data is valid ]
        if (ProblemDataModel.getInstance().isValidData()) {
            // [ Case:1.1 Set checked for active problems]
            for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
                // Every entry with a matching code is updated, not only the first. It is marked
                // checked, not deleted and duplicate, and takes plan, assessment and chronic flag
                // from activeItem; its title and code are left as they are.
                if (TextUtils.areTwoStrEqIgnore(activeItem.code, problemData.code)) {
                    // [ Case:1.1.1 Set the encounter properties ]
                    problemData.isChecked = true;
                    problemData.plan = activeItem.plan;
                    problemData.assessment = activeItem.assessment;
                    problemData.isChronic = activeItem.isChronic;
                    problemData.isDeleted = false;
                    problemData.isDuplicate = true;
                }
            }
        }
    }

    /**
     * Updates active problems in Extract as well extraction data
     */
    public static synchronized void setActiveProblemInExtract() {
        // Marks an extracted active problem as duplicate when its code equals, ignoring case, the
        // code of any mapped fact; the inner loop stops at the first match, and unmatched problems
        // keep their flag. synchronized takes the class lock, so two calls of this method do not
        // interleave.
        if (ParseDataListModel.getInstance().isValidActiveProblems()) {
            // [ Case:1 Loop the Extract active item]
            for (ProblemData extractProb : ParseDataListModel.getInstance().response.data.clinicalData.activeProblems) {
                if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                    // [ Case:1.1 Loop the Facts active item ]
                    for (ProblemData factData : ParseDataListModel.getInstance().response.data.problemFacts) {
                        // [ Case:1.1.1 Code exists ]
                        if (TextUtils.isValidValues(extractProb.code, factData.code)) {
                            if (extractProb.code.equalsIgnoreCase(factData.code)) {
                                extractProb.isDuplicate = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A billing type that TextUtils.isValidValues rejects counts as billable; otherwise it must
     * equal BILLABLE_SLUG, ignoring case.
     */
    private static boolean isBillable(String billingType) {
        return (!TextUtils.isValidValues(billingType)) || (TextUtils.isValidValues(billingType)
                && (billingType.equalsIgnoreCase(BILLABLE_SLUG)));
    }

    private static boolean isSeparatelyBillable(String billingType) {
        return (!TextUtils.isValidValues(billingType)) || (TextUtils.isValidValues(billingType)
                && (billingType.equalsIgnoreCase(SEPARATELY_BILLABLE_SLUG)));
    }

    /**
     * True for an invalid billing type and for either billable slug. Example: "billable" gives
     * true and "Non Billable" gives false, so populateBillStatus hides the status for the latter.
     */
    public static boolean showBillingOption(String billingType) {
        return isBillable(billingType) || isSeparatelyBillable(billingType);
    }

    /**
     * Return true if type is ccm
     */
    public static boolean isTypeCCM(String type) {
        // Type tests compare the type string with fixed slugs through TextUtils.isValidDir, the
        // same helper used for navigation directions.
        return TextUtils.isValidDir(type, TYPE_CCM);
    }

    /**
     * Return true if type is rpm
     */
    public static boolean isTypeRPM(String type) {
        return TextUtils.isValidDir(type, TYPE_RPM);
    }

    /**
     * Return true if type is awv
     */
    public static boolean isTypeAWV(String type) {
        return TextUtils.isValidDir(type, TYPE_AWV);
    }

    /**
     * Return true if type is proNote
     */
    public static boolean isTypeProNote(String type) {
        return TextUtils.isValidDir(type, PATIENT_ENC);
    }

    /**
     * Return true if type is imported Note
     */
    public static boolean isTypeImportedNote(EncounterData encounterData) {
        // encounterDataType is read as a boolean string through TextUtils.getBoolFromStr; a null
        // encounter counts as not imported.
        return encounterData != null && TextUtils.getBoolFromStr(encounterData.encounterDataType);
    }

    /**
     * Return true if type is medication
     */
    static boolean isTypeMedication(String type) {
        return TextUtils.isValidDir(type, TYPE_MEDICATION);
    }

    /**
     * Set Case Listener
     */
    static void setFieldListener(EncounterListSearchFragment.OnDateFieldListener mFromListener) {
        // Set this before the date views are built, because getDisableEdText hands the fields over
        // only at build time.
        sOnFieldListener = mFromListener;
    }

    /**
     * Set Cross Listener
     */
    static void setFilterCrossListener(EncounterListSearchFragment.OnCrossFilterListener listener) {
        // Read when a cross is tapped, so it can be set after the views exist.
        onCrossFilterListener = listener;
    }

    /**
     * This is the very first Method to add the encounter in Edit mode
     */
    public static void openEncForEdit(FragmentActivity act, String mDirection, EncounterData encounterData) {
        // [ Set The Encounter ID in static Variable]
        encounterId = encounterData.encounter;
        // [ Case:1 Encounter has a linked appointment]
        if (!TextUtils.isNotPositiveDouble(encounterData.appointmentId)) {
            // [ Case:1.1 Clear the Data Model]
            CaseEncDataModel.getInstance().onClearData();
            // The appointment is copied into the add-encounter model only when
            // TextUtils.isNotPositiveDouble is false for appointmentId; both branches clear that
            // model first and then open the add fragment with encounterData. encounterData must
            // not be null, since its id is written to the static encounterId before this.
            CaseEncDataModel.getInstance().linkedAppointment = encounterData.appointment;
            invokeAddEnc(act, mDirection, encounterData);
        } else {
            CaseEncDataModel.getInstance().onClearData();
            invokeAddEnc(act, mDirection, encounterData);
        }
    }

    /**
     * Compare the status
     */
    public static boolean isValidStatus(String status, String isValidActuallyValid) {
        return TextUtils.isValidDir(status, isValidActuallyValid);
    }

    /**
     * Set The Listeners
     */
    public static void setReasonViewListener(OnAutoCompleteTvListener l) {
        // Only reason fields built after this call are handed to the listener.
        mReasonViewListener = l;
    }

    /**
     * Return the visit reason if exists
     */
    public static VisitReason getVisitReason(ArrayList<VisitReason> list, String title) {

        // Looks up the reason whose "title" equals title through DataUtil.getObjByKV; an invalid
        // list skips the lookup. VisitReason.getVisitReason then decides between the found reason
        // and one made from the title.
        VisitReason newReason = ListUtil.isValidList(list) ? (VisitReason) DataUtil.getObjByKV(list, "title", title) : null;

        return VisitReason.getVisitReason(newReason, title);
    }

    /**
     * Add the encounter to push notes OR Accept notes
     */
    public static void addProviderNoteParam(String mNavigationDirection, JSONObject jsonObject) throws JSONException {
        // [ Case:1 Push notes in background to {Add} and {Accept} notes]
        if (isFromAddProNote(mNavigationDirection) || isFromProviderNote(mNavigationDirection)) {
            // Adds the static encounterId under "encounter" only for the add-note and
            // provider-note directions; other directions leave jsonObject unchanged.
            jsonObject.put("encounter", encounterId);
        }
    }

    /**
     * Set the id for each module
     */
    public static boolean isChange(String id, boolean isChecked, String prevIds) {
        // [ Case:1 Validate the Id ]
        id = TextUtils.getValidText(id);

        // [ Case:2 Remove existing ]
        if (!isChecked && TextUtils.isValidValues(newMedId)) {
            // Unchecking removes id from newMedId by rebuilding it from the other entries joined
            // by Util.appendStr, comparing with TextUtils.areTwoStrEqIgnore; a newMedId holding
            // only that id becomes empty.
            String[] avIds = newMedId.split(Constants.COMMA);
            String removedIds = "";
            for (String item : avIds) {
                // [ Case:2.1 Remove the Existing item ]
                if (!TextUtils.areTwoStrEqIgnore(id, item))
                    removedIds = Util.appendStr(removedIds) + item;
            }
            newMedId = removedIds;
        }
        // [ Case:3 Set the if not contains ]
        if (!isChecked && prevIds.contains(id)) {
            // prevIds.contains is a substring test, so id "5" is found in "15,20", and prevIds
            // must not be null. An id already on the note that is now unchecked is recorded with
            // setNewId(id, true), and the method reports a change at once.
            EncOpenForm.getInstance().setNewId(id, true);
            return true;
        }
        // [ Case:4 Set the if already contains ]
        else if (isChecked && prevIds.contains(id)) {
            // Rechecking an id already on the note records it with false.
            EncOpenForm.getInstance().setNewId(id, false);
        }

        // [ Case:5 Forcefully add the new item to check ]
        if (!prevIds.contains(id)) {
            // An id not on the note is recorded with its new checked state.
            EncOpenForm.getInstance().setNewId(id, isChecked);
        }
        // [ Case:6 Validate ]
        if (EncOpenForm.getInstance().isValidNewIds()) {
            // Any pending new ids in EncOpenForm count as a change. Otherwise the result is
            // isChecked and id absent from prevIds; for example, with isValidNewIds false,
            // rechecking "7" against prevIds "3,7" returns false.
            return true;
        }
        // [ Case:7 Medication Check ]
        return isChecked && !prevIds.contains(id);
    }

    /**
     * Return true if page is add or from notes
     */
    public static boolean isAddOrFromPrvNote(String mDirection) {
        return isFromProviderNote(mDirection) || isFromAddProNote(mDirection);
    }

    /**
     * Returns the Ids from Extraction data
     */
    public static String getCheckedIds(String mDirection, boolean isFromImport) {
        // [ Case:1 Initialization ]
        String checkedIds = "";

        // [ Case:2 Direction is valid ]
        if (TextUtils.isTextValid(mDirection)) {
            // Medication
            if (mDirection.equalsIgnoreCase("Medications")) {
                // Each section title, compared ignoring case, selects one field of the
                // extraction's clinical data, appended to the empty start so the result is that
                // field's text. An unknown or invalid title leaves it empty;
                // EncOpenForm.getAppendIds then combines it with isFromImport for the final
                // string.
                if (ParseDataListModel.getInstance().isValidClinicalData()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.medications;
                }
            }
            // Allergy
            else if (mDirection.equalsIgnoreCase("Allergies")) {
                if (ParseDataListModel.getInstance().isValidClinicalData()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.allergies;
                }
            }
            // Histories
            else if (mDirection.equalsIgnoreCase("Histories")) {
                if (ParseDataListModel.getInstance().isValidClinicalData()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.histories;
                }
            }
            // Problems
            else if (mDirection.equalsIgnoreCase("Problems")) {
                if (ParseDataListModel.getInstance().isValidActiveProblems()) {
                    for (ProblemData problemData : ParseDataListModel.getInstance().response.data.clinicalData.activeProblems) {
                        // Unlike the other sections, problems build their list from every active
                        // problem's id, joined by Util.appendStr.
                        checkedIds = Util.appendStr(checkedIds) + problemData.id;
                    }
                }
            }
            // Goals
            else if (mDirection.equalsIgnoreCase("Goals")) {
                if (ParseDataListModel.getInstance().isValidGoals()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.goals;
                }
            }
            // Education
            else if (mDirection.equalsIgnoreCase("Education")) {
                if (ParseDataListModel.getInstance().isValidEducationData()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.educations;
                }
            }
            // Radiology
            else if (mDirection.equalsIgnoreCase("Radiology")) {
                if (ParseDataListModel.getInstance().isValidRadiologyData()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.radiology;
                }
            }
            // Vitals
            else if (mDirection.equalsIgnoreCase("Vitals")) {
                if (ParseDataListModel.getInstance().isValidSelectedVitals()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.vitals;
                }
            }
            // Labs
            else if (mDirection.equalsIgnoreCase("Labs")) {
                if (ParseDataListModel.getInstance().isValidLabs()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.labs;
                }
            }
            // Health Concerns
            else if (mDirection.equalsIgnoreCase("Health Concerns")) {
                if (ParseDataListModel.getInstance().isValidSelectedConcerns()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.concernIds;
                }
            }
            // Procedures
            else if (mDirection.equalsIgnoreCase("Procedures")) {
                if (ParseDataListModel.getInstance().isValidProcedureOrders()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.procedures;
                }
            }
            // Clinical Assessments
            else if (mDirection.equalsIgnoreCase("Clinical Assessments")) {
                if (ParseDataListModel.getInstance().isValidClinicalAssessments()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.assessments;
                }
            }
            // Immunizations
            else if (mDirection.equalsIgnoreCase("Immunizations")) {
                if (ParseDataListModel.getInstance().isValidImmunizations()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.immunization;
                }
            }
            // Devices
            else if (mDirection.equalsIgnoreCase("Devices")) {
                if (ParseDataListModel.getInstance().isValidDevices()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.devices;
                }
            }
            // Developmental Milestones
            else if (mDirection.equalsIgnoreCase("Developmental Milestones")) {
                if (ParseDataListModel.getInstance().isValidPediatricDevelopment()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.pediatricDevelopment;
                }
            }
            // Women Wellness
            else if (mDirection.equalsIgnoreCase("Women Wellness")) {
                if (ParseDataListModel.getInstance().isValidWomenWelless()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.womenWellness;
                }
            }
            // Screening
            else if (mDirection.equalsIgnoreCase("Screening")) {
                if (ParseDataListModel.getInstance().isValidScreening()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.ptScreening;
                }
            }
            // Referrals
            else if (mDirection.equalsIgnoreCase("Referrals")) {
                if (ParseDataListModel.getInstance().isValidReferrals()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.referrals;
                }
            }
            // Prenatal Exam
            else if (mDirection.equalsIgnoreCase("Prenatal Exam")) {
                if (ParseDataListModel.getInstance().isValidPrenatalExam()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.prenatalExam;
                }
            }
            // EDD
            else if (mDirection.equalsIgnoreCase("edd")) {
                // Matched as "edd" ignoring case, so the title "EDD" also reaches this branch.
                if (ParseDataListModel.getInstance().isValidEDD()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.ptEdd;
                }
            }

            // Documents
            else if (mDirection.equalsIgnoreCase("Documents")) {
                if (ParseDataListModel.getInstance().isValidDocuments()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.documents;
                }
            }
            // Appointments
            else if (mDirection.equalsIgnoreCase("Appointments")) {
                if (ParseDataListModel.getInstance().isValidAppointments()) {
                    checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.appointments;
                }
            }

        }
        return EncOpenForm.getInstance().getAppendIds(isFromImport, checkedIds);
    }

    @SuppressWarnings("ALL")
    public static String[] getCheckedIds(String mDirection) {
        // Uses the non-import variant and splits on Constants.COMMA; text rejected by
        // isValidValues gives an empty array rather than one empty element.
        String notProvided = getCheckedIds(mDirection, false);
        return TextUtils.isValidValues(notProvided) ? ((String) notProvided).split(Constants.COMMA) : new String[]{};
    }

    /**
     * Return The Refusal Ids
     */
    @SuppressWarnings("ALL")
    public static String[] getCheckedIdsRefusal(String mDirection) {
        // [ Case:1 Initialization ]
        String checkedIds = "";

        // Radiology
        if (mDirection.equalsIgnoreCase("Radiology")) {
            // Only Radiology, Labs and Procedures have refusal ids; any other title yields an
            // empty array. mDirection must not be null, because it is compared without the
            // validity check the two-argument getCheckedIds makes.
            if (ParseDataListModel.getInstance().isValidRadiologyData()) {
                checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.radiologyRefusals;
            }
        }
        // Labs
        else if (mDirection.equalsIgnoreCase("Labs")) {
            if (ParseDataListModel.getInstance().isValidLabRefusals()) {
                checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.labsRefusals;
            }
        }
        // Procedures Refusal
        else if (mDirection.equalsIgnoreCase("Procedures")) {
            if (ParseDataListModel.getInstance().isValidProcedureRefusals()) {
                checkedIds = checkedIds + ParseDataListModel.getInstance().response.data.clinicalData.proceduresRefusals;
            }
        }
        return TextUtils.isValidValues(checkedIds) ? ((String) checkedIds).split(Constants.COMMA) : new String[]{};
    }


    /**
     * Opens the other encounter Note
     */
    public static void invokeNote(FragmentActivity mActivity, String mDirection, ProviderInfoModel providerInfoModel) {
        // [ Case:1 reset the value ]
        pragnencyCase = false;
        // Resets note-wide state before a different encounter note opens: pregnancy flag, systems
        // url, note state, component loading, pregnancy model, Enm codes model and the parsed
        // preview, so the new note starts from none of the previous note's data.
        sEncSytemUrl = "";
        // [ Case:2 Clear objects ]
        NoteStateModel.getInstance().onClearData();
        ComponentDataLoadingUtil.getInstance().resetDefault();
        DataUtil.clearPragnencyModel();
        EnmCodesModel.getInstance().onClearData();
        // [ Case:3 Load the dynamic forms for the selected patient ]
        if (AppData.getInstance().getSelectedPatient() != null) {
            // Dynamic forms are loaded for the selected patient's age in days from date of birth;
            // with no selected patient this load is skipped.
            DynamicFormsUtil.getInstance().loadDynamicFormsList(mActivity, DateTimeUtil.getDays(AppData.getInstance().getSelectedPatient().getPatientDoB()), true, false, null);
        }
        ParseDataListModel.clearPreview();
        lastClickedId = EncounterUtil.DEFAULT_VALUE_POSITION;
        // The fragment is replaced before the progress hud is dismissed, so the hud stays up
        // during the switch.
        BaseActivity.replaceFragmentByTag(mActivity, ProviderNoteFragment.getInstance(mDirection, providerInfoModel));
        // [ Hide the progress ]
        ServiceProgressDialog.dismissProgressHud();
    }

    /**
     * Populate eFax attached encounter
     */
    public static void populatePatEnc(FragmentActivity activity, AQuery mAq, RecyclerView radiologyRecyclerv) {
        // [ Case:1 Attached encounter list is valid ]
        if (PatAttachEncModel.getInstance().isValidData()) {
            // Removing an encounter with its cross updates the attach model and rebuilds the whole
            // list by calling this method again, which shows the empty text once the last one
            // goes. Tapping an item resets the record model's patient and previews the encounter
            // with no listener, so the preview fragment opens when the reply arrives.
            ListCrossViewAdapter radiologyList = new ListCrossViewAdapter(activity, PatAttachEncModel.getInstance().getCrossData(), mData -> {
                EncounterData mEnc = (EncounterData) mData.dataItem;
                // [ Case:2 Remove item from attached encounter ]
                PatAttachEncModel.getInstance().removeItem(mEnc);
                populatePatEnc(activity, mAq, radiologyRecyclerv);
            });
            // [ Case:a.1 Set the Adapter in recycler view ]
            radiologyRecyclerv.setAdapter(null);
            // The adapter is set to null first so the old adapter is detached before the new one
            // is attached.
            radiologyRecyclerv.setAdapter(radiologyList);
            RecyclerViewUtil.setRecyclerSetting(activity, radiologyRecyclerv);
            radiologyList.setRadiologyItemClickListener(item -> {
                EncounterData mEncData = (EncounterData) item.dataItem;
                // [ Case:2 Preview The data ]
                PatientRecordDataModel.getInstance().setDefaultPat();
                getInstance().performPreview(activity, "DirectionFaxEnc", mEncData, EncounterUtil.getProviderInfo(mEncData, null), null, true);
            });

            Util.setRecyclerViewEmptyViewText(mAq, R.id.attachEncLayout, "");
        } else {
            radiologyRecyclerv.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAq, R.id.attachEncLayout, "No encounter attached yet.");
        }
    }

    public static void populatePatEnc(FragmentActivity activity, AQuery mAq, RecyclerView radiologyRecyclerv,
                                      int emptyViewId, String emptyMsg) {
        // [ Case:1 Attached encounter list is valid ]
        if (PatAttachEncModel.getInstance().isValidData()) {
            // Same as the three-argument form, but the empty view and message are chosen by the
            // caller and kept for the rebuild after a removal.
            ListCrossViewAdapter radiologyList = new ListCrossViewAdapter(activity, PatAttachEncModel.getInstance().getCrossData(), mData -> {
                EncounterData mEnc = (EncounterData) mData.dataItem;
                // [ Case:2 Remove item from attached encounter ]
                PatAttachEncModel.getInstance().removeItem(mEnc);
                populatePatEnc(activity, mAq, radiologyRecyclerv, emptyViewId, emptyMsg);
            });
            // [ Case:a.1 Set the Adapter in recycler view ]
            radiologyRecyclerv.setAdapter(null);
            radiologyRecyclerv.setAdapter(radiologyList);
            RecyclerViewUtil.setRecyclerSetting(activity, radiologyRecyclerv);
            radiologyList.setRadiologyItemClickListener(item -> {
                EncounterData mEncData = (EncounterData) item.dataItem;
                // [ Case:2 Preview The data ]
                PatientRecordDataModel.getInstance().setDefaultPat();
                getInstance().performPreview(activity, "DirectionFaxEnc",
                        mEncData, EncounterUtil.getProviderInfo(mEncData, null), null, true);
            });

            Util.setRecyclerViewEmptyViewText(mAq, emptyViewId, "");
        } else {
            radiologyRecyclerv.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAq, emptyViewId, emptyMsg);
        }
    }

    public static void populatePatRef(FragmentActivity activity, AQuery mAq, RecyclerView radiologyRecyclerv,
                                      int emptyViewId, String emptyMsg) {
        // [ Case:1 Attached referral list is valid ]
        if (PatAttachReferralModel.getInstance().isValidData()) {
            // Lists attached referrals the way populatePatEnc lists encounters; a removal rebuilds
            // through this method with the same empty view and message.
            ListCrossViewAdapter radiologyList = new ListCrossViewAdapter(activity, PatAttachReferralModel.getInstance().getCrossData(), mData -> {
                ReferralsObject mEntity = (ReferralsObject) mData.dataItem;
                // [ Case:2 Remove item from attached referrals ]
                PatAttachReferralModel.getInstance().removeItem(mEntity);
                populatePatRef(activity, mAq, radiologyRecyclerv, emptyViewId, emptyMsg);
            });
            // [ Case:a.1 Set the Adapter in recycler view ]
            radiologyRecyclerv.setAdapter(null);
            radiologyRecyclerv.setAdapter(radiologyList);
            RecyclerViewUtil.setRecyclerSetting(activity, radiologyRecyclerv);
            radiologyList.setRadiologyItemClickListener(item -> {

            });

            Util.setRecyclerViewEmptyViewText(mAq, emptyViewId, "");
        } else {
            radiologyRecyclerv.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAq, emptyViewId, emptyMsg);
        }
    }

    /**
     * Open the Add patient Note fragment
     */
    public static void invokeAddEnc(FragmentActivity mActivity, String mDirection, EncounterData encounterData) {
        // [ Case:1 Clear old Data Model ]
        AddEncounterResponseModel.getInstance().onClearData();
        // Clears the previous add-encounter response before the fragment is built. encounterData
        // is null when called from openAddPatientFragment and the edited encounter when called
        // from openEncForEdit.
        BaseActivity.replaceFragmentByTag(mActivity, AddPatientEncounterFragment.newInstance(mDirection, encounterData));
    }

    /**
     * Set the Billing Status
     */
    public static void populateBillStatus(TextView fieldTextView, EncounterData encounterDataObject, boolean isEnc) {
        // [ Case:1 Set invisible]
        String billStatus = TextUtils.getFormatText(encounterDataObject.eSuperBillStatus);
        // Hidden first, so a missing status or a billing type showBillingOption rejects leaves the
        // view hidden. isEnc shows a fixed label instead of the status text and changes the
        // charged styling. Draft, signed and charged, ignoring case, get their own background and
        // color; any other status keeps the view's current ones.
        fieldTextView.setVisibility(View.GONE);
        // [ Case:1 Billing Status exists & its Billable Section]
        if (!billStatus.isEmpty() && showBillingOption(encounterDataObject.billingType)) {
            // [ Case:1.1 Set the visibility]
            fieldTextView.setVisibility(View.VISIBLE);
            fieldTextView.setText(isEnc ? "eSuperBill" : billStatus);
            // [ Case:1.2 Status colors ]
            if (billStatus.equalsIgnoreCase(DRAFT)) {
                setStatusAppearance(fieldTextView, R.drawable.bill_draft_bg, R.color.orange);
            } else if (billStatus.equalsIgnoreCase(SIGNED)) {
                setStatusAppearance(fieldTextView, R.drawable.bill_signed_bg, R.color.cyan_dark);
            } else if (billStatus.equalsIgnoreCase(CHARGED)) {
                setStatusAppearance(fieldTextView, isEnc ? R.drawable.bill_charged_bg : R.drawable.bill_not_c_bg,
                        isEnc ? R.color.gray_1 : R.color.blue_toppanel);
            }
        }
    }

    /**
     * Set the Status Corner
     */
    public static void setStatusAppearance(TextView fieldTextView, int resourceId, int resColor) {
        // [ Case:1 set the resources for case is valid ]
        fieldTextView.setBackgroundResource(resourceId);
        // resColor is a color resource id, resolved with the view's own context.
        fieldTextView.setTextColor(ContextCompat.getColor(fieldTextView.getContext(), resColor));
    }

    /**
     * Set Non Billable
     */
    public static void setNonBillableForSMC() {
        // [ Case:1 Only SMC, FCPC user allowed]
        if (AppData.getInstance().isSMC()) {
            // [ Case:1.1 Data is valid]
            if (CaseEncDataModel.getInstance().isValidEncType()) {
                // [ Case:1.1.1 Enc type]
                String encType = CaseEncDataModel.getInstance().encType.toString();
                // [ Case:1.1.2 Billing type is valid]
                if (EncounterSettingsModel.getInstance().isBillingTypesValid()) {
                    // For SMC users an encounter type whose text equals "Chart Update" or
                    // "TeleHealth" exactly gets the non-billable type, and any other type gets the
                    // first billing type in the settings. This runs only when the model has an
                    // encounter type and the settings' billing types are valid.
                    if (TextUtils.areTwoStringEqual(encType, ENC_TYPE_UPDATE_CHART) || TextUtils.areTwoStringEqual(encType, ENC_TYPE__TELE_HELATH)) {
                        // [ Case:1.1.2.1 Non billable]
                        CaseEncDataModel.getInstance().billingType = EncounterSettingsModel.getInstance().getNonBillable();
                    } else {
                        // [ Case:1.1.2.2 Default Billable]
                        CaseEncDataModel.getInstance().billingType = EncounterSettingsModel.getInstance().response.data.billingTypes.get(0);
                    }
                }
            }
        }
        // Checked on its own rather than as an else, so for a user who is both SMC and FCPC this
        // result replaces the one above. The nurse-visit type slug together with the nurse
        // template slug gives non-billable; any other pair gets the first billing type.
        if (AppData.getInstance().isFCPC()) {
            // [ Case:1.2 Data is valid]
            if (CaseEncDataModel.getInstance().isValidEncType() && CaseEncDataModel.getInstance().isValidTemplate()) {
                // [ Case:1.2.1 Enc type]
                String encType = CaseEncDataModel.getInstance().encType.slug;
                String encTemplate = CaseEncDataModel.getInstance().encTemplate.slug;
                if (TextUtils.isTextEquals(encType, ENC_NURSE_VISIT) && TextUtils.isTextEquals(encTemplate, ENC_NURSE_TEMP)) {
                    // [ Case:1.2.1.1 Non billable]
                    CaseEncDataModel.getInstance().billingType = EncounterSettingsModel.getInstance().getNonBillable();
                } else {
                    // [ Case:1.2.1.2 Default Billable]
                    CaseEncDataModel.getInstance().billingType = EncounterSettingsModel.getInstance().response.data.billingTypes.get(0);
                }
            }
        }
    }

    /**
     * Set the add reason click handling
     *
     * @param mAQuery             AQuery
     * @param parentId            parent layout
     * @param activity            FragmentActivity
     * @param reasonAddedListener OnReasonAddedListener
     */
    public void addReasonLayout(AQuery mAQuery, int parentId, FragmentActivity activity, OnReasonAddedListener reasonAddedListener) {
        // Saves the listener on this shared instance, then wires the add button only when it
        // exists in the parent and is visible, which is not the case in the filter view. The
        // dialog's text is posted through performAddReason, and the reply goes to
        // addReasonCallBack on this instance.
        mOnReasonAddedListener = reasonAddedListener;
        // [ Case:1 Get the View]
        ImageView addReasonLyout = (ImageView) mAQuery.id(parentId).getView().findViewById(R.id.addReasonImgV);
        // [ Case:2 It preset in layout ]
        if (addReasonLyout != null && addReasonLyout.getVisibility() == View.VISIBLE) {
            addReasonLyout.setOnClickListener(view -> {
                DialogUtil.showCommentsDialog(activity, "Add Reason", "Please enter reason", "", false, s -> new EncounterServices(activity).performAddReason(s, new CallBack(EncounterUtil.this, "addReasonCallBack"), true));
            });
        }
    }

    /**
     * Add reason response
     *
     * @param callie service call
     * @param model  model class
     */
    public void addReasonCallBack(Object callie, Object model) {
        // Success needs a valid code and valid data; anything else calls onAddError. The listener
        // is not cleared here, so it keeps receiving results until clearReasonListener or the next
        // addReasonLayout call.
        AddReasonDataModel.getInstance().setList((AddReasonDataModel) model);
        // [ Case:1 Reason added successfully]
        if (ServiceUtil.isValidCode(AddReasonDataModel.getInstance().response.code) && AddReasonDataModel.getInstance().isValidData()) {
            // [ Case:2 Listener was set]
            if (mOnReasonAddedListener != null) {
                mOnReasonAddedListener.onAddSuccess();
            }
        } else {
            // [ Case:2 Listener was set]
            if (mOnReasonAddedListener != null) {
                mOnReasonAddedListener.onAddError();
            }
        }
    }


    public void clearReasonListener() {
        mOnReasonAddedListener = null;
    }

    /**
     * Set the Respective Problems
     */
    public static void setRespectiveProblem(int position, ProblemData selectedProblem, boolean isActive) {
        // Copies code, title, assessment and plan from selectedProblem into the entry at position
        // in the list chosen by isActive, the same lists getRespectiveProblem reads; other fields
        // such as the checked and deleted flags are kept. position must be a valid index; an
        // invalid model or a null entry leaves everything unchanged.
        if (isActive) {
            // [ Case:1 Active problems is valid]
            if (ProblemDataModel.getInstance().isValidData()) {
                ProblemData problemData = (ProblemData) ProblemDataModel.getInstance().response.data.get(position);
                // [ Case:1.1 Its valid to modify]
                if (problemData != null) {
                    // [ Case:1.1.1 Modify the item ]
                    ProblemDataModel.getInstance().response.data.get(position).code = selectedProblem.code;
                    ProblemDataModel.getInstance().response.data.get(position).title = selectedProblem.title;
                    ProblemDataModel.getInstance().response.data.get(position).assessment = selectedProblem.assessment;
                    ProblemDataModel.getInstance().response.data.get(position).plan = selectedProblem.plan;
                }
            }

        } else {
            // [ Case:2 Mapped problems is valid]
            if (ParseDataListModel.getInstance().isValidProblemFacts()) {
                ProblemData problemData = ParseDataListModel.getInstance().response.data.problemFacts.get(position);
                // [ Case:2.1 Its valid to modify]
                if (problemData != null) {
                    // [ Case:2.1.1 Modify the item ]
                    ParseDataListModel.getInstance().response.data.problemFacts.get(position).code = selectedProblem.code;
                    ParseDataListModel.getInstance().response.data.problemFacts.get(position).title = selectedProblem.title;
                    ParseDataListModel.getInstance().response.data.problemFacts.get(position).assessment = selectedProblem.assessment;
                    ParseDataListModel.getInstance().response.data.problemFacts.get(position).plan = selectedProblem.plan;
                }
            }
        }
    }


    /**
     * Returns true if navigation is from map problems
     */
    public static boolean isFromMapProblems(String direction) {
        // Unlike isFromProviderNoteProb, this uses a null check and equalsIgnoreCase rather than
        // TextUtils.isValidDir.
        return direction != null && direction.equalsIgnoreCase(DIRECTION_PROB_MAP);
    }

    /**
     * Returns true if navigation is from case listing
     */
    public static boolean isFromCaseListing(String mDirection) {
        return mDirection != null && mDirection.equalsIgnoreCase("direction_case_listing");
    }


    /**
     * Load Encounter Settings
     */
    public void loadEncounterSettings(FragmentActivity activity, String providerId, String encounterId, boolean isProgressVisible, OnLoadSettingListener listener, String mCaseId) {
        // The listener is stored before the activity check, so with a null activity no request is
        // sent and the listener just stays saved. The reply arrives in
        // caseEncounterSettingCallBack.
        mEncSettingListener = listener;

        if (activity != null) {

            mCallBack = new CallBack(this, "caseEncounterSettingCallBack");

            new EncounterServices(activity).getEncountersSettings(encounterId, providerId, mCaseId, mCallBack, isProgressVisible);

        }
    }

    /**
     * Callback for encounter settings
     */
    public void caseEncounterSettingCallBack(Object calle, Object modelClass) {
        // [ Set Encounter settings model to current model]
        EncounterSettingsModel.getInstance().setList((EncounterSettingsModel) modelClass);
        // The settings model is replaced before the code is checked, and the listener is notified
        // whatever the code, so it must check EncounterSettingsModel itself; clearing it
        // afterwards makes it run once.
        mCallBack = null;
        if (ServiceUtil.isValidCode(EncounterSettingsModel.getInstance().response.code)) {
            Logger.log("Load EncounterSettingsModel successfully");
        }

        if (mEncSettingListener != null) {
            mEncSettingListener.onLoadSuccess();
            mEncSettingListener = null;
        }
    }

    /**
     * Returns true if from appointment
     */
    public static boolean isFromAppointment(String mDirection) {
        return mDirection != null && mDirection.equalsIgnoreCase(DIRECTION_ENC_APPOINTMENT);
    }

    /**
     * Returns true if from pending notes
     */
    public static boolean isFromPendingNote(String mDirection) {
        return mDirection != null && mDirection.equalsIgnoreCase(DIRECTION_ENC_PENDING_NOTE);
    }

    /**
     * Returns true if from triage note
     */
    public static boolean isFromTriageNote(String mDirection) {
        return mDirection != null && mDirection.equalsIgnoreCase(DIRECTION_ENC_TRIAGENOTES);
    }

    /**
     * Returns true if from share triage note
     */
    public static boolean isFromShareTriageNote(String mDirection) {
        return mDirection != null && mDirection.equalsIgnoreCase(DIRECTION_SHARE_TRIAGENOTES);
    }

    /**
     * Returns the Provider info data model
     */
    public static ProviderInfoModel getProviderInfo(EncounterData encData, CaseDirectionModel caseDirectionModel) {
        // [ Case:1 Initialiation ]
        ProviderInfoModel providerInfoModel = new ProviderInfoModel();
        // [ Case:3 Mapped the values with Encounter]
        providerInfoModel.dateTime = DateTimeUtil.getDisplayDateTime(encData.date);
        // encData must not be null. The direction starts as the signed-preview direction, which
        // providerNotePreview switches to the delete direction for a deleted note. A null
        // caseDirectionModel gives no case listing object.
        providerInfoModel.mEncTypeTitle = encData.encounterTypeTitle;
        providerInfoModel.mProviderName = encData.providerName;
        providerInfoModel.mDirection = DIRECTION_REV_SIGN;
        providerInfoModel.isBillGenerated = encData.isGeneratedEsuperBill;
        providerInfoModel.eSuperBillStatus = (encData.eSuperBillStatus);
        providerInfoModel.encounterId = (encData.encounter);
        // [ Set Encounter data ]
        providerInfoModel.encounterData = (encData);
        // [ Case listing object ]
        providerInfoModel.caseListingObject = caseDirectionModel != null ? caseDirectionModel.caseObj : null;
        return providerInfoModel;
    }

    /**
     * Perform the Preview
     */
    public void performPreview(FragmentActivity activity, String mNavDir, EncounterData encounterData,
                               ProviderInfoModel providerInfoModel, OnLoadSettingListener listener, boolean isProgressVisible) {

        // [ Case:1 No listener: the preview fragment is opened on response ]
        if (listener == null) {
            // [ Set the model ]
            mProviderInfoModel = (providerInfoModel);
            // [ Set ID]
            mEncounterId = (encounterData.encounter);
        }
        // [ set Listener]
        mOnPreviewListener = listener;
        // [ Case:2 Other]
        mActivity = activity;
        // [ Set Encounter data]
        mEncounterData = encounterData;
        // With a listener, the reply only notifies it; without one, the reply opens the preview
        // fragment from the provider info and encounter id stored above, which is why they are
        // stored only then. encounterData must not be null, as its id is read before the activity
        // check. A null activity returns before any request, with the new state already stored.
        mNaviagationDirection = mNavDir;

        // [ Case:3 Activity is not valid ]
        if (mActivity == null) {
            return;
        }

        // [ Load the preview ]
        try {
            // An exception while sending is logged and no reply follows, so a listener saved above
            // is not called.
            mCallBack = new CallBack(this, "providerNotePreview");
            new EncounterServices(mActivity)
                    .getProviderPreview(encounterData.encounter, mCallBack, isProgressVisible);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Handle preview response
     *
     * @param calle      String
     * @param modelClass ParseDataListModel
     */
    public void providerNotePreview(Object calle, Object modelClass) {
        // [ Set response to current Object Model]
        ParseDataListModel.getInstance().setList((ParseDataListModel) modelClass);
        // The stored model is marked as a preview through updatePreview before its code is read.
        // Success needs a valid code and valid data: a saved listener is told and cleared,
        // otherwise the preview fragment opens. A code matched by ServiceUtil.inValidPsychoCode
        // shows the server message in a dialog on MainActivity.sMainInstance; any other failure
        // shows nothing here.
        ParseDataListModel.getInstance().updatePreview();

        mCallBack = null;
        // [ Read response to open provider note preview]
        String code = "" + ParseDataListModel.getInstance().response.code;
        // [ Case:1 Succeed ]
        if (ServiceUtil.isValidCode(code) && ParseDataListModel.getInstance().isValidData()) {
            // [ Case:1.1 Notify the listener]
            if (mOnPreviewListener != null) {
                mOnPreviewListener.onLoadSuccess();
                mOnPreviewListener = null;
            }
            // [ Case:1.2 Follow up]
            else {

                // [ Case:1.2.1 Reset the bill provider info]
                EncounterBillUtil.getInstance().setProviderInfo(null);
                // [ Case:1.2.2 Save the owner info]
                if (mProviderInfoModel != null && ParseDataListModel.getInstance().isValidData()) {
                    // Owner and owner message come from the preview reply and travel to the
                    // fragment inside the provider info.
                    mProviderInfoModel.owner = ParseDataListModel.getInstance().response.data.owner;
                    mProviderInfoModel.ownerMsg = ParseDataListModel.getInstance().response.data.ownerMsg;
                }
                // [ Update the Encounter case id ]
                if (mEncounterData != null && !isFromChatSharePatEnc(mNaviagationDirection)) {
                    // Chat-share previews skip this; other directions record the encounter's case
                    // id through PatientUtil.
                    PatientUtil.updateEncounterCaseId(mEncounterData.encounter, mEncounterData.caseId);
                }
                // [ Case:1.3 Delete directional mode]
                if (ParseDataListModel.getInstance().response.data.deleted == 1) {
                    // [ Case:1.3.1 Loaded from the delete]
                    mProviderInfoModel.mDirection = DIRECTION_REV_DEL;
                }
                // [ Case:1.3 open the preview]
                BaseActivity.replaceFragmentByTag(mActivity, ProviderNotePreviewFragment.newInstance(mNaviagationDirection,
                        mEncounterId, ParseDataListModel.getInstance().getPreview(), mProviderInfoModel));

            }

        } else if (ServiceUtil.inValidPsychoCode(code)) {
            DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM,
                    ServiceUtil.getServiceMsg(ParseDataListModel.getInstance().response.message), null);
        }
    }

    /**
     * Open the comment dialog for delete encounter
     */
    public void openDeleteEncounterFragment(FragmentActivity activity, EncounterData encounterData, NuanceCommentsFragment.OnOperationCompleteListener operationCompleteListener) {

        // Nothing is deleted here: after the user confirms, the encounter id is stored in AppData
        // and the reason-comments fragment opens with operationCompleteListener. Declining leaves
        // everything unchanged.
        DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, DELETE_ENCOUNTER_MSG, option -> {
            if (option == DialogUtil.CONFIRM_YES) {
                AppData.getInstance().setEncounterDelId(encounterData.encounter);
                NuanceCommentsFragment mNuanceCommentsFragment = NuanceCommentsFragment.getInstance("Reason",
                        "", NuanceUtil.NuanceEnum.ENCOUNTER_DELETE_REASON);
                mNuanceCommentsFragment.setOnOperationCompleteListener(operationCompleteListener);
                BaseActivity.replaceFragmentByTag(activity, mNuanceCommentsFragment);
            }
        });
    }


    /**
     * Remove the encounter Service calling with Reason
     */
    private void performRemoveEncounterService(EncounterData encounterData) {
        if (mActivity != null) {
            new EncounterServices(mActivity).performRemoveEncounter(encounterData.encounter, "", new CallBack(this, "encounterRemoveCallBack"), true);
        }
    }

    /**
     * When remove encounter is successful
     */
    public void encounterRemoveCallBack(Object callie, Object model) {
        // Success is a general code of "0" from Constants.getGeneralCode; it passes 0 to the
        // lock-flow listener through invokeSuccess. Any other code notifies nobody.
        GeneralModel.getInstance().setList((GeneralModel) model);
        // [ Case:1 Success code]
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            invokeSuccess();
        }
    }


    /**
     * Returns the provider search url
     */
    public static String getSearchProviderUrl(String mSeachText, String specialityId) {
        // Fills the url template with the user token, search text and speciality id in that order;
        // the text is inserted as given, with no encoding here.
        return String.format(Urls.getEncounterSearchProviderUrl(), AppData.getUserToken(), mSeachText, specialityId);
    }


    /**
     * Add the CCM All params in url
     */
    public static String addCcmAllParam(String url) {
        // [ Case:1 Its is known as all ccm flow]
        if (AppData.getInstance().showAllCcmData()) {
            // [ Case:1.1 Add the param to url]
            return url + "&all_ccm=1";
        }
        // url comes back unchanged unless AppData.showAllCcmData is true, in which case
        // "&all_ccm=1" is appended; the "&" relies on url already having a query string.
        return url;
    }

    /**
     * Performs the Enc lock Using current Enc Id
     */
    public void performEncLockService(FragmentActivity activity, String encounterId, String editMode, OnLoadDataListener mListener) {
        // The listener is saved before the activity check, and the static activity the filter
        // builders use is replaced too. The lock reply goes to lockEncCallBack, which may pass the
        // listener 0 or 1 or leave it saved.
        mOnLoadListener = mListener;
        mActivity = activity;
        if (mActivity != null) {
            mCallBack = new CallBack(this, "lockEncCallBack");
            new EncounterServices(mActivity).performEncLock(encounterId, editMode, mCallBack, true);
        }
    }


    /**
     * Perform Sharing
     */
    public void performNotePreview(Fragment refFragment, String encId, OnLoadPreviewListener mListener) {
        // [ Case:1 Reference fragment is valid ]
        if (refFragment == null)
            return;
        // Starts the two-step share: the sections request replies to encShareSectionsCallback,
        // which asks the user to pick sections and then posts them. A null fragment returns before
        // any state changes; an exception while building the request is logged and the listener is
        // not called.
        try {
            // [ Case:2 Initialize the variables ]
            mRefFragment = refFragment;
            mOnLoadPreviewListener = mListener;
            mEncounterId = encId;
            // [ Case:3 Load the Notes Sections]
            mCallBack = new CallBack(this, "encShareSectionsCallback");
            String url = String.format(Urls.getNotePreviewSectionUrl(), AppData.getUserToken(), encId);
            new BaseService(refFragment.getActivity()).get(url, mCallBack, SharePreviewSectionsModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Share the other encounter
     */
    public void shareEncounterCallback(Object caller, Object obj) {
        // [ Case:1 Initialization ]
        EncPrintShareModel.getInstance().setList((EncPrintShareModel) obj);
        // [ Case:2 Response Obj is valid ]
        if (EncPrintShareModel.getInstance().response != null) {
            // [ Case:2.1 Set error code and data ]
            String errorCode = "" + EncPrintShareModel.getInstance().response.code;
            // A valid code with share data passes the pdf uuid to the listener and clears it along
            // with the fragment; any other reply shows its message as a toast. A null response
            // does neither, and mCallBack is cleared in every case.
            String responseMsg = "" + EncPrintShareModel.getInstance().response.message;

            // [ Case:2.2 responseGot]
            if (ServiceUtil.isValidCode(errorCode) && EncPrintShareModel.getInstance().isValidShareData()) {
                // [ Notify the listener with the pdf uuid]
                if (mOnLoadPreviewListener != null) {
                    mOnLoadPreviewListener.onLoadSuccess(EncPrintShareModel.getInstance().response.data.pdfData.uuid);
                    mOnLoadPreviewListener = null;
                    mRefFragment = null;
                }
            } else {
                ToastUtil.getInstance().showLongToastMsg(MainActivity.sMainInstance, responseMsg);
            }
        }

        mCallBack = null;
    }


    /**
     * Service Got Processed for note Sections data Processing
     */
    public void encShareSectionsCallback(Object caller, Object obj) {
        // On success the sections are shown in a select-all search dialog, with the sections
        // passed for both list arguments; confirming posts the chosen ones as a "notes" JSON array
        // for mEncounterId, read when the user confirms, not when the sections loaded. The reply
        // goes to shareEncounterCallback. A psycho code shows a dialog and other failures show a
        // toast.
        SharePreviewSectionsModel.getInstance().setList((SharePreviewSectionsModel) obj);
        mCallBack = null;
        if (SharePreviewSectionsModel.getInstance().response != null) {
            String code = "" + SharePreviewSectionsModel.getInstance().response.code;
            String respMsg = "" + SharePreviewSectionsModel.getInstance().response.message;
            if (ServiceUtil.isValidCode(code) && SharePreviewSectionsModel.getInstance().isValidData()) {
                SearchUtil.getInstance().loadSearchDialogWithSelectAll(mRefFragment, SharePreviewSectionsModel.getInstance().response.data, "Share Encounter"
                        , SharePreviewSectionsModel.getInstance().response.data, false, false, list -> {
                            try {
                                mCallBack = new CallBack(EncounterUtil.this, "shareEncounterCallback");
                                String url = String.format(Urls.getNotePreviewSelectPrintUrl(), AppData.getUserToken(),
                                        mEncounterId);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("notes", GsonUtil.getJSONArr(list));
                                new BaseService(mRefFragment.getActivity()).postWithJson(url, jsonObject, mCallBack, EncPrintShareModel.getInstance(), true);
                            } catch (Exception e) {
                                ToastUtil.getInstance().showLongToastMsg(MainActivity.sMainInstance, "There is some problem with note sections");
                            }
                        });
            } else if (ServiceUtil.inValidPsychoCode(code)) {
                DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM,
                        ServiceUtil.getServiceMsg(respMsg), null);
            } else {
                ToastUtil.getInstance().showLongToastMsg(MainActivity.sMainInstance, respMsg);
            }
        }
    }

    /**
     * Handle lock response
     *
     * @param calle      String
     * @param modelClass EncLockModel
     */
    public void lockEncCallBack(Object calle, Object modelClass) {
        // [ Set response to current Object Model]
        EncLockModel.getInstance().setList((EncLockModel) modelClass);
        // With a valid code and data: deleted and signed, deleted with isBillChargedDeleted true,
        // or not locked all pass 0 to the listener. A deleted encounter otherwise shows
        // DEL_ENC_MSG and passes 1. Any other state shows the lock message and keeps the listener
        // saved. A valid code with invalid data does nothing; an invalid code shows the server
        // message.
        mCallBack = null;
        // [ Case:1 Code is valid ]
        if (ServiceUtil.isValidCode(EncLockModel.getInstance().response.code)) {
            if (EncLockModel.getInstance().isValidData()) {
                // [ Case:1.1 Open the encounter]
                if (EncLockModel.getInstance().isDeletedAndSigned()) {
                    invokeSuccess();
                } else if (EncLockModel.getInstance().isDeleted()) {
                    if (EncLockModel.getInstance().isBillChargedDeleted()) {
                        invokeSuccess();
                    } else {
                        ToastUtil.getInstance().showLongToastMsg(mActivity, DEL_ENC_MSG);
                        if (mOnLoadListener != null) {
                            mOnLoadListener.onLoadSuccess(1);
                            mOnLoadListener = null;
                        }
                    }
                } else if (EncLockModel.getInstance().isEncNotLock()) {
                    invokeSuccess();
                } else {
                    ToastUtil.getInstance().showLongToastMsg(mActivity, EncLockModel.getInstance().getLockMessage());
                }
            }
        } else {
            // [ Error message of lock response]
            ToastUtil.getInstance().showLongToastMsg(mActivity, ServiceUtil.getServiceMsg(EncLockModel.getInstance().response.message));
        }
    }

    /**
     * Send Success call back
     */
    private void invokeSuccess() {
        // [ Case:1 Process if request was initiated]
        if (mOnLoadListener != null) {
            // One-shot: the listener is cleared after it gets 0, so later successes reach nobody
            // until another lock request saves one.
            mOnLoadListener.onLoadSuccess(0);
            mOnLoadListener = null;
        }
    }

    /**
     * Performs the Enc unlock Using current Enc Id
     */
    private void performEncUnLockService(FragmentActivity activity, String encounterId) {
        if (activity != null) {
            mCallBack = new CallBack(this, "unLockEncCallBack");
            new EncounterServices(activity).performEncUnLock(encounterId, mCallBack, false);
        }
    }

    /**
     * Returns true if from past encounter
     */
    public static boolean isFromPastEncounter(String mDirection) {
        // Uses TextUtils.areTwoStringEqual, unlike the neighbouring tests that use isValidDir.
        return TextUtils.areTwoStringEqual(mDirection, "direction_past_encounter");
    }

    /**
     * Returns true if from dikto draft encounter
     */
    public static boolean isFromDiktoDraftEnc(String mDirection) {
        return TextUtils.isValidDir(mDirection, "direction_dikto_draft_encounter");
    }

    /**
     * Returns true if from efax attach
     */
    public static boolean isFromEFax(String mDirection) {
        return TextUtils.isValidDir(mDirection, "DirectionFromEFaxSignEnc");
    }

    public static boolean isFromChatSharePatEnc(String mDirection) {
        return TextUtils.areTwoStringEqual(mDirection, "direction_chare_pat_enc_chat");

    }

    /**
     * Service Got Processed
     */
    public void unLockEncCallBack(Object caller, Object obj) {
        // encounterId and the two lock flags are reset only for a general code of "0"; any other
        // reply leaves them as they were.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        // [ Case:1.1 Set Null to request]
        mCallBack = null;
        // [ Case:1.2 Response code is valid ]
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            encounterId = "";
            isPopPending = false;
            lockEncCalled = false;
        }
    }

    /**
     * Reset the lock state
     */
    public void performUnlock(final FragmentActivity activity) {
        // Resets the same static lock state as a successful unlock reply, directly and without any
        // service request.
        encounterId = "";
        isPopPending = false;
        lockEncCalled = false;
    }

    static boolean isDraftNote(EncounterData encounterData) {
        // encounterData must not be null; the status must be valid text and equal "draft" ignoring
        // case.
        return TextUtils.isValidValues(encounterData.status) && encounterData.status.equalsIgnoreCase("draft");
    }

    /**
     * Load the encounter systems
     */
    public void performSystemService(FragmentActivity actFragmentActivity, String providerId, String ageInDays, String gender, fragments.encounter.listeners.OnDoneListener doneListener) {
        // The listener is saved before the activity check; the request runs without a progress
        // dialog and replies to encSystemsCallback.
        mSystemLoadListener = doneListener;
        if (actFragmentActivity != null) {
            mCallBack = new CallBack(this, "encSystemsCallback");
            new EncounterServices(actFragmentActivity)
                    .loadEncSystems(providerId, ageInDays, gender, mCallBack, false);
        }
    }

    /**
     * Encounter systems response
     */
    public void encSystemsCallback(Object caller, Object obj) {
        // Only a valid code runs loadRosAndPeTemplateData and then notifies and clears the
        // listener; on failure the listener stays saved and is not called.
        EncSystemsDataModel.getInstance().setList((EncSystemsDataModel) obj);
        mCallBack = null;
        // [ Case:1 responseGot]
        if (ServiceUtil.isValidCode(EncSystemsDataModel.getInstance().response.code)) {
            // [ Loading the system templates]
            EncSystemsDataModel.getInstance().loadRosAndPeTemplateData();
            if (mSystemLoadListener != null) {
                mSystemLoadListener.onSuccess();
                mSystemLoadListener = null;
            }
        }
    }

    /**
     * Open Summary note List
     */
    public void openSummaryNoteList(FragmentActivity activity, String encounterId) {
        // Opens the list with an empty first argument and the provider-note direction.
        BaseActivity.replaceFragmentByTag(activity,
                SummaryNoteListFragment.newInstance("", DIRECTION_PROVIDER_NOTE));
    }

    /**
     * Only UnSign note
     */
    public void performUnSign(FragmentActivity act, String encounterId, OnDoneListener doneListener) {
        // Posts {"encounter": encounterId} with progress shown. noteUnSignCallBack calls
        // performDone whatever the result, so the listener must read GeneralModel to tell success
        // from failure. An exception here is logged and the listener is not called.
        try {
            // [ Set the listener]
            mOnDoneListener = doneListener;
            // [ Set Url]
            String url = String.format(Urls.getNoteUnSignUrl(), AppData.getUserToken());
            // [ Request Entity]
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("encounter", encounterId);
            // [ Make the Request]
            mCallBack = new CallBack(this, "noteUnSignCallBack");
            new EncounterServices(act).postWithJson(url, mJsonObject, mCallBack, GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Process the unsign response data
     *
     * @param caller Object
     * @param obj    GeneralModel
     */
    public void noteUnSignCallBack(Object caller, Object obj) {

        // GeneralModel holds the reply before the listener runs, so the listener can read the
        // outcome from it.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        // [ Case:1.1 Set Null to request]
        mCallBack = null;
        if (mOnDoneListener != null) {
            mOnDoneListener.performDone();
            mOnDoneListener = null;
        }
    }


    /**
     * Push to patient portal
     */
    public void pushEncToPatientPortal(FragmentActivity act, String encounterId, OnDoneListener listener) {
        // Sends the encounter as "id" with "patient_portal" set to "1"; as with performUnSign,
        // pushToPPCallBack calls the listener whatever the reply.
        try {
            // [ Set the listener]
            mOnDoneListener = listener;
            // [ Set Url]
            String url = String.format(Urls.getEncPushToPatientUrl(), AppData.getUserToken());
            // [ Request Entity]
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("id", encounterId);
            mJsonObject.put("patient_portal", "1");
            // [ Make the Request]
            mCallBack = new CallBack(this, "pushToPPCallBack");
            new EncounterServices(act).postWithJson(url, mJsonObject, mCallBack, GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Process the patient portal push response data
     *
     * @param caller Object
     * @param obj    GeneralModel
     */
    public void pushToPPCallBack(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        // [ Case:1.1 Set Null to request]
        mCallBack = null;
        if (mOnDoneListener != null) {
            mOnDoneListener.performDone();
            mOnDoneListener = null;
        }
    }

    /**
     * Show the message dialog for an invalid psycho code
     */
    public static boolean isValidForPsyc(String code, String message) {
        // [ Case:1 Valdiate]
        if (ServiceUtil.inValidPsychoCode(code)) {
            // Returns true when ServiceUtil.inValidPsychoCode matches and the server message has
            // been shown in a dialog, so the caller stops its normal handling; false means nothing
            // was shown.
            DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM,
                    ServiceUtil.getServiceMsg(message), null);
            return true;
        }
        return false;
    }

    /**
     * Load Encounter Clinical Data
     */
    public void loadEncClinicalData(FragmentActivity activity, String providerId, String type, String encounterId, boolean isProgressVisible, OnLoadSettingListener listener) {
        // Shares mEncSettingListener with loadEncounterSettings, so a second load started before
        // the first reply replaces the first listener.
        mEncSettingListener = listener;
        mClinicalType = type;

        if (activity != null) {
            mCallBack = new CallBack(this, "encClinicalDataCallBack");
            new EncounterServices(activity).getEncClinicalData(encounterId, providerId, type, mCallBack, isProgressVisible);
        }
    }

    /**
     * Callback for encounter clinical data
     */
    public void encClinicalDataCallBack(Object calle, Object modelClass) {
        // [ Set Encounter clinical model to current model]
        EncClinicalModel.getInstance().setList((EncClinicalModel) modelClass);
        // As with the settings reply, the listener runs whatever the code and must check
        // EncClinicalModel itself before using it.
        mCallBack = null;
        if (ServiceUtil.isValidCode(EncClinicalModel.getInstance().response.code)) {
            Logger.log("Load EncounterSettingsModel successfully");
        }

        if (mEncSettingListener != null) {
            mEncSettingListener.onLoadSuccess();
            mEncSettingListener = null;
        }
    }

    /**
     * Search the checked vital Object and update its data
     */
    private static void updateVitalsItemCheck(String updatedVitals) {
        for (VitalsListItemModel vitalsListItemModel : VitalsListModel.getInstance().response.data) {
            if (TextUtils.areTwoStrEqIgnore(updatedVitals, vitalsListItemModel.id)) {
                vitalsListItemModel.checked = true;
                break;
            }
        }
    }

    /**
     * Returns the component slug for the res id
     */
    public static String getSlugForComponents(int resId) {
        // [ Case:1 Res id is -1 ]
        if (resId == -1) {
            // -1 is the no-component sentinel and gives an empty slug at once. Otherwise the
            // PNoteOptionTypes values are scanned in order and the first with the same resource id
            // supplies the slug; no match also gives an empty slug, so callers cannot tell the two
            // apart.
            Logger.log("getSlugForComponents -1");
            return "";
        }
        // [ Case:2 get res id from list ]
        for (PNoteOptionTypes componentsData : PNoteOptionTypes.values()) {
            // [ Case:2.1 Got the object for data ]
            if (resId == componentsData.getResId()) {
                Logger.log("getSlugForComponents " + componentsData.getSlug());
                return componentsData.getSlug();
            }
        }
        // [ False]
        Logger.log("getSlugForComponents NONE");
        return "";
    }

    /**
     * Returns the component title for the res id
     */
    public static String getTitleForComponents(int resId) {
        // [ Case:1 Res id is -1 ]
        if (resId == -1) {
            // Same lookup as getSlugForComponents, returning the title, without logging.
            return "";
        }
        // [ Case:2 get res id from list ]
        for (PNoteOptionTypes componentsData : PNoteOptionTypes.values()) {
            // [ Case:2.1 Got the object for data ]
            if (resId == componentsData.getResId()) {
                return componentsData.getTitle();
            }
        }
        // [ False]
        return "";
    }

    /**
     * Append the encounter
     */
    public static String appendEncounter(String url, String encounterId) {
        // url and encounterId must both pass isValidValues, otherwise url comes back unchanged;
        // Constants.ENCOUNTER_PARAM supplies the key and the id is appended as given.
        if (TextUtils.isValidValues(url, encounterId)) {
            // [ Case:1 Append pram]
            url = url + Constants.ENCOUNTER_PARAM + encounterId;
        }
        return url;
    }

    /**
     * Append the encounter listing parame
     */
    public static String appendNoteListingParam(String url, String param) {
        // Same rule as appendEncounter, with Constants.NOTE_LISTING_PARAM as the key.
        if (TextUtils.isValidValues(url, param)) {
            // [ Case:1 Append pram]
            url = url + Constants.NOTE_LISTING_PARAM + param;
        }
        return url;
    }

    /**
     * Get The Provider Note Encounter Id
     */
    public static String getProviderNoteEncounter(String mDirection) {
        // Returns the static encounterId only for the provider-note and add-note directions,
        // otherwise an empty string.
        return isFromProviderNote(mDirection) || isFromAddProNote(mDirection) ?
                encounterId : "";
    }

    /**
     * Set Ids in Parse data in model
     */
    public static void setIdsInParseDataModel(String slug, String newIds, String newRefusal) {
        // [ Case:1 Direction is valid ]
        if (TextUtils.isTextValid(slug)) {
            // [ Case:2.1 Set the ids for the slug ]
            // Medication
            if (slug.equalsIgnoreCase(AppHint.PN_MEDICATIONS_SLUG)) {
                // Slugs come from AppHint, except women wellness, which is matched by a literal
                // title; all matching ignores case. Only Radiology, Labs and Procedures also store
                // newRefusal, the same sections getCheckedIdsRefusal reads. An invalid or unknown
                // slug changes nothing.
                ParseDataListModel.getInstance().setActiveMed(newIds);
            }
            // Allergy
            else if (slug.equalsIgnoreCase(AppHint.PN_ALLERGIES_SLUG)) {
                ParseDataListModel.getInstance().setActiveAllergy(newIds);
            }
            // Histories
            else if (slug.equalsIgnoreCase(AppHint.PN_HISTORIES_SLUG)) {
                ParseDataListModel.getInstance().setActiveHistories(newIds);
            }
            // Problems
            else if (slug.equalsIgnoreCase(AppHint.PN_PROBLEMS_SLUG)) {

            }
            // Goals
            else if (slug.equalsIgnoreCase(AppHint.PN_GOALS_SLUG)) {
                ParseDataListModel.getInstance().setActiveGoals(newIds);
            }
            // Education
            else if (slug.equalsIgnoreCase(AppHint.PN_EDUCATION_SLUG)) {
                ParseDataListModel.getInstance().setEducations(newIds);
            }
            // Radiology
            else if (slug.equalsIgnoreCase(AppHint.PN_RADIOLOGY_SLUG)) {
                ParseDataListModel.getInstance().setRadiologyIds(newIds);
                ParseDataListModel.getInstance().setRadiologyRefusals(newRefusal);
            }
            // Vitals
            else if (slug.equalsIgnoreCase(AppHint.PN_VITALS_SLUG)) {
                ParseDataListModel.getInstance().setVitalsIds(newIds);
            }
            // Labs
            else if (slug.equalsIgnoreCase(AppHint.PN_LABS_SLUG)) {
                ParseDataListModel.getInstance().setLabs(newIds);
                ParseDataListModel.getInstance().setLabRefusals(newRefusal);
            }
            // Health Concerns
            else if (slug.equalsIgnoreCase(AppHint.PN_HEALTH_CONCERN_SLUG)) {
                ParseDataListModel.getInstance().setConcernIds(newIds);
            }
            // Procedures
            else if (slug.equalsIgnoreCase(AppHint.PN_PROCEDURE_ORDERS_SLUG)) {
                ParseDataListModel.getInstance().setProcedures(newIds);
                ParseDataListModel.getInstance().setProcedureRefusals(newRefusal);
            }
            // Clinical Assessments
            else if (slug.equalsIgnoreCase(AppHint.PN_CLINICAL_ASSESSMENT_SLUG)) {
                ParseDataListModel.getInstance().setClinicalAssessments(newIds);
            }
            // Immunizations
            else if (slug.equalsIgnoreCase(AppHint.PN_IMMUNIZATION_SLUG)) {
                ParseDataListModel.getInstance().setImmunizationIds(newIds);
            }
            // Devices
            else if (slug.equalsIgnoreCase(AppHint.PN_IMPLANTABLE_DEVICES_SLUG)) {
                ParseDataListModel.getInstance().setActiveDevices(newIds);
            }
            // Referrals
            else if (slug.equalsIgnoreCase(AppHint.PN_REFERRALS_SLUG)) {
                ParseDataListModel.getInstance().setActiveReferrals(newIds);
            }
            // Developmental Milestones
            else if (slug.equalsIgnoreCase(AppHint.PN_DEVELOPMENTAL_MILESTONE_SLUG)) {
                ParseDataListModel.getInstance().setSelectedDevMilestone(newIds);
            }
            // Women Wellness
            else if (slug.equalsIgnoreCase("Women Wellness")) {
                ParseDataListModel.getInstance().setSelectedWWellness(newIds);
            }
            // Screening
            else if (slug.equalsIgnoreCase(AppHint.PN_SCREENING_SLUG)) {
                ParseDataListModel.getInstance().setSelectedScreenings(newIds);
            }
        }
    }

    /**
     * Return the templates by enc type slug
     */

    public static ArrayList<EncTemplate> getEncTemplateListFromEncTypeSlug(EncType encType, ArrayList<EncTemplate> list) {
        // [ Case:-1 Enc Type is valid]
        if (encType != null && TextUtils.isTextValid(encType.slug)) {
            // Keeps the templates whose encounterType equals the type's slug exactly, case
            // included, in list order. Example: slug "nurse_visit" keeps templates with
            // encounterType "nurse_visit" and drops "Nurse_Visit". An invalid list gives this
            // empty list.
            ArrayList<EncTemplate> encTemplates = new ArrayList<>();
            // [ Case:0 Enc type slug]
            String encSlug = TextUtils.getValidText(encType.slug);
            // [ Case:1 List is valid ]
            if (ListUtil.isValidList(list)) {
                for (EncTemplate encTemplate : list) {
                    String templateSlug = TextUtils.getValidText(encTemplate.encounterType);
                    // [ Case:1.1 Slug Check]
                    if (encSlug.equals(templateSlug)) {
                        // [ Case:1.1.1 add item]
                        encTemplates.add(encTemplate);
                    }
                }
            }
            return encTemplates;
        } else {
            // A null type or an invalid slug also gives a new empty list.
            return new ArrayList<>(0);
        }
    }


    /**
     * Open Add patient fragment
     */
    public static void openAddPatientFragment(FragmentActivity act, CaseDirectionModel caseDirectionModel, String direction) {
        // [ Case:1 Clear the Model]
        CaseEncDataModel.getInstance().onClearData();
        // [ Case:2 Set The Case id in Model]
        if (caseDirectionModel != null) {
            // The model is cleared first; with a case direction it then gets a new case holding
            // only that case's id and reason, and caseObj must not be null. The add fragment opens
            // with null encounter data.
            CaseEncDataModel.getInstance().caseType = new PatientsCase();
            // [ Case:2.1 Set the obj values]
            CaseEncDataModel.getInstance().caseType.id = caseDirectionModel.caseObj.id;
            CaseEncDataModel.getInstance().caseType.reason = caseDirectionModel.caseObj.reason;
        }
        // [ Case:2 Perform the navigation]
        invokeAddEnc(act, direction, null);
    }

    public static boolean isFromChatLocMessages(String mNavigationDirection) {
        return TextUtils.isValidDir(mNavigationDirection, DIRECTION_CHAT_MESSAGE);
    }

    public static boolean isSlugPlan(String slug) {
        // Matches the singular or plural slug, ignoring case, through areTwoStringEqualIgnoreCase.
        return TextUtils.areTwoStringEqualIgnoreCase(slug, "plan", "plans");
    }

    public static boolean isSlugAssessment(String slug) {
        // Same rule as isSlugPlan for the assessment slugs.
        return TextUtils.areTwoStringEqualIgnoreCase(slug, "assessment", "assessments");
    }

    public static void updateViewProperty(FragmentActivity activity, TextView labelTextView) {
        if (activity != null && labelTextView != null) {
            // Text size is in sp, so it follows the user's font scale; nothing happens if either
            // argument is null.
            labelTextView.setGravity(Gravity.TOP | Gravity.START);
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            labelTextView.setTextColor(ContextCompat.getColor(activity, R.color.summary_text_color));
        }
    }

    public static TextView getNewLabelTv(FragmentActivity activity, boolean isFromMed) {
        if (activity == null) {
            return null;
        }
        // isFromMed gives weighted params from CaseUtil for a row; otherwise the full-width params
        // from getParams.
        TextView mTextView = new TextView(activity);
        EncounterUtil.updateViewProperty(activity, mTextView);
        if (isFromMed) {
            mTextView.setLayoutParams(CaseUtil.getDefaultLayoutParams(1));
        } else {
            mTextView.setLayoutParams(getParams());
        }
        return mTextView;
    }

    public static EditText getAssessmentEditText(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        // Returned without layout params, so the parent's defaults apply when it is added.
        EditText view = new EditText(activity);
        return view;
    }

    public static Button getAssessmentButton(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        Button view = new Button(activity);
        view.setLayoutParams(getButtonParams());
        return view;
    }

    public static ViewGroup.LayoutParams getParams() {
        // Margins are in pixels: 5 left, right and bottom, none on top. FILL_PARENT is the older
        // name of MATCH_PARENT.
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParam.setMargins(5, 0, 5, 5);
        return mParam;
    }

    private static ViewGroup.LayoutParams getButtonParams() {
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParam.setMargins(5, 0, 5, 5);
        return mParam;
    }

    @SuppressWarnings("ALL")
    public static JSONArray getTemplateJSONArray(ArrayList<EncSystemsDataModel.SelectedSystems> selectedSystems, boolean isPholic) {
        // isPholic selects the format from getPEJSONObjectFormItem, with nested characteristics
        // and a normals array of strings; false uses getROSJSONObject. A JSONException drops only
        // that system and the rest are still added; an invalid list gives an empty array.
        JSONArray formDataJSONArray = new JSONArray();
        if (ListUtil.isValidArrayList(selectedSystems)) {
            for (EncSystemsDataModel.SelectedSystems selectedSystem : selectedSystems) {
                try {
                    JSONObject formItemJSONObj;
                    if (isPholic) {
                        formItemJSONObj = EncounterUtil.getPEJSONObjectFormItem(selectedSystem, false);
                        // [ Set the characteristics ]
                        if (ListUtil.isValidArrayList(selectedSystem.characteristicList)) {
                            JSONArray chrJSONArray = new JSONArray();
                            for (EncSystemsDataModel.SelectedSystems template : selectedSystem.characteristicList) {
                                // Characteristic entries are built with hasChr true, which adds
                                // their parent level, parent index, comments and value.
                                chrJSONArray.put(EncounterUtil.getPEJSONObjectFormItem(template, true));
                            }
                            formItemJSONObj.put("characteristics", chrJSONArray);
                        }
                        // [ Set the normals ]
                        if (ListUtil.isValidArrayList(selectedSystem.normals)) {
                            JSONArray normJSONArray = new JSONArray();
                            for (String normal : selectedSystem.normals) {
                                normJSONArray.put(normal);
                            }
                            formItemJSONObj.put("normals", normJSONArray);
                        }

                    } else {
                        // [ Set the  template ]
                        formItemJSONObj = EncounterUtil.getROSJSONObject(selectedSystem);
                    }
                    formDataJSONArray.put(formItemJSONObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return formDataJSONArray;
    }

    private static JSONObject getPEJSONObjectFormItem(EncSystemsDataModel.SelectedSystems selectedSystems, boolean hasChr) throws JSONException {
        // Read the value from selectedSystems object
        JSONObject formItemJSONObj = new JSONObject();
        // String fields pass through TextUtils.getValidText, while selected, is_changed, remarks
        // and hasRemarks are put as held; key names such as "lft" and "rght" are sent exactly as
        // written.
        formItemJSONObj.put("id", TextUtils.getValidText(selectedSystems.id));
        formItemJSONObj.put("name", TextUtils.getValidText(selectedSystems.name));
        formItemJSONObj.put("parent_id", TextUtils.getValidText(selectedSystems.parentId));
        formItemJSONObj.put("lft", TextUtils.getValidText(selectedSystems.lft));
        formItemJSONObj.put("rght", TextUtils.getValidText(selectedSystems.rght));
        formItemJSONObj.put("category_type", TextUtils.getValidText(selectedSystems.categoryType));
        formItemJSONObj.put("child_count", TextUtils.getValidText(selectedSystems.childCount));
        formItemJSONObj.put("child_type", TextUtils.getValidText(selectedSystems.childType));
        formItemJSONObj.put("sorting_order", TextUtils.getValidText(selectedSystems.sortingOrder));
        formItemJSONObj.put("selected", selectedSystems.selected);
        formItemJSONObj.put("is_changed", selectedSystems.isChanged);
        formItemJSONObj.put("remarks", selectedSystems.remarks);
        formItemJSONObj.put("hasRemarks", selectedSystems.hasRemarks);
        if (hasChr) {
            formItemJSONObj.put("parentLevel", TextUtils.getValidText(selectedSystems.parentLevel));
            formItemJSONObj.put("parentIndex", selectedSystems.parentIndex);
            formItemJSONObj.put("comments", TextUtils.getValidText(selectedSystems.comments));
            formItemJSONObj.put("value", TextUtils.getValidText(selectedSystems.value));
        }
        // [ Return the object ]
        return formItemJSONObj;
    }

    public static JSONObject getROSJSONObject(EncSystemsDataModel.SelectedSystems selectedSystems) throws JSONException {
        // Read the value from selectedSystems object
        JSONObject formItemJSONObj = new JSONObject();
        // Values are put as held; org.json drops a key whose value is null, so null fields are
        // left out rather than sent as null. One level of children is written, each without a
        // "selected" key.
        formItemJSONObj.put("id", selectedSystems.id);
        formItemJSONObj.put("parent_id", selectedSystems.parentId);
        formItemJSONObj.put("title", selectedSystems.title);
        formItemJSONObj.put("comments", selectedSystems.comments);
        formItemJSONObj.put("review", selectedSystems.review);
        formItemJSONObj.put("normal", selectedSystems.normal);
        formItemJSONObj.put("selected", selectedSystems.selected);
        if (selectedSystems.historyData != null) {
            formItemJSONObj.put("history_data", GsonUtil.getJSONObj(selectedSystems.historyData));
        }
        if (ListUtil.isValidArrayList(selectedSystems.child)) {
            JSONArray chrJSONArray = new JSONArray();
            for (EncSystemsDataModel.Child systems : selectedSystems.child) {
                JSONObject objChild = new JSONObject();
                objChild.put("id", systems.id);
                objChild.put("parent_id", systems.parentId);
                objChild.put("title", systems.title);
                objChild.put("comments", systems.comments);
                objChild.put("review", systems.review);
                objChild.put("normal", systems.normal);
                if (systems.historyData != null) {
                    // History data is turned into a JSON object through GsonUtil only when
                    // present.
                    objChild.put("history_data", GsonUtil.getJSONObj(systems.historyData));
                }
                chrJSONArray.put(objChild);
            }
            formItemJSONObj.put("child", chrJSONArray);
        }
        // [ Return the object ]
        return formItemJSONObj;
    }

    /**
     * Assign Enc to other user
     */
    public void assignEncTask(FragmentActivity act, String doctorId, String encounterId, OnDoneListener doneListener) {
        // [ Listener ]
        mOnDoneListener = doneListener;
        // Posts assigned_provider_id and id through BaseService rather than EncounterServices;
        // assignEncCallBack calls the listener whatever the result. An exception while building
        // the request is logged and the listener stays saved without being called.
        try {
            // [ Service Creation]
            mCallBack = new CallBack(this, "assignEncCallBack");
            // [ basic Url]
            String url = String.format(Urls.getEncAssignUrl(), AppData.getUserToken());
            // [ Json obj]
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("assigned_provider_id", doctorId);
            jsonObject.put("id", encounterId);
            // [ Service Finalization]
            new BaseService(act).postWithJson(url, jsonObject, mCallBack, GeneralModel.getInstance(), true);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Process the assign response
     */
    public void assignEncCallBack(Object calledObject, Object modelObject) {
        // [ Case:1 Set response data]
        GeneralModel.getInstance().setList((GeneralModel) modelObject);
        mCallBack = null;
        // [ Case:1.2 Notify the listener]
        if (mOnDoneListener != null) {
            mOnDoneListener.performDone();
            mOnDoneListener = null;
        }
    }

    public static ArrayList<ProviderNoteSection> getNoteSectionList(ProviderNoteSection mData) {
        // Wraps one section in a new single-item list; a null section gives a list holding null.
        ArrayList<ProviderNoteSection> mList = new ArrayList<>(1);
        mList.add(mData);
        return mList;
    }

    /**
     * Return Image Res
     */
    public static int getDrawableResFComp(String title) {
        // Matches exact, case-sensitive titles, so "edd" gets -1 while "EDD" gets an icon; a null
        // title throws NullPointerException from the switch. -1 means no icon. Several titles
        // share icons, for example "Prenatal Exam" uses the goals icon.
        switch (title) {
            case "Problems":
                return R.drawable.ic_pn_problems;
            case "Labs":
                return R.drawable.ic_pn_labs;
            case "Health Concerns":
                return R.drawable.ic_pn_health_concern;
            case "Documents":
                return R.drawable.ic_pn_document;
            case "Appointments":
                return R.drawable.ic_pn_appointments;
            case "Screening":
                return R.drawable.ic_pn_screening;


            case "Medications":
                return R.drawable.ic_pn_medication;
            case "Allergies":
                return R.drawable.ic_pn_allergies;
            case "Histories":
                return R.drawable.ic_pn_family_history;
            case "Goals":
                return R.drawable.ic_pn_goals;
            case "Education":
                return R.drawable.ic_pn_patient_education;
            case "Radiology":
                return R.drawable.ic_pn_radiology;
            case "Vitals":
                return R.drawable.ic_pn_vitals;
            case "Procedures":
                return R.drawable.ic_pn_procedures;
            case "Clinical Assessments":
                return R.drawable.ic_pn_assesment;
            case "Immunizations":
                return R.drawable.ic_pn_immunization;
            case "Devices":
                return R.drawable.ic_pn_implantable_devices;
            case "Referrals":
                return R.drawable.ic_pn_referral;
            case "Prenatal Exam":
                return R.drawable.ic_pn_goals;
            case "EDD":
                return R.drawable.ic_pn_screening;
            default:
                return -1;
        }
    }

    /**
     * Hint texts for encounter fields
     */
    public static class EncounterHint {
        /**
         * VISIT_REASON, PROVIDER, CASE and TEMPLATE hold the same text as the outer constants of
         * those names, while the outer BILLING_TYPE and ENCOUNTER_TYPE are int codes, so qualify
         * these with EncounterHint.
         */
        public static final String BILLING_TYPE = "Billing Type";
        public static final String BILLING_TYPE_HINT = "Select Billing type";
        public static final String VISIT_REASON = "Visit Reason";
        public static final String PROVIDER = "Provider";
        public static final String CASE = "Case";
        public static final String CASE_HINT = "select Case";
        public static final String SPECIALITY = "Speciality";
        public static final String TEMPLATE = "Template";
        public static final String PARENT_ENCOUNTERS = "Parent encounters";
        public static final String ENCOUNTER_TYPE = "Encounter Type";
        public static final String TYPE = "Type";
        public static final String REFERRING = "Referring";
        public static final String LOCATION = "Location";
        public static final String LINKED_APPOINTMENT = "Linked appointment";
        public static final String ENCOUNTER_DATE_TIME = "Encounter Date and Time";
    }
}

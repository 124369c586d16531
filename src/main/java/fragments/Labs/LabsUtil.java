/*
 * Collects shared helpers for lab and radiology orders. They turn the cached lab settings into
 * typed spinner entries, build request parameters and display text from orders and tests, and pick
 * the screen to return to for a navigation direction. They also build views for remarks,
 * attachments, extracted tests and order questions. Most helpers are static and read the
 * singletons LabSettingsModel and AddLabOrderDataModel, so the spinner lists and the default
 * bill-to logic return data only after loadSettings has filled the settings. The two instance
 * methods loadSettings and loadLabTests store a listener on the single LabsUtil instance, and the
 * matching network callback fills the model singleton and then calls that listener.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.CrossItemData;
import fragments.CareStream.ImageDialogFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.models.NoteLab;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.Labs.AddLabOrderDataModel;
import models.Labs.AddTestDetailModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.Labs.LabSettingsModel.Lab;
import models.Labs.LabSettingsModel.LabFilter;
import models.Labs.LabSettingsModel.LabOption;
import models.Labs.LabSettingsModel.PatientInsurance;
import models.Labs.LabsListModel;
import models.Labs.TestResultDataModel;
import models.Labs.models.EntityData;
import models.Labs.models.LabAnswerOptionsModel;
import models.Labs.models.LabQuestionModel;
import models.Labs.models.LabTestFavDataModel;
import models.Labs.models.LabTestRecentDataModel;
import models.Patient;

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
import util.utilities.FloatLabeledEditText;
import util.utilities.GlobalMenuUtil;
import util.utilities.GsonUtil;
import util.utilities.InputUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Raw-type and unchecked warnings are suppressed for the whole class; they come from the untyped
 * list adapter and from casting callback data below.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LabsUtil {

    // Direction values passed between screens; DIRECTION_LINK is the value isLinkingLabs checks
    // for.
    public static String DIRECTION_CCM = "directionCCM";
    public static String DIRECTION_LINK = "directionLINK";
    public static String DIRECTION_OBSTETRIC = "directionObstetric";
    public static String ENC_LOCATION = "encLocation";
    public static String CONFIRMATION_MESSAGE = "Confirmation";
    public static String LAB_NAME_KEY = "LabNameKey";
    public static String LAB_ID = "LabId";
    public static String KEY_FROM_ORDERS = "fromOrders";
    public static String LAB_ORDER = "Lab Order";
    public static String TYPE_ORDER = "ord";
    public static String TYPE_RESULT = "pro";
    public static String KEY_LAB_TYPE_QUEST = "quest";
    public static String KEY_LAB_TYPE_CLINICAL = "clinical";
    // Entity type written into every LinkInterventionModel that getInterventionsFromSelectedLabs
    // builds.
    public static String KEY_TYPE = "lab_orders";

    // KEY_PATIENT is also the bill-to option key looked up in getLabOrderFromParsedData when the
    // patient has no default insurance.
    public static final String KEY_PATIENT = "patient";
    public static final String KEY_LAB_ORDER = "LabOrder";
    public static String BUNDLE_DIRECTION_KEY = "BUNDLE_DIRECTION_KEY";

    public static final String FLAG_LOW = "low";
    public static final String FLAG_HIGH = "high";
    public static final String FLAG_NORMAL = "normal";
    public static final String FLAG_AB_LOW = "abnormally_low";
    public static final String FLAG_AB_HIGH = "abnormally_high";

    // INSURANCE becomes the billTo value of an extracted order when default insurances exist.
    public static final String INSURANCE = "Insurance";
    public static final String CLIENT = "Client";

    // Test type placed in the lab-test URL: lab when fetchLabs is true, rad otherwise.
    public static final String TYPE_TEST_LAB = "lab";
    public static final String TYPE_TEST_RAD = "rad";

    public static final String TYPE_ELECTRONIC_RESULT = "electronic_lab_result";

    // Directions recognised by isFromLabListing; each has a branch in popBasedOnDiraction that
    // picks the fragment to pop back to.
    public static final String DIRECTION_LAB_CARE_PLAN = "DIRECTION_LAB_CARE_PLAN";
    public static final String FROM_NOTIFICATION = "directionFromNotification";
    public static final String DIRECTION_LAB_CCM = "DIRECTION_LAB_CCM";
    public static final String DIRECTION_LAB_AWV = "DIRECTION_LAB_AWV";
    public static final String DIRECTION_LAB_LIST = "DIRECTION_LAB_LIST";
    public static final String DIRECTION_LAB_TCM = "DIRECTION_LAB_TCM";
    public static final String DIRECTION_LAB_PROVIDER_NOTE = "DIRECTION_LAB_PROVIDER_NOTE";
    public static final String DIRECTION_FROM_VIEW_RESULT = "DIRECTION_LAB_VIEW_RESULT";

    // Type tags stored in LabSpData.type by the list builders below; getTitle passes the tag on so
    // each wrapped settings object is titled by its kind.
    public static final int TYPE_BILL_TO = 1;
    public static final int TYPE_LAB = 3;
    public static final int TYPE_DIET = 4;
    public static final int TYPE_COLLECTED_AT = 5;
    public static final int TYPE_URGENCY = 6;
    public static final int TYPE_SPECIMEN = 7;
    public static final int TYPE_VOLUME_UNITES = 8;
    public static final int TYPE_RESULT_STATUSES = 9;
    public static final int TYPE_RESULT_FLAGS = 10;

    public static final String XLU = "XLU";

    public static boolean sIsLabListCalled = false;
    public static boolean sIsLabResultCalled = false;

    // Values of a question's answers.fieldType that getViewFromQuestion turns into a date picker,
    // a text box or a spinner; any other value yields no view.
    private static final String FIELD_TEXT = "text";
    private static final String FIELD_DATE = "date";
    private static final String FIELD_DROPDOWN = "dropdown";
    // Thumbnail size handed to ViewScaler as percentages of screen height and width; the resulting
    // pixel sizes are sent to the server in the thumbnail query.
    private static final float THUMB_W = 12.6F;
    private static final float THUMB_H = 10.4F;

    // Created lazily by getInstance; the listener fields below live on this one instance, so all
    // callers share them.
    private static LabsUtil _obj;
    // Listener of the latest loadSettings call; a later call replaces it even if an earlier
    // request has not answered yet.
    private OnLoadSettingListener mOnLoadSettingListener;

    // One-shot listener for loadLabTests, cleared after labTestCallBack has called it.
    private OnDoneListener mLoadTestListner;

    // Creates the instance on first use and returns that same object on every later call.
    public static LabsUtil getInstance() {
        if (_obj == null) {
            _obj = new LabsUtil();
        }
        return _obj;
    }

    // Builds request parameters that link lab orders to the patient's CCM or AWV encounter. The
    // patient must not be null, because pid is read first.
    public static HashMap<String, String> getAssociateParams(Patient mPatientCCM, boolean isFromCCM, ArrayList<String> selectedLabsIdList) {
        HashMap<String, String> param = new HashMap<>();
        param.put("pid", mPatientCCM.pid);
        if (isFromCCM) {
            param.put("encounter_type", "ccm");
            param.put("encounter", mPatientCCM.getLastCcmEncounterId());
        } else {
            param.put("encounter_type", "awv");
            param.put("encounter", mPatientCCM.awvEncounterId);
        }
        if (selectedLabsIdList != null) {
            // The id list is flattened through List.toString with the brackets removed, so ["12",
            // "34"] becomes "12, 34" with a space after each comma. An empty list gives an empty
            // value, and a null list leaves lab_orders out.
            String labIds = selectedLabsIdList.toString().replace("[", "").replace("]", "");
            param.put("lab_orders", labIds);
        }
        return param;
    }

    // Sorts the given list in place, checked tests first, and returns the same list.
    public static ArrayList<LabObservation> sortCodeCheckedList(ArrayList<LabObservation> sortedList) {
        if (ListUtil.isValidArrayList(sortedList)) {
            Collections.sort(sortedList, new Comparator<LabObservation>() {
                @Override
                public int compare(LabObservation o1, LabObservation o2) {
                    // Comparing o2 to o1 reverses Boolean's false-before-true order.
                    // Collections.sort is stable, so tests keep their relative order within the
                    // checked and unchecked groups.
                    return Boolean.compare(o2.is_checked, o1.is_checked);
                }
            });
        }
        return sortedList;
    }

    // Wraps every test currently selected in the add-order model as an item shown as code - short
    // description; returns an empty list when none is selected.
    public static ArrayList<CrossItemData> getLabsObservationData() {
        ArrayList<CrossItemData> list = new ArrayList<>();
        if (ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)) {
            for (LabObservation obj : AddLabOrderDataModel.getInstance().selectedTests) {
                CrossItemData item = new CrossItemData();
                item.displayItem = obj.code + " - " + obj.shortDescription;
                item.dataItem = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Walks each selected test against every entry of the given list. An item is added for each
    // pair whose codes differ, ignoring case, and pairs with equal codes are skipped. An empty
    // given list yields no items, and a null one throws once a selected test exists.
    public static ArrayList<CrossItemData> getLabsSelectedByUserData(List<EntityData> list) {
        ArrayList<CrossItemData> list_1 = new ArrayList<>();

        if (ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)) {
            for (LabObservation obj : AddLabOrderDataModel.getInstance().selectedTests) {
                for (EntityData obj_1 : list) {
                    if (obj.code.equalsIgnoreCase(obj_1.code)) {
                        continue;
                    } else {
                        CrossItemData item = new CrossItemData();
                        item.displayItem = obj.code + " - " + obj.shortDescription;
                        item.dataItem = obj;
                        list_1.add(item);
                    }
                }
            }
        }

        return list_1;
    }

    // Delegates to LabSpData with the stored type tag so the wrapped settings object is rendered
    // by its kind.
    public static String getTitle(LabSpData item) {
        int type = item.type;
        return LabSpData.getTitle(item.item, type);
    }

    // Wraps each configured lab for a spinner, tagged TYPE_LAB; the list is empty until valid
    // settings are cached.
    public static ArrayList<LabSpData> getLabList() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidLabs()) {
            for (Lab obj : LabSettingsModel.getInstance().response.data.labs) {
                LabSpData item = new LabSpData();
                item.type = TYPE_LAB;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Bill-to options tagged TYPE_BILL_TO; empty when the cached settings have none.
    public static ArrayList<LabSpData> getBillToList() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidBillTo()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.billTo) {
                LabSpData item = new LabSpData();
                item.type = TYPE_BILL_TO;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Lists an order's tests one per line as code - short description. Unless forTestsOnly is
    // true, the order number and the ordering provider with the formatted order time come first. A
    // null order returns an empty string.
    public static String getCommaSeperatedTests(LabOrder labOrder, boolean forTestsOnly) {
        String result = "";
        if (labOrder == null) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        if (!forTestsOnly) {
            builder.append("Order # " + labOrder.orderNumber + Constants.NEW_LINE);
            builder.append("Ordered By " + labOrder.orderingProviderName + " on " + DateTimeUtil.getDisplayDateTimeFAMPM(labOrder.orderDatetime));
            builder.append(Constants.NEW_LINE);
        }
        // The order's LabObservations list must be present, because it is iterated without a
        // check.
        for (LabObservation labTest : labOrder.LabObservations) {
            builder.append(labTest.code + " - " + labTest.shortDescription);
            builder.append(Constants.NEW_LINE);
        }
        int idx = builder.lastIndexOf(Constants.NEW_LINE);
        if (idx != -1) {
            builder.replace(idx, idx + 1, Constants.NEW_LINE);
        }
        return builder.toString();
    }

    // Diet options tagged TYPE_DIET; the only guard is the overall response check.
    public static ArrayList<LabSpData> getDiet() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidResponse()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.diet) {
                LabSpData item = new LabSpData();
                item.type = TYPE_DIET;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Collection-site options tagged TYPE_COLLECTED_AT, empty until the settings hold them.
    public static ArrayList<LabSpData> getCollectedAt() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidCollectedAt()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.collectedAt) {
                LabSpData item = new LabSpData();
                item.type = TYPE_COLLECTED_AT;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Urgency options tagged TYPE_URGENCY, empty until the settings hold them.
    public static ArrayList<LabSpData> getUrgency() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidUrgency()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.urgency) {
                LabSpData item = new LabSpData();
                item.type = TYPE_URGENCY;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Specimen options tagged TYPE_SPECIMEN, empty until the settings hold them.
    public static ArrayList<LabSpData> getSpceimen() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidSpecimen()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.specimen) {
                LabSpData item = new LabSpData();
                item.type = TYPE_SPECIMEN;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Volume unit options tagged TYPE_VOLUME_UNITES, empty until the settings hold them.
    public static ArrayList<LabSpData> getVolumeUnites() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidVolumeUnites()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.volume_units) {
                LabSpData item = new LabSpData();
                item.type = TYPE_VOLUME_UNITES;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Result flag options tagged TYPE_RESULT_FLAGS, empty until the settings hold them.
    public static ArrayList<LabSpData> getFlags() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidLabFlags()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.labFlags) {
                LabSpData item = new LabSpData();
                item.type = TYPE_RESULT_FLAGS;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Result status options tagged TYPE_RESULT_STATUSES, empty until the settings hold them.
    public static ArrayList<LabSpData> getResultStatuses() {
        ArrayList<LabSpData> list = new ArrayList<>();
        if (LabSettingsModel.getInstance().isValidResultStatus()) {
            for (LabOption obj : LabSettingsModel.getInstance().response.data.resultStatuses) {
                LabSpData item = new LabSpData();
                item.type = TYPE_RESULT_STATUSES;
                item.item = obj;
                list.add(item);
            }
        }
        return list;
    }

    // Returns the first option whose key equals the given key exactly, with case counting. Returns
    // null when the list is empty or null, the key is not valid, or nothing matches.
    public static LabOption getLabOptionByKey(ArrayList<LabOption> labOptions, String key) {
        LabOption labOption = null;
        if (ListUtil.isValidArrayList(labOptions) && TextUtils.isValidValues(key)) {
            for (LabOption option :
                    labOptions) {
                if (option.key.equals(key)) {
                    labOption = option;
                    break;
                }
            }
        }
        return labOption;
    }

    // Finds the observation whose testId equals the order's own testId, so the order must carry
    // the test being viewed. Returns null when the order, its observation list or a match is
    // missing.
    public static LabObservation getLabTestById(LabOrder labOrder) {
        if (labOrder != null && labOrder.LabObservations != null) {
            for (LabObservation labObservation : labOrder.LabObservations) {
                if (labObservation.testId.equals(labOrder.testId)) {
                    return labObservation;
                }
            }
        }
        return null;
    }

    // True when every observation of the order has at least one test result; the count of such
    // observations is compared with the list size. An order with no observations counts 0 of 0 and
    // so returns true, while a null order returns false.
    public static boolean checkOrderForResults(LabOrder mLabOrder) {
        boolean isResultAdded = false;
        if (mLabOrder != null) {
            int count = 0;
            for (LabObservation mLabObservation :
                    mLabOrder.LabObservations) {
                if (ListUtil.isValidArrayList(mLabObservation.testResults)) {
                    count += 1;
                }
            }
            if (count == mLabOrder.LabObservations.size()) {
                isResultAdded = true;
            }
        }
        return isResultAdded;
    }

    // Returns the first filter whose key matches ignoring case, else null; the list must not be
    // null.
    public static LabFilter getFilterByKey(String key, ArrayList<LabFilter> list) {
        for (LabFilter f : list) {
            if (f.key.equalsIgnoreCase(key)) {
                return f;
            }
        }
        return null;
    }

    // Pops the back stack down to the screen the flow started from. Branches are tried in order,
    // so the summary-pager check wins over all others. Care-plan, lab-list, provider-note and
    // global-menu directions all return to LabsPagerFragment. A null or unmatched direction leaves
    // the stack unchanged.
    public static void popBasedOnDiraction(FragmentActivity mActivity, String mDirection) {
        if (mDirection == null) {
            return;
        }
        if (CCMUtils.isFromSummaryPager(mDirection)) {
            Util.popupUntilPassingFragment(mActivity, Constants.TAG.FRAGMENT_PATIENT_PAGER);
        } else if (mDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN) || mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_CARE_PLAN)) {
            Util.popupUntilPassingFragment(mActivity, LabsPagerFragment.class.getName());
        } else if (mDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM) || mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_CCM)) {
            Util.popupUntilPassingFragment(mActivity, CCMWizardPagerFragment.class.getName());
        } else if (mDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV) || mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_AWV)) {
            Util.popupUntilPassingFragment(mActivity, AWVWizardPagerFragment.class.getName());
        } else if (mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_LIST) || mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_PROVIDER_NOTE)) {
            Util.popupUntilPassingFragment(mActivity, LabsPagerFragment.class.getName());
        } else if (mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_FROM_VIEW_RESULT)) {
            Util.popupUntilPassingFragment(mActivity, ViewLabResultFragment.class.getName());
        } else if (GlobalMenuUtil.isFromGlobalMenu(mDirection)) {
            Util.popupUntilPassingFragment(mActivity, LabsPagerFragment.class.getName());
        } else if (mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_TCM)) {
            Util.popupUntilPassingFragment(mActivity, LabsListNewFragment.class.getName());
        }
    }

    // True only for DIRECTION_LINK, compared ignoring case.
    public static boolean isLinkingLabs(String mDirection) {
        return TextUtils.isValidValues(mDirection) && mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LINK);
    }

    // Picks the encounter id for the settings request. AWV directions give the AWV encounter, and
    // CCM or provider-note-review directions give the last CCM encounter. Any other direction
    // gives an empty string without touching the patient.
    public static String getEncounterByDirection(Patient mPatient, String mDirection) {
        String mEncounterId = "";
        if (isFromAWV(mDirection)) {
            mEncounterId = mPatient.awvEncounterId;
        } else if (isFromCCM(mDirection)) {
            mEncounterId = mPatient.getLastCcmEncounterId();
        } else if (TextUtils.isValidDir(mDirection, "direction_provider_note_review")) {
            mEncounterId = mPatient.getLastCcmEncounterId();
        }
        return mEncounterId;
    }

    // Matches the AWV wizard or AWV intervention direction, ignoring case.
    public static boolean isFromAWV(String mDirection) {
        return TextUtils.isValidValues(mDirection) && (mDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD) || mDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV));
    }

    // The care-plan direction must match exactly, while the intervention and wizard directions are
    // compared ignoring case.
    public static boolean isFromCCM(String mDirection) {
        return TextUtils.isValidValues(mDirection) && (mDirection.equals(CCMUtils.DIRECTION_CARE_PLAN) || mDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM) ||
                        mDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD));
    }

    // True for any lab-screen direction, or for any direction that GlobalMenuUtil reports as
    // coming from the global menu; each of these has a return branch in popBasedOnDiraction.
    public static boolean isFromLabListing(String mDirection) {
        return TextUtils.isValidValues(mDirection) &&
                (
                        mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_AWV) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_CCM) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_LIST) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_FROM_VIEW_RESULT) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_PROVIDER_NOTE) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_TCM) ||
                                mDirection.equalsIgnoreCase(LabsUtil.DIRECTION_LAB_CARE_PLAN) ||
                                GlobalMenuUtil.isFromGlobalMenu(mDirection)
                );
    }

    // Turns the header view aid into a toggle for the section dynamicAid. The section starts
    // hidden with the up arrow, and each header click flips its visibility and swaps the arrow.
    // The header layout must contain addPlusTitleTv and addPlusImgV.
    public static void configureExpandableAccordion(final AQuery mAQuery, String mTitle, int aid, final int dynamicAid, final int imgIconRes) {
        final View inflatedView = mAQuery.id(aid).getView();
        final TextView mTitleTV = (TextView) inflatedView.findViewById(R.id.addPlusTitleTv);
        mTitleTV.setCompoundDrawablePadding(10);
        mTitleTV.setCompoundDrawablesWithIntrinsicBounds(imgIconRes, 0, 0, 0);
        final ImageView mAnchor = (ImageView) inflatedView.findViewById(R.id.addPlusImgV);
        final View mExpandable = mAQuery.id(dynamicAid).getView();
        mExpandable.setVisibility(View.GONE);
        mAnchor.setImageResource(R.drawable.exp_up_arrow);
        inflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpandable.getVisibility() == View.GONE) {
                    mAnchor.setImageResource(R.drawable.exp_dwn_arrow);
                    mExpandable.setVisibility(View.VISIBLE);
                } else {
                    mAnchor.setImageResource(R.drawable.exp_up_arrow);
                    mExpandable.setVisibility(View.GONE);
                }
            }
        });
        inflatedView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        if (mTitleTV != null) {
            mTitleTV.setText(mTitle);
        }
    }

    // Sets up a remarks header whose click switches between showing only the last remark and
    // showing all remarks.
    public static void showRamrksExpandable(final AQuery mAQuery, String mTitle, int aid, final RecyclerView mRecyclerView, int imgIconRes, final ArrayList<ResultRemarks> mList) {
        final View inflatedView = mAQuery.id(aid).getView();
        final TextView mTitleTV = (TextView) inflatedView.findViewById(R.id.addPlusTitleTv);
        mTitleTV.setCompoundDrawablePadding(10);
        mTitleTV.setCompoundDrawablesWithIntrinsicBounds(imgIconRes, 0, 0, 0);
        final ImageView mAnchor = (ImageView) inflatedView.findViewById(R.id.addPlusImgV);
        inflatedView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        if (mTitleTV != null) {
            mTitleTV.setText(mTitle);
        }
        mAnchor.setImageResource(R.drawable.exp_up_arrow);
        inflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the adapter: exactly one bound item counts as collapsed,
                // so the click expands; any other count collapses.
                if (mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() == 1) {
                    mAnchor.setImageResource(R.drawable.exp_dwn_arrow);
                    showRemarks(mAQuery, mRecyclerView, mList, true);
                } else {
                    mAnchor.setImageResource(R.drawable.exp_up_arrow);
                    showRemarks(mAQuery, mRecyclerView, mList, false);
                }
            }
        });

        // Without remarks the method returns before any adapter is bound, so a later click reaches
        // showRemarks, which returns at once.
        if (!ListUtil.isValidArrayList(mList)) {
            return;
        }
        showRemarks(mAQuery, mRecyclerView, mList, false);
    }


    // Replaces the recycler's adapter with a new one over either all remarks or only the last
    // element of the list. An empty or null list leaves the current adapter in place.
    public static void showRemarks(AQuery mAQuery, RecyclerView mRecyclerView, ArrayList<ResultRemarks> mList, boolean isAll) {
        final ArrayList<ResultRemarks> mMainList = new ArrayList<>();
        if (!ListUtil.isValidArrayList(mList)) {
            return;
        }
        if (isAll) {
            mMainList.addAll(mList);
        } else {
            mMainList.add(mList.get(mList.size() - 1));
        }

        // The AQuery context is cast to FragmentActivity here and in the holder factory, so
        // callers must pass an activity-backed AQuery.
        RecyclerViewUtil.setRecyclerSetting((FragmentActivity) mAQuery.getContext(), mRecyclerView);
        mRecyclerView.setAdapter(new RecyclerViewAdapter(mMainList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(final ViewGroup parent) {
                View mView = ListItemUtil.getInflatedLayout((FragmentActivity) mAQuery.getContext(), R.layout.lab_remarks_item, parent);
                return new ItemViewHolder(mView);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holderMain, Object data) {
                final ItemViewHolder holder = (ItemViewHolder) holderMain;
                ResultRemarks mRRR = (ResultRemarks) data;
                holder.tvRemarks.setText(mRRR.remarks);
                holder.tvProvider.setText("By: " + mRRR.createdByName);
                setSecondaryColory(holder.tvProvider);
                setSecondaryColory(holder.tvRemarks);
                holder.tvDateTime.setTextColor(mAQuery.getContext().getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));
                // Converts the stored creation time from the yyyy-MM-dd HH:mm pattern to
                // MM/dd/yyyy h:mm a for display.
                holder.tvDateTime.setText("Date & Time:" + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mRRR.created));

            }
        });

    }


    // Holds the three text views of lab_remarks_item so binding does not search the layout again.
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvRemarks;
        TextView tvProvider;
        TextView tvDateTime;

        public ItemViewHolder(View convertView) {
            super(convertView);
            tvRemarks = (TextView) convertView.findViewById(R.id.tvRemarks);
            tvProvider = (TextView) convertView.findViewById(R.id.tvProvider);
            tvDateTime = (TextView) convertView.findViewById(R.id.tvDateAndTime);
        }
    }

    // Collects the ids of orders whose checked flag equals selected, so passing false returns the
    // unselected ids. An empty or null list gives an empty result.
    public static ArrayList<String> getSelectedLabOrderIds(ArrayList<LabOrder> mAllLabOrders, boolean selected) {
        ArrayList<String> mSelectedLabIds = new ArrayList<>();
        if (ListUtil.isValidArrayList(mAllLabOrders)) {
            for (LabOrder mLabOrder : mAllLabOrders) {
                if (mLabOrder.checked == selected) {
                    mSelectedLabIds.add(mLabOrder.id);
                }
            }
        }
        return mSelectedLabIds;
    }

    // Marks an order as checked when its id occurs anywhere in the linked-interventions string,
    // using a plain substring test on the whole string. Orders not found keep their current flag,
    // since nothing is unchecked here.
    public static void selectLabOrdersByIds(ArrayList<LabOrder> mAllLabs, String mLinkedInterventions) {
        if (ListUtil.isValidArrayList(mAllLabs) && TextUtils.isValidValues(mLinkedInterventions)) {
            for (LabOrder mLabOrder : mAllLabs) {
                if (mLinkedInterventions.contains(mLabOrder.id)) {
                    mLabOrder.checked = true;
                }
            }
        }
    }

    // Turns every checked order into a link entry with entity type KEY_TYPE; unchecked orders are
    // left out.
    public static ArrayList<LinkInterventionModel> getInterventionsFromSelectedLabs(ArrayList<LabOrder> mAllLabOrders) {
        ArrayList<LinkInterventionModel> mList = new ArrayList<>();
        if (ListUtil.isValidArrayList(mAllLabOrders)) {
            for (LabOrder mLabOrder : mAllLabOrders) {
                if (mLabOrder.checked) {
                    LinkInterventionModel mInte = new LinkInterventionModel();
                    mInte.entityId = mLabOrder.id;
                    mInte.entityType = LabsUtil.KEY_TYPE;
                    mList.add(mInte);
                }
            }
        }
        return mList;
    }


    // Fills the format specifier of the lab_input_error_msg string resource with the given tag.
    public static String getErrorMesssageForField(Context mContext, String tag) {
        return String.format(mContext.getResources().getString(R.string.lab_input_error_msg), tag);
    }

    // Builds a small HTML label, 2.125 by 1 inch, and shows it in a dialog WebView. It then sends
    // that WebView to the system print service with default attributes. Nothing happens unless the
    // order, its label and the print service are all present.
    public static void printLabel(FragmentActivity mActivity, LabOrder mLabOrder) {
        PrintManager printer = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);

        if (mLabOrder != null && mLabOrder.label != null && printer != null) {
            // The four placeholders take, in order, the patient name, the formatted birth date,
            // the raw order time and the requisition number. Only the name row uses 6px type; the
            // others use 4px.
            String mHtmlForPrint = String.format("<!doctype html>\n" +
                    "<html lang=en>\n" +
                    "<head>\n" +
                    "    <table width=\"2.125in\" height=\"1in\">\n" +
                    "        <tr align=left><td style=\"font-size:6px;\">%s</td></tr>\n" +
                    "        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n" +
                    "        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n" +
                    "        <tr align=left><td style=\"font-size:4px;\">%s</td></tr>\n" +
                    "    </table>\n" +
                    "</head>\n" +
                    "</html>", ("Name" + Constants.COLON + mLabOrder.label.patientName)
                    , ("DOB" + Constants.COLON + DateTimeUtil.getDisplayDate(mLabOrder.label.patientDob))
                    , ("Date" + Constants.COLON + mLabOrder.orderDatetime)
                    , ("Req#" + Constants.COLON + mLabOrder.orderNumber));

            WebView mWebview = DialogUtil.showHtmlInfoWebViewDialog(mActivity, "Print Label", mHtmlForPrint);

            String jobName = Util.getAppName() + " Document";
            // The print adapter is created from the dialog's WebView, so the printed page is the
            // HTML just loaded there, under a job named after the app.
            final PrintDocumentAdapter adapter = mWebview.createPrintDocumentAdapter(jobName);
            final PrintJob printJob = printer.print(jobName, adapter, new PrintAttributes.Builder().build());
            printer.getPrintJobs().add(printJob);
        }
    }

    // Rebuilds the attachment list by clearing the container and then adding one row per file,
    // without clearing between rows. An empty or null list only clears the container.
    public static void updateAttachmentViewAll(final FragmentActivity mActivity, ArrayList<ResultFile> mAttachments, final LinearLayout attachmentLayout, final View.OnClickListener onDelListener) {
        if (!ListUtil.isValidArrayList(mAttachments)) {
            attachmentLayout.removeAllViews();
            return;
        }
        attachmentLayout.removeAllViews();
        if (!ListUtil.isValidArrayList(mAttachments)) {
            return;
        }
        for (final ResultFile fileAttachment : mAttachments) {
            addAttacchment(mActivity, fileAttachment, attachmentLayout,onDelListener,false);
        }
    }

    // Inflates one attachment row with its title and delete button and appends it to the
    // container. The container is cleared first only when isRemoveAll is true.
    public static void addAttacchment(final FragmentActivity mActivity, ResultFile mFileAttachmentModel, final LinearLayout attachmentLayout, View.OnClickListener onDelClickListener, boolean isRemoveAll) {
        ViewScaler mViewScaler = new ViewScaler(mActivity);
        // Pixel sizes come from THUMB_H and THUMB_W through ViewScaler and are reused in the
        // thumbnail query below.
        final int thumbHeight = mViewScaler.getPixelsFromPercentageOfHeight(THUMB_H);
        final int thumbWidth = mViewScaler.getPixelsFromPercentageOfWidth(THUMB_W);

        if (isRemoveAll) {
            attachmentLayout.removeAllViews();
        }

        LayoutInflater mLayoutInflater = LayoutUtil.getLayoutInflater(mActivity);
        // inflate the custom attachment layout and paste it on the layout
        View mAttachmentView = mLayoutInflater.inflate(R.layout.custom_attachment_layout, null);
        mAttachmentView.setPadding(0, 5, 0, 5);

        TextView tvFieldTitle = (TextView) mAttachmentView.findViewById(R.id.attachmentTitle);
        tvFieldTitle.setText(mFileAttachmentModel.fileTitle);

        // Image downloading process
        ImageView mImgVThumbnail = (ImageView) mAttachmentView.findViewById(R.id.attachmentImageView);
        // A thumbnail is fetched only for files that have an id and a type containing image. Other
        // files keep the title's default drawables, and their thumbnail view stays as inflated.
        if (mFileAttachmentModel.fileId != null) {

            if (TextUtils.getValidText(mFileAttachmentModel.type).contains("image")) {
                LabService mLabService = new LabService(mActivity);

                mImgVThumbnail.setVisibility(View.VISIBLE);

                // The URL carries the user token, then the time-zone offset added by LabService,
                // then the thumbnail size. For example, a 126 by 104 pixel thumbnail gives the
                // suffix &thumbnail=126x104. The attachment icon is the placeholder while the
                // image loads.
                String imgURL = Urls.attachmentsUrl() + mFileAttachmentModel.fileId + "?token=" + AppData.getUserToken();
                imgURL = mLabService.getTimeZoneOffSet(imgURL);

                // Remove the drawables of the title field
                tvFieldTitle.setCompoundDrawables(null, null, null, null);

                // set the thumbnail parameter
                imgURL = imgURL + "&thumbnail=" + thumbWidth + "x" + thumbHeight;

                BaseService.downloadImageWithVolley(imgURL, mImgVThumbnail, R.drawable.ic_message_attachment);
            }
        }

        // Set tag for the attachment view and its delete button
        mAttachmentView.setTag(mFileAttachmentModel);
        // The delete button carries the file model in its tag, so onDelClickListener can read
        // which file was clicked from the view it receives.
        mAttachmentView.findViewById(R.id.attachmentDelImageView).setTag(mFileAttachmentModel);
        mAttachmentView.findViewById(R.id.attachmentDelImageView).setOnClickListener(onDelClickListener);

        // attach the custom attachment panel on the respective attachment layout
        attachmentLayout.addView(mAttachmentView);

        // Launch the viewer to view the attachment
        attachmentLayout.setTag(mFileAttachmentModel);
        // Each call replaces the container's tag, so after several rows a click on the container
        // opens the most recently added file. Types containing image/ open in an image dialog and
        // types containing pdf open the PDF preview. Any other or empty type does nothing.
        attachmentLayout.setOnClickListener((v)-> {
                ResultFile mFileAttachment = (ResultFile) v.getTag();

                String mUrl = Urls.attachmentsUrl() + mFileAttachment.fileId + "?token=" + AppData.getUserToken();
                mUrl = BaseService.getTimeZoneOffSet(mUrl);

                if (TextUtils.isTextValid(mFileAttachment.type)) {
                    if (mFileAttachment.type.contains("image/")) {
                        ImageDialogFragment lImageDialogFragment = ImageDialogFragment.newInstance(mUrl);
                        lImageDialogFragment.show(mActivity.getSupportFragmentManager(), "Dialog");
                    } else if (mFileAttachment.type.contains("pdf")) {
                        BaseActivity.replaceFragmentByTag(mActivity, ZalteRoPdfPreviewFragment.newInstance(null, mFileAttachment.fileId, "", "Result File"));
                    }
                }
            });

    }

    // Stores the listener, then reports success at once when valid settings are already cached.
    // Otherwise it requests the settings for the patient and the encounter chosen by
    // getEncounterByDirection.
    public void loadSettings(Patient mPatientCCM, String mDirection, FragmentActivity mContext, boolean mLoader, OnLoadSettingListener listener) {
        mOnLoadSettingListener = listener;

        if (!LabSettingsModel.getInstance().isValidResponse()) {
            // The response is routed to settingsCallBack, which is named here by a string matching
            // the public method below.
            new LabService(mContext).getLabSettings(mPatientCCM.pid, LabsUtil.getEncounterByDirection(mPatientCCM, mDirection), new CallBack(this, "settingsCallBack"), mLoader);
        } else {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

    // Copies the response into the LabSettingsModel singleton and then checks the stored response
    // code. The listener hears only about a valid code; on any other code nobody is notified. The
    // listener is not cleared here.
    public void settingsCallBack(Object caller, Object responseData) {
        LabSettingsModel lmod = (LabSettingsModel) responseData;

        LabSettingsModel.getInstance().setList(lmod);

        if (ServiceUtil.isValidCode(LabSettingsModel.getInstance().response.code)) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

    // Applies the grey secondary text colour used for the remark author and remark text.
    public static void setSecondaryColory(TextView tvProvider) {
        tvProvider.setTextColor(Color.parseColor("#707070"));
    }

    // Resets the six lab model singletons, settings included, through their own clear methods.
    public static void clearAllLabModels() {
        LabSettingsModel.getInstance().onClearData();
        AddLabOrderDataModel.getInstance().onClear();
        TestResultDataModel.getInstance().onClear();
        LabsListModel.getCompletedInstance().onClearData();
        LabsListModel.getPendingInstance().onClearData();
        AddTestDetailModel.getInstance().onClearData();
    }

    // Parses the data part of a JSON response into tests and wraps each one as an autocomplete
    // entry labelled code - short description. Any exception is logged, and the entries collected
    // so far are returned.
    public static ArrayList<AutoCompleteObject> getLabObservationList(String mResponse) {
        ArrayList<AutoCompleteObject> mList = new ArrayList<>();
        try {
            String mData = GsonUtil.getDataStr(mResponse);
            ArrayList<LabObservation> mLabObserv = GsonUtil.getGson().fromJson(mData, new TypeToken<List<LabObservation>>() {
                    }.getType());
                    if(ListUtil.isValidList(mLabObserv)) {
                            for(LabObservation mLabObservation : mLabObserv) {
                    AutoCompleteObject mObject = AutoCompleteObject.getAutoObject(mLabObservation, "", mLabObservation.code + " - " + mLabObservation.shortDescription);
                    mList.add(mObject);
                }
            }
        } catch (Exception ee) {
            Logger.logException(ee);
        }
        return mList;
    }

    // Parses tests from a response and moves each server id into testId, clearing id. It returns
    // the parsed list itself. An empty result or any exception gives a new empty list.
    public static ArrayList<LabObservation> getLabObservationListModel(String mResponse) {
        ArrayList<LabObservation> mList = new ArrayList<>();
        try {
            String mData = GsonUtil.getDataStr(mResponse);
            ArrayList<LabObservation> mLabObserv = GsonUtil.getGson().fromJson(mData,new TypeToken<List<LabObservation>>() {}.getType());
            if(ListUtil.isValidList(mLabObserv)) {
                for(LabObservation mLabObservation : mLabObserv) {
                    mLabObservation.testId = mLabObservation.id;
                    mLabObservation.id = null;
                }
                return mLabObserv;
            }
        } catch (Exception ee) {
            Logger.logException(ee);
        }
        return mList;
    }

    public static void populateExtractedTestesLayout(FragmentActivity mFragmentActivity, LinearLayout mLabSection, ArrayList<NoteLab.LabTest> mParsedData) {
        if (mFragmentActivity == null || mLabSection == null || !ListUtil.isValidArrayList(mParsedData)) {
            return;
        }
        // The section is cleared only after the guard above, so missing input leaves the old lines
        // shown.
        mLabSection.removeAllViews();
        LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for(NoteLab.LabTest mLabTest : mParsedData) {
            TextView mTestText = new TextView(mFragmentActivity);
            mTestText.setTextColor(ContextCompat.getColor(mFragmentActivity, com.zaltero.sdk.R.color.red));
            mTestText.setLayoutParams(mLayoutParam);
            String mTXT = "";
            // Each line is built as code - short description, passed through the bold-red HTML
            // helper with Constants.COMMA appended. The urgency part is added after the HTML is
            // parsed. Without a short description the code prefix stays plain text and no comma is
            // added.
            if(TextUtils.isValidValues(mLabTest.code)) {
                mTXT = mLabTest.code + " - ";
            }
            if(TextUtils.isValidValues(mLabTest.shortDesc)) {
                mTXT = TextUtils.getBoldTextWithRedColor(mTXT + mLabTest.shortDesc) + Constants.COMMA;
            }
            String mUrgency = "";

            if(TextUtils.isValidValues(mLabTest.urgency)) {
                mUrgency = " Urgency" + Constants.COLON + " " + TextUtils.makeFirstLetterCapital(mLabTest.urgency);
            }

            mTestText.setText(TextUtils.fromHtml(mTXT) + mUrgency);
            mLabSection.addView(mTestText);
        }
    }

    // Builds an unsaved order from tests extracted from a note. It fills in defaults: the current
    // time, the bill-to, the patient's location and the ordering provider. Lists are created empty
    // so later screens can add to them. Returns null for null input.
    public static LabOrder getLabOrderFromParsedData(NoteLab mNoteData) {
        if(mNoteData == null) {
            return null;
        }
        LabOrder mOrder = new LabOrder();
        mOrder.healthConditionsObjs = new ArrayList<>();
        mOrder.billToDetails = new ArrayList<>();
        mOrder.resultFiles = new ArrayList<>();
        mOrder.Reviews = new ArrayList<>();
        mOrder.fromExtraction = true;
        mOrder.orderDatetime = DateTimeUtil.getCurrentDateTime(true);
        // Default insurances take precedence. Otherwise billTo is the key of the option stored
        // under KEY_PATIENT, and it stays unset if the settings hold no such option.
        ArrayList<InsuranceMeta> defaults = getDefaultInsurance();
        if(ListUtil.isValidArrayList(defaults)) {
            mOrder.billToDetails = defaults;
            mOrder.billTo = INSURANCE;
        } else {
            LabOption mLabOption = LabSettingsModel.getInstance().getLabOptionByKey(KEY_PATIENT);
            if(mLabOption != null) {
                mOrder.billTo = mLabOption.key;
            }
        }
        // The location comes from the cached settings and is left unset when they have not been
        // loaded.
        if(LabSettingsModel.getInstance().isValidResponse()) {
            mOrder.locationId = LabSettingsModel.getInstance().response.data.patientLocation.id;
            mOrder.location = LabSettingsModel.getInstance().response.data.patientLocation.name;
        }
        // The patient's doctor takes precedence. The current user is used only when that user is a
        // provider; otherwise no ordering provider is set.
        if(AppData.getInstance().isValidPatientDoctor()) {
            mOrder.orderingProviderId = AppData.getInstance().getPatientDoctor().userId;
            mOrder.orderingProviderName = AppData.getInstance().getPatientDoctor().name;
            mOrder.orderingProviderSpecialty = AppData.getInstance().getPatientDoctor().specialty;
        } else if(ProviderUtil.isUserProvider()) {
            mOrder.orderingProviderId = AppData.getInstance().getAppCurrentUser().userId;
            mOrder.orderingProviderName = AppData.getInstance().getAppCurrentUser().firstName + " " +
                    AppData.getInstance().getAppCurrentUser().lastName;
            mOrder.orderingProviderSpecialty = AppData.getInstance().getAppCurrentUser().speciality;
        }
        // Each parsed test is copied field by field into a new observation. Without valid tests,
        // LabObservations is not assigned here.
        if(mNoteData.isValidLabTestes()) {
            mOrder.LabObservations = new ArrayList<>();
            for(NoteLab.LabTest mLabParse : mNoteData.labTestList) {
                LabObservation mLabObservation = new LabObservation();
                mLabObservation.active = mLabParse.active;
                mLabObservation.code = mLabParse.code;
                mLabObservation.shortDescription = mLabParse.shortDesc;
                mLabObservation.longDescription = mLabParse.longDesc;
                mLabObservation.id = mLabParse.id;
                mLabObservation.testId = mLabParse.testId;
                mLabObservation.testInstructions = mLabParse.testInstructions;
                mLabObservation.patientInstructions = mLabParse.patientInstructions;
                mLabObservation.urgency = mLabParse.urgency;
                //Add Lab test to LabOrder
                mOrder.LabObservations.add(mLabObservation);
            }
        }
        return mOrder;
    }

    // Collects every insurance entry flagged as default across all patient insurance groups in the
    // cached settings. The result is empty when the settings or insurances are missing.
    public static ArrayList<InsuranceMeta> getDefaultInsurance() {
        ArrayList<InsuranceMeta> mDefaults = new ArrayList<>();
        if(LabSettingsModel.getInstance().isValidInsurance()) {
            for(PatientInsurance mPat : LabSettingsModel.getInstance().response.data.PatientInsurances) {
                if(ListUtil.isValidArrayList(mPat.list)) {
                    for(InsuranceMeta mObj : mPat.list) {
                        if(TextUtils.isValidBoolean(mObj.isDefault)) {
                            mDefaults.add(mObj);
                        }
                    }
                }
            }
        }
        return mDefaults;
    }

    // Removes duplicates in place by refilling the same list from a HashSet, using
    // LabObservation's equals and hashCode. The original order is not kept. A null or empty input
    // returns a new empty list.
    public static ArrayList<LabObservation> removeDuplicates(ArrayList<LabObservation> mTestes) {
        if(ListUtil.isValidList(mTestes)) {
            Set<LabObservation> mSet = new HashSet<>(mTestes);
            mTestes.clear();
            mTestes.addAll(mSet);
            return mTestes;
        }
        return new ArrayList<>();
    }

    // True when any test's code matches mCode through TextUtils.areTwoStrEqIgnore; false for an
    // empty list or an invalid code.
    public static boolean containsCode(ArrayList<LabObservation> mLabObservationList, String mCode) {
        if (ListUtil.isValidArrayList(mLabObservationList) && TextUtils.isTextValid(mCode)) {
            for (LabObservation mLD : mLabObservationList) {
                if (TextUtils.areTwoStrEqIgnore(mLD.code, mCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Builds the input view for one order question from its answers.fieldType: a date field, a
    // text field or a dropdown. Each view starts from the question's current answered value and
    // writes the user's entry straight back into it. Returns null for a missing activity, question
    // or answers, or for an unknown field type.
    public static View getViewFromQuestion(FragmentActivity mFActivity, final LabQuestionModel mQuestion) {

        if (mFActivity == null || mQuestion == null || mQuestion.answers == null) {
            return null;
        }
        String mFieldType = TextUtils.getValidText(mQuestion.answers.fieldType);

        if (TextUtils.areTwoStringEqual(mFieldType, FIELD_DATE)) {
            FloatLabeledEditText mFloatLabeledEditText = (FloatLabeledEditText) LayoutInflater.from(mFActivity).inflate(R.layout.floating_label_input_layout, null);
            mFloatLabeledEditText.setHint(Util.getSpannedString(mFActivity, mQuestion.question, TextUtils.getBoolFromStr(mQuestion.isMandatory)));
            final EditText mEdittDate = (EditText) mFloatLabeledEditText.findViewById(R.id.etFloating);

            if (mEdittDate != null) {
                // Each generated field takes the next value of the shared static counter as its
                // view id.
                mEdittDate.setId(++InputUtil.sFieldsIdCount);
                mEdittDate.setGravity(Gravity.TOP | Gravity.LEFT);
                mEdittDate.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                mEdittDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                // With no key listener and no focus the keyboard cannot edit the field, so only
                // the picker changes its value.
                mEdittDate.setKeyListener(null);
                // Not editable by keyboard; a click opens the date picker dialog
                mEdittDate.setFocusable(false);
                mEdittDate.setClickable(true);
                mEdittDate.setSingleLine(true);
                mEdittDate.setOnClickListener( (v) -> {
                        DateTimePickerUtil.getInstance().showDatePickerDialog(mFActivity, mEdittDate, false, false);
                        // The answer is copied when the picker reports a chosen date, not on each
                        // text change.
                        DateTimePickerUtil.getInstance().setOnDateSetCustomListener( () -> {
                            mQuestion.answered = TextUtils.getFieldText(mEdittDate);
                        });
                });

                mEdittDate.setText(mQuestion.answered);
                ImageView imgDate = (ImageView) mFloatLabeledEditText.findViewById(R.id.imgDateCross);
                // Optional questions get a cross that clears the field and resets the answer to an
                // empty string.
                if (!mQuestion.isRequired()) {
                    Util.setCrossImageForEditText(mEdittDate, imgDate, () -> {
                        mQuestion.answered = "";
                     }, false);
                }
            }
            return mFloatLabeledEditText;
        } else if (TextUtils.areTwoStringEqual(mFieldType, FIELD_TEXT)) {

            FloatLabeledEditText mFloatLabeledEditText = (FloatLabeledEditText) LayoutInflater.from(mFActivity).inflate(R.layout.floating_label_input_layout, null);
            mFloatLabeledEditText.setHint(Util.getSpannedString(mFActivity, mQuestion.question, TextUtils.getBoolFromStr(mQuestion.isMandatory)));
            final EditText mEditView = (EditText) mFloatLabeledEditText.findViewById(R.id.etFloating);

            if (mEditView != null) {

                mEditView.setId(++InputUtil.sFieldsIdCount);
                mEditView.setGravity(Gravity.TOP | Gravity.LEFT);

                String mEditTextType = mQuestion.answers.dataType;

                // String answers get the multi-line flag and, when limit is a positive integer, a
                // maximum length. Numeric answers get the number keyboard. Other data types keep
                // the default input type.
                if (TextUtils.areTwoStringEqual(mEditTextType, "string")) {
                    mEditView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    if (TextUtils.isPositiveInt(mQuestion.answers.limit))
                        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TextUtils.getIntegerValue(mQuestion.answers.limit))});
                } else if (TextUtils.areTwoStringEqual(mEditTextType, "numeric")) {
                    mEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                mEditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                mEditView.setSingleLine(true);
                mEditView.setText(mQuestion.answered);

                // Every edit is written to the answer, so it always matches the current text.
                mEditView.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        mQuestion.answered = s.toString();
                    }
                });
            }

            return mFloatLabeledEditText;
        } else if (TextUtils.areTwoStringEqual(mFieldType, FIELD_DROPDOWN)) {
            View custom_spinner = LayoutUtil.getLayoutInflater(mFActivity).inflate(R.layout.custom_spinner_layout, null, false);

            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int spacing = (int) mFActivity.getResources().getDimension(R.dimen.spacing_5);
            lParam.setMargins(spacing, spacing, spacing, spacing);
            custom_spinner.setLayoutParams(lParam);
            FloatLabeledEditText mFloatLabeledEditText = ((FloatLabeledEditText) custom_spinner.findViewById(R.id.floatLabelSpinner));

            MaterialSpinner materialSpinner = mFloatLabeledEditText.getSpinner();
            final View crossView = custom_spinner;

            mFloatLabeledEditText.setHint(Util.getSpannedString(mFActivity, mQuestion.question, mQuestion.isRequired()));

            final ImageView imgDateCross = (ImageView) crossView.findViewById(R.id.imgDateCross);

            materialSpinner.setFocusable(false);
            // The cross clears both the answer and the shown text, whether or not the question is
            // required.
            imgDateCross.setOnClickListener( (v) -> {
                mQuestion.answered = "";
                materialSpinner.setText("");
                materialSpinner.clearFocus();
            });

            // For optional questions the cross is visible only while the spinner shows text.
            if (!mQuestion.isRequired()) {

                materialSpinner.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().isEmpty()) {
                            if (imgDateCross != null) {
                                imgDateCross.setVisibility(View.GONE);
                            }
                        } else {
                            if (imgDateCross != null) {
                                imgDateCross.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            // Choosing an option stores that option's toString as the answer. No adapter is set
            // when there are no options.
            if (ListUtil.isValidList(mQuestion.answers.options)) {
                SpinnerUtil.setSpinnerAdapter(mFActivity, materialSpinner, SpinnerUtil.getSpinnerData(mQuestion.answers.options),
                        (item) -> {
                            Object mObject = item.dataItem;
                            LabAnswerOptionsModel mAnswerOption = null;
                            if (mObject != null) {
                                mAnswerOption = (LabAnswerOptionsModel) mObject;
                                mQuestion.answered = mAnswerOption.toString();
                            }
                        });
            }

            // A previous answer is preselected by matching its text.
            if (TextUtils.isValidValues(mQuestion.answered)) {
                SpinnerUtil.setSpinnerDefaultData(materialSpinner, mQuestion.answered);
            }

            return custom_spinner;
        } else {
            return null;
        }
    }

    // Requests the favourite or recent tests of one lab; fetchLabs chooses the lab or rad test
    // type in the URL. The listener waits until labTestCallBack runs, and a second call before
    // then replaces it. A null activity returns without storing the listener.
    public void loadLabTests(FragmentActivity mFragmentActivity, String mDir, String mLabId, final boolean fetchLabs, boolean isFav, OnDoneListener listener) {
        if (mFragmentActivity == null) {
            return;
        }
        mLoadTestListner = listener;


        // The URL placeholders are filled in this order: user token, direction, lab id, test type.
        String link = String.format(Urls.getLabTestUrl(isFav), AppData.getUserToken(), mDir, mLabId, (fetchLabs ? LabsUtil.TYPE_TEST_LAB : LabsUtil.TYPE_TEST_RAD));
        new BaseService(mFragmentActivity)
                .get(link, new CallBack(this, "labTestCallBack"), getLabTestModel(fetchLabs, isFav), true);
    }

    // The model to fill depends only on isFav: the favourites model when it is true, the recent
    // model otherwise, whatever fetchLabs is.
    private Object getLabTestModel(boolean fetchLabs, boolean isFav) {
        if (fetchLabs) {
            return isFav ? LabTestFavDataModel.getInstance() : LabTestRecentDataModel.getInstance();
        } else {
            return isFav ? LabTestFavDataModel.getInstance() : LabTestRecentDataModel.getInstance();
        }
    }

    // Copies the response into the singleton that matches its runtime type and treats anything
    // else as a GeneralModel. It then calls the pending listener once and clears it, so a later
    // response cannot call it again.
    public void labTestCallBack(Object caller, Object responseData) {
        if (responseData instanceof LabTestFavDataModel) {
            LabTestFavDataModel.getInstance().setList((LabTestFavDataModel) responseData);
        } else if (responseData instanceof LabTestRecentDataModel) {
            LabTestRecentDataModel.getInstance().setList((LabTestRecentDataModel) responseData);
        } else {
            GeneralModel.getInstance().setList((GeneralModel) responseData);
        }

        if (mLoadTestListner != null) {
            mLoadTestListner.performDone();
            mLoadTestListner = null;
        }
    }
}

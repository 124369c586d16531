/*
 * Holds the shared constants and helper logic for the eSuperBill screens. It decides edit or view
 * labels from bill status and user role, formats charges and index lists, and matches CPT and ICD
 * selections against the ESuperBillDataModel singleton. It also starts loads for patient
 * insurances, linked appointments, fee schedules, bill auto-signing and CPT modifiers. Each load
 * runs on the one shared instance: it stores the caller's listener in a field, then starts a
 * service call with a CallBack that names a callback method of this object. That callback fills
 * the matching model singleton, then fires and clears the listener. Fee-schedule and CPT-modifier
 * loads also set a static flag before sending, and their callbacks clear it.
 */
package fragments.ESuperBill;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptModsModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.EMCode;
import fragments.ESuperBill.model.ESuperBillChargeData;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.PatAttachChargeDataModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import fragments.ESuperBill.model.TemplateSpecialityModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.models.EncounterData;

import java.util.ArrayList;
import java.util.Iterator;

import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.Provider;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;

import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ESuperBillUtil {
    /**
     * Created eagerly and shared. The load methods are instance methods because each CallBack is
     * built from this object and the name of one of its methods.
     */
    private static final ESuperBillUtil instance = new ESuperBillUtil();
    public static final int AMOUNT_LIMIT = 11;
    public static final String COMPONENT = "component";
    public static final String CPT_ERROR = "-5";
    public static final String ICD_ERROR = "-1";
    public static final String INVALID_COPAY_AMOUNT = "Copay amount is invalid, it cannot be less than paid amount";
    public static final String TYPE_COPAY = "copay";
    public static final String TYPE_ADVANCE = "advance";
    public static final String EMPTY_BILL_TO_MSG = "Please select Insurance";

    public static final String LAST_VISIT_CODES = "Last Visit Codes";
    public static final String MOST_FREQUENT_CODES = "Most Frequent Code";
    public static final String MOST_FREQ_CODES_LIMIT = "25";

    public static final String E_SUPER_BILL_TEMPLATES = "eSuperBill Templates";
    public static final int MAX_LIMIT = 12;
    public static final String CASH_METHOD = "cash";
    public static final String CHEQUE_METHOD = "check";
    public static final String CREDIT_CARD = "credit card";
    public static final String OTHERS_METHOD = "other";
    public static final String CREDIT_CARD_METHOD = "credit_card";
    public static final String ACH_METHOD = "ach";
    public static final String DIRECTION_TEMPLATE = "FromTemplate";
    public static final String DIRECTION_APPOINT = "FromAppointment";
    public static final String DIRECTION_SIGNED_EDIT = "edit_signed_bill";
    public static final String DIRECTION_ADD_NEW = "add_new_bill";
    public static final String DIRECTION_LAST_VISIT = "lastVisitKey";
    public static final String DIRECTION_MOST_FREQUENT = "mostFreqKey";
    public static final String DIRECTION_NORMAL = "normal";
    public static final String DIRECTION_CCM_WIZARD = "ccm";
    public static final String DIRECTION_AWV_WIZARD = "awv";
    static final String DUPLICATE_REASON_MSG = "This reason already exists";
    static final String EMPTY_AMOUNT_MSG = "Please enter Amount";
    static final String ADD_COPAY = "Add Copay";
    static final String ADD_ADVANCE = "Add Advance";
    static final String EMPTY_COPAY_MSG = "Enter the copay amount value first";
    static final String EMPTY_CARD_TYPE_MSG = "Please select Card Type";
    static final String EMPTY_CARD_MSG = "Please enter Card Number";
    static final String INVALID_CARD_MSG = "Card Number must be 4 digits long";
    static final String EMPTY_METHOD_MSG = "Please select Method";
    static final String EMPTY_COPAY_TYPE_MSG = "Please select Copay Type";
    static final String EMPTY_CHECK_MSG = "Please enter Check Number";
    static final String INVALID_CHECK_MSG = "Check Number must be 20 digits long";
    static final String EMPTY_CHECK_D_MSG = "Please enter Check Date";
    static final String EMPTY_EXPIRY_D_MSG = "Please select Expiry Date";
    static final String SAME_ICD_MSG = "The same ICD already exists";
    static final String ICD_LIMIT_EXCEED_MSG = "You cannot add more than 12 ICD’s on the eSuperbill";
    static final String NO_DATA_FOUND_MSG = "No Data Found";
    static final String ICD_EMPTY_MSG = "No diagnosis are attached yet.";
    static final String REMOVE_ICD_CONFIRM_MSG = "Are you sure you want to remove icd?";
    static final String SIGN_CONFIRM_MSG = "Are you sure you want to sign eSuperbill?";
    static final String DIAGNOSIS_VALID_MSG = "Please select at least one diagnosis";
    static final String PROCEDURE_VALID_MSG = "Please select at least one procedure";
    static final String EMPTY_DIAGNOSIS_MSG = "No diagnosis in last visit";
    static final String EMPTY_PROCEDURE_MSG = "No procedure in last visit";
    static final String ADDED_DIAGNOSIS_MSG = "All diagnosis from last visit are already added";
    static final String ADDED_PROCEDURES_MSG = "All Procedures from last visit are already added";
    static final int DECIMAL_LIMIT = 8;
    static final int MAX_DENTAL_LIMIT = 4;
    /**
     * Set just before a fee-schedule request is sent and cleared in getFSCallBack. While it is
     * true, callGetFS sends nothing.
     */
    public static boolean isFSServiceCalled = false;
    /**
     * Set before a CPT-modifier request is sent. While it is true, getCptMods returns at once.
     * cptModsCallBack clears it together with the listener.
     */
    public static boolean mCptModCalled;
    public static final String EMPTY_FEE_SHEET_MSG = "No Charge sheet available for provided cpt.";
    /**
     * Shared by the insurance, appointment, auto-sign and CPT-modifier loads. A new load replaces
     * whatever listener is stored here, and each callback nulls it after calling it, so a listener
     * fires at most once.
     */
    private OnLoadDataListener mDataLoadingListener;
    /**
     * Kept apart from mDataLoadingListener, so a fee-schedule load does not replace a listener
     * waiting on one of the other loads.
     */
    private OnLoadDataListener mFSLoadListener;
    /**
     * Keeps the most recent auto-sign or CPT-modifier CallBack referenced until its callback runs
     * and clears it.
     */
    private CallBack mCallBack;

    private ESuperBillUtil() {
    }

    /**
     * The label depends only on the user's role, never on bill status: providers get the edit
     * label and everyone else the view label. Compare getBillOption, which also looks at status.
     */
    static String getEditOption() {
        if (ProviderUtil.isUserProvider()) {
            return "Edit eSuperBill";
        } else {
            return "View eSuperBill";
        }
    }

    /**
     * All three status checks ignore case and call equalsIgnoreCase on status itself, so a null
     * status throws NullPointerException.
     */
    public static boolean isBillCharged(String status) {
        return status.equalsIgnoreCase("charged");
    }

    public static boolean isBillSigned(String status) {
        return status.equalsIgnoreCase("signed");
    }

    public static boolean isBillDraft(String status) {
        return status.equalsIgnoreCase("draft");
    }

    public static ESuperBillUtil getInstance() {
        return instance;
    }

    public static String isBillEditOrView(EncounterData encounterData) {
        return getBillOption(encounterData.eSuperBillStatus);
    }

    /**
     * Only a signed bill seen by a non-provider gives the view label. For example, a draft bill
     * for a non-provider or a signed bill for a provider both give the edit label.
     */
    public static String getBillOption(String status) {
        if (isBillSigned(status) && !ProviderUtil.isUserProvider()) {
            return "View eSuperBill";
        } else {
            return "Edit eSuperBill";
        }
    }

    public static void invokeAddBill(FragmentActivity act, BillCharge data, boolean specialtyTemplate, boolean paymentsSection, String direction) {
        // The fragment receives data.clone() rather than the caller's instance; a null bill passes
        // through as null.
        BaseActivity.replaceFragmentByTag(act, AddESuperBillFragment.newInstance(data != null ? data.clone() : null, specialtyTemplate, paymentsSection, direction));
    }

    /**
     * Traces: "0" becomes Constants.DEFAULT_CURRENCY, "12" becomes "12.00", "12.0" becomes
     * "12.00", and "12.5" or "12.50" come back unchanged. A value with a dot that does not end in
     * ".0" is returned as is.
     */
    public static String getFormatCharge(String charge) {
        if (TextUtils.areTwoStrEqIgnore(charge, "0")) {
            return  Constants.DEFAULT_CURRENCY;
        } else if (!charge.contains(".")) {
            return charge + ".00";
        } else if (charge.endsWith(".0")) {
            return charge.replace(".0", ".00");
        }

        return charge;
    }

    /**
     * Each index is followed by ", ", so three items give "1, 2, 3, ". The trim leaves "1, 2, 3,"
     * and dropping the last character gives "1, 2, 3". A null or empty list returns "".
     */
    public static String getPxPtnIndexes(ArrayList<ICDDataModel> data) {
        String indexes = "";
        if (data != null && !data.isEmpty()) {
            for (ICDDataModel obj : data) {
                indexes += obj.index + ", ";
            }
        }

        if (!indexes.isEmpty()) {
            indexes = indexes.trim();
            return indexes.substring(0, indexes.length() - 1);
        }

        return indexes;
    }

    public static boolean isNotViewCharges() {
        return GlobalACLModel.getInstance().isShowBillCharges();
    }

    public static boolean isFromTemplate(String mDirection) {
        return TextUtils.areTwoStrEqIgnore(mDirection, DIRECTION_TEMPLATE);
    }

    public static ArrayList<CptSearchModel> sortCheckedList(ArrayList<CptSearchModel> models) {
        // The comparator compares t1 before information, so checked items sort ahead of unchecked
        // ones. List.sort is stable, so the order within each group is kept. The list is sorted in
        // place, and the same object is returned.
        models.sort((information, t1) -> Boolean.compare(t1.is_checked, information.is_checked));
        return models;
    }

    public static ArrayList<ICDDataModel> sortCodeCheckedList(ArrayList<ICDDataModel> models) {
        // Same checked-first, stable, in-place ordering as sortCheckedList, applied to ICD models.
        models.sort((information, t1) -> Boolean.compare(t1.is_checked, information.is_checked));
        return models;
    }

    static ArrayList<SpinnerItem> getProvidersData() {
        // The settings singleton's response and its data must already be loaded, or this
        // dereference throws.
        return SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.providers);
    }

    /**
     * Copies only the code, its three descriptions, the title and the selection flag; every other
     * CptSearchModel field keeps its default.
     */
    static CptSearchModel getCPTModelFromEMCode(EMCode code) {
        CptSearchModel model = new CptSearchModel();
        model.cptCode = code.cptCode;
        model.cptDescLong = code.cptDescLong;
        model.cptDescMedium = code.cptDescMedium;
        model.cptDescShort = code.cptDescShort;
        model.title = code.title;
        model.is_checked = code.isSelected;
        return model;
    }

    /**
     * Returns "" when the spinner, adapter or items are missing or no provider id matches pid,
     * compared ignoring case.
     */
    public static String getProviderName(MaterialBetterSpinner spinner, String pid) {
        String name = "";

        if (spinner != null) {
            SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();

            if (adapter != null) {
                try {
                    ArrayList<SpinnerItem> items = adapter.getSpinnerData();

                    if (items != null && !items.isEmpty()) {
                        for (SpinnerItem item : items) {
                            // The selected flag is cleared on each item visited, up to and
                            // including the match. Items after the match keep their flag because
                            // the loop breaks.
                            item.selected = false;

                            // Every item's dataItem is cast to Provider. A failed cast or a null
                            // id jumps to the catch, which logs the error and returns whatever
                            // name had been found so far.
                            if (((Provider) item.dataItem).id.equalsIgnoreCase(pid)) {
                                name = ((Provider) item.dataItem).name;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        return name;
    }

    /**
     * With a null activity nothing happens and the listener is not stored, so it is never called.
     */
    public void loadPatientInsurances(FragmentActivity act, String pid, OnLoadDataListener outSideListener) {
        if (act != null) {
            this.mDataLoadingListener = outSideListener;
            new ESuperBillService(act).getPatientInsurance(pid, new CallBack(this, "patientIncCallback"), false);
        }
    }

    /**
     * Named by the CallBack in loadPatientInsurances. It stores the loaded insurances in the
     * singleton before notifying the listener, so the listener reads fresh data.
     */
    public void patientIncCallback(Object callie, Object data) {
        PatientInsuranceModel.getInstance().setList((PatientInsuranceModel) data);
        invokeDataListener();
    }

    public void loadDentalAppointments(FragmentActivity act, String pid, boolean isShowLoader, OnLoadDataListener outSideListener) {
        if (act != null) {
            this.mDataLoadingListener = outSideListener;
            new AppointmentService(act).loadLinkedAppointment(pid, new CallBack(this, "getAppointmentsCallBack"), isShowLoader);
        }
    }

    /**
     * Named by the CallBack in loadDentalAppointments. It follows the same store-then-notify order
     * as patientIncCallback.
     */
    public void getAppointmentsCallBack(Object caller, Object data) {
        PatientAppointmentModel.getInstance().setList((PatientAppointmentModel) data);
        invokeDataListener();
    }

    /**
     * Nulling after the call keeps a listener from firing twice if another callback arrives later.
     */
    private void invokeDataListener() {
        if (this.mDataLoadingListener != null) {
            this.mDataLoadingListener.onLoadSuccess();
            this.mDataLoadingListener = null;
        }
    }

    /**
     * Dental loads use cptIds and the modifiers held in DProDataModel. Other loads use cptModel's
     * code and modifiers, so cptModel must not be null there. The listener is stored even when no
     * request is sent. It then waits for the next getFSCallBack.
     */
    public void callGetFS(FragmentActivity act, String cptIds, CptCodeItemDataModel cptModel, boolean isDental, OnLoadDataListener listener) {
        if (act != null) {
            this.mFSLoadListener = listener;
            String modifiers = TextUtils.getValidText(DProDataModel.getInstance().modifiers);
            String cpts = cptIds;

            if (!isDental) {
                modifiers = cptModel.getModifiers();
                cpts = cptModel.cptCode;
            }

            modifiers = TextUtils.getValidText(modifiers);
            String ordProv = "";

            // Without a valid ordering provider or location the value stays "". That fails the
            // isValidValues check below, so no request goes out.
            if (ESuperBillDataModel.getInstance().isValidOrdPro()) {
                ordProv = ESuperBillDataModel.getInstance().orderingProvider.id;
            }

            String locId = "";

            if (ESuperBillDataModel.getInstance().isValidLocation()) {
                locId = ESuperBillDataModel.getInstance().getLocationId();
            }

            String date = "";

            // A dental load uses dosStart when it is valid, otherwise "". A non-dental load always
            // takes serviceDate instead.
            if (TextUtils.isTextValid(DProDataModel.getInstance().dosStart)) {
                date = DProDataModel.getInstance().dosStart;
            }

            if (!isDental) {
                date = ESuperBillDataModel.getInstance().serviceDate;
            }

            String planId = ESuperBillDataModel.getInstance().getPlanId();


            // Sends only when the ordering provider, location, plan and CPT values are all valid
            // and no fee-schedule request is already pending. The flag is set before sending so a
            // second call cannot start a duplicate.
            if (TextUtils.isValidValues(ordProv, locId, planId, cpts) && !isFSServiceCalled) {
                isFSServiceCalled = true;
                // The one date is passed as both the start and end of the range; the dental flag
                // goes as "1" or "0".
                new ESuperBillService(act).getFeeSchedule(cpts, modifiers, planId,
                        ordProv, locId, date, date, isDental ? "1" : "0", new CallBack(this, "getFSCallBack"), isDental);
            }
        }
    }

    /**
     * Stores the fee schedule, fires the listener once, then clears the in-flight flag so the next
     * callGetFS can send again.
     */
    public void getFSCallBack(Object caller, Object data) {
        DentalFeeScheduleModel.getInstance().setList((DentalFeeScheduleModel) data);

        if (this.mFSLoadListener != null) {
            this.mFSLoadListener.onLoadSuccess();
            this.mFSLoadListener = null;
        }

        isFSServiceCalled = false;
    }

    /**
     * For example, titles A and B build "A, B, " before TextUtils.removeCommaFromEnd trims the
     * trailing separator. A null, empty or blank-titled list gives "N/A".
     */
    public static String getCommaSepSpecialties(ArrayList<TemplateSpecialityModel> specialties) {
        String result = "";

        if (ListUtil.isValidList(specialties)) {
            for (TemplateSpecialityModel item : specialties) {
                result += item.title + Constants.COMMA + " ";
            }
        }


        if (TextUtils.isTextValid(result)) {
            result = TextUtils.removeCommaFromEnd(result);
        }

        if (!TextUtils.isTextValid(result)) {
            return "N/A";
        } else {
            return result;
        }
    }

    /**
     * Walks the category's E/M codes in order and returns the first one already on the bill's CPT
     * list, compared ignoring case. Returns "" when none matches or either list is empty. The
     * category must not be null when the bill has CPTs.
     */
    public static String getSelectCptFromSameEM(EMCategory category) {
        ArrayList<CptCodeItemDataModel> cptList = ESuperBillDataModel.getInstance().cptCodeDataModelList;

        if (ListUtil.isValidList(cptList)) {
            ArrayList<EMCode> emCodes = category.enmCodes;

            if (ListUtil.isValidList(emCodes)) {
                for (EMCode emCode : emCodes) {
                    for (CptCodeItemDataModel cptModel : cptList) {
                        if (cptModel != null && emCode != null) {
                            if (TextUtils.areTwoStrEqIgnore(cptModel.cptCode, emCode.cptCode)) {
                                return TextUtils.getValidText(cptModel.cptCode);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Like getSelectCptFromSameEM, but it searches the given list, and only items with isSelected
     * set count as matches.
     */
    public static String getSelectCptOfSameEMfromImport(ArrayList<CptCodeItemDataModel> cptList, EMCategory category) {
        if (ListUtil.isValidList(cptList)) {
            ArrayList<EMCode> emCodes = category.enmCodes;

            if (ListUtil.isValidList(emCodes)) {
                for (EMCode emCode : emCodes) {
                    for (CptCodeItemDataModel cptModel : cptList) {
                        if (cptModel != null && emCode != null) {
                            if (cptModel.isSelected && TextUtils.areTwoStrEqIgnore(cptModel.cptCode, emCode.cptCode)) {
                                return TextUtils.getValidText(cptModel.cptCode);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * The counter also advances for null entries, so the returned value is the true list position;
     * it is -1 when no code matches. The bill's CPT list must not be null.
     */
    public static int getIndexFSelectCpt(String cptCode) {
        int i = -1;

        for (CptCodeItemDataModel cpt : ESuperBillDataModel.getInstance().cptCodeDataModelList) {
            i++;
            if (cpt != null && TextUtils.areTwoStrEqIgnore(cptCode, cpt.cptCode)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches by ICD code, ignoring case, and returns that entry's position from indexOf, or -1
     * when none matches.
     */
    public static int getIndexOfPreSelectIcd(ICDDataModel icdCode) {
        for (ICDDataModel data : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
            if (data != null && TextUtils.areTwoStrEqIgnore(data.code, icdCode.code)) {
                return ESuperBillDataModel.getInstance().icdCodesSelectionList.indexOf(data);
            }
        }

        return -1;
    }

    /**
     * Keeps at most one code per E/M category on the bill. If the new CPT's category already has a
     * code there, the new model replaces it at the same position. For example, if code A of a
     * category sits at index 2, adding code B of that category puts B at index 2. The selection
     * records are then updated. CPTs outside any category, or with no code of their category on
     * the bill, are appended.
     */
    public static void addCptToProcedure(CptCodeItemDataModel cptModel) {
        EMCategory emCode = ESuperBillSettingModel.getInstance().getSameEnMCode(cptModel);

        if (emCode != null) {
            String cptCode = ESuperBillUtil.getSelectCptFromSameEM(emCode);

            if (TextUtils.isTextValid(cptCode)) {
                int oldIndex = getIndexFSelectCpt(cptCode);

                // When the old code's position cannot be found, neither the replacement nor an
                // append happens.
                if (oldIndex != -1 && ESuperBillDataModel.getInstance().cptCodeDataModelList.size() > oldIndex) {
                    ESuperBillDataModel.getInstance().cptCodeDataModelList.remove(oldIndex);
                    ESuperBillDataModel.getInstance().cptCodeDataModelList.add(oldIndex, cptModel);
                    ESuperBillDataModel.getInstance().removeSelectedCpt(cptCode);
                    ESuperBillDataModel.getInstance().updateEnmCatSelection(cptModel.cptCode);
                }

            } else {
                ESuperBillDataModel.getInstance().cptCodeDataModelList.add(cptModel);
            }

        } else {
            ESuperBillDataModel.getInstance().cptCodeDataModelList.add(cptModel);
        }
    }

    public static String getOrdProvId() {
        // Returns "" when no ordering provider is set, or the provider's id after
        // TextUtils.getValidText.
        return ESuperBillDataModel.getInstance().orderingProvider != null ?
                TextUtils.getValidText(ESuperBillDataModel.getInstance().orderingProvider.id) : "";
    }

    /**
     * Rebuilds the list from PatAttachChargeDataModel each time. It sets the adapter to null
     * before attaching the new one, clears the empty-view text, and shows msg when there are no
     * charges.
     */
    public static void populatePatChargeData(FragmentActivity act, AQuery aq, RecyclerView recyclerView, int resId, String msg) {
        if (PatAttachChargeDataModel.getInstance().isValidData()) {
            ListCrossViewAdapter chargeList = new ListCrossViewAdapter(act, PatAttachChargeDataModel.getInstance().getCrossData(), data -> {
                ESuperBillChargeData obj = (ESuperBillChargeData) data.dataItem;
                // Removing a charge calls this method again, so the list redraws. After the last
                // charge is removed it switches to the empty message.
                PatAttachChargeDataModel.getInstance().removeItem(obj);
                populatePatChargeData(act, aq, recyclerView, resId, msg);
            });

            recyclerView.setAdapter(null);
            recyclerView.setAdapter(chargeList);
            RecyclerViewUtil.setRecyclerSetting(act, recyclerView);
            Util.setRecyclerViewEmptyViewText(aq, resId, "");
        } else {
            recyclerView.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(aq, resId, msg);
        }
    }

    /**
     * The URL is built from the user token and bill id. If building or sending fails, the error is
     * logged and the listener stays stored.
     */
    public void performAutoSignBill(FragmentActivity act, String id, OnLoadDataListener outSideListener) {
        try {
            mDataLoadingListener = outSideListener;
            String url = String.format(Urls.getAutoSignBillUrl(), AppData.getUserToken(), id);
            mCallBack = new CallBack(this, "billAutoSignCallBack");
            new BaseService(act).get(url, mCallBack, GeneralModel.getInstance(), false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The listener and CallBack are cleared only when a listener was waiting; the result is stored
     * in GeneralModel either way.
     */
    public void billAutoSignCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);

        if (mDataLoadingListener != null) {
            mDataLoadingListener.onLoadSuccess();
            mDataLoadingListener = null;
            mCallBack = null;
        }
    }

    /**
     * Returns at once while an earlier CPT-modifier request is pending. The CPT codes are joined
     * by TextUtils.join, and a non-empty id sends "1", otherwise "0".
     */
    public void getCptMods(FragmentActivity act, String pid, String id, String doc, ArrayList<String> cptCodes, OnLoadDataListener listener) {
        try {
            if (mCptModCalled) {
                return;
            }

            mCptModCalled = true;
            mDataLoadingListener = listener;
            String url = String.format(Urls.getBillCptModsUrl(), AppData.getUserToken(), pid, doc, TextUtils.join(cptCodes),
                    TextUtils.isTextValid(id) ? "1" : "0");
            mCallBack = new CallBack(this, "cptModsCallBack");
            new BaseService(act).get(url, mCallBack, CptModsModel.getInstance(), false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The in-flight flag is cleared together with the listener and CallBack, inside the branch
     * that runs only when a listener was stored.
     */
    public void cptModsCallBack(Object caller, Object data) {
        CptModsModel.getInstance().setList((CptModsModel) data);

        if (mDataLoadingListener != null) {
            mDataLoadingListener.onLoadSuccess();
            mDataLoadingListener = null;
            mCallBack = null;
            mCptModCalled = false;
        }
    }
}

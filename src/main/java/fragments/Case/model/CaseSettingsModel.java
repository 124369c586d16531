/*
 * Holds the case settings response in a process-wide singleton: server lookup lists for case
 * types, statement recipients, care team, gestation options and others. Each isValid check first
 * requires data to be non-null and then tests one list with ListUtil, and the lookups run those
 * checks before searching. Besides the server lists, it builds two fixed option lists on first
 * use, provider choices and infant statuses, and maps stored keys back to their display titles.
 * onClearData drops the singleton so the next getInstance starts over.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CaseSettingsModel implements ClearAllModelsListener {
    private static CaseSettingsModel _obj;
    /**
     * Response.data has no initializer, so isValidData and every check built on it are false until
     * a model with data is set through setList.
     */
    public Response response = new Response();

    /**
     * Provider options shared by the patient-visit and delivery-by lookups, filled on first use.
     */
    private final ArrayList<SpinnerOptionData> spinnerOptionDataList = new ArrayList<>();
    /**
     * Infant status options, filled on first use by getInstance().getInfantStatusList.
     */
    private final ArrayList<SpinnerOptionData> infantStatusList = new ArrayList<>();

    public CaseSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CaseSettingsModel getInstance() {
        if (_obj == null) {
            _obj = new CaseSettingsModel();
        }
        return _obj;
    }

    public void setList(CaseSettingsModel obj) {
        _obj = obj;
    }

    /**
     * The cached option lists go with the dropped singleton and are rebuilt on the new one when
     * next asked for.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    public boolean isValidTypes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.caseTypes);
    }



    public boolean isValidReciptList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.receiptList);
    }

    public boolean isValidInsurances() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.insurances);

    }

    public boolean isValidRoles() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.careTeamRoles);

    }

    /**
     * Matches ids ignoring case and returns the first match; when the list fails its check or
     * nothing matches, returns a new empty CaseType rather than null, so callers can read its
     * fields, all null, without a null check. Each entry's id must be non-null, or
     * equalsIgnoreCase throws.
     */
    public CaseType getCaseType(String caseTypeId) {

        if (isValidTypes()) {
            for (CaseType ct : getInstance().response.data.caseTypes) {
                if (ct.id.equalsIgnoreCase(caseTypeId))
                    return ct;
            }
        }
        return new CaseType();
    }

    /**
     * Same rule as getCaseType for statement recipients: case-insensitive id match, otherwise a
     * new empty StateReceipt.
     */
    public StateReceipt getStateRecipt(String statementRecipient) {
        if (isValidReciptList()) {
            for (StateReceipt sr : getInstance().response.data.receiptList) {
                if (sr.id.equalsIgnoreCase(statementRecipient))
                    return sr;
            }
        }
        return new StateReceipt();
    }

    public boolean isValidStatusList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.statusList);
    }


    public boolean isValidCareTeamList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.careteam);
    }

    /**
     * Returns the live care-team list from the response, or a fresh empty list when the check
     * fails; additions to that fresh list are not kept anywhere.
     */
    public ArrayList<CaseCareTeam> getCareTeam() {
        return getInstance().isValidCareTeamList() ? getInstance().response.data.careteam : (new ArrayList<CaseCareTeam>(0));
    }

    public boolean isValidMultiGestList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.multipleGestation);
    }

    public boolean isValidMultiGestCountList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.multiGestCount);
    }

    public boolean isValidMGuestMaleList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.multiGestMaleCount);
    }

    public boolean isValidMGuestFeMaleList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.multiGestFemaleCount);
    }

    public boolean isFilterDataValid() {
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.filterList);
    }

    public boolean isValidData() {
        return getInstance().response.data != null;

    }

    public boolean isValidGestWeekList() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response
                .data
                .gestAgeWeeks);
    }

    public boolean isValidGestDaysList() {
        return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response
                .data
                .gestAgeDays);
    }

    /**
     * getPatientVisitData and getDeliveryByData return the same list object, so a change made
     * through one is seen by the other.
     */
    public ArrayList<SpinnerOptionData> getPatientVisitData() {
        if (!ListUtil.isValidArrayList(getInstance().spinnerOptionDataList)) {
            addDataToOptionList();
        }
        return getInstance().spinnerOptionDataList;
    }

    public ArrayList<SpinnerOptionData> getDeliveryByData() {
        if (!ListUtil.isValidArrayList(getInstance().spinnerOptionDataList)) {
            addDataToOptionList();
        }
        return getInstance().spinnerOptionDataList;
    }

    /**
     * Each call appends two more entries, HCP then OP, so callers run it only after the list fails
     * ListUtil.isValidArrayList.
     */
    private void addDataToOptionList() {
        SpinnerOptionData sOData1 = new SpinnerOptionData();
        sOData1.title = "Health Center Provider";
        sOData1.key = "HCP";
        getInstance().spinnerOptionDataList.add(sOData1);

        SpinnerOptionData sOData2 = new SpinnerOptionData();
        sOData2.title = "Outside Provider";
        sOData2.key = "OP";
        getInstance().spinnerOptionDataList.add(sOData2);
    }

    public String getDeliveryByKey(String deliveryByKeyData) {
        return getSpinnerOptionDataValue(deliveryByKeyData);
    }

    public String getPatientVisitByKey(String patientVisitByKeyData) {
        return getSpinnerOptionDataValue(patientVisitByKeyData);
    }

    /**
     * Finds the option whose key matches per TextUtils.areTwoStrEqIgnore and returns its title
     * through toString; for example key "OP" yields "Outside Provider". Returns an empty string
     * when nothing matches.
     */
    private  String getSpinnerOptionDataValue(String deliveryByKeyData) {
        if (!ListUtil.isValidArrayList(getInstance().spinnerOptionDataList)) {
            addDataToOptionList();
        }

        for (final CaseSettingsModel.SpinnerOptionData sData : getInstance().spinnerOptionDataList) {
            if (TextUtils.areTwoStrEqIgnore(sData.key,deliveryByKeyData)) {
                return sData.toString();
            }
        }
        return "";
    }
    /**
     * Builds Alive and Stillbirth when the list fails the check; keys are lower case while titles
     * are capitalised.
     */
    public ArrayList<SpinnerOptionData> getInfantStatusList() {
        if (!ListUtil.isValidArrayList(getInstance().infantStatusList)) {
            SpinnerOptionData sOData1 = new SpinnerOptionData();
            sOData1.title = "Alive";
            sOData1.key = "alive";
            getInstance().infantStatusList.add(sOData1);

            SpinnerOptionData sOData2 = new SpinnerOptionData();
            sOData2.title = "Stillbirth";
            sOData2.key = "stillbirth";
            getInstance().infantStatusList.add(sOData2);
        }
        return getInstance().infantStatusList;
    }

    /**
     * Maps a stored infant status key to its title, for example "stillbirth" to "Stillbirth"; an
     * unknown key gives an empty string.
     */
    public String getInfantStatusByKey(String infantStatus) {
        for (SpinnerOptionData sData : getInstance().getInfantStatusList()) {
            if (TextUtils.areTwoStrEqIgnore(sData.key, infantStatus)) {
                return sData.toString();
            }
        }
        return "";
    }

    /**
     * title is what toString shows; key is the value compared against stored data.
     */
    public static class SpinnerOptionData {
        public String title;
        public String key;

        public String toString() {
            return title;
        }
    }






    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data;

    }

    public class Data {
        @SerializedName("case_types")
        public ArrayList<CaseType> caseTypes;

        @SerializedName("careteam_roles")
        public ArrayList<CareTeamRole> careTeamRoles;

        @SerializedName("statement_recipients")
        public ArrayList<StateReceipt> receiptList;

        public ArrayList<CaseInsurance> insurances;

        @SerializedName("status")
        public ArrayList<CaseFilter> statusList;
        @SerializedName("find_by")
        public ArrayList<CaseFilter> filterList;
        public ArrayList<CaseCareTeam> careteam;
        @SerializedName("multiple_gestation")
        public ArrayList<CaseMultiGest> multipleGestation;

        /**
         * The counts arrive as strings and are kept that way; nothing here parses them.
         */
        @SerializedName("multiple_gestation_count")
        public ArrayList<String> multiGestCount;


        @SerializedName("multiple_gestation_male_count")
        public ArrayList<String> multiGestMaleCount;

        @SerializedName("multiple_gestation_female_count")
        public ArrayList<String> multiGestFemaleCount;


        @SerializedName("gestation_age_weeks")
        public ArrayList<String> gestAgeWeeks;

        @SerializedName("gestation_age_days")
        public ArrayList<String> gestAgeDays;

    }


    /**
     * Key/value pairs for the status and find_by lists.
     */
    public class CaseFilter {
        public String key;
        public String value;
    }

    public class CaseMultiGest {
        public String title;

    }

}

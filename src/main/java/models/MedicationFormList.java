/*
 * Caches the reference data for a medication order form: diagnoses, weight and height, and lists
 * of routes, units, dosage units, intake actions, drug types, schedules, refill statuses and
 * prescriber agents for medication and infusion. loadLists fetches this data for a patient pid and
 * an id, and medicationFormListCallBack installs the parsed object as the shared instance. The
 * getters and isValid checks read from that instance, with null guards layered from data down to
 * each list.
 */
package models;

import activities.BaseActivity;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class MedicationFormList implements ClearAllModelsListener {

    private static MedicationFormList _instance = null;
    public Response response = new Response();
    /**
     * Holds the pending request's CallBack from loadLists until medicationFormListCallBack clears
     * it.
     */
    private CallBack mFormCallBack = null;

    public static MedicationFormList getInstance() {
        if (_instance == null)
            _instance = new MedicationFormList();
        return _instance;
    }

    private MedicationFormList() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public void setMedicationList(MedicationFormList _obj) {
        _instance = _obj;
    }

    public void loadLists(final Activity context, final String pid,
                          final String id) {
        // Fetches when nothing is cached, when the diagnosis list fails ListUtil.isValidList, or
        // whenever TextUtils.isTextValid accepts id, so an accepted id triggers a new request even
        // when data is cached.
        if ((getInstance().response.data == null)
                || (!ListUtil.isValidList(getInstance().response.data.diagList)) || TextUtils.isTextValid(id)) {
            BaseService service = new BaseService(context);
            mFormCallBack = new CallBack(this,
                    "medicationFormListCallBack");
            // The URL template is filled with the user token, pid and id, in that order.
            service.get(String.format(Urls.orderMedicationListUrl(), AppData.getUserToken(), pid, id),
                    mFormCallBack, getInstance(), false);
        }
    }

    /**
     * The string passed to CallBack in loadLists names this method, so renaming one means renaming
     * the other.
     */
    @SuppressWarnings("unused")
    public void medicationFormListCallBack(Object caller, Object object) {
        // Replaces the shared instance with the parsed response object; the cast requires the
        // service to deliver a MedicationFormList.
        getInstance().setMedicationList((MedicationFormList) object);
        mFormCallBack = null;
        // Resets the shared Constants flag once the response has been stored.
        Constants.isDataServiceCalled = false;
    }

    /*******************************************
     * PUBLIC DATA CATEGORY
     ********************************************/
    /**
     * @param type medication or infusion medication
     * @return {@link ArrayList} of routes
     */
    public ArrayList<Routes> getRoutList(String type) {
        // Matching ignores case, so "Medication" and "INFUSION" both match; a null type throws
        // NullPointerException, and any other value such as "oral" gets a new empty list that is
        // not stored.
        if (type.equalsIgnoreCase("medication")) {
            // Requires data and medication to be non-null, as isValidMed checks, and returns the
            // live cached list, which is null if the response had no routes.
            return getInstance().response.data.medication.routes;
        } else if (type.equalsIgnoreCase("infusion")) {
            return getInstance().response.data.infusion.routes;
        }
        return new ArrayList<>();
    }

    /**
     * @param type medication or infusion medication
     * @return {@link ArrayList} of units
     */
    public ArrayList<Units> getUnitList(String type) {
        if (type.equalsIgnoreCase("medication")) {
            // Same precondition as getRoutList: data and the matching medication or infusion
            // object must be non-null.
            return getInstance().response.data.medication.units;
        } else if (type.equalsIgnoreCase("infusion")) {
            return getInstance().response.data.infusion.units;
        }
        return new ArrayList<>();
    }

    public boolean isValidData() {
        return (getInstance().response.data != null) ? true : false;
    }

    public boolean isValidDiagList() {
        // Guards against a null data object before handing the list to ListUtil.
        return (isValidData() && ListUtil.isValidList(getInstance().response.data.diagList));
    }

    public boolean isValidMed() {
        return (isValidData() && (getInstance().response.data.medication != null));
    }

    public boolean isValidRefillStatList() {
        // Each check builds on the one before: data, then medication, then the refill status list
        // itself.
        return (isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.refillStatusList));
    }

    public ArrayList<Diagnosis> getDiagList() {
        if (isValidDiagList()) {
            return getInstance().response.data.diagList;
        }
        // A fresh empty list is returned when diagnoses are missing, so callers can iterate
        // without null checks.
        return new ArrayList<Diagnosis>();
    }

    public boolean isValidMeasurement() {
        return (isValidData() && (getInstance().response.data.measurements != null));
    }

    public boolean isValidPrscAgentList() {
        return (isValidMed() && ListUtil.isValidList(getInstance().response.data.medication.prescAgentList));
    }

    public Provider getPrscAgentById(String prcaId) {
        // Returns the first provider, in list order, whose id equals prcaId ignoring case; an id
        // that TextUtils.isTextValid rejects, a missing list or no match gives null. For example,
        // "p7" matches a provider with id "P7".
        Provider prca = null;
        if (TextUtils.isTextValid(prcaId) && isValidPrscAgentList()) {
            for (Provider p : getInstance().response.data.medication.prescAgentList) {
                if (TextUtils.areTwoStrEqIgnore(prcaId, p.id)) {
                    prca = p;
                    break;
                }
            }
        }
        return prca;
    }

    /***********************************************
     * Response Data
     ***********************************************/
    @SuppressWarnings("unused")
    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data;
    }// Response Class Ends

    @SuppressWarnings("unused")
    public static class Data {
        /**
         * The JSON key problems fills diagList.
         */
        @SerializedName("problems")
        public ArrayList<Diagnosis> diagList;

        public Measurements measurements;
        public UnitMedication medication;
        public UnitInfusion infusion;
    }

    @SuppressWarnings("unused")
    public static class UnitInfusion {

        public ArrayList<Routes> routes;
        public ArrayList<Units> units;
    }

    public static class UnitMedication {

        public ArrayList<Routes> routes;
        public ArrayList<Units> units;

        /**
         * Keys in snake_case map onto these camel-case fields through SerializedName.
         */
        @SerializedName("dosage_units")
        public ArrayList<DropDownData> dosageUnits;

        @SerializedName("intake_actions")
        public ArrayList<DropDownData> intakeActions;

        @SerializedName("drug_types")
        public ArrayList<KeyValData> drugTypeList;

        @SerializedName("drug_schedules")
        public ArrayList<KeyValData> drugScheduleList;

        @SerializedName("rxfill_status_requests")
        public ArrayList<KeyValData> refillStatusList;

        @SerializedName("prescriber_agent_providers")
        public ArrayList<Provider> prescAgentList;
    }

    public static class KeyValData {

        public String val;
        public String key;

        @Override
        public String toString() {
            // Shows val in dropdowns, passed through TextUtils.getValidText.
            return TextUtils.getValidText(val);
        }
    }

    public static class DropDownData {

        @Override
        public String toString() {
            // Dropdown text is the description, returned as is, so a missing description yields
            // null.
            return description;
        }

        public String name;
        public String mapping;
        public String id;
        public String description;

        /**
         * Maps auto_calculate_dispense; stays false when the key is absent, since a Java boolean
         * field defaults to false.
         */
        @SerializedName("auto_calculate_dispense")
        public boolean isAutoCalculate;
    }

    public static class Routes {
        public String id;
        public String name;

    }

    public static class Units {
        public String id;
        public String name;

    }

    @SuppressWarnings("unused")
    public class Diagnosis {

        public String id, name;

        @SerializedName("icd_code")
        public String icdCode;

        @Override
        public String toString() {
            // Joins code and name with a dash, so icdCode "A1" and name "Cold" give "A1 - Cold"; a
            // null part becomes the text null before getValidText runs.
            return TextUtils.getValidText(icdCode + " - " + name);
        }

    }

    @SuppressWarnings("unused")
    public class Measurements {

        public Vital weight, height;
    }

    public static class Vital {

        /**
         * The JSON keys datetime, sub_val and sub_unit fill dateTime, subValue and subUnit.
         */
        @SerializedName("datetime")
        public String dateTime;
        public String value, unit;
        public String id;

        @SerializedName("sub_val")
        public String subValue;

        @SerializedName("sub_unit")
        public String subUnit;
    }

}//MedicationFormList Class Ends

/*
 * Keeps the insurance records entered during enrollment in a lazily created shared instance,
 * together with system insurances, their item view holders and the self-pay and system-insurance
 * flags. Records are keyed by tempId: addItem first removes any entry with the same tempId, so
 * saving an edited record replaces it instead of adding a duplicate. isPlanAlreadyAdded checks the
 * provider field, so the same plan is not added twice unless the match is the record being edited.
 * onClearData drops the shared instance.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.PatientEnrollment.utils.InsurancesItemViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentInsuranceListModel implements Serializable, ClearAllModelsListener {

    public static final long serialVersionUID = 1L;
    /**
     * Public and mutable; getInstance() creates it on demand, and setList or onClearData replace
     * or drop it.
     */
    public static PatEnrollmentInsuranceListModel _obj;
    public ArrayList<InsurancesItemViewHolder> insuranceViewsList = new ArrayList<>();
    public ArrayList<PatEnrollmentInsuranceData> data = new ArrayList<>();
    public ArrayList<PatEnrollmentInsuranceData> systemInsurances = new ArrayList<>();
    /**
     * Set true by setupDataForUpdate() and false by populateModelForPendingReg().
     */
    public boolean isSystemInsurances;
    public boolean selfPay;


    public PatEnrollmentInsuranceListModel() {
    }

    public static PatEnrollmentInsuranceListModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentInsuranceListModel();
        }

        return _obj;
    }

    public void setList(PatEnrollmentInsuranceListModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setupDataForUpdate() {
        getInstance().isSystemInsurances = true;
    }

    /**
     * Removes from the shared instance's list and appends to this object's list; called on the
     * shared instance, both are the same list.
     */
    public void addItem(PatEnrollmentInsuranceData item) {
        getInstance().deleteItem(item);

        data.add(item);
    }

    public void addItems(List<PatEnrollmentInsuranceData> items) {
        for (PatEnrollmentInsuranceData data : items) {
            addItem(data);
        }
    }

    /**
     * Removes every entry whose tempId matches item's tempId ignoring case; nothing is removed
     * when either tempId fails TextUtils.isValidValues.
     */
    public void deleteItem(PatEnrollmentInsuranceData item) {
        data.removeIf(data -> TextUtils.isValidValues(item.tempId, data.tempId) &&
                TextUtils.areTwoStrEqIgnore(item.tempId, data.tempId));
    }

    /**
     * Returns false when the list is empty, the planId is invalid or no entry has provider equal
     * to planId. Otherwise it returns true when tempId is invalid, as for a new record. For
     * example, if plan "P1" is stored only under tempId "5", a call with tempId "5" returns false
     * and a call with tempId "7" returns true.
     */
    public boolean isPlanAlreadyAdded(String tempId, String planId) {
        if (!ListUtil.isValidList(data)) return false;
        if (!TextUtils.isValidValues(planId) || data.stream().noneMatch(data -> TextUtils.areTwoStringEqual(data.provider, planId))) {
            return false;
        }

        if (!TextUtils.isValidValues(tempId)) {
            return true;
        }

        // the plan counts as already added unless it belongs to the item being edited
        return data.stream().noneMatch(data -> TextUtils.areTwoStringEqual(data.provider, planId) &&
                TextUtils.areTwoStringEqual(data.tempId, tempId));
    }

    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().data);
    }

    /**
     * True when either the entered list or the system list holds items.
     */
    public boolean anyListValid() {
        return ListUtil.isValidArrayList(getInstance().data) ||
                ListUtil.isValidList(getInstance().systemInsurances);
    }

    /**
     * Returns the first entered record whose id equals insID ignoring case, or null when insID is
     * invalid or nothing matches; the name notwithstanding, the whole record is returned.
     */
    public PatEnrollmentInsuranceData getInsuranceNameFromID(String insID) {
        if (!TextUtils.isValidValues(insID)) {
            return null;
        }

        if (isDataValid()) {
            for (PatEnrollmentInsuranceData data : getInstance().data) {
                if (data.id.equalsIgnoreCase(insID)) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * A null summary leaves the model unchanged; otherwise selfPay is parsed from the summary's
     * string through TextUtils.getBoolFromStr.
     */
    public void populateModelForPendingReg(PatEnrListItemData.SummaryInsuranceData insurances) {
        if (insurances == null) {
            return;
        }

        PatEnrollmentInsuranceListModel.getInstance().selfPay = TextUtils.getBoolFromStr(insurances.selfPay);
        PatEnrollmentInsuranceListModel.getInstance().isSystemInsurances = false;
    }

    /**
     * Subscriber phone numbers keyed by JSON names such as "work" and "home".
     */
    public class SubscriberPhone implements Serializable {
        @SerializedName("work")
        public String phSubWob;
        @SerializedName("home")
        public String phSubHome;
        @SerializedName("mobile")
        public String phSubMob;
        @SerializedName("fax")
        public String phSubFax;
    }

    /**
     * Copay amounts by visit type, mapped from capitalized JSON keys such as "Primary_Care".
     */
    public class CopayValues implements Serializable {

        @SerializedName("Primary_Care")
        public String PrimaryCare;
        @SerializedName("Specialist")
        public String specialist;
        @SerializedName("Urgent_Care")
        public String urgentCare;
        @SerializedName("Emergency_Room")
        public String emergencyRoom;
        @SerializedName("Procedure")
        public String procedure;
        @SerializedName("Other")
        public String other;
    }
}

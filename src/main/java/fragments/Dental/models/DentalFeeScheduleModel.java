/*
 * Holds a fee-schedule response as one lazily created static instance. Its helpers read the charge
 * list of that shared instance, not of the object they are called on. Each lookup first checks
 * that data and the charge list are present and returns "" or false when they are not, except
 * getFeeScheduleChargeList.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import fragments.ESuperBill.model.CptCodeItemDataModel;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DentalFeeScheduleModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static DentalFeeScheduleModel instance;

    public Response response = new Response();

    public static DentalFeeScheduleModel getInstance() {
        if (instance == null) {
            instance = new DentalFeeScheduleModel();
        }
        return instance;
    }

    public void setList(DentalFeeScheduleModel obj) {
        instance = obj;
    }

    public boolean isValidData() {
        DentalFeeScheduleModel model = DentalFeeScheduleModel.getInstance();
        // True when data is non-null, even if its charge list is null or empty.
        return model.response.data != null;
    }

    public String getChargeValue() {
        // Takes the charge of the first list entry, ignoring isDefault and the procedure code;
        // returns "" if the list is missing or empty.
        return (isValidFeeChargeList()) ? TextUtils.getValidText(DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList.get(0).charge)
                : "";
    }

    private boolean isValidFeeChargeList() {
        return isValidData() && ListUtil.isValidList(DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList);
    }

    public boolean isValidFeeSchedueChargesList() {
        // Same check as isValidFeeChargeList, exposed publicly for callers to use before
        // getFeeScheduleChargeList.
        return isValidData() && ListUtil.isValidList(DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList);
    }

    public ArrayList<FeeScheduleCharges> getFeeScheduleChargeList() {
        // Dereferences data directly, so callers should first confirm
        // isValidFeeSchedueChargesList; the list is returned by reference.
        return DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList;
    }

    public boolean hasCpt(CptCodeItemDataModel cptCodeItemDataModel) {

        if (isValidFeeChargeList()) {
            for (FeeScheduleCharges charges : DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList) {
                // A match needs both isDefault and equal procedure codes compared with
                // areTwoStrEqIgnore; a non-default entry with the same code does not count.
                if (charges.isDefault && TextUtils.areTwoStrEqIgnore(cptCodeItemDataModel.cptCode, charges.cptCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DentalFeeScheduleModel clone() {
        try {
            // Shallow copy: the clone shares the Response and its data.
            return (DentalFeeScheduleModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getDefaultChargeValue(String cptCode) {

        String chargeValue = "";
        if (isValidFeeChargeList()) {
            for (FeeScheduleCharges charges : DentalFeeScheduleModel.getInstance().response.data.feeScheduleChargesList) {
                // The first default entry with a matching code wins. For example, entries (B2,
                // default, "50") and (B2, default, "60") give "50" for "B2". No match gives "".
                if (charges.isDefault && TextUtils.areTwoStrEqIgnore(cptCode, charges.cptCode)) {
                    chargeValue = charges.charge;
                    break;
                }
            }
        }
        return chargeValue;
    }

    /**
     * Inner, non-static class, so each Response belongs to its enclosing model object.
     */
    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public Data data;
    }

    /**
     * Static nested holder for the fee_schedules_charges array.
     */
    public static class Data {
        @SerializedName("fee_schedules_charges")
        public ArrayList<FeeScheduleCharges> feeScheduleChargesList;
    }

    public static class FeeScheduleCharges {

        public String id;
        public String name;
        public String charge;
        @SerializedName("procedure_code")
        public String cptCode;
        public String modifier;
        @SerializedName("effective_start_date")
        public String effectiveStartDate;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("location_id")
        public String locId;
        @SerializedName("plan_name")
        public String planName;
        @SerializedName("location_name")
        public String locName;
        @SerializedName("plan_id")
        public String planId;
        @SerializedName("is_default")
        public boolean isDefault;
        public String comments;
        @SerializedName("fee_schedule_id")
        public String feeScheduleId;
        @SerializedName("is_dental")
        public boolean isDental;
        @SerializedName("effective_end_date")
        public String effectiveEndDate;
        @SerializedName("is_active")
        public boolean isActive;
        @SerializedName("provider_name")
        public String providerName;

    }
}

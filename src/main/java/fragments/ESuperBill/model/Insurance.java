/*
 * Gson-mapped insurance record in which every value, including flags such as active and
 * is_default, is held as a string. Each field starts as an empty string, so an instance built in
 * code has no null fields.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

public class Insurance {
    public String id = "";
    public String type = "";
    public String priority = "";
    @SerializedName("plan_id")
    public String planId = "";
    @SerializedName("plan_name")
    public String planName = "";
    public String active = "";
    @SerializedName("is_default")
    public String isDefault = "";
    public String copay = "";
    @SerializedName("copay_values")
    public String copayValues = "";
    @SerializedName("copay_amount")
    public String copayAmount = "";
    public String pid = "";
    @SerializedName("insurance_type")
    public String insuranceType = "";
    @SerializedName("patient_name")
    public String patientName = "";
}

/*
 * Holds one hospitalization history row. Gson fills its server fields, and the list fragment
 * reuses the same type for rows it builds itself. Fields with @SerializedName take the given
 * snake_case JSON keys. Unannotated fields match JSON keys by field name.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HospitalizationHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String pid;
    @SerializedName("history_id")
    public String historyId;
    public String status;
    @SerializedName("created")
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("updated")
    public String updated;

    //Hospitalization history fields
    @SerializedName("admission")
    public String admission;
    @SerializedName("discharge")
    public String discharge;
    @SerializedName("stay_value")
    public String stayValue;
    @SerializedName("stay_unit")
    public String stayUnit;
    @SerializedName("location")
    public String location;
    @SerializedName("reason")
    public String reason;
    public String comments;
    /**
     * Both lists start empty, but Gson replaces them with whatever the "cpt" and "icd10_code" keys
     * hold.
     */
    @SerializedName("cpt")
    public ArrayList<CptSearchModel> cptProcedure = new ArrayList<>();
    @SerializedName("icd10_code")
    public ArrayList<IcdCodeSearchModel> icdCodeList = new ArrayList<>();

    /**
     * Set by the list fragment only on its footer row, which carries the History header's update
     * time, comments and updater name.
     */
    public boolean isFooter;
    public String dateTime;
    public String overallComents;
    public String footerUpdatedBy;

    /**
     * Filled by the list fragment for an unremarkable row. The adapter displays it for every
     * non-footer row.
     */
    public String message;
    public String disease;
}

/*
 * One surgical history record as Gson maps it from the JSON keys named in the annotations, plus
 * fields used only to build list rows. The constructor sets the string fields to "" and creates an
 * empty CPT list; icd10Code stays null, and fields missing from JSON keep these defaults.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SurgicalHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String pid;
    public String disease;

    /**
     * Null unless set; AddSurgicalHModel.isValidIcdCodes checks both this object and its code.
     */
    @SerializedName("icd10_code")
    public IcdCodeSearchModel icd10Code;
    @SerializedName("cpt")
    public ArrayList<CptSearchModel> cptProcedure;
    public String status;
    @SerializedName("reason")
    public String reason;
    @SerializedName("date_surgery")
    public String dateSurgery;
    @SerializedName("age_surgery")
    public String ageSurgery;
    @SerializedName("location")
    public String location;
    @SerializedName("ordering_provider")
    public String orderingProviderName;
    @SerializedName("rendering_provider")
    public String renderingProviderName;
    public String comments;
    public boolean addMoreChecked;
    @SerializedName("updated")
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("created")
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    /**
     * The list's row text; for an unremarkable history the list fragment fills it with the
     * unremarkable message.
     */
    public String message;
    // fields of the footer row showing the overall comments
    public boolean isFooter;
    public String overallComents;
    /**
     * The list adapter expects "yyyy-MM-dd HH:mm" here when it formats the footer date.
     */
    public String dateTime;
    public String footerUpdatedBy;

    public SurgicalHistory() {
        id = "";
        pid = "";
        disease = "";
        cptProcedure = new ArrayList<>();
        status = "";
        reason = "";
        dateSurgery = "";
        ageSurgery = "";
        location = "";
        orderingProviderName = "";
        renderingProviderName = "";
        comments = "";
        updated = "";
        updatedBy = "";
        created = "";
        createdBy = "";
        message = "";
    }
}

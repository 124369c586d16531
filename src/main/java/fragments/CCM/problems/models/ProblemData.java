/*
 * Describes one problem entry as Gson reads and writes it, with SerializedName mapping server keys
 * onto Java field names. Entries can be built locally through getNewObj, copied with clone,
 * compared by title, and shown as "code - description" text.
 */
package fragments.CCM.problems.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.models.SystemSuggestedCount;

import java.io.Serializable;

import util.utilities.TextUtils;

public class ProblemData implements Cloneable, Serializable {
    public String assessment;
    @SerializedName("first_word_is_code")
    public String firstWordIsCode;
    public String code;


    /**
     * Transient, so Gson and Java serialization skip it; like isChecked and newId, it exists only
     * in memory on the client.
     */
    public transient boolean isDuplicate;
    @SerializedName("code_system")
    public String codeSystem;
    @SerializedName("snomed_code")
    public String snomedCode;
    @SerializedName("snomed_description")
    public String snomedDesc;
    @SerializedName("icd_code")
    public String icdCode;
    public String plan;
    public String comments;
    @SerializedName("outcome")
    public String status;
    @SerializedName("occurrence")
    public String chornicityId;
    @SerializedName("outcome_title")
    public String statusTitle;
    @SerializedName("occurrence_title")
    public String chornicity;
    @SerializedName("severity_title")
    public String severityTitle;
    public String section;
    public String destination;
    public transient boolean isChecked;

    @SerializedName("icd10_id")
    public String icdIdAssociate;


    @SerializedName("clu_snomed_code")
    public String cluSnomedCode;

    @SerializedName("problem_type")
    public String problemType;



    @SerializedName("is_rpm_problem")
    public String isRPMProb;


    @SerializedName("system_suggested")
    public SystemSuggestedCount systemSuggestedCount;


    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("is_chronic")
    public boolean isChronic;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("onset")
    public String onsetDate;
    public String id;
    public String name;
    public String severity;
    public String long_desc;
    public String title;
    public String type;
    public String created_by;
    public String active;
    public String enddate;
    public String created_at;
    public String updated;
    public String icd_code_name;
    public String icd_short_desc;



    public transient String newId;

    /**
     * Builds a client-side entry flagged deleted and inactive, with empty code fields and section
     * "problems", so it carries only the given title, plan and assessment.
     */
    public static ProblemData getNewObj(String title, String plan, String assessment) {
        ProblemData data = new ProblemData();
        data.title = title;
        data.plan = plan;
        data.assessment = assessment;


        data.isDeleted = true;
        data.isActive = false;
        data.code = "";
        data.codeSystem = "";
        data.snomedCode = "";

        data.section = "problems";
        return data;
    }

    @Override
    public boolean equals(Object object) {
        // Compares titles ignoring case. An empty title is first replaced by destination on both
        // objects, which writes into them. Example: a title of null with destination "Asthma"
        // equals an entry titled "ASTHMA". Any argument that is not a ProblemData fails the cast.
        ProblemData item = (ProblemData) object;

        if (!TextUtils.isValidValues(title)) {
            title = destination;
        }
        if (!TextUtils.isValidValues(item.title)) {
            item.title = item.destination;
        }

        return TextUtils.isValidValues(title, item.title) && title.equalsIgnoreCase(item.title);
    }

    /**
     * Shallow copy: the strings are immutable, but systemSuggestedCount is shared with the source.
     */
    public ProblemData clone() {
        try {
            return (ProblemData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); //should not happen
        }
    }

    @Override
    public String toString() {
        // Example: icdIdAssociate "A1" with destination "Cough" gives "A1 - Cough"; without a
        // destination, icd_short_desc is used instead.
        return TextUtils.getValidText(icdIdAssociate) + " - " + TextUtils.getValidText(TextUtils.isTextValid(destination) ? destination : icd_short_desc);
    }
}

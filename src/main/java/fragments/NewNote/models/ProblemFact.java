/*
 * Gson model for one problem fact record. Annotated fields map snake_case or run-together JSON
 * keys, while id, name, outcome, destination, user and occurrence use their own field names as
 * keys.
 */
package fragments.NewNote.models;

import com.google.gson.annotations.SerializedName;

public class ProblemFact {
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("icd_code")
    public String icdCode;
    public String id;

    public String name;
    public String outcome;
    @SerializedName("begdate")
    public String begDate;
    @SerializedName("enddate")
    public String endDate;
    @SerializedName("returndate")
    public String returnDate;
    public String destination;
    public String user;
    public String occurrence;

    @SerializedName("icd_short_desc")
    public String icdShortDesc;
    @SerializedName("icd_code_name")
    public String icdCodeName;
}

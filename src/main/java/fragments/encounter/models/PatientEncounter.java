/*
 * Serializable encounter record with id, date and a visit reason title read from
 * visit_reason_title.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientEncounter implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String date;

    @SerializedName("visit_reason_title")
    public String visitReasonTitle;
}

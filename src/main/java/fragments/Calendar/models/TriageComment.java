/*
 * Serializable triage status comment read from JSON; underscore keys map to camel-case fields, and
 * the other keys keep their names.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TriageComment implements Serializable {
    @SerializedName("exam_room")
    public String examRoom;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("status_time")
    public String statusTime;
    public String status;
    public String created;
    public String comment;

}

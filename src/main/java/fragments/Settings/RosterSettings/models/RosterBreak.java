/*
 * Holds one break within a roster day, with Gson mapping each field to its JSON key; the times are
 * plain strings whose format is set by whoever fills them.
 */
package fragments.Settings.RosterSettings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RosterBreak implements Serializable, Cloneable {
    @SerializedName("id")
    public String id;

    @SerializedName("roster_id")
    public String rosterId;

    /**
     * Private with no accessor shown, so only Gson or Java serialization reaches it.
     */
    @SerializedName("day_id")
    private String dayId;

    @SerializedName("day")
    public String day;

    @SerializedName("break_start")
    public String breakStart;

    @SerializedName("break_end")
    public String breakEnd;

    public RosterBreak(String day, String breakStart, String breakEnd) {
        this.day = day;
        this.breakStart = breakStart;
        this.breakEnd = breakEnd;
    }
}

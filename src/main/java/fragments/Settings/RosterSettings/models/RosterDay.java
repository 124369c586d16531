/*
 * Represents one day of a roster with its start and end times and its breaks, mapped from JSON by
 * Gson and copyable through clone.
 */
package fragments.Settings.RosterSettings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class RosterDay implements Serializable, Cloneable {
    @SerializedName("id")
    public String id;

    @SerializedName("roster_id")
    public String rosterId;

    @SerializedName("day")
    public String day;

    @SerializedName("day_start")
    public String dayStart;

    @SerializedName("day_end")
    public String dayEnd;

    @SerializedName("breaks")
    public ArrayList<RosterBreak> breakList;

    /**
     * Transient, so Gson and Java serialization both skip it; it marks the day as selected for
     * export.
     */
    public transient boolean isChecked;

    public RosterDay(String day) {
        this.day = day;
        breakList = new ArrayList<>();
    }

    public boolean isValidBreaksList() {
        return ListUtil.isValidList(breakList);
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the same breakList instance with
     * the original.
     */
    @Override
    public RosterDay clone() {
        try {
            RosterDay rsd = (RosterDay) super.clone();
            return rsd;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}

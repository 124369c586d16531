/*
 * Describes one roster entry as the server returns it: title, location, date range, frequency,
 * practice and provider ids, fax and IVR flags, audit fields and its list of days. Gson fills each
 * field from the JSON key named in its annotation. clone gives a shallow copy, so the copy and the
 * original share one daysList.
 */
package fragments.Settings.RosterSettings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class RosterItemData implements Serializable, Cloneable {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("frequency")
    public String frequency;

    @SerializedName("frequency_type")
    public String frequencyType;

    @SerializedName("frequency_string")
    public String frequencyString;

    /**
     * Starts as an empty list, so an instance built without JSON still has a list to iterate.
     */
    @SerializedName("days")
    public ArrayList<RosterDay> daysList = new ArrayList<>();

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("practice_name")
    public String practiceName;

    @SerializedName("last_visit")
    public String lastVisit;

    @SerializedName("provider_id")
    public String providerId;

    @SerializedName("efax")
    public String efax;

    @SerializedName("ivr")
    public String ivr;

    @SerializedName("created")
    public String created;

    @SerializedName("updated")
    public String updated;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("update_by")
    public String updateBy;

    public boolean isValidRosterDaysList() {
        return ListUtil.isValidList(daysList);
    }

    /**
     * Unlike RosterDay.clone, a failed clone is only logged and null is returned, so callers must
     * handle null; a successful copy shares daysList with the original.
     */
    @Override
    public RosterItemData clone() {
        RosterItemData rsd = null;

        try {
            rsd = (RosterItemData) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }

        return rsd;
    }
}

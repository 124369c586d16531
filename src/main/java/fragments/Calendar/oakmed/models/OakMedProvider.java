/*
 * One provider or location entry in the schedule data, with its appointments and a count.
 * Transient fields hold open/closed UI state and override ids and are skipped by Java
 * serialization and by Gson. The getters fall back to id or name when an override is empty, which
 * lets one object stand for either a location or a provider.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.BaseModel;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class OakMedProvider extends BaseModel implements Serializable {
    public String id, name;

    @SerializedName("role_color")
    public String roleColor;

    @SerializedName("provider_role")
    public String providerRole;

    @SerializedName("appoinment_data")
    public ArrayList<OakMedAppointment> appointments;

    public int count;

    public transient boolean isSectionOpen = false;
    public transient boolean isTypeOpen = false;

    public transient String groupId = "", locationId = "", providerId = "",locationName="";

    public String getLocationId() {
        // Example: with locationId "" and id "7", this returns "7".
        return TextUtils.isTextValid(locationId) ? locationId : id;
    }

    public String getLocationName() {
        return TextUtils.isTextValid(locationName) ? locationName : name;
    }

    public String getProviderId() {
        return TextUtils.isTextValid(providerId) ? providerId : id;
    }

    @Override
    public OakMedProvider clone() {
        return super.clone(this);
    }

    /**
     * Joins appointment ids with Constants.COMMA, then strips the trailing comma; returns whatever
     * removeCommaFromEnd gives for "" when there are no appointments.
     */
    public String getAppointIds() {
        StringBuilder sb = new StringBuilder("");
        if (ListUtil.isValidList(appointments)) {
            for (OakMedAppointment appointment : appointments) {
                sb.append(appointment.id).append(Constants.COMMA);
            }
        }
        return TextUtils.removeCommaFromEnd(sb.toString());
    }

    /**
     * Concatenates with no separator. Example: id "7", isLoc true and locationId empty gives "77".
     */
    public String getSectionId(boolean isLoc){
        return id + (isLoc ? getLocationId() : getProviderId());
    }
}

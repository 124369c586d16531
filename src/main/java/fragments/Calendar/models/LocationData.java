/*
 * Location record that accepts two JSON shapes: plain id and name, or location_id and
 * location_name. getId and toString prefer the location_ fields when they hold text and fall back
 * to the plain ones, so callers see one identity either way.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class LocationData implements Cloneable {
    public String id;
    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String country_code;
    public boolean active;

    @SerializedName("location_id")
    public String locId;

    @SerializedName("location_name")
    public String locName;

    @Override
    public String toString() {

        return TextUtils.isTextValid(locName) ? locName : name;
    }

    public LocationData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Field-by-field copy; the copy shares the same String objects as the source.
     */
    @Override

    public LocationData clone() {
        try {
            return (LocationData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return TextUtils.isTextValid(locId) ? locId : id;
    }

}

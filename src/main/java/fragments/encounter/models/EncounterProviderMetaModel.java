/*
 * Provider record read from the encounter settings response, with Gson names for its snake_case
 * fields. Its accessors turn a missing specialty list or missing text into empty values, so
 * callers need no null checks, and clone produces copies to hand out for editing.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EncounterProviderMetaModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String fname;
    public String mname;
    public String lname;
    public String suffix;
    public String name;
    public String speciality;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("user_type_name")
    public String userTypeName;
    public String roleId;
    public ArrayList<EncProSpeciality> specialties;
    @SerializedName("speciality_id")
    private String specialityId;
    @SerializedName("speciality_title")
    private String specialityTitle;

    /**
     * Returns a new empty list, not the field, when specialties is missing or empty, so adding to
     * that result does not change this object.
     */
    public ArrayList<EncProSpeciality> getSpecialties() {
        return ListUtil.isValidList(specialties) ? specialties : new ArrayList<EncProSpeciality>();
    }

    public boolean isValidSpecialities() {
        return ListUtil.isValidList(specialties);
    }

    @Override
    public String toString() {
        // Display text is the name, made null-safe by getValidText.
        return TextUtils.getValidText(name);
    }

    @Override
    public EncounterProviderMetaModel clone() {
        try {
            return (EncounterProviderMetaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getSpecialityId() {
        return TextUtils.getValidText(specialityId);
    }

    public String getSpecialityTitle() {
        return TextUtils.getValidText(specialityTitle);
    }
}

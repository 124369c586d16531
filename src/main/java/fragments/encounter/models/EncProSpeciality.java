/*
 * Provider specialty record with package-private fields, so CaseEncDataModel can read specialtyId
 * directly. getId returns specialtyId rather than id, and getId, getTitle and toString all pass
 * their value through TextUtils.getValidText.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class EncProSpeciality {
     String id;
     @SerializedName("specialty_id")
     String specialtyId;
     @SerializedName("specialty_title")
     String title;
     @SerializedName("user_id")
     String userId;

    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }

    public EncProSpeciality(){

    }

    /**
     * code is stored as specialtyId; id and userId stay null.
     */
    public EncProSpeciality(String code,String title){
        this.specialtyId = code;
        this.title = title;
    }

    public String getId(){
        return TextUtils.getValidText(specialtyId);
    }

    public String getTitle(){
        return TextUtils.getValidText(title);
    }
}

/*
 * Gson-mapped pair of strings holding an admission type and an admission location type.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class Admission extends BaseModel
{
    @SerializedName("admission_type")
    public String admissionType;

    @SerializedName("admission_location_type")
    public String admissionLocType;

}

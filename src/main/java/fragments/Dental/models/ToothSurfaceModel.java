/*
 * One tooth number with its chosen surfaces, serialized as tooth_number and surfaces.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

public class ToothSurfaceModel extends BaseModel {
    @SerializedName("tooth_number")
    public String tooth;
    @SerializedName("surfaces")
    public ArrayList<DentalDefaultModel> surfaceList = new ArrayList<>();
}

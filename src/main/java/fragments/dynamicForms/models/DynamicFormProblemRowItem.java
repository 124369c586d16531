/*
 * Describes one problem row of a dynamic form and copies itself through a JSON round trip.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.GsonUtil;
import util.utilities.Logger;

public class DynamicFormProblemRowItem extends BaseModel{

    @SerializedName("title")
    public String title;
    @SerializedName("colClass")
    public String colClass;
    @SerializedName("model")
    public String model;
    @SerializedName("name")
    public String name;


     @Override
    public DynamicFormProblemRowItem clone() {
        try {
            DynamicFormProblemRowItem obj = (DynamicFormProblemRowItem) super.clone();
            // Serializing and parsing again builds a fresh object from the fields' JSON form. Any
            // exception is logged and null is returned, so callers must check for null.
            obj = GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),DynamicFormProblemRowItem.class);
            return obj;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }
}

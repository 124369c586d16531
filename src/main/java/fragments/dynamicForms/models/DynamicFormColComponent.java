/*
 * Gson model for a component inside a form column, holding its display strings, type fields and an
 * optional options object. The required flag arrives as a string, and isRequired converts it with
 * TextUtils.getBoolFromStr; isValidOptionsObj only checks that options is present.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class DynamicFormColComponent extends BaseModel {
    @SerializedName("title")
    public String title;

    @SerializedName("name")
    public String name;

    @SerializedName("model")
    public String model;

    @SerializedName("icon")
    public String icon;

    @SerializedName("elementType")
    public String elementType;

    @SerializedName("type")
    public String type;

    @SerializedName("settings")
    public String settings;

    @SerializedName("required")
    public String required;

    @SerializedName("options")
    public DynamicFormColComponentOption options;

    public boolean isValidOptionsObj() {
        return options != null;
    }

    public boolean isRequired() {
        return TextUtils.getBoolFromStr(required);
    }
}

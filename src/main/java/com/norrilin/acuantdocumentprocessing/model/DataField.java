package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one data field from a JSON object, with a nested region parsed by
 * RegionOfInterest.initWithJSONObject from the "RegionOfInterest" sub-object. Null input gives
 * null.
 */
public class DataField {
    public int dataSource;
    public String description;
    public String Id;
    public boolean isImage;
    public String key;
    public RegionOfInterest regionOfInterest;
    public String regionReference;
    public double reliability;
    public String type;
    public String value;

    private DataField() {
    }

    public static DataField initWithJSONObject(JSONObject jsonObject) {
        DataField data = null;
        if (jsonObject != null) {
            data = new DataField();
            try {
                // dataSource and isImage are read only when their keys exist, leaving 0 or false
                // otherwise.
                if (jsonObject.has("DataSource")) {
                    data.dataSource = Utils.getIntValue(jsonObject, "DataSource");
                }
                data.description = Utils.getStringValue(jsonObject, "Description");
                data.Id = Utils.getStringValue(jsonObject, "Id");
                if (jsonObject.has("IsImage")) {
                    data.isImage = Utils.getBooleanValue(jsonObject, "IsImage");
                }
                data.key = Utils.getStringValue(jsonObject, "Key");
                data.regionOfInterest = RegionOfInterest.initWithJSONObject(Utils.getObjectValue(jsonObject, "RegionOfInterest"));
                data.regionReference = Utils.getStringValue(jsonObject, "RegionReference");
                // getDouble throws on a non-numeric value, so the catch returns the object with
                // type and value still null.
                if (jsonObject.has("Reliability")) {
                    data.reliability = jsonObject.getDouble("Reliability");
                }
                data.type = Utils.getStringValue(jsonObject, "Type");
                data.value = Utils.getStringValue(jsonObject, "Value");

            } catch (JSONException e) {
                return data;
            }
        }
        return data;
    }
}

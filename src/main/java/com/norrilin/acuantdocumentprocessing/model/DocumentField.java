package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one document field from a JSON object: scalar keys into fields, then the
 * "DataFieldReferences" array into a list of strings. Null input gives null.
 */
public class DocumentField {
    public ArrayList<String> dataFieldReferences;
    public int dataSource;
    public String description;
    public String Id;
    public boolean isImage;
    public String key;
    public String name;
    public String regionReference;
    public String type;
    public String value;

    private DocumentField() {
    }

    public static DocumentField initWithJsonObject(JSONObject jsonObject) {
        DocumentField documentField = null;
        try {
            if (jsonObject != null) {
                documentField = new DocumentField();
                // getInt throws on a non-integer value, which skips every later field, including
                // the reference list.
                if (jsonObject.has("DataSource")) {
                    documentField.dataSource = jsonObject.getInt("DataSource");
                }
                documentField.description = Utils.getStringValue(jsonObject, "Description");
                documentField.Id = Utils.getStringValue(jsonObject, "Id");
                if (jsonObject.has("IsImage")) {
                    documentField.isImage = jsonObject.getBoolean("IsImage");
                }
                documentField.key = Utils.getStringValue(jsonObject, "Key");
                documentField.name = Utils.getStringValue(jsonObject, "Name");
                documentField.regionReference = Utils.getStringValue(jsonObject, "RegionReference");
                documentField.type = Utils.getStringValue(jsonObject, "Type");
                documentField.value = Utils.getStringValue(jsonObject, "Value");
                JSONArray dataFieldReferencesArray = Utils.getArrayValue(jsonObject, "DataFieldReferences");
                // Left null when the array is missing or empty, so callers must check for null
                // rather than for an empty list.
                if (dataFieldReferencesArray != null && dataFieldReferencesArray.length() > 0) {
                    documentField.dataFieldReferences = new ArrayList<>();
                    for (int i = 0; i < dataFieldReferencesArray.length(); i++) {
                        // A non-string element throws here; the list then holds only the
                        // references read before it, and all scalar fields are already set.
                        documentField.dataFieldReferences.add(dataFieldReferencesArray.getString(i));
                    }
                }


            }

        } catch (JSONException e) {
            return documentField;
        }
        return documentField;
    }
}

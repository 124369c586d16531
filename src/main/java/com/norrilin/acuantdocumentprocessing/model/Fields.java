package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Collects the document fields of a JSON array. The list named dataFieldReferences holds
 * DocumentField objects, not reference strings.
 */
public class Fields {
    public ArrayList<DocumentField> dataFieldReferences;

    private Fields() {
    }

    public static Fields initWithJsonArray(JSONArray jsonArray) {
        Fields fields = null;
        try {
            // A null or empty array yields null. A non-object element ends the loop, and the
            // entries read before it are kept.
            if (jsonArray != null && jsonArray.length() > 0) {
                fields = new Fields();
                fields.dataFieldReferences = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    DocumentField documentField = DocumentField.initWithJsonObject(jsonArray.getJSONObject(i));
                    fields.dataFieldReferences.add(documentField);
                }
            }
        } catch (JSONException ignored) {

        }
        return fields;
    }
}

package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps a JSON array of objects as a list of DataField entries. A null or empty array gives null
 * rather than an empty list holder.
 */
public class DataFields {
    public ArrayList<DataField> dataFields;

    private DataFields() {
    }

    public static DataFields initWithJsonArray(JSONArray jsonArray) {
        DataFields dataFields = null;
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                dataFields = new DataFields();
                dataFields.dataFields = new ArrayList<>();
                DataField dataField;
                for (int i = 0; i < jsonArray.length(); i++) {
                    dataField = DataField.initWithJSONObject(jsonArray.getJSONObject(i));
                    dataFields.dataFields.add(dataField);
                }


            }
        } catch (JSONException ignored) {

        }
        return dataFields;
    }
}

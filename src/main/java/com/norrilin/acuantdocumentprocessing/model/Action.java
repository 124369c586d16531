package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

/**
 * Copies the string values of one JSON object into public fields, reading each field from a
 * capitalized key through Utils.getStringValue.
 */
public class Action {
    public String actions;
    public String description;
    public String disposition;
    public String Id;
    public String information;
    public String key;
    public String model;
    public String name;
    public String result;

    private Action() {
    }

    public static Action initWithJSONObject(JSONObject jsonObject) {
        // Stays null when the input is null, so callers get null rather than an empty Action.
        Action action = null;
        if (jsonObject != null) {
            action = new Action();
            action.actions = Utils.getStringValue(jsonObject, "Actions");
            action.description = Utils.getStringValue(jsonObject, "Description");
            action.disposition = Utils.getStringValue(jsonObject, "Disposition");
            action.Id = Utils.getStringValue(jsonObject, "Id");
            action.information = Utils.getStringValue(jsonObject, "Information");
            action.key = Utils.getStringValue(jsonObject, "Key");
            action.model = Utils.getStringValue(jsonObject, "Model");
            action.name = Utils.getStringValue(jsonObject, "Name");
            action.result = Utils.getStringValue(jsonObject, "Result");
        }
        return action;
    }
}

package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alerts {
    public ArrayList<Action> actions;

    private Alerts() {
    }

    /**
     * Turns a JSON array of objects into a list of Action entries in array order. A null or empty
     * array yields null, not an empty Alerts.
     */
    public static Alerts initWithJsonArray(JSONArray jsonArray) {
        Alerts alerts = null;
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                alerts = new Alerts();
                alerts.actions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject alertObj = jsonArray.getJSONObject(i);
                    Action action = Action.initWithJSONObject(alertObj);
                    alerts.actions.add(action);
                }
            }

        } catch (JSONException ignored) {

        }
        return alerts;
    }
}

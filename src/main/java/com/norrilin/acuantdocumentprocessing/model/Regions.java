/*
 * Collects the entries of a JSON array as document elements; a null or empty array gives null.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Regions {

    /**
     * Package-private, so only code in this package can read the list.
     */
    ArrayList<DocumentElement> regions;;

    private Regions() {

    }
    /**
     * A JSONException on any entry ends the loop, leaving only the earlier entries in the list.
     */
    public static Regions initWithJsonArray(JSONArray json) {
        Regions region = null;
        try {
            if (json != null && json.length() > 0) {
                region = new Regions();
                region.regions = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    region.regions.add(DocumentElement.initWithJSONObject(json.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
        }
        return region;
    }
}

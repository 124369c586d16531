/*
 * Wraps a JSON array of image entries as a list, with each element built by the per-image factory.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Images {

    public ArrayList<AssureIDImage> images;

    private Images() {

    }

    /**
     * Returns null for a null or empty array. A JSONException ends the loop, and the list is
     * returned with the entries read so far.
     */
    public static Images initWithJsonArray(JSONArray json) {
        Images image = null;
        try {
            if (json != null && json.length() > 0) {
                image = new Images();
                image.images = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    AssureIDImage backImage = AssureIDImage.initWithJSONObject(json.getJSONObject(i));
                    image.images.add(backImage);
                }
            }
        } catch (JSONException e) {

        }
        return image;
    }
}

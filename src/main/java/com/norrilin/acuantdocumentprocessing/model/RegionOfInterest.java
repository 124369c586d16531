/*
 * Reads a rectangle given as x, y, width and height from a JSON object; any key absent from it
 * leaves that field at 0.
 */
package com.norrilin.acuantdocumentprocessing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region of interest.
 */
public class RegionOfInterest {
	public int	width;
	public int	height;
	public int	x;
	public int	y;
	
	private RegionOfInterest() {
	}
	
	/**
	 * Returns null for null input. Each key is read only if present; a value that cannot be read
	 * as an int stops reading and returns the object with the fields set so far.
	 */
	public static RegionOfInterest initWithJSONObject(JSONObject json) {
        RegionOfInterest regionOfInterest = null;
        try {
            if(json!=null) {
                regionOfInterest = new RegionOfInterest();
                if(json.has("height"))
                    regionOfInterest.height = (int) json.getInt("height");
                if(json.has("width"))
                    regionOfInterest.width = (int) json.getInt("width");
                if(json.has("x"))
                    regionOfInterest.x = (int) json.getInt("x");
                if(json.has("y"))
                    regionOfInterest.y = (int) json.getInt("y");
            }
        } catch (JSONException e) {
        }
        return regionOfInterest;
	}
}

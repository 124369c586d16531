/*
 * Reads a region's x, y, width and height from a JSON object, leaving any absent key's field at 0.
 */
package com.norrilin.acuantdocumentprocessing.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region rectangle.
 */
public class RegionRectangle {
	public int	width;
	public int	height;
	public int	x;
	public int	y;

	private RegionRectangle() {
	}
	
	/**
	 * Null input gives null. A JSONException from getInt is swallowed, and the rectangle is
	 * returned with only the fields read before it.
	 */
	public static RegionRectangle initWithJSONObject(JSONObject json) {
        RegionRectangle rect = null;
        try {
            if(json!=null) {
                rect = new RegionRectangle();
                if(json.has("height"))
                    rect.height = (int) json.getInt("height");
                if(json.has("width"))
                    rect.width = (int) json.getInt("width");
                if(json.has("x"))
                    rect.x = (int) json.getInt("x");
                if(json.has("y"))
                    rect.y = (int) json.getInt("y");
            }
        } catch (JSONException e) {
        }
        return rect;
	}
}

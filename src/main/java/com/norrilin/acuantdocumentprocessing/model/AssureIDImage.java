package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an image description from a JSON object, reading each numeric or boolean key only when it
 * is present. Missing int keys leave 0, and missing boolean keys leave isCropped and isTampered
 * null, so absent and false stay distinct. If a present value has the wrong type, the
 * JSONException stops parsing, and the object is returned with every field after that key still
 * unset.
 */
public class AssureIDImage {
    public int horizontalResolution;
    public Boolean isCropped;
    public Boolean isTampered;
    public int verticalResolution;
    public int light;
    public int side;
    public String Id;
    public String mimeType;
    public String uri;

    private AssureIDImage() {
    }

    public static AssureIDImage initWithJSONObject(JSONObject jsonObject) {
        AssureIDImage assureIDImage = null;
        if (jsonObject != null) {
            assureIDImage = new AssureIDImage();
            try {
                // Keys are read in this order, so a bad "Side" value, for example, leaves light,
                // the flags, Id, mimeType and uri unset.
                if (jsonObject.has("HorizontalResolution")) {
                    assureIDImage.horizontalResolution = jsonObject.getInt("HorizontalResolution");
                }
                if (jsonObject.has("VerticalResolution")) {
                    assureIDImage.verticalResolution = jsonObject.getInt("VerticalResolution");
                }
                if (jsonObject.has("Side")) {
                    assureIDImage.side = jsonObject.getInt("Side");
                }
                if (jsonObject.has("Light")) {
                    assureIDImage.light = jsonObject.getInt("Light");
                }
                if (jsonObject.has("IsCropped")) {
                    assureIDImage.isCropped = jsonObject.getBoolean("IsCropped");
                }
                if (jsonObject.has("IsTampered")) {
                    assureIDImage.isTampered = jsonObject.getBoolean("IsTampered");
                }
                assureIDImage.Id = Utils.getStringValue(jsonObject, "Id");
                assureIDImage.mimeType = Utils.getStringValue(jsonObject, "MimeType");
                assureIDImage.uri = Utils.getStringValue(jsonObject, "Uri");

            } catch (JSONException e) {
                return assureIDImage;
            }
        }
        return assureIDImage;
    }
}

package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a device description from a JSON object. The two reader flags default to false when their
 * keys are absent.
 */
public class Device {
    public boolean hasContactlessChipReader;
    public boolean hasMagneticStripeReader;
    public String serialNumber;
    public DeviceType type;

    private Device() {
    }

    public static Device initWithJsonObject(JSONObject jsonObject) {
        Device device = null;
        try {
            if (jsonObject != null) {
                device = new Device();
                if (jsonObject.has("HasContactlessChipReader")) {
                    device.hasContactlessChipReader = jsonObject.getBoolean("HasContactlessChipReader");
                }
                if (jsonObject.has("HasMagneticStripeReader")) {
                    device.hasMagneticStripeReader = jsonObject.getBoolean("HasMagneticStripeReader");
                }
                device.serialNumber = Utils.getStringValue(jsonObject, "SerialNumber");
                // The nested "Type" object is parsed only when present, so type stays null
                // otherwise.
                JSONObject typeObj = Utils.getObjectValue(jsonObject, "Type");
                if (typeObj != null) {
                    device.type = DeviceType.initWithJsonObject(typeObj);
                }
            }

        } catch (JSONException e) {
            return device;
        }
        return device;
    }
}

/*
 * Reads typed values out of org.json objects without letting lookup errors escape. Each getter
 * checks that the key exists, and most also check the runtime type of the stored value, before
 * returning it. A type mismatch, a missing key or a caught exception falls back to the caller's
 * default after the stack trace is printed. jsonToMap is the exception: it passes parse errors on
 * to its caller.
 */
package com.zaltero.uiextensions.utils;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Only a string value is parsed. Color.parseColor accepts forms such as "#RRGGBB" or
     * "#AARRGGBB". An unparseable string throws IllegalArgumentException, which the
     * RuntimeException branch catches, so the default is returned.
     */
    public static int parseColorString(JSONObject jsonObject, String key, int defaultColor) {
        try {
            if (jsonObject.has(key) && jsonObject.get(key) instanceof String) {
                String sColor = jsonObject.getString(key);
                return Color.parseColor(sColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    /**
     * Flattens the top level of a JSON text into a map. getString turns non-string values into
     * text, so a number 5 becomes "5". Malformed input throws JSONException from the constructor.
     */
    public static HashMap<String, String> jsonToMap(String t) throws JSONException {

        HashMap<String, String> map = new HashMap<>();
        JSONObject jObject = new JSONObject(t);
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Any Number passes the check, and getInt narrows it, so a stored 2.9 yields 2. A string such
     * as "7" fails the check and returns the default.
     */
    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            if (jsonObject.has(key)
                    && (jsonObject.get(key) instanceof Integer || jsonObject.get(key) instanceof Number)) {
                return jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Like getInt, but it keeps the fraction, so a stored integer 3 yields 3.0.
     */
    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        try {
            if (jsonObject.has(key)
                    && (jsonObject.get(key) instanceof Double || jsonObject.get(key) instanceof Number)) {
                return jsonObject.getDouble(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            if (jsonObject.has(key) && jsonObject.get(key) instanceof String) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        try {
            if (jsonObject.has(key) && jsonObject.get(key) instanceof Boolean) {
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Skips the type check, so getDouble also converts numeric strings: "1.5" gives 1.5. A
     * non-numeric string throws JSONException, and the default is returned.
     */
    public static double getDoubleDirect(JSONObject jsonObject, String key, double defaultValue) {

        try {
            if (jsonObject.has(key)) {
                return jsonObject.getDouble(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}

/*
 * Unwraps server replies whose outer object holds a "response" member carrying "data" and "meta".
 * It turns them into JSONArray, JSONObject, raw text or lists of AutoCompleteObject. The envelope
 * readers (getData, getMeta, getObjData, getDataStr) feed the list builders. The builders map each
 * element either through Gson into a model class, or through string getters that read one key and
 * fall back to "". List builders log failures and return what they built so far; envelope and
 * position readers throw JSONException instead.
 */
package util.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.volley.ServiceUtil;

public class GsonUtil {
    /**
     * Default-configured Gson shared by getGson, getProviderData and the object-to-JSON helpers; a
     * Gson instance keeps no per-call state, so one is reused.
     */
    private static final Gson gSonInstance = new Gson();

    public static Gson getGson() {
        return gSonInstance;
    }

    /**
     * Reads key from the element at position and throws JSONException if position is out of range,
     * the element is not an object or key is absent. The next three getters do the same lookup
     * with fixed keys.
     */
    public static String getKeyFromJson(JSONArray jarray, int position, String key) throws JSONException {
        return GsonUtil.getJsonObject(jarray, position).getString(key);
    }

    public static String getIdFromJson(JSONArray jarray, int position) throws JSONException {
        return GsonUtil.getJsonObject(jarray, position).getString(AutoCompleteUtil.ID);
    }

    public static String getNameFromJson(JSONArray jarray, int position) throws JSONException {
        return GsonUtil.getJsonObject(jarray, position).getString(AutoCompleteUtil.NAME);
    }

    public static String getFacFromJson(JSONArray jarray, int position) throws JSONException {
        return GsonUtil.getJsonObject(jarray, position).getString(AutoCompleteUtil.SPECIALITY);

    }

    private static JSONObject getJsonObject(JSONArray jarray, int position) throws JSONException {
        return jarray.getJSONObject(position);
    }

    /**
     * Each element of the envelope's data array is turned back into text and deserialized into
     * parseClass, then wrapped with data.toString() as its display text. An exception at any
     * element is logged and ends the loop. A four-element array failing at the third element
     * returns two items, and an invalid or keyless reply returns an empty list.
     */
    public static ArrayList<AutoCompleteObject> getParseData(String response, Class parseClass) {
        ArrayList<AutoCompleteObject> object = new ArrayList<>();
        try {
            JSONArray keyArray = GsonUtil.getData(response);
            if (keyArray.length() > 0) {
                Gson gson = GsonUtil.getGsonBuilder();

                Object data;
                for (int i = 0, i_max = keyArray.length(); i < i_max; i++) {
                    String tripResponse = keyArray.getJSONObject(i).toString();
                    data = gson.fromJson(tripResponse, parseClass);
                    object.add(AutoCompleteObject.getAutoObject(data, getObjIdKey(data), data.toString()));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return object;
    }

    /**
     * Builds a new Gson on every call; pretty printing and serializeNulls change only toJson
     * output, not the parsing done in getParseData.
     */
    private static Gson getGsonBuilder() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create();
    }

    private static String getObjIdKey(Object itemData) {
        return "";
    }

    /**
     * Each level is read with getString and parsed again, so "response" and "data" must themselves
     * be text that parses as JSON. A reply failing the validity check, or lacking either key,
     * gives an empty array instead of throwing. A "data" value that is not array text still throws
     * JSONException.
     */
    public static JSONArray getData(String response) throws JSONException {
        if (ServiceUtil.isValidJSON(response)) {
            JSONObject jsonObject = GsonUtil.getJsonObject(response);
            if (jsonObject.has("response")) {
                JSONObject responseObject = GsonUtil.getJsonObject(jsonObject.getString("response"));
                if (responseObject.has("data")) {
                    return new JSONArray(responseObject.getString("data"));
                }
            }
        }
        return new JSONArray();
    }

    /**
     * Same envelope walk as getData but for "meta"; an invalid reply or a missing key yields an
     * empty JSONObject.
     */
    public static JSONObject getMeta(String response) throws JSONException {
        if (ServiceUtil.isValidJSON(response)) {
            JSONObject jsonObject = GsonUtil.getJsonObject(response);
            if (jsonObject.has("response")) {
                JSONObject responseObject = GsonUtil.getJsonObject(jsonObject.getString("response"));
                if (responseObject.has("meta")) {
                    return new JSONObject(responseObject.getString("meta"));
                }
            }
        }
        return new JSONObject();
    }

    /**
     * Skips the validity check and the has tests, so a missing "response" or "data", or a "data"
     * that is not an object, throws JSONException to the caller.
     */
    public static JSONObject getObjData(String response) throws JSONException {
        JSONObject jsonObject = GsonUtil.getJsonObject(response);
        return GsonUtil.getJsonObject(jsonObject.getString("response")).getJSONObject("data");
    }

    private static JSONObject getJsonObject(String response) throws JSONException {
        return new JSONObject(response);
    }

    /**
     * Deserializes the whole data text in one Gson call into Provider models, using a TypeToken to
     * carry the generic list type. It then keeps each provider's id, name and specialty. A failure
     * while parsing, such as a reply without "response" or "data", is logged and leaves the list
     * empty.
     */
    public static ArrayList<AutoCompleteObject> getProviderData(String response) {
        ArrayList<AutoCompleteObject> object = new ArrayList<>();
        try {
             JSONObject jsonResponse = GsonUtil.getJsonObject(response);
            jsonResponse = GsonUtil.getJsonObject(jsonResponse.getString("response"));
            String userData = jsonResponse.getString("data");

            ArrayList<Provider> providerList = GsonUtil.getGson().fromJson(userData, new TypeToken<List<Provider>>() {}.getType());

            for (Provider provider: providerList) {
                object.add(AutoCompleteObject.getAutoObj(provider.id, provider.name, provider.specialty));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return object;
    }

    /**
     * Returns "" when keyName is absent or getString throws, otherwise the value passed through
     * TextUtils.getValidText. The getters below only pick the key, so a missing field gives ""
     * rather than an exception.
     */
    private static  String getValue(JSONObject jsonObject, String keyName) {
        if (jsonObject.has(keyName)) {
            try {
                return TextUtils.getValidText(jsonObject.getString(keyName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getId(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.ID);
    }

    public static String getName(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.NAME);
    }

    public static String getSpeciality(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.SPECIALITY);
    }
    public static String getSpecialityId(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.SPECIALITY_ID);
    }

    public static String getFax(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.FAX);
    }


    public static String getGender(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.SEX);
    }


    public static String getFee(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.FEE);
    }


    public static String getPhone(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.PHONE);
    }


    public static String getLocation(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.LOCATION);
    }


    /**
     * From here on the keys are literal names rather than AutoCompleteUtil constants, and a
     * misspelled key silently yields "".
     */
    public static String getTitle(JSONObject jsonObject) {
        return getValue(jsonObject,"title");
    }


    public static String getFName(JSONObject jsonObject) {
        return getValue(jsonObject,"fname");
    }


    public static String getLName(JSONObject jsonObject) {
        return getValue(jsonObject,"lname");
    }

    public static String getNPI(JSONObject jsonObject) {
        return getValue(jsonObject,"npi");
    }


    public static String getDEA(JSONObject jsonObject) {
        return getValue(jsonObject,"dea");
    }

    public static String getAddress1(JSONObject jsonObject) {
        return getValue(jsonObject,"street");
    }

    public static String getAddress2(JSONObject jsonObject) {
        return getValue(jsonObject,"streetb");
    }

    public static String getCity(JSONObject jsonObject) {
        return getValue(jsonObject,"city");
    }

    public static String getZip(JSONObject jsonObject) {
        return getValue(jsonObject,"zip");
    }

    public static String getState(JSONObject jsonObject) {
        return getValue(jsonObject,"state");
    }

    public static String getPhoneCell(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.PHONE_CELL);
    }

    public static String getRCopiaUser(JSONObject jsonObject) {
        return getValue(jsonObject,AutoCompleteUtil.RCOPIA_USERNAME);
    }

    /**
     * Builds one item per data element, with a null payload, the element's id and its "title"; a
     * missing key contributes "". A non-object element ends the loop, and the items so far are
     * returned.
     */
    public static ArrayList<AutoCompleteObject> getTitleIdList(String response) {
        ArrayList<AutoCompleteObject> titleList = new ArrayList<>();
        try {
            JSONArray titleArr = getData(response);
            for (int i = 0; i < titleArr.length(); i++) {
                JSONObject jsonObject = titleArr.getJSONObject(i);
                titleList.add(AutoCompleteObject.getAutoObject(null, getId(jsonObject), getTitle(jsonObject)));
             }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return titleList;
    }

    /**
     * Returns the raw text of "data" without parsing it; missing keys throw JSONException.
     */
    public static String getDataStr(String response) throws JSONException {
        JSONObject jsonObject = GsonUtil.getJsonObject(response);
        return GsonUtil.getJsonObject(jsonObject.getString("response")).getString("data");
    }

    /**
     * Serializes with the shared default Gson, which leaves out null fields. getJSONObj and
     * getJSONArr parse this text again, so getJSONArr throws unless item serializes to a JSON
     * array, such as a List.
     */
    public static String getStrFromObj(Object item) {
        return getGson().toJson(item);
    }

    public static JSONObject getJSONObj(Object item) throws JSONException {
        return new JSONObject(getStrFromObj(item));
    }

    public static JSONArray getJSONArr(Object item) throws JSONException {
        return new JSONArray(getStrFromObj(item));
    }

    /**
     * Checks only the first and last characters: "{x}" passes, "[1]" fails, and nothing in between
     * is parsed.
     */
    public static boolean isValidJson(String response) {
        return response.startsWith("{") && response.endsWith("}");
    }
}

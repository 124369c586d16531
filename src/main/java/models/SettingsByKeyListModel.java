/*
 * Holds one practice setting fetched by key and answers feature questions from it. setList
 * installs the parsed reply and marks it as loaded. isValidSettingsForKey checks that a setting is
 * present, that its key matches the one asked for, and that it belongs to the practice currently
 * in AppData. isCovidVaccineAllowed builds on that check and reads an enable_mobile switch out of
 * the setting's detail_data JSON text.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class SettingsByKeyListModel implements ClearAllModelsListener {
    private static SettingsByKeyListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response;

    public SettingsByKeyListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(SettingsByKeyListModel.this);
    }

    public static SettingsByKeyListModel getInstance() {
        if (_obj == null) {
            _obj = new SettingsByKeyListModel();
        }
        return _obj;
    }

    public void setList(SettingsByKeyListModel settingsByKeyListModel) {
        _obj = settingsByKeyListModel;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidSettingsForKey(String key) {
        // Because the practice id is compared as well as the key, a setting stored for a different
        // practice than the current one is not counted.
        return getInstance().isValidSettingsData() && TextUtils.areTwoStringEqual(getInstance().response.data.practiceSetting.key, key) && TextUtils.areTwoStringEqual(getInstance().response.data.practiceSetting.practiceId, AppData.getInstance().getPracticeId());
    }

    public boolean isCovidVaccineAllowed() {
        boolean isCovidVaccineAllowed = false;
        if (getInstance().isValidSettingsForKey("covid_vaccination")) {
            String detailData = getInstance().response.data.practiceSetting.detailData;
            // Any parse or type error, including null or malformed detail_data, is logged and
            // leaves the answer false, and a missing enable_mobile key also gives false. For
            // example, {"enable_mobile":true} gives true.
            try {
                JSONObject jsonObject = new JSONObject(detailData);
                if (jsonObject.has("enable_mobile")) {
                    isCovidVaccineAllowed = jsonObject.getBoolean("enable_mobile");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return isCovidVaccineAllowed;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidSettingsData() {
        return getInstance().isValidData() && getInstance().response.data.practiceSetting != null;
    }

    public static class Data {
        /**
         * practiceSetting is package-private, so only classes in models read it directly.
         */
        @SerializedName("PracticeSetting")
        PracticeSetting practiceSetting;
    }


    public static class PracticeSetting {
        @SerializedName("id")
        public String id;
        @SerializedName("key")
        public String key;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("value")
        public String value;
        @SerializedName("detail_data")
        public String detailData;
        @SerializedName("practice_id")
        public String practiceId;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }
}

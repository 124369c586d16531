/*
 * Holds the server response for a newly added session as a lazily made shared instance, and starts
 * the video call for it. Each getter reads the shared instance's response.data and returns an
 * empty string when data or the field is missing. setDataAndStartCall checks connectivity and
 * loads the OpenVidManager call options from these values. It then asks ChatUtil to load chat for
 * the visit key and hands the visit key and vezo id to CallingUtil.startCall. setList replaces the
 * shared instance and onClearData drops it.
 */
package garvavo.room.models;

import activities.BaseActivity;
import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import talleVia.utils.CallingUtil;
import talleVia.utils.ChatUtil;
import talleVia.utils.OpenVidManager;

import util.utilities.AppData;
import util.utilities.NetworkUtil;
import util.utilities.TextUtils;

public class AddSessionDataModel implements ClearAllModelsListener {
    private static AddSessionDataModel _obj;
    public Response response = new Response();

    {
        // The instance initializer runs for every construction, including the one getInstance
        // makes, so each instance is registered with BaseActivity's clear-data listeners.
        BaseActivity.addClearDataListener(this);
    }

    public AddSessionDataModel() {
    }

    public static AddSessionDataModel getInstance() {
        if (_obj == null) {
            _obj = new AddSessionDataModel();
        }
        return _obj;
    }

    public void setList(AddSessionDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setDataAndStartCall(FragmentActivity act) {
        // Without a connection a dialog is shown and nothing about the call is changed.
        if (!NetworkUtil.isInternetConnected(act)) {
            NetworkUtil.internetFailedDialog(act);
            return;
        }
        OpenVidManager.getInstance().resetCallOptions();
        OpenVidManager.getInstance().setVisitUrl(getVisitUrl());
        // Visitor id and UUID are set to empty strings for this call.
        OpenVidManager.getInstance().setVisitorID("");
        OpenVidManager.getInstance().setVisitorUUID("");
        OpenVidManager.getInstance().setPatUsername(AppData.getInstance().getCurrentUserFullName());
        ChatUtil.getInstance().loadChatFromApi(act, getVisitKey(), null);
        OpenVidManager.getInstance().resetCallOptions();
        // The visit key is passed twice, as the fourth and the sixth argument.
        CallingUtil.getInstance().startCall(act, "direction_session_detail", DocToMeApplication.prefs.getUserName(), getVisitKey(),
                getVezoId(), getVisitKey());
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    public String getVisitKey() {
        return isValidData() ? getValidString(getInstance().response.data.visitKey) : "";
    }

    public String getUUID() {
        return isValidData() ? getValidString(getInstance().response.data.uuid) : "";
    }

    public String getId() {
        return isValidData() ? getValidString(getInstance().response.data.id) : "";
    }

    public String getVezoId() {
        return isValidData() ? getValidString(getInstance().response.data.vezoId) : "";
    }

    public String getVisitUrl() {
        return isValidData() ? getValidString(getInstance().response.data.visitUrl) : "";
    }

    /**
     * A null value, or text that fails isTextValid, becomes "", so the getters never return null.
     */
    private String getValidString(String key) {
        if (isValidData() && TextUtils.isTextValid(key)) {
            return key;
        } else {
            return "";
        }
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public TeleMItemModel data;

    }
}

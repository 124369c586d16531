/*
 * Holds the server's list of nursing-home location groups as one shared instance that setList
 * replaces and clear-data drops. getData returns the groups only when the code is valid and the
 * list is non-empty, and an empty list otherwise, so callers never get null. Each group keeps its
 * server fields as strings, and the owner flag is turned into a boolean only when it is read.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

/**
 * The nursing-home location chat groups the user can check in to (shared instance).
 */
public class LocationGroupsListModel implements ClearAllModelsListener {
    private static LocationGroupsListModel _obj;
    public Response response = new Response();

    public LocationGroupsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static LocationGroupsListModel getInstance() {
        if (_obj == null) {
            _obj = new LocationGroupsListModel();
        }
        return _obj;
    }

    public void setList(LocationGroupsListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Unlike the check in the chat-user model, an empty list also counts as invalid here.
        return response != null && ServiceUtil.isValidCode(response.code) && response.data != null && !response.data.isEmpty();
    }

    public ArrayList<Data> getData() {
        return isValidData() ? response.data : new ArrayList<>();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }

    public class Data {
        private String id;
        private String name;
        /**
         * Kept as the raw string the server sends; no conversion is applied when it is read.
         */
        @SerializedName("checked_in")
        private String checkedIn;
        @SerializedName("is_owner")
        private String isOwner;
        /**
         * The JID of the group chat that belongs to this location.
         */
        @SerializedName("nursing_home_chat_group_jid")
        private String nursingHomeChatGroupJid;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCheckedIn() {
            return checkedIn;
        }

        /**
         * Parses the owner string through TextUtils.getBoolFromStr on each call instead of storing
         * a boolean.
         */
        public boolean getIsOwner() {
            return TextUtils.getBoolFromStr(isOwner);
        }

        public String getNursingHomeChatGroupJid() {
            return nursingHomeChatGroupJid;
        }
    }
}

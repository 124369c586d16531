/*
 * Caches the earlier chat messages of a session as a shared instance that setList replaces with a
 * loaded response and marks as loaded. getData returns the cached messages, or a new empty list
 * when none are stored. onClearData resets the flag and drops the instance, so the next
 * getInstance starts empty with the flag false.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import talleVia.models.ChatMessage;

import util.utilities.listAdapterUtil.ListUtil;

public class OldChatListModel implements ClearAllModelsListener {
    private static OldChatListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    {
        // Registers every new instance with BaseActivity's clear-data listeners.
        BaseActivity.addClearDataListener(this);
    }

    public OldChatListModel() {
    }

    public static OldChatListModel getInstance() {
        if (_obj == null) {
            _obj = new OldChatListModel();
        }
        return _obj;
    }

    public void setList(OldChatListModel obj) {
        _obj = obj;
        // The flag is set on the object passed in, so it travels with the new shared instance.
        obj.isServiceDataLoaded = true;

    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on this object; the static reference is dropped separately on the
        // next line.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public ArrayList<ChatMessage> getData() {
        return getInstance().isValidData() ? getInstance().response.data : new ArrayList<>();
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public void setOfflineMessages() {
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public ArrayList<ChatMessage> data = new ArrayList<>();

    }
}

/*
 * Holds the server response to sending a session chat message as a lazily made shared instance,
 * with the sent ChatMessage in response.data. setList swaps in a parsed response and isValidData
 * reports whether a message came back. onClearData blanks code and message before dropping the
 * instance.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import talleVia.models.ChatMessage;

public class SendSessionChatModel extends BaseModel implements ClearAllModelsListener {
    private static SendSessionChatModel _obj;
    public Response response = new Response();

    {
        BaseActivity.addClearDataListener(this);
    }

    public SendSessionChatModel() {
    }

    public static SendSessionChatModel getInstance() {
        if (_obj == null) {
            _obj = new SendSessionChatModel();
        }
        return _obj;
    }

    public void setList(SendSessionChatModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        // Code and message are blanked on the old object before its reference is dropped, so
        // anyone still holding it sees empty strings.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ChatMessage data;

    }
}

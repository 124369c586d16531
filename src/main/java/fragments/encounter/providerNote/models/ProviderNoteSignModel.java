/*
 * Shared holder for the result of signing a note: a code, a message and a ProviderNotePreview.
 * getInstance creates it on demand, and the constructor registers it with BaseActivity. setList
 * swaps in a parsed object, and onClearData blanks the code and message, then drops the reference.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ProviderNoteSignModel implements ClearAllModelsListener {

    private static ProviderNoteSignModel _obj;

    public Response response;

    public ProviderNoteSignModel() {
        super();
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderNoteSignModel getInstance() {
        if (_obj == null)
            _obj = new ProviderNoteSignModel();
        return _obj;
    }

    public void setList(ProviderNoteSignModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * data has no initial value, so this stays false until a response with data replaces the
     * object.
     */
    public boolean isValidData() {

        return getInstance().response.data != null;
    }

    /**
     * Checks data first, so previewJson is read only when data exists.
     */
    public boolean isValidPreviewJson() {

        return getInstance().isValidData() && TextUtils.isValidValues(getInstance().response.data.previewJson);
    }

    public static class Response {

        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;

        public ProviderNotePreview data;

    }
}

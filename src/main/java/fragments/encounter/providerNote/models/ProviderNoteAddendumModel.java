/*
 * Shared holder for the addendum list from a response, together with its code and message.
 * getInstance creates it on demand and setList swaps in a parsed object. onClearData blanks the
 * code and message before dropping the reference.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProviderNoteAddendumModel implements ClearAllModelsListener {

    public Response response;

    private static ProviderNoteAddendumModel _obj;

    /**
     * Registers with BaseActivity so that clear-all calls reach onClearData.
     */
    public ProviderNoteAddendumModel() {
        super();
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderNoteAddendumModel getInstance() {

        if (_obj == null)
            _obj = new ProviderNoteAddendumModel();

        return _obj;
    }

    public void setList(ProviderNoteAddendumModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {

        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;

        /**
         * Has no initial value, so it stays null until a parsed response fills it; isValidData
         * checks it through ListUtil.isValidList.
         */
        public ArrayList<NoteAddendum> data;

    }
}

/*
 * Keeps the fetched document list in a shared instance that getInstance creates on demand, setList
 * replaces and onClearData drops when app data is cleared.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DocumentsListModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts with an empty Response holding an empty list, so a fresh instance reports no valid
     * data rather than failing.
     */
    public Response response = new Response();
    private static DocumentsListModel _obj;

    public DocumentsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DocumentsListModel getInstance() {
        if (_obj == null) {
            _obj = new DocumentsListModel();
        }
        return _obj;

    }

    public void setList(DocumentsListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<Document> data = new ArrayList<>();
    }

    public boolean isValidData() {
        // Checks the shared instance, not this object.
        return ListUtil.isValidList(getInstance().response.data);
    }

}

/*
 * Holds the duplicate-medication check reply as a singleton built on BaseModel. Unlike the sibling
 * models, response starts null, so isValidResponse and isValidData test it before use. Those
 * checks read the receiver's own fields instead of getInstance(), so they answer for whichever
 * object they are called on.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class DupMedChkModel extends BaseModel implements ClearAllModelsListener {

    private static DupMedChkModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response;

    public static DupMedChkModel getInstance() {
        if (_obj == null)
            _obj = new DupMedChkModel();
        return _obj;
    }

    public void setList(DupMedChkModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // The guard is needed because response may still be null when clearing.
        if (_obj.response != null) {
            _obj.response.code = "";
            _obj.response.message = "";
        }
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Both levels are checked because either the whole response or just its data block can be
        // missing.
        return response != null && response.data != null;
    }

    public boolean isValidResponse() {
        return response != null;
    }

    public static class Response {
        public Data data;
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public class Data {
        @SerializedName("duplicate_msg")
        public String dupMsg;
        @SerializedName("remove_duplicate_msg")
        public String removeDupMsg;
        @SerializedName("duplicate_exists")
        public boolean isDuplicate;
    }
}

/*
 * Process-wide, lazily created holder for a prescription log response, whose data is a list of
 * entries, each carrying one formatted message. setList installs a parsed model, onClearData
 * discards it, and isValidData checks the list on the shared instance.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PrescriptionLogModel implements Serializable, ClearAllModelsListener {
    private static PrescriptionLogModel _obj;
    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    private PrescriptionLogModel() {

    }

    public static PrescriptionLogModel getInstance() {
        if (_obj == null) {
            _obj = new PrescriptionLogModel();
        }
        return _obj;
    }

    public void setList(PrescriptionLogModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Ignores this object and asks ListUtil.isValidList about the shared instance's list. data is
     * not initialized in Response, so it is null until a parsed model is installed.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Data> data;
    }

    public class Data {

        @SerializedName("formatted_msg")
        public String formatMsg;
    }
}

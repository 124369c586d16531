/*
 * Shared holder for the reply after a radiology order is saved, whose data is the saved
 * CCMRadiology. setList swaps in a parsed reply, and onClearData drops it so getInstance builds an
 * empty one. isValidData accepts the reply only when it carries an order with an id.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class SaveRadiologyModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static SaveRadiologyModel _obj;


    public Response response = new Response();

    private SaveRadiologyModel() {
    }

    public static SaveRadiologyModel getInstance() {
        if (_obj == null)
            _obj = new SaveRadiologyModel();

        return _obj;
    }

    /**
     * Swaps the static instance, so references obtained before this call still point at the
     * previous reply.
     */
    public void setList(SaveRadiologyModel obj) {
        _obj = obj;
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public CCMRadiology data;

    }


    // data clean
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return (getInstance().response.data != null && TextUtils.isValidValues(response.data.id));

    }
}

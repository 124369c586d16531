/*
 * Process-wide cache of a medication strength response, holding a list of strengths and a meta
 * block with a refusal message. getInstance creates the shared object on demand,
 * getNewInstanceFBulk always replaces it with a fresh one, setList swaps in a parsed response and
 * onClearData drops it. The getters read the shared instance and fall back to an empty string or
 * list.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class MedicineStrengthModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static MedicineStrengthModel _obj;
    public Response response = new Response();

    public static MedicineStrengthModel getInstance() {
        if (_obj == null){
            _obj = new MedicineStrengthModel();
        }
        return _obj;
    }

    /**
     * Unlike getInstance, this discards any existing instance, so earlier data is lost.
     */
    public static MedicineStrengthModel getNewInstanceFBulk() {
        _obj = new MedicineStrengthModel();
        return _obj;
    }

    public void setList(MedicineStrengthModel obj) {
        _obj = obj;
    }

    /*Start: Validation of data*/
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null
                && TextUtils.isTextValid(getInstance().response.meta.refusalMsg);
    }
    /*End: Validation of data*/

    /*Start: Get Object*/
    public String getRefusalMsg() {
        return isValidData() ? getInstance().response.meta.refusalMsg : "";
    }

    public ArrayList<Strength> getStrengthList() {
        // Returns the shared list itself, not a copy, so changes made by the caller alter the
        // cached data.
        return isValidData() ? getInstance().response.data : new ArrayList<>();
    }
    /*End: Get Object*/

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Response main model
     */
    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Strength> data;

        /**
         * Starts as an empty Meta, so isValidMeta reaches its refusalMsg check instead of stopping
         * at a null meta when the response omits the key.
         */
        public Meta meta = new Meta();
    }

    /**
     * Meta model
     */
    public static class Meta {
        @SerializedName("refusal_msg")
        public String refusalMsg;

        public String nadean;
    }


}

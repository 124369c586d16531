/*
 * Holds the shared sig breakdown reply as a list of Data entries. Each entry is one dosing line
 * with quantity, intake action, prn value, dosage unit, route, interval and additional text. Its
 * lifetime follows the same getInstance, setList and onClearData cycle as the other eRx holders.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SigBreakdownModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static SigBreakdownModel _obj;

    public Response response;

    private SigBreakdownModel() {
        response = new Response();
    }

    public static SigBreakdownModel getInstance() {
        if (_obj == null) {
            _obj = new SigBreakdownModel();
        }
        return _obj;
    }

    public void setList(SigBreakdownModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * No constructor allocates data, so it stays null until setList supplies a parsed reply.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Data> data;
    }

    public class Data {
        public String id;
        public String quantity;

        @SerializedName("intake_action")
        public String intakeAct;

        /**
         * An int, so it reads 0 when the reply leaves it out.
         */
        public int prn;
        public String text;

        @SerializedName("dosage_unit")
        public String dosageUnit;

        public String route;
        public String interval;

        @SerializedName("additional_sig")
        public String additionalSig;

        @SerializedName("dispense_unit_id")
        public String dispenseUnitId;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * Returns the list as stored, which can be null, so callers check it first with isValidData,
     * which goes through ListUtil.isValidList.
     */
    public ArrayList<Data> getData() {
        return getInstance().response.data;
    }
}

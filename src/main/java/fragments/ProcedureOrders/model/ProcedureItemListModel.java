/*
 * Caches the procedure item list response in one lazily built shared instance, and onClearData
 * drops it so the next getInstance builds a new one. Response starts with an empty data list, so a
 * fresh instance yields an empty, non-null list.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ProcedureItemListModel implements ClearAllModelsListener {
    private static ProcedureItemListModel _instance = null;
    public Response response = new Response();

    private ProcedureItemListModel() {
    }

    public static ProcedureItemListModel getInstance() {
        if (_instance == null) {
            _instance = new ProcedureItemListModel();
        }
        return _instance;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Procedure> data = new ArrayList<>();

    }
}

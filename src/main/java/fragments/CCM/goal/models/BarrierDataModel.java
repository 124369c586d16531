/*
 * Lazily created shared holder for a barrier list response. The constructor registers it with
 * BaseActivity as a clear-data listener. onClearData drops the shared reference, so the next
 * getInstance builds a new, empty one.
 */
package fragments.CCM.goal.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class BarrierDataModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static BarrierDataModel instance;
    public Response response;

    public static BarrierDataModel getInstance() {
        if (instance == null) {
            instance = new BarrierDataModel();
        }
        return instance;
    }

    private BarrierDataModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared instance with obj; the receiver's own fields play no part.
     */
    public void setList(BarrierDataModel obj) {
        BarrierDataModel.instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads the current shared instance, which need not be this object, and is true only when its
     * data list is non-null and holds at least one barrier.
     */
    public boolean isDataValid(){
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public class Response {
        public ArrayList<Barrier> data;
        @SerializedName("msg")
        public String message;
        public String code;

        public Response() {
            data = new ArrayList<>();
        }
    }
}

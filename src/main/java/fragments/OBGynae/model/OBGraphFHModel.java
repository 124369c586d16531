/*
 * Holds fundal height chart data as a lazily created singleton registered for app-wide data
 * clearing. The Data block has a type and a list of FundalHeight points, each a height string with
 * its created timestamp.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGraphFHModel implements ClearAllModelsListener {
    private static OBGraphFHModel _obj;

    public OBGraphFHModel.Response response;

    public static OBGraphFHModel getInstance() {
        if (_obj == null)
            _obj = new OBGraphFHModel();

        return _obj;
    }

    public void setList(OBGraphFHModel _obj) {
        OBGraphFHModel._obj = _obj;
    }

    public OBGraphFHModel() {
        response = new OBGraphFHModel.Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Clears message and code on the static singleton, then nulls it so that getInstance recreates
     * it.
     */
    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    /**
     * True only when data exists and its point list passes ListUtil's check; a freshly constructed
     * model has an empty list.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null && ListUtil.isValidArrayList(response.data.data);
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public OBGraphFHModel.Data data;

        public Response() {
            data = new OBGraphFHModel.Data();
        }
    }


    public class Data {
        public String type;
        public ArrayList<OBGraphFHModel.FundalHeight> data;

        public Data() {
            data = new ArrayList<>();
        }
    }

    public class FundalHeight {
        public String fundal_height;
        public String created;
    }


}

/*
 * Caches tracker metadata as one lazily created shared instance, which the constructor registers
 * with BaseActivity for clearing. Each entry has an id, a name and a description. setList replaces
 * the shared instance, and isValidTrackData checks the current shared list.
 */
package fragments.GlobalDevices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class GlobalDevicesMetaModel implements ClearAllModelsListener {

    private static GlobalDevicesMetaModel _obj;

    public GlobalDevicesMetaModel(){
        BaseActivity.addClearDataListener(this);
    }

    public static GlobalDevicesMetaModel getInstance() {
        if (_obj == null) {
            _obj = new GlobalDevicesMetaModel();
        }
        return _obj;
    }

    public void setList(GlobalDevicesMetaModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message before dropping the reference, so code still holding the old
        // object reads empty strings. _obj is dereferenced first, so an instance must exist when
        // this runs.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public Response response = new Response();

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Data> trackerList = new ArrayList<>();
    }

    public class Data implements Serializable, Cloneable {
        private static final long serialVersionUID = 1;
        public String id;

        @SerializedName("name")
        public String slug;

        @SerializedName("description")
        public String title;

        /**
         * Returns the JSON description, so any display that renders entries through toString shows
         * that text.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    public boolean isValidTrackData(){
        return ListUtil.isValidList(getInstance().response.trackerList);
    }
}

/*
 * Holds the latest options response as a shared singleton: a code, a message and a tree of
 * options, each with a key, a title, a child count and its own children. Each new instance
 * registers itself for clear-data notification, and clearing drops the singleton so the next
 * getInstance starts empty.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AWVOptionsModel implements ClearAllModelsListener {
    private static AWVOptionsModel _obj = null;
    public Response response = new Response();

    public static AWVOptionsModel getInstance() {
        if (_obj == null) {
            _obj = new AWVOptionsModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance; every later getInstance call returns obj until the data is
     * cleared.
     */
    public void setList(AWVOptionsModel obj) {
        _obj = obj;
    }
    /**
     * Blanks code and message on the current singleton before dropping it, so code still holding
     * the old reference sees empty strings.
     */
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    public AWVOptionsModel() {
        BaseActivity.addClearDataListener(this);
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<AWVOption> data;
    }
    public class AWVOption{
        @SerializedName("child_count")
        public int childCount=0;
        public String key;
        public String title;
        public ArrayList<AWVOption> children;
    }

    /**
     * Checks whether the option list is present
     * @return true if response.data is a valid, non-empty list
     */
    public boolean isValidData(){
       // Reads the singleton rather than this instance, so any instance answers for the current
       // shared response.
       return (
               (getInstance().response.data!=null && ListUtil.isValidList(getInstance().response.data)));
    }
}

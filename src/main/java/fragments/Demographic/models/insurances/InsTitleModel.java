/*
 * Keeps one shared subscriber title option list parsed from a response with a data list, a code
 * and a "msg" message. getInstance lazily creates an empty holder, setList installs a parsed
 * holder as the cached one and marks it loaded, and onClearData discards it so a later getInstance
 * starts from an empty holder. isDataValid examines the cached holder's list instead of the
 * receiver's.
 */
package fragments.Demographic.models.insurances;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Model for insurance subscriber title data handling
 *
 */
public class InsTitleModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;


    //--------------Cached List Data
    private static InsTitleModel _obj;

    public boolean isServiceDataLoaded;


    public Response response = new Response();

    private InsTitleModel() {  }


    //--------------Cached List Data
    public static InsTitleModel getInstance() {
        if (_obj == null) {
            _obj = new InsTitleModel();
        }

        return _obj;
    }

    public void setList(InsTitleModel listObj) {
        _obj = listObj;
        // The argument, now the cached holder, receives the loaded flag.
        listObj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    //--------------------------- Here goes the Getter/Setter etc (all link Model class)
    public boolean isDataValid() {
        return ListUtil.isValidArrayList( getInstance().response.data);
    }



    //--------------------------- Here goes the SubClass with member (all link Model class

    public static class Response {
        public ArrayList<Data> data;
        public String code;

        @SerializedName("msg")
        public String message;
    }

    public static class Data {

        public String id;

        @SerializedName("option_id")
        public String slug;

        public String title;
        public String active;
        public String notes;

        @Override
        public String toString() {
            // Title options are displayed by their title through TextUtils.getValidText.
            return TextUtils.getValidText(title);
        }
    }




}

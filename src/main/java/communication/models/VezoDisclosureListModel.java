/*
 * Holds the terms-and-conditions disclosure response in a lazily created shared instance, and each
 * instance registers itself for clearing when app data is wiped. setList swaps in a deserialized
 * object and marks it loaded. getTncText reads the first entry's text through getInstance and
 * falls back to "N/A" when the list or text is not valid. onClearData blanks the response code and
 * message and drops the shared instance, so the next getInstance builds a fresh, empty one.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class VezoDisclosureListModel implements ClearAllModelsListener {

    public Response response;

    public boolean isServiceDataLoaded;

    private static VezoDisclosureListModel _obj = null;

    public static VezoDisclosureListModel getInstance() {
        if (_obj == null) {
            _obj = new VezoDisclosureListModel();
        }
        return _obj;
    }

    public VezoDisclosureListModel() {
        response = new Response();
        // Registration happens in the constructor, so every instance created here or by setList's
        // caller becomes a clear-data listener.
        BaseActivity.addClearDataListener(this);
    }

    public void setList(VezoDisclosureListModel obj) {
        VezoDisclosureListModel._obj = obj;
        getInstance().isServiceDataLoaded = true;

    }


    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        isServiceDataLoaded = false;
        return true;
    }

    public String getTncText() {
        // Both getTncText and isValidData read through getInstance rather than this, so they
        // report on whichever object setList last installed.
        if (getInstance().isValidData()) {
            return getInstance().response.data.get(0).tncData.text;
        }
        return "N/A";
    }

    public boolean isValidData() {
       // Example: data holding one entry whose tncData.text is valid gives true; an empty list or
       // a null tncData gives false, and getTncText then returns "N/A".
       return ListUtil.isValidList(getInstance().response.data) && getInstance().response.isValidTncText();
    }


    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<VezoDisclosureTnc> data;

        public boolean isValidTncText(){
            // The checks run left to right, so each later get(0) or field access happens only
            // after the earlier checks pass.
            return ListUtil.isValidList(data) && data.get(0) !=null && data.get(0).tncData !=null
                    && TextUtils.isValidValues(data.get(0).tncData.text);
        }

    }

    public class VezoDisclosureTnc {
        @SerializedName("TermsCondition")
        public VezoTncData tncData;
    }

    public class VezoTncData {
        public String id;
        public String type;
        public String title;
        public String text;
    }
}

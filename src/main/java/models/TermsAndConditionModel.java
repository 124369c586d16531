/*
 * Holds the current terms-and-conditions response as a lazily created shared instance and splits
 * its entries into one acknowledgment text and the remaining terms. getInstance builds an empty
 * instance on first use, setList swaps in a loaded one, and onClearData drops it so the next
 * getInstance starts empty again. The query methods read through getInstance rather than this, so
 * they report on whichever instance is current.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class TermsAndConditionModel implements ClearAllModelsListener {
    private static TermsAndConditionModel _obj;
    private static final String ACK_TEXT = "Acknowledgment";
    public Response response;

    public TermsAndConditionModel() {
        response = new Response();
        // Registering each new instance lets the app-wide clear reset this shared instance.
        BaseActivity.addClearDataListener(this);
    }

    public static TermsAndConditionModel getInstance() {
        if (_obj == null)
            _obj = new TermsAndConditionModel();

        return _obj;
    }

    public void setList(TermsAndConditionModel _obj) {
        TermsAndConditionModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        boolean isValid = false;
        // Response sets no default list, so on a fresh instance data is null and this stays false
        // until setList installs a loaded response.
        if (getInstance().response.data != null && !getInstance().response.data.isEmpty()) {
            isValid = true;
        }
        return isValid;
    }

    public String getAcknowledgmentText() {
        String text = "";
        if (isValidData()) {
            for (Terms data : getInstance().response.data) {
                // Titles are compared without regard to case. If several entries carry the
                // acknowledgment title, the last one wins. If none does, the empty string is
                // returned.
                if (data.title.equalsIgnoreCase(ACK_TEXT)) {
                    text = data.text;
                }
            }
        }

        return text;
    }

    public ArrayList<Terms> getFilteredList() {
        ArrayList<Terms> array = new ArrayList<>();
        for (TermsAndConditionModel.Terms list : getInstance().response.data) {
            // Keeps every entry whose title is not the acknowledgment, in the original order.
            if (!list.title.equalsIgnoreCase(ACK_TEXT)) {
                array.add(list);
            }
        }
        return array;
    }

    public class Response {
        public String code;
        public ArrayList<Terms> data;
        @SerializedName("msg")
        public String message;
    }

    public class Data {
        public String text;
        public String title;
    }

    public class Terms implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String text;
        public String title;
        public String type;

    }

}

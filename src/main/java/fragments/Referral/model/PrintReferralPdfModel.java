/*
 * Singleton holding the response of a call whose data value is a uuid string. Each construction
 * registers the object with BaseActivity so a global clear drops it, and setList swaps in a
 * replacement instance.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class PrintReferralPdfModel implements ClearAllModelsListener {
    private static PrintReferralPdfModel instance;

    public Response response = new Response();

    public PrintReferralPdfModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PrintReferralPdfModel getInstance() {
        if (instance == null) {
            instance = new PrintReferralPdfModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(PrintReferralPdfModel o) {
        instance = o;
    }

    public class Response {
        public String code;

        /**
         * Gson fills this field from the JSON key data, not uuid.
         */
        @SerializedName("data")
        public String uuid;

        public String msg;
    }
}

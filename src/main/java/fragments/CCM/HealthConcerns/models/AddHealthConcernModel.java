/*
 * Holds the health concern being added or edited as a process-wide singleton. HealthConcernService
 * reads it to build the save request, and the server's reply is parsed into it. onClearData drops
 * the instance so the next getInstance starts empty, and setList swaps in a parsed object.
 */
package fragments.CCM.HealthConcerns.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class AddHealthConcernModel implements ClearAllModelsListener, Serializable {

    public String id;
    public String healthStatus;
    public String date;
    public ArrayList<ConcernDataModel.Concern> concerns;

    private static AddHealthConcernModel instance = null;
    public Response response = new Response();

    private AddHealthConcernModel() {
    }

    public static AddHealthConcernModel getInstance() {
        if (instance == null) {
            instance = new AddHealthConcernModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Reads from the singleton, not from this object. If response.data is null this throws, so
     * check isValidData first.
     */
    public String getId() {
        return TextUtils.getValidText(getInstance().response.data.id);
    }


    public void setList(AddHealthConcernModel obj) {
        instance = obj;
    }

    public boolean isValidData() {
        return (this.response.data != null);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public class Data {
        public String id;
    }

    public String getDate() {
        // Converts the singleton's date, not this object's, to server format through
        // DateTimeUtil.getServerDate.
        return DateTimeUtil.getServerDate(getInstance().date);
    }
}

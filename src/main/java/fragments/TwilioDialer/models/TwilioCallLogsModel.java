/*
 * Holds the parsed call-log response as a lazily created shared instance, with a flag recording
 * whether the service data has been loaded. Gson fills the nested Response and CallData types,
 * mapping the snake_case JSON keys onto camelCase fields. Clearing drops the shared instance, so
 * the next getInstance call starts from an empty Response.
 */
package fragments.TwilioDialer.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TwilioCallLogsModel {

    private static final long serialVersionUID = 1L;

    private static TwilioCallLogsModel instance;
    public Response response = new Response();
    public boolean isServiceDataLoaded = false;
    private TwilioCallLogsModel() {
    }

    public static TwilioCallLogsModel getInstance() {
        if (instance == null) {
            instance = new TwilioCallLogsModel();
        }
        return instance;
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Swaps the shared instance for the given one, for example one just parsed from the service.
     */
    public void setList(TwilioCallLogsModel photoListModel) {
        instance = photoListModel;
    }

    /**
     * Checks the shared instance rather than this object, so it answers for whichever instance
     * getInstance currently returns; a null or empty list gives false.
     */
    public boolean isDataValid() {
        return TwilioCallLogsModel.getInstance().response.data != null && !TwilioCallLogsModel.getInstance().response.data.isEmpty();
    }

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<CallData> data;

    }

    public class CallData {

        public String id;
        public String title;
        public String duration;
        public String reason;
        public String created;
        public String number;
        public String linked;
        @SerializedName("call_sid")
        public String callSid;

        @SerializedName("call_direction")
        public String callDirection;
        @SerializedName("from_number")
        public String fromNumber;
        @SerializedName("to_number")
        public String toNumber;
        @SerializedName("from_name")
        public String fromName;
        @SerializedName("to_name")
        public String toName;

    }
}

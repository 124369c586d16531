package fragments.VoiceMessage.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to posting a fax into a voice message thread. data.recordId is the patient the fax was
 * filed to, if any.
 */
public class AttachFaxToTwilioMessageModel {

    private static AttachFaxToTwilioMessageModel instance;

    public Response response = new Response();

    public static AttachFaxToTwilioMessageModel getInstance() {
        if (instance == null) {
            instance = new AttachFaxToTwilioMessageModel();
        }
        return instance;
    }

    public void setList(AttachFaxToTwilioMessageModel obj) {
        instance = obj;
    }

    public boolean isDataValid() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public static class Data {
        public String recordId;
    }
}

package communication.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the active-calls request for a chat.
 */
public class ConferenceCallStatusModel {
    public Response response;

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
    }
}

/*
 * Holds the attachment reply, a code, a message, a header and a list of sections, in a shared
 * instance. setList replaces that instance with a given object and marks it loaded, so
 * isServiceDataLoaded tells whether a parsed reply has been stored; this class registers no
 * clear-data listener.
 */
package models.inbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxAttachmentModel implements Serializable {
    public boolean isServiceDataLoaded;
    public Response response = new Response();
    private static InboxAttachmentModel _obj;
    private static final long serialVersionUID = 1L;

    public static InboxAttachmentModel getInstance() {
        if (_obj == null)
            _obj = new InboxAttachmentModel();
        return _obj;
    }

    public void setList(InboxAttachmentModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    public static class Header {
        public String code;
        public String codeSystemName;
        public String displayName;
    }

    public static class Data {
        public Header header = new Header();
        public ArrayList<InboxAttachmentSection> sections = new ArrayList<>();

    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }
}

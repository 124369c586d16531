/*
 * Holds an attachment reply whose data is a single string instead of structured sections, in a
 * shared instance. setList swaps in a parsed object and sets isServiceDataLoaded on it; the flag
 * stays false on instances made by getInstance.
 */
package models.inbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InboxAttachmentXmlModel implements Serializable {
    public boolean isServiceDataLoaded;
    private static final long serialVersionUID = 1L;
    private static InboxAttachmentXmlModel _obj;
    public Response response = new Response();

    public static InboxAttachmentXmlModel getInstance() {
        if (_obj == null)
            _obj = new InboxAttachmentXmlModel();
        return _obj;
    }

    public void setList(InboxAttachmentXmlModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public String data;
    }
}

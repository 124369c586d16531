/*
 * Holds the shared response of saving a document, whose data is an AttachmentDataModel.LWPDetails
 * record. It is Serializable and does not register for clear-data, so only setList replaces the
 * shared instance once it is built.
 */
package fragments.DirectMessaging.Models;

import com.google.gson.annotations.SerializedName;

import fragments.TaskAndAlert.models.AttachmentDataModel;

import java.io.Serializable;

public class SaveDocModel implements Serializable {
    private static SaveDocModel instance;

    public Response response;

    public SaveDocModel() {
        response = new Response();
    }

    public static SaveDocModel getInstance() {
        if (instance == null)
            instance = new SaveDocModel();
        return instance;
    }

    public void setList(SaveDocModel obj) {
        instance = obj;
    }

    public class Response implements Serializable {
        @SerializedName("msg")
        public String message;
        public String code;
        public AttachmentDataModel.LWPDetails data;
    }
}

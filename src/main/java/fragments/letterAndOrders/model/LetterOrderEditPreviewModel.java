/*
 * Holds a single letter or order record as one shared instance, which getInstance creates on first
 * use and setList replaces with each parsed response. Data carries the same row fields as
 * LetterOrderModel.Data but arrives as one object instead of a list. It is Serializable, so it can
 * be passed where Java serialization is required.
 */
package fragments.letterAndOrders.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LetterOrderEditPreviewModel {
    private static LetterOrderEditPreviewModel _obj = null;

    public static LetterOrderEditPreviewModel getInstance() {
        if (_obj == null) {
            _obj = new LetterOrderEditPreviewModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance, and the receiver is not modified, so readers must call
     * getInstance again to see the new record.
     */
    public void setList(LetterOrderEditPreviewModel obj) {
        _obj = null;
        _obj = obj;
    }
    @SerializedName("response")
    public Response response;

    public static class Response {
        @SerializedName("code")
        public Integer code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;
    }
    public static class Data implements Serializable{
        public String id;
        @SerializedName("practice_id")
        public String practiceId;
        public String pid;
        public String uuid;
        @SerializedName("template_id")
        public String templateId;
        @SerializedName("document_id")
        public String documentId;
        @SerializedName("template_name")
        public String templateName;
        @SerializedName("template_header")
        public String templateHeader;
        @SerializedName("template_type")
        public String templateType;
        /**
         * Signing state arrives as a number, unlike the string-typed ids and names around it.
         */
        @SerializedName("is_signed")
        public Integer isSigned;
        @SerializedName("sign_by")
        public String signBy;
        @SerializedName("sign_on")
        public String signOn;
        @SerializedName("printed_by")
        public String printedBy;
        @SerializedName("printed_on")
        public String printedOn;
        public String template;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String updated;
        public String created;
        }

    /**
     * Tests data on the shared instance; response must be non-null first or this throws
     * NullPointerException.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }
}

/*
 * Holds a list of letter and order records as one shared instance: getInstance creates it on first
 * use and setList swaps in each newly parsed response. Each Data row carries template, signing and
 * printing details plus a local isChecked flag. Its toString yields a "<template> by <creator>"
 * label.
 */
package fragments.letterAndOrders.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class LetterOrderModel {
    private static LetterOrderModel _obj = null;

    public static LetterOrderModel getInstance() {
        if (_obj == null) {
            _obj = new LetterOrderModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance without touching the receiver.
     */
    public void setList(LetterOrderModel obj) {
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
        public ArrayList<Data>data;
    }
    public static class Data{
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
        @Expose(serialize = false, deserialize = false)
        public boolean isChecked;
        @SerializedName("print_count")
        public String printCount;
        /**
         * Builds the label by concatenation: for example, templateName "Referral" and createdBy
         * "Admin" give "Referral by Admin". A null part becomes the text "null" before
         * TextUtils.getValidText sees it.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(templateName+" by "+createdBy);
        }
    }

    /**
     * Delegates to ListUtil.isValidArrayList on the shared instance's data; response must be set
     * first.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }
}

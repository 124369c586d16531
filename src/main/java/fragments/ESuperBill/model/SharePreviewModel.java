/*
 * Holds the share-preview response as one swappable static instance, with Gson mapping the JSON
 * keys "msg", "html", "pdf", "share_hash" and "share_link" onto the nested classes.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

public class SharePreviewModel {

    public Response response;

    private static SharePreviewModel instance;

    public static SharePreviewModel getInstance() {
        if (instance == null) {
            instance = new SharePreviewModel();
        }
        return instance;
    }

    /**
     * Replaces the static instance rather than copying fields into this object, so later
     * getInstance() calls see the new model.
     */
    public void setList(SharePreviewModel model) {
        instance = model;
    }

    /**
     * Checks go through getInstance() rather than this, so the answer always reflects whatever
     * setList stored last, even when called on an older object.
     */
    private boolean isValidData() {
        return (getInstance().response != null) && (getInstance().response.data!=null);
    }

    /**
     * True only when response, data and pdfData are all non-null; htmlData is not checked.
     */
    public boolean isValidShareData() {
        return isValidData() && (getInstance().response.data.pdfData != null);
    }

    public static class Response {
        public String code;
        public Data data;

        @SerializedName("msg")
        public String message;
    }

    public static class Data {

        @SerializedName("html")
        public HtmlData htmlData;

        @SerializedName("pdf")
        public PdfData pdfData;
    }

    public static class PdfData{

        public String title, uuid;

        @SerializedName("share_hash")
        public String shareHash;

        @SerializedName("share_link")
        public String shareLink;
    }

    public static class HtmlData {

        public String title;

        @SerializedName("share_hash")
        public String shareHash;

        @SerializedName("share_link")
        public String shareLink;
    }
}

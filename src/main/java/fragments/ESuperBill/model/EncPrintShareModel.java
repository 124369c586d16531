/*
 * Caches a response carrying PDF details (title and uuid) in a shared instance that setList
 * replaces. isValidShareData is the single public check: it requires response, data, the pdf block
 * and a non-blank uuid, all read through getInstance().
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class EncPrintShareModel {

    private static EncPrintShareModel instance;

    public EncPrintShareModel() {
    }

    public static EncPrintShareModel getInstance() {
        if (instance == null) {
            instance = new EncPrintShareModel();
        }
        return instance;
    }

    public void setList(EncPrintShareModel obj) {
        instance = obj;
    }

    public Response response;

    /**
     * Private; outside callers rely on isValidShareData, which adds the pdf and uuid checks.
     */
    private boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isValidShareData() {
        return getInstance().isValidData() && getInstance().response.data.pdfData != null && TextUtils.isTextValid(getInstance().response.data.pdfData.uuid);
    }

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    public static class Data {
        @SerializedName("pdf")
        public PdfData pdfData;
    }

    public static class PdfData {
        public String title;
        public String uuid;
    }

}

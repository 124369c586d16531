/*
 * Caches the parsed document-review reply as a lazily created singleton. setList installs the
 * given parsed model as the singleton itself. onClearData drops the singleton, so the next
 * getInstance starts with a null response.
 */
package fragments.Documents.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DocReviewsModel implements Serializable, ClearAllModelsListener {

    public Response response;
    private static DocReviewsModel instance;

    public static DocReviewsModel getInstance() {
        if (instance == null) {
            instance = new DocReviewsModel();
        }
        return instance;
    }

    public void setList(DocReviewsModel model) {
        instance = model;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public static class Response {
        public String message;
        public String code;

        /**
         * Gson fills this list from the JSON key data.
         */
        @SerializedName("data")
        public ArrayList<Review> reviewList = new ArrayList<>();

    }

    public static class Review {
        public String pid;
        public String comment;

        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("comment_by")
        public String commentBy;

        @SerializedName("doc_id")
        public String docId;
    }

    /**
     * True only when the singleton has a response and its review list is valid.
     */
    public boolean isValidReviewList() {
        return DocReviewsModel.getInstance().response != null && ListUtil.isValidArrayList(DocReviewsModel.getInstance().response.reviewList);
    }
}

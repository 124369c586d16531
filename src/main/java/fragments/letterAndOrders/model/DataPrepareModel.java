/*
 * Wraps a share-data response whose meta section carries one transaction and the person who shared
 * it, and turns that transaction into a ShDataTransactionModel. The object is kept as a shared
 * instance: setList stores a deserialized response, isValidData and getShareDataTransaction read
 * it through getInstance, and setDataTransactionModel builds on both. setList must be called with
 * a parsed response before the readers, since they dereference response.
 */
package fragments.letterAndOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.sharedData.models.ShDataDetailModel;
import fragments.CCM.sharedData.models.ShDataTransactionModel;

import java.util.ArrayList;

public class DataPrepareModel {
    private static DataPrepareModel _obj = null;

    public static DataPrepareModel getInstance() {
        if (_obj == null) {
            _obj = new DataPrepareModel();
        }
        return _obj;
    }

    /**
     * Swaps the whole shared instance; the old object is dropped, not merged.
     */
    public void setList(DataPrepareModel obj) {
        _obj = null;
        _obj = obj;
    }
    @SerializedName("response")
    public Response response;

    /**
     * Only meta is tested, so a response whose meta lacks ShareDataTransaction still counts as
     * valid, and getShareDataTransaction then returns null.
     */
    public boolean isValidData(){
        return getInstance().response.meta!=null;
    }

    public ShareDataTransaction getShareDataTransaction() {
        if (getInstance().isValidData())
            return getInstance().response.meta.shareDataTransaction;
        else
            return null;
    }

    /**
     * Copies five fields of the current transaction into a new model and returns an empty model
     * rather than null when there is no transaction. detailList gets the same list reference as
     * details, so an edit to one shows in the other.
     */
    public ShDataTransactionModel setDataTransactionModel() {
        ShDataTransactionModel _dataModel = new ShDataTransactionModel();
        if (getShareDataTransaction() != null) {
            _dataModel.id = getShareDataTransaction().id;
            _dataModel.pid = getShareDataTransaction().pid;
            _dataModel.batchId = getShareDataTransaction().batchId;
            _dataModel.detailList = getShareDataTransaction().details;
            _dataModel.fileUuid = getShareDataTransaction().fileUuid;
        }
        return _dataModel;
    }

    public static class Response {
        public String code;
        public String msg;
        public Meta meta;
        /**
         * Unlike the list models, data here is a plain string; the structured payload sits in
         * meta.
         */
        public String data;
    }
    public static class SharedBy {
        public String fname;
        public String mname;
        public String lname;
    }
    public static class Detail {
        public String uuid;
        public String type;
        public String content;
        @SerializedName("file_name")
        public String fileName;
        @SerializedName("file_type")
        public String fileType;
        @SerializedName("page_count")
        public Integer pageCount;
        @SerializedName("file_size")
        public Integer fileSize;
    }

    public static class ShareDataTransaction {
        public String id;
        @SerializedName("batch_id")
        public String batchId;
        public String pid;
        @SerializedName("share_information")
        public String shareInformation;
        @SerializedName("practice_id")
        public String practiceId;
        public String status;
        @SerializedName("html_content")
        public String htmlContent;
        @SerializedName("file_uuid")
        public String fileUuid;
        public String filesize;
        @SerializedName("page_count")
        public String pageCount;
        public String failed;
        @SerializedName("failed_reason")
        public String failedReason;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String updated;
        public String created;
        public ArrayList<ShDataDetailModel> details;

    }

    public static class Meta {
        @SerializedName("ShareDataTransaction")
        public ShareDataTransaction shareDataTransaction;
        @SerializedName("SharedBy")
        public SharedBy sharedBy;
    }

}

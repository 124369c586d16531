/*
 * Holds the parsed review-of-systems form response as a lazily created singleton. It contains the
 * list of ROSData entries, miscellaneous record data, provider review info, metadata with the
 * record id, and the option lists for each history field. Creating the instance registers it with
 * BaseActivity so onClearData can discard it, and setList swaps in another instance. The validity
 * helpers read the current singleton rather than the receiver, so they follow any replacement made
 * by setList.
 */
package fragments.ReviewOfSystems.ROS.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ROSDataModel  implements ClearAllModelsListener {

    public Response response = new Response();
    private static ROSDataModel _instance;
    /**
     * Passes only when the text left after TextUtils.getFormatText is non-empty.
     */
    public boolean isValidFieldData(String fieldData) {
        return !TextUtils.getFormatText(fieldData).isEmpty();
    }

    /**
     * static method to create instance of Singleton class
     */
    public static ROSDataModel getInstance() {
        if (_instance == null) {
            _instance = new ROSDataModel();
        }
        return _instance;
    }

    private ROSDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(ROSDataModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        /**
         * Data starts non-null, so callers can reach dataList and formData before a response is
         * parsed into this object.
         */
        public Data data = new Data();
        public ROSMeta meta;

    }

    public class ROSMeta {
        @SerializedName("ros_id")
        public String rosId;

        @SerializedName("reviewed_by_provider")
        public String reviewedByProvider;
    }

    /**
     * Requires a non-empty entry list as well as a misc record with a valid date; a date alone
     * with no entries gives false.
     */
    public boolean isValidDate() {
        return (ROSDataModel.getInstance().isValidData() && ROSDataModel.getInstance().response.data.miscData != null && TextUtils.isValidValues(ROSDataModel.getInstance().response.data.miscData.date));
    }

    /**
     * Unlike the other checks, this one needs no entries: a meta block with a valid rosId is
     * enough.
     */
    public boolean isValidROSId() {
        return (ROSDataModel.getInstance().response.data != null && ROSDataModel.getInstance().response.meta != null && TextUtils.isValidValues(ROSDataModel.getInstance().response.meta.rosId));
    }

    /**
     * Never returns null. Without valid data it returns a fresh empty ROSHistoryData; otherwise it
     * returns the child's own object, so edits to the result change the child in place.
     */
    public ROSData.ROSHistoryData getHistoryData(ROSData.ROSChild childData, int parentPos) {
        ROSData.ROSHistoryData childHistoryData = new ROSData.ROSHistoryData();
        if(isValidData() && isValidRChildHistoryData(childData, parentPos)) {
            childHistoryData = childData.childHistoryData;
        }
        return childHistoryData;
    }

    public class Data {
        @SerializedName("list")
        public ArrayList<ROSData> dataList = new ArrayList<>();

        @SerializedName("ros_data")
        public ROSMiscData miscData;

        @SerializedName("reviewed_by_provider")
        public String reviewedByProvider;

        @SerializedName("form_data")
        public ReviewFormData formData = new ReviewFormData();

        /**
         * Falls back to "" when miscData is absent or its encounter is not valid; getDateTime does
         * the same for the date.
         */
        public String getEncounterId() {
            String encounterId = "";
            if (miscData  != null && TextUtils.isValidValues(miscData.encounter)) {
                encounterId = miscData.encounter;
            }
            return encounterId;
        }

        public String getDateTime() {
            String dateTime = "";
            if (miscData  != null && TextUtils.isValidValues(miscData.date)) {
                dateTime = miscData.date;
            }
            return dateTime;
        }
    }

    public boolean isValidData() {
        return (ROSDataModel.getInstance().response.data != null && ListUtil.isValidList(ROSDataModel.getInstance().response.data.dataList));
    }

    public boolean isValidChildItemData(ROSData rosData) {
        return  (rosData != null && rosData.childList != null && !rosData.childList.isEmpty());
    }

    /**
     * An item counts when either its id or its title is non-empty, e.g. an empty id with the title
     * Mild passes.
     */
    public boolean isValidChildData(ROSFormItem item) {
        return  (item != null && ((item.id != null && !item.id.isEmpty()) || (item.title != null && !item.title.isEmpty())));
    }

    /**
     * parentPos must be a valid index into dataList, or ArrayList.get throws. The parent at that
     * index must have children, and childData must carry history.
     */
    public boolean isValidRChildHistoryData(ROSData.ROSChild childData, int parentPos) {
        return (isValidData() && isValidChildItemData(ROSDataModel.getInstance().response.data.dataList.get(parentPos))
                && childData != null && childData.childHistoryData != null);
    }

    public boolean isValidReviewedByProvider() {
        return (isValidData() && TextUtils.isValidValues(ROSDataModel.getInstance().response.data.reviewedByProvider));
    }

    /**
     * Lists of ROSFormItem for each history field, keyed by the JSON names. Each starts empty, so
     * a missing key leaves an empty list.
     */
    public class ReviewFormData {
        @SerializedName("expiry_unit")
        public ArrayList<ROSFormItem> expiryUnit = new ArrayList<>();
        public ArrayList<ROSFormItem> status = new ArrayList<>();
        public ArrayList<ROSFormItem> severity = new ArrayList<>();
        public ArrayList<ROSFormItem> pattern = new ArrayList<>();
        public ArrayList<ROSFormItem> course = new ArrayList<>();
        public ArrayList<ROSFormItem> frequency = new ArrayList<>();
        public ArrayList<ROSFormItem> radiation = new ArrayList<>();
        public ArrayList<ROSFormItem> context = new ArrayList<>();
        public ArrayList<ROSFormItem> character = new ArrayList<>();

        @SerializedName("aggrevated_by")
        public ArrayList<ROSFormItem> aggrevatedBy = new ArrayList<>();

        @SerializedName("relieved_by")
        public ArrayList<ROSFormItem> relievedBy = new ArrayList<>();
    }

    /**
     * One ROSFormItem per history field, named like ReviewFormData's lists plus duration. These
     * are held on the model itself, not inside the response.
     */
    public ROSFormItem duration;
    public ROSFormItem status;
    public ROSFormItem severity;
    public ROSFormItem pattern;
    public ROSFormItem course;
    public ROSFormItem radiation;
    public ROSFormItem frequency;
    public ROSFormItem context;
    public ROSFormItem character;
    public ROSFormItem aggrevatedBy;
    public ROSFormItem relievedBy;
}

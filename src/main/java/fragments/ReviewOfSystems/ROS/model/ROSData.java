/*
 * Maps one review-of-systems entry from JSON through Gson names: its title, review choice, normal
 * value, optional history details and child entries. ROSHistoryData groups free-text and id/title
 * history fields and reports whether any of them is filled. ROSChild carries the same kind of
 * history for a child entry.
 */
package fragments.ReviewOfSystems.ROS.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;

public class ROSData {
    private static final long serialVersionUID = 1L;

    public String title;
    public String values;
    public String id;
    @SerializedName("review")
    public String reviewOption;
    public String comments;

    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("normal")
    public String normalVal;
    public boolean isSelected;
    public String oldOptionValue;

    @SerializedName("history_data")
    public ROSHistoryData parentHistoryData;

    @SerializedName("child")
    public ArrayList<ROSChild> childList = new ArrayList<>();
    /**
     * Returns true at the first non-null item whose title passes TextUtils.isValidValues. An item
     * with only an id does not count, and a null or empty argument list gives false.
     */
    private static boolean isAnyRosFormItemValid(ROSFormItem... formItems) {
        if (formItems != null && formItems.length > 0) {
            for (ROSFormItem item : formItems) {
                if (item != null && TextUtils.isValidValues(item.title)) {
                    return true;
                }
            }
        }
        return false;
    }
    public static class ROSHistoryData {
        public String onset;

        @SerializedName("duration_unit")
        public String durationUnit;

        public String location;

        @SerializedName("precipitated_by")
        public String precipitatedBy;

        @SerializedName("associated_with")
        public String associatedWith;

        @SerializedName("previous_history")
        public String previousHistory;

        // ROSFormItem fields carry an id and a title
        public ROSFormItem duration;
        public ROSFormItem radiation;
        public ROSFormItem pattern;
        public ROSFormItem severity;
        public ROSFormItem status;
        public ROSFormItem course;
        public ROSFormItem frequency;
        public ROSFormItem context;
        public ROSFormItem character;

        @SerializedName("aggrevated_by")
        public ROSFormItem aggravatedBy;

        @SerializedName("relieved_by")
        public ROSFormItem relievedBy;

        public boolean isDataExist() {
            // True when any text field or any titled form item is present. For example, if only
            // severity has a valid title, the result is true even though every text field is null.
            if (TextUtils.isAnyValidValues( previousHistory, onset, durationUnit, location, precipitatedBy, associatedWith) ||
                    // check Object items
                    (isAnyRosFormItemValid(duration, status, severity, pattern, course, radiation, frequency, context, character, aggravatedBy, relievedBy)) ) {
                return true;
            }
            return false;
        }
    }

    public static class ROSChild implements Serializable  {
        private static final long serialVersionUID = 1L;
        public String id;

        @SerializedName("parent_id")
        public String parentId;
        public String title;
        public String review;
        public boolean selected;

        @SerializedName("history_data")
        public ROSHistoryData childHistoryData;

        /**
         * Null history counts as no data, so this does not throw for a child without history_data.
         */
        public boolean childDataExist() {
            return  (childHistoryData != null && childHistoryData.isDataExist());
        }
    }
}

/*
 * Holds one shared order-template detail reply: calculation, priority, frequency and description
 * fields plus a nested Question block. It is created lazily, replaced by setOrderTemplateList and
 * dropped on clear-data.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class OrderTemplateData implements ClearAllModelsListener {

    @Override
    public boolean onClearData() {
        // Only the static slot is cleared; a caller still holding the old object keeps its data.
        instance = null;
        return true;
    }

    private static OrderTemplateData instance;
    public Response response = new Response();

    private OrderTemplateData() {
        BaseActivity.addClearDataListener(this);
    }

    public static OrderTemplateData getInstance() {
        if (instance == null) {
            instance = new OrderTemplateData();
        }

        return instance;
    }

    public void setOrderTemplateList(OrderTemplateData obj) {
        instance = obj;
    }


    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Data and its Question start as empty objects, so reading a field on a fresh instance
         * gives null instead of throwing.
         */
        public Data data = new Data();
    }

    public class Data {
        public String calculation_type;
        public String comment;
        public String starting;
        public String priority;
        public String calculation_number;
        public String description;
        public String frequency;
        public Question question = new Question();
    }

    /**
     * Every answer is kept as the raw string sent, so callers compare text rather than booleans.
     */
    public class Question {
        public String isolation;
        public String telemetry;
        public String reason_for_order;
        public String is_pregnant;
        public String radiologist_edit_rights;
    }
}

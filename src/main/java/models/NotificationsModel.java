/*
 * Holds one shared copy of an alert list reply whose data block nests a list of Alert wrappers
 * next to page and total fields. setList replaces the copy wholesale, and it is dropped on
 * clear-data.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NotificationsModel implements ClearAllModelsListener {


    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Data and its meta list start non-null, so isValidData on a fresh instance returns false
         * instead of throwing.
         */
        @SerializedName("data")
        public Data data = new Data();
    }

    public class Data {

        @SerializedName("meta")
        public ArrayList<Meta> meta = new ArrayList<Meta>();

        @SerializedName("page")
        public String page;

        @SerializedName("total")
        public String total;
    }

    public class Meta {

        @SerializedName("Alert")
        public Alert alert = new Alert();

    }

    public class Alert {

        public String id;
        public String message;
        public String created;
        public String patient_name;
        public String pid;
        /**
         * Boxed Integer, so a missing unread field stays null, and unboxing it without a check
         * would throw.
         */
        public Integer unread;

    }


    private static NotificationsModel _obj;
    public Response response = new Response();

    private NotificationsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static NotificationsModel getInstance() {
        if (_obj == null) {
            _obj = new NotificationsModel();
        }

        return _obj;
    }

    public void setList(NotificationsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only when the shared instance's meta list holds at least one entry; reads the
     * singleton, not the receiver.
     */
    public boolean isValidData(){
        return getInstance().response.data.meta != null && !getInstance().response.data.meta.isEmpty();
    }
}

/*
 * Keeps three shared copies of a notification list reply (all, read and unread), each built lazily
 * by its own getter and reset together by onClearData. Fetched pages are stored with the set
 * methods or added with the append methods, which skip items already held. When only the full list
 * is present, updateReadOrUnreadLocally splits it into the read and unread copies by each alert's
 * unread flag, so those views can be filled without another request.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class NotificationModel implements ClearAllModelsListener {


    public class Response {

        @SerializedName("msg")
        public String message;

        public String code;

        public ArrayList<Data> data;

        public Meta meta;
    }


    public class User {
        @SerializedName("fname")
        public String firstName;

        @SerializedName("lname")
        public String lastName;
    }

    public class Notification implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String type;
        public String object;
        public String object_id;
        public String sender_name;
        public String patient_name;
        public String message;
        public String created;
        public String unread;


        @SerializedName("practice_id")
        public String practiceId;

        @SerializedName("User")
        public User user;

        @SerializedName("full_name")
        public String fullName;

        /**
         * Prefers full_name; if TextUtils.isTextValid rejects it, falls back to patient_name
         * passed through TextUtils.getValidText.
         */
        public String getFullName() {
            String name = fullName;
            if (!TextUtils.isTextValid(name)) {
                name = TextUtils.getValidText(patient_name);
            }

            return name;
        }
    }


    public class Meta {
        public int total;
        public int limit;
        public String page;
    }

    public class Data {

        @SerializedName("Alert")
        public Notification Alert;

        @SerializedName("Patient")
        public Patient patient;
    }


    private static NotificationModel _allInstance;
    private static NotificationModel _readInstance;
    private static NotificationModel _unReadInstance;
    /**
     * Starts with a null data list; the append and split paths create the read and unread lists on
     * demand, but never the all list.
     */
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public NotificationModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static NotificationModel getallInstance() {
        if (_allInstance == null) {
            _allInstance = new NotificationModel();
        }

        return _allInstance;
    }

    public static NotificationModel getReadInstance() {
        if (_readInstance == null) {
            _readInstance = new NotificationModel();
        }

        return _readInstance;
    }

    public static NotificationModel getUnReadInstance() {
        if (_unReadInstance == null) {
            _unReadInstance = new NotificationModel();
        }

        return _unReadInstance;
    }

    /**
     * Sets isServiceDataLoaded on the receiver, not on _obj, which becomes the stored all-list
     * instance.
     */
    public void setAllList(NotificationModel _obj) {
        _allInstance = _obj;
        isServiceDataLoaded = true;
    }

    public void setReadList(NotificationModel _obj) {
        _readInstance = _obj;
    }

    public void setUnReadList(NotificationModel _obj) {
        _unReadInstance = _obj;
    }

    /**
     * Needs the stored all-list instance and both data lists to be non-null. Data does not
     * override equals, so contains only treats the very same object already in the list as a
     * duplicate.
     */
    public void appendAllList(NotificationModel _obj) {


        for (Data data : _obj.response.data) {
            if (!_allInstance.response.data.contains(data)) {
                _allInstance.response.data.add(data);
            }

        }

    }

    public void appendReadList(NotificationModel _obj) {


        // Creates the read list first so appendReadItem can add to it; if no read instance exists
        // yet, both steps do nothing.
        initReadData();

        for (Data data : _obj.response.data) {
            appendReadItem(data);
        }

    }

    private void initReadData() {

        if (_readInstance != null && _readInstance.response.data == null)
            _readInstance.response.data = new ArrayList<>();

    }

    private void initUnreadData() {

        if (_unReadInstance != null && _unReadInstance.response.data == null)
            _unReadInstance.response.data = new ArrayList<>();

    }

    public void appendUnReadList(NotificationModel _obj) {

        initUnreadData();

        for (Data data : _obj.response.data) {
            appendUnreadItem(data);
        }

    }

    @Override
    public boolean onClearData() {
        _allInstance = null;
        _readInstance = null;
        _unReadInstance = null;
        return true;
    }

    /**
     * Runs only when the all list has data and both the read and unread lists are empty, so lists
     * already filled from the service are not mixed with derived ones.
     */
    public void updateReadOrUnreadLocally() {

        // Calling the getters here creates the read and unread instances, which the init and
        // append helpers below need because they read the static fields directly.
        if (!getUnReadInstance().isValidUnReadData() && !getReadInstance().isValidReadData() && getallInstance().isValidAllData()) {

            initUnreadData();
            initReadData();

            for (Data data : getallInstance().response.data) {

                // Bypass NULL // 
                if (data.Alert == null) continue;

                Notification alert = data.Alert;

                // An unread value of "1", in any case, goes to unread, and any other text goes to
                // read; a null value would make this call throw.
                if (alert.unread.equalsIgnoreCase("1")) {
                    appendUnreadItem(data);
                } else {
                    appendReadItem(data);
                }
            }
        }
    }

    private void appendReadItem(Data item) {

        if (_readInstance != null && !_readInstance.response.data.contains(item)) {
            _readInstance.response.data.add(item);
        }
    }

    private void appendUnreadItem(Data item) {
        if (_unReadInstance != null && !_unReadInstance.response.data.contains(item)) {
            _unReadInstance.response.data.add(item);
        }
    }

    /**
     * Validity is decided by ListUtil.isValidList, and all three checks read the shared instances
     * rather than the receiver.
     */
    private boolean isValidAllData() {
        return ListUtil.isValidList(getallInstance().response.data);
    }

    public boolean isValidReadData() {
        return ListUtil.isValidList(getReadInstance().response.data);
    }

    public boolean isValidUnReadData() {
        return ListUtil.isValidList(getUnReadInstance().response.data);
    }
}

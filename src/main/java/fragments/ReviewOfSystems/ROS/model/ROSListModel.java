/*
 * Holds the parsed list of saved review records as a lazily created singleton; each record has an
 * id, a date and its saved entries. The constructor registers with BaseActivity, so onClearData
 * drops the instance and the next getInstance builds a new one. setList swaps in another instance.
 */
package fragments.ReviewOfSystems.ROS.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ROSListModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static ROSListModel _instance;

    /**
     * static method to create instance of Singleton class
     */
    public static ROSListModel getInstance() {
        if (_instance == null) {
            _instance = new ROSListModel();
        }
        return _instance;
    }

    private ROSListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(ROSListModel _obj) {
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
        public ArrayList<Data> data = new ArrayList<>();
    }

    public class Data {
        public String id;
        public String date;

        /**
         * Starts empty, so a record without a "saved_ros" key yields an empty list rather than
         * null.
         */
        @SerializedName("saved_ros")
        public ArrayList<ChildRos> savedList = new ArrayList<ChildRos>();
    }

    /**
     * Field names match the JSON keys as they stand, so no SerializedName is needed.
     */
    public class ChildRos  implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String ros_id;
        public String ros_list_id;
        public String parent_id;
        public String parent_title;
        public String title;
        public String review;
        public String comments;

        public String created;
        public String created_by;
        public String updated;
        public String updated_by;
    }

    /**
     * Checks the current singleton, not this object, and is true only when it has at least one
     * record.
     */
    public boolean isValidData() {
        return (ROSListModel.getInstance().response.data != null && !ROSListModel.getInstance().response.data.isEmpty());
    }


}

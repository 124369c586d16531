/*
 * Holds the shared list of device comments returned under "data", with Gson mapping snake_case
 * keys such as "practice_id" and "created_by" to camelCase fields. getInstance creates it lazily,
 * setList replaces it and onClearData resets it to null, so the next getInstance starts with an
 * empty list. Each entry can be cloned shallowly and prints as its comment text.
 */
package fragments.RemoteMonitoring.devices.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RPMDeviceComments implements ClearAllModelsListener {
    /**
     * Shared model; null until the first getInstance call and again after onClearData.
     */
    private static RPMDeviceComments instance;

    public static RPMDeviceComments getInstance() {
        if (instance == null) {
            instance = new RPMDeviceComments();
        }
        return instance;
    }

    /**
     * Swaps in obj as the shared model; passing null acts like onClearData.
     */
    public void setList(RPMDeviceComments obj) {
        instance = obj;
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<DevicesComments> devicesCommentsList = new ArrayList<>();
    }

    public class DevicesComments implements Serializable, Cloneable {
        public String id;
        public String comment;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("created_by")
        public String createdby;
        @SerializedName("updated_by")
        public String updatedBy;
        /**
         * created and updated have no SerializedName, so they map from JSON keys of the same
         * names.
         */
        public String created;
        public String updated;

        @Override
        public String toString() {
            // String conversion of an entry shows its comment text; a null comment yields null.
            return comment;
        }

        @Override
        public DevicesComments clone() {
            try {
                // Shallow copy; every field is an immutable String, so edits to the copy leave the
                // original unchanged.
                return (DevicesComments) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean isValidCommentsList() {
        // Uses the shared instance's list, not the receiver's, which matters only if setList has
        // swapped them.
        return ListUtil.isValidList(getInstance().response.devicesCommentsList);
    }
}

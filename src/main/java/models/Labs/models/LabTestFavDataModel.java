/*
 * Keeps the favourite lab test response in one lazily created shared instance. getInstance creates
 * it on first use, setList swaps in a parsed replacement, and onClearData drops it so the next
 * getInstance starts empty. Response holds a status code, a message and a list of RecentLabTest
 * groups, each carrying its EntityData tests.
 */
package models.Labs.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LabTestFavDataModel implements Serializable, ClearAllModelsListener {
    private static LabTestFavDataModel _obj;

    public static LabTestFavDataModel getInstance() {
        if (_obj == null) {
            _obj = new LabTestFavDataModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance, not this object's fields. Passing null makes the next
     * getInstance build a fresh one.
     */
    public void setList(LabTestFavDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public Response response = new Response();

    public static class Response implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<RecentLabTest> data;

    }

    public static class RecentLabTest {

        public String id;

        public String name;

        public String type;

        public boolean active;

        public String created;

        public String updated;

        @SerializedName("provider_id")
        public String providerId;

        @SerializedName("Lab_name")
        public String labName;

        @SerializedName("source_id")
        public String sourceId;

        public ArrayList<EntityData> tests;

        public boolean isCheckedAll;

    }

    /**
     * Checks the shared instance, which may differ from the receiver, and creates one if none
     * exists.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

}

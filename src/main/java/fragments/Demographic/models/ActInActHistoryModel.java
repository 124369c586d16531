/*
 * Caches a history list of status entries, each with its reason, comments and the users who
 * created and updated it, in one shared instance. setList installs a parsed object and marks it
 * loaded; onClearData marks it unloaded and drops it, so getInstance builds an empty one next.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ActInActHistoryModel implements Serializable,ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static ActInActHistoryModel _obj;


    public boolean isServiceDataLoaded;

    public Response response = new Response();


    private ActInActHistoryModel() {
    }

    public static ActInActHistoryModel getInstance() {

        if (_obj == null) {
            _obj = new ActInActHistoryModel();
        }
        return _obj;
    }

    /**
     * The loaded flag is set on the incoming object, because that object becomes the shared one.
     */
    public void setList(ActInActHistoryModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
            _obj.isServiceDataLoaded = false;
            _obj = null;
        return true;
    }

    /**
     * Judges validity by the entry list itself through ListUtil.isValidArrayList, since the
     * response carries the entries directly.
     */
    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }


    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        /**
         * Filled straight from the JSON array under "data".
         */
        public ArrayList<ActInActHistory> data;
    }


    public class ActInActHistory {
        public String id;
        public String pid;
        public String status;
        public String comments;
        @SerializedName("updated_on")
        public String updatedOn;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String reason;
        public String created;

    }


}

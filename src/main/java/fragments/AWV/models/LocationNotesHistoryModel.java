/*
 * Keeps the location notes history response in a lazily created singleton whose data is a list of
 * notes with location, creation time and author. It does not register with BaseActivity, so
 * clearing happens only through a direct onClearData call.
 */
package fragments.AWV.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class LocationNotesHistoryModel {
    private static final long serialVersionUID = 1L;

    private static LocationNotesHistoryModel _instance;

    public boolean isServiceDataLoaded;

    public LocationNotesHistoryModel.Response response = new Response();

    private LocationNotesHistoryModel() {
    }

    public static LocationNotesHistoryModel getInstance() {
        if (_instance == null) {
            _instance = new LocationNotesHistoryModel();
        }
        return _instance;
    }

    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public void setList(LocationNotesHistoryModel obj) {
        _instance = obj;
    }

    /**
     * Reads the singleton rather than the receiver, and lets ListUtil decide whether the list
     * counts as valid.
     */
    public boolean isDataValid() {
        return LocationNotesHistoryModel.getInstance().response != null
                && ListUtil.isValidArrayList(LocationNotesHistoryModel.getInstance().response.data);
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Starts as an empty list, so code reading it before a response arrives sees no notes
         * rather than null.
         */
        public ArrayList<Notes> data = new ArrayList<>();
    }

    public class Notes {
        public String note;

        @SerializedName("location_id")
        public String locationId;

        public String created;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("created_by_name")
        public String createdByName;
    }
}

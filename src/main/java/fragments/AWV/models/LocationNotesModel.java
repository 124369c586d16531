/*
 * Keeps a single location note and its location id in a lazily created singleton, cleared only by
 * a direct onClearData call since nothing registers it with BaseActivity.
 */
package fragments.AWV.models;

import com.google.gson.annotations.SerializedName;

public class LocationNotesModel {
    private static final long serialVersionUID = 1L;

    private static LocationNotesModel _instance;

    public boolean isServiceDataLoaded;

    public Response response = new Response();

    private LocationNotesModel() {
    }

    public static LocationNotesModel getInstance() {
        if (_instance == null) {
            _instance = new LocationNotesModel();
        }
        return _instance;
    }

    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public void setList(LocationNotesModel obj) {
        _instance = obj;
    }

    /**
     * Unlike the other models, this checks the receiver's own fields; since response and data both
     * start non-null, a fresh instance already returns true and turns false only when one is set
     * to null.
     */
    public boolean isDataValid() {
        return response != null
                && response.data != null;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public class Data {
        public String note;
        @SerializedName("location_id")
        public String locationId;
    }
}

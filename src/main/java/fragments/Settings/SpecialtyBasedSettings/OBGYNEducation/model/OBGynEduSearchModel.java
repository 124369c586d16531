/*
 * Holds the education search reply in a lazily created singleton. The service passes this instance
 * to its GET request, and setList swaps in a new model. Callers then read the results through
 * getInstance.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGynEduSearchModel {

    private static OBGynEduSearchModel instance;
    public Response response;

    public static OBGynEduSearchModel getInstance() {

        if (instance == null) {
            instance = new OBGynEduSearchModel();
        }
        return instance;
    }

    public void setList(OBGynEduSearchModel model) {
        // Replaces the shared instance; references taken before this call still point at the old
        // model.
        instance = model;
    }

    public boolean isValidDataList() {
        // Reads from the current singleton rather than from this object, so the result reflects
        // the latest setList.
        return ListUtil.isValidArrayList(getInstance().response.educationDataList);
    }

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public ArrayList<EducationData> educationDataList = new ArrayList<>();
    }
}

/*
 * Holds the shared list of states parsed from the data key of a response. getInstance creates the
 * instance lazily, and setList replaces it. The class does not implement ClearAllModelsListener,
 * so the instance stays until setList replaces it.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class StatesModel {
    private static StatesModel instance;
    public Response response = new Response();

    public static StatesModel getInstance() {
        if (instance == null) {
            instance = new StatesModel();
        }
        return instance;
    }

    public void setList(StatesModel obj) {
        instance = obj;
    }

    public boolean isValidStateData() {
        return ListUtil.isValidList(getInstance().response.stateList);
    }

    /**
     * Scans the current singleton's list in order and skips entries where isValidValues rejects
     * the code or the id. Matching ignores case, so "ca" finds an entry with id "CA". The first
     * match is returned, and null is returned when nothing matches.
     */
    public State getStateById(String zoneCode){
        ArrayList<State> list = getInstance().response.stateList;
        for (State state : list) {
            if (TextUtils.isValidValues(zoneCode, state.id)) {
                if (state.id.equalsIgnoreCase(zoneCode)) {
                    return state;
                }
            }
        }
        return null;

    }

    public class Response {
        public String code;
        public String message;

        @SerializedName("data")
        public ArrayList<State> stateList = new ArrayList<>();
    }
}

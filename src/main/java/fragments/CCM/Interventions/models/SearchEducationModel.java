/*
 * Shared holder for education search results. setList installs a parsed reply and marks it loaded,
 * and onClearData resets that flag and drops the instance. isValidData is true only when the
 * current instance's result list exists and is not empty.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SearchEducationModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static SearchEducationModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private SearchEducationModel() {
    }

    public static SearchEducationModel getInstance() {
        if (_obj == null)
            _obj = new SearchEducationModel();

        return _obj;
    }

    /**
     * Replaces the shared instance, so a later getInstance returns obj with isServiceDataLoaded
     * set to true.
     */
    public void setList(SearchEducationModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }


    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<SearchEducation> data;
    }


    // data clean
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Checks the instance getInstance returns now rather than this one; a search that returned an
     * empty list gives false, just like no search at all.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }
}

/*
 * Holds the code and message of an add-problems call as a replaceable singleton: getInstance
 * creates one on demand, and setList swaps in a parsed object that later getInstance calls return.
 */
package fragments.CCM.problems.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddProblemsResponseModel implements ClearAllModelsListener {
    private static AddProblemsResponseModel instance;
    public Response response = new Response();



    public AddProblemsResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddProblemsResponseModel getInstance() {
        if (instance == null) {
            instance = new AddProblemsResponseModel();
        }
        return instance;
    }


    public void setList(AddProblemsResponseModel list) {
        instance = list;
    }

    @Override
    public boolean onClearData() {
        // The code and message are blanked on the old object before the singleton is dropped, so
        // any holder of it sees empty values.
        instance.response.code = "";
        instance.response.message = "";
        instance = null;
        return true;
    }
    public class Response{
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

    }

}

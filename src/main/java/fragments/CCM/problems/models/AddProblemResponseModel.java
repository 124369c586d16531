/*
 * Keeps the parsed response of adding a problem as a process-wide singleton. Callers fetch it with
 * getInstance and replace it with setList after parsing, and the validity checks read whichever
 * object is current, not necessarily the one they are called on. Each constructed object registers
 * with BaseActivity, so onClearData drops the singleton.
 */
package fragments.CCM.problems.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddProblemResponseModel implements ClearAllModelsListener {
    private static AddProblemResponseModel instance;
    public boolean isServiceDataLoaded;
    public Response response = new Response();


    private AddProblemResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddProblemResponseModel getInstance() {
        if (instance == null) {
            instance = new AddProblemResponseModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on the current singleton before discarding it, so a reference kept
        // elsewhere no longer reports loaded data.
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }
    public void setList(AddProblemResponseModel list) {
        instance = list;
        instance.isServiceDataLoaded = true;
        return;
    }
    public boolean isValidData() {
        return getInstance().response.data != null;
    }
    /**
     * Valid only when data exists and its "all" array passes ListUtil's check;
     * isValidCurrentObject instead needs the "current" entry.
     */
    public boolean isValidList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.data);
    }
    public boolean isValidCurrentObject(){
        return isValidData() && getInstance().response.data.currentObj != null;
    }


    public static class Response{
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }
    public static class Data {
        @SerializedName("current")
        public ProblemData currentObj;
        @SerializedName("all")
        public ArrayList<ProblemData> data =  new ArrayList<>();
    }

}

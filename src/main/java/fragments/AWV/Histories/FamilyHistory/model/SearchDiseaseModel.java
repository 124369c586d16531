/*
 * Singleton holding the latest disease search results, a list of ICD code models with the response
 * message and code. Each instance registers with BaseActivity for clearing.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SearchDiseaseModel implements ClearAllModelsListener {
    private static SearchDiseaseModel instance;
    public Response response = new Response();

    public SearchDiseaseModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SearchDiseaseModel getInstance() {
        if (instance == null) {
            instance = new SearchDiseaseModel();
        }
        return instance;
    }

    /**
     * Being an inner, non-static class, each Response is tied to the SearchDiseaseModel that
     * created it.
     */
    public class Response {
        public ArrayList<IcdCodeSearchModel> data;
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }


    /**
     * Replaces the singleton outright. onClearData later drops it, so getInstance then builds an
     * empty one.
     */
    public void setList(SearchDiseaseModel searchDiseaseModel) {
        instance = searchDiseaseModel;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * False both when the result list is null and when it is empty.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && !getInstance().response.data.isEmpty();
    }
}

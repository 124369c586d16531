/*
 * Keeps one lazily created, shared holder for the assessment response's problem list. Construction
 * registers the instance with BaseActivity's clear-data listeners. onClearData drops the shared
 * reference, so the next getInstance builds a fresh one with an empty list. setList swaps in
 * another instance, such as one parsed from a response.
 */
package fragments.NewNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Singleton holding the shared instance used across the application.
*/
public class AssessmentModel implements ClearAllModelsListener {
    public Response response;
    private static AssessmentModel _obj;

    public AssessmentModel(){
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static AssessmentModel getInstance() {
        if(_obj == null)
        {
            _obj=new AssessmentModel();
        }
        return _obj;
    }

    public void setList(AssessmentModel obj){
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response
    {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<ProblemFact> problemList;

        public Response(){
            problemList = new ArrayList<>();
        }
    }
}

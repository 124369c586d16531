/*
 * Lazily created singleton holding a search response whose data is a flat list of practices. It
 * registers with BaseActivity when built and drops its instance on onClearData. getPracticeById
 * looks a practice up in the current list and hands back a copy.
 */
package fragments.Practices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PracticeSearchModel implements ClearAllModelsListener {

    private static PracticeSearchModel _obj;

    public Response response = new Response();

    private PracticeSearchModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeSearchModel getInstance() {
        if(_obj==null)
            _obj = new PracticeSearchModel();
        return _obj;
    }

    public void setList(PracticeSearchModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData(){
        // False after a clear, because the next getInstance creates a response with null data.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public PracticeData getPracticeById(String practiceId) {
        if(isValidData()){
            for(PracticeData practiceData : getInstance().response.data){
                // Ids are compared ignoring case, and the first match wins.
                if(practiceData.id.equalsIgnoreCase(practiceId)){
                    // A shallow clone, so edits to the returned object's scalar fields leave the
                    // cached list unchanged; its locations list is still shared.
                    return practiceData.clone();
                }
            }
        }
        return null;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PracticeData> data;
    }

}

/*
 * Keeps one shared list of ICDDataModel codes behind getInstance, replaced by setList and dropped
 * by onClearData. The constructor registers each new instance with BaseActivity's clear-data
 * listeners, so a clear empties the shared reference and the next getInstance rebuilds it.
 */
package models.Labs;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class LabsCodeModel implements Serializable, ClearAllModelsListener {

    public Response response;
    private static LabsCodeModel instance;
    private static final long serialVersionUID = 1L;

    private LabsCodeModel() {
        response = new Response();
        // Runs on every construction, so the instance created after each clear is added as another
        // listener.
        BaseActivity.addClearDataListener(this);
    }

    public static LabsCodeModel getInstance() {
        if (instance == null)
            instance = new LabsCodeModel();
        return instance;
    }

    public void setList(LabsCodeModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isDataValid() {
        // Checks the shared instance's list, not this object's, through ListUtil.isValidList.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ICDDataModel> data = new ArrayList<>();
    }
}

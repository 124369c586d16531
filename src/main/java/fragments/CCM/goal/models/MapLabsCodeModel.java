/*
 * Lazily created shared holder for a list of ICD code records. The constructor registers it with
 * BaseActivity as a clear-data listener, and onClearData drops the reference so that getInstance
 * next builds a new one.
 */
package fragments.CCM.goal.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.ICDDataModel;

import util.utilities.listAdapterUtil.ListUtil;

public class MapLabsCodeModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    private static MapLabsCodeModel instance;
    public Response response;

    public static MapLabsCodeModel getInstance() {
        if (instance == null) {
            instance = new MapLabsCodeModel();
        }
        return instance;
    }

    private MapLabsCodeModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared instance with obj; the receiver's fields are not read.
     */
    public void setList(MapLabsCodeModel obj) {
        MapLabsCodeModel.instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the current shared instance's data through ListUtil.isValidList.
     */
    public boolean isDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    /**
     * No constructor fills data here, unlike the other response holders, so it stays null until it
     * is assigned.
     */
    public class Response {
        public ArrayList<ICDDataModel> data;
        @SerializedName("msg")
        public String message;
        public String code;


    }


}

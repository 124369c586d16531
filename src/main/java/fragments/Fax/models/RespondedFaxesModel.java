/*
 * Lazily created singleton extending BaseModel that holds the list of responded faxes parsed from
 * "data". It implements the clear-data callback but does not register itself in any shown
 * constructor. setList replaces the shared instance and onClearData drops it.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class RespondedFaxesModel extends BaseModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static RespondedFaxesModel instance;

    public static RespondedFaxesModel getInstance() {
        if (instance == null) {
            instance = new RespondedFaxesModel();
        }

        return instance;
    }

    public void setList(RespondedFaxesModel _respondedFaxesModel) {
        instance = _respondedFaxesModel;
    }

    @Override
    public boolean onClearData() {

        instance = null;

        return true;
    }

    /**
     * Tests the shared instance's list with ListUtil.isValidArrayList. faxDataList has no
     * initializer and stays null until a response is parsed.
     */
    public boolean isValidDataList() {

        return (ListUtil.isValidArrayList(getInstance().response.faxDataList));
    }

    public static class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<FaxData> faxDataList;
    }
}

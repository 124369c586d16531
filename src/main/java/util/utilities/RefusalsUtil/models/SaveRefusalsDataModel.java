/*
 * Keeps the result of saving refusals, plus a date, in one shared instance. Unlike the other
 * models it has a private constructor, so getInstance or setList are the only ways to set it.
 * onClear swaps in a new empty instance instead of leaving null.
 */
package util.utilities.RefusalsUtil.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class SaveRefusalsDataModel {

    private static SaveRefusalsDataModel _instance;

    /**
     * Stays null until a response is assigned.
     */
    public Response response;

    public String date;

    public static SaveRefusalsDataModel getInstance() {
        if (_instance == null) {
            _instance = new SaveRefusalsDataModel();
        }
        return _instance;
    }

    private SaveRefusalsDataModel() {
    }

    /**
     * Dereferences response directly, so response must be set before this is called.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(response.data);
    }

    public void setList(SaveRefusalsDataModel arl) {
        _instance = arl;
    }

    /**
     * The instance is replaced with an empty one, so getInstance does not need to recreate it
     * later.
     */
    public void onClear() {
        _instance = null;
        _instance = new SaveRefusalsDataModel();
    }

    public class Response implements Serializable {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        @SerializedName("data")
        public ArrayList<RefusalDataModel> data = new ArrayList<>();
    }

}

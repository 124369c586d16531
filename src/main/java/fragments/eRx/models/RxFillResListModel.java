/*
 * Keeps the paged fill-response list as a singleton. setList installs a parsed page and flags it
 * loaded, appendList merges later pages, and onClearData discards it. Response holds the code, the
 * message, a Meta with denial codes and pagination, and the RxFillResModel items.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RxFillResListModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static RxFillResListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private RxFillResListModel() {
    }

    public static RxFillResListModel getInstance() {
        if (_obj == null)
            _obj = new RxFillResListModel();
        return _obj;
    }

    public void setList(RxFillResListModel objData) {
        _obj = objData;
        objData.isServiceDataLoaded = true;
    }

    /**
     * _obj must be set, because it is dereferenced before it is cleared.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Adds into the shared instance's list; whether an item counts as already present depends on
     * RxFillResModel.equals.
     */
    public void appendList(RxFillResListModel objData) {
        for (RxFillResModel r : objData.response.data)
            if (!getInstance().response.data.contains(r))
                getInstance().response.data.add(r);
    }

    /**
     * Checks the shared instance's list through ListUtil.isValidArrayList, not this object's.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class Response {
        /**
         * code and meta bind by field name.
         */
        public String code;
        @SerializedName("msg")
        public String message;

        public Meta meta;

        public ArrayList<RxFillResModel> data = new ArrayList<>();
    }

    public class Meta {
        @SerializedName("DenialCodesList")
        public ArrayList<RefillRequestModel.DenialCode> denialCodeList = new ArrayList<>();

        public PaginationMetaModel pagination;
    }
}

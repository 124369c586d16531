/*
 * Caches the fax list, pagination metadata and reply placeholder text in one shared instance.
 * setList installs a fetched model and marks it loaded, appendSendFaxes adds later pages to the
 * shared list, and updateFaxSentPagesCount and updateFaxObject edit entries in place by fax id.
 * Every reader and writer goes through getInstance, so all edits land on whichever instance is
 * currently shared.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxInfoData;
import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FaxModel implements ClearAllModelsListener {
    public boolean isServiceDataLoaded;
    public Response response = new Response();
    private static FaxModel _obj;

    public FaxModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FaxModel getInstance() {
        if (_obj == null) {
            _obj = new FaxModel();
        }
        return _obj;

    }

    public void setList(FaxModel obj) {
        _obj = obj;
        // The flag is set on the newly stored object, so getInstance().isServiceDataLoaded tells
        // callers a response has been stored.
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on this listener object, which may not be the one currently shared; the
        // shared reference is then dropped anyway.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public void updateFaxSentPagesCount(String faxId, String sentPages, String totalPages) {
        // Returns before searching when TextUtils rejects the id.
        if (!TextUtils.isTextValid(faxId)) {
            return;
        }
        if (isValidFaxData()) {
            for (FaxData faxData : getInstance().response.data.eFaxList) {
                if (TextUtils.areTwoStringEqual(faxData.id, faxId)) {
                    // Creates fax info on demand so the page counts have somewhere to go; only the
                    // first fax with the id is updated.
                    if (!faxData.isValidFaxInfoData()) {
                        faxData.faxInfo = new FaxInfoData();
                    }
                    faxData.faxInfo.sentPages = sentPages;
                    faxData.faxInfo.totalPages = totalPages;
                    return;
                }
            }
        }
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public Data data = new Data();
        public PaginationMetaModel meta;
    }

    public class Data {
        @SerializedName("reply_to_placeholder_msg")
        public String replyToPlaceholderMsg;

        @SerializedName("efax")
        public ArrayList<FaxData> eFaxList = new ArrayList<>();
    }

    public boolean isValidFaxData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.eFaxList);
    }

    public void appendSendFaxes(FaxModel faxModel) {
        for (FaxData faxData : faxModel.response.data.eFaxList) {
            // Skips faxes the list already contains according to FaxData.equals, so overlapping
            // pages do not add an entry twice; new ones go to the end in the given order.
            if (!getInstance().response.data.eFaxList.contains(faxData))
                getInstance().response.data.eFaxList.add(faxData);
        }
    }

    public void updateFaxObject(FaxData faxDetailData) {
        if (isValidFaxData()) {
            // The size is read once; the loop returns right after its single remove and add, so
            // the list never changes under it.
            int eFaxListSize = FaxModel.getInstance().response.data.eFaxList.size();
            for (int i = 0; i < eFaxListSize; i++) {
                if (getInstance().response.data.eFaxList.get(i).id.equals(faxDetailData.id)) {
                    // Removing then inserting at i keeps the entry at the same position, and the
                    // stored object is the result of clone, not the argument.
                    getInstance().response.data.eFaxList.remove(i);
                    getInstance().response.data.eFaxList.add(i, faxDetailData.clone());
                    return;
                }
            }
        }
    }
}

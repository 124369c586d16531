/*
 * Keeps the paged list of refusals in one lazily created shared instance. setList installs the
 * first page, and append adds later pages to it. Clearing data through BaseActivity drops the
 * instance so the next getInstance starts empty.
 */
package util.utilities.RefusalsUtil.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RefusalsListModel implements Serializable, ClearAllModelsListener {

    private static RefusalsListModel instance;
    public Response response = new Response();

    public RefusalsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RefusalsListModel getInstance() {
        if (instance == null)
            instance = new RefusalsListModel();
        return instance;
    }

    public void setList(RefusalsListModel arl) {
        instance = arl;
    }

    /**
     * Adds the new page's rows after the existing ones and takes the new page's meta. For example,
     * two pages of 20 give 40 rows, with meta from the second page. It writes to the shared
     * instance, so one must already exist.
     */
    public void append(RefusalsListModel model) {
        instance.response.data.addAll(model.response.data);
        instance.response.meta = model.response.meta;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads the shared instance field directly, so an instance must exist when this is called.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(instance.response.data);
    }

    public static class Meta {
        public int limit;
        public int page;
        public int count;
        public boolean nextPage;
        public boolean prevPage;
    }

    public class Response implements Serializable {
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        /**
         * Starts as an empty list so append can add to a freshly constructed model.
         */
        public ArrayList<RefusalDataModel> data = new ArrayList<>();
    }

}

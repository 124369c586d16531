/*
 * Keeps one shared copy of the document categories that Gson reads from a response with msg, code
 * and data fields, and finds a category by its id. The shared copy is created on first use by
 * getInstance. A loaded object is installed with setList, which also flags it as loaded. Each
 * construction registers the new object with BaseActivity, so onClearData can later drop the
 * shared copy and the next getInstance starts empty. Lookups read through getInstance rather than
 * the receiver, so they always see the current shared copy.
 */
package fragments.Fax.setting.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DocumentCategoryModel implements ClearAllModelsListener {

    private static DocumentCategoryModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public static DocumentCategoryModel getInstance() {
        if (_obj == null) {
            _obj = new DocumentCategoryModel();
        }

        return _obj;
    }

    public DocumentCategoryModel() {

        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared copy with obj, even though it is an instance method; obj, not the
     * receiver, is the one flagged as loaded.
     */
    public void setList(final DocumentCategoryModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on the receiver, which may be an older object than the current shared
        // copy.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Returns the first category whose id matches catId, or null when there is no data or no
     * match.
     */
    public DocumentCategory getCategory(String catId) {
        if (isValidData()) {
            for (final DocumentCategory bundle : getInstance().response.data) {
                if (isStrEqual(catId, bundle.id)) {
                    return bundle;
                }
            }
        }
        return null;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }


    public static class Response {
        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

        @SerializedName("data")
        public ArrayList<DocumentCategory> data;
    }


    public static class DocumentCategory implements Serializable {
        public String id;
        public String name;
        /**
         * The JSON keys "rght", "lft" and "parentId" map onto right, left and parent_id.
         */
        @SerializedName("rght")
        public String right;
        @SerializedName("lft")
        public String left;
        @SerializedName("parentId")
        public String parent_id;

        public String slug;
        public String value;
        public String parent;


        /**
         * Anything that shows items through toString displays the category name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}

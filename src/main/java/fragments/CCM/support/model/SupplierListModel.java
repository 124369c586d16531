/*
 * Keeps one shared supplier list parsed from a server response, in which an outer response holds a
 * code, a message and the supplier records. getInstance creates the shared object when needed,
 * setList swaps in a parsed one, and onClearData drops it so that the next getInstance starts
 * empty.
 */
package fragments.CCM.support.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SupplierListModel implements ClearAllModelsListener {

    private static SupplierListModel instance = null;
    public Response response = new Response();

    public static SupplierListModel getInstance() {
        if (instance == null) {
            instance = new SupplierListModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with obj, so later getInstance calls return obj itself.
     */
    public void setList(SupplierListModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Tests the list of whichever instance is shared now, not this object's own list.
     */
    public boolean isDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        public ArrayList<Supplier> data = new ArrayList<>();
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public class Supplier {
        public String id;
        public String pid;
        public String name;
        public String created_by;
        public String created;
        public String comments;
        @SerializedName("service_product")
        public String serviceProducts;
        public String updated_by;
        public String updated;
    }
}

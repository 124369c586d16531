/*
 * Keeps two separately loaded shared lists of radiology orders, one reached through getInstance
 * and one through getInstanceResults, each built on first use. setList and setListResults install
 * a parsed page and mark it loaded. append and appendResults then add later pages, skipping orders
 * already present. onClearData drops both, and the meta counts report the server's count or 0 when
 * no meta arrived.
 */
package fragments.CCM.Interventions.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMRadiologyModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static CCMRadiologyModel _obj;
    private static CCMRadiologyModel _obj_results;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private CCMRadiologyModel() {
    }

    public static CCMRadiologyModel getInstance() {
        if (_obj == null) {
            _obj = new CCMRadiologyModel();
        }
        return _obj;
    }

    public static CCMRadiologyModel getInstanceResults() {
        if (_obj_results == null) {
            _obj_results = new CCMRadiologyModel();
        }
        return _obj_results;
    }

    public void setList(CCMRadiologyModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    public void setListResults(CCMRadiologyModel obj) {
        _obj_results = obj;
        _obj_results.isServiceDataLoaded = true;
    }

    /**
     * Adds each order from the new page unless an equal one is already in the shared list.
     * Equality is by id, so an order that appears on two pages is kept once, in its first position
     * and with the fields it was first fetched with. For example, ids 1,2 merged with a page of
     * 2,3 give 1,2,3. It writes into the existing _obj list, so setList must run first; contains
     * scans linearly, so each merge costs list size times page size.
     */
    public void append(CCMRadiologyModel obj2) {

        for (CCMRadiology obj : obj2.response.data) {
            if (!_obj.response.data.contains(obj))
                _obj.response.data.add(obj);
        }
    }


    /**
     * Same merge as append, but into the results list held by _obj_results.
     */
    public void appendResults(CCMRadiologyModel obj2) {

        for (CCMRadiology obj : obj2.response.data) {
            if (!_obj_results.response.data.contains(obj))
                _obj_results.response.data.add(obj);
        }
    }

    /**
     * Static nested, so it can be created without an enclosing model instance.
     */
    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        public ArrayList<CCMRadiology> data;
    }

    // data clean
    @Override
    public boolean onClearData() {
        _obj = null;
        _obj_results = null;
        return true;
    }

    public boolean isValidData() {
        return (ListUtil.isValidArrayList(getInstance().response.data));
    }

    public boolean isValidDataResults() {
        return (ListUtil.isValidArrayList(getInstanceResults().response.data));
    }

    /**
     * Count taken from the server's pagination meta for the main list; 0 when no meta was sent.
     */
    public int getMetaCount() {
        if (getInstance().response.meta != null) {
            return getInstance().response.meta.count;
        }
        return 0;
    }

    /**
     * Same as getMetaCount, but for the results list.
     */
    public int getRMetaCount() {
        if (getInstanceResults().response.meta != null)
            return getInstanceResults().response.meta.count;
        return 0;
    }
}

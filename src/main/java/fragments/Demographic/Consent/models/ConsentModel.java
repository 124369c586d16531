/*
 * Caches the active, expired and pending consent lists of a server response in one shared
 * instance. setList installs a parsed object and marks it loaded; onClearData marks it unloaded
 * and drops it, after which getInstance builds an empty one. getDataByType checks the chosen list
 * through the private validity checks, tags every record with its group label and hands back the
 * cached list itself.
 */
package fragments.Demographic.Consent.models;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.Consent.ConsentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ConsentModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static ConsentModel _obj;


    public boolean isServiceDataLoaded;

    public Response response = new Response();


    private ConsentModel() {
    }


    public static ConsentModel getInstance() {

        if (_obj == null) {
            _obj = new ConsentModel();
        }
        return _obj;
    }

    /**
     * The loaded flag is set on the incoming object, because that object becomes the shared one.
     */
    public void setList(ConsentModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }


    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }


    /**
     * flag must not be null, since equals is called on it. Example: with ACTIVE and two active
     * records, both get consentType "active" and the same cached list is returned. An unmatched
     * flag or an invalid list returns null. The tags are written into the cached records, so they
     * stay after the call.
     */
    public ArrayList<ConsentData> getDataByType(ConsentUtils.ConsentTypes flag) {
        ArrayList<ConsentData> list = null;
        if (flag.equals(ConsentUtils.ConsentTypes.ACTIVE)) {
            if (getInstance().isValidActive()) {
                Iterator<ConsentData> iterator = getInstance().response.data.active.iterator();
                while (iterator.hasNext()) {
                    iterator.next().consentType = "active";
                }
                list = getInstance().response.data.active;
            }
        } else if (flag.equals(ConsentUtils.ConsentTypes.PENDING)) {
            if (getInstance().isValidPending()) {
                Iterator<ConsentData> iterator = getInstance().response.data.pending.iterator();
                while (iterator.hasNext()) {
                    iterator.next().consentType = "Pending";
                }
                list = getInstance().response.data.pending;
            }
        } else if (flag.equals(ConsentUtils.ConsentTypes.EXPIRED)) {
            if (getInstance().isValidExpired()) {
                Iterator<ConsentData> iterator = getInstance().response.data.expired.iterator();
                while (iterator.hasNext()) {
                    iterator.next().consentType = "expired";
                }
                list = getInstance().response.data.expired;
            }
        }
        return list;
    }


    /**
     * Only checks that data exists; the per-list checks add ListUtil.isValidList on the chosen
     * list.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    private boolean isValidActive() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.active);
    }


    private boolean isValidExpired() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.expired);
    }


    private boolean isValidPending() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.pending);
    }


    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    /**
     * The fields are package-private, so code outside this package reaches the lists only through
     * getDataByType.
     */
    public static class Data {
        ArrayList<ConsentData> active;
        ArrayList<ConsentData> expired;
        ArrayList<ConsentData> pending;
    }


}

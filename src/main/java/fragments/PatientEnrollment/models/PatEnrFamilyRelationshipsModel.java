/*
 * Holds the family relationship options from a service reply as a lazily created shared instance.
 * setList installs a loaded reply and marks it as loaded. onClearData unmarks it and drops it, so
 * the next getInstance returns an empty, unloaded instance.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrFamilyRelationshipsModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    public Response response;
    public List<Data> data;
    public boolean isServiceDataLoaded;

    private static PatEnrFamilyRelationshipsModel _obj;

    private PatEnrFamilyRelationshipsModel() {
        response = new Response();
    }

    public static PatEnrFamilyRelationshipsModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrFamilyRelationshipsModel();
        }

        return _obj;
    }

    /**
     * The loaded flag is set on the installed object itself.
     */
    public void setList(PatEnrFamilyRelationshipsModel obj) {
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
     * Checks response.data, not the top-level data field.
     */
    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data;
    }

    /**
     * A pair of key and title. The title is stored in value, which getTitle and setTitle expose.
     */
    public static class Data implements Cloneable {
        public String key;

        private String value;

        public Data(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Data() {

        }

        public String getTitle() {
            return value;
        }

        public void setTitle(String title) {
            this.value = title;
        }

        /**
         * Gives the title for display through getValidText.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(value);
        }

        /**
         * A shallow copy is enough because both fields are strings. Calling setTitle on the copy
         * replaces only the copy's own reference and leaves the original's title unchanged.
         */
        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

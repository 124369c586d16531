/*
 * Keeps one shared, lazily created response for a single user record, with id, name and
 * speciality, and hands out its fields with empty-string fallbacks. Each instance registers with
 * BaseActivity as a clear-data listener; setList replaces the shared instance, and onClearData
 * blanks it and drops it so the next getInstance builds a fresh one.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MissingUserDataModel implements ClearAllModelsListener {

    private static MissingUserDataModel _obj;
    public Response response = new Response();

    /**
     * Every instance made through this constructor registers itself, including each new one
     * created by getInstance after a clear.
     */
    public MissingUserDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MissingUserDataModel getInstance() {
        if (_obj == null)
            _obj = new MissingUserDataModel();
        return _obj;
    }

    public void setList(MissingUserDataModel obj) {
        _obj = obj;
    }

    /**
     * Works on the shared _obj rather than this: it clears code and message, then drops the
     * reference.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Only checks that data is present; the strings inside it may still be null.
     */
    public boolean isValidData() {
        return response.data != null;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        private String id;
        private String name;
        private String speciality;

        public String getId() {
            return "" + id;
        }

        public String getName() {
            return "" + name;
        }

        public String getSpeciality() {
            return "" + speciality;
        }
    }

    /**
     * Returns "" when data is absent; otherwise the Data getters turn a null field into "null".
     */
    public String getID() {
        return isValidData() ? response.data.getId() : "";
    }

    public String getName() {
        return isValidData() ? response.data.getName() : "";
    }

    public String getSpeciality() {
        return isValidData() ? response.data.getSpeciality() : "";
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

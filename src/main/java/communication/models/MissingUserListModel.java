/*
 * Keeps one shared, lazily created response holding a list of user records, each with id, jid,
 * name and speciality. Each instance registers with BaseActivity for clear-data events; setList
 * swaps the shared instance, and onClearData blanks code and message on _obj and drops it.
 * isValidData passes the data list to ListUtil.isValidList, and the Data getters prefix "" so a
 * null field comes back as "null".
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

import util.utilities.listAdapterUtil.ListUtil;

public class MissingUserListModel implements ClearAllModelsListener {

    private static MissingUserListModel _obj;
    public Response response = new Response();

    public MissingUserListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MissingUserListModel getInstance() {
        if (_obj == null)
            _obj = new MissingUserListModel();
        return _obj;
    }

    public void setList(MissingUserListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(response.data);
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data;
    }

    public static class Data {
        private String id;
        private String jid;
        private String name;
        private String speciality;

        public String getId() {
            return "" + id;
        }

        public String getJid() {
            return "" + jid;
        }

        public String getName() {
            return "" + name;
        }

        public String getSpeciality() {
            return "" + speciality;
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

/*
 * Holds the parsed screening detail response as a process-wide singleton, with JSON field names
 * mapped to Java names by Gson's SerializedName. getInstance builds an empty model on first use,
 * setList swaps in a freshly parsed one, and onClearData drops the singleton so the next
 * getInstance starts empty again. The constructors prebuild their nested objects, so a newly built
 * model never has null data, screeningDetail, content or form.
 */
package fragments.Screening;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningDetailModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
    private static ScreeningDetailModel _obj;

    public Response response;

    public ScreeningDetailModel() {
        response = new Response();
        // Every instance, not only the singleton, registers itself with BaseActivity to be told
        // when data is cleared.
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningDetailModel getInstance() {
        if (_obj == null)
            _obj = new ScreeningDetailModel();
        return _obj;
    }

    public void setList(ScreeningDetailModel m) {
        // This replaces the static instance, not this object's fields; passing null makes the next
        // getInstance build an empty model.
        _obj = m;
    }

    @Override
    public boolean onClearData() {
        // Returning true reports the clear as handled; the next getInstance call builds a fresh
        // model.
        _obj = null;
        return true;
    }

    /**
     * Response
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;

        public Response() {
            data = new Data();
        }
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("User")
        public ScreeningUser user;

        @SerializedName("ScreeningType")
        public ScreeningType screeningType;

        @SerializedName("Screening")
        public ScreeningDetail screeningDetail;

        public Data() {
            user = new ScreeningUser();
            screeningType = new ScreeningType();
            screeningDetail = new ScreeningDetail();
        }
    }

    public class ScreeningUser implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("fname")
        public String fName;

        @SerializedName("lname")
        public String lName;

    }

    public class ScreeningType implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id, name;
    }

    public class ScreeningDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id, chart_no, pid, created_by, form_title, screening_type_id, created;
        public Content content;
        public ScreeningDetail() {
            content = new Content();
        }
    }

    public class Content implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id, title;
        public ArrayList<FormData> form;
        public Content() {
            form = new ArrayList<FormData>();
        }
    }

    /**
     * Static, unlike its sibling classes, and nested through gridItems, so a form field can hold
     * child fields of the same type.
     */
    public static class FormData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id, key, component, label, defaultValue;
        public ArrayList<FormData> gridItems;
        public FormData() {
            gridItems = new ArrayList<FormData>();
        }
    }
}

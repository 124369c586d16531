/*
 * Gson-mapped model of a screening detail response, kept as a process-wide singleton. getInstance
 * lazily creates an empty instance, setList replaces it with a parsed response, and onClearData
 * drops it so the next getInstance starts fresh. Every constructor call registers the new instance
 * with BaseActivity as a clear-data listener. The nested types mirror the JSON, with
 * SerializedName mapping keys such as "msg", "Screening", "ScreeningType" and "User".
 */
package fragments.PsychoSocial;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * model class for psycho/social screening detail
 *
 */
public class PsychoSocialDetailModel implements ClearAllModelsListener,
        Serializable {

    private static final long serialVersionUID = 1L;

    public PsychoSocialDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Nested objects start as empty instances, so field chains stay non-null before any data
         * arrives.
         */
        public Data data = new Data();
    }

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("Screening")
        public PsychoSocialDetail screeningDetail = new PsychoSocialDetail();
        @SerializedName("ScreeningType")
        public ScreeningType screeningType = new ScreeningType();
        @SerializedName("User")
        public PsychoSocialUser user = new PsychoSocialUser();
    }

    public class PsychoSocialDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String pid;
        public String chart_no;
        public String screening_type_id;
        public String form_title;
        public Content content = new Content();
        public String created;
        public String created_by;

    }

    public class PsychoSocialUser implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("fname")
        public String fName;
        @SerializedName("lname")
        public String lName;
    }

    public class ScreeningType implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
    }

    public class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String title;
        public ArrayList<FormData> form = new ArrayList<>();
    }

    public static class FormData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String component;
        public String label;
        public String defaultValue;
        /**
         * FormData nests itself through gridItems, so a grid component can hold further form rows
         * to any depth.
         */
        public ArrayList<FormData> gridItems = new ArrayList<>();
    }

    private static PsychoSocialDetailModel _obj;

    public static PsychoSocialDetailModel getInstance() {
        if (_obj == null) {
            _obj = new PsychoSocialDetailModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance; the passed object was itself registered as a listener when it
     * was constructed.
     */
    public void setList(PsychoSocialDetailModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Drops only the shared reference; the next getInstance builds and registers a fresh empty
        // model.
        _obj = null;
        return true;
    }

    public Response response = new Response();

}

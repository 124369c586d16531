/*
 * Holds the pregnancy timeline response as a lazily created singleton registered for app-wide data
 * clearing. The response's Data splits timeline entries into first, second and third trimester
 * lists; each entry carries a component, activity, reason and date. Each validity check reads the
 * singleton and tests one trimester list. Every nested type returns a typed copy through
 * BaseModel's clone.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class GynaeTimelineModel extends BaseModel implements ClearAllModelsListener {
    private static GynaeTimelineModel _obj;

    public Response response;

    public static GynaeTimelineModel getInstance() {
        if (_obj == null)
            _obj = new GynaeTimelineModel();

        return _obj;
    }

    public void setList(GynaeTimelineModel _obj) {
        GynaeTimelineModel._obj = _obj;
    }

    public GynaeTimelineModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Resets message and code on the static singleton and drops it; the next getInstance then
     * constructs a new, empty model.
     */
    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    /**
     * Dereferences response.data directly, so data must be non-null; isDataValid tests exactly
     * that.
     */
    public boolean isValidFirstTrimesterData() {
        return ListUtil.isValidList(getInstance().response.data.lsFirstTrimester);
    }

    public boolean isValidSecondTrimesterData() {
        return ListUtil.isValidList(getInstance().response.data.lsSecondTrimester);
    }

    public boolean isValidThirdTrimesterData() {
        return ListUtil.isValidList(getInstance().response.data.lsThirdTrimester);
    }

    public class TrimesterData extends BaseModel {
        public String component;
        public String activity;
        public String reason;
        public String date;

        /**
         * Delegates to BaseModel.clone(this) and narrows the result to TrimesterData.
         */
        @Override
        public TrimesterData clone() {
            return super.clone(this);
        }
    }

    public class Data extends BaseModel {
        @SerializedName("first_trimester")
        public ArrayList<TrimesterData> lsFirstTrimester;
        @SerializedName("second_trimester")
        public ArrayList<TrimesterData> lsSecondTrimester;
        @SerializedName("third_trimester")
        public ArrayList<TrimesterData> lsThirdTrimester;

        /**
         * All three lists start empty, so a Data built here rather than parsed never has null
         * lists.
         */
        public Data() {
            lsFirstTrimester = new ArrayList<>();
            lsSecondTrimester = new ArrayList<>();
            lsThirdTrimester = new ArrayList<>();
        }

        @Override
        public Data clone() {
            return super.clone(this);
        }
    }

    public class Response extends BaseModel {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public Data data;

        public Response() {
            data = new Data();
        }

        @Override
        public Response clone() {
            return super.clone(this);
        }
    }
}

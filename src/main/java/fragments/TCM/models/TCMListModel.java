/*
 * A singleton for the discharge-list screen that holds a page counter, navigation flags and the
 * parsed response with its discharge and admission lists. The constructor registers each new
 * instance with BaseActivity's clear-data listeners. Clearing blanks the code and message and
 * drops the singleton, which resets the page and flags to their defaults. The validity checks all
 * read the shared instance through getInstance().
 */
package fragments.TCM.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class TCMListModel implements ClearAllModelsListener {
    private static TCMListModel _obj;
    /**
     * Paging starts at 1, and nothing here advances the page.
     */
    public int page = 1;
    /**
     * These screen-state flags start false and are reset only when a new instance is made after a
     * clear.
     */
    public boolean fromEdit = false, newDischargeInfo = false, dischargeForExistingAdmission = false, showDiagnosisPanel = false;
    public Response response;

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static TCMListModel getInstance() {
        if (_obj == null) {
            _obj = new TCMListModel();
        }
        return _obj;
    }

    public TCMListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public void setList(TCMListModel obj) {
        _obj = obj;
    }

    public boolean isValidData() {
        // data has no initializer, so this is false on a fresh instance until a response with data
        // is installed, for example through setList.
        return getInstance().response.data != null;
    }

    public boolean isValidAdmissionInfoObject() {
        // True only when data exists and ListUtil accepts the admission list. The discharge check
        // below works the same way on the discharge list.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.admissionInfoList);
    }

    public boolean isValidDishchargeObject() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.dischargeList);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ListData data;
    }

    /**
     * Both lists start out empty, so a response parsed without one of the keys still yields a
     * non-null list.
     */
    public class ListData {
        @SerializedName("discharge_list")
        public ArrayList<DischargeInfo> dischargeList = new ArrayList<>();
        @SerializedName("admission_info")
        public ArrayList<AdmissionInfoObject> admissionInfoList = new ArrayList<>();
    }

    /**
     * AdmissionInfoObject is an inner class, so each one keeps a reference to an outer
     * TCMListModel, and clone copies only its own String fields.
     */
    public class AdmissionInfoObject implements Serializable, Cloneable {
        public static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("admission_date")
        public String admissionDate;
        @SerializedName("admission_to")
        public String admissionTo;
        @SerializedName("admission_location")
        public String admissionLocation;
        @SerializedName("admission_comments")
        public String admissionComments;

        @Override
        public AdmissionInfoObject clone() {
            try {
                return (AdmissionInfoObject) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Keeps one shared copy of the TCM option lists and looks entries up in them.
 * TCMService.getTCMMeta passes getInstance() to the base GET request, and the Gson-annotated
 * Response, Data and option classes below describe the JSON shape. The isValid*Data checks guard
 * each list, and the lookups scan a list for the first entry whose optionId or title matches
 * case-insensitively. onClearData empties the code and message and drops the shared instance, so
 * the next getInstance() call builds a fresh, empty one.
 */
package fragments.TCM.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.AppointSettingModel;
import fragments.encounter.models.VisitReason;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TCMSettingsModel implements ClearAllModelsListener {

    /**
     * Shared instance, created lazily by getInstance() and set to null by onClearData().
     */
    private static TCMSettingsModel _obj;
    /**
     * Starts with an empty Data, so the lookups below can run before any response is loaded and
     * just return null.
     */
    public Response response = new Response();

    /**
     * Every instance registers itself with BaseActivity's clear-data listeners, including each
     * fresh one that getInstance() builds after a clear.
     */
    public TCMSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TCMSettingsModel getInstance() {
        if (_obj == null) {
            _obj = new TCMSettingsModel();
        }
        return _obj;
    }

    /**
     * Assigns the static field through this, so it replaces the shared instance that every other
     * method reads, not just this object.
     */
    public void setList(TCMSettingsModel _obj) {
        this._obj = _obj;
    }

    /**
     * Blanks the code and message on the shared instance before dropping it, so any caller still
     * holding that object sees empty strings rather than stale text.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Reads getInstance(), not this, so the result always reflects the shared instance. The null
     * check on data comes first so ListUtil.isValidList is never reached through a null Data.
     */
    public boolean isValidAdmissionToData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.admissionToList);
    }

    public boolean isValidDischargeToData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.dischargeToList);
    }

    public boolean isValidInfoSourceData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.infoSourceList);
    }

    public boolean isValidContactMethodData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.contactMethodList);
    }

    public boolean isValidContactStatusData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.contactStatusList);
    }

    /**
     * Returns the first AdmissionTo whose optionId equals the argument ignoring case, so "ab1"
     * matches "AB1". Returns null if option_id fails TextUtils.isValidValues, the list fails its
     * check, or nothing matches.
     */
    public AdmissionTo getAdmissionToByOption(String option_id){
        if(TextUtils.isValidValues(option_id) && isValidAdmissionToData()){
            for(AdmissionTo obj: getInstance().response.data.admissionToList){
                if(obj.optionId.equalsIgnoreCase(option_id))
                    return obj;
            }
        }
        return null;
    }

    public DischargeTo getDischargeToByOption(String option_id){
        if(TextUtils.isValidValues(option_id) && isValidDischargeToData()){
            for(DischargeTo obj: getInstance().response.data.dischargeToList){
                if(obj.optionId.equalsIgnoreCase(option_id))
                    return obj;
            }
        }
        return null;
    }

    public InformationSource getInfoSourceByOption(String option_id){
        if(TextUtils.isValidValues(option_id) && isValidInfoSourceData()){
            for(InformationSource obj: getInstance().response.data.infoSourceList){
                if(obj.optionId.equalsIgnoreCase(option_id))
                    return obj;
            }
        }
        return null;
    }

    /**
     * Unlike the other lookups, this one searches AppointSettingModel's visit reasons, not this
     * model's data. It matches on title ignoring case and returns the whole VisitReason object.
     */
    public VisitReason getVisitReasonSlugFromName(String name){
        if(TextUtils.isValidValues(name) && AppointSettingModel.getInstance().isVisitReasonsValid()){
            for(VisitReason obj: AppointSettingModel.getInstance().response.data.visitReasons){
                if(obj.title.equalsIgnoreCase(name))
                    return obj;
            }
        }
        return null;
    }

    /**
     * Matches on title, not optionId, and returns the first ContactMethod found. Returns null on
     * invalid input, an invalid list, or no match.
     */
    public ContactMethod getContactMethodSlugFromName(String name){
        if(TextUtils.isValidValues(name) && isValidContactMethodData()){
            for(ContactMethod obj: getInstance().response.data.contactMethodList){
                if(obj.title.equalsIgnoreCase(name))
                    return obj;
            }
        }
        return null;
    }

    public ContactStatus getContactStatusSlugFromName(String name){
        if(TextUtils.isValidValues(name) && isValidContactStatusData()){
            for(ContactStatus obj: getInstance().response.data.contactStatusList){
                if(obj.title.equalsIgnoreCase(name))
                    return obj;
            }
        }
        return null;
    }

    /**
     * Same scan as getContactMethodSlugFromName, but keyed on optionId.
     */
    public ContactMethod getContactMethodByOption(String option_id) {
        if(TextUtils.isValidValues(option_id) && isValidContactMethodData()){
            for(ContactMethod obj: getInstance().response.data.contactMethodList){
                if(obj.optionId.equalsIgnoreCase(option_id))
                    return obj;
            }
        }
        return null;
    }

    public ContactStatus getContactStatusByOption(String option_id) {
        if(TextUtils.isValidValues(option_id) && isValidContactStatusData()){
            for(ContactStatus obj: getInstance().response.data.contactStatusList){
                if(obj.optionId.equalsIgnoreCase(option_id))
                    return obj;
            }
        }
        return null;
    }

    /**
     * Top-level JSON object. The message field is read from the "msg" key, and data has no
     * annotation, so Gson maps it by its field name.
     */
    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    /**
     * The JSON key "discharge_from" fills admissionToList. Each list starts empty, so it holds
     * nothing until a response overwrites it.
     */
    public class Data {
        @SerializedName("discharge_from")
        public ArrayList<AdmissionTo> admissionToList = new ArrayList<AdmissionTo>();
        @SerializedName("discharge_to")
        public ArrayList<DischargeTo> dischargeToList = new ArrayList<DischargeTo>();
        @SerializedName("information_source")
        public ArrayList<InformationSource> infoSourceList = new ArrayList<InformationSource>();
        @SerializedName("contact_method")
        public ArrayList<ContactMethod> contactMethodList = new ArrayList<ContactMethod>();
        @SerializedName("contact_status")
        public ArrayList<ContactStatus> contactStatusList = new ArrayList<ContactStatus>();
    }

    /**
     * The option classes share one shape: optionId is the key for the *ByOption lookups, and title
     * is the key for the *FromName lookups and the display text.
     */
    public class AdmissionTo implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("list_id")
        private String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String id;

        /**
         * Anything that renders the item through toString shows its title.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    public class DischargeTo implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("list_id")
        private String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String id;

        @Override
        public String toString() {
            return title;
        }
    }

    public class InformationSource implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("list_id")
        private String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String id;

        @Override
        public String toString() {
            return title;
        }
    }

    public class ContactMethod implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("list_id")
        private String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String id;

        @Override
        public String toString() {
            return title;
        }
    }

    public class ContactStatus implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        @SerializedName("list_id")
        private String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String id;

        /**
         * Unlike the other option classes, this passes title through TextUtils.getValidText
         * instead of returning it as is.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }
    }
}

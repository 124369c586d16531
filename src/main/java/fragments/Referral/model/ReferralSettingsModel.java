/*
 * Holds the referral settings option lists in one shared object: statuses, overall reference
 * types, urgencies, device types, locations, two service-type groups and task groups. setList
 * installs a loaded object and marks it loaded, and onClearData marks it unloaded and drops it.
 * Every check and lookup reads from getInstance() rather than the receiver. The lookups return
 * null, or "" for the status title, when the input fails the TextUtils check, the list is empty,
 * or nothing matches. The nested option classes display their name, falling back to title.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.TaskAndAlert.models.TandAGroupItem;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ReferralSettingsModel implements ClearAllModelsListener {

    public Response response = new Response();
    /**
     * Private, so it changes only through getInstance, setList and onClearData.
     */
    private static ReferralSettingsModel _obj;
    /**
     * Becomes true only through setList; onClearData sets it back to false on the object it drops.
     */
    public boolean isDataLoaded = false;
    public static ReferralSettingsModel getInstance() {

        if (_obj == null) {
            _obj = new ReferralSettingsModel();
        }

        return _obj;
    }

    public ReferralSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Installs obj as the shared settings and marks it loaded. A null obj throws a
     * NullPointerException at the flag assignment.
     */
    public void setList(ReferralSettingsModel obj) {
        _obj = obj;
        _obj.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {

        // The old object is blanked and marked unloaded, so code still holding it reads as not
        // loaded.
        if (_obj != null) {
            _obj.response.code = "";
            _obj.response.message = "";
            _obj.isDataLoaded = false;
        }
        _obj = null;
        return true;
    }

    public boolean isValidData(){
        // Checks only that data is present; any single list inside it may still be null or empty.
        return ((getInstance().response.data != null));
    }

    /*
       Checks for status list.
    * */
    public boolean isValidStatusData(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.statusList);}

    /*
        Returns status list.
     */
    public ArrayList<Status> getStatusList(){return (isValidStatusData()) ? getInstance().response.data.statusList : new ArrayList<>();}

    /*
       Checks for ref status list.
    * */
    public boolean isValidRefStatList(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.refStatusList);}


    /**
     * Builds a new list each call from refStatusList, leaving out any entry whose optionId is
     * "patient_did_not_reach". For example, [open, patient_did_not_reach, closed] gives [open,
     * closed]. The loop runs only when isValidStatusData passes; otherwise the list is empty.
     */
    public ArrayList<Status> getStatusListForIncomingRefs(){
        ArrayList<Status> items = new ArrayList<>();

        if (isValidStatusData()){
            for (Status obj : getInstance().response.data.refStatusList) {
                if (!TextUtils.areTwoStringEqual(obj.optionId,"patient_did_not_reach"))
                    items.add(obj);
            }
        }
        return items;
    }


    /*
       Checks for urgency list.
    * */
    public boolean isValidUrgencyData(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.urgencyList);}

    /*
       Checks for location list.
    * */
    public boolean isValidLocationData(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.locationsList);}

    /*
       Checks for device type list.
    * */
    public boolean isValidDeviceTypeData(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.deviceTypeList);}

    /*
       Checks for group 1 data.
    * */
    public boolean isValidGrp1Data(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.group1List);}

    /*
       Checks for group 2 data.
    * */
    public boolean isValidGrp2Data(){ return isValidData() && ListUtil.isValidList(getInstance().response.data.group2List);}

    /*
        GETTERS.
     */

    public ArrayList<TandAGroupItem> getTaskGroups(){
        // When isValidStatusData passes, returns the shared taskGrpList itself, not a copy;
        // otherwise returns a new empty list.
        ArrayList<TandAGroupItem> groups = new ArrayList<>();
        return isValidStatusData() ? getInstance().response.data.taskGrpList : groups;
    }

    public boolean isValidTaskGrp(){ return ListUtil.isValidList(getInstance().response.data.taskGrpList); }

    /**
     * Returns the first location whose id equals the argument, or null.
     */
    public Locations getLocationById(String id){

        if (TextUtils.isValidValues(id)){
            if (isValidLocationData()){
                for (Locations obj : getInstance().response.data.locationsList) {
                    if (TextUtils.areTwoStringEqual(obj.id,id)) return obj;
                }
            }
        }
        return null;
    }

    /**
     * Matches on Urgency.toString(), which is the name or, when name isn't valid text, the title;
     * it does not compare optionId. An urgency with an empty name and the title "Urgent" matches
     * "Urgent".
     */
    public Urgency getUrgencySlugFromName(String slug){

        if (TextUtils.isValidValues(slug)){
            if (isValidUrgencyData()){
                for (Urgency obj : getInstance().response.data.urgencyList) {
                    if (TextUtils.areTwoStringEqual(obj.toString(),slug)) return obj;
                }
            }
        }
        return null;
    }

    /**
     * Returns the display text of the first overall reference type whose optionId equals id, or ""
     * when nothing matches.
     */
    public String getRefStatusTitleById(String id){

        if (TextUtils.isTextValid(id)){
            if (isValidRefStatList()){
                for (Status obj : getInstance().response.data.refStatusList) {
                    if (TextUtils.areTwoStringEqual(obj.optionId,id)) return obj.toString();
                }
            }
        }
        return "";
    }

    /**
     * Unlike the name lookups, this one compares against optionId.
     */
    public DeviceType getDMEfromSlug(String slug){

        if (TextUtils.isValidValues(slug)){
            if (isValidDeviceTypeData()){
                for (DeviceType obj : getInstance().response.data.deviceTypeList) {
                    if (TextUtils.areTwoStringEqual(obj.optionId,slug)) return obj;
                }
            }
        }
        return null;
    }

    /**
     * Compares against toString(), so a name or the title fallback matches.
     */
    public ReferralTypeGroupOne getGrp1lugFromName(String slug){

        if (TextUtils.isValidValues(slug)){
            if (isValidGrp1Data()){
                for (ReferralTypeGroupOne obj : getInstance().response.data.group1List) {
                    if (TextUtils.areTwoStringEqual(obj.toString(),slug)) return obj;
                }
            }
        }
        return null;
    }

    /**
     * Compares against the raw name field only, with no title fallback.
     */
    public ReferralTypeGroupTwo getGrp2lugFromName(String slug){

        if (TextUtils.isValidValues(slug)){
            if (isValidGrp2Data()){
                for (ReferralTypeGroupTwo obj : getInstance().response.data.group2List) {
                    if (TextUtils.areTwoStringEqual(obj.name,slug)) return obj;
                }
            }
        }
        return null;
    }

    /*
        Classes.
     */

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * statusList is read from "referral_status" and refStatusList from "OverAllReferenceTypes";
     * both hold Status entries.
     */
    public static class Data {
        @SerializedName("referral_status")
        public ArrayList<Status> statusList;
        @SerializedName("OverAllReferenceTypes")
        public ArrayList<Status> refStatusList;
        @SerializedName("referral_urgency")
        public ArrayList<Urgency> urgencyList;
        @SerializedName("referral_device_type")
        public ArrayList<DeviceType> deviceTypeList;
        @SerializedName("locations")
        public ArrayList<Locations> locationsList;
        @SerializedName("referral_service_type_group1")
        public ArrayList<ReferralTypeGroupOne> group1List;
        @SerializedName("referral_service_type_group2")
        public ArrayList<ReferralTypeGroupTwo> group2List;
        @SerializedName("task_group")
        public ArrayList<TandAGroupItem> taskGrpList;

    }

    public static class Status implements Serializable, Cloneable{

        private  static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String name;

        /**
         * Prefers name when TextUtils accepts it, otherwise title, and passes the choice through
         * getValidText before returning it.
         */
        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(name) ? name : title);
        }

        @Override
        public Status clone(){
            try {
                return (Status) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns a new list of copies, so changing a copy's fields leaves the shared settings
         * list unchanged. Input that fails the ListUtil check gives an empty list.
         */
        public static ArrayList<Status> getClonedStatus(ArrayList<Status> items){
            ArrayList<Status> clone = new ArrayList<>();
            if (ListUtil.isValidList(items)){
                for (Status status : items) {
                    if (!clone.contains(status)){
                        clone.add(status.clone());
                    }
                }
            }
            return clone;
        }
    }

    public static class Locations implements Serializable{

        private  static final long serialVersionUID = 1L;
        public String id;
        public String name;

        public String toString() {
            // Returns name as it is, which may be null, unlike the other option classes that go
            // through getValidText.
            return name;
        }
    }


    public static class Urgency implements Serializable{

        private  static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String name;

        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(name) ? name : title);
        }
    }

    public static class DeviceType implements Serializable{

        private  static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String name;

        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(name) ? name : title);
        }
    }

    public static class ReferralTypeGroupOne implements Serializable{

        private  static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String name;

        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(name) ? name : title);
        }
    }

    public static class ReferralTypeGroupTwo implements Serializable{

        private  static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("list_id")
        public String listId;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String name;

        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(name) ? name : title);
        }
    }
}

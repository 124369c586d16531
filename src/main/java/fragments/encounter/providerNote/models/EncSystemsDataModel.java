/*
 * Holds a lazily created singleton of a review-of-systems and physical-examination response. The
 * response is a tree of ChildRos entries, each with SystemData sections whose Elements carry
 * untyped options. loadRosAndPeTemplateData walks that tree and copies selected-system lists into
 * two template lists owned by the instance, one for review_of_systems and one for
 * physical_examination. The data must be installed with setList before loading, and loading must
 * happen before isValidROS, isValidPE or the getters report anything. onClearData empties both
 * lists and then drops the singleton, so anyone still holding those lists sees them emptied.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EncSystemsDataModel implements ClearAllModelsListener {
    public Response response;
    /**
     * These lists are final and created in the constructor; they are filled in place and never
     * replaced.
     */
    private final ArrayList<SelectedSystems> rosTemplateList;
    private final ArrayList<SelectedSystems> peTemplateList;

    private static EncSystemsDataModel _instance;

    public static EncSystemsDataModel getInstance() {
        if (_instance == null) {
            _instance = new EncSystemsDataModel();
        }
        return _instance;
    }

    private EncSystemsDataModel() {
        this.response = new Response();
        rosTemplateList = new ArrayList<>();
        peTemplateList = new ArrayList<>();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * The replacement brings its own template lists, so an earlier load is not carried over.
     */
    public void setList(EncSystemsDataModel list) {
        _instance =list;
    }
    @Override
    public boolean onClearData() {
        if (_instance != null) {
            _instance.rosTemplateList.clear();
            _instance.peTemplateList.clear();
        }
        _instance = null;
        return true;
    }

    public boolean isValidData(){
        // An empty dataList counts as no data.
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.dataList);
    }
    public boolean isValidPE() {
        return ListUtil.isValidList(getPeTemplateList());
    }

    public boolean isValidROS() {
        return ListUtil.isValidList(getRosTemplateList());
    }

    // Fills the ROS and PE template lists from the first matching element of each section
    public void loadRosAndPeTemplateData() {
        if(isValidData()) {
            Gson gson = GsonUtil.getGson();
            String data;
            // Any ChildRos or SystemData whose list is null or empty is skipped.
            for(ChildRos childRos : getInstance().response.dataList) {
                if(ListUtil.isValidArrayList(childRos.systemDataList)) {
                    for(SystemData systemData : childRos.systemDataList) {
                        if(ListUtil.isValidArrayList(systemData.elementList)) {
                            for(Elements element : systemData.elementList) {
                                if(element.options != null) {
                                    // options is declared as Object, so it is turned back into
                                    // JSON text and parsed again as Options.
                                    data = GsonUtil.getStrFromObj(element.options);
                                    // Only JSON objects are parsed. Objects whose selectedSystems
                                    // is a quoted string starting with "[" are skipped, since Gson
                                    // cannot read a string as an ArrayList<SelectedSystems>.
                                    if(data.startsWith("{") && !data.contains("\"selectedSystems\":\"[")) {
                                        Options options = gson.fromJson(data, Options.class);
                                        // A null or empty selectedSystems list contributes
                                        // nothing.
                                        if(ListUtil.isValidArrayList(options.selectedSystemList)) {
                                            if(TextUtils.areTwoStringEqual(systemData.noteSection, "review_of_systems")){
                                                // A list is filled only while it is empty, so the
                                                // first non-empty match for each section wins. Later
                                                // matches are ignored, and repeated calls do not
                                                // duplicate entries.
                                                if(!ListUtil.isValidArrayList(getRosTemplateList()))
                                                    getInstance().rosTemplateList.addAll(options.selectedSystemList);
                                            } else if(TextUtils.areTwoStringEqual(systemData.noteSection, "physical_examination")){
                                                if(!ListUtil.isValidArrayList(getPeTemplateList()))
                                                    getInstance().peTemplateList.addAll(options.selectedSystemList);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads through getInstance(), so this returns the current singleton's list rather than the
     * receiver's. The live list is returned, so edits to it change the model.
     */
    public ArrayList<SelectedSystems> getRosTemplateList() {
        return getInstance().rosTemplateList;
    }

    public ArrayList<SelectedSystems> getPeTemplateList() {
        return getInstance().peTemplateList;
    }

    public class Response{
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<ChildRos> dataList = new ArrayList<>();
    }

    /**
     * Serializable with a fixed serialVersionUID; systemDataList comes from the json_data key.
     */
    public class ChildRos implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id, parent_id, ros_id, ros_list_id, comments, review;
        public String title, parent_title, created, created_by, updated, updated_by;
        @SerializedName("json_data")
        public ArrayList<SystemData> systemDataList = new ArrayList<>();
    }

    /**
     * noteSection holds the section key that loading compares with review_of_systems and
     * physical_examination.
     */
    public static class SystemData {
        public String noteSection;
        @SerializedName("elements")
        public ArrayList<Elements> elementList = new ArrayList<>();
    }

    public static class Elements {
        public String title;
        /**
         * Untyped; loading parses it only when it serializes to a JSON object.
         */
        public Object options;
    }

    public static class Options {
        @SerializedName("selectedSystems")
        public ArrayList<SelectedSystems> selectedSystemList;
    }

    /**
     * One selectable system entry. characteristicList nests further SelectedSystems, and child
     * holds leaf items with their own history data.
     */
    public static class SelectedSystems {
        public String id, name, title;
        @SerializedName("parent_id")
        public String parentId;
        public String remarks, comments, review,normal;
        public ArrayList<String> normals  = new ArrayList<>();
        public String value;
        public String lft;
        public String rght;

        @SerializedName("child_count")
        public String childCount;
        public String parentLevel;
        @SerializedName("child_type")
        public String childType;
        @SerializedName("category_type")
        public String categoryType;

        @SerializedName("characteristics")
        public ArrayList<SelectedSystems> characteristicList = new ArrayList<>();
        public boolean selected;
        public Integer parentIndex;
        @SerializedName("sorting_order")
        public String sortingOrder;
        public boolean hasRemarks;
        @SerializedName("is_changed")
        public boolean isChanged;
        @SerializedName("history_data")
        public HistoryData historyData;

        public ArrayList<Child> child = new ArrayList<>();
    }

    /**
     * Shared by SelectedSystems and Child; every field is a string, including the id references.
     */
    public static class HistoryData {

        public String location;
        @SerializedName("associated_with")
        public String associatedWith;
        @SerializedName("previous_history")
        public String previousHistory;
        @SerializedName("aggrevated_by_id")
        public String aggrevatedById;
        @SerializedName("relieved_by_id")
        public String relievedById;
        @SerializedName("course_id")
        public String courseId;
        @SerializedName("precipitated_by")
        public String precipitatedBy;
        @SerializedName("radiation_id")
        public String radiationId;
        public String onset;
        @SerializedName("duration_id")
        public String durationId;
        @SerializedName("status_id")
        public String statusId;
        @SerializedName("context_id")
        public String contextId;
        @SerializedName("character_id")
        public String characterId;
        @SerializedName("pattern_id")
        public String patternId;
        @SerializedName("severity_id")
        public String severityId;
        @SerializedName("frequency_id")
        public String frequencyId;
        @SerializedName("duration_unit")
        public String durationUnit;

    }

    /**
     * A leaf entry under a SelectedSystems, with the same remark, review and history fields but no
     * further nesting.
     */
    public static class Child{
        public String id, title, comments, review, remarks, normal;
        @SerializedName("parent_id")
        public String parentId;
        public boolean hasRemarks;
        @SerializedName("history_data")
        public HistoryData historyData;
    }
}

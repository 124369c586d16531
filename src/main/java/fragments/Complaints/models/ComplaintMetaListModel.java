/*
 * Caches the option lists offered when describing a complaint, such as severity, duration or body
 * location, as a lazily created singleton that BaseActivity can clear. Each ComplaintsOptionsType
 * value maps to one list of SpinnerItemModel entries inside response.data. isOptionsDataValid and
 * getOptionListFromKey both encode that mapping, and the two lookup methods use them to translate
 * between an option's id and its display title. response starts null, so isDataValid is false and
 * both lookups return an empty string until a response is stored.
 */
package fragments.Complaints.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Complaints.util.ComplaintsOptionsType;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.Util;
import util.utilities.frequency.models.SpinnerItemModel;

public class ComplaintMetaListModel implements ClearAllModelsListener {
    private static ComplaintMetaListModel instance;
    private static final long serialVersionUID = 1L;

    /**
     * Starts null, unlike in the other models; isDataValid treats a missing response or missing
     * data as no options loaded.
     */
    public Response response;
    public boolean isServiceDataLoaded;

    /**
     * Inner, non-static class, so each Response is tied to an enclosing model instance.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ComplaintsData data;

    }

    private ComplaintMetaListModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    public static ComplaintMetaListModel getInstance() {
        if (instance == null) {
            instance = new ComplaintMetaListModel();
        }
        return instance;
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(ComplaintMetaListModel obj) {
        instance = obj;
    }

    public boolean isDataValid() {
        return getInstance().response != null &&
                getInstance().response.data != null;
    }

    /**
     * Validate list of complaint options
     * @param option - option category in ComplaintsOptionsType
     * @return - true if the list is valid
     */
    public boolean isOptionsDataValid(ComplaintsOptionsType option){
        // Answers only for the eleven option types listed; any other type, or data not loaded,
        // falls through to false.
        if (isDataValid()){
            switch (option){
                case DURATION_OPTION:{
                    return Util.isValidList(getInstance().response.data.durationList);
                }
                case SEVERITY_OPTION:{
                    return Util.isValidList(getInstance().response.data.severityList);
                }
                case FREQUENCY_OPTION:{
                    return Util.isValidList(getInstance().response.data.frequencyList);
                }
                case QUALITY_OPTION:{
                    return Util.isValidList(getInstance().response.data.qualityList);
                }
                case RADIATION_OPTION:{
                    return Util.isValidList(getInstance().response.data.radiationList);
                }
                case BODY_LOCATION_OPTION:{
                    return Util.isValidList(getInstance().response.data.bodyLocationList);
                }
                case CASE_OPTION:{
                    return Util.isValidList(getInstance().response.data.caseList);
                }
                case CHARACTER_OPTION:{
                    return Util.isValidList(getInstance().response.data.characterList);
                }
                case CONTEXT_OPTION:{
                    return Util.isValidList(getInstance().response.data.contextList);
                }
                case RELIEVED_BY_OPTION:{
                    return Util.isValidList(getInstance().response.data.relievedByList);
                }
                case AGGRAVATED_BY_OPTION:{
                    return Util.isValidList(getInstance().response.data.aggravatedByList);
                }
            }
        }
        return false;
    }

    /**
     * Searches the list picked by getOptionListFromKey, once isOptionsDataValid accepts it, and
     * returns the title of the first option whose optionId matches key ignoring case; for example,
     * key "ab" finds optionId "AB". An unmatched key or an unusable list yields an empty string.
     */
    public String getComplaintOptionTypeTitleFromKey(ComplaintsOptionsType optionType, String key){
        if(isOptionsDataValid(optionType)){

            ArrayList<SpinnerItemModel> optionsList = getInstance().getOptionListFromKey(optionType);

            for (SpinnerItemModel model : optionsList){
                if (model.optionId.equalsIgnoreCase(key)){
                    return model.title;
                }
            }
        }
        return "";
    }

    public ArrayList<SpinnerItemModel> getOptionListFromKey(ComplaintsOptionsType optionType){
        // An unmatched option type or missing data gives an empty list rather than null. A matched
        // type returns the stored list, which is null if the response lacked that key.
        ArrayList<SpinnerItemModel> optionList = getEmptyArrayList();
        if (getInstance().response.data == null){
            return optionList;
        }
        // Keep this switch in step with the one in isOptionsDataValid. A type added to one and not
        // the other would either pass validation but find nothing, or be found but never
        // validated.
        switch (optionType){
            case RELIEVED_BY_OPTION:
                optionList = getInstance().response.data.relievedByList;
                break;
            case AGGRAVATED_BY_OPTION:
                optionList = getInstance().response.data.aggravatedByList;
                break;
            case CHARACTER_OPTION:
                optionList = getInstance().response.data.characterList;
                break;
            case CONTEXT_OPTION:
                optionList = getInstance().response.data.contextList;
                break;
            case DURATION_OPTION:
                optionList = getInstance().response.data.durationList;
                break;
            case FREQUENCY_OPTION:
                optionList = getInstance().response.data.frequencyList;
                break;
            case SEVERITY_OPTION:
                optionList = getInstance().response.data.severityList;
                break;
            case QUALITY_OPTION:
                optionList = getInstance().response.data.qualityList;
                break;
            case RADIATION_OPTION:
                optionList = getInstance().response.data.radiationList;
                break;
            case BODY_LOCATION_OPTION:
                optionList = getInstance().response.data.bodyLocationList;
                break;
            case CASE_OPTION:
                optionList = getInstance().response.data.caseList;
                break;
            default:
                break;
        }

        // Returns the stored list itself, not a copy, so a caller's changes alter the cached
        // options.
        return optionList;
    }

    private ArrayList<SpinnerItemModel> getEmptyArrayList() {
        return new ArrayList<>(0);
    }

    /**
     * Get option key from option title
     * @param optionType - option category in ComplaintsOptionsType
     * @param title - title of the option
     * @return - key for the option object
     */
    public String getFrequencyTypeKeyFromTitle(ComplaintsOptionsType optionType, String title){
        // Reverse of getComplaintOptionTypeTitleFromKey: it matches title ignoring case and
        // returns that option's optionId, so "Mild" finds an entry titled "mild". No match or
        // unusable data gives an empty string.
        if(isOptionsDataValid(optionType)){

            ArrayList<SpinnerItemModel> optionsList = getInstance().getOptionListFromKey(optionType);

            for (SpinnerItemModel model : optionsList){
                if (model.title.equalsIgnoreCase(title)){
                    return model.optionId;
                }
            }
        }
        return "";
    }

    /**
     * Declared static, so it holds no reference to an outer model; each list maps one JSON key to
     * the entries for one ComplaintsOptionsType.
     */
    public static class ComplaintsData {
        @SerializedName("case")
        public ArrayList<SpinnerItemModel> caseList;
        @SerializedName("body_location")
        public ArrayList<SpinnerItemModel> bodyLocationList;
        @SerializedName("character")
        public ArrayList<SpinnerItemModel> characterList;
        @SerializedName("quality")
        public ArrayList<SpinnerItemModel> qualityList;
        @SerializedName("severity")
        public ArrayList<SpinnerItemModel> severityList;
        @SerializedName("radiation")
        public ArrayList<SpinnerItemModel> radiationList;
        @SerializedName("duration")
        public ArrayList<SpinnerItemModel> durationList;
        @SerializedName("frequency")
        public ArrayList<SpinnerItemModel> frequencyList;
        @SerializedName("context")
        public ArrayList<SpinnerItemModel> contextList;
        @SerializedName("relieved_by")
        public ArrayList<SpinnerItemModel> relievedByList;
        @SerializedName("aggravated_by")
        public ArrayList<SpinnerItemModel> aggravatedByList;
    }
}

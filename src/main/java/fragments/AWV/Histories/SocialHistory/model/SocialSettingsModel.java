/*
 * Holds one lazily created, app-wide set of social history form settings: option lists for units,
 * frequencies, types, topics, routes and similar choices, plus tobacco types, drug details and
 * social history components. setList installs a loaded model and marks it loaded, onClearData
 * blanks the shared instance's code and message and drops it, and isDataLoaded tells the two
 * states apart. Every isValid method reads the shared instance through getInstance, so calling one
 * on any instance checks the same data.
 */
package fragments.AWV.Histories.SocialHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SocialSettingsModel implements ClearAllModelsListener
{
    public Response response;
    private static SocialSettingsModel _obj;
    /**
     * Set only by setList and reset by onClearData; a model built by getInstance alone stays
     * false.
     */
    private boolean isDataLoaded = false;

    public SocialSettingsModel()
    {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Creates the shared model on first use; a model made here is not marked loaded, so
     * isDataLoaded tells a placeholder apart from settings installed by setList.
     */
    public static SocialSettingsModel getInstance()
    {
        if(_obj == null) {
            _obj = new SocialSettingsModel();
        }
        return(_obj);
    }

    /**
     * Replaces the shared model with obj and flags obj, not the receiver, as loaded; the receiver
     * itself is not changed.
     */
    public void setList(SocialSettingsModel obj)
    {
        _obj = obj;
        obj.isDataLoaded = true;
    }

    /**
     * Blanks code and message and clears the loaded flag on the shared model before dropping the
     * reference, so a caller still holding the old object sees it as unloaded; the next
     * getInstance builds a new model.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.isDataLoaded = false;
        _obj = null;
        return(true);
    }

    public boolean isDataLoaded() {
        return(isDataLoaded);
    }

    /**
     * A model made by the constructor already has a Data object, so this holds before any settings
     * arrive; the list checks below go further by passing each list to ListUtil.isValidList.
     */
    public boolean isValidData()
    {
        return(getInstance().response.data != null);
    }

    /**
     * Each list check below follows this pattern: data must exist, then ListUtil.isValidList
     * decides on the named list of the shared model.
     */
    public boolean isValidDurationUnits()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.durationUnits));
    }

    public boolean isValidCessationUnits()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.cessationUnit));
    }

    public boolean isValidTobaccoType()
    {
        return(isValidData() && getInstance().response.data.tobaccoType != null);
    }

    /**
     * Needs tobaccoType itself to be non-null before the smoking list is read, since tobaccoType
     * is an object holding lists rather than a list.
     */
    public boolean isValidSmokingTypeArray()
    {
        return(isValidTobaccoType() && ListUtil.isValidList(getInstance().response.data.tobaccoType.smokingTobacco));
    }

    public boolean isValidNonSmokingTypeArray()
    {
        return(isValidTobaccoType() && ListUtil.isValidList(getInstance().response.data.tobaccoType.nonSmokingTobacco));
    }

    public boolean isValidDrugType()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.drugType));
    }

    public boolean isValidDrugFrequency()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.drugFrequency));
    }

    public boolean isValidAlcoholType()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.alcoholType));
    }

    public boolean isValidCaffeineFrequency()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.caffeineFrequency));
    }

    public boolean isValidUsagePeriod()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.usagePeriod));
    }

    public boolean isValidTobaccoFrequency()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.tobaccoFrequency));
    }

    public boolean isValidAlcoholFrequency()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.alcoholFrequency));
    }

    public boolean isValidCounselUnit()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.counselUnit));
    }

    public boolean isValidTobaccoCoveredTopic()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.tobaccoCoveredTopic));
    }

    public boolean isValidAlcoholCoveredTopic()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.alcoholCoveredTopic));
    }

    public boolean isValidRoutes()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.routes));
    }

    public boolean isValidSexualComplaints()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.sexualComplaints));
    }

    public boolean isValidSexualPreference()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.sexualPreference));
    }

    public boolean isValidProtection()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.protection));
    }

    public boolean isValidProtectionMethod()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.protectionMethod));
    }

    public boolean isValidProtectionFrequency()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.protectionFrequency));
    }

    public boolean isValidExposedStd()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.exposedStd));
    }

    public boolean isValidExposedStdType()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.exposedStdType));
    }

    public boolean isValidExerciseType()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.exerciseType));
    }

    public boolean isValidDietType()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.dietType));
    }

    /**
     * Checks the list mapped from the payload's components key.
     */
    public boolean isValidSocialHData()
    {
        return(isValidData() && ListUtil.isValidList(getInstance().response.data.socialHistoryData));
    }

    /**
     * Builds its Data in the constructor, which is why isValidData succeeds on a fresh model.
     */
    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

        public Response()
        {
            data = new Data();
        }
    }

    /**
     * Maps the settings payload; fields without an initializer stay null until the payload fills
     * them.
     */
    public class Data
    {
        @SerializedName("duration_units")
        public ArrayList<String> durationUnits;

        /**
         * Gson matches this key exactly as written, so the annotation string must stay identical
         * to the payload's key even if the field is renamed.
         */
        @SerializedName("cessasion_unit")
        public ArrayList<String> cessationUnit;

        @SerializedName("tobacco_covered_topic")
        public ArrayList<String> tobaccoCoveredTopic;

        @SerializedName("alcohol_covered_topic")
        public ArrayList<String> alcoholCoveredTopic;

        @SerializedName("drug_type")
        public ArrayList<String> drugType;

        @SerializedName("counsel_unit")
        public ArrayList<String> counselUnit;

        @SerializedName("drug_frequency")
        public ArrayList<String> drugFrequency;

        @SerializedName("alcohol_type")
        public ArrayList<String> alcoholType;

        @SerializedName("caffeine_frequency")
        public ArrayList<String> caffeineFrequency;

        @SerializedName("usage_period")
        public ArrayList<String> usagePeriod;

        @SerializedName("tobacco_frequency")
        public ArrayList<String> tobaccoFrequency;

        @SerializedName("alcohol_frequency")
        public ArrayList<String> alcoholFrequency;

        /**
         * An object holding two lists; isValidSmokingTypeArray and isValidNonSmokingTypeArray
         * check its parts.
         */
        @SerializedName("tobacco_type")
        public TobaccoType tobaccoType;

        /**
         * No isValid method covers this list, so callers must check it for null themselves.
         */
        @SerializedName("drug_details")
        public ArrayList<DrugDetails> drugDetails;

        @SerializedName("routes")
        public ArrayList<String> routes;

        @SerializedName("sexual_complaints")
        public ArrayList<String> sexualComplaints;

        @SerializedName("sexual_preference")
        public ArrayList<String> sexualPreference;

        @SerializedName("protection")
        public ArrayList<String> protection;

        @SerializedName("protection_method")
        public ArrayList<String> protectionMethod;

        @SerializedName("protection_frequency")
        public ArrayList<String> protectionFrequency;

        @SerializedName("exposed_std")
        public ArrayList<String> exposedStd;

        @SerializedName("exposed_std_type")
        public ArrayList<String> exposedStdType;

        @SerializedName("exercise_type")
        public ArrayList<String> exerciseType;

        @SerializedName("diet_type")
        public ArrayList<String> dietType;

        @SerializedName("components")
        public ArrayList<SocialHistory> socialHistoryData;
    }

    /**
     * One drug details entry, with one string per JSON key for each drug group.
     */
    public static class DrugDetails
    {
        @SerializedName("Stimulants")
        public String stimulants;

        @SerializedName("Opioids")
        public String opioids;

        @SerializedName("Cocaine")
        public String cocaine;

        @SerializedName("Sedatives")
        public String sedatives;

        @SerializedName("Cannabis")
        public String cannabis;
    }

    public static class TobaccoType
    {
        @SerializedName("smoking_tobacco")
        public ArrayList<String> smokingTobacco;

        @SerializedName("non_smoking_tobacco")
        public ArrayList<String> nonSmokingTobacco;

        /**
         * Merges the smoking list, then the non-smoking list, into a new list taken from the
         * shared model rather than this object's own fields; when both lists pass their checks,
         * smoking [A, B] and non-smoking [C] give [A, B, C], duplicates are kept, and if neither
         * passes the result is empty.
         */
        public ArrayList<String> getTobaccoTypeArray()
        {
            ArrayList<String> tobaccoTypeArray = new ArrayList<>();

            if(SocialSettingsModel.getInstance().isValidSmokingTypeArray()) {
                tobaccoTypeArray.addAll(SocialSettingsModel.getInstance().response.data.tobaccoType.smokingTobacco);
            }

            if(SocialSettingsModel.getInstance().isValidNonSmokingTypeArray()) {
                tobaccoTypeArray.addAll(SocialSettingsModel.getInstance().response.data.tobaccoType.nonSmokingTobacco);
            }
            return(tobaccoTypeArray);
        }
    }
}

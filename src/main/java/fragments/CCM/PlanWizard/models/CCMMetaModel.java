/*
 * Holds the plan-wizard metadata read from a server response as one shared, lazily created object,
 * and offers boolean guards that callers check before reading a given list. Each public guard
 * calls private checks in a chain: data first, then a section such as goals, interventions,
 * support or demographics, then the list itself through ListUtil. A true result therefore means
 * every object on that path exists. The guards read through getInstance() rather than this, so
 * they test whichever object is installed at the time. setList installs a parsed object, and
 * onClearData drops it so the next getInstance builds an empty one.
 */
package fragments.CCM.PlanWizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.DoseSpot;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.Immunization.models.ImmunizationOptionsModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CCMMetaModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1;
    /**
     * The shared instance is null at start and after onClearData. getInstance fills it on demand,
     * so a caller never receives null from getInstance.
     */
    private static CCMMetaModel _obj;
    /**
     * On an object built with new, response and its data are non-null, and each section inside
     * data starts as an empty object or list.
     */
    public Response response = new Response();

    private CCMMetaModel() {
    }

    public static CCMMetaModel getInstance() {
        if (_obj == null) {
            _obj = new CCMMetaModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance with obj and leaves the receiver unchanged. After the call,
     * getInstance() returns obj, and every guard inspects obj's data. Passing null has the same
     * effect as onClearData: the next getInstance creates a fresh model.
     */
    public void setList(CCMMetaModel obj) {
        _obj = obj;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onClearData() {
        // Dropping the reference is all the clearing needed. Later getInstance calls start from a
        // new, empty model, while code that still holds the old object keeps its data.
        _obj = null;
        return true;
    }

    /**
     * The checks run in order: data non-null, then goals non-null, then the types list valid. For
     * example, if data is set but goals is null, isValidGoalData returns false and the list is
     * never touched.
     */
    public boolean isValidGoalType() {
        return isValidGoalData() && ListUtil.isValidList(getInstance().response.data.goals.types);
    }

    /**
     * Private link in the goal chain. It is shared by the four goal guards, so a null goals
     * section makes all of them false.
     */
    private boolean isValidGoalData() {
        return isDataValid() && getInstance().response.data.goals != null;
    }

    public boolean isValidGoalVitalTrackers() {
        return isValidGoalData() && ListUtil.isValidList(getInstance().response.data.goals.vitalTrackers);
    }

    public boolean isValidGoalTargetCond() {
        return isValidGoalData() && ListUtil.isValidList(getInstance().response.data.goals.targetValueConditions);
    }

    public boolean isValidGoalProgressV() {
        return isValidGoalData() && ListUtil.isValidList(getInstance().response.data.goals.progressValues);
    }

    public boolean isValidSuggestedEducation() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.suggestedSearchEducation);
    }

    public boolean isDietDataValid() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.diet);
    }

    public boolean isUrgencyDataValid() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.urgency);
    }

    /**
     * The chain is three levels deep: data, then support, then support.shareRecordOptions, then
     * the frequency list.
     */
    public boolean isValidFrequencyData() {
        return isValidShareOptions() && ListUtil.isValidList(getInstance().response.data.support.shareRecordOptions.frequencyList);
    }

    /**
     * Base check for every chain in this class. It tests only response.data, and relies on
     * response itself being non-null, as it is on a new instance.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isValidMethodData() {
        return isValidShareOptions() && ListUtil.isValidList(getInstance().response.data.support.shareRecordOptions.methodList);
    }

    /**
     * Checks shareRecordOptions as well as support, because both the frequency list and the method
     * list live one level further down.
     */
    private boolean isValidShareOptions() {
        return isValidSupport() && getInstance().response.data.support.shareRecordOptions != null;
    }

    private boolean isValidSupport() {
        return isDataValid() && getInstance().response.data.support != null;
    }

    public boolean isValidContactsData() {
        return isValidSupport() && ListUtil.isValidList(getInstance().response.data.support.contactList);
    }

    public boolean isValidCareTeamData() {
        return isValidSupport() && ListUtil.isValidList(getInstance().response.data.support.careTeamRoleList);
    }

    public boolean isValidContactTypeData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.contactTypeList);
    }

    private boolean isValidDemographics() {
        return isDataValid() && getInstance().response.data.demographics != null;
    }

    public boolean isValidCountryData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.countryList);
    }

    public boolean isValidRelationshipData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.relationshipList);
    }

    /**
     * Unlike relationshipList in demographics, this relationship list of plain strings sits
     * directly on data, so only isDataValid precedes it.
     */
    public boolean isValidCaregiverRelationsData() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.relationship);
    }

    public boolean isValidStateData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.statesList);
    }

    public boolean isValidSuffixData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.suffixList);
    }

    public boolean isValidTitleData() {
        return isValidDemographics() && ListUtil.isValidList(getInstance().response.data.demographics.titleList);
    }

    private boolean isValidIntervention() {
        return isDataValid() && getInstance().response.data.interventions != null;
    }

    public boolean isValidRadiologyPractice() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.radiologyPractice);
    }

    public boolean isValidRadiologyLocations() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.locations);
    }

    public boolean isValidRadiologyBillTo() {
        return isValidIntervention() && ListUtil.isValidList(getInstance().response.data.interventions.billTo);
    }

    public boolean isValidInsurance() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.insuranceList);
    }

    /**
     * Uses ListUtil.isValidArrayList instead of isValidList. The field has no initializer, so on a
     * model built with new it stays null until a parsed response sets it.
     */
    public boolean isValidInactiveReasonList() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.patientInactivateReasons);
    }

    /**
     * Returns true only when doseSpot and its registeredOnSureScripts string are both present and
     * TextUtils.getBoolFromStr turns that string into true. doseSpot has no default, so a model
     * built with new always answers false here.
     */
    public boolean isRegisteredOnSureScript() {
        return isDataValid() && getInstance().response.data.allergies.doseSpot != null && getInstance().response.data.allergies.doseSpot.registeredOnSureScripts != null && TextUtils.getBoolFromStr(getInstance().response.data.allergies.doseSpot.registeredOnSureScripts);
    }

    // Matches the relationship's string form against the given id, ignoring case.
    public RelationShip getRelationShipById(String id) {
        // Returns null when the relationship guard fails or the id does not pass
        // TextUtils.isValidValues. When several entries match, the loop returns the first one in
        // list order.
        if (getInstance().isValidRelationshipData() && TextUtils.isValidValues(id)) {
            for (RelationShip ship : getInstance().response.data.demographics.relationshipList) {
                if (TextUtils.areTwoStrEqIgnore(ship.toString(), id)) {
                    return ship;
                }
            }
        }
        return null;
    }

    /**
     * Inner, non-static class mirroring the top of the response. Its message field is read from
     * the "msg" key.
     */
    public class Response {
        @SuppressWarnings("unused")
        public String code;
        @SerializedName("msg")
        @SuppressWarnings("unused")
        public String message;
        public Data data = new Data();
    }

    /**
     * Root of the metadata. Most lists default to empty, but patientInactivateReasons starts null,
     * which is why its guard is written differently.
     */
    public class Data {
        @SerializedName("un_grouped_insurances")
        public ArrayList<InsuranceMeta> insuranceList = new ArrayList<>();
        @SerializedName("patient_inactive_reasons")
        public ArrayList<ImmunizationOptionsModel> patientInactivateReasons;
        public Problems problems = new Problems();
        public Interventions interventions = new Interventions();
        public GoalsMeta goals = new GoalsMeta();
        public Support support = new Support();
        public Demographics demographics = new Demographics();
        public AllergiesMeta allergies = new AllergiesMeta();
        public ArrayList<String> relationship = new ArrayList<>();
    }

    /**
     * Goal metadata. Each of its four lists has a matching public guard on the outer class.
     */
    public class GoalsMeta {
        public ArrayList<MetaIdTitle> types = new ArrayList<>();
        @SerializedName("target_value_conditions")
        public ArrayList<MetaKeyValue> targetValueConditions = new ArrayList<>();
        @SerializedName("progress_values")
        public ArrayList<MetaKeyValue> progressValues = new ArrayList<>();
        @SerializedName("vital_trackers")
        public ArrayList<VitalMeta> vitalTrackers = new ArrayList<>();
    }

    /**
     * Holds only the doseSpot entry, read from the "dosespot" key. The entry has no initializer
     * and is read by isRegisteredOnSureScript.
     */
    public class AllergiesMeta {
        @SerializedName("dosespot")
        public DoseSpot doseSpot;
    }

    public class Problems {
        @SerializedName("chronicity_level")
        public ArrayList<ProblemMeta> chronicLevel = new ArrayList<>();
        public ArrayList<ProblemMeta> status = new ArrayList<>();
    }

    /**
     * Static nested class, so it can be built without an outer CCMMetaModel.
     */
    public static class VitalMeta {
        public String name;
        public String unit;

        @Override
        public String toString() {
            // Shows the name through TextUtils.getValidText, which a list adapter can use as the
            // row text.
            return TextUtils.getValidText(name);
        }
    }

    public static class ScreeningMeta {
        @SuppressWarnings("unused")
        public String id;
        @SuppressWarnings("unused")
        public String title;
        @SuppressWarnings("unused")
        public String name;
    }

    /**
     * Intervention metadata. Its lists feed the radiology, diet, urgency and education guards.
     */
    public class Interventions {
        @SerializedName("radiology_practice")
        public ArrayList<MetaIdName> radiologyPractice = new ArrayList<>();

        public ArrayList<MetaIdName> locations = new ArrayList<>();
        @SerializedName("bill_to")
        public ArrayList<MetaKeyValue> billTo = new ArrayList<>();
        @SuppressWarnings("unused")
        @SerializedName("assigned_to")
        public ArrayList<MetaKeyValue> assignedTo = new ArrayList<>();


        public ArrayList<MetaKeyValue> diet = new ArrayList<>();
        public ArrayList<MetaKeyValue> urgency = new ArrayList<>();
        @SerializedName("suggested_education")
        public ArrayList<SearchEducation> suggestedSearchEducation = new ArrayList<>();
    }

    /**
     * Support metadata. It groups contacts, care team roles and the share options object.
     */
    public class Support {
        @SerializedName("contact")
        public ArrayList<Contact> contactList = new ArrayList<>();
        @SerializedName("careteam_role")
        public ArrayList<CareTeamRole> careTeamRoleList = new ArrayList<>();
        /**
         * Although the key is "share_frequency", this object carries both the frequency list and
         * the method list.
         */
        @SerializedName("share_frequency")
        public ShareRecordOption shareRecordOptions = new ShareRecordOption();
    }

    public class ShareRecordOption {
        @SerializedName("frequency")
        public ArrayList<String> frequencyList = new ArrayList<>();
        @SerializedName("method")
        public ArrayList<String> methodList = new ArrayList<>();
    }

    /**
     * Demographics lists. Each has a guard chained through isValidDemographics.
     */
    public class Demographics {
        @SerializedName("contact_types")
        public ArrayList<ContactType> contactTypeList = new ArrayList<>();
        @SerializedName("country")
        public ArrayList<Country> countryList = new ArrayList<>();
        @SerializedName("relationship")
        public ArrayList<RelationShip> relationshipList = new ArrayList<>();
        @SerializedName("states")
        public ArrayList<CCMMetaState> statesList = new ArrayList<>();
        @SerializedName("suffix")
        public ArrayList<Suffix> suffixList = new ArrayList<>();
        /**
         * Titles reuse the Suffix type, so a title entry also displays its title through
         * Suffix.toString.
         */
        @SerializedName("title")
        public ArrayList<Suffix> titleList = new ArrayList<>();
    }

    /**
     * One support contact. Phone numbers sit in a nested Phone object that starts non-null.
     */
    public class Contact {
        public Phone phone = new Phone();
        public String id;
        public String pid;
        public String relationship;
        @SerializedName("fname")
        public String fName;
        @SerializedName("mname")
        public String mName;
        @SerializedName("lname")
        public String lName;
        public String title;
        public String organization;
        public String suffix;
        @SerializedName("address_line1")
        public String addressLine1;
        @SerializedName("address_line2")
        public String addressLine2;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String email;
        public String active;
        @SuppressWarnings("unused")
        public String created;
        @SuppressWarnings("unused")
        @SerializedName("created_by")
        public String createdBy;
    }

    public class Phone {
        public String phone;
        public String mobile;
        public String work;
    }

    public class CareTeamRole {
        public String id;
        public String title;
        public String notes;
        public String active;
    }

    public class ContactType {
        public String id;
        public String title;
        public String notes;
        public String active;
    }

    public class Country {
        public String id;
        public String title;
        public String notes;
        public String active;
    }

    public class Suffix {
        public String id;
        public String title;
        public String notes;
        public String active;

        @Override
        public String toString() {
            // Returns title unchanged, so a null title gives a null string form.
            return title;
        }
    }

    public class InsuranceData {
        @SerializedName("payer_responsibility_four")
        public ArrayList<InsuranceMeta> insuranceList = new ArrayList<>();
    }

    public class InactiveReasons {
        public String val;
        public String key;
    }
}

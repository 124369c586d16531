/*
 * Holds one shared, in-memory copy of a care plan summary response and turns each of its sections
 * into display rows. A single instance is kept in a static field: getInstance creates an empty one
 * on demand, setList swaps in a loaded one and marks it loaded, and onClearData drops it so the
 * next getInstance starts empty. The nested Response, Data, Interventions and Support classes
 * mirror the JSON layout, with SerializedName mapping snake_case keys onto the Java fields. Each
 * validity check reads the shared instance through getInstance. Each summary getter runs its
 * matching check, then fills a caller-supplied PlanSummaryDataModel with a count and one section
 * entry per row, built by CCMPlanUtil.populateSummarySection.
 */
package fragments.CCM.PlanWizard.summary;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.utils.WizardCareTeamModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.models.PlanSummaryDataModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.support.model.SupplierListModel;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.CCM.support.model.SupportListModel;
import fragments.Labs.LabsUtil;
import fragments.PsychoSocial.PsychoSocialListModel;
import fragments.eRx.models.ERXMedication;
import fragments.screening1.models.ScreeningListModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.CarePlanModel;
import models.Labs.LabOrder;

import util.utilities.DateTimeUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class PlanSummaryModel implements Serializable, ClearAllModelsListener
{
    /**
     * Fixed serialization version for this Serializable class; changing it stops instances written
     * with the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Top-level envelope: a status code, the text from the "msg" key, and the payload. Data starts
     * non-null, so the checks below can reach data before anything is loaded. This is a non-static
     * inner class, so each Response belongs to an enclosing PlanSummaryModel.
     */
    public class Response
    {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    /**
     * Intervention lists of the plan. Radiology, education, lab orders and other interventions
     * start as empty lists, so on a fresh instance their checks return false rather than throwing.
     * The two refusal lists have no initializer and stay null until the JSON fills them.
     */
    public static class Interventions
    {
        public ArrayList<CCMRadiology> radiology = new ArrayList<>();
        public ArrayList<CCMEducation> education = new ArrayList<>();
        @SerializedName("lab_orders")
        public ArrayList<LabOrder> labOrders = new ArrayList<>();
        @SerializedName("labs_refusals")
        public ArrayList<RefusalDataModel> labRefusals;
        @SerializedName("radiology_refusals")
        public ArrayList<RefusalDataModel> radiologyRefusals;
        @SerializedName("other_intervention")
        public ArrayList<CCMOtherInterventionModel.InterventionData> other = new ArrayList<>();
    }

    /**
     * Support section: contacts, outside providers and suppliers, each mapped from its own JSON
     * key and starting as an empty list.
     */
    public static class Support
    {
        @SerializedName("contact")
        public ArrayList<SupportListModel.Contact> contactList = new ArrayList<>();
        @SerializedName("other_providers")
        public ArrayList<SupportExternalProviderModel.ProviderModel> otherProviders = new ArrayList<>();
        @SerializedName("supplier")
        public ArrayList<SupplierListModel.Supplier> supportSupplier = new ArrayList<>();

    }

    /**
     * Payload with one field per summary section. The plain lists start null and are set only when
     * the response holds them, while interventions and support start as empty objects. For that
     * reason every check in this class tests for both null and empty before a getter walks a list.
     * The allergy flag arrives as text and is turned into a boolean by hasNoAllergy().
     */
    public class Data
    {
        @SerializedName("has_no_allergy")
        public String hasNoAllergy;
        public ArrayList<ProblemData> problems;
        public ArrayList<PatientAllergy> allergy;
        public ArrayList<ERXMedication> medications;
        public ArrayList<CCMGoalsModel.GoalData> goals;
        public ArrayList<CarePlanModel.CCMBarriers> barriers;
        public ArrayList<CarePlanModel.CCMTracker> trackers;
        public ArrayList<CarePlanModel.CCMEvent> events;
        public Interventions interventions = new Interventions();
        public Support support = new Support();
        public ArrayList<ScreeningListModel.ScreeningData> screenings;
        @SerializedName("psycho_social")
        public ArrayList<PsychoSocialListModel.SocialData> psychoSocial;
        public ArrayList<CCMGuidelinesModel.GuidelineData> guidelines;
        @SerializedName("providers")
        public ArrayList<WizardCareTeamModel> careTeamList;
    }

    /**
     * Starts with an empty Response whose data is non-null, so an instance made by getInstance
     * passes the data != null part of every check and fails on the list part.
     */
    public Response response = new Response();
    /**
     * The one shared instance; it is null before first use and after onClearData.
     */
    private static PlanSummaryModel _obj;
    /**
     * Set to true by setList and back to false by onClearData; an instance made by getInstance
     * keeps the default false.
     */
    public boolean isServiceDataLoaded;

    /**
     * Private, so other code reaches the shared object through getInstance instead of constructing
     * its own.
     */
    private PlanSummaryModel()
    {

    }

    /**
     * Creates the shared instance lazily, on the first call or the first call after onClearData.
     * It returns that same object on every later call until setList or onClearData replaces it.
     */
    public static PlanSummaryModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new PlanSummaryModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance with obj, whatever instance this is called on, and flags obj as
     * loaded so isValidData returns true. obj must not be null, since its flag is written right
     * after _obj is assigned.
     */
    public void setList(PlanSummaryModel obj)
    {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData()
    {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Reads the flag of the shared instance, not of this object. It reads _obj directly rather
     * than through getInstance, so it needs the shared instance to exist.
     */
    public boolean isValidData()
    {
        return _obj.isServiceDataLoaded;
    }

    public boolean hasNoAllergy()
    {
        // Short-circuits: the has_no_allergy text is passed to TextUtils.getBoolFromStr only when
        // isValidData holds, so unloaded data always gives false.
        return isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.hasNoAllergy);
    }

    public boolean isHealthConditionValidData()
    {
        // Like the other section checks, this reads through getInstance, so after onClearData it
        // gets a fresh empty instance and returns false instead of failing. It is true only when
        // problems is present and non-empty.
        return getInstance().response.data != null && getInstance().response.data.problems != null && !getInstance().response.data.problems.isEmpty();
    }

    public boolean isAllergyValidData()
    {
        return getInstance().response.data != null && getInstance().response.data.allergy != null && !getInstance().response.data.allergy.isEmpty();
    }

    public boolean isMedicationValidData()
    {
        return getInstance().response.data != null && getInstance().response.data.medications != null && !getInstance().response.data.medications.isEmpty();
    }

    public boolean isGoalsValidData()
    {
        return getInstance().response.data != null && getInstance().response.data.goals != null && !getInstance().response.data.goals.isEmpty();
    }

    public boolean isBarriersDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.barriers != null && !getInstance().response.data.barriers.isEmpty();
    }

    public boolean isTrackerDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.trackers != null && !getInstance().response.data.trackers.isEmpty();
    }

    public boolean isEventsDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.events != null && !getInstance().response.data.events.isEmpty();
    }

    public boolean isValidLabsData()
    {
        // Uses isValidIntervs for the data and interventions null checks, then hands the lab
        // orders list to ListUtil.isValidArrayList. The radiology check below tests isEmpty inline
        // instead.
        return isValidIntervs() && ListUtil.isValidArrayList(getInstance().response.data.interventions.labOrders);
    }

    public boolean isRadiologyValidData()
    {
        return getInstance().response.data != null && getInstance().response.data.interventions != null && getInstance().response.data.interventions.radiology != null && !getInstance().response.data.interventions.radiology.isEmpty();
    }

    public boolean isValidEducationData()
    {
        // Same intervention prefix, with the education list checked by ListUtil.isValidList.
        return isValidIntervs() && ListUtil.isValidList(getInstance().response.data.interventions.education);
    }

    /**
     * Shared prefix for the intervention checks: data and its interventions object must both exist
     * before any intervention list is read.
     */
    private boolean isValidIntervs()
    {
        return (getInstance().response.data != null && getInstance().response.data.interventions != null);
    }

    public boolean isValidOtherData()
    {
        // Other interventions go through ListUtil.isValidList rather than an inline isEmpty test.
        return getInstance().response.data != null && getInstance().response.data.interventions != null && ListUtil.isValidList(getInstance().response.data.interventions.other);
    }

    public boolean isContactsDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.support != null && getInstance().response.data.support.contactList != null && !getInstance().response.data.support.contactList.isEmpty();
    }

    public boolean isProviderDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.support != null && getInstance().response.data.support.otherProviders != null && !getInstance().response.data.support.otherProviders.isEmpty();
    }

    public boolean isSupplierDataValid()
    {
        return getInstance().response.data != null && getInstance().response.data.support != null && getInstance().response.data.support.supportSupplier != null && !getInstance().response.data.support.supportSupplier.isEmpty();
    }

    public boolean isValidScreeningData()
    {
        return getInstance().response.data != null && getInstance().response.data.screenings != null && !getInstance().response.data.screenings.isEmpty();
    }

    public boolean isPsychosocialValidData()
    {
        return getInstance().response.data != null && getInstance().response.data.psychoSocial != null && !getInstance().response.data.psychoSocial.isEmpty();
    }

    public boolean isValidGuidelinesData()
    {
        return getInstance().response.data != null && getInstance().response.data.guidelines != null && !getInstance().response.data.guidelines.isEmpty();
    }

    public boolean isValidCareTeam()
    {
        // Only data is null-checked here; the care team list itself is handed to
        // ListUtil.isValidList.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.careTeamList);
    }
    /*----------------------------------------------- Get Summary Responses ------------------------------------------------*/

    public PlanSummaryDataModel getHealthConditionSummary(PlanSummaryDataModel summaryDataModel)
    {
        // Every summary getter first gives the model a new empty sectionData, so rows from an
        // earlier call never carry over. itemCount is written only when the section is valid, so
        // for empty data it keeps whatever value the caller passed in.
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isHealthConditionValidData())
        {
            summaryDataModel.itemCount = getInstance().response.data.problems.size();
            for (ProblemData problemData : getInstance().response.data.problems)
            {
                // One row per problem, titled code then " - " then short description, with each
                // part passed through TextUtils.getValidText; code "X1" and description "Y" give
                // "X1 - Y".
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(problemData, TextUtils.getValidText(problemData.icdCode) + " - " + TextUtils.getValidText(problemData.icd_short_desc)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getCCMCareTeamSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidCareTeam())
        {
            summaryDataModel.itemCount = getInstance().response.data.careTeamList.size();
            for (WizardCareTeamModel model : getInstance().response.data.careTeamList)
            {
                // Each care team row takes the member's title as its first text and their name as
                // its second.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(model, TextUtils.getValidText(model.title), TextUtils.getValidText(model.name)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getAllergiesSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isAllergyValidData())
        {
            summaryDataModel.itemCount = getInstance().response.data.allergy.size();
            for (PatientAllergy allergy : getInstance().response.data.allergy)
            {
                // Allergy rows carry only the allergy name.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(allergy, TextUtils.getValidText(allergy.name)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getMedicationSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isMedicationValidData())
        {
            summaryDataModel.itemCount = getInstance().response.data.medications.size();
            for (ERXMedication medication : getInstance().response.data.medications)
            {
                // Medication rows pair the drug with its strength.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(medication, TextUtils.getValidText(medication.drug), TextUtils.getValidText(medication.strength)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getGoalsSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isGoalsValidData())
        {
            // itemCount counts GoalData groups, but rows are added per goal inside each group, so
            // the two can differ. For example, groups holding 3 and 1 goals give itemCount 2 and 4
            // rows, and a group with a null or empty goals list is counted but adds no rows.
            summaryDataModel.itemCount = getInstance().response.data.goals.size();
            for (CCMGoalsModel.GoalData goalData : getInstance().response.data.goals)
            {
                if (goalData.goals != null && !goalData.goals.isEmpty())
                {
                    for (CCMGoalsModel.CCMGoal goal : goalData.goals)
                    {
                        // DateTimeUtil reformats the updated value from yyyy-MM-dd to MM/dd/yyyy
                        // for the row's second text.
                        String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", goal.updated);
                        // updated_by_name is joined to the date with " - " directly, without
                        // TextUtils.getValidText.
                        summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(goal, TextUtils.getValidText(goal.goals), goal.updated_by_name + " - " + formattedDate));
                    }
                }
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getBarrierSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isBarriersDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.barriers.size();
            for (CarePlanModel.CCMBarriers barrier : getInstance().response.data.barriers)
            {
                // Barrier rows carry only the barrier title.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(barrier, TextUtils.getValidText(barrier.barrierTitle)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getTrackerSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isTrackerDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.trackers.size();
            String frequency = "";
            for (CarePlanModel.CCMTracker tracker : getInstance().response.data.trackers)
            {
                if (tracker.frequency != null)
                {
                    // Frequency text is the type, a space, then the time with every "~" replaced
                    // by a space. For example, type "T" and time "a~b" give "T a b".
                    frequency = TextUtils.getValidText(tracker.frequency.type) + " " + TextUtils.getValidText(tracker.frequency.time).replace("~", " ");
                }
                // The tracker name goes through getValidText and then
                // capitalizeFirstLetterOfEachWord before it becomes the row title.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(tracker, TextUtils.capitalizeFirstLetterOfEachWord(TextUtils.getValidText(tracker.formated_name)), frequency));
            }

        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getEventSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isEventsDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.events.size();
            String frequency = "";

            for (CarePlanModel.CCMEvent event : getInstance().response.data.events)
            {
                if (event.frequency != null)
                {
                    // Builds the event's frequency text in the same type-plus-time format as
                    // trackers.
                    frequency = TextUtils.getValidText(event.frequency.type) + " " + TextUtils.getValidText(event.frequency.time).replace("~", " ");
                }
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(event, TextUtils.getValidText(event.name), frequency));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getLabsSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidLabsData())
        {
            // For labs, itemCount is the number of lab orders, with one row per order.
            summaryDataModel.itemCount = getInstance().response.data.interventions.labOrders.size();
            for (LabOrder labOrder : getInstance().response.data.interventions.labOrders)
            {
                // The title lists the order's tests as built by LabsUtil.getCommaSeperatedTests
                // with its flag false; the second text is the creator's name.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(labOrder, TextUtils.getValidText(LabsUtil.getCommaSeperatedTests(labOrder, false)), TextUtils.getValidText(labOrder.created_by_name)));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getLabsRefSummary(PlanSummaryDataModel summaryDataModel, boolean isLab)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidLabRefusals())
        {
            // isLab picks either the lab refusals or the radiology refusals, and that one list
            // supplies both the count and the rows.
            summaryDataModel.itemCount = isLab ? getInstance().response.data.interventions.labRefusals.size() : getInstance().response.data.interventions.radiologyRefusals.size();
            for (RefusalDataModel refusalDataModel : isLab ? getInstance().response.data.interventions.labRefusals : getInstance().response.data.interventions.radiologyRefusals)
            {
                // Each refusal row carries the refusal's title, reason and recorder as three
                // separate texts.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(refusalDataModel, refusalDataModel.getTitle(), refusalDataModel.getReason(), refusalDataModel.getRecordedBy()));
            }
        }
        return summaryDataModel;
    }

    private boolean isValidLabRefusals()
    {
        // The refusal check delegates the list test to Util.isValidList, after the shared
        // intervention prefix.
        return isValidIntervs() && (Util.isValidList(getInstance().response.data.interventions.labRefusals));
    }

    public PlanSummaryDataModel getRadiologySummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isRadiologyValidData())
        {
            // One radiology row per order, and itemCount equals the number of orders.
            summaryDataModel.itemCount = getInstance().response.data.interventions.radiology.size();
            for (CCMRadiology radiology : getInstance().response.data.interventions.radiology)
            {
                // The title is "Order # " plus the order number, the second text is the creator's
                // name, and the third is the procedure block from getRadiologyProcedures.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(radiology, "Order # " + radiology.orderNumber, TextUtils.getValidText(radiology.createdByName), getRadiologyProcedures(radiology)));
            }
        }
        return summaryDataModel;
    }

    public String getRadiologyProcedures(CCMRadiology radiology)
    {
        // Joins one "codes - description" line per procedure with newlines and no trailing
        // newline. For example, two entries give "c1 - d1\nc2 - d2", and a null or empty list
        // returns the empty string.
        String procedure = "";
        if (radiology.radiologyData != null && !radiology.radiologyData.isEmpty())
        {
            for (SearchRadiology data : radiology.radiologyData)
            {
                // The first entry is written without a separator; every later one is prefixed with
                // a newline.
                if (procedure.isEmpty())
                {
                    procedure = data.codes + " - " + data.description;
                } else
                {
                    procedure += "\n" + data.codes + " - " + data.description;
                }
            }
        }
        return procedure;
    }

    public PlanSummaryDataModel getEducationSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidEducationData())
        {
            // Education rows are one per EducationData entry, each paired with its parent
            // CCMEducation object. A record with a null or empty entry list adds no rows.
            for (CCMEducation education : getInstance().response.data.interventions.education)
            {
                if (education.educationData != null && !education.educationData.isEmpty())
                {
                    for (CCMEducation.EducationData educationData : education.educationData)
                    {
                        summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(education, TextUtils.getValidText(educationData.title)));
                    }
                }
            }
            // Counted after the loop, so for education itemCount equals the number of rows, unlike
            // getLabsSummary, which counts source records.
            summaryDataModel.itemCount = summaryDataModel.sectionData.size();
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getOtherSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidOtherData())
        {
            for (CCMOtherInterventionModel.InterventionData interventionData : getInstance().response.data.interventions.other)
            {
                // Flattens each group's interventions into rows. The title is the type and the
                // second text is ": " plus the details, so type "A" with details "B" gives "A" and
                // ": B".
                for (CCMOtherIntervention intervention : interventionData.interventions)
                {
                    summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(intervention, intervention.type, ": " + intervention.details));
                }
            }
            // itemCount here is the flattened row count, not the number of groups.
            summaryDataModel.itemCount = summaryDataModel.sectionData.size();
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getContactSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isContactsDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.support.contactList.size();
            for (SupportListModel.Contact contact : getInstance().response.data.support.contactList)
            {
                // The contact's name is built by CCMPlanUtil.getContactSupportName; the
                // relationship is passed as stored.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(contact, CCMPlanUtil.getContactSupportName(contact), contact.relationship));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getProviderSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isProviderDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.support.otherProviders.size();
            for (SupportExternalProviderModel.ProviderModel providerModel : getInstance().response.data.support.otherProviders)
            {
                // The provider's name is built by CCMPlanUtil.getOtherProviderName, with no detail
                // text of its own.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(providerModel, CCMPlanUtil.getOtherProviderName(providerModel), TextUtils.getValidText("")));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getSupplierSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isSupplierDataValid())
        {
            summaryDataModel.itemCount = getInstance().response.data.support.supportSupplier.size();
            for (SupplierListModel.Supplier supplier : getInstance().response.data.support.supportSupplier)
            {
                // The supplier's name and its services text are passed as stored, without
                // getValidText.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(supplier, supplier.name, supplier.serviceProducts));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getScreeningSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidScreeningData())
        {
            summaryDataModel.itemCount = getInstance().response.data.screenings.size();
            String frequency = "";
            for (ScreeningListModel.ScreeningData screeningData : getInstance().response.data.screenings)
            {
                if (screeningData.frequency != null)
                {
                    frequency = TextUtils.getValidText(screeningData.frequency.type) + " " + TextUtils.getValidText(screeningData.frequency.time).replace("~", " ");
                }
                // The title reads screeningType.name, so every screening here needs a non-null
                // screeningType; the frequency text uses the same format as trackers.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(screeningData, TextUtils.getValidText(screeningData.screeningType.name), frequency));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getPsychoSocialSummary(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isPsychosocialValidData())
        {
            summaryDataModel.itemCount = getInstance().response.data.psychoSocial.size();
            String frequency = "";
            for (PsychoSocialListModel.SocialData socialData : getInstance().response.data.psychoSocial)
            {
                if (socialData.frequency != null)
                {
                    frequency = TextUtils.getValidText(socialData.frequency.type) + " " + TextUtils.getValidText(socialData.frequency.time).replace("~", " ");
                }
                // The title reads socialType.name, so each entry needs a non-null socialType; the
                // frequency text follows the same format as above.
                summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(socialData, TextUtils.getValidText(socialData.socialType.name), frequency));
            }
        }
        return summaryDataModel;
    }

    public PlanSummaryDataModel getGuidelineSummaryData(PlanSummaryDataModel summaryDataModel)
    {
        summaryDataModel.sectionData = new ArrayList<>();
        if (getInstance().isValidGuidelinesData())
        {
            for (CCMGuidelinesModel.GuidelineData guidelineData : getInstance().response.data.guidelines)
            {
                // Skips any group whose guideline list fails ListUtil.isValidList, so such a group
                // adds no rows.
                if (ListUtil.isValidList(guidelineData.guidelines))
                {

                    for (CCMGuidelinesModel.CCMGuideLine ccmGuideLine : guidelineData.guidelines)
                    {
                        // updated_date is reformatted from yyyy-MM-dd to MM/dd/yyyy and then
                        // joined to updated_by_name with " - ".
                        String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ccmGuideLine.updated_date);
                        summaryDataModel.sectionData.add(CCMPlanUtil.populateSummarySection(ccmGuideLine, TextUtils.getValidText(ccmGuideLine.guidelines), ccmGuideLine.updated_by_name + " - " + formattedDate));
                    }
                }
            }
            // As with education, itemCount here is the number of flattened guideline rows, not the
            // number of groups.
            summaryDataModel.itemCount = summaryDataModel.sectionData.size();
        }
        return summaryDataModel;
    }
}

/*
 * Singleton holding the care team chosen in the enrollment wizard: rendering, billing and
 * referring providers, the attending nurse and a billing location. It also holds a Gson-mapped
 * response carrying the same team from the server. Selections are filled from the patient's data
 * (copyRenderingProviderToCareTeamModel) or from an appointment (setProAndLoc) and checked by the
 * validators. They are then turned into summary rows for display, and into request parameters by
 * getCareTeamsParams. Most methods read and write through getInstance() rather than this, so they
 * act on the shared instance whichever object they are called on. onClearData discards that
 * instance, and the next getInstance() starts empty.
 */
package fragments.CCM.EnrollmentWizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.LocationData;
import fragments.Calendar.oakmed.models.OakMedAppointment;

import java.util.ArrayList;
import java.util.HashMap;

import listener.ClearAllModelsListener;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class CCMCareTeamDataModel implements ClearAllModelsListener {
    /**
     * Created eagerly, and recreated lazily by getInstance after onClearData sets it to null.
     */
    private static CCMCareTeamDataModel ourInstance = new CCMCareTeamDataModel();

    public Response response = new Response();
    public ProviderSearchModel renderingProvider;
    public ProviderSearchModel billingProvider;
    public ProviderSearchModel referringProvider;
    public ProviderSearchModel attendingNurse;

    public LocationData selectedLocation;
    public String ccmStartDate = "";
    /**
     * User-facing messages shown when the care team or billing location is missing.
     */
    public static final String SELECT_RENDERING_AND_BILLING = "Please provide care team information.";
    public static final String BILLING_LOC_MSG = "Please choose billing location.";

    public static class RPMCareTeam {
        @SerializedName("rendering_provider_name")
        public String renderingProviderName;
        @SerializedName("rendering_provider_id")
        public String renderingProviderId;

        @SerializedName("rendering_provider_speciality")
        public String renderingProviderSpeciality;

        @SerializedName("billing_provider_name")
        public String billingProviderName;
        @SerializedName("billing_provider_id")
        public String billingProviderId;

        @SerializedName("billing_provider_speciality")
        public String billingProviderspeciality;

        @SerializedName("referring_provider_name")
        public String referringProviderName;
        @SerializedName("referring_provider_id")
        public String referringProviderId;

        @SerializedName("referring_provider_speciality")
        public String referringProviderSpeciality;

        @SerializedName("attending_nurse_name")
        public String attendingNurseName;
        @SerializedName("attending_nurse_id")
        public String attendingNurseId;

        @SerializedName("location_name")
        public String locationName;
        @SerializedName("location_id")
        public String locationId;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public RPMCareTeam data = new RPMCareTeam();
    }

    public static CCMCareTeamDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new CCMCareTeamDataModel();
        }
        return ourInstance;
    }

    /**
     * Replaces the shared instance, for example with one parsed from a response; later
     * getInstance() calls return it.
     */
    public void setList(CCMCareTeamDataModel ob) {
        ourInstance = ob;
    }

    /**
     * Final check for the care team validation.
     */
    public boolean isCareTeamDataValid() {
        // Reads this object's fields, not getInstance(). Rendering and billing providers are both
        // required; the referring provider, nurse and location are not.
        return (renderingProvider != null && billingProvider != null);
    }

    /**
     * Checks only that the shared response and its data object exist, not that any field inside
     * them is set.
     */
    public boolean isDataValid() {
        return (getInstance().response != null && getInstance().response.data != null);
    }


    @Override
    public boolean onClearData() {
        // Drops only the shared reference; code still holding the old object keeps its data.
        ourInstance = null;
        return true;
    }

    public boolean isLocationDataValid() {
        return selectedLocation != null;
    }

    /**
     * Getting summary item details.
     */
    public SummarySection getSummeryItem(boolean isRPM) {
        ArrayList<SummaryChildItem> summaryRenderingItem = getSummaryChildItem(
                "Rendering Provider", getInstance().renderingProvider, null);
        ArrayList<SummaryChildItem> summaryReferringItem = getSummaryChildItem(
                "Referring Provider", getInstance().referringProvider, summaryRenderingItem);
        ArrayList<SummaryChildItem> summaryBillingItem = getSummaryChildItem(
                "Billing Personal", getInstance().billingProvider, summaryReferringItem);

        ArrayList<SummaryChildItem> summaryNurseItem = getSummaryChildItem(
                "Attending Nurse", getInstance().attendingNurse, summaryBillingItem);

        SummarySection summary = new SummarySection();

        if (isRPM)
            summary.groupTitle = "Care Team";
        else
            summary.groupTitle = "CCM Care Team";

        summary.childItemData = getSummaryChildItem(
                "Location", getInstance().selectedLocation, summaryNurseItem);

        return summary;
    }

    /**
     * Making summary child data model.
     */
    private ArrayList<SummaryChildItem> getSummaryChildItem(
            String displayTitle, ProviderSearchModel data, ArrayList<SummaryChildItem> summaryChildItems) {
        if (summaryChildItems == null)
            summaryChildItems = new ArrayList<>();
        if (data != null) {
            SummaryChildItem child = new SummaryChildItem();
            child.title = displayTitle;
            child.subTitle = data.getProviderName();
            child.answer = "";
            summaryChildItems.add(child);
        }
        return summaryChildItems;
    }

    public SummarySection getLocationSummeryItem() {
        // The empty title gives a single untitled row with the location name, or an empty list
        // when no location is chosen.
        ArrayList<SummaryChildItem> summaryRenderingItem = getSummaryChildItem(
                "", getInstance().selectedLocation, null);
        SummarySection summary = new SummarySection();
        summary.groupTitle = "Location";
        summary.childItemData = summaryRenderingItem;
        return summary;
    }

    /**
     * Making summary child data model.
     */
    private ArrayList<SummaryChildItem> getSummaryChildItem(
            String displayTitle, LocationData data, ArrayList<SummaryChildItem> summaryChildItems) {
        if (summaryChildItems == null)
            summaryChildItems = new ArrayList<>();
        if (data != null) {
            SummaryChildItem child = new SummaryChildItem();
            child.title = displayTitle;
            child.subTitle = data.name;
            child.answer = "";
            summaryChildItems.add(child);
        }
        return summaryChildItems;
    }

    //Setting care team and location params
    public HashMap<String, String> getCareTeamsParams(
            HashMap<String, String> inputRequest) {
        // Writes into the caller's map and returns it, so existing entries stay and matching keys
        // are overwritten. Each id is added only when its holder exists and TextUtils accepts the
        // id. For example, a rendering id of "12" with no billing provider adds only
        // rendering_id=12, plus location_id if a location is set.
        if (inputRequest == null) {
            inputRequest = new HashMap<>();
        }

        if (getInstance().renderingProvider != null && TextUtils.isValidValues(
                getInstance().renderingProvider.getProviderId())) {
            inputRequest.put("rendering_id", getInstance().renderingProvider.getProviderId());
        }
        if (getInstance().billingProvider != null && TextUtils.isValidValues(
                getInstance().billingProvider.getProviderId())) {
            inputRequest.put("billing_id", getInstance().billingProvider.getProviderId());
        }
        if (getInstance().referringProvider != null && TextUtils.isValidValues(
                getInstance().referringProvider.getProviderId())) {
            inputRequest.put("referring_id", getInstance().referringProvider.getProviderId());
        }
        if (getInstance().attendingNurse != null && TextUtils.isValidValues(
                getInstance().attendingNurse.getProviderId())) {
            inputRequest.put("attending_nurse", getInstance().attendingNurse.getProviderId());
        }
        if (getInstance().isLocationDataValid() && TextUtils.isValidValues(
                getInstance().selectedLocation.id)) {
            inputRequest.put("location_id", getInstance().selectedLocation.id);
        }
        return inputRequest;
    }

    /**
     * Copy rendering provider if exist for patient.
     */
    public void copyRenderingProviderToCareTeamModel() {
        // Both providers are cleared first, so a patient without a doctor or referring data does
        // not keep the previous patient's values. The referring provider needs both a valid id and
        // a valid name, and its speciality is left empty.
        getInstance().renderingProvider = null;
        if (AppData.getInstance().getPatientDoctor() != null) {
            getInstance().renderingProvider = new ProviderSearchModel(
                    TextUtils.getValidText(AppData.getInstance().getPatientDoctor().userId),
                    TextUtils.getValidText(AppData.getInstance().getPatientDoctor().name),
                    TextUtils.getValidText(AppData.getInstance().getPatientDoctor().specialty));
        }
        getInstance().referringProvider = null;
        if (AppData.getInstance().getSelectedPatient() != null &&
                TextUtils.isValidValues(
                        AppData.getInstance().getSelectedPatient().referringId,
                        AppData.getInstance().getSelectedPatient().referringName)) {
            getInstance().referringProvider = new ProviderSearchModel(
                    TextUtils.getValidText(AppData.getInstance().getSelectedPatient().referringId),
                    TextUtils.getValidText(AppData.getInstance().getSelectedPatient().referringName),
                    "");
        }
    }

    public void setProAndLoc(OakMedAppointment appointment) {
        // Overwrites the shared rendering provider and location from the appointment, passing each
        // text through getValidText. The appointment must be non-null.
        getInstance().renderingProvider = new ProviderSearchModel(
                TextUtils.getValidText((appointment.providerId)),
                TextUtils.getValidText((appointment.provName)),
                TextUtils.getValidText((appointment.providerRole)));
        getInstance().selectedLocation = new LocationData(
                TextUtils.getValidText((appointment.locId)),
                TextUtils.getValidText((appointment.locName)));
    }
}

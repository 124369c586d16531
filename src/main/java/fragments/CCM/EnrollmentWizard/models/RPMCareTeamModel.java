/*
 * Lazily created singleton wrapping the Gson-mapped RPM care team response: names and ids of the
 * rendering, billing and referring providers, the attending nurse and the location. Unlike the
 * other models in this package, its onClearData returns false and keeps the instance. setList can
 * swap in another instance.
 */
package fragments.CCM.EnrollmentWizard.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class RPMCareTeamModel implements ClearAllModelsListener {
    private static RPMCareTeamModel instance;

    @Override
    public boolean onClearData() {
        return false;
    }

    /**
     * Inner, non-static classes, so each instance is tied to an enclosing RPMCareTeamModel. data
     * starts as an empty object.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public RPMCareTeam data = new RPMCareTeam();
    }

    public class RPMCareTeam {
        @SerializedName("rendering_provider_name")
        public String renderingProviderName;

        @SerializedName("rendering_provider_id")
        public String renderingProviderId;

        @SerializedName("billing_provider_name")
        public String billingProviderName;

        @SerializedName("billing_provider_id")
        public String billingProviderId;

        @SerializedName("referring_provider_name")
        public String referringProviderName;

        @SerializedName("referring_provider_id")
        public String referringProviderId;

        @SerializedName("attending_nurse_name")
        public String attendingNurseName;

        @SerializedName("attending_nurse_id")
        public String attendingNurseId;

        @SerializedName("location_name")
        public String locationName;

        @SerializedName("location_id")
        public String locationId;
    }

    public Response response = new Response();

    public static RPMCareTeamModel getInstance() {
        if (instance == null) {
            instance = new RPMCareTeamModel();
        }
        return instance;
    }

    /**
     * Checks only that the shared response and data objects exist, not any id, so a fresh instance
     * passes because both are initialised.
     */
    public boolean isCareTeamDataValid() {
        return (getInstance().response != null && getInstance().response.data != null);
    }

    public void setList(RPMCareTeamModel ob) {
        instance = ob;
    }
}

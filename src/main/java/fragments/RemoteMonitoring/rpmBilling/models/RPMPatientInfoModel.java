/*
 * Holds the provider panel's patient details (rendering and billing provider, primary nurse and
 * RPM start date) in a static instance that getInstance creates lazily and setList replaces with a
 * parsed reply. There is no clear hook here, so the last stored reply stays until setList replaces
 * it.
 */
package fragments.RemoteMonitoring.rpmBilling.models;

import com.google.gson.annotations.SerializedName;

public class RPMPatientInfoModel
{
    private static RPMPatientInfoModel instance;

    public Response response;

    public RPMPatientInfoModel()
    {
        response = new Response();
    }

    public static RPMPatientInfoModel getInstance()
    {
        if (instance == null)
            instance = new RPMPatientInfoModel();
        return instance;
    }

    public void setList(RPMPatientInfoModel list)
    {
        instance = list;
    }

    /**
     * Both checks are needed because a reply with explicit null values overwrites the non-null
     * defaults set by the constructors.
     */
    public boolean isPatientInfoDataValid()
    {
        return getInstance().response != null && getInstance().response.mPatientInfoData != null;
    }

    public class Response
    {
        public String code;
        public String message;

        @SerializedName("data")
        public PatientInfoData mPatientInfoData;

        public Response()
        {
            mPatientInfoData = new PatientInfoData();
        }
    }

    public class PatientInfoData
    {
        @SerializedName("rendering_provider")
        public String renderingProvider;

        @SerializedName("billing_provider")
        public String billingProvider;

        @SerializedName("primary_nurse")
        public String primaryNurse;

        @SerializedName("rpm_updated_at")
        public String rpmUpdatedAt;
    }
}

/*
 * Holds one parsed visit-history response in a lazily created static instance, with Gson
 * annotations mapping the server's JSON keys onto fields. Every accessor reads through
 * getInstance(), so it returns the shared instance's values no matter which object it is called
 * on, and setList swaps that shared instance for a newly parsed model.
 */
package fragments.RemoteMonitoring.visitHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;

import listener.ClearAllModelsListener;

public class VisitHistoryModel implements ClearAllModelsListener {

    /**
     * Shared instance, null until the first getInstance() call or a setList call.
     */
    private static VisitHistoryModel instance;

    public Response response = new Response();

	/*------------------------------ Response ------------------------------*/

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;

        @SerializedName("data")
        public VisitHistoryData data = new VisitHistoryData();
    }

	/*------------------------------ Data ------------------------------*/

    public class VisitHistoryData {

        public String id;
        public String pid;
        @SerializedName("appointment_id")	public String appointmentId;
        @SerializedName("encounter_date")	public String encounterDate;
        @SerializedName("is_ftf_encounter")	public String isFtfEncounter;
        public String comments;
        @SerializedName("provider_id")			public String providerId;
        @SerializedName("created_by")		public String createdBy;
        @SerializedName("provider_name")	public String providerName;
        public String created;
        @SerializedName("updated_by")		public String updatedBy;
        public String updated;

        @SerializedName("appointment")		public Appointment appointment = new Appointment();
    }


	/*------------------------------ Model Functionality ------------------------------*/

    public static VisitHistoryModel getInstance() {
        if (instance == null) {
            instance = new VisitHistoryModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance so later getters read the given model; passing null makes the
     * next getInstance() build an empty one.
     */
    public void setList(VisitHistoryModel model) {
        instance = model;
    }

    /**
     * True when the shared response and its data are both present; the getters below dereference
     * response.data directly, so this check belongs before them.
     */
    public boolean isVisitHistoryDataValid() {
        return ((getInstance().response != null) && (getInstance().response.data != null)) ? true : false;
    }

    public String getVisitHistoryID() {
        return getInstance().response.data.id;
    }

    public String getEnctype() {
        return getInstance().response.data.isFtfEncounter;
    }

    public String getEncDate() {
        return getInstance().response.data.encounterDate;
    }

    @Override
    public boolean onClearData() {
        return false;
    }
}

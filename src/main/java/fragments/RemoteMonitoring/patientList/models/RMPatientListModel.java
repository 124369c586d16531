/*
 * Holds one process-wide remote-monitoring patient list, parsed by Gson from a response with a
 * code, a message, a "data" array of patients and paging meta. getInstance creates the shared
 * object lazily. setList swaps in a freshly parsed object, and appendList merges another page's
 * patients into the shared list. onClearData drops the shared object so the next getInstance
 * starts empty. isValidPatientData and appendList always read the shared instance, not the object
 * they are called on.
 */
package fragments.RemoteMonitoring.patientList.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RMPatientListModel implements ClearAllModelsListener {

    /**
     * Shared instance; null until the first getInstance call and again after onClearData.
     */
    private static RMPatientListModel instance;
    public Response response = new Response();

    public static RMPatientListModel getInstance() {
        if (instance == null)
            instance = new RMPatientListModel();
        return instance;
    }

    /**
     * Replaces the shared instance with the given object, whatever object this is called on; later
     * getInstance calls return the argument, and passing null makes the next getInstance build an
     * empty model.
     */
    public void setList(RMPatientListModel object) {
        instance = object;
    }
    /**
     * Adds each patient from the given page to the shared list unless contains finds it already
     * there; RMPatientData does not override equals, so only the very same object counts as
     * present and equal-looking records from separate responses are both kept.
     */
    public void appendList(RMPatientListModel objectTemp) {
        for (RMPatientData patientData : objectTemp.response.patientDataList) {
            if (!getInstance().response.patientDataList.contains(patientData)) {
                getInstance().response.patientDataList.add(patientData);
            }
        }
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public class Response {
        public String code;
        public String message;
        @SerializedName("data")
        public ArrayList<RMPatientData> patientDataList = new ArrayList<RMPatientData>();
        public Meta meta = new Meta();
    }

    /**
     * Paging values arrive as strings, not numbers.
     */
    public class Meta{
        @SerializedName("limit")
        public String limit;
        @SerializedName("current_page")
        public String currentPage;
        @SerializedName("total_records")
        public String totalRecords;
        @SerializedName("total_pages")
        public String totalPages;
    }
    public boolean isValidPatientData() {
        return ListUtil.isValidArrayList(getInstance().response.patientDataList);
    }

    public class RMPatientData {
        @SerializedName("rpm_updated_at")
        public String rpmUpdatedAt;
        @SerializedName("minutes")
        public String minutes;
        @SerializedName("last_tracked_time_in_words")
        public String lastTrackedTimeInWords;
        @SerializedName("name")
        public String name;
        @SerializedName("file")
        public String file;
        @SerializedName("pid")
        public String pid;
        @SerializedName("mrn")
        public String mrn;
        @SerializedName("title")
        public String title;
        @SerializedName("fname")
        public String fName;
        @SerializedName("lname")
        public String lName;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("deceased_date")
        public String deceasedDate;
        /**
         * With no SerializedName, Gson maps this field from a JSON key named after the field
         * itself.
         */
        public String age;
        @SerializedName("mimeType")
        public String mimeType;
        @SerializedName("DOB")
        public String dOB;
        @SerializedName("inactivate_datetime")
        public String inactivateDatetime;
        @SerializedName("rpm_status")
        public String rpmStatus;
        @SerializedName("is_active")
        public Boolean isActive;
        @SerializedName("inactive_comments")
        public String inactiveComments;
        @SerializedName("inactive_reason")
        public String inactiveReason;
        @SerializedName("primary_doctor_name")
        public String primaryDoctorName;
        @SerializedName("rendering_provider")
        public String renderingProvider;
        @SerializedName("billing_provider")
        public String billingProvider;
        @SerializedName("attending_nurse")
        public String attendingNurse;
        @SerializedName("sex")
        public String sex;
        @SerializedName("phone_biz")
        public String phoneBiz;
        @SerializedName("phone_home")
        public String phoneHome;
        @SerializedName("phone_cell")
        public String phoneCell;
        @SerializedName("street")
        public String street;
        @SerializedName("email")
        public String email;
        @SerializedName("unreviewed_trackers")
        public String unReviewedTrackers;
    }
}

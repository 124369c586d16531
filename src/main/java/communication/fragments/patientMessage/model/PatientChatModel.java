/*
 * Holds the Gson-mapped shape of the patient message endpoints: a Response with pagination meta,
 * code, msg and a list of Data messages. Data carries its attachments, patient and appointment
 * lists. One PatientChatModel is shared through the public static _obj. getInstance creates it on
 * demand, setList swaps in a parsed object and marks it loaded, and onClearData drops it so the
 * next getInstance starts empty. isValidData and the diff callback both read from these shared
 * objects.
 */
package communication.fragments.patientMessage.model;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientChatModel implements ClearAllModelsListener {
    /**
     * Public and static, so any code can replace or clear the shared model directly, bypassing
     * setList and onClearData.
     */
    public static PatientChatModel _obj;
    /**
     * Set true only by setList. It goes back to false through onClearData, or when getInstance
     * builds a fresh object after a clear.
     */
    public boolean isServiceDataLoaded;
    public Response response;

    public PatientChatModel() {
        response = new Response();
    }

    /**
     * Lazily creates the shared model. Nothing synchronises this check, so it relies on being
     * called from a single thread.
     */
    public static PatientChatModel getInstance() {
        if (_obj == null) {
            _obj = new PatientChatModel();
        }
        return _obj;
    }

    /**
     * Ignores the receiver's own fields. The argument becomes the shared instance and is flagged
     * loaded, so a null argument would throw on the flag assignment.
     */
    public void setList(PatientChatModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * Resets the flag on this object, then drops the shared reference. The next getInstance
     * returns a new model whose response has meta set but data null. Always reports true.
     */
    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance's data, not this object's, so calling it on a non-shared
     * PatientChatModel still reports on the singleton.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(PatientChatModel.getInstance().response.data);
    }

    public static class Response {
        public PaginationMetaModel meta;
        @SerializedName("data")
        public ArrayList<Data> data;
        public String code;
        public String msg;

        /**
         * meta starts as an empty PaginationMetaModel so it is non-null before any parse. data,
         * code and msg stay null until filled.
         */
        public Response() {
            meta = new PaginationMetaModel();
        }

    }

    public static class Data implements Serializable, Cloneable {
        public String id;
        @SerializedName("pid")
        public String pid;

        @SerializedName("practice_id")
        public String practiceId;
        public String body;
        @SerializedName("from")
        public String from;
        @SerializedName("sender_id")
        public String senderId;

        @SerializedName("patient_name")
        public String patientName;
        @SerializedName("sender_name")
        public String senderName;
        public String created;
        /**
         * A primitive boolean, so a missing key leaves it false. gotReply and taskCreated are
         * Boolean and stay null when absent.
         */
        @SerializedName("is_favourite")
        public boolean isFavourite;
        @SerializedName("is_urgent")
        public String isUrgent;
        @SerializedName("message_type")
        public String messageType;
        @SerializedName("got_reply")
        public Boolean gotReply;
        @SerializedName("task_created")
        public Boolean taskCreated;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("deleted")public String deleted;
        public ArrayList<Attachment> attachments;
        @SerializedName("zip_all_attachments")
        public String zipAllAttachments;
        @SerializedName("unread_message_count")
        public String unreadMessageCount;

        @SerializedName("patient")
        public Patient patient;

        @SerializedName("patient_requested_appointments")
        public ArrayList<ScheduledAppointment> requestedAppointments;
        /**
         * No JSON key here matches a server field name, and the field defaults to true. Because
         * Data has an implicit no-argument constructor, Gson keeps that default when the key is
         * missing from the response.
         */
        public Boolean isForAttachment=true;

        @SerializedName("scheduled_appointments")
        public ArrayList<ScheduledAppointment> scheduledAppointments;

        public String encounter;

        /**
         * These four methods assign a single field with no checks, so null or blank values are
         * stored as given.
         */
        public void bodys(String s) { this.body = s; }

        public void senderIds(String s) { this.senderId = s; }

        public void created(String s) { this.created = s; }

        public void froms(String s) { this.from = s; }

        /**
         * A same-object or both-null-body case is equal. A null argument is not equal. Every field
         * other than body is ignored.
         */
        public boolean equalsContent(Data message){
            if (this == message) return true;
            if (message == null) return false;

            return (TextUtils.areTwoStringEqual(this.body, message.body));
        }

        /**
         * Object.clone copies field references, so the copy shares its attachments, patient and
         * appointment lists with the original. Under ChatMessagesDiffCallbacks the copy is a
         * different item.
         */
        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                // Data implements Cloneable, so this branch wraps an exception that super.clone
                // should not raise here.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A non-static inner class, so creating one outside of parsing needs an enclosing
     * PatientChatModel instance. PatientGroupColor and ScheduledAppointment are the same.
     */
    public class Provider {
        public String id;
        public String username;
        public String fname;
        public String mname;
        public String lname;
        public String title;
        public String email;
        public String phone;
        public String phonew1;
        public String phonecell;
        public String fax;
        public String street;
        public String streetb;
        public String city;
        public String state;
        public String zip;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("DOB")
        public String dob;
        @SerializedName("speciality_id")
        public String specialityId;
        public String npi;
        public String suffix;
        public String name;
        public String specialty;
        public Boolean active;
        public String timezone;
        public String notes;
        public String role;
        @SerializedName("state_license_number")
        public String stateLicenseNumber;

    }

    public static class Attachment {
        public String id;
        /**
         * catId and url are declared as Object, so Gson keeps whatever JSON value arrives in its
         * generic form, and callers must check the runtime type before use.
         */
        @SerializedName("cat_id")
        public Object catId;
        @SerializedName("patient_consent_id")
        public String patientConsentId;
        public String pid;
        @SerializedName("data_source_id")
        public String dataSourceId;
        @SerializedName("data_source")
        public String dataSource;
        public String date;
        @SerializedName("dm_id")
        public String dmId;
        public String type;
        @SerializedName("file")
        public String file;
        @SerializedName("mimeType")
        public String mimeType;
        @SerializedName("full_text")
        public String fullText;
        public String description;
        public String title;
        public String active;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("shared_to_patient_portal")
        public Boolean sharedToPatientPortal;
        @SerializedName("summit_serial_number")
        public String summitSerialNumber;
        @SerializedName("url")
        public Object url;
        @SerializedName("efax_id")
        public String efaxId;
        public String uuid;
        @SerializedName("user_id")
        public String userId;

    }

    public class PatientGroupColor {

        @SerializedName("id")
        public String id;
        @SerializedName("practice_id")
        public String practiceId;
        public String name;
        public String color;
        @SerializedName("is_active")
        public Boolean isActive;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("created")
        public String created;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("updated")
        public String updated;

    }

    /**
     * One appointment entry in a Data message's requested or scheduled lists. It carries nested
     * patients and providers along with many time, status and colour fields kept as strings.
     */
    public class ScheduledAppointment
    {
        @SerializedName("parent_id")
        public String parentId;
        @SerializedName("cancelled_reason_text")
        public String cancelledReasonText;

        public String title;

        @SerializedName("cat_name") public String catName;

        @SerializedName("reason_title")public String reasonTitle;

        @SerializedName("apt_start_time")public String aptStartTime;

        @SerializedName("apt_end_time")public String aptEndTime;

        @SerializedName("appointment_status_color")
        public String appointmentStatusColor;
        @SerializedName("appointment_status_text_color")
        public String appointmentStatusTextColor;
        @SerializedName("appointment_type_id")
        public String appointmentTypeId;
        @SerializedName("appointment_type_title")
        public String appointmentTypeTitle;
        @SerializedName("cancelled_reason")
        public String cancelledReason;
        @SerializedName("cat_id")
        public String catId;
        public String comments;
        public String created;
        @SerializedName("created_at")
        public String createdAt;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("created_by_name")
        public String createdByName;
        public String duration;
        @SerializedName("duration_formated")
        public String durationFormated;
        /**
         * This is an Integer here, while Data.encounter is a String, so the two values cannot be
         * compared directly.
         */
        public Integer encounter;
        /**
         * encounterData, matchingPatients, recurringData and visitRequest are Object as well and
         * stay untyped after parsing.
         */
        @SerializedName("encounter_data")
        public Object encounterData;
        @SerializedName("encounter_type")
        public String encounterType;
        @SerializedName("encounter_type_color")
        public String encounterTypeColor;
        @SerializedName("encounter_type_text_color")
        public String encounterTypeTextColor;
        @SerializedName("encounter_type_time_slot")
        public String encounterTypeTimeSlot;
        @SerializedName("encounter_type_title")
        public String encounterTypeTitle;
        @SerializedName("end_time")
        public String endTime;
        @SerializedName("endTime_ampm")
        public String endTimeAmpm;
        @SerializedName("formated_datetime")
        public String formatedDatetime;
        public String id;
        @SerializedName("is_recurring")
        public String isRecurring;
        @SerializedName("location_fqhc")
        public Boolean locationFqhc;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("location_name")
        public String locationName;
        @SerializedName("matching_patients")
        public Object matchingPatients;
        public ArrayList<Patient> patients;
        public String pid;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("practice_name")
        public String practiceName;
        @SerializedName("provider_role")
        public String providerRole;
        /**
         * Each element is a Provider inner class with contact, licence and role details.
         */
        public ArrayList<Provider> providers;
        @SerializedName("recurring_data")
        public Object recurringData;
        @SerializedName("recurring_parent_id")
        public String recurringParentId;
        public Boolean reschedule;
        @SerializedName("resource_id")
        public String resourceId;
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("startTime_ampm")
        public String startTimeAmpm;
        public String status;
        @SerializedName("test_appointment_status")
        public String testAppointmentStatus;
        @SerializedName("test_visit_type")
        public String testVisitType;
        public String updated;
        @SerializedName("updated_at")
        public String updatedAt;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("updated_by_name")
        public String updatedByName;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("visit_request")
        public Object visitRequest;
        @SerializedName("visit_type")
        public String visitType;
        @SerializedName("walk_in")
        public String walkIn;

    }
}

/*
 * One checked-in patient entry as parsed from JSON, with nested appointment, consent, patient and
 * provider objects mapped by capitalised keys. Every class is Serializable, so an entry can be
 * written with Java serialization. Because the nested types are non-static inner classes, each one
 * also carries a reference to its enclosing entry, and that entry is serialized along with it.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidConsentPatListItemModel implements Serializable {

    @SerializedName("Appointment")
    public CovidAppointment appointment;
    @SerializedName("Consents")
    public CovidConsent consentsData;
    @SerializedName("Patient")
    public CovidPatient patient;
    @SerializedName("Provider")
    public CovidProvider provider;

    /**
     * Checks only that the consent object exists; its two flag strings may still be null.
     */
    public boolean isValidConsentData() {
        return consentsData != null;
    }

    /**
     * Both values arrive as strings, and the list adapter turns each into a boolean to decide
     * whether its flag is shown.
     */
    public class CovidConsent implements Serializable {
        @SerializedName("covid_questions")
        public String covidQuestions;
        @SerializedName("new_patient")
        public String newPatient;
    }

    public class CovidProvider implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("prefix")
        public String prefix;
        @SerializedName("suffix")
        public String suffix;
    }

    /**
     * The adapter expects dob in yyyy-MM-dd form for its age calculation, and shows gender with
     * its first letter capitalised.
     */
    public class CovidPatient implements Serializable {
        @SerializedName("pid")
        public String pid;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("middle_name")
        public String middleName;
        @SerializedName("dob")
        public String dob;
        @SerializedName("gender")
        public String gender;
    }

    /**
     * Start and end times arrive as strings; the adapter reads startTime as yyyy-MM-dd HH:mm:ss.
     */
    public class CovidAppointment implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("pid")
        public String pid;
        @SerializedName("encounter_type")
        public String encounterType;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("end_time")
        public String endTime;
        @SerializedName("status")
        public String status;
        @SerializedName("status_updated")
        public String statusUpdated;
        @SerializedName("status_updated_by")
        public String statusUpdatedBy;
        @SerializedName("parent_id")
        public String parentId;
        /**
         * Unlike the string fields, this and the other boolean fields are primitives, so a missing
         * JSON key leaves them false rather than null.
         */
        @SerializedName("acknowledged")
        public boolean acknowledged;
        @SerializedName("title")
        public String title;
        @SerializedName("va_vaccine_code")
        public String vaVaccineCode;
        @SerializedName("va_administered")
        public boolean vaAdministered;
        @SerializedName("va_dose")
        public String vaDose;
        @SerializedName("va_consent")
        public boolean vaConsent;
        @SerializedName("va_waiting_time")
        public boolean vaWaitingTime;
        @SerializedName("va_cancel_comments")
        public String vaCancelComments;
        @SerializedName("va_comments")
        public String vaComments;
        @SerializedName("va_race")
        public String vaRace;
        @SerializedName("va_ethnicity")
        public String vaEthnicity;
    }
}

/*
 * Gson-mapped record of one visit that is also Serializable, so it can be passed whole between
 * components. Raw fields keep the server's values, and the getters produce display strings:
 * getVisitKeyWithDash splits a bare key into dashed groups and getPatientDetail combines the
 * attached patient's name, gender initial and birth date.
 */
package talleVia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

/**
 * Gson-mapped garvavo visit. Most getters pass the raw field through TextUtils.getValidText.
 */
public class TeleMItemModel implements Serializable {

    @SerializedName("is_deleted")
    public Boolean isDeleted;
    public String title, description, datetime, status, id;
    @SerializedName("participants")
    public ArrayList<TeleMParticipants> participants;
    @SerializedName("patient_contacts")
    public ArrayList<PatientContactsModel.PatientContact> patientContacts;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("vezo_id")
    public String vezoId;

    /**
     * Mapped by their own field names, since they carry no SerializedName.
     */
    public String created, updated;
    @SerializedName("visit_url")
    public String visitUrl;
    public String uuid;
    public String pid;
    @SerializedName("patient")
    public Patient patient;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("providers")
    public ArrayList<TeleMProvider> providers;

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getDescription() {
        return TextUtils.getValidText(description);
    }

    public String getDatetime() {
        return TextUtils.getValidText(datetime);
    }

    public String getStatus() {
        return TextUtils.getValidText(status);
    }

    public String getVisitKey() {
        return TextUtils.getValidText(visitKey);
    }

    public String getVezoId() {
        return TextUtils.getValidText(vezoId);
    }

    /**
     * Only a 10-character key without an existing " - " is split into 3-4-3 groups. For example
     * ABCDEFGHIJ becomes ABC - DEFGHIJ after the first insert, then the second insert at length
     * minus 3 gives ABC - DEFG - HIJ. Other keys are returned unchanged.
     */
    public String getVisitKeyWithDash() {
        String key = TextUtils.getValidText(visitKey);
        if (!key.contains(" - ") && key.length() == 10)
            try {
                StringBuilder strBuilder = new StringBuilder(key);
                strBuilder.insert(3, " - ");
                strBuilder.insert(strBuilder.length() - 3, " - ");
                return strBuilder.toString();
            } catch (Exception e) {
                Logger.logException(e);
            }
        return key;
    }

    public String getUserName() {
        return TextUtils.getValidText(userName);
    }

    public String getUserId() {
        return TextUtils.getValidText(userId);
    }

    public String getVisitUrl() {
        return TextUtils.getValidText(visitUrl);
    }

    public String getId() {
        return TextUtils.getValidText(id);
    }

    /**
     * Empty string when no patient is attached. Otherwise the name comes first, then
     * Constants.COMMA and a space before the uppercased first letter of gender (female gives F),
     * then the same separator before the DOB as formatted by DateTimeUtil.getDisplayDateF; each
     * addition is skipped when TextUtils.isValidValues rejects its field.
     */
    public String getPatientDetail() {
        String patientDetail = "";
        if (isValidPatient()) {
            patientDetail = patient.getName();
            if (TextUtils.isValidValues(patient.gender))
                patientDetail += Constants.COMMA + " " + ("" + patient.gender.charAt(0)).toUpperCase();
            if (TextUtils.isValidValues(patient.DOB))
                patientDetail = patientDetail + Constants.COMMA + " " + DateTimeUtil.getDisplayDateF(patient.DOB);
        }
        return patientDetail;
    }

    public boolean isValidPatient() {
        return patient != null;
    }

}

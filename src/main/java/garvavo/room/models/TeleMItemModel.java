/*
 * Describes one session as parsed from the server: its details, visit key and url, patient, owner,
 * providers, participants and patient contacts. Getters pass each text field through
 * TextUtils.getValidText. getVisitKeyWithDash formats a bare ten-character key for display, and
 * getPatientDetail builds a one-line patient summary.
 * AddGarvavoSessionDataModel.populateModelForEdit copies these fields into the edit draft, and
 * AddSessionDataModel holds one as its response data.
 */
package garvavo.room.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

import talleVia.models.TeleMParticipants;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class TeleMItemModel implements Serializable {
    public String title, description, datetime, status, id, uuid, pid;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("visit_url")
    public String visitUrl;
    @SerializedName("patient_contacts")
    public ArrayList<PatientContactsModel.PatientContact> patientContacts;
    public String created;
    @SerializedName("patient")
    public Patient patient;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by")
    public String updatedBy;
    public String updated;
    @SerializedName("is_deleted")
    public Boolean isDeleted;
    @SerializedName("providers")
    public ArrayList<TeleMProvider> providers;
    @SerializedName("participants")
    public ArrayList<TeleMParticipants> participants;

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

    public String getUUID() {
        return TextUtils.getValidText(uuid);
    }

    /**
     * Only a key of exactly 10 characters with no dash is changed: a dash goes after the third
     * character, then another before the last three. Example: "abcdefghij" becomes "abc-defghij",
     * then "abc-defg-hij".
     */
    public String getVisitKeyWithDash() {
        String key = TextUtils.getValidText(visitKey);
        if (!key.contains("-") && key.length() == 10) {
            try {
                StringBuilder str = new StringBuilder(key);
                str.insert(3, "-");
                str.insert(str.length() - 3, "-");
                return str.toString();
            } catch (Exception e) {
                // Any failure is logged and the key is returned unchanged.
                Logger.logException(e);
                return key;
            }
        } else return key;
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
     * Starts from the patient name, then adds the upper-cased first letter of gender and the DOB
     * in display form, each only when valid and each preceded by the comma constant and a space.
     * Example: gender "female" adds ", F". Without a patient it returns "".
     */
    public String getPatientDetail() {
        String detail = "";
        if (isValidPatient()) {
            detail = patient.getName();
            if (TextUtils.isValidValues(patient.gender))
                detail += Constants.COMMA + " " + String.valueOf(patient.gender.charAt(0)).toUpperCase();
            if (TextUtils.isValidValues(patient.DOB))
                detail += Constants.COMMA + " " + DateTimeUtil.getDisplayDateF(patient.DOB);
        }
        return detail;
    }

    public boolean isValidPatient() {
        return patient != null;
    }
}

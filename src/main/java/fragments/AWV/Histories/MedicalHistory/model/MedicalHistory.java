/*
 * Represents one medical-history condition exchanged with the server through Gson, passed between
 * Android components as a Parcelable and copied with clone(). A Parcel is read by position, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;

public class MedicalHistory implements Serializable,Parcelable,Cloneable {

    @Override
    public MedicalHistory clone() {
        MedicalHistory historyObject = null;
        try{
            historyObject = (MedicalHistory) super.clone();
        }catch(CloneNotSupportedException e){
            Logger.logException(e);
        }
        return historyObject;
    }

    private static final long serialVersionUID = 1L;
    public String id, pid,disease;
    @SerializedName("history_id")
    public String historyId;
    @SerializedName("snomed_code")
    public String snoMedCode;
    @SerializedName("from_date")
    public String fromDate;
    @SerializedName("to_date")
    public String toDate;
    @SerializedName("on_set")
    public String onSet;
    @SerializedName("duration_value")
    public String durationValue;
    @SerializedName("duration_unit")
    public String durationUnit;
    @SerializedName("icd10_code")
    public IcdCodeSearchModel icd10Code = new IcdCodeSearchModel();
    @SerializedName("test_results")
    public String testResults;
    /**
     * Procedures attached to this condition; AddMedicalHDataModel scans this list for duplicate
     * CPT codes.
     */
    public ArrayList<CptSearchModel> procedures = new ArrayList<>();
    public boolean active;
    public String status;
    public String severity;
    public String pattern;
    public String aggravated;
    public String location;
    public String comments;
    public String message;
    @SerializedName("status_title")
    public String statusTitle;
    @SerializedName("severity_title")
    public String severityTitle;
    @SerializedName("disease_status")
    public String diseaseStatus;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("updated_by_name")
    public String updatedByName;
    public String overallComments;
    public String updatedDate;
    public boolean isFooterView;
    public MedicalHistory(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. icd10Code, procedures,
     * statusTitle, severityTitle, diseaseStatus, createdByName and updatedByName are not
     * parcelled, so they keep their initial values: an empty ICD model, an empty list, or null.
     */
    public MedicalHistory(Parcel in) {
        id = in.readString();
        pid = in.readString();
        historyId = in.readString();
        disease = in.readString();
        snoMedCode = in.readString();
        fromDate = in.readString();
        toDate = in.readString();
        onSet = in.readString();
        durationValue = in.readString();
        durationUnit = in.readString();
        testResults = in.readString();
        status = in.readString();
        severity = in.readString();
        pattern = in.readString();
        aggravated = in.readString();
        location = in.readString();
        comments = in.readString();
        message = in.readString();
        // Each boolean travels as a single byte, 1 for true and 0 for false, matching
        // writeToParcel.
        active = in.readByte() != 0;
        updated = in.readString();
        updatedBy = in.readString();
        created = in.readString();
        createdBy = in.readString();
        overallComments = in.readString();
        updatedDate = in.readString();
        isFooterView = in.readByte() != 0;
    }

    /**
     * Parcelable requires this factory; it rebuilds instances through the Parcel constructor and
     * allocates typed arrays.
     */
    public static final Creator<MedicalHistory> CREATOR = new Creator<MedicalHistory>() {
        @Override
        public MedicalHistory createFromParcel(Parcel in) {
            return new MedicalHistory(in);
        }

        @Override
        public MedicalHistory[] newArray(int size) {
            return new MedicalHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(historyId);
        dest.writeString(disease);
        dest.writeString(snoMedCode);
        dest.writeString(fromDate);
        dest.writeString(toDate);
        dest.writeString(onSet);
        dest.writeString(durationValue);
        dest.writeString(durationUnit);
        dest.writeString(testResults);
        dest.writeString(status);
        dest.writeString(severity);
        dest.writeString(pattern);
        dest.writeString(aggravated);
        dest.writeString(location);
        dest.writeString(comments);
        dest.writeString(message);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(updated);
        dest.writeString(updatedBy);
        dest.writeString(created);
        dest.writeString(createdBy);
        dest.writeString(overallComments);
        dest.writeString(updatedDate);
        dest.writeByte((byte) (isFooterView ? 1 : 0));
    }
}

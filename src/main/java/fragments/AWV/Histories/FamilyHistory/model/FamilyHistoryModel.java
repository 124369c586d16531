/*
 * Holds the latest family history server response as a replaceable singleton that is registered
 * for app-wide clearing. Response maps the msg, code and data fields, and data carries the
 * FamilyHistory records, each with its relatives as RelationObject. setList swaps in a parsed
 * model as the singleton. The isValid checks walk from response to data to its lists, always
 * reading whichever instance is current.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import activities.BaseActivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class FamilyHistoryModel implements ClearAllModelsListener {
    private static FamilyHistoryModel instance;
    public Response response = new Response();

    /**
     * Every construction, not just the one inside getInstance, passes the new object to
     * BaseActivity.addClearDataListener.
     */
    public FamilyHistoryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FamilyHistoryModel getInstance() {
        if (instance == null) {
            instance = new FamilyHistoryModel();
        }
        return instance;
    }


    /**
     * Replaces the singleton with the given model instead of copying into it, so references to the
     * old instance keep the old data.
     */
    public void setList(FamilyHistoryModel familyHistoryModel) {
        instance = familyHistoryModel;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidFHData() {
        // True only when data exists and its FamilyHistory list passes ListUtil.isValidArrayList.
        // A missing data object short-circuits before the list is touched.
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.familyHistoryData);
    }

    public boolean isValidHistoryData() {
        return isValidData() && getInstance().response.data.history != null;
    }

    /**
     * Mirrors the server envelope: the msg and code strings plus the data payload, which stays
     * null until it is set.
     */
    public static class Response {
        public FamilyHistoryData data;
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }

    public static class FamilyHistory implements Serializable {
        private static final long serialVersionUID = 1L;
        public String disease;
        public ArrayList<RelationObject> relationships = new ArrayList<>();
        @SerializedName("snomed_code")
        public String snoMedCode;
        @SerializedName("icd10_code")
        public String icd10Code;
        public boolean unremarkable;
        public String overallComments;
        public String unremarkableMsg;
        public String updatedDate; // last updated date
        public String updatedByName; // last updated user name
        public boolean isFooterView;
        public boolean denies;
    }

    public static class RelationObject implements Parcelable {
        public boolean denies;
        public String comments, deceased, relationship, message;
        @SerializedName("health_status")
        public String status;
        @SerializedName("year_of_birth")
        public String yearOfBirth;
        @SerializedName("relative_died")
        public String relativeDied;
        @SerializedName("age_at_death")
        public String ageAtDeath;
        @SerializedName("age_at_diagnosis")
        public String ageAtDiagnosis;

        /**
         * Reads the seven strings in the same order writeToParcel writes them. Any change to one
         * of these two methods must be mirrored in the other, or every value shifts.
         */
        protected RelationObject(Parcel in) {
            comments = in.readString();
            deceased = in.readString();
            relationship = in.readString();
            yearOfBirth = in.readString();
            relativeDied = in.readString();
            ageAtDeath = in.readString();
            ageAtDiagnosis = in.readString();
        }

        public final Creator<RelationObject> CREATOR = new Creator<RelationObject>() {
            @Override
            public RelationObject createFromParcel(Parcel in) {
                return new RelationObject(in);
            }

            @Override
            public RelationObject[] newArray(int size) {
                return new RelationObject[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes comments, deceased, relationship, yearOfBirth, relativeDied, ageAtDeath and
         * ageAtDiagnosis in that order, which is the order the Parcel constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(comments);
            dest.writeString(deceased);
            dest.writeString(relationship);
            dest.writeString(yearOfBirth);
            dest.writeString(relativeDied);
            dest.writeString(ageAtDeath);
            dest.writeString(ageAtDiagnosis);
        }
    }
}

/*
 * One relative's details for a family disease. It can be passed between Android components as a
 * Parcelable or through Java serialization.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FamilyRelationData implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    public String relationShip;
    public String yearOfBirth, comments;
    public String ageAtDeath, ageAtDiagnosis;
    /**
     * Starts as an empty string rather than null for entries built with the no-arg constructor.
     */
    public String healthStatus = "";
    public String deceased;
    public boolean denise;

    public FamilyRelationData() {
        super();
    }

    /**
     * Reads relationShip, yearOfBirth, comments, ageAtDeath, healthStatus and ageAtDiagnosis in
     * exactly the order writeToParcel writes them. Reordering either side shifts every value.
     */
    protected FamilyRelationData(Parcel in) {
        relationShip = in.readString();
        yearOfBirth = in.readString();
        comments = in.readString();
        ageAtDeath = in.readString();
        healthStatus = in.readString();
        ageAtDiagnosis = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<FamilyRelationData> CREATOR = new Creator<FamilyRelationData>() {
        @Override
        public FamilyRelationData createFromParcel(Parcel in) {
            return new FamilyRelationData(in);
        }

        @Override
        public FamilyRelationData[] newArray(int size) {
            return new FamilyRelationData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relationShip);
        dest.writeString(yearOfBirth);
        dest.writeString(comments);
        dest.writeString(ageAtDeath);
        dest.writeString(healthStatus);
        dest.writeString(ageAtDiagnosis);
    }
}

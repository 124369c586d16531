/*
 * Parcelable section of alternative medications. The title and badge count are written to the
 * Parcel as a string and then an int, and are read back in that order. childItemData is not
 * written, so a section rebuilt from a Parcel has that list null.
 */
package fragments.eRx.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlternativeMedSection implements Parcelable {
    public String groupTitle;
    public int badgeCount;
    public ArrayList<FormularyCoverageModel.DetailObject> childItemData;

    /**
     * Reads must follow the order used in writeToParcel; swapping them would misread the stream.
     */
    protected AlternativeMedSection(Parcel in) {
        groupTitle = in.readString();
        badgeCount = in.readInt();
    }

    public static final Creator<AlternativeMedSection> CREATOR = new Creator<AlternativeMedSection>() {
        @Override
        public AlternativeMedSection createFromParcel(Parcel in) {
            return new AlternativeMedSection(in);
        }

        @Override
        public AlternativeMedSection[] newArray(int size) {
            return new AlternativeMedSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupTitle);
        dest.writeInt(badgeCount);
    }
}

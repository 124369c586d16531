/*
 * Describes one social history entry: its id, name and message, a list of status choices each
 * carrying its own input fields, and comment and update details. The nested SocialStatus holds a
 * choice, and HistoryField holds a field's key, value, input type, flags and disable values. clone
 * copies the status tree so a copy can be edited apart from the original, while the Parcelable
 * path carries only id, name and message.
 */
package fragments.AWV.Histories.SocialHistory.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class SocialHistory implements Serializable, Parcelable, Cloneable
{
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String message = "";

    public ArrayList<SocialStatus> status = new ArrayList<>();
    public SocialStatus statusData = new SocialStatus();

    public String overallComments = "";
    public String updatedDate = "";

    @SerializedName("updated_by_name")
    public String updatedByName = "";

    public boolean isFooterView;

    public SocialHistory()
    {

    }

    /**
     * Copies each SocialStatus, and through it each HistoryField, into new lists; super.clone
     * alone would leave the copy sharing the original's lists, so an edit to a copied field would
     * show in the original.
     */
    @Override
    public SocialHistory clone() {
        SocialHistory ret = null;
        try {
            ret = (SocialHistory)super.clone();
            ret.status = new ArrayList<>();
            if(ListUtil.isValidList(status)) {
                for (SocialStatus st : status) {
                    ret.status.add(st.clone());
                }
            }
            ret.statusData = statusData.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }
        return(ret);
    }

    /**
     * Other fields such as status, statusData, comments, dates and isFooterView keep their field
     * initializers, since only three strings are read.
     */
    protected SocialHistory(Parcel in) {
        id = in.readString();
        name = in.readString();
        message = in.readString();
    }

    public boolean isValidHistoryStatus()
    {
        return(status != null && (!status.isEmpty()));
    }

    /**
     * statusPosition must lie within status, because get throws for an index out of range; with
     * two statuses, position 1 checks that the second has a non-null, non-empty fields list.
     */
    public boolean isValidHistoryFields(int statusPosition)
    {
        return(isValidHistoryStatus() && (status.get(statusPosition) != null)
                && (status.get(statusPosition).fields != null && (!status.get(statusPosition).fields.isEmpty())));
    }

    public static class SocialStatus implements Serializable, Cloneable
    {
        public String title = "";
        public boolean selected;
        public ArrayList<HistoryField> fields = new ArrayList<>();

        @Override
        public SocialStatus clone() {
            SocialStatus ret = null;
            try {
                ret = (SocialStatus) super.clone();
                ret.fields = new ArrayList<>();
                if(ListUtil.isValidList(fields)) {
                    for (HistoryField hf : fields) {
                        ret.fields.add(hf.clone());
                    }
                }
            } catch (CloneNotSupportedException e) {
                Logger.logException(e);
            }
            return(ret);
        }
    }

    public static class HistoryField implements Cloneable
    {
        public boolean selected;
        public boolean disabled;

        public String key = "";
        public String value = "";
        public String inputType = "";

        @SerializedName("disable_values")
        public String disableValues = "";

        /**
         * A shallow copy is a full copy here, since the fields are booleans and immutable strings.
         */
        @Override
        public HistoryField clone() {
            HistoryField ret = null;
            try {
                ret = (HistoryField)super.clone();
            } catch (CloneNotSupportedException e) {
                Logger.logException(e);
            }
            return(ret);
        }
    }

    public static final Creator<SocialHistory> CREATOR = new Creator<SocialHistory>() {
        @Override
        public SocialHistory createFromParcel(Parcel in) {
            return new SocialHistory(in);
        }

        @Override
        public SocialHistory[] newArray(int size) {
            return new SocialHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return(0);
    }

    /**
     * Write order must match the read order in the Parcel constructor; changing one side alone
     * misaligns the strings read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(message);
    }
}

/*
 * One health concern record parsed from JSON, carrying its health status, concern list, dates and
 * creator. It also has a local isSelected flag that the list checkbox reads and writes. It is
 * Serializable, as is each nested Concern it holds.
 */
package fragments.CCM.HealthConcerns.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class HealthConcerns implements Serializable, Cloneable {

    public String id;

    @SerializedName("health_status")
    public String healthStatus;

    @SerializedName("concern")
    public ArrayList<ConcernDataModel.Concern> concerns;

    @SerializedName("concern_status")
    public String concernStatus;

    @SerializedName("concern_date")
    public String concernDate;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created")
    public String createdDate;

    @SerializedName("updated")
    public String updatedDate;

    @SerializedName("created_by_name")
    public String createdByName;

    public boolean isSelected;

    @Override
    public HealthConcerns clone() {
        try {
            return (HealthConcerns) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both concern checks read the same field: this one through ListUtil.isValidArrayList, and
     * isValidConList through ListUtil.isValidList.
     */
    public boolean isValidConcern() {
        return ListUtil.isValidArrayList(this.concerns);
    }

    public boolean isValidDate() {
        // Only a null check, so an empty string counts as a valid date; isValidStatus works the
        // same way.
        return this.concernDate != null;
    }

    public boolean isValidStatus() {
        return this.healthStatus != null;
    }

    public boolean isValidConList() {
        return ListUtil.isValidList(this.concerns);
    }
}

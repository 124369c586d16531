/*
 * Gson-mapped group with a title and a list of member providers. Equality is by id, and the group
 * prints as its title.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.TextUtils;

public class TandAGroupItem implements Serializable, Cloneable {
    public String id;
    public String title;
    public boolean active;
    public String updated;
    public String created;

    @SerializedName(value = "created_by")
    public String createdBy;

    @SerializedName(value = "update_by")
    public String updateBy;

    @SerializedName(value = "user_id")
    String userId;

    @SerializedName(value = "practice_id")
    String practiceId;

    /**
     * Starts as an empty list. AddTaskDataModel still checks it with isValidList before reading
     * members.
     */
    @SerializedName(value = "user_array")
    public ArrayList<Provider> userArray = new ArrayList<>();

    public TandAGroupItem() {
    }

    /**
     * Returns the title through getValidText, so string conversions of the group yield its name.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }

    @Override
    public TandAGroupItem clone() {
        try {
            return (TandAGroupItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Two groups with the same id are equal even if their title or members differ.
     * AddTaskDataModel relies on this in contains and remove.
     */
    @Override
    public boolean equals(Object obj) {
        TandAGroupItem tandAGroupItem = (TandAGroupItem) obj;
        return TextUtils.areTwoStringEqual(this.id, tandAGroupItem.id);
    }
}

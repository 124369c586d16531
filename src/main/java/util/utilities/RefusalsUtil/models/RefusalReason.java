/*
 * Holds one refusal reason option, a display title plus an option id, read from JSON. Reasons can
 * be cloned one by one or as a list, and toString gives the text a list or spinner shows.
 */
package util.utilities.RefusalsUtil.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RefusalReason implements Serializable, Cloneable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields still
     * match.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    @SerializedName("option_id")
    public String optionId;

    @NonNull
    @Override
    public String toString() {
        // Goes through getValidText so a null title still gives a String, matching the @NonNull
        // contract.
        return TextUtils.getValidText(title);
    }

    @NonNull
    @Override
    public RefusalReason clone() {
        try {
            return (RefusalReason) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new list holding a shallow clone of each element, so callers can change the copies
     * without touching the source objects. An input that ListUtil rejects gives an empty list, not
     * null.
     */
    public static ArrayList<?> getClonedData(ArrayList<RefusalReason> data) {
        ArrayList<RefusalReason> clonedData = new ArrayList<>();

        if (ListUtil.isValidList(data)) {
            for (RefusalReason selectedItem : data) {
                if (!clonedData.contains(selectedItem)) {
                    clonedData.add(selectedItem.clone());
                }
            }
        }

        return clonedData;
    }
}

/*
 * Holds one refusal type, a key and its association key, read from JSON. Types can be cloned
 * singly or as a list, and toString shows the key.
 */
package util.utilities.RefusalsUtil.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class RefusalType implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String key;
    @SerializedName("association_key")
    public String associationKey;

    @NonNull
    @Override
    public String toString() {
        // Returns key directly, with no null check.
        return key;
    }

    @NonNull
    @Override
    public RefusalType clone() {
        try {
            return (RefusalType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new list of per-item shallow clones so edits to the copies leave data unchanged.
     * Input that fails ListUtil.isValidList gives an empty list rather than null.
     */
    public static ArrayList<?> getClonedData(ArrayList<RefusalType> data) {
        ArrayList<RefusalType> clonedData = new ArrayList<>();

        if (ListUtil.isValidList(data)) {
            for (RefusalType selectedItem : data) {
                if (!clonedData.contains(selectedItem)) {
                    clonedData.add(selectedItem.clone());
                }
            }
        }

        return clonedData;
    }

}

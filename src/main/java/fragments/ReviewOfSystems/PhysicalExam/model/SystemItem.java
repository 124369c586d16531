/*
 * A node of the physical-exam tree, deserialized from JSON and Serializable, holding its identity,
 * a value, state flags and optional sub-system and characteristic lists.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SystemItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public String name;
    public String id;
    public String value;
    @SerializedName("category_type")
    public String categoryType;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("child_type")
    public String childType;
    @SerializedName("child_count")
    public String childCount;
    @SerializedName("is_normal")
    public boolean isNormal;
    public boolean isSelected;
    /**
     * The JSON key is_changed fills isContainedData, which rendering and filtering treat like
     * isNormal when deciding visibility.
     */
    @SerializedName("is_changed")
    public boolean isContainedData;
    @SerializedName("sub_system")
    public ArrayList<SystemItem> subSystems;
    public ArrayList<CharacteristicsItem> characteristics;

    /**
     * Shallow copy via Object.clone; subSystems and characteristics lists are shared with the
     * original.
     */
    @Override
    public SystemItem clone() {
        try {
            SystemItem item = (SystemItem) super.clone();
            return item;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // should never happen
        }
    }
}

/*
 * A characteristic entry: a SystemItem extended with comments, left and right strings that default
 * to empty, and a nested sub_characteristics list.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CharacteristicsItem extends SystemItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public String comments = "";
    public String left = "";
    public String right = "";
    @SerializedName("sub_characteristics")
    public ArrayList<CharacteristicsItem> subCharacteristics;

    /**
     * Shallow copy through SystemItem.clone; subCharacteristics and the other references stay
     * shared.
     */
    @Override
    public CharacteristicsItem clone() {
        try {
            CharacteristicsItem item = (CharacteristicsItem) super.clone();
            return item;
        } catch (Exception e) {
            throw new RuntimeException(e); // should never happen
        }
    }
}

/*
 * Represents a status as a slug plus a display title, built through getNewObj and shown as its
 * title through toString. The static helpers turn a list of statuses into a new list of shallow
 * clones, so callers can edit the copies without touching the source objects.
 */
package fragments.encounter.providerNote.models;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class NoteStatus implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String slug;
    public String title;

    /**
     * Private, so outside code creates instances only through getNewObj, which passes both values
     * through TextUtils.getValidText.
     */
    private NoteStatus(String slug, String title) {
        this.slug = slug;
        this.title = title;
    }

    public static NoteStatus getNewObj(String slug, String title) {
        return new NoteStatus(TextUtils.getValidText(slug), TextUtils.getValidText(title));
    }

    public String toString() {
        return title;
    }

    /**
     * Shallow copy; slug and title Strings are shared, and reassigning them on the clone leaves
     * the original unchanged.
     */
    public NoteStatus clone() {
        try {
            return (NoteStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns ArrayList<?> holding NoteStatus clones; getClonedObj casts such a list back.
     */
    public static ArrayList<?> getClonedData(ArrayList<NoteStatus> selectedItems) {

        ArrayList<NoteStatus> result = new ArrayList<>();

        if (ListUtil.isValidList(selectedItems)) {
            for (NoteStatus ptItem : selectedItems) {
                if (!result.contains(ptItem)) {
                    result.add(ptItem.clone());
                }
            }
        }

        return result;
    }

    /**
     * Unchecked cast: a list that holds anything other than NoteStatus throws ClassCastException
     * inside the loop.
     */
    public static ArrayList<NoteStatus> getClonedObj(ArrayList<?> selectedItems) {

        ArrayList<NoteStatus> result = new ArrayList<>();

        if (ListUtil.isValidList(selectedItems)) {
            for (NoteStatus ptItem : (ArrayList<NoteStatus>) selectedItems) {
                if (!result.contains(ptItem)) {
                    result.add(ptItem.clone());
                }
            }
        }

        return result;
    }

    /**
     * When ListUtil.isValidList rejects the input, the result is a new empty list rather than
     * null.
     */
    public static ArrayList<NoteStatus> getClonedStatus(ArrayList<NoteStatus> selectedItems) {

        ArrayList<NoteStatus> result = new ArrayList<>();

        if (ListUtil.isValidList(selectedItems)) {
            for (NoteStatus ptItem : selectedItems) {
                if (!result.contains(ptItem)) {
                    result.add(ptItem.clone());
                }
            }
        }

        return result;
    }

}

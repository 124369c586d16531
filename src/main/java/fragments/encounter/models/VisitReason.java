/*
 * Serializable visit reason where Gson maps already_exists to isAdded, and toString returns the
 * title for display.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitReason implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public String slug;

    @SerializedName("already_exists")
    public boolean isAdded;

    /**
     * Returns the given reason unchanged, or builds one whose title and slug are both the given
     * text. Example: null and "Cough" give title "Cough" and slug "Cough".
     */
    public static VisitReason getVisitReason(VisitReason visitReason, String title) {
        if (visitReason == null) {
            visitReason = new VisitReason();
            visitReason.title = title;
            visitReason.slug = title;
        }
        return visitReason;
    }

    @Override
    public String toString() {
        return title;
    }

}

/*
 * JSON-mapped calendar type option; toString returns the title, so anything that renders it as
 * text shows that.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

public class CalenderType {
    public String title;
    @SerializedName("option_id")
    public String optionId;

    @Override
    public String toString() {
        return title;
    }
}

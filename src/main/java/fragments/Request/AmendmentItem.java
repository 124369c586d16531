/*
 * One amended field of a request: its title, plus the current and new values with a display string
 * and a title beside each.
 */
package fragments.Request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AmendmentItem implements Serializable {

    public String title;

    @SerializedName("current_value")
    public String currentValue;
    public String current_value_displayfield;
    public String current_value_title;

    @SerializedName("new_value")
    public String newValue;

    public String new_value_title;
    public String new_value_displayfield;
}

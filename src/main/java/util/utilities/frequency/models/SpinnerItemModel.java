/*
 * Gson-mapped option entry that pairs a display title with its option id, plus id and list id
 * fields.
 */
package util.utilities.frequency.models;

import com.google.gson.annotations.SerializedName;

public class SpinnerItemModel {
    public String id;
    public String title;
    @SerializedName("option_id")
    public String optionId;
    @SerializedName("list_id")
    public String listId;
}

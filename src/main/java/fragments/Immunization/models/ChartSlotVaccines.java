/*
 * A Gson-read chart vaccine entry: the slot keys it fills, its type, display hint and text, and
 * optional record data.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class ChartSlotVaccines implements Serializable {

    public ArrayList<String> slots;
    public String type;

    @SerializedName("display_hint")
    public String displayHint;

    @SerializedName("display_string")
    public String displayString;

    public ImmunizationListItemModel data;

    /**
     * Gson uses this constructor, so slots stays an empty list when the JSON omits it.
     */
    public ChartSlotVaccines() {
        this.slots = new ArrayList<>();
    }

    private boolean isValidSlots() {
        return ListUtil.isValidArrayList(this.slots);
    }

}

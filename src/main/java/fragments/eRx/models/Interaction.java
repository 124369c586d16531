/*
 * Gson target that splits medication interaction alerts into active and pending lists; each list
 * starts empty, so a response lacking that key still gives an empty list rather than null.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Interaction {

    @SerializedName("active")
    public ArrayList<MedicationInteraction> activeAlerts = new ArrayList<>();

    @SerializedName("pending")
    public ArrayList<MedicationInteraction> pendingAlerts = new ArrayList<>();

}

/*
 * Gson payload that pairs the list of conditions under "MedicalHistory" with the History header
 * under "History"; the list has no default value and may be null.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicalHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("MedicalHistory")
    public ArrayList<MedicalHistory> medicalHistoryData;
    @SerializedName("History")
    public History history = new History();
}

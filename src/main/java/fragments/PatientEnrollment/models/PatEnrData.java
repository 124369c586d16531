/*
 * Adds a JSON income list to PatEnrListItemData; the override returns that list, which Gson leaves
 * null when the key is absent.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PatEnrData extends PatEnrListItemData implements Serializable {
    @SerializedName("income")
    private ArrayList<PatEnrollmentFamilyIncomeData> income;

    @Override
    public ArrayList<PatEnrollmentFamilyIncomeData> getIncome() {
        return income;
    }
}

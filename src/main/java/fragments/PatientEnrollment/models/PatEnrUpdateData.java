/*
 * Flattens the server's nested income lists into the single list that the overridden getIncome()
 * returns.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Util;

public class PatEnrUpdateData extends PatEnrListItemData implements Serializable {
    @SerializedName("income")
    private ArrayList<ArrayList<PatEnrollmentFamilyIncomeData>> income;

    @Override
    public ArrayList<PatEnrollmentFamilyIncomeData> getIncome() {
        // Inner lists keep their order and any rejected by Util.isValidList are skipped, so [[a,
        // b], [], [c]] gives [a, b, c]; a missing outer list yields an empty list, never null.
        ArrayList<PatEnrollmentFamilyIncomeData> list = new ArrayList<>();
        if (Util.isValidList(income)) {
            for (ArrayList<PatEnrollmentFamilyIncomeData> incData : income) {
                if (Util.isValidList(incData)) {
                    list.addAll(incData);
                }
            }
        }
        return list;
    }
}

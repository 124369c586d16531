/*
 * Holds static helpers for the medical-history screens: shared message strings, conversion of
 * strings to spinner items, mapping of severity to a colour string, and a test for whether a
 * problem is active.
 */
package fragments.AWV.Histories.MedicalHistory;

import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.spinnerUtil.SpinnerItem;

public class MedicalHistoryUtil {
    public final static String NO_RECORD_FOUND = "No Medical history found";
    final static String ADD_DISEASE = "Add Disease (%s History)";
    static final String MEDICAL_HISTORY_DETAILS = "Medical History Details";

    /**
     * Each string becomes one SpinnerItem whose "title" display and data value are both that
     * string; an empty input list gives an empty result.
     */
    public static ArrayList<SpinnerItem> getSpinnerData(ArrayList<String> data) {
        ArrayList<SpinnerItem> spinnerData = new ArrayList<>();
        for (String item : data) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.displayItem.put("title", item);
            spinnerItem.dataItem = item;
            spinnerData.add(spinnerItem);
        }
        return spinnerData;
    }

    /**
     * The match ignores case. "severe" and "unspecified" give "#FF2700", "moderate" gives
     * "#FF6600", "mild" gives "#009900", and any other value keeps "#707070". A null argument
     * throws, because equalsIgnoreCase is called on it.
     */
    public static String getMedHistorySeverity(String data) {
        String hexaColor = "#707070";

        if (data.equalsIgnoreCase("unspecified") || data.equalsIgnoreCase("severe"))
            hexaColor = "#FF2700";
        else if (data.equalsIgnoreCase("Moderate"))
            hexaColor = "#FF6600";
        else if (data.equalsIgnoreCase("Mild"))
            hexaColor = "#009900";
        return hexaColor;
    }

    /**
     * A null item, or a status that TextUtils does not treat as valid, counts as not active.
     * Otherwise "ACTIVE" or "active" returns true.
     */
    public static boolean isMedProblemActive(MedicalHistory item) {
        return item != null && TextUtils.isValidValues(item.diseaseStatus)
                && item.diseaseStatus.equalsIgnoreCase("active");
    }
}

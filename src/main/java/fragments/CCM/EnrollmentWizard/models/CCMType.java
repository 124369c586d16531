/*
 * Gson-mapped CCM billing type: a code, description, base minutes and amount, plus the code,
 * amount and source of any additional minutes, all held as strings.
 */
package fragments.CCM.EnrollmentWizard.models;

import com.google.gson.annotations.SerializedName;

public class CCMType {
    public String type;
    public String code;
    public String description;
    public String minutes;
    public String amount;

    @SerializedName("additional_minutes")
    public String additionalMinutes;
    @SerializedName("additional_minutes_code")
    public String additionalMinutesCode;
    @SerializedName("minutes_added_by")
    public String minutesAddedBy;
    @SerializedName("additional_minutes_amount")
    public String additionalMinutesAmount;
}

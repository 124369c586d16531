/*
 * Deserialized record of one outgoing fax job, with every field held as the raw string from the
 * JSON payload. The helper methods turn the page counters into numbers for progress display and
 * text.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class FaxInfoData implements Serializable {

    @SerializedName("job_id")
    public String jobId;

    @SerializedName("to_number")
    public String toNumber;

    @SerializedName("datetime")
    public String datetime;

    @SerializedName("status_original")
    public String statusOriginal; // Sent, Failed, In-Progress

    @SerializedName("in_progress_status")
    public String inProgressStatus;

    @SerializedName("original_text")
    public String originalText;

    @SerializedName("total_pages")
    public String totalPages;

    @SerializedName("sent_pages")
    public String sentPages;

    @SerializedName("sending_attempt")
    public String sendingAttempt;

    @SerializedName("total_allowed_attempts")
    public String totalAllowedAttempts;

    @SerializedName("fax_token")
    public String faxToken;

    /**
     * Gives 0 when the total page count reads as zero, so the division never runs with a zero
     * divisor. Otherwise it divides sent by total as floats and truncates: sent "3", total "4"
     * gives 0.75 × 100 = 75.
     */
    public int getSentProgressPercent() {
        if (TextUtils.getIntegerValue(totalPages) == 0)
            return 0;
        return (int) ((TextUtils.getFloatVal(sentPages) / TextUtils.getFloatVal(totalPages)) * 100);
    }

    public int getSendPages() {
        return TextUtils.getIntegerValue(sentPages);
    }

    /**
     * Inserts the raw strings as they are, so a missing field shows as "null" in the text.
     */
    public String getSentPagesInfo() {
        return String.format("Sent Pages %s of %s", sentPages, totalPages);
    }

}

/*
 * Holds pid lists for refill, fill, change and cancel responses, typed as Object so any JSON shape
 * is accepted.
 */
package pusher;

import com.google.gson.annotations.SerializedName;

public class UpdatedComponents {

    @SerializedName("refill_pids")
    public Object refillPids;

    @SerializedName("rxfill_pids")
    public Object rxfillPids;

    @SerializedName("rxchange_pids")
    public Object rxChPids;

    @SerializedName("cancel_response_pids")
    public Object canResPids;
}

/*
 * Gson target for one medication entry; synced and source have no annotation, so Gson fills them
 * from keys with those exact names, and synced stays false otherwise.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

public class MedData {
    public boolean synced; //false by default
    public String source;

    @SerializedName("ds_medication_id")
    public String medId;

    @SerializedName("drug_name")
    public String drugName;

    @SerializedName("lexi_drug_syn_id")
    public String synId;

    @SerializedName("medication_status")
    public String medStatus;
}

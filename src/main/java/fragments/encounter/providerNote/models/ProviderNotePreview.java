/*
 * Data holder for a note preview response: the preview text and JSON, clinical data, suggestion
 * counts, ownership with its error message, and the eSuperbill status and generated flag, with
 * snake_case keys mapped by SerializedName.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

public class ProviderNotePreview {

    public int deleted;
    public String preview;
    @SerializedName("clinical_data")
    public ParseDataListModel.ClinicalData clinicalData;
    @SerializedName("suggestions_counts")
    public ParseDataListModel.SuggestionsCount suggestionsCounts;
    @SerializedName("preview_json")
    public String previewJson;
    public boolean owner;
    @SerializedName("owner_error")
    public String ownerMsg;
    @SerializedName("esuper_bill_status")
    public String eSuperBillStatus;
    @SerializedName("is_generated_esuper_bill")
    public boolean isBillGenerated;
}

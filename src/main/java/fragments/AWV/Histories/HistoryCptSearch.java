/*
 * Serializable CPT code record whose code and long, medium and short descriptions are bound by
 * Gson to upper-case JSON keys, while title has no JSON mapping.
 */
package fragments.AWV.Histories;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryCptSearch implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("CPT_CODE")
    public String cptCode;
    @SerializedName("CPT_DESC_LONG")
    public String cptDescLong;
    @SerializedName("CPT_DESC_MEDIUM")
    public String cptDescMedium;
    @SerializedName("CPT_DESC_SHORT")
    public String cptDescShort;
    public String title;
}

/*
 * Carries general and total counts as strings under snake_case JSON keys, so callers must parse
 * them before doing arithmetic.
 */
package fragments.CCM.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuggestedGeneralMeta implements Serializable {

    @SerializedName("general_count")
    public String generalCount;
    @SerializedName("total_count")
    public String totalCount;
}

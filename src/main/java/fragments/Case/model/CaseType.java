/*
 * Serializable case type as sent in the settings response, with option_id mapped to optionId and
 * all values kept as strings.
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaseType implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String active;
    public String title;
    public String note;
    @SerializedName("option_id")
    public String optionId;
}

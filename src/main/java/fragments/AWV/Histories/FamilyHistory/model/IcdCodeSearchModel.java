/*
 * One ICD code search result as mapped by Gson, with is_checked and isSelected flags kept
 * alongside the server fields.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class IcdCodeSearchModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String type;
    public String code;
    @SerializedName("short_desc")
    public String shortDesc;
    @SerializedName("long_desc")
    public String longDesc;
    @SerializedName("snomed_code")
    public String snoMedCode;
    @SerializedName("dx_code")
    public String dxCode;
    public String favorite;
    public String chronic;
    public boolean is_checked;
    public boolean isSelected;

    /**
     * Two results are equal only when both code and id match through TextUtils.areTwoStringEqual.
     * Descriptions, flags and every other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IcdCodeSearchModel)) return false;

        IcdCodeSearchModel model = (IcdCodeSearchModel) obj;
        boolean isEqual = false;
        if (TextUtils.areTwoStringEqual(code, model.code) && TextUtils.areTwoStringEqual(id, model.id))
            isEqual = true;
        return isEqual;
    }

    /**
     * Shown as the code and short description joined by " - ", for example "E11.9 - Type 2
     * diabetes", with TextUtils.getValidText applied to each part.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(code) + " - " + TextUtils.getValidText(shortDesc);
    }
}

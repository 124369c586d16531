/*
 * Describes one enrollment document, compares documents by uuid alone, and renders the title, date
 * and description as an HTML snippet for display.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.CCMWizardBaseFragment;

import java.io.Serializable;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class PatEnrDocumentItemModel implements Serializable {
    public String uuid;
    public String title;

    @SerializedName("mime_type")
    public String mimeType;
    public String date;
    public String description;
    /**
     * Transient, so these display-only values are skipped by Java serialization and by Gson's
     * default settings.
     */
    public transient String fileTitle;
    public transient boolean forEdit;

    public PatEnrDocumentItemModel(String uuid, String title, String date, String description) {
        this.uuid = uuid;
        this.title = title;
        this.date = date;
        this.description = description;
    }

    public PatEnrDocumentItemModel() {

    }

    @Override
    public boolean equals(Object o) {
        // Two items with equal uuids are equal whatever their title, date or description.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PatEnrDocumentItemModel pers = (PatEnrDocumentItemModel) o;

        return TextUtils.areTwoStringEqual(uuid, pers.uuid);
    }

    /**
     * Returns an empty string for a null fragment. The title line is built directly, with a black
     * size-6 label and a grey value. The formatted date and the description are then each added
     * through PatEnrListItemData.addNewLine with their localized labels.
     */
    public String getHtmlStr(CCMWizardBaseFragment fragment) {
        if (fragment == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#000000'" + "size=" + '\'' + "6" + '\'' + " > " + fragment.getStr(R.string.title) + ": </font> ");
        builder.append("<font color='#707070'> " + title + " </font> ");

        String finalStr = builder.toString();
        finalStr = PatEnrListItemData.addNewLine(finalStr, fragment.getStr(R.string.date), DateTimeUtil.getDisplayDateF(date));
        finalStr = PatEnrListItemData.addNewLine(finalStr, fragment.getStr(R.string.description), description);

        return finalStr;
    }
}

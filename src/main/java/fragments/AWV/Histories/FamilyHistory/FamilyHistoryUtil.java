/*
 * Text helpers for family history: constant messages and labels, relation-name capitalization,
 * HTML card text for one disease entry, and a flat row list built from loaded FamilyHistoryData.
 * getFamilyHistoryData produces the rows, and getFamilyListText formats one entry row's header and
 * its relation sub-lines.
 */
package fragments.AWV.Histories.FamilyHistory;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FamilyHistoryUtil {
    final static String RELATION = "Family Relations";
    final static String NO_DISEASE_MSG = "Please add a problem";
    /**
     * Empty-list text that FamilyHistoryListFragment shows when no rows can be built.
     */
    final static String NO_RECORD_FOUND = "No Family history found";
    static String YEAR_OF_BIRTH_LABEL = " Year of birth is ";
    static String DATE_AT_DEATH_LABEL = " Died at ";
    static String AGE_AT_DIAGNOSIS_LABEL = " Age at diagnosis was (approx.) ";
    static String STATUS_LABEL = " Health status is ";

    static String getRelation(String relation) {
        String relationName = TextUtils.makeFirstLetterCapital(relation);
        return relationName;
    }

    //on card view with family code
    public static Spanned getFamilyListText(FamilyHistoryModel.FamilyHistory item, TextView subTitle) {
        //header text
        StringBuilder str = new StringBuilder();
        // The header is the bold "code - disease" followed by a line break, passed as one string
        // through makeFirstLetterCapital.
        str.append("<b>")
                .append(TextUtils.makeFirstLetterCapital(item.icd10Code + " - " + item.disease))
                .append("</b>")
                .append("<br>");

        //sub text comes in iteration
        ArrayList<FamilyHistoryModel.RelationObject> relations = item.relationships;
        // Relation lines go to subTitle, not to the returned text; with no relations or no valid
        // text, subTitle is left as it was.
        if (relations != null && !relations.isEmpty()) {
            String relativeView = "";
            for (FamilyHistoryModel.RelationObject item1 : relations) {
                StringBuilder str1 = new StringBuilder();

                str1 = str1.append(" - ").append(item1.message);
                // Each line gets a trailing break unless the message already contains one.
                // Example: messages "Mother" and "Father<br>" build " - Mother<br> - Father<br>".
                if (TextUtils.isValidValues(str1.toString()) && !str1.toString().contains("<br>"))
                    str1.append("<br>");
                relativeView += str1;
            }
            if (TextUtils.isValidValues(relativeView)) {
                subTitle.setText(Html.fromHtml(relativeView));
                subTitle.setVisibility(View.VISIBLE);
            }
        }
        Spanned str2 = TextUtils.fromHtml(str.toString());
        return str2;
    }

    /**
     * Returns an empty list for null data. An unremarkable history replaces the entries with one
     * unremarkable row; otherwise all entries are copied. A footer row follows whenever history is
     * present. Example: an unremarkable history with three entries gives two rows, while a normal
     * history with three entries gives four.
     */
    public static ArrayList<FamilyHistoryModel.FamilyHistory> getFamilyHistoryData(FamilyHistoryData data) {
        ArrayList<FamilyHistoryModel.FamilyHistory> list = new ArrayList<>();
        if (data != null) {
            if (data.history != null && data.history.unremarkable) {
                FamilyHistoryModel.FamilyHistory item = new FamilyHistoryModel.FamilyHistory();
                item.unremarkable = true;
                item.unremarkableMsg = data.history.unremarkableMessage;
                list.add(item);
            } else if (ListUtil.isValidList(data.familyHistoryData)) {
                list.addAll(data.familyHistoryData);
            }

            if (data.history != null) {
                FamilyHistoryModel.FamilyHistory item = new FamilyHistoryModel.FamilyHistory();
                item.overallComments = data.history.comments;
                item.updatedDate = data.history.updated;
                item.updatedByName = data.history.updatedByName;
                item.isFooterView = true;
                list.add(item);
            }
        }
        return list;
    }
}

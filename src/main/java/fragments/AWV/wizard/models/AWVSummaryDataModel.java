/*
 * Models one titled group of summary sections with optional comments, plus static checks for
 * whether a group has sections, whether a section has items, and whether a section is the
 * allergies one.
 */
package fragments.AWV.wizard.models;

import fragments.AWV.AWVUtil;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AWVSummaryDataModel {

    public String groupTitle;
    public String comments;
    //AWVSummarySection are used as child data
    public ArrayList<AWVSummarySection> sectionData = new ArrayList<>();

    public static boolean isValidGroupChild(AWVSummaryDataModel data) {
        // A null sectionData list and an empty one both count as having no children.
        return data.sectionData != null && !data.sectionData.isEmpty();
    }

    public static boolean isValidSection(AWVSummarySection data) {
        return data.dataItem != null && !data.dataItem.isEmpty();
    }

    public static boolean isAllergiesSection(AWVSummarySection summary) {
        // The title goes through getValidText before the case-insensitive compare with the
        // allergies subtitle; a null section returns false.
        return summary != null && TextUtils.getValidText(summary.title).equalsIgnoreCase(AWVUtil.SubTitles.ALLERGIES);
    }
}

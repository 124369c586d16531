/*
 * Turns review-of-systems data into display HTML and into an AWV summary section. filterROSSystems
 * keeps systems that have children reviewed yes or no, or that are marked normal, and replaces
 * each kept system's child list with only the reviewed children. getROSListTextString then writes
 * a bold title, an optional green Normal marker, and one line per child with a +ve or -ve tag
 * followed by gray characteristic sentences. getROSListText parses that string with Html.fromHtml,
 * and getAWVSummaryData adds an ROS section taken from the AWVSummaryModel singleton.
 */
package fragments.ReviewOfSystems;

import android.text.Html;
import android.text.Spanned;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.ReviewOfSystems.ROS.model.ROSData;

import java.util.ArrayList;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ROSUtil {

    public static final String LABEL = "Review of System";

    /**
     * Distinct integer codes 1 to 11, one per characteristic kind.
     */
    public static final int DURATION_TYPE = 1;
    public static final int STATUS_TYPE = 2;
    public static final int SEVERITY_TYPE = 3;
    public static final int PATTERN_YPE = 4;
    public static final int COURSE_TYPE = 5;
    public static final int RADIATION_TYPE = 6;
    public static final int FREQUENCY_TYPE = 7;
    public static final int CONTEXT_TYPE = 8;
    public static final int CHARACTER_TYPE = 9;
    public static final int AGGREVATE_TYPE = 10;
    public static final int RELIVED_TYPE = 11;



    public static String POSITIVE = "positive";
    public static String NEGATIVE = "negative";
    /**
     * getSelectedChildSystem keeps only children whose review equals one of these two values,
     * ignoring case.
     */
    public static String OPTION_YES = "yes";
    public static String OPTION_NO = "no";

    public static String ROS_BULK_OPERATION_CONFIRMATION = "Reset characteristics and detail level selections for all systems ?";
    public static String ROS_OPERATION_CONFIRMATION = "Reset characteristic and detail level selections ?";
    public static String BULK_OPERATION_CONFIRMATION = "This operation will affect all the Characteristics, do you want to proceed?";

    /**
     * Adds the ROS section even when isValidROS is false, in which case the section has its title
     * but no data items. The passed model is changed in place and returned.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection section = new AWVSummarySection();
        section.title = "ROS";
        if (AWVSummaryModel.getInstance().isValidROS()) {
            section.dataItem.add(AWVSummaryModel.getInstance().response.data.ros);
        }
        planSummaryDataModel.sectionData.add(section);
        return planSummaryDataModel;

    }

    public static Spanned getROSListText(ROSData rosData) {
        return Html.fromHtml(getROSListTextString(rosData));
    }

    /**
     * Builds HTML with the title in bold black. The colon and the green "Normal" appear only when
     * normalVal is true; otherwise the children's review values provide the colons. For example,
     * title "eyes" marked normal with no children gives "<font color='#000000'><b>...eyes:
     * </b></font><font color='#36a58c'> &nbsp;Normal </font>".
     */
    public static String getROSListTextString(ROSData rosData) {

        String txtStr = "<font color='#000000'><b>" + TextUtils.makeFirstLetterCapital(rosData.title);

        if (TextUtils.getBoolFromStr(rosData.normalVal)) {

            txtStr += ": </b></font>";

            txtStr += "<font color='#36a58c'> &nbsp;Normal </font>";

        } else {

            txtStr += "</b></font>";
        }


        // Ends the title line; if nothing follows, this break is trimmed off at the end.
        txtStr += "<br>";

        if (isValidROSSubSystems(rosData)) {
            txtStr += getSubSystemText(rosData.childList);
        }
        // Removes only the final break. For example, a normal system with no children ends in
        // "Normal </font><br>", which becomes "Normal </font>". A child with an empty
        // characteristics string still leaves its other break in place.
        if (txtStr.endsWith("<br>")) {
            txtStr = txtStr.substring(0, txtStr.lastIndexOf("<br>"));
        }
        return txtStr;
    }

    private static boolean isValidROSSubSystems(ROSData rosData) {
        return rosData.childList != null && !rosData.childList.isEmpty();
    }

    /**
     * Each child becomes a dash, its capitalized title, the review tag and a break. When
     * childHistoryData is present, its characteristics text and one more break follow.
     */
    private static String getSubSystemText(ArrayList<ROSData.ROSChild> nosData) {
        String mdmStr = "";

        for (ROSData.ROSChild hxData : nosData) {


            // Each sub-system line starts with an en dash (&#8211;) set between non-breaking
            // spaces.
            mdmStr += "&nbsp;&#8211;&nbsp;";
            mdmStr += TextUtils.makeFirstLetterCapital(hxData.title);
            mdmStr += "&nbsp;";

            // Review values other than yes or no add nothing here, so such a line has no colon or
            // tag.
            mdmStr += getReviewValue(hxData);

            mdmStr += "<br>";

            if (isValidROSChildren(hxData)) {
                mdmStr += getCharacteristicsText(hxData.childHistoryData);
                mdmStr += "<br>";
            }

        }
        return mdmStr;
    }

    private static boolean isValidROSChildren(ROSData.ROSChild hxData) {
        return hxData.childHistoryData != null;
    }

    /**
     * Returns an empty string for a null child or a missing review. A review of "YES" gives
     * Constants.COLON and then a red +ve, and "no" gives Constants.COLON and then a green -ve,
     * because both comparisons ignore case.
     */
    private static String getReviewValue(ROSData.ROSChild data) {
        String reviewStr = "";
        if (data != null && TextUtils.isValidValues(data.review)) {


            if (data.review.equalsIgnoreCase("yes")) {
                reviewStr += Constants.COLON + " (<font color='#FF2700'>+ve</font>)";

            } else if (data.review.equalsIgnoreCase("no")) {
                reviewStr += Constants.COLON + " (<font color='#3CC9B0'>-ve</font>)";
            }
        }
        return reviewStr;
    }

    /**
     * Appends one sentence per field that has a valid value, in this fixed order and with no
     * spaces between sentences. For example, status title "Active" and severity title "Mild" give
     * "Status is Active.Severity is Mild." before the gray wrapping.
     */
    private static String getCharacteristicsText(ROSData.ROSHistoryData historyData) {
        String text = "";
        if (historyData != null) {
            if (TextUtils.isValidValues(historyData.previousHistory)) {
                text += "Previous history is " + historyData.previousHistory + ".";
            }
            if (historyData.status != null && TextUtils.isValidValues(historyData.status.title)) {
                text += "Status is " + historyData.status.title + ".";
            }


            if (TextUtils.isValidValues(historyData.onset)) {
                text += "Onset is " + historyData.onset + ".";
            }

            if (historyData.duration != null && TextUtils.isValidValues(historyData.duration.title)) {
                // The unit goes before the title: durationUnit "3" with title "days" gives
                // "Duration is 3 days.", and a missing unit gives "Duration is days.".
                text += "Duration is " + (TextUtils.isValidValues(historyData.durationUnit) ? historyData.durationUnit + " " : "") + historyData.duration.title + ".";
            }

            if (historyData.pattern != null && TextUtils.isValidValues(historyData.pattern.title)) {
                text += "Pattern is " + historyData.pattern.title + ".";
            }

            if (historyData.severity != null && TextUtils.isValidValues(historyData.severity.title)) {
                text += "Severity is " + historyData.severity.title + ".";
            }


            if (historyData.course != null && TextUtils.isValidValues(historyData.course.title)) {
                text += "Course is " + historyData.course.title + ".";
            }
            if (historyData.radiation != null && TextUtils.isValidValues(historyData.radiation.title)) {
                text += "Radiation is " + historyData.radiation.title + ".";
            }
            if (historyData.frequency != null && TextUtils.isValidValues(historyData.frequency.title)) {
                text += "Frequency is " + historyData.frequency.title + ".";
            }

            if (historyData.context != null && TextUtils.isValidValues(historyData.context.title)) {
                text += "Context is " + historyData.context.title + ".";
            }

            if (historyData.character != null && TextUtils.isValidValues(historyData.character.title)) {
                text += "Character is " + historyData.character.title + ".";
            }

            if (historyData.aggravatedBy != null && TextUtils.isValidValues(historyData.aggravatedBy.title)) {
                text += "It is aggravated by " + historyData.aggravatedBy.title + ".";
            }

            if (historyData.relievedBy != null && TextUtils.isValidValues(historyData.relievedBy.title)) {
                text += "It is relieved by " + historyData.relievedBy.title + ".";
            }

            if (TextUtils.isValidValues(historyData.location)) {
                text += "Location is " + historyData.location + ".";
            }

            if (TextUtils.isValidValues(historyData.precipitatedBy)) {
                text += "Precipitated by " + historyData.precipitatedBy + ".";
            }

            if (TextUtils.isValidValues(historyData.associatedWith)) {
                text += "Associated feature are " + historyData.associatedWith + ".";
            }

        }


        // The gray font wrapper is added only when at least one sentence was written, so a child
        // with no valid fields adds no markup.
        if (text.length() > 0) {
            return "<font color='#707070'>" + text + "</font>";
        }
        return text;
    }

    /**
     * Overwrites each input system's childList with its filtered children, so the caller's objects
     * change. A null or invalid input list gives an empty result.
     */
    public static ArrayList<ROSData> filterROSSystems(ArrayList<ROSData> reviewOfSystems) {
        ArrayList<ROSData> allSystemsList = new ArrayList<>();
        if (ListUtil.isValidList(reviewOfSystems)) {
            for (ROSData sysData : reviewOfSystems) {
                sysData.childList = getSelectedChildSystem(sysData);
                if (sysData.childList.size() > 0) {
                    allSystemsList.add(sysData);
                } else if (TextUtils.getBoolFromStr(sysData.normalVal)) {
                    sysData.childList.clear();
                    allSystemsList.add(sysData);
                }
            }

        }

        return allSystemsList;
    }

    /**
     * Always returns a new list, which is empty when the system has no valid child list or no
     * child reviewed yes or no.
     */
    private static ArrayList<ROSData.ROSChild> getSelectedChildSystem(ROSData sysData) {
        ArrayList<ROSData.ROSChild> filterList = new ArrayList<>();
        if (ListUtil.isValidList(sysData.childList)) {
            for (ROSData.ROSChild child : sysData.childList) {
                if (TextUtils.isValidValues(child.review) && (child.review.equalsIgnoreCase(OPTION_YES) || child.review.equalsIgnoreCase(OPTION_NO))) {

                    filterList.add(child);
                }
            }
        }
        return filterList;
    }

    public static class SubTitles {
    }
}

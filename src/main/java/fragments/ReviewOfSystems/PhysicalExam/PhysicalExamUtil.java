/*
 * Turns physical-exam model trees into styled HTML summaries and filters them for display.
 * getListText starts from a system's bold name and descends into its sub-systems or, when it has
 * none, into its characteristics. Each sub-system may in turn expand into characteristics, and
 * each characteristic into sub-characteristics, with every level adding its own indent, marker and
 * gray font. The isNormal, isContainedData and value fields decide which lines appear, and
 * getSystemTextColor and getPEListData test the same flags.
 */
package fragments.ReviewOfSystems.PhysicalExam;

import android.text.Html;
import android.text.Spanned;

import com.zaltero.sdk.R;

import fragments.ReviewOfSystems.PhysicalExam.model.CharacteristicsItem;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;

import java.util.ArrayList;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;

public class PhysicalExamUtil {

    public static final String HINT_ENTER_TEXT = "Enter some text";
    public static final String NORMAL = "normal";
    public static final String AB_NORMAL = "abnormal";
    private static final String COMMENT_FONT = "<font color='#AFAFAF'>";
    private static final String LIST_ITEM_FONT = "<font color='#707070'>";
    private static final String END_FONT = "</font>";
    public static final String PHYSICAL_EXAM = "Physical Exam";
    private static final String DOT = "&nbsp;&nbsp;&nbsp;&nbsp;&#8226;&nbsp;&nbsp;";
    private static final String DASH = "&nbsp;&nbsp;&#8211;&nbsp;";
    public static final String TYPE_SYSTEM = "system";

    public static final String TYPE_SUB_SYSTEM = "sub_system";
    public static final String TYPE_CHARA = "characteristics";
    public static final String TYPE_SUB_CHARA = "sub_characteristics";

    /**
     * Builds a new CharacteristicsItem with a SystemItem's identity and state flags, so a
     * system-level entry can be handled where a characteristic is expected. childType and value
     * pass through TextUtils.getValidText. Lists are not copied, so comments, left and right keep
     * their empty defaults and subCharacteristics stays null.
     */
    public static CharacteristicsItem getCharObject(SystemItem systemItem) {
        CharacteristicsItem characteristicsItem = new CharacteristicsItem();
        characteristicsItem.name = systemItem.name;
        characteristicsItem.id = systemItem.id;
        characteristicsItem.parentId = systemItem.parentId;
        characteristicsItem.categoryType = systemItem.categoryType;
        characteristicsItem.childCount = systemItem.childCount;
        characteristicsItem.isNormal = systemItem.isNormal;
        characteristicsItem.isContainedData = systemItem.isContainedData;
        characteristicsItem.isSelected = systemItem.isSelected;
        characteristicsItem.childType = TextUtils.getValidText(systemItem.childType);
        characteristicsItem.value = TextUtils.getValidText(systemItem.value);
        return characteristicsItem;
    }

    /**
     * Sub-systems take precedence: when that list is non-empty, the system's own characteristics
     * are not rendered here. With neither list, the result is only the bold name.
     */
    public static Spanned getListText(SystemItem physicalExam) {

        String text = "<b>" + TextUtils.makeFirstLetterCapital(physicalExam.name) + "</b>";

        if (isValidSubSystem(physicalExam)) {
            text += getSubSystemText(physicalExam.subSystems);
        } else if (isValidCharacteristics(physicalExam)) {
            text += getCharacteristicsText(physicalExam.characteristics);
        }

        return Html.fromHtml(text);
    }

    /**
     * A characteristic gets a bullet line only when its value passes TextUtils.isValidValues. For
     * name rhythm, value regular and comment ok, the line is a break, the indented bullet, then
     * the name and the value in parentheses in #707070, then ok in #AFAFAF.
     */
    private static String getCharacteristicsText(ArrayList<CharacteristicsItem> characteristics) {

        String text = "";

        for (CharacteristicsItem physicalExamChar : characteristics) {
            if (TextUtils.isValidValues(physicalExamChar.value)) {
                text += "<br>" + DOT +
                        LIST_ITEM_FONT +
                        TextUtils.makeFirstLetterCapital
                                (physicalExamChar.name) +
                        (TextUtils.isValidValues(physicalExamChar.value) ?
                                " (" + TextUtils.makeFirstLetterCapital
                                        (physicalExamChar.value) + ") " : "") +
                        END_FONT + getCommentsText(physicalExamChar.comments);
            }

            // Sub-characteristics are checked separately, so they are listed even when their
            // parent's line was left out for lacking a value.
            if (isValidSubCharacteristics(physicalExamChar)) {
                text += getSubCharacteristicsText(physicalExamChar.subCharacteristics);
            }

        }
        return text;
    }

    private static String getCommentsText(String comments) {
        return TextUtils.isValidValues(comments) ? COMMENT_FONT + comments + END_FONT : "";
    }

    /**
     * Lists only sub-characteristics flagged isNormal, each as a deeper-indented dash line
     * followed by its comment; any other sub-characteristic is omitted whatever its value.
     */
    private static String getSubCharacteristicsText
    (ArrayList<CharacteristicsItem> subCharacteristics) {

        String text = "";

        for (CharacteristicsItem physicalExamChar : subCharacteristics) {
            if (physicalExamChar.isNormal) {
                text += "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + DASH + LIST_ITEM_FONT + TextUtils.makeFirstLetterCapital
                        (physicalExamChar.name) + END_FONT + "&nbsp;"
                        + getCommentsText(physicalExamChar.comments);
            }
        }
        return text;
    }

    private static String getSubSystemText(ArrayList<SystemItem> subSystems) {

        String text = "";

        for (SystemItem physicalExam : subSystems) {

            // The dash heading needs isNormal or isContainedData, but the characteristics below
            // are appended either way.
            if (physicalExam.isContainedData || physicalExam.isNormal) {
                text += "<br>" + DASH +
                        TextUtils.makeFirstLetterCapital(physicalExam.name);
            }

            if (isValidCharacteristics(physicalExam))
                text += getCharacteristicsText(physicalExam.characteristics);
        }
        return text;
    }

    private static boolean isValidSubCharacteristics(CharacteristicsItem physicalExamChar) {
        return physicalExamChar.subCharacteristics != null &&
                !physicalExamChar.subCharacteristics.isEmpty();
    }

    private static boolean isValidCharacteristics(SystemItem physicalExam) {
        return physicalExam.characteristics != null &&
                !physicalExam.characteristics.isEmpty();
    }

    private static boolean isValidSubSystem(SystemItem physicalExam) {
        return physicalExam.subSystems != null && !physicalExam.subSystems.isEmpty();
    }

    /**
     * Returns a color resource id: dark cyan for a system marked normal or holding data, black
     * otherwise.
     */
    public static int getSystemTextColor(SystemItem systemItem) {

        if (systemItem.isContainedData || systemItem.isNormal)
            return org.evsarix.carecinch.R.color.cyan_dark;

        return R.color.black;
    }

    /**
     * Keeps entries flagged isNormal or isContainedData, in input order, and returns an empty list
     * rather than null for invalid input. Each kept entry is a shallow clone, so its nested lists
     * stay shared with the source.
     */
    public static ArrayList<SystemItem> getPEListData(ArrayList<SystemItem> examList) {

        ArrayList<SystemItem> list = new ArrayList<>();

        if (AdapterUtil.isValidItemList(examList)) {
            for (SystemItem physicalExam : examList) {

                if (physicalExam.isContainedData || physicalExam.isNormal)
                    list.add(physicalExam.clone());
            }
        }

        return list;
    }

    public enum TYPE {
        SYSTEM,
        SUB_SYSTEM,
        CHAR
    }

}

/*
 * Holds option labels, text fragments and helpers for counseling summaries and data checks.
 * getAWVSummaryData appends one untitled section to an AWV summary, holding the stored counseling
 * data only when it is valid. getCounsellingObjectForSummary turns one item into formatted text
 * from its title, chosen option, notes and educations. isDataAddedForCounselling joins the notes,
 * education and option checks, the last through isAnyOptionSelected.
 */
package fragments.MedicalCounselling;

import android.text.Html;
import android.text.Spanned;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.MedicalCounselling.models.CounsellingDataModel;

import util.utilities.TextUtils;

public class CounsellingUtil {
    public static String OPTION_PROVIDED = "Counseling Provided";
    public static String OPTION_NOT_REQUIRED = "Not Required";
    public static String OPTION_NOT_PROVIDED = "Not Provided";
    public static String OPTION_NOT_APPLICABLE = "Not Applicable";
    public static String REMOVE_EDUCATION = "Remove Education";

    /**
     * The spaces around these fragments matter because they are joined straight into the summary
     * HTML.
     */
    public static String COUNSELING_OPTION = " for the patient. ";
    public static String COUNSELING_EDUCATION = "Recommended education is";

    /**
     * The section is appended even when no counseling data is valid, which leaves it with no
     * items. The same model that was passed in is returned.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection awvSummarySection = new AWVSummarySection();
        awvSummarySection.title = "";
        if (AWVSummaryModel.getInstance().isValidCounsellingData()) {
            awvSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.counseling);
        }
        planSummaryDataModel.sectionData.add(awvSummarySection);
        return planSummaryDataModel;
    }

    public static Spanned getCounsellingObjectForSummary(CounsellingDataModel.CounselingData dto) {
        // Builds HTML as bold title, option text plus COUNSELING_OPTION, notes, then
        // COUNSELING_EDUCATION with one bullet per education. With only an option chosen:
        // "<b>{title}</b>.<br>{option}&nbsp; for the patient. .".
        String text = "<b>" + TextUtils.makeFirstLetterCapital(dto.title) + "</b>.<br>";
        // The option sentence is added only when the item has valid radio options.
        if (CounsellingDataModel.getInstance().isValidRadioOptions(dto)) {
            String value = CounsellingDataModel.getInstance().getSelectedOptionValue(dto);
            text = text + value + "&nbsp;" + COUNSELING_OPTION + ".";
        }
        if (TextUtils.isValidValues(dto.notes))
            text = text + "&nbsp;" + TextUtils.makeFirstLetterCapital(dto.notes);
        if (CounsellingDataModel.getInstance().isValidEducation(dto)) {
            text = text + COUNSELING_EDUCATION;
            for (SearchEducation education : dto.recommendedEducations) {
                // &#8226; is the bullet character. Each education goes on its own line, indented
                // by two non-breaking spaces.
                String educationSummary = "<br>&nbsp;&nbsp;&#8226;&nbsp;" + TextUtils.makeFirstLetterCapital(education.title);
                text = text + educationSummary;
            }
        }
        return Html.fromHtml(text);
    }

    // Checks whether data is added for Counseling Object
    public static boolean isDataAddedForCounselling(CounsellingDataModel.CounselingData dto) {
        // True if any one of the three is present: valid notes, a valid education, or a selected
        // option.
        return TextUtils.isValidValues(dto.notes) || CounsellingDataModel.getInstance().isValidEducation(dto) || isAnyOptionSelected(dto);
    }

    // whether Any Option is Selected
    public static boolean isAnyOptionSelected(CounsellingDataModel.CounselingData dto) {
        // Accepts "1" or "true", ignoring case. A null option list gives false. Example: options
        // with "0" and "TRUE" return true on the second one.
        if (dto.radioOptions != null) {
            for (CounsellingDataModel.FormOptions values : dto.radioOptions) {
                if (values.isSelected.equalsIgnoreCase("1") || values.isSelected.equalsIgnoreCase("true"))
                    return true;
            }
        }
        return false;
    }
}

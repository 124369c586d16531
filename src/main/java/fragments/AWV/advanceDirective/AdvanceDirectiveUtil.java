/*
 * Static helpers for the advance directive screens: adding the directive to the AWV summary,
 * flagging spreadsheet file extensions, and composing a "given by" line from the consent
 * singletons.
 */
package fragments.AWV.advanceDirective;

import fragments.AWV.advanceDirective.models.AdvanceDirectiveMetaModel;
import fragments.AWV.advanceDirective.models.DirectiveConsentDataModel;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.CCM.PlanWizard.models.GiverByDataModel;

import util.utilities.TextUtils;

public class AdvanceDirectiveUtil {

    /**
     * Always appends exactly one untitled section and returns the same model it was given; without
     * a valid advance directive that section has no items.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection section = new AWVSummarySection();
        section.title = "";
        if (AWVSummaryModel.getInstance().isValidAdvanceDirective()) {
            section.dataItem.add(AWVSummaryModel.getInstance().response.data.advanceDirective);
        }
        planSummaryDataModel.sectionData.add(section);
        return planSummaryDataModel;
    }

    /**
     * Matching ignores case, so "XLSX" is restricted and "pdf" is not.
     */
    public static boolean isRestrictedFile(String fileExtension) {
        return TextUtils.isValidValues(fileExtension) && (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx"));
    }

    /**
     * Returns "" unless there is an active consent with a givenBy slug. For a patient it returns
     * only the looked-up title; otherwise it returns "<title>, Relationship: <relationship>, Name:
     * <name>", built from the consent model.
     */
    public static String getGivenByText() {
        String givenByText = "";
        if (AdvanceDirectiveMetaModel.getInstance().isValidActiveConsent() && TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.givenBy)) {
            String givenByModel = GiverByDataModel.getInstance().getObjectBySlug(DirectiveConsentDataModel.getInstance().addConsentModel.givenBy).title;
            if (!givenByModel.equalsIgnoreCase("patient")) {
                givenByText = givenByModel + ", " +
                        "Relationship: " + DirectiveConsentDataModel.getInstance().addConsentModel.contactRelationship + ", " +
                        "Name: " + DirectiveConsentDataModel.getInstance().addConsentModel.contactName;
            } else {
                givenByText = givenByModel;
            }
        }
        return givenByText;
    }
}

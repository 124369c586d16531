/*
 * Appends an untitled summary section to the given summary model and returns that same model. The
 * section holds the AWV summary singleton's office tests when they are valid.
 */
package fragments.AWV.officeTests;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

public class OfficeTestUtil {

    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection summarySection = new AWVSummarySection();
        summarySection.title = "";

        if (AWVSummaryModel.getInstance().isValidOfficeTest()) {
            summarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.officeTests);
        }
        // The section is appended even when the tests are not valid, in which case it has no data
        // items.
        planSummaryDataModel.sectionData.add(summarySection);

        return planSummaryDataModel;
    }
}

/*
 * Adds one untitled summary section holding the care-team list to the given summary model and
 * returns that same model.
 */
package fragments.AWV.utils;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

public class WizardCareTeamUtil {

    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel dataModel){
        AWVSummarySection highRiskConditionSummarySection = new AWVSummarySection();
        highRiskConditionSummarySection.title = "";
        // The section is appended even when the care-team data is invalid, so callers get one more
        // section, possibly empty; the whole list is added as a single item.
        if(AWVSummaryModel.getInstance().isValidCareTeam()){
            highRiskConditionSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.careTeamList);
        }
        dataModel.sectionData.add(highRiskConditionSummarySection);
        return dataModel;
    }
}

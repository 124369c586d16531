/*
 * Builds the intervention part of a summary by adding seven titled sections to the given model, in
 * a fixed order: medications, labs, lab refusals, radiology, radiology refusals, education and
 * other interventions. Each section's items are copied from the interventions of the shared
 * AWVSummaryModel instance's response, but only when that model's matching validity check passes.
 * A section whose check fails is still added, with an empty item list, so all seven titles always
 * appear. The caller's model is changed in place and also returned.
 */
package fragments.CCM.Interventions;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

public class InterventionsUtil {

    /**
     * Sections are appended to planSummaryDataModel.sectionData and nothing is cleared first, so
     * each call adds seven more sections to whatever the caller's model already holds.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.MEDICATIONS;
        // The response.data.interventions chain is read only inside this check; when the check
        // fails, the section keeps an empty dataItem list.
        if (AWVSummaryModel.getInstance().isValidIMedications()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.medicationList);
        }
        planSummaryDataModel.sectionData.add(section);

        // A new section object is needed here because the previous one is already in sectionData;
        // refilling that object would change the section that was already added.
        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.LABS;
        if (AWVSummaryModel.getInstance().isValidILabs()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.labList);
        }
        planSummaryDataModel.sectionData.add(section);

        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.LAB_REFUSALS;
        if (AWVSummaryModel.getInstance().isValidLabRefusals()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.labRefusals);
        }
        planSummaryDataModel.sectionData.add(section);

        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.RADIOLOGY;
        if (AWVSummaryModel.getInstance().isValidIRadiology()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.radiologyList);
        }
        planSummaryDataModel.sectionData.add(section);

        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.RADIOLOGY_REFUSALS;
        if (AWVSummaryModel.getInstance().isValidRadiologyRefusals()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.radiologyRefusals);
        }
        planSummaryDataModel.sectionData.add(section);

        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.EDUCATION;
        if (AWVSummaryModel.getInstance().isValidIEducations()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.educationList);
        }
        planSummaryDataModel.sectionData.add(section);

        section = new AWVSummarySection();
        section.title = AWVUtil.SubTitles.OTHER_INTERVENTIONS;
        if (AWVSummaryModel.getInstance().isValidOtherInterventions()) {
            section.dataItem.addAll(AWVSummaryModel.getInstance().response.data.interventions.otherInterventionList);
        }
        planSummaryDataModel.sectionData.add(section);

        // The argument itself comes back, not a copy, so callers may use either reference.
        return planSummaryDataModel;
    }
}

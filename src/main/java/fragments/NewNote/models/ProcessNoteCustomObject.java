/*
 * Wraps one processed-note item as a slug plus a slot for each possible item type from
 * ProcessNoteModel or ProblemFact.
 */
package fragments.NewNote.models;

public class ProcessNoteCustomObject {
    public String slug;

    public ProcessNoteModel.Procedure procedure;
    public ProcessNoteModel.ProcessMedication medication;
    public ProcessNoteModel.VitalSigns vitalSigns;
    public ProcessNoteModel.ProcessAllergy allergy;
    public ProcessNoteModel.TreatmentPlan treatmentPlan;
    public ProblemFact problemFact;
    public ProcessNoteModel.ProcessLab processLab;
}

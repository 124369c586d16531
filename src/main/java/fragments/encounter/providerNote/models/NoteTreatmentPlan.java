package fragments.encounter.providerNote.models;

public class NoteTreatmentPlan {
}

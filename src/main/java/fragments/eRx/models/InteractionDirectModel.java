/*
 * Bundles the drug and allergy interactions found for one medication with the keys and identifiers
 * that go with it, in a Serializable object that can travel in an Intent or Bundle. Callers build
 * it through getInstance, which stores each argument as given, and may then record where the check
 * came from with setSourceEnum.
 */
package fragments.eRx.models;

import fragments.Allergies.models.AllergyInteractions;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.enumUtil.InteractSourceEnum;

public class InteractionDirectModel implements Serializable {
    public ArrayList<MedicationInteraction> interactions;
    public ArrayList<AllergyInteractions> allergyInteractions;
    public String direction, key, medId, approveKey,medDesc,medRcopiaId;
    public ERXMedDetailModel.Prescription medication;
    public InteractSourceEnum mSourceEnum;

    public static InteractionDirectModel getInstance(ArrayList<MedicationInteraction> interaction,
                                                     ArrayList<AllergyInteractions> aller_inter,
                                                     ERXMedDetailModel.Prescription medication,
                                                     String direction, String key, String id,String approveKey,String medDesc,String medRcopiaId) {
        InteractionDirectModel obj = new InteractionDirectModel();
        // The lists are stored by reference, so later changes by the caller show up here too.
        obj.interactions = interaction;
        obj.allergyInteractions = aller_inter;
        obj.medication = medication;
        obj.direction = direction;
        obj.key = key;
        obj.medId = id;
        obj.approveKey = approveKey;
        obj.medDesc=medDesc;
        obj.medRcopiaId=medRcopiaId;

        return obj;
    }

    public void setSourceEnum(InteractSourceEnum sourceEnum) {
        mSourceEnum = sourceEnum;
    }
}

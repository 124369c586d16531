/*
 * Gson-mapped medication response: pending, approved and inactive ERXMedication lists, drug and
 * allergy interactions, a source message, a status flag and the ids of newly added medications.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.AllergyInteractions;

import java.util.ArrayList;

/**
 * The lists start empty, so a key missing from the JSON reads as an empty list; newlyAddedMedId
 * has no default and stays null in that case.
 */
public class ErxMedData {
	@SerializedName("pending_medication")
	public 	ArrayList<ERXMedication> pendingMedication  = new ArrayList<>();
	public 	String msg;
	public 	boolean status;
	@SerializedName("approved_medication")
	public ArrayList<ERXMedication> approvedMedication = new ArrayList<>();
	@SerializedName("inactive_medication")
	public ArrayList<ERXMedication> inactiveMedication= new ArrayList<>();
	public Interaction interactions = new Interaction();
	@SerializedName("allergy_interactions")
	public ArrayList<AllergyInteractions> allergyInteractions = new ArrayList<>();
	@SerializedName("interaction_source_msg")
	public String interactionSourceMsg;
	@SerializedName("newly_added_med_ids")
	public ArrayList<String> newlyAddedMedId;
}

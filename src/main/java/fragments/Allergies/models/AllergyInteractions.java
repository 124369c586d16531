/*
 * Serializable Gson model for one allergy-drug interaction, built by AllergyListingModel from the
 * raw allergy_interactions payload. rcopiaId1Multi is typed Object, so any JSON shape in that
 * field deserializes.
 */
package fragments.Allergies.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class AllergyInteractions implements Serializable {

	@SerializedName("Allergy_RcopiaId")
	public String allergyRcopiaId;

	@SerializedName("Drug_RcopiaId")
	public String drugRcopiaId;

	@SerializedName("Reaction")
	public String reaction;

	@SerializedName("ReactionType")
	public String reactionType;

	@SerializedName("Message")
	public String message;

	@SerializedName("Severity")
	public String severity;

	@SerializedName("SeverityDescription")
	public String severityDesc;

	@SerializedName("RcopiaID1Multi")
	public Object rcopiaId1Multi;

}

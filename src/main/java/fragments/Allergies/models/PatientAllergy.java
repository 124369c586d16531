/*
 * Gson and Serializable model of one patient allergy record, shared by the listing reply, the
 * sections and the list adapter. JSON keys match field names unless SerializedName gives a
 * snake_case key.
 */
package fragments.Allergies.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientAllergy implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String name;
	
	public String code;
	
	public String pid;
	
	public String date;
	
	public String status;
	
	public String comments;
	
	public String reaction;
	
	public String rxcui;
	
	public String section;

	@SerializedName("created_by")
	public String createdBy;
	
	public String created;
	
	public String updated;

	@SerializedName("code_type")
	public String codeType;

	public String synced;
	
	public String selected;
	
	public String title;
	
	public String reactionTitle;

	public String severityTitle;

	/**
	 * transient keeps this field, newId and isChecked out of Java serialization and, by Gson's
	 * default, out of JSON.
	 */
	public transient boolean forMap = false;

	@SerializedName("clu_snomed_code")
	public String cluSnomedCode;

	@SerializedName("code_system")
	public String codeSystem;

	@SerializedName("first_word_is_code")
	public String firstWordIsCode;

	@SerializedName("snomed_code")
	public String snomedCode;

	@SerializedName("allergen_type")
	public String allergenType;

	@SerializedName("allergen_type_slug")
	public String allergenTypeSlug;

	@SerializedName("patient_allergy_id")
	public String patientAllergyId;

	@SerializedName("drug_rcopia_id")
	public String drugRcopiaId;

	@SerializedName("onset_date")
	public String onsetDate;

	public String severity;

	@SerializedName("inactive_reason")
	public String inactiveReason;

	@SerializedName("is_deleted")
	public boolean isDeleted;

	@SerializedName("inactive_comments")
	public String inactiveComments;

	@SerializedName("is_active")
	public boolean isActive;

	@SerializedName("status_type")
	public String statusType;

	public transient String newId;

	/**
	 * UI selection state: the adapter's checkbox writes it and getSelectedIds reads it.
	 */
	public transient boolean isChecked;

	@NonNull
	@Override
	public PatientAllergy clone() {
		try {
			return (PatientAllergy) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}

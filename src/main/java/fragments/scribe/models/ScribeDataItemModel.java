/*
 * Holds one scribe note record as Gson reads it from snake_case JSON: patient facesheet fields,
 * the encounter template and type, the processed, queued and approved flags, and the encounter and
 * assessment section lists. Getters never return null. They either pass the field through
 * TextUtils.getValidText or append "", and appending "" turns a null field into the text "null".
 * Records match by id alone through equals, so contains and indexOf find an entry with the same id
 * even when other fields differ. clone copies each encounter section but shares the assessment
 * list with the source.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ScribeDataItemModel implements Serializable, Cloneable
{

	/**
	 * True once Gson has filled the nested patient object. The flat facesheet fields below are
	 * separate from it and may be set when this is false.
	 */
	public boolean isValidPatient()
	{
		return patient != null;
	}

	/**
	 * Inner class for the nested patient JSON object. getName joins the raw fields, so a null
	 * first or last name shows as "null".
	 */
	public class DiktoPatient
	{
		@SerializedName("default_location")
		private String defaultLocation;
		@SerializedName("location_name")
		private String locationName;

		private String sex;
		private String id;
		private String fname;
		private String lname;
		private String pid;
		private String DOB;

		public String getPid() {
			return TextUtils.getValidText(pid);
		}

		public String getDob() {
			return TextUtils.getValidText(DOB);
		}

		public String getGender() {
			return TextUtils.getValidText(sex);
		}

		public String getName() {
			return fname + " " + lname;
		}

		public String getLocationName() {
			return TextUtils.getValidText(locationName);
		}

		public String getLocationId() {
			return TextUtils.getValidText(defaultLocation);
		}
	}

	/**
	 * Starts as "", so a new record compares by empty id until setId is called.
	 */
	public String id = "";

	public String getId() {
		return id+"";
	}

	public void setId(String id) {
		this.id = id;
	}

	@SerializedName(value = "created_by_name")
	public String createdByName;
	public String created;

	public DiktoPatient patient;

	public boolean processed;
	public boolean queued;

	@SerializedName(value = "user_id")
	public String userId;
	@SerializedName(value = "created_by")
	public String createdBy;
	@SerializedName(value = "encounter_template")
	public String encounterTemplate;
	@SerializedName(value = "encounter_template_title")
	public String encounterTemplateTitle;
	@SerializedName(value = "encounter_type")
	public String encounterType;
	@SerializedName(value = "encounter_type_title")
	public String encounterTypeTitle;
	@SerializedName(value = "first_name")
	public String firstName;
	@SerializedName(value = "last_name")
	public String lastName;
	public String sex;
	public String pid;
	public String dob;

	public boolean approved;

	/**
	 * True as soon as one encounter section has a valid uuid and is flagged as a local file. For
	 * example, sections [(uuid "", local), (uuid "a1", local)] return true on the second.
	 */
	public boolean isValidSectionWithDataAvailable() {
		if (ListUtil.isValidList(sections)) {
			for (ScribeSectionModel item : sections) {
				if (TextUtils.isValidValues(item.uuid) && item.isFileLocal) {
					return true;
				}
			}
		}
		return false;
	}

	public String getEncounterTemplate() {
		return encounterTemplate + "";
	}

	public String getEncounterTemplateTitle() {
		return encounterTemplateTitle + "";
	}

	public String getEncounterType() {
		return encounterType + "";
	}

	public String getEncounterTypeTitle() {
		return encounterTypeTitle + "";
	}

	//FACESHEET INFO
	public String getPid() {
		return TextUtils.getValidText(pid);
	}

	public String getDob() {
		return dob + "";
	}

	/**
	 * Adds the last name after a space only when it is a valid value. For example, "Ann" with ""
	 * gives "Ann", and "Ann" with "Lee" gives "Ann Lee".
	 */
	public String getName() {
		return TextUtils.getValidText(firstName) + ((TextUtils.isValidValues(lastName)) ? (" " + lastName) : "");
	}

	public String getSex() {
		return TextUtils.getValidText(sex);
	}

	public String getUserId() {
		return userId + "";
	}


	@SerializedName(value = "encounter_section")
	public ArrayList<ScribeSectionModel> sections;
	@SerializedName(value = "assessment_section")
	public ArrayList<PandASectionModel> assessmentSection;

	public ArrayList<ScribeSectionModel> getSections() {
		return sections;
	}

	public ArrayList<PandASectionModel> getPandAsections() {
		return assessmentSection;
	}

	/**
	 * Clones each section through ScribeSectionModel.clone, so edits to the copy's sections leave
	 * the original untouched. A null or empty source list gives an empty, non-null list. Every
	 * other field, including patient and assessmentSection, is the same reference Object.clone
	 * copied.
	 */
	@Override
	public ScribeDataItemModel clone() {
		try {
			ScribeDataItemModel cloned = (ScribeDataItemModel) super.clone();
			cloned.sections = new ArrayList<>();
			if (ListUtil.isValidList(sections)) {
				for (ScribeSectionModel item : sections) {
					cloned.sections.add(item.clone());
				}
			}
			return cloned;
		} catch (CloneNotSupportedException e) {
			Logger.logException(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		// Compares only ids, using TextUtils.areTwoStringEqual. A null argument is compared as the
		// id "".
		ScribeDataItemModel compareMFU = (other != null ? ((ScribeDataItemModel) other) : null);
		return TextUtils.areTwoStringEqual(id, compareMFU != null ? compareMFU.id : "");
	}
}

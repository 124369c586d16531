/*
 * Describes an encounter template with its slug, title, encounter type, specialty, and the
 * encounter and assessment sections it defines. toString returns the title, so spinner items built
 * from templates show it. clone gives the copy its own section objects, so editing them leaves
 * this template unchanged. assessmentSection stays a shared reference.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class ScribeTemplateModel implements Serializable, Cloneable
{
	@SerializedName("slug")
	public String slug;
	@SerializedName("title")
	public String title;
	@SerializedName("encounter_type")
	public String encounterType;
	@SerializedName("specialty")
	public String specialty;
	@SerializedName("sections")
	public ArrayList<ScribeSectionModel> sections;

	@SerializedName(value = "assessment_section")
	public ArrayList<PandASectionModel> assessmentSection;

	@Override
	public String toString() {
		return title + "";
	}

	@Override
	public ScribeTemplateModel clone() {
		try {
			ScribeTemplateModel cloned = (ScribeTemplateModel) super.clone();
			// A null or empty source list still yields an empty, non-null list in the copy.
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

	public boolean isValidSections() {
		return ListUtil.isValidList(sections);
	}
}

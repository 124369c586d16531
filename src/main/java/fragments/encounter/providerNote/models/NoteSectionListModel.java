/*
 * Holds the shared list of provider note sections plus a flag that tells whether a super bill was
 * generated. getInstance creates an empty instance on demand, setList installs a parsed one, and
 * onClearData, registered in the constructor, drops it and also resets two EncounterUtil flags.
 * The plan and assessment checks scan the section slugs of the cached notes.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class NoteSectionListModel implements ClearAllModelsListener {

	private static NoteSectionListModel _obj;
	public Response response;

	public class Response {

		public String code;

		@SerializedName("msg")
		public String message;

		public Meta meta;

		public Data data;

		public Response() {
			data = new Data();
		}

	}

	public static class Data {
		public ArrayList<ProviderNoteSection> notes;

		public Data() {
			notes = new ArrayList<>();
		}
	}

	public static class Meta {
		@SerializedName("is_generated_esuper_bill")
		public boolean isGeneratedEsuperBill; //whether the bill is generated or not
	}

	public NoteSectionListModel() {
		response = new Response();

		BaseActivity.addClearDataListener(this);
	}

	//Calling this get method automatically Initialize new one object with empty data
	public static NoteSectionListModel getInstance() {
		if (_obj == null) {
			_obj = new NoteSectionListModel();
		}

		return _obj;
	}

	public void setList(NoteSectionListModel obj) {
		_obj = obj;
	}

	@Override
	public boolean onClearData() {
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		// These flags are reset together with the cache, so they start fresh whenever the note
		// list is cleared.
		EncounterUtil.isBackPressed = false;
		EncounterUtil.lockEncCalled = false;

		return true;
	}

	public boolean isValidData() {
		return getInstance().response.data != null && ListUtil.isValidArrayList(getInstance().response.data.notes);
	}

	public boolean isBillGenerated() {
		// A missing meta object counts as not generated.
		return getInstance().response.meta != null && getInstance().response.meta.isGeneratedEsuperBill;
	}

	/**
	 * Always leaves data non-null with a new empty notes list, so any sections held before are
	 * discarded.
	 */
	public void initData() {
		if (getInstance().response.data != null) {
			getInstance().response.data.notes = new ArrayList<>();
		} else {
			getInstance().response.data = new Data();
			getInstance().response.data.notes = new ArrayList<>();
		}
	}

	/**
	 * Matches plan, plans, assessment_and_plan or assessment through TextUtils; "assessments" is
	 * not in this set, unlike the overload.
	 */
	public boolean isPlanAssessmentExist() {
		if (getInstance().isValidData()) {
			for (ProviderNoteSection section : getInstance().response.data.notes) {
				if (TextUtils.areTwoStringEqualIgnoreCase(section.slug, "plan", "plans", "assessment_and_plan", "assessment")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * && binds tighter than ||, so this reads (forPlan and a plan slug) or (not forPlan and an
	 * assessment slug); assessment_and_plan satisfies both, so forPlan=false with slug
	 * "assessment_and_plan" returns true, while slug "plans" returns false.
	 */
	public boolean isPlanAssessmentExist(boolean forPlan) {
		if (getInstance().isValidData()) {
			for (ProviderNoteSection section : getInstance().response.data.notes) {
				if (forPlan && isStrEqual(section.slug, "plan", "assessment_and_plan", "plans") ||
						!forPlan && isStrEqual(section.slug, "assessment", "assessment_and_plan", "assessments")) {

					return true;
				}
			}
		}

		return false;
	}

}

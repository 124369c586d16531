/*
 * Caches a patient's list of screenings as a shared singleton. getInstance creates it lazily,
 * setList swaps in a newly received model, and onClearData discards it. Each ScreeningData row
 * carries its type, frequency and associated conditions. All three are pre-created in its
 * constructor, so none is null on a fresh row. removeScreeningById edits the shared list in place
 * after a deletion.
 */
package fragments.screening1.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningListModel implements ClearAllModelsListener {

	private static ScreeningListModel _obj = null;

	public Response response;


	public class Response {
		public String code;
		
		@SerializedName("msg")
		public String message;
		public ArrayList<ScreeningData> data;

		public Response() {
			data = new ArrayList<>();
		}

	}

	/***
	 * Call back when all models need to clear their data
	 */
	public boolean onClearData() {

		_obj = null;
		return true;
	}
	
	public class ScreeningData implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		@SerializedName("ScreeningType")
		public ScreeningType screeningType;
		public ScreeningFrequency frequency;

		@SerializedName("created_by")
		public String createdBy;
		@SerializedName("updated_by")
		public String updatedBy;
		@SerializedName("health_conditions")
		public String healthConditions;
		@SerializedName("health_conditions_name")
		public String healthConditionsName;
		@SerializedName("health_conditions_objs")
		public ArrayList<ProblemData> associatedConditionsList;

		public String pid;
		public String created;
		public String updated;
		@SerializedName("last_tracked")
		public String lastTracked;
		@SerializedName("reminder_settings")
		public String reminderSettings;
		@SerializedName("screening_type_id")
		public String screeningTypeId;

		public ScreeningData() {
			frequency = new ScreeningFrequency();
			screeningType = new ScreeningType();
			associatedConditionsList = new ArrayList<>();
		}
	}

	public class ScreeningFrequency {
		public String time;
		public String type;
	}

	public static class ScreeningType {
		public String id;
		public String name;
	}

	
	public ScreeningListModel() {
		response = new Response();
		BaseActivity.addClearDataListener(this);
	}

	public static ScreeningListModel getInstance() {
		if (_obj == null)
			_obj = new ScreeningListModel();
		return _obj;

	}

	public void setList(ScreeningListModel obj) {
		_obj = obj;
	}

	/**
	 * Reads through getInstance, so it answers for whatever setList last stored rather than for
	 * this object. It is true only when that data list is non-null and has at least one entry.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null
				&& !getInstance().response.data.isEmpty();
	}


	// This method use to remove a particular screening from
	// screening list model on deletion.
	public void removeScreeningById(String screeningId) {

		if(screeningId == null ||
				screeningId.isEmpty()) {
			return;
		}

		// Ids are matched ignoring case, and only the first match is removed. Breaking right after
		// remove keeps the for-each iterator from advancing over the changed list, which can throw
		// ConcurrentModificationException.
		for(ScreeningData screening : getInstance().response.data) {
			if(screeningId.equalsIgnoreCase(screening.id)) {
				getInstance().response.data.remove(screening);
				break;
			}
		}
	}
}

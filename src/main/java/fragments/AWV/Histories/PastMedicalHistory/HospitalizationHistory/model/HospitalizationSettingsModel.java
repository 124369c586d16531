/*
 * Singleton holding the option lists for the hospitalization form: status values and stay-duration
 * units. setList installs a loaded response and marks it loaded. isDataLoaded stays false on a
 * singleton that getInstance created itself. onClearData blanks the response fields and the flag
 * before dropping the singleton. The validity checks read the current singleton, not this object.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

/*
 * Hospitalization history Model
 */
public class HospitalizationSettingsModel implements ClearAllModelsListener {

	private static HospitalizationSettingsModel _obj;
	public Response response = new Response();
	/**
	 * Set to true only by setList, so callers can tell whether options have been fetched.
	 */
	private boolean isDataLoaded = false;
	
	public HospitalizationSettingsModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static HospitalizationSettingsModel getInstance() {
		if (_obj == null)
			_obj = new HospitalizationSettingsModel();
		return _obj;
	}

	public void setList(HospitalizationSettingsModel mModel) {
		_obj = mModel;
		// The flag is set on the model being installed, since that model becomes the singleton.
		_obj.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		// The response fields are blanked before the singleton is dropped, so any reference still
		// held elsewhere sees empty code and message.
		_obj.response.code = "";
		_obj.response.message = "";
		_obj.isDataLoaded = false;
		_obj = null;
		return true;
	}
	
	public boolean isDataLoaded() {
		return isDataLoaded;
	}
	
	private boolean isValidData() {
		return getInstance().response.data != null;
	}
	
	/**
	 * Each check needs both a data block and a list that ListUtil accepts.
	 */
	public boolean isDurationDataValid() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.durationUnitList);
	}
	
	public boolean isStatusDataValid() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.statusList);
	}
	
	public static class Response {

		@SerializedName("code")
		public String code;

		@SerializedName("msg")
		public String message;

		public Data data;
	}

	public static class Data {

		/**
		 * These lists come from the JSON keys "status" and "duration_units" inside the response
		 * data.
		 */
		@SerializedName("status")
		public ArrayList<String> statusList;

		@SerializedName("duration_units")
		public ArrayList<String> durationUnitList;
	}
}

/*
 * Caches, as one shared instance, the option lists for physical exam fields such as edema,
 * dilation and station. getInstance builds an empty instance on first use, setList swaps in a
 * parsed one and marks it loaded, and onClearData, reached through the BaseActivity listener
 * registered in the constructor, resets and drops it. The constructors pre-create Response, Data
 * and every list, so a fresh instance holds empty lists rather than nulls.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class NotePEMetaModel implements ClearAllModelsListener {

	private static NotePEMetaModel _obj;
	public boolean isDataLoaded = false;
	public Response response;

	public NotePEMetaModel() {
		response = new Response();

		BaseActivity.addClearDataListener(this);
	}

	//Calling this get method automatically Initialize new one object with empty data
	public static NotePEMetaModel getInstance() {
		if (_obj == null) {
			_obj = new NotePEMetaModel();
		}

		return _obj;
	}

	public void setList(NotePEMetaModel obj) {
		_obj = obj;

		// The flag is set on the incoming object, which is now the shared instance.
		obj.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		// Blanks the cached response and clears isDataLoaded before dropping the reference, so a
		// caller still holding the old object sees it as unloaded.
		_obj.response.code = "";
		_obj.response.message = "";

		_obj.isDataLoaded = false;
		_obj = null;

		return true;
	}




	private ArrayList<String> recentTravelList;

	/**
	 * Fills the shared instance's list with "Yes" and "No" when ListUtil.isValidArrayList rejects
	 * it, then returns that same list, so edits by callers persist.
	 */
	public ArrayList<String> getRecentTravelList() {

		if (!ListUtil.isValidArrayList(getInstance().recentTravelList)) {
			getInstance().recentTravelList = new ArrayList<>();
			getInstance().recentTravelList.add("Yes");
			getInstance().recentTravelList.add("No");
		}

		return getInstance().recentTravelList;
	}

	/**
	 * Checks data only for null; a fresh instance passes because Response creates an empty Data.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null;
	}

	public static class Response {

		@SerializedName("code")
		public String code;

		@SerializedName("msg")
		public String message;

		public Data data;

		public Response() {
			data = new Data();
		}

	}

	public static class Data {

		@SerializedName("edema")
		public ArrayList<String> lsEdema;

		@SerializedName("dilation")
		public ArrayList<String> lsDilation;

		@SerializedName("presentation")
		public ArrayList<String> lsPresentation;

		@SerializedName("effacement")
		public ArrayList<String> lsEffacement;

		@SerializedName("station")
		public ArrayList<String> lsStation;

		@SerializedName("preterm_labour_symptom")
		public ArrayList<String> lsPLS;

		@SerializedName("preterm_labour_symptom_value")
		public ArrayList<String> lsPLSValue;

		@SerializedName("fatal_movement")
		public ArrayList<String> lsFetalMovement;


		public Data() {
			lsEdema = new ArrayList<>();
			lsDilation = new ArrayList<>();
			lsPresentation = new ArrayList<>();
			lsEffacement = new ArrayList<>();
			lsStation = new ArrayList<>();
			lsPLS = new ArrayList<>();
			lsPLSValue = new ArrayList<>();
			lsFetalMovement = new ArrayList<>();
		}
	}


}

/*
 * Keeps the list of screening types, each an id and name pair, as a shared singleton. getInstance
 * creates an empty one on demand, setList replaces it with a newly received model, and onClearData
 * discards it.
 */
package fragments.screening1.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ScreeningTypeModel implements ClearAllModelsListener {

	private static ScreeningTypeModel _obj = null;

	public Response response;


	public class Response {
		public String code;
		
		@SerializedName("msg")
		public String message;
		public ArrayList<ScreeningType> data;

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
	
	public static class ScreeningType implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String name;
	}

	
	public ScreeningTypeModel() {
		response = new Response();
		BaseActivity.addClearDataListener(this);
	}

	public static ScreeningTypeModel getInstance() {
		if (_obj == null)
			_obj = new ScreeningTypeModel();
		return _obj;

	}

	public void setList(ScreeningTypeModel obj) {
		_obj = obj;
	}

	/**
	 * Checks the shared instance through getInstance rather than this object, and is true only
	 * when its data list is non-null and has at least one entry.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null
				&& !getInstance().response.data.isEmpty();
	}
}

/*
 * Holds the code, message and meta string from a case-related server reply in one shared static
 * object that parsed responses replace through setList. On a clear it blanks the code and message,
 * so any reference held elsewhere reads empty strings, then drops the object.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class CaseGeneralModel extends BaseModel implements ClearAllModelsListener {

	private static CaseGeneralModel _obj;
	public Response response = new Response();

	public CaseGeneralModel() {
		BaseActivity.addClearDataListener(this);
	}

	public class Response {
		@SerializedName("msg")
		public String message;
		public String code;
		public String meta;
	}

	public static CaseGeneralModel getInstance() {
		if (_obj == null) {
			_obj = new CaseGeneralModel();
		}
		return _obj;
	}

	public void setList(CaseGeneralModel obj) {
		_obj = obj;
	}

	/**
	 * Reads _obj, so the shared slot must be set when the clear runs.
	 */
	@Override
	public boolean onClearData() {
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		return true;
	}

}

/*
 * Holds an office-tests response as a lazily created singleton. getInstance builds it on first
 * use, and the private constructor registers it with BaseActivity for clear-data callbacks.
 * setList swaps in another object, such as a parsed reply. onClearData drops the static reference
 * so the next getInstance starts with an empty Response. Response carries a code, a message read
 * from the "msg" key, and VitalData records, each with its VitalValue readings.
 */
package fragments.AWV.officeTests.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AWVOfficeTestsModel implements ClearAllModelsListener, Serializable {
	private static final long serialVersionUID = 1L;
	public Response response = new Response();
	
	private static AWVOfficeTestsModel _instance;

	public static AWVOfficeTestsModel getInstance() {
		if (_instance == null) {
			_instance = new AWVOfficeTestsModel();
		}
		return _instance;
	}

	private AWVOfficeTestsModel() {
		BaseActivity.addClearDataListener(this);
	}

	/**
	 * Later getInstance calls return _obj; a null argument makes the next getInstance build a
	 * fresh instance.
	 */
	public void setList(AWVOfficeTestsModel _obj) {
		_instance = _obj;
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	public boolean isValidData(){
		// Reads the current singleton's list, not this object's, so the result follows whatever
		// setList last installed.
		return ListUtil.isValidList(getInstance().response.data);
	}
	
	public class VitalData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String pid;
		public String created_by_name;
		public String status;
		public String code;
		public String created;
		public String effective_datetime;
		public String system;
		public String id;
		public ArrayList<VitalValue> value = new ArrayList<>();
		public String patient_instructions;
	}

	public static class VitalValue implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String datetime;
		public String abnormal;
		public String status;
		public String value;
		public String unit;

	}
	

	public class Response {
		public String code;

		@SerializedName("msg")
		public String message;
		public ArrayList<VitalData> data = new ArrayList<>();
	}
}

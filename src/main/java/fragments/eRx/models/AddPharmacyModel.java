/*
 * Keeps one shared add-pharmacy response whose fields map the code, msg and Pharmacy.pharmacy_id
 * keys. Every construction registers the new object with BaseActivity as a clear-data listener,
 * and onClearData drops the shared instance so the next getInstance builds a fresh one. A new
 * object starts with response, data and pharmacy already created, so response.data.pharmacy is not
 * null.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddPharmacyModel implements ClearAllModelsListener{

	private static AddPharmacyModel _obj;

	public static AddPharmacyModel getInstance() {

		if (_obj == null) {
			_obj = new AddPharmacyModel();
		}
		return _obj;
	}

	/**
	 * Public, so any new object registers itself here, not just the one getInstance builds.
	 */
	public AddPharmacyModel() {
		BaseActivity.addClearDataListener(this);
	}
	
	public void setList(AddPharmacyModel newObj){
		_obj = newObj;
	}
	
	
	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	

	public Response response = new Response();

	public class Response {
		@SerializedName("code") public String code;

		@SerializedName("msg") public String message;

		public Data			data		= new Data();
	}

	public class Data {
		@SerializedName("Pharmacy") public Pharmacy	pharmacy	= new Pharmacy();
	}

	public class Pharmacy {
		@SerializedName("pharmacy_id") public String	pharmacyId;
	}

}

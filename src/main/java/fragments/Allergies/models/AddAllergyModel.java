/*
 * Holds the server reply to an add-allergy request as a process-wide singleton that BaseActivity
 * can wipe through the clear-data listener. The accessors read through getInstance(), so they
 * reflect whichever object setList last installed.
 */
package fragments.Allergies.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

@SuppressWarnings("ALL")
public class AddAllergyModel implements ClearAllModelsListener {
	private static AddAllergyModel _obj = null;

	public Response response = new Response();

	public AddAllergyModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static AddAllergyModel getInstance() {
		if (_obj == null)
			_obj = new AddAllergyModel();

		return _obj;
	}

	/**
	 * Installs obj itself as the singleton; nothing is copied.
	 */
	public void setList(AddAllergyModel obj) {
		_obj = obj;
	}

	@Override
	public boolean onClearData() {
		// Blanks code and message before dropping the reference, so anyone still holding the old
		// object sees empty strings.
		_obj.response.code = "";
		_obj.response.message = "";

		_obj = null;
		return true;
	}

	public boolean isCheckRequired() {
		return isValidData() && AddAllergyModel.getInstance().response.data.checkRequired;
	}

	public String getMsg() {
		if (isValidData())
			return TextUtils.getValidText(AddAllergyModel.getInstance().response.data.message);

		return "";
	}

	public String getId() {
		if (isValidData() && TextUtils.isValidValues(AddAllergyModel.getInstance().response.data.id))
			return TextUtils.getValidText(AddAllergyModel.getInstance().response.data.id);

		return "";
	}

	/**
	 * data starts null, so id, message and checkRequired read as empty or false until a reply sets
	 * it.
	 */
	private boolean isValidData() {
		return AddAllergyModel.getInstance().response.data != null;
	}

	public class Response {

		public Data data;

		public String code;

		@SerializedName("msg")
		public String message;

	}

	public class Data {

		public String id;

		public String message;

		@SerializedName("check_required")
		public boolean checkRequired;

	}
}

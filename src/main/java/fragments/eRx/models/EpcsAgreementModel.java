/*
 * Holds the agreement response (title, contents, checkbox text, code and message) behind a static
 * reference that setList replaces and onClearData drops.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class EpcsAgreementModel  extends BaseModel implements ClearAllModelsListener {

  private static EpcsAgreementModel _obj;
	public Response response = new Response();


	public static class Data {
		public String title;
		public String contents;
	  @SerializedName("contents_for_checkbox")
		public String contentFCheckBox;
	}

	public static class Response {
		public Data data;
		public String code;
	  @SerializedName("msg")
		public String message;
	}

	public static EpcsAgreementModel getInstance() {
		if(_obj == null) {
			_obj = new EpcsAgreementModel();
		}
		return _obj;
	}
	
	/**
	 * Every construction, including the one inside getInstance, registers the new object with
	 * BaseActivity so it receives clear-data calls.
	 */
	public EpcsAgreementModel() {
		BaseActivity.addClearDataListener(this);
	}
	
	public void setList(EpcsAgreementModel obj){
		_obj = obj;
	}
	
	/**
	 * Blanks code and message on the shared object, which may not be this one, before dropping it.
	 */
	@Override
	public boolean onClearData() {
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		return true;
	}

	/**
	 * Goes through getInstance, so it checks the shared object and creates an empty one after a
	 * clear.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null;
	}
}

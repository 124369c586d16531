/*
 * Holds allergen search results as a singleton that BaseActivity can clear. setList installs a
 * parsed reply and marks it loaded, and isValidData checks the installed reply's list rather than
 * this instance's.
 */
package fragments.Allergies.models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

@SuppressWarnings("ALL")
public class SearchAllergyModel implements ClearAllModelsListener {
	private static SearchAllergyModel _obj = null;
	
	public Response response = new Response();
	
	public boolean isServiceDataLoaded;
	
	public SearchAllergyModel() {
		BaseActivity.addClearDataListener(SearchAllergyModel.this);
	}

	public static SearchAllergyModel getInstance() {
		if (_obj == null)
			_obj = new SearchAllergyModel();

		return _obj;
	}

	public void setList(SearchAllergyModel obj) {
		_obj = obj;
		obj.isServiceDataLoaded = true;
	}
	
	public boolean isValidData() {
		return ListUtil.isValidList(SearchAllergyModel.getInstance().response.data);
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	public class Response {

		public String msg;

		public String code;

		public ArrayList<Allergy> data;

	}
}

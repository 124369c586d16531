/*
 * Holds the favourite-pharmacy response, a PatientPharmacy list with code and message, behind a
 * static reference that setList replaces and onClearData drops.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.PatientPharmacy;

import util.utilities.listAdapterUtil.ListUtil;

public class FavoritePharmacyModel implements Serializable, ClearAllModelsListener {

  public class Response {
    public String code;
    @SerializedName("msg")
    public
    String message;
    /**
     * Starts as an empty list, so a model from getInstance has no pharmacies rather than a null
     * list.
     */
    public ArrayList<PatientPharmacy> data =  new ArrayList<PatientPharmacy>();
  }

	private static final long serialVersionUID = 1L;
	private static FavoritePharmacyModel _obj;
	public Response response = new Response();
	
	private FavoritePharmacyModel() {
	}

	public static FavoritePharmacyModel getInstance() {
		if (_obj == null) {
			_obj = new FavoritePharmacyModel();
		}

		return _obj;
	}
	
	public void setList(FavoritePharmacyModel obj) {
		_obj = obj;
	}
	
	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	/**
	 * Checks the shared object through getInstance, creating an empty one after a clear.
	 */
	public boolean isValidData() {
		return ListUtil.isValidList(getInstance().response.data);
	}
}

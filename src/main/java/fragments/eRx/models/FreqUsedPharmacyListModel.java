/*
 * Holds the frequently used pharmacy list response behind a static reference: setList installs a
 * parsed model and marks it loaded, onClearData unmarks and drops it, and getInstance returns an
 * empty model until the next setList.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.PatientPharmacy;

import util.utilities.listAdapterUtil.ListUtil;

public class FreqUsedPharmacyListModel implements Serializable, ClearAllModelsListener {

	public class Response {
    /**
     * The JSON key is data while the field is pharmacyList, so the annotation must stay if the
     * field is renamed.
     */
    @SerializedName("data")
		public ArrayList<PatientPharmacy> pharmacyList;
		public String code;
    @SerializedName("msg")
		public String message;
	}

	private static final long serialVersionUID = 1L;
	public Response response = new Response();
    public boolean isServiceDataLoaded;
	private static FreqUsedPharmacyListModel _obj;

	private FreqUsedPharmacyListModel() {
	}

	public static FreqUsedPharmacyListModel getInstance() {
		if (_obj == null) {
			_obj = new FreqUsedPharmacyListModel();
		}

		return _obj;
	}

	public void setList(FreqUsedPharmacyListModel obj) {
		_obj = obj;
		_obj.isServiceDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		_obj.isServiceDataLoaded = false;
		_obj = null;
		return true;
	}

	/**
	 * Reads through getInstance, so it reflects the shared model rather than this object.
	 */
	public boolean isValidData() {
		return ListUtil.isValidList(getInstance().response.pharmacyList);
	}
}

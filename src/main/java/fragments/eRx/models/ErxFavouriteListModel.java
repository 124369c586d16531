/*
 * Holds a paginated favourites response of ERXMedication items behind a static reference: setList
 * installs the first page and marks it loaded, appendList merges later pages into it, and
 * getDataList hands the merged list to callers.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ErxFavouriteListModel implements Serializable, ClearAllModelsListener {

	public static class Response {
		public ArrayList<ERXMedication> data;
	  @SerializedName("msg")
		public 	String message;
		public 	String code;
		public Meta meta;
	}

	public static class Meta {
		public PaginationMetaModel pagination;
	}

	private static final long serialVersionUID = 1L;
	public Response response = new Response();
    public boolean isServiceDataLoaded;
	private static ErxFavouriteListModel _obj;

	private ErxFavouriteListModel() {
	}

	public static ErxFavouriteListModel getInstance() {
		if (_obj == null) {
			_obj = new ErxFavouriteListModel();
		}

		return _obj;
	}

	public void setList(ErxFavouriteListModel obj) {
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
	 * Adds each item of obj's page that the shared list does not already contain according to
	 * ERXMedication.equals, keeping page order; both obj's list and the shared list must be
	 * non-null, so setList has to run first.
	 */
	public void appendList(ErxFavouriteListModel obj) {
		for(ERXMedication erxMedication : obj.response.data) {
			if(!getInstance().response.data.contains(erxMedication))
				getInstance().response.data.add(erxMedication);
		}
	}

	public boolean isValidData() {
		return ListUtil.isValidArrayList(getInstance().response.data);
	}

	/**
	 * Returns a new empty list when the data is not valid, so callers need no null check, but
	 * anything added to that list is not kept.
	 */
	public ArrayList<ERXMedication> getDataList() {
		return isValidData() ? getInstance().response.data : new ArrayList<>(0);
	}
}

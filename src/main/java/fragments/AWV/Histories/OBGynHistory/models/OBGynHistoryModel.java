/*
 * Holds the loaded OBGyn history list in a shared singleton: getInstance lazily makes an empty
 * instance, setList swaps in a loaded one and marks it, and onClearData drops it. The validity
 * checks read the current singleton and require response and data before they look at the history
 * list or the History record.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class OBGynHistoryModel extends BaseModel implements ClearAllModelsListener {
	public Response response;
	private static OBGynHistoryModel instance;

	public static OBGynHistoryModel getInstance() {
		if (instance == null) {
			instance = new OBGynHistoryModel();
		}
		return instance;
	}

	private boolean isDataLoaded = false;

	public OBGynHistoryModel() {
	}

	/**
	 * Stores meta itself as the singleton rather than a copy; meta must be non-null.
	 */
	public void setList(OBGynHistoryModel meta) {
		instance = meta;
		instance.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		instance.isDataLoaded = false;
		instance = null;
		return true;
	}

	public boolean isDataLoaded() {
		return isDataLoaded;
	}

	public boolean isValidData() {
		return getInstance().response != null && getInstance().response.data != null;
	}

	public boolean isValidOBGynHistoryList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.obgynHistoryList);
	}

	public boolean isValidHistory() {
		return isValidData() && getInstance().response.data.history != null;
	}


	public class Response {
		public String code;
		public String message;
		public OBGynHistoryData data;
	}

}

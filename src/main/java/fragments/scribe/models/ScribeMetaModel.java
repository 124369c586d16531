/*
 * Caches the scribe meta response, which holds visit reasons and encounter types with their
 * templates, as one lazily built shared instance. setList replaces the shared instance, and
 * onClearData, called through the BaseActivity listener list, discards it. The checks and getters
 * always read the shared instance rather than the receiver. They test response, then data, then
 * the list, so callers get a spinner placeholder or an empty list instead of null when nothing is
 * loaded.
 */
package fragments.scribe.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.models.VisitReason;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ScribeMetaModel implements ClearAllModelsListener, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so outside code reaches the shared instance through getInstance. Construction
	 * registers the instance for clear-data events.
	 */
	private ScribeMetaModel()
	{
		BaseActivity.addClearDataListener(this);
	}

	private static ScribeMetaModel _instance;

	public static ScribeMetaModel getInstance()
	{
		if (_instance == null)
		{
			_instance = new ScribeMetaModel();
		}
		return _instance;
	}

	public void setList(ScribeMetaModel _obj) {
		_instance = _obj;
	}

	@Override
	public boolean onClearData()
	{
		_instance = null;
		return true;
	}

	public class Response
	{
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;
		public ScribeMetaData data;
	}

	public class ScribeMetaData
	{
		@SerializedName("visit_reasons")
		public ArrayList<VisitReason> visitReasons = new ArrayList<>();
		@SerializedName("encounter")
		public ArrayList<ScribeMetaItemModel> dataList = new ArrayList<>();
	}

	public boolean isValidEncDataList() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.dataList);
	}

	public boolean isValidData() {
		// Guards the chain response, then data, which the list checks below rely on before reading
		// dataList or visitReasons.
		return getInstance().response != null && getInstance().response.data != null;
	}

	public Response response;

	/**
	 * Falls back to SpinnerUtil's empty item list when no encounter types are loaded.
	 */
	public ArrayList<util.utilities.spinnerUtil.SpinnerItem> getEncounterTypeList()
	{
		if (getInstance().isValidEncDataList())
		{
			return SpinnerUtil.getSpinnerData(getInstance().response.data.dataList);
		}
		return SpinnerUtil.getSpEmptyItem();
	}

	public ArrayList<ScribeMetaItemModel> getEncounterTypeLists()
	{
		if (getInstance().isValidEncDataList())
		{
			return getInstance().response.data.dataList;
		}
		return new ArrayList<>(0);
	}

	/**
	 * Returns True if visit reason list is valid.
	 *
	 * @return True if visit reason list is valid.
	 */
	public boolean isVisitReasonsValid() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.visitReasons);
	}
}

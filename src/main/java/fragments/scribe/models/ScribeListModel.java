/*
 * Keeps two shared, lazily created lists of scribe records, one online and one processed, each
 * wrapping a response with code, message and data. Every instance registers itself with
 * BaseActivity as a clear-data listener. onClearData drops both shared lists, so the next getter
 * call builds a fresh empty one.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ScribeListModel implements ClearAllModelsListener
{
	private static ScribeListModel _online;
	private static ScribeListModel _processed;

	public Response response = new Response();

	public ScribeListModel()
	{
		activities.BaseActivity.addClearDataListener(this);
	}

	public static ScribeListModel getOnlineInstance()
	{
		if (_online == null)
		{
			_online = new ScribeListModel();
		}
		return _online;
	}

	public static ScribeListModel getProcessedInstance()
	{
		if (_processed == null)
		{
			_processed = new ScribeListModel();
		}
		return _processed;
	}

	/**
	 * Replaces the shared online list, whichever instance this is called on.
	 */
	public void setOnlineList(ScribeListModel obj) {
		_online = obj;
	}

	public void setProcessedList(ScribeListModel obj) {
		_processed = obj;
	}

	@Override
	public boolean onClearData() {
		_online = null;
		_processed = null;
		return true;
	}

	/**
	 * Checks the shared online list, not this instance's own response; isValidProcessedData does
	 * the same for the processed list.
	 */
	public boolean isValidOnlineData() {
		return ListUtil.isValidArrayList(getOnlineInstance().response.data);
	}

	public boolean isValidProcessedData() {
		return ListUtil.isValidArrayList(getProcessedInstance().response.data);
	}

	public class Response
	{
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;

		public ArrayList<ScribeDataItemModel> data = new ArrayList<>();
	}
}

/*
 * Holds the shared, lazily built response of a file upload, giving the uploaded file's type, uuid,
 * mime type and play length. Each instance joins the BaseActivity clear-data listeners, and
 * onClearData drops the shared instance so the next getInstance builds an empty one.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ScribeUploadFileModel implements ClearAllModelsListener
{

	private static ScribeUploadFileModel _obj;

	public ScribeUploadFileModel()
	{
		activities.BaseActivity.addClearDataListener(this);
	}

	public static ScribeUploadFileModel getInstance()
	{
		if (_obj == null)
		{
			_obj = new ScribeUploadFileModel();
		}
		return _obj;
	}

	public void setList(ScribeUploadFileModel _obj) {
		this._obj = _obj;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	/**
	 * Checks only that the shared response has a data object, not its fields.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null;
	}

	public class Response
	{
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;

		public UploadData data;
	}

	public class UploadData
	{
		public String type;
		@SerializedName("play_length")
		public int playLength;
		public String uuid;
		public String mimeType;
	}

	public Response response = new Response();
}

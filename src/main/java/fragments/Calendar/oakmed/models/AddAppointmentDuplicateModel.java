/*
 * Holds one shared, lazily created instance of a parsed response whose optional data carries
 * conflict text, and isConflicts reports whether that text is present. Each new instance registers
 * with BaseActivity as a clear-data listener. onClearData blanks the shared response code and
 * message and drops the instance, so the next getInstance call builds a fresh one.
 */
package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class AddAppointmentDuplicateModel extends BaseModel implements ClearAllModelsListener
{
	private static AddAppointmentDuplicateModel _obj;

	public Response response = new Response();

	public AddAppointmentDuplicateModel()
	{
		BaseActivity.addClearDataListener(this);
	}

	public static AddAppointmentDuplicateModel getInstance()
	{
		if (null == _obj)
		{
			_obj = new AddAppointmentDuplicateModel();
		}
		return _obj;
	}

	public void setList(AddAppointmentDuplicateModel model)
	{
		_obj = model;
	}

	@Override
	public boolean onClearData()
	{
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		return true;
	}

	public boolean isConflicts()
	{
		// Reads the shared instance from getInstance, not this object.
		return getInstance().response.data != null &&
			TextUtils.isTextValid(getInstance().response.data.conflicts);
	}

	public static class Response
	{
		public String code;

		@SerializedName("msg")
		public String message;

		public Data data;

	}

	public static class Data
	{
		public String conflicts;

	}
}

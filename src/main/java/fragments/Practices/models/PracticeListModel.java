/*
 * Lazily created singleton holding a Gson-mapped response with two lists, practices and invites,
 * plus checks that each list is usable. It registers with BaseActivity when built and drops its
 * instance on onClearData, so the next getInstance starts with null data.
 */
package fragments.Practices.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PracticeListModel implements ClearAllModelsListener {
	private static PracticeListModel _obj;

	public Response response = new Response();

	private PracticeListModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static PracticeListModel getInstance() {
		if (_obj == null)
			_obj = new PracticeListModel();
		return _obj;
	}

	public void setList(PracticeListModel obj) {
		_obj = obj;
	}

	public boolean onClearData() {
		_obj = null;
		return true;
	}

	/**
	 * Reads the current shared instance, not this object, so a reference kept from before setList
	 * or a clear still checks the newest data.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null
				&& ListUtil.isValidList(getInstance().response.data.practices);
	}

	public boolean isValidInvite() {
		return getInstance().response.data != null
				&& ListUtil.isValidList(getInstance().response.data.invites);
	}

	/**
	 * Uses no model state; only the first name is checked, so a missing last name still passes.
	 */
	public boolean isValidExtraData(InviteData inviteData) {
		return (inviteData.extraData != null && inviteData.extraData.firstName != null);
	}

	public static class Response {
		public String code;
		@SerializedName("msg")
		public String message;
		public Data data;
	}

	public static class Data {
		public ArrayList<PracticeData> practices;
		public ArrayList<InviteData> invites;
	}

}

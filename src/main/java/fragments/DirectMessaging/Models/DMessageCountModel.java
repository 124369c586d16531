/*
 * Singleton holding per-folder message counts parsed from a response whose data object carries
 * folder counts plus inbox_unread and inbox_total. setList swaps in a freshly parsed object, and
 * onClearData, registered with BaseActivity in the constructor, drops it. The count getters turn
 * the number into a string, or return an empty string when no data has arrived, so the UI can show
 * no badge instead of a zero.
 */
package fragments.DirectMessaging.Models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class DMessageCountModel implements ClearAllModelsListener {
	public Response response = new Response();
	private static DMessageCountModel _obj;

	public DMessageCountModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static DMessageCountModel getInstance() {
		if (_obj == null) _obj = new DMessageCountModel();
		return _obj;
	}

	public void setList(DMessageCountModel mList){
		_obj = mList;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	public boolean isValidData() {
		return getInstance().response.data != null;
	}

	/**
	 * Only a title equal to Inbox, ignoring case, gets a count; every other title gets an empty
	 * string. A null folderTitle would throw here.
	 */
	public String getFolderCount(String folderTitle) {
		if (folderTitle.equalsIgnoreCase("Inbox")) return getInstance().getInboxUnreadCount();
		else return "";
	}

	public String getInboxUnreadCount() {
		return isValidData() ? "" + getInstance().response.data.unRead : "";
	}

	public String getInboxTotalCount() {
		return getInboxUnreadCount();
	}

	public String getDraftCount() {
		return isValidData() ? ""+getInstance().response.data.draft : "";
	}

	public String getTrashCount() {
		return isValidData() ? ""+getInstance().response.data.trash : "";
	}

	public String getSocCount() {
		return isValidData() ? ""+getInstance().response.data.soc : "";
	}

	public String getArchivedCount() {
		return "";
	}

	public String getSentCount() {
		return "";
	}

	public class Response {
		public Count data;
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;
	}

	public class Count{
        int sent;
        int draft;
        int soc;
        int archived;
        int trash;
        @SerializedName("inbox_unread")
		int unRead;
        @SerializedName("inbox_total")
		int inboxTotal;
    }
}

/*
 * Holds the list of patients returned for the care team, plus a meta block with the user's type,
 * role and id. It lives in one shared static object that a parsed response replaces through
 * setList. A list of selected patients lives on the shared object too, so setting and reading it
 * through any instance goes to the same place. A clear drops the shared object, and with it the
 * selection.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CareTeamPatientModel implements ClearAllModelsListener {


	private static CareTeamPatientModel instance;
	public boolean isServiceDataLoaded;
	public Response response = new Response();

	private ArrayList<Patient> selectedList;

	private CareTeamPatientModel() {
		BaseActivity.addClearDataListener(this);
	}

	public class Response {
		@SerializedName("msg")
		public String message;
		public String code;
		public ArrayList<Patient> data = new ArrayList<>();
		/**
		 * The default gives a non-null meta when the response is built by its constructor.
		 * isValidMeta then only fails if the field was replaced by null.
		 */
		public Meta meta = new Meta();
	}

	public class Meta {
		@SerializedName("user_type")
		public String userType;
		@SerializedName("role_id")
		public String roleId;
		@SerializedName("user_id")
		public String userId;
	}

	public class Patient {
		@SerializedName("FirstName")
		public String firstName;
		@SerializedName("LastName")
		public String lastName;
		@SerializedName("Prefix")
		public String prefix;
		public String age;
		public String pid;
		@SerializedName("Email")
		public String email;
		public String SSN;
		@SerializedName("Gender")
		public String gender;
		@SerializedName("Address1")
		public String address1;
		@SerializedName("City")
		public String city;
		@SerializedName("State")
		public String state;
		@SerializedName("ZipCode")
		public String zipCode;
		public String MRN;
		/**
		 * Has no SerializedName key; it holds this patient's selection state in the list.
		 */
		public boolean selected;

	}

	public static CareTeamPatientModel getInstance() {
		if (instance == null) {
			instance = new CareTeamPatientModel();
		}
		return instance;
	}

	/**
	 * Sets the loaded flag on the incoming object, which then becomes the shared instance.
	 */
	public void setList(CareTeamPatientModel obj) {
		instance = obj;
		instance.isServiceDataLoaded = true;
	}

	/**
	 * Only drops the slot. After this, getSelectedList on a fresh instance returns null until
	 * setSelectedList is called again.
	 */
	@Override
	public boolean onClearData() {
		instance = null;
		return true;
	}

	public boolean isDataValid() {
		return (ListUtil.isValidList(getInstance().response.data));
	}


	public boolean isValidMeta() {
		return (getInstance().response.meta != null);

	}

	/**
	 * Stores the list on the shared instance, not on this object, so the selection survives even
	 * if this particular object is replaced later.
	 */
	public void setSelectedList(ArrayList<Patient> selectedList) {
		getInstance().selectedList = selectedList;
	}

	public ArrayList<Patient> getSelectedList() {
		return getInstance().selectedList;
	}
}

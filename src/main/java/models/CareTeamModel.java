/*
 * Holds the patient's care-team member list in one shared static object that a Gson-parsed
 * response replaces through setList. The model registers as a clear-data listener on construction.
 * On a clear it marks the current object as not loaded and drops it, so the next getInstance
 * starts empty. getAttendingDoctorId reads the member list and picks the first active entry.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CareTeamModel implements Serializable, ClearAllModelsListener {


	private static CareTeamModel _obj;
	public boolean isServiceDataLoaded;
	public Response response = new Response();
	

	/**
	 * Public, unlike most models here, so callers and Gson can construct it directly. Each
	 * construction also registers another clear-data listener.
	 */
	public CareTeamModel() {
		BaseActivity.addClearDataListener(this);
	}

	public class Response implements Serializable {

		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;
		@SerializedName("data")
		public ArrayList<CareTeam> data = new ArrayList<>();

	}

	public static CareTeamModel getInstance() {
		if (_obj == null) {
			_obj = new CareTeamModel();
		}
		return _obj;
	}
	
	/**
	 * Marks the incoming object as loaded, so isServiceDataLoaded being true tells readers that
	 * the shared object came from a server response.
	 */
	public void setList(CareTeamModel obj) {
		_obj = obj;
		_obj.isServiceDataLoaded = true;
	}
	
	/**
	 * Clears the flag on the shared object before dropping it, so code still holding that
	 * reference sees it as not loaded. It reads _obj, so the slot must be set when the clear runs.
	 */
	@Override
	public boolean onClearData() {
		_obj.isServiceDataLoaded = false;
		_obj = null;
		return true;
	}
	
	public static class CareTeam implements Serializable {
			@SerializedName("id")
			public String id;
			
			@SerializedName("pid")
			public String pid;
			
			@SerializedName("user_id")
			public String userId;
			
			@SerializedName("relation")
			public String relation;

			@SerializedName("case_id")
			public String caseId;
			
			@SerializedName("role_id")
			public String roleId;
			
			@SerializedName("specialty")
			public String specialty;
			
			@SerializedName("authorized")
			public boolean authorized;
			
			@SerializedName("active")
			public boolean active;
			
			@SerializedName("config")
			public String config;
			
			@SerializedName("location_id")
			public String locId;
			
			@SerializedName("created")
			public String created;
			
			@SerializedName("user_name")
			public String userName;
			
			@SerializedName("role_title")
			public String roleTitle;

			@SerializedName("role_slug")
			public String roleSlug;
	}
	
	/**
	 * Returns the id field of the first member whose active flag is true, or "" if no member is
	 * active or the list fails the validity check. For example, members with ids 4 (inactive), 7
	 * (active) and 9 (active) give "7". The guard checks the shared instance while the loop reads
	 * this object's list.
	 */
	public String getAttendingDoctorId() {
		if(isDataValid()) {
			ArrayList<CareTeam> list = response.data;
			for(CareTeam each : list) {
				if(each.active) {
					return each.id;
				}
			}
		}
		return "";
		
	}
	
	/**
	 * Checks the shared instance's list, not this object's.
	 */
	public boolean isDataValid() {
		return (ListUtil.isValidArrayList(getInstance().response.data));
	}
}

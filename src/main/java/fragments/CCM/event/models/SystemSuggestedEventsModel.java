/*
 * Holds system-suggested care events in two process-wide holders: one for the main list and one
 * for search results. Each holder is created lazily and starts with an empty event list. Each new
 * holder registers with BaseActivity as a clear-data listener, and onClearData drops both, so the
 * next getter builds fresh ones. Response maps the JSON keys msg and data through Gson's
 * SerializedName. The validity checks read the shared holders rather than the receiver.
 */
package fragments.CCM.event.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.models.SuggestedGeneralMeta;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.CarePlanModel;

public class SystemSuggestedEventsModel implements ClearAllModelsListener, Serializable {
	private static final long serialVersionUID = 1L;

	public Response response;
	public boolean isServiceDataLoaded;

	private static SystemSuggestedEventsModel instance;
	private static SystemSuggestedEventsModel searchInstance;

	/**
	 * Setting up Response here means the events list exists before any data arrives, so the checks
	 * below see an empty list rather than a null Response.
	 */
	private SystemSuggestedEventsModel() {
		response = new SystemSuggestedEventsModel.Response();

		BaseActivity.addClearDataListener(this);
	}

	public static SystemSuggestedEventsModel getInstance() {
		if (instance == null) {
			instance = new SystemSuggestedEventsModel();
		}
		return instance;
	}

	public static SystemSuggestedEventsModel getSearchInstance() {
		if (searchInstance == null) {
			searchInstance = new SystemSuggestedEventsModel();
		}
		return searchInstance;
	}

	@Override
	public boolean onClearData() {
		instance = null;
		searchInstance = null;
		return true;
	}

	/**
	 * Replaces the shared main holder, not this object's fields, so it acts the same whichever
	 * holder it is called on.
	 */
	public void setList(SystemSuggestedEventsModel list) {
		instance = list;
	}

	public void setSearchList(SystemSuggestedEventsModel list) {
		searchInstance = list;
	}

	public class Response {
		@SerializedName("msg")
		public String message;
		public SuggestedGeneralMeta meta;
		public String code;
		@SerializedName("data")
		public ArrayList<CarePlanModel.CCMEvent> events;

		public Response() {
			this.events = new ArrayList<>();
		}
	}

	public class Events {
		public SystemSuggestedEventsModel.MetaClass meta;
		public ArrayList<CarePlanModel.CCMEvent> events;

		public Events() {
			this.events = new ArrayList<>();
		}
	}

	public class MetaClass {
		@SerializedName("patient_id")
		public String patientId;
	}

	/**
	 * Goes through getInstance(), so after a clear it builds a fresh empty holder and returns
	 * false.
	 */
	public boolean isValidMeta() {
		if (getInstance().response.meta != null) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the shared main holder has at least one event; an empty list gives false.
	 */
	public boolean isSysGeneratedEventsDataValid() {
		if (getInstance().response.events != null
				&& getInstance().response.events != null && getInstance().response.events.size() > 0) {
			return true;
		}
		return false;
	}

	public boolean isSearchSysGeneratedEventsDataValid() {
		if (getSearchInstance().response.events != null
				&& getSearchInstance().response.events != null && getSearchInstance().response.events.size() > 0) {
			return true;
		}
		return false;
	}
}

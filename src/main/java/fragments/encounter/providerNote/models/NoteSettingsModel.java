/*
 * Caches note settings from one response as a shared instance: locations, providers, appointment
 * and note statuses, bill statuses, responsible parties, CCM consent values, billing types and
 * encounter types. getInstance creates an instance whose Response has no Data, so every validity
 * check fails until setList installs a parsed object; onClearData, hooked to BaseActivity in the
 * constructor, blanks it and drops it. Each getter pairs a validity check with either the cached
 * list itself or a new empty list.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.CcmConsentValue;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Calendar.models.Facility;
import fragments.encounter.models.EncType;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.listAdapterUtil.ListUtil;

public class NoteSettingsModel implements ClearAllModelsListener {

	private static NoteSettingsModel _obj;
	public Response response;

	/**
	 * Inner class with no constructor, so data stays null until Gson fills it.
	 */
	public class Response {

		@SerializedName("code")
		public String code;

		@SerializedName("msg")
		public String message;

		public Data data;
	}

	public class Data {

		public ArrayList<Facility> locations;
		@SerializedName("provider_list")
		public ArrayList<Provider> providerList;
		@SerializedName("statuses")
		public ArrayList<String> appointStatuses;
		@SerializedName("encounter_types")
		public ArrayList<EncType> encTypes;
		@SerializedName("status")
		public ArrayList<NoteStatus> status;
		@SerializedName("esuper_bill_status")
		public ArrayList<NoteStatus> billStatus;
		@SerializedName("responsible_party")
		public ArrayList<NoteStatus> responPartyList;
		@SerializedName("ccm_consent")
		public ArrayList<CcmConsentValue> ccmConsentList;
		@SerializedName("billing_types")
		public ArrayList<MetaKeyValue> billTypeList;
	}


	public NoteSettingsModel() {
		response = new Response();

		BaseActivity.addClearDataListener(this);
	}

	//Calling this get method automatically Initialize new one object with empty data
	public static NoteSettingsModel getInstance() {
		if (_obj == null) {
			_obj = new NoteSettingsModel();
		}

		return _obj;
	}

	public void setList(NoteSettingsModel obj) {
		_obj = obj;
	}

	@Override
	public boolean onClearData() {
		// Blanks code and message on the cached response, then drops it so the next getInstance
		// starts with no data.
		_obj.response.code = "";
		_obj.response.message = "";

		_obj = null;

		return true;
	}

	/**
	 * False on a fresh instance, because Response never creates Data.
	 */
	public boolean isValidData() {
		return getInstance().response.data != null;
	}

	public boolean isLocationsValid() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.locations);
	}

	/**
	 * When valid, returns the cached list itself, so callers that add or remove items change the
	 * shared settings; otherwise returns a throwaway empty list.
	 */
	public ArrayList<Facility> getAllLocations() {
		return isLocationsValid() ? getInstance().response.data.locations : new ArrayList<Facility>();
	}


	public ArrayList<Provider> getAllProviders() {
		return isLocationsValid() ? getInstance().response.data.providerList : new ArrayList<Provider>();
	}

	public boolean isValidProviders() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.providerList);
	}

	public boolean isValidAppointStatuses() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.appointStatuses);
	}

	public ArrayList<String> getAppointStatuses() {
		return isValidAppointStatuses() ? getInstance().response.data.appointStatuses : new ArrayList<String>();
	}

	/**
	 * Each of these checks requires data plus a list that passes ListUtil.isValidList; the
	 * responsible party, CCM consent and billing type lists have checks here but no getters.
	 */
	public boolean isValidStatuses() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.status);
	}

	public boolean isValidBillStatuses() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.billStatus);
	}

	public boolean isValidResponParty() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.responPartyList);
	}

	public boolean isValidCcmConsentList() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.ccmConsentList);
	}

	public boolean isValidBillTypeList() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.billTypeList);
	}

	public boolean isValidEncTypes() {
		return isValidData() && ListUtil.isValidList(getInstance().response.data.encTypes);
	}

	public ArrayList<EncType> getEncTypes() {
		return isValidEncTypes() ? getInstance().response.data.encTypes : new ArrayList<EncType>();
	}

	public ArrayList<NoteStatus> getEncStatuses() {
		return isValidEncTypes() ? getInstance().response.data.status : new ArrayList<NoteStatus>();
	}

	public ArrayList<NoteStatus> getEBillStatuses() {
		return isValidEncTypes() ? getInstance().response.data.billStatus : new ArrayList<NoteStatus>();
	}

	//adds the "Not Created" status for global appoint if no status title contains "Not"
	public ArrayList<NoteStatus> getStatusesFGlobalAppoint() {
		if (isValidEncTypes()) {
			ArrayList<NoteStatus> status = getInstance().response.data.status;
			boolean isNotCreatedExit = false;

			// Matches by title through toString and is case-sensitive, so "Not Created" or "Not
			// Started" counts but "not created" does not.
			for (NoteStatus status1 : status) {
				if (status1.toString().contains("Not")) {
					isNotCreatedExit = true;
				}
			}

			// Appends to the cached list itself, so the entry persists and later calls find it and
			// add nothing; for example ["Draft","Signed"] becomes ["Draft","Signed","Not Created"]
			// once.
			if (!isNotCreatedExit) {
				status.add(NoteStatus.getNewObj("not_created", "Not Created"));
			}

			return status;
		}

		return new ArrayList<>();
	}
}

/*
 * Caches allergy form options (inactive reasons, severities, allergen types, reactions), DoseSpot
 * messages and allergy counts as a singleton that BaseActivity can clear. setList installs a
 * parsed reply and marks it loaded. The isValid checks and getters then read that singleton
 * through getInstance(), and each first confirms that data is present.
 */
package fragments.Allergies.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

@SuppressWarnings("ALL")
public class AllergySettingsModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
	private static AllergySettingsModel _obj = null;
	
	public Response response = new Response();

	public boolean isServiceDataLoaded;
	
	public AllergySettingsModel() {
		BaseActivity.addClearDataListener(AllergySettingsModel.this);
	}

	public static AllergySettingsModel getInstance() {
		if (_obj == null)
			_obj = new AllergySettingsModel();
		
		return _obj;
	}
	
	public void setList(AllergySettingsModel obj) {
		_obj = obj;
		// Sets the flag on the incoming object, not on this one, so the installed singleton
		// reports loaded.
		obj.isServiceDataLoaded = true;
	}
	
	public boolean isValidData() {
		// True when either severities or allergen types is a valid list; reasons and reactions
		// have their own checks.
		return isDataExists() && (ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.severities) || ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.allergenTypes));
	}

	private boolean isDataExists() {
		return getInstance().response.data != null;
	}

	public boolean isValidSeverityData() {
		return isDataExists() && ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.severities);
	}

	public boolean isValidAllergenTypes() {
		return isDataExists() && ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.allergenTypes);
	}

	public boolean isValidReasons() {
		return isDataExists() && ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.inactiveReasons);
	}
	
	public boolean isValidReactions() {
		return isDataExists() && ListUtil.isValidList(AllergySettingsModel.getInstance().response.data.reactions);
	}

	private boolean isValidAllergenCounts() {
		return isDataExists() && getInstance().response.data.allergiesCount != null;
	}

	public boolean isRegisteredOnSureScript() {
		// Accepts only "true" or "1", ignoring case: "TRUE" passes, while "yes" or "0" do not.
		return  isDataExists() && getInstance().response.data.doseSpot != null && getInstance().response.data.doseSpot.registeredOnSureScripts != null && (getInstance().response.data.doseSpot.registeredOnSureScripts.equalsIgnoreCase("true") || getInstance().response.data.doseSpot.registeredOnSureScripts.equalsIgnoreCase("1"));
	}

	public boolean isValidDrugMessage() {
		return isDataExists() && getInstance().response.data.doseSpot != null && TextUtils.isValidValues(getInstance().response.data.doseSpot.drugAllergiesMsg);
	}

	public boolean isValidMedicationMessage() {
		return isDataExists() && getInstance().response.data.doseSpot != null && TextUtils.isValidValues(getInstance().response.data.doseSpot.medicationsMsg);
	}

	@Override
	public boolean onClearData() {
		// Resets the flag and drops the singleton; the next getInstance() builds an empty model,
		// which registers itself again.
		isServiceDataLoaded = false;
		_obj = null;
		return true;
	}

	public int getActiveAllergyCount() {
		// Counts arrive as strings; a missing count block yields 0 without any parsing.
		return isValidAllergenCounts() ? TextUtils.getIntegerValue(getInstance().response.data.allergiesCount.active) : 0;
	}

	/**
	 * The option lists start empty rather than null, so callers can iterate them before any reply
	 * arrives.
	 */
	public static class OptionData {
		@SerializedName("inactive_reasons")
		public ArrayList<TypesData> inactiveReasons = new ArrayList<>();

		public ArrayList<TypesData> severities = new ArrayList<>();

		@SerializedName("allergen_types")
		public ArrayList<TypesData> allergenTypes = new ArrayList<>();

		public ArrayList<TypesData> reactions = new ArrayList<>();

		@SerializedName("dosespot")
		public DoseSpot doseSpot;

		@SerializedName("allergen_status_counts")
		public AllergiesCount allergiesCount;

		@SerializedName("has_no_allergy")
		public String hasNoAllergy;

	}

	/**
	 * Per-status counts sent as strings; this file reads only active.
	 */
	public class AllergiesCount {

		public String active;

		public String inactive;

		public String deleted;

	}

	public boolean isValidHasNoAllergy() {
		return isDataExists() && TextUtils.getBoolFromStr(response.data.hasNoAllergy);
	}

	public class Response {
		
		public String msg;

		public String code;

		/**
		 * Starts as an empty OptionData rather than null, so isDataExists holds even for a model
		 * that was never filled.
		 */
		public OptionData data = new OptionData();

	}
}

/*
 * Holds the shared MetaObj option lists, one per JSON key, read from a response, plus a locally
 * built Yes/No lactation consult choice. getInstance creates a process-wide instance lazily,
 * setList replaces it wholesale after a load, and onClearData drops it so the next access starts
 * empty. Every validity check and the lactation list builder read through getInstance rather than
 * this object, so they reflect whichever instance is current. getOptionById and
 * getConsultNeedByKey map stored ids or keys back to option objects whose toString gives the
 * title.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class OBGynHistoryMetaModel extends BaseModel implements ClearAllModelsListener {
	public Response response;
	/**
	 * Static singleton slot; it is null until getInstance or setList fills it, and null again
	 * after onClearData.
	 */
	private static OBGynHistoryMetaModel instance;
	/**
	 * Built on demand by getLactationConsultOptionList rather than read from the response.
	 */
	private ArrayList<LactationConsultOption> lactationConsultOptions;

	/**
	 * A lazily created instance has a null response, so every validity check on it returns false
	 * until setList installs a loaded one.
	 */
	public static OBGynHistoryMetaModel getInstance() {
		if (instance == null) {
			instance = new OBGynHistoryMetaModel();
		}
		return instance;
	}

	/**
	 * Per-object flag that only setList sets to true, so an instance made by getInstance reports
	 * false.
	 */
	private boolean isDataLoaded = false;

	public OBGynHistoryMetaModel() {
	}

	/**
	 * Installs the given object itself as the shared instance instead of copying its fields, so
	 * later getInstance calls return meta; meta must be non-null.
	 */
	public void setList(OBGynHistoryMetaModel meta) {
		instance = meta;
		instance.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		// Clears the flag on the current instance before dropping it, so any caller still holding
		// that reference sees it as unloaded; always returns true.
		instance.isDataLoaded = false;
		instance = null;
		return true;
	}

	/**
	 * Reads this object's flag, not the singleton's.
	 */
	public boolean isDataLoaded() {
		return isDataLoaded;
	}

	/**
	 * Gate for every list check below: both response and its data must be present on the current
	 * instance.
	 */
	public boolean isValidData() {
		return getInstance().response != null && getInstance().response.data != null;
	}

	/**
	 * Each isValid...List check combines isValidData with ListUtil.isValidArrayList on one Data
	 * list, so a missing response and an unusable list both give false.
	 */
	public boolean isValidOBGYNList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.obgynList);
	}

	public boolean isValidMenstrualFlowList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.menstrualFlowList);
	}

	public boolean isValidSexList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.sexList);
	}

	public boolean isValidTypeOfDeliveryList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.typeOfDeliveryList);
	}

	public boolean isValidAnesthesiaList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.anesthesiaList);
	}

	public boolean isValidPretermLaborList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.pretermLaborList);
	}

	public boolean isValidComplicationsList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.complicationsList);
	}

	public boolean isValidLastHpvTestList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.lastHpvTestList);
	}

	public boolean isValidHpvVaccineSeriesList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.hpvVaccineSeriesList);
	}

	public boolean isValidLastPapSmearList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.lastPapSmearList);
	}

	public boolean isValidLastMammogramList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.lastMammogramList);
	}

	public boolean isValidBirthControlMethodList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.birthControlMethodList);
	}

	public boolean isValidReasonForNoBcmList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.reasonForNoBcmList);
	}

	/**
	 * Static lookup that compares optionId, not id, using TextUtils.areTwoStrEqIgnore. It returns
	 * the first match, so duplicate option ids resolve to the earliest entry. It returns null when
	 * the list or the id fails its check, or when nothing matches.
	 */
	public static MetaObj getOptionById(ArrayList<MetaObj> objsList, String id) {
		if(ListUtil.isValidArrayList(objsList) && TextUtils.isTextValid(id)) {
			for(MetaObj item : objsList) {
				if(TextUtils.areTwoStrEqIgnore(item.optionId, id)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Fills the shared instance's list with two options whose keys are their titles lowercased:
	 * "Yes" gives key "yes" and "No" gives "no". The build runs only when
	 * ListUtil.isValidArrayList rejects the current list, so repeat calls reuse the existing
	 * entries instead of adding more.
	 */
	public ArrayList<LactationConsultOption> getLactationConsultOptionList() {
		if(!ListUtil.isValidArrayList(getInstance().lactationConsultOptions)) {
			getInstance().lactationConsultOptions = new ArrayList<>();
			LactationConsultOption option1 = new LactationConsultOption();
			option1.title = "Yes";
			option1.key = option1.title.toLowerCase();
			getInstance().lactationConsultOptions.add(option1);

			LactationConsultOption option2 = new LactationConsultOption();
			option2.title = "No";
			option2.key = option2.title.toLowerCase();
			getInstance().lactationConsultOptions.add(option2);
		}
		return lactationConsultOptions;
	}

	/**
	 * Looks up a lactation option by key through the shared list, building that list first if
	 * needed. It returns null for a key that fails TextUtils.isTextValid or matches neither
	 * option.
	 */
	public LactationConsultOption getConsultNeedByKey(String key) {
		if(TextUtils.isTextValid(key)) {
			for(LactationConsultOption item:getInstance().getLactationConsultOptionList()) {
				if(TextUtils.areTwoStrEqIgnore(item.key, key)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Top-level response shape; data holds the option lists that the validity checks inspect.
	 */
	public static class Response {
		public String code;
		public String message;
		public Data data;
	}

	/**
	 * One list per JSON key; a key absent from the payload leaves its list null, and the matching
	 * isValid check then reports false.
	 */
	public static class Data {
		@SerializedName("obgyn")
		public ArrayList<MetaObj> obgynList;

		@SerializedName("obgyn_menstrual_flow")
		public ArrayList<MetaObj> menstrualFlowList;

		@SerializedName("obgyn_sex")
		public ArrayList<MetaObj> sexList;

		@SerializedName("obgyn_type_of_delivery")
		public ArrayList<MetaObj> typeOfDeliveryList;

		@SerializedName("obgyn_anesthesia")
		public ArrayList<MetaObj> anesthesiaList;

		@SerializedName("obgyn_preterm_labor")
		public ArrayList<MetaObj> pretermLaborList;

		@SerializedName("obgyn_complications")
		public ArrayList<MetaObj> complicationsList;

		@SerializedName("obgyn_last_hpv_test")
		public ArrayList<MetaObj> lastHpvTestList;

		@SerializedName("obgyn_hpv_vaccine_series")
		public ArrayList<MetaObj> hpvVaccineSeriesList;

		@SerializedName("obgyn_last_pap_smear")
		public ArrayList<MetaObj> lastPapSmearList;

		@SerializedName("obgyn_last_mammogram")
		public ArrayList<MetaObj> lastMammogramList;

		@SerializedName("obgyn_birth_control_method")
		public ArrayList<MetaObj> birthControlMethodList;

		@SerializedName("obgyn_reason_for_no_bcm")
		public ArrayList<MetaObj> reasonForNoBcmList;
	}

	/**
	 * One selectable option; optionId is the value getOptionById matches on, and toString returns
	 * title, so the option displays as its title wherever toString is used.
	 */
	public static class MetaObj extends BaseModel {
		public String id;
		@SerializedName("option_id")
		public String optionId;
		public String title;
		public String active;
		public String notes;
		@SerializedName("parent_id")
		public String parentId;

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Locally built Yes/No choice; key is the lowercased title and is the value
	 * getConsultNeedByKey matches on.
	 */
	public static class LactationConsultOption {
		public String title;
		public String key;

		@Override
		public String toString() {
			return title;
		}
	}
}

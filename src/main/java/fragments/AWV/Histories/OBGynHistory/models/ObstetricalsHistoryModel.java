/*
 * Holds the obstetric totals record behind the same lazily created, replaceable singleton as the
 * sibling models: setList installs and marks a loaded instance, and onClearData drops it. Validity
 * checks walk response, data and obstetricals on the current singleton. Counts are all kept as
 * Strings, and Obstetricals.isEmpty decides whether the record holds any entered content.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class ObstetricalsHistoryModel extends BaseModel implements ClearAllModelsListener {
	public ObstetricalsHistoryModel.Response response;
	private static ObstetricalsHistoryModel instance;

	public static ObstetricalsHistoryModel getInstance() {
		if (instance == null) {
			instance = new ObstetricalsHistoryModel();
		}
		return instance;
	}

	/**
	 * Public field; setList is the only method here that sets it true.
	 */
	public boolean isDataLoaded = false;

	public ObstetricalsHistoryModel() {
	}

	public void setList(ObstetricalsHistoryModel meta) {
		instance = meta;
		// Stores meta itself as the singleton, so meta must be non-null.
		instance.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		instance.isDataLoaded = false;
		instance = null;
		return true;
	}

	public boolean isDataLoaded() {
		return isDataLoaded;
	}

	public boolean isValidData() {
		return getInstance().response != null && getInstance().response.data != null;
	}

	/**
	 * Requires the full chain response, data and obstetricals, so a response without an
	 * obstetricals object reports false.
	 */
	public boolean isValidObstetricalsData() {
		return isValidData() && getInstance().response.data.obstetricals != null;
	}

	public class Data extends BaseModel {
		public Obstetricals obstetricals;
		/**
		 * Reads the JSON key spelled "perview"; the annotation must keep that spelling for the
		 * value to load.
		 */
		@SerializedName("perview")
		public String preview;
	}

	public class Response extends BaseModel {
		public String code;
		public String message;
		public ObstetricalsHistoryModel.Data data;
	}

	public class Obstetricals extends BaseModel {
		@SerializedName("id")
		public String id;

		@SerializedName("pid")
		public String pid;

		@SerializedName("full_term")
		public String fullTerm;

		@SerializedName("ab_induced")
		public String abInduced;

		@SerializedName("ab_spontaneous")
		public String abSpontaneous;

		@SerializedName("ectopics")
		public String ectopics;

		@SerializedName("multiple_birth")
		public String multipleBirth;

		@SerializedName("still_births")
		public String stillBirths;

		@SerializedName("c_section")
		public String cSection;

		@SerializedName("history_id")
		public String historyId;

		@SerializedName("living")
		public String living;

		@SerializedName("created")
		public String created;

		@SerializedName("created_by")
		public String createdBy;


		@SerializedName("comments")
		public String comments;

		@SerializedName("updated_by")
		public String updatedBy;

		@SerializedName("updated")
		public String updated;

		@SerializedName("premature")
		public String premature;

		@SerializedName("total_pregnancies")
		public String totalPregnancies;

		/**
		 * Parity is mapped but not consulted by isEmpty.
		 */
		@SerializedName("parity")
		public String parity;


		/**
		 * True when none of the eleven listed fields passes TextUtils.isAnyValidValues. Ids,
		 * parity, history_id and the audit fields are ignored, so a saved row with only those set
		 * still counts as empty.
		 */
		public boolean isEmpty() {
			return !TextUtils.isAnyValidValues(totalPregnancies, fullTerm, premature, abSpontaneous, abInduced,
					ectopics, multipleBirth, stillBirths, cSection, living, comments);
		}

	}
}

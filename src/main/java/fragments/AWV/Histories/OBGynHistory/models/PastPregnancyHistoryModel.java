/*
 * Holds the list of past pregnancies behind the same lazily created, replaceable singleton as the
 * sibling models: setList installs and marks a loaded instance, and onClearData drops it.
 * isValidPregnancyList requires response and data on the current singleton before ListUtil checks
 * the list. Each Pregnancy keeps its values as Strings apart from the boxed isDeleted flag, and
 * Pregnancy.isEmpty decides whether a row holds entered content.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PastPregnancyHistoryModel extends BaseModel implements ClearAllModelsListener {
	public PastPregnancyHistoryModel.Response response;
	/**
	 * Public, unlike the siblings' private slot, so outside code can read or replace the singleton
	 * directly without going through setList and its isDataLoaded flag.
	 */
	public static PastPregnancyHistoryModel instance;

	public static PastPregnancyHistoryModel getInstance() {
		if (instance == null) {
			instance = new PastPregnancyHistoryModel();
		}
		return instance;
	}

	public boolean isDataLoaded = false;

	public PastPregnancyHistoryModel() {
	}

	public void setList(PastPregnancyHistoryModel meta) {
		// Installs meta itself rather than a copy; meta must be non-null.
		instance = meta;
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

	public boolean isValidPregnancyList() {
		return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.pregnancyArrayList);
	}

	public class Data extends BaseModel {
		/**
		 * Reads the JSON key spelled "perview"; the annotation must keep that spelling.
		 */
		@SerializedName("perview")
		public String preview;
		@SerializedName("pregnancies")
		public ArrayList<Pregnancy> pregnancyArrayList = new ArrayList<>();
	}

	public class Response extends BaseModel {
		public String code;
		public String message;
		public Data data;
	}

	public class Pregnancy extends BaseModel {
		@SerializedName("id")
		public String id;

		@SerializedName("pid")
		public String pid;

		@SerializedName("created")
		public String created;

		@SerializedName("history_id")
		public String historyId;

		@SerializedName("ga_weeks")
		public String gaWeeks;

		@SerializedName("gender")
		public String gender;

		@SerializedName("updated")
		public String updated;

		@SerializedName("pregnancy_date")
		public String pregnancyDate;

		/**
		 * birth_weight_lbs and birth_weight_oz are held separately as Strings and tested by
		 * isEmpty with TextUtils.isStringZero.
		 */
		@SerializedName("birth_weight_lbs")
		public String birthWeightLbs;

		@SerializedName("birth_weight_oz")
		public String birthWeightOz;

		@SerializedName("updated_by")
		public String updatedBy;

		@SerializedName("created_by")
		public String createdBy;

		/**
		 * Boxed, so it is null rather than false when is_deleted is absent.
		 */
		@SerializedName("is_deleted")
		public Boolean isDeleted;

		@SerializedName("labor_length")
		public String laborLength;

		@SerializedName("type_of_delivery")
		public String typeOfDelivery;

		@SerializedName("anesthesia")
		public String anesthesia;

		@SerializedName("place_of_delivery")
		public String placeOfDelivery;

		@SerializedName("preterm_labor")
		public String pretermLabor;

		@SerializedName("complications")
		public String complications;

		@SerializedName("breastfeeding_duration_months")
		public String breastfeedingDuration;

		/**
		 * consult_needed is not checked by isEmpty.
		 */
		@SerializedName("consult_needed")
		public String consultNeeded;

		@SerializedName("comments")
		public String comments;

		/**
		 * Empty requires four conditions: none of the nine listed text fields is valid, both
		 * weights are accepted by TextUtils.isStringZero, and pregnancyDate is rejected by
		 * DateTimeUtil.isValidDate. breastfeedingDuration and consultNeeded are not checked, so a
		 * row holding only one of those still counts as empty when the other conditions hold.
		 */
		public boolean isEmpty() {
			return !TextUtils.isAnyValidValues(gaWeeks, laborLength, gender, typeOfDelivery, anesthesia,
					placeOfDelivery, pretermLabor, complications, comments)
					&& TextUtils.isStringZero(birthWeightLbs) && TextUtils.isStringZero(birthWeightOz) && !DateTimeUtil.isValidDate(pregnancyDate);
		}

	}
}

/*
 * Holds the past medical history record behind the same lazily created, replaceable singleton as
 * the sibling history models: setList installs a loaded instance and marks it, and onClearData
 * drops it. isValidPastMedical walks response, data and pastMedical on the current singleton, so
 * it returns false for a fresh instance. PastMedical is a flat set of String fields keyed by
 * snake_case JSON names. Condition fields come in personal, family and details triples, while
 * alcohol, drugs and tobacco each use pre-pregnancy, pregnancy and usage period values.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class OBPastMedicalHistoryModel extends BaseModel implements ClearAllModelsListener {
	public Response response;
	private static OBPastMedicalHistoryModel instance;

	public static OBPastMedicalHistoryModel getInstance() {
		if (instance == null) {
			instance = new OBPastMedicalHistoryModel();
		}
		return instance;
	}

	/**
	 * Public, so code can set it without calling setList; the method of the same name below reads
	 * it.
	 */
	public boolean isDataLoaded = false;

	public OBPastMedicalHistoryModel() {
	}

	/**
	 * Replaces the singleton with meta itself and marks it loaded, so meta must be non-null.
	 */
	public void setList(OBPastMedicalHistoryModel meta) {
		instance = meta;
		instance.isDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		// Clears the flag on the current instance, then drops it so the next getInstance builds an
		// empty one; always returns true.
		instance.isDataLoaded = false;
		instance = null;
		return true;
	}

	public boolean isDataLoaded() {
		return isDataLoaded;
	}

	/**
	 * Null-safe chain over the current singleton; it must pass before any pastMedical field is
	 * read through getInstance.
	 */
	public boolean isValidPastMedical() {
		return getInstance().response != null && getInstance().response.data != null && getInstance().response.data.pastMedical != null;
	}

	/**
	 * Carries only the past_medical object; Gson skips any other keys in the data payload.
	 */
	public class Data extends BaseModel {
		@SerializedName("past_medical")
		public PastMedical pastMedical;
	}

	public class Response extends BaseModel {
		public String code;
		public String message;
		public Data data;
	}

	/**
	 * Every field is a String, including ones that read like flags, so values are kept as sent,
	 * with no parsing here. The members of one triple are scattered across the class, so search by
	 * key prefix when adding or renaming one. Java names can change freely, but each annotation
	 * string must match its payload key exactly, or that field stays null.
	 */
	public static class PastMedical extends BaseModel {
		/**
		 * The ivf triple sits together, unlike most later groups.
		 */
		@SerializedName("ivf_personal")
		public String ivfPersonal;

		@SerializedName("ivf_family")
		public String ivfFamily;

		@SerializedName("ivf_details")
		public String ivfDetails;

		/**
		 * operations_personal is declared much further down, beside created_by.
		 */
		@SerializedName("operations_family")
		public String operationsFamily;

		@SerializedName("operations_details")
		public String operationsDetails;

		/**
		 * anesthetic_personal is declared further down, after diabetes_details.
		 */
		@SerializedName("anesthetic_family")
		public String anestheticFamily;

		@SerializedName("anesthetic_details")
		public String anestheticDetails;

		/**
		 * food_allergy_personal and food_allergy_family complete this triple further down.
		 */
		@SerializedName("food_allergy_details")
		public String foodAllergyDetails;

		/**
		 * heart_family and heart_details are declared further down, near the breast fields.
		 */
		@SerializedName("heart_personal")
		public String heartPersonal;

		/**
		 * pulmonary_details and pulmonary_family are declared near the end, after
		 * psychiatric_personal.
		 */
		@SerializedName("pulmonary_personal")
		public String pulmonaryPersonal;

		/**
		 * thyroid_details and thyroid_family are declared near the end, among the trauma fields.
		 */
		@SerializedName("thyroid_personal")
		public String thyroidPersonal;

		/**
		 * hepatitis_personal and hepatitis_details are declared further down.
		 */
		@SerializedName("hepatitis_family")
		public String hepatitisFamily;

		/**
		 * stis_personal and stis_details are declared near the end, before the tobacco fields.
		 */
		@SerializedName("stis_family")
		public String stisFamily;

		/**
		 * dermatologic_personal and dermatologic_details are declared further down, after
		 * drug_allergy_family.
		 */
		@SerializedName("dermatologic_family")
		public String dermatologicFamily;


		/**
		 * Record bookkeeping: id, pid, created and updated, with history_id, created_by,
		 * updated_by and updated_by_name declared further down.
		 */
		@SerializedName("id")
		public String id;

		@SerializedName("pid")
		public String pid;

		@SerializedName("created")
		public String created;

		@SerializedName("updated")
		public String updated;

		/**
		 * The abnormal_pap triple is kept together.
		 */
		@SerializedName("abnormal_pap_personal")
		public String abnormalPapPersonal;

		@SerializedName("abnormal_pap_family")
		public String abnormalPapFamily;

		@SerializedName("abnormal_pap_details")
		public String abnormalPapDetails;

		/**
		 * Substance use takes a different shape from the condition triples: pre_pregnancy,
		 * pregnancy and usage_period. The drugs and tobacco groups below follow the same pattern.
		 */
		@SerializedName("alcohol_pre_pregnancy")
		public String alcoholPrePregnancy;

		@SerializedName("alcohol_pregnancy")
		public String alcoholPregnancy;

		@SerializedName("alcohol_usage_period")
		public String alcoholUsagePeriod;

		@SerializedName("anemia_personal")
		public String anemiaPersonal;

		/**
		 * The anes_comp prefix is separate from anesthetic; its three fields are spread over the
		 * next few entries, so a key typed with the wrong prefix maps to the other group.
		 */
		@SerializedName("anes_comp_personal")
		public String anesCompPersonal;

		@SerializedName("anemia_family")
		public String anemiaFamily;

		@SerializedName("anemia_details")
		public String anemiaDetails;

		@SerializedName("diabetes_personal")
		public String diabetesPersonal;

		@SerializedName("anes_comp_details")
		public String anesCompDetails;

		@SerializedName("anes_comp_family")
		public String anesCompFamily;


		@SerializedName("kidney_personal")
		public String kidneyPersonal;

		@SerializedName("diabetes_family")
		public String diabetesFamily;

		@SerializedName("diabetes_details")
		public String diabetesDetails;

		@SerializedName("anesthetic_personal")
		public String anestheticPersonal;

		@SerializedName("autoimmune_personal")
		public String autoimmunePersonal;


		@SerializedName("autoimmune_family")
		public String autoimmuneFamily;

		@SerializedName("autoimmune_details")
		public String autoimmuneDetails;

		@SerializedName("blood_trans_personal")
		public String bloodTransPersonal;

		@SerializedName("blood_trans_details")
		public String bloodTransDetails;

		@SerializedName("blood_trans_family")
		public String bloodTransFamily;


		@SerializedName("kidney_family")
		public String kidneyFamily;

		@SerializedName("kidney_details")
		public String kidneyDetails;

		@SerializedName("breast_personal")
		public String breastPersonal;

		@SerializedName("breast_family")
		public String breastFamily;

		@SerializedName("heart_family")
		public String heartFamily;

		@SerializedName("heart_details")
		public String heartDetails;

		@SerializedName("cancer_personal")
		public String cancerPersonal;

		@SerializedName("cancer_details")
		public String cancerDetails;

		@SerializedName("cancer_family")
		public String cancerFamily;

		@SerializedName("breast_details")
		public String breastDetails;

		/**
		 * The deep_vain triple keeps this key spelling; the annotation strings must match the
		 * payload, so change only the Java names if renaming.
		 */
		@SerializedName("deep_vain_details")
		public String deepVainDetails;

		@SerializedName("deep_vain_personal")
		public String deepVainPersonal;

		/**
		 * The drugs group uses the same three-value shape as alcohol.
		 */
		@SerializedName("drugs_pre_pregnancy")
		public String drugsPrePregnancy;

		@SerializedName("neurologic_personal")
		public String neurologicPersonal;

		@SerializedName("drugs_pregnancy")
		public String drugsPregnancy;

		@SerializedName("drugs_usage_period")
		public String drugsUsagePeriod;

		@SerializedName("depression_personal")
		public String depressionPersonal;

		@SerializedName("deep_vain_family")
		public String deepVainFamily;

		@SerializedName("drug_allergy_details")
		public String drugAllergyDetails;

		@SerializedName("hepatitis_personal")
		public String hepatitisPersonal;

		@SerializedName("drug_allergy_personal")
		public String drugAllergyPersonal;

		@SerializedName("drug_allergy_family")
		public String drugAllergyFamily;


		@SerializedName("dermatologic_personal")
		public String dermatologicPersonal;

		@SerializedName("dermatologic_details")
		public String dermatologicDetails;


		@SerializedName("food_allergy_personal")
		public String foodAllergyPersonal;

		@SerializedName("food_allergy_family")
		public String foodAllergyFamily;

		@SerializedName("gastro_dis_details")
		public String gastroDisDetails;


		@SerializedName("gestational_personal")
		public String gestationalPersonal;

		@SerializedName("gastro_dis_personal")
		public String gastroDisPersonal;

		@SerializedName("gastro_dis_family")
		public String gastroDisFamily;


		@SerializedName("depression_family")
		public String depressionFamily;

		@SerializedName("gestational_family")
		public String gestationalFamily;

		@SerializedName("gestational_details")
		public String gestationalDetails;

		@SerializedName("gyn_surgery_details")
		public String gynSurgeryDetails;

		@SerializedName("gyn_surgery_personal")
		public String gynSurgeryPersonal;

		@SerializedName("hematologic_details")
		public String hematologicDetails;

		@SerializedName("depression_details")
		public String depressionDetails;

		@SerializedName("gyn_surgery_family")
		public String gynSurgeryFamily;

		@SerializedName("hematologic_personal")
		public String hematologicPersonal;

		@SerializedName("hematologic_family")
		public String hematologicFamily;


		@SerializedName("hepatitis_details")
		public String hepatitisDetails;

		/**
		 * history_id is kept as a String, like the other ids here.
		 */
		@SerializedName("history_id")
		public String historyId;

		@SerializedName("hypertension_family")
		public String hypertensionFamily;

		@SerializedName("hypertension_personal")
		public String hypertensionPersonal;

		@SerializedName("hypertension_details")
		public String hypertensionDetails;


		@SerializedName("other_details")
		public String otherDetails;

		@SerializedName("other_family")
		public String otherFamily;


		@SerializedName("other_personal")
		public String otherPersonal;

		@SerializedName("neurologic_family")
		public String neurologicFamily;

		@SerializedName("neurologic_details")
		public String neurologicDetails;

		/**
		 * Audit fields: created_by, updated_by and updated_by_name are all stored as sent.
		 */
		@SerializedName("created_by")
		public String createdBy;

		@SerializedName("operations_personal")
		public String operationsPersonal;

		@SerializedName("psychiatric_details")
		public String psychiatricDetails;

		@SerializedName("updated_by")
		public String updatedBy;

		@SerializedName("updated_by_name")
		public String updatedByName;

		@SerializedName("psychiatric_family")
		public String psychiatricFamily;


		@SerializedName("psychiatric_personal")
		public String psychiatricPersonal;


		@SerializedName("pulmonary_details")
		public String pulmonaryDetails;

		@SerializedName("pulmonary_family")
		public String pulmonaryFamily;

		@SerializedName("stis_personal")
		public String stisPersonal;

		@SerializedName("stis_details")
		public String stisDetails;

		/**
		 * The tobacco group uses the same three-value shape as alcohol and drugs.
		 */
		@SerializedName("tobacco_pre_pregnancy")
		public String tobaccoPrePregnancy;


		@SerializedName("tobacco_pregnancy")
		public String tobaccoPregnancy;

		@SerializedName("tobacco_usage_period")
		public String tobaccoUsagePeriod;


		/**
		 * The poly_ovary triple is kept together.
		 */
		@SerializedName("poly_ovary_personal")
		public String polyOvaryPersonal;

		@SerializedName("poly_ovary_family")
		public String polyOvaryFamily;

		@SerializedName("poly_ovary_details")
		public String polyOvaryDetails;


		/**
		 * infertility_personal and infertility_family come a few fields below, interleaved with
		 * the trauma and thyroid fields.
		 */
		@SerializedName("infertility_details")
		public String infertilityDetails;

		@SerializedName("thyroid_details")
		public String thyroidDetails;

		@SerializedName("thyroid_family")
		public String thyroidFamily;

		@SerializedName("trauma_details")
		public String traumaDetails;

		@SerializedName("trauma_personal")
		public String traumaPersonal;

		@SerializedName("infertility_personal")
		public String infertilityPersonal;

		@SerializedName("trauma_family")
		public String traumaFamily;


		@SerializedName("infertility_family")
		public String infertilityFamily;

	}
}

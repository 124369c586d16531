/*
 * Backs the patient-history screens with shared label text, form routing, summary building and
 * request payloads. To open a history form, the matching singleton form model is cleared, filled
 * from the loaded data and then the form fragment is swapped in. When the app-wide free-text flag
 * is set, the raw data goes to a shared comments screen instead. Static helpers turn CPT and ICD
 * models into JSON for posting and into HTML sentences for lists. Per-type settings and
 * birth-history metadata load through HistoryService, whose replies return to methods on the
 * singleton instance named by string.
 */
package fragments.AWV.Histories;

import activities.BaseActivity;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.BirthHistory.AddBirthHistoryFragment;
import fragments.AWV.Histories.BirthHistory.models.BirthHistoryMetaModel;
import fragments.AWV.Histories.FamilyHistory.AddFamilyHistoryFragment;
import fragments.AWV.Histories.FamilyHistory.model.AddFamilyHistoryDataModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilyDisease;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilyRelationData;
import fragments.AWV.Histories.FamilyHistory.model.FamilySettingsModel;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.FamilyPlanningHistory.AddFamilyPlanningHistoryFragment;
import fragments.AWV.Histories.FamilyPlanningHistory.models.AddFamilyPlanningModel;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryData;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;
import fragments.AWV.Histories.MedicalHistory.AddMedicalHistoryFragment;
import fragments.AWV.Histories.MedicalHistory.model.AddMedicalHDataModel;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.MedicalHistory.model.MedicalSettingsModel;
import fragments.AWV.Histories.OBGynHistory.fragments.AddOBGynHistoryFragment;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistory;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.AddNewHospitalHistoryFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationSettingsModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.AddSurgicalICDFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalFormModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalSettingsModel;
import fragments.AWV.Histories.SocialHistory.AddSocialHistoryFragment;
import fragments.AWV.Histories.SocialHistory.model.AddSocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialSettingsModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.CCM.goal.CrossItemData;
import fragments.Complaints.util.ComplaintsUtil;
import fragments.Dental.models.DentalCPTSearchModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EMCode;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.histories.HistoryCommentsFragment;
import fragments.encounter.providerNote.histories.models.HistorySection;
import fragments.encounter.providerNote.histories.models.NoteHistoryModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Mostly static members; the single private instance exists so asynchronous loads have an object
 * to call back into, and it holds the type and listener of the pending settings load.
 */
public class HistoryUtil {
	public static final String TYPES = "Types";
	public static final String FREQUENCY = "frequency";
	public static final String ABSTINENCE = "Abstinence";
	public static final String CONTRACEPTIVE_PATCH = "Contraceptive patch";
	public static final String CAFFEINE_HARMFUL = "caffeine_harmful";
	/**
	 * Key text used as it stands; keep it byte-for-byte equal to whatever the matching form reads,
	 * because a changed spelling would no longer match.
	 */
	public static final String CESSASION_VALUE= "cessasion_value";
	public static final String PROBLEM_FROM_HISTORY = "directionFromHistory";
	/**
	 * Not final, unlike most constants here, so any caller can reassign this message for every
	 * later reader.
	 */
	public static String EMPTY_MSG = "No histories found.";
	public static final String VAGINAL_RING = "Vaginal ring";
	public static final String SPERMICIDE_USED_ALONE = "Spermicide (used alone)";
	public static final String MONTH1_HORMONAL_INJECTION = "1-Month hormonal injection";
	public static final String MONTH3_HORMONAL_INJECTION = "3-Month hormonal injection";
	public static final String FEMALE_CONDOM = "Female condom";
	public static final String MALE_CONDOM = "Male condom";
	public static final String CONTRACEPTIVE_SPONGE = "Contraceptive sponge";
	public static final String HORMONAL_IMPLANT = "Hormonal implant";
	public static final String ORAL_CONTRACEPTIVE = "Oral contraceptive";
	public static final String FEMALE_STERILIZATION = "Female sterilization";
	public static final String VASECTOMY = "Vasectomy";
	public static final String WITHDRAWAL_OR_OTHER_METHOD = "Withdrawal or other method";
	public static final String RELY_ON_FEMALE_METHOD = "Rely on female method(s)";
	public static final String IUD_OR_IUS = "IUD or IUS";
	public static final String CERVICAL_CAP_OR_DIAPHRAGM = "Cervical cap or diaphragm";
	public static final String UNKNOWN_NOT_REPORTED = "Unknown-not reported";
	public static final String OTHER_REASON = "Other reason";
	/**
	 * The labels in this group end in ": " so a value can be appended straight after them when a
	 * line is built.
	 */
	public static final String  SEXUALLY_ACTIVE = "Sexually Active: ";
	public static final String  SEXUAL_PARTNERS_PAST_YEAR = "Sexual Partners Past Year: ";
	public static final String  LAST_UNPROTECTED_SEXUAL_ENCOUNTER = "Last Unprotected Sexual Encounter: ";
	public static final String  PRIMARY_BIRTH_CONTROL_METHOD = "Primary Birth Control Method: ";
	public static final String  SEX_TYPES = "Sex Types: ";
	public static final String  SEX_WITH_ANY = "Sex With Any: ";
	public static final String  CONCERNED_ABOUT_GETTING_PREGNANT = "Concerned About Getting Pregnant: ";
	public static final String  EVER_USE_CONDOMS = "Ever Use Condoms: ";
	public static final String  EVER_HAD_SEX = "Ever Had Sex: ";
	public static final String  EVER_HAD_A_STD_STI = "Ever Had a STD/STI: ";
	public static final String  STDS = "STDs: ";
	public static final String SEXUAL_PROTECTION = "sexual_protection";

	public static final String CHILD_PLAN_NEXT_YEAR= "Child Plan Next Year: ";

	public static final String  CHILDREN= "Children: ";
	public static final String DEFAULT_UNIT ="Days";

	public static final String FAMILY_TITLE = "Family History";
	public static final String MEDICAL_TITLE = "Medical History";
	public static final String	DENIES = "denies";
	public static final String UNREMARKABLE = "unremarkable";
	public static final String ADDED_DATE = "Added Date: ";
	public static final String DIAGNOSIS = "Diagnosis";
	/**
	 * The package-private labels from here down are joined, in order, into the narrative built by
	 * getSurgicalListText and getHospitalListText. Their leading and trailing spaces supply the
	 * word gaps, so trimming them runs words together.
	 */
	static final String PROCEDURE_LABEL = " Underwent ";
	static final String DATE_SURGERY_LABEL = " on ";
	static final String AGE_SURGERY_LABEL = " at the age of ";
	static final String REASON_LABEL = " for the following reason: ";
	static final String	 RENDER_PROVIDER_LABEL = " Rendering Provider was ";
	static final String ORDER_PROVIDER_LABEL = " Ordering Provider was ";
	static final String STATUS_LABEL = " status was ";
	static final String  LOCATION_LABEL = " surgery location was " ;
	static final String COMMENT_LABEL = " Comments: ";
	static final String SURGERY_LENGTH_LABEL = " Patient ";
	static final String PRO_LABEL = " for ";
	static final String DIAGNOSE_LABEL = " based on the following assessment: ";
	/**
	 * Same text as DATE_SURGERY_LABEL, but it belongs to the hospitalization sentence, so either
	 * can change without affecting the other.
	 */
	static final String ADMISSION_LABEL = " on ";
	static final String HOSPITAL_LABEL = " to ";
	static final String RES_LABEL = " The reason was: ";
	static final String DIAGNOSIS_LABEL = " presented with ";
	static final String DISCHARGE_LABEL = " and was discharged on ";
	static final String STS_LABEL = " which was ";

	public static final String NUMBER_OF_BIRTHS_IN_THE_MULTIPLE_BIRTH = "Number of births in the multiple birth";
	public static final String WEIGHT_AT_BIRTH = "Weight at birth (lbs)";
	public static final String AGE_AT_BIRTH = "Gestational age at birth (Enter # of Weeks)";
	public static final String LAST_DETAILED_DOC_DATE = "Last detailed doc date";
	public static final String HEAD_CIRC = "Head circ";
	public static final String PEAK_BILIRUBIN_LEVEL = "Peak bilirubin level";
	public static final String TIME_OF_BIRTH = "Time of birth";
	public static final String COOMBS = "Coombs";
	public static final String INFANT_BLOOD_TYPE = "Infant Blood Type";
	public static final String MATERNAL_AGE = "Maternal Age";
	public static final String HOURS_OF_LABOR = "Hours of labor";
	public static final String MERITAL_STATUS = "Merital Status";
	public static final String FORMULA_TYPE = "Formula type";
	public static final String OTHER_COMMENTS = "Other Comments";

	public static final String BIRTH_ORDER = "Birth order";
	public static final String DISCHARGE_TIME = "Discharge time";
	public static final String MEDICATIONS_DURING_PRAGNANCY = "Medications During Pragnancy";
	public static final String DECEASED = "Deceased";
	public static final String LIVING = "Living";
	public static final String DATE = "date";
	public static final String COMMENTS = "comments";
	public static final String  OVERALL_COMMENTS = "overall_comments";
	public static final String  SOCIAL_TITLE = "Social History";
	public static final String  SOCIAL_H = "SocialHistory";
	public static final String      ALIVE = "ALIVE";
	public static final String      DAYS = "days";
	public static final String      WEEKS = "weeks";
    public static final String      HRS = "hrs";
    public static final String      MIN1 = "1 min";
    public static final String      MIN5 = "5 min";
    public static final String      MIN10 = "10 min";
	public static final String ANTIBIOTICS = "Antibiotics";
    public static final String PARTNER_PREGNANT_SEEKING_PREGNANCY = "Partner pregnant-seeking pregnancy";
    public static final String PREGNANT_SEEKING_PREGNANCY = "Pregnant-seeking pregnancy";
	public static final String NUMBER_DAYS = "# days";

	/**
	 * These four keys hold the same strings as the matching HistorySettingType values, and
	 * invokeHisComments uses them as section keys.
	 */
	public static final String SOCIAL_HISTORY = "social_history";
	public static final String FAMILY_HISTORY = "family_history";
	public static final String FAMILY_PLANNING_KEY = "family_planning_history";
	public static final String MEDICAL_HISTORY = "medical_history";
	/**
	 * Only getProcedureText reads this field, to build the "Procedures" caption with or without
	 * the required-field star.
	 */
	private static final String PROCEDURE = "Procedures";

	public static final String OBGYN_HISTORY_TITLE = "OBGYN History";
	public static final String FAMILY_PLANNING = "Family Planning";
	public static final String BIRTH_HISTORY_TITLE = "Birth History";

    public static final String COUNSELLING_TOPIC = "counselling_topic";

    public static final String FAM_OR_LAM = "FAM or LAM";
    public static final String ABNORMALITY = "Abnormality";
    public static final String NUMBER_OF_DAYS = "# of days";

	static final GsonBuilder builder = new GsonBuilder();
	static final Gson gson = builder.create();

	public static final String HOSPITALIZATION = "Hospitalization History";
	public static final String HOSPITALIZATION_TITLE = "Add Hospitalization History";
	public static final String SURGICAL_TITLE = "Add Surgical History";
	public static final String SURGICAL = "Surgical History";

	public static final String BIRTH_HISTORY = "birth_history";
	public static final String OBGYN_HISTORY = "obgyn_history";
	public static final String HOSPITALIZATION_HISTORY = "hospitalization_history";
	public static final String SURGICAL_HISTORY = "surgical_history";

	public static final String PAST_MEDICAL_HISTORY = "Past Medical History";
    public static final String AB = "AB";
    public static final String FAM = "FAM";
    public static final String GARVIDA = "Garvida";
	public static final String PARA = "Para";

	public static final String SURGICAL_TITLE_UPDATE = "Update Surgical History";
	public static final String HOSPITALIZATION_TITLE_UPDATE = "Update Hospitalization History";

	/**
	 * The messages from here are mutable static strings rather than constants, so a reassignment
	 * elsewhere changes them for all callers.
	 */
	public static String NO_HOSPITAL_NAME_ADDED = "Please add hospital name first.";
	public static String NO_PROCEDURE_FOUND = "No procedure attached yet.";
	public static String NO_DISEASE_FOUND = "No Disease attached yet.";
	/**
	 * Three spaces, kept as a field so padding stays uniform wherever it is used; it is also
	 * non-final.
	 */
	public static String SPACE = "   ";
	public static final String PRO_MSG = "Please add at least one Procedure";
	public static final String DISEASE_MSG = "Please add a disease";

	public static final String COUNSELLING_TIME ="counselling_time";
	public static final String EDC ="EDC";
	public static final String EMPTY_DATA_PROMPT = "Empty data cannot be saved";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same mHistoryType and mLoadSettingListener.
	 */
	private static HistoryUtil _instance = new HistoryUtil();
	/**
	 * Set by loadSetting and read by apiSettingsCallBack once the server replies. A second
	 * loadSetting before the first reply overwrites it, so only the latest listener is notified.
	 */
	private OnLoadSettingListener mLoadSettingListener;
	/**
	 * Starts empty, so apiSettingsCallBack does nothing until loadSetting has stored a type.
	 */
	private String mHistoryType="";

	/**
	 * Private so that the eager _instance stays the only object of this class.
	 */
	private HistoryUtil(){}

	public static HistoryUtil getInstance(){
		return _instance;
	}

	/**
	 * Sorts the given list in place and returns that same list, not a copy. Comparing rhs to lhs
	 * reverses Boolean order, so checked items (true) come before unchecked ones. Collections.sort
	 * is stable, so items keep their order within each group: [A unchecked, B checked, C
	 * unchecked] becomes [B, A, C].
	 */
	public static ArrayList<IcdCodeSearchModel> sortCodeCheckedList(ArrayList<IcdCodeSearchModel> list) {
		Collections.sort(list, new Comparator<IcdCodeSearchModel>() {
			@Override
			public int compare(IcdCodeSearchModel lhs, IcdCodeSearchModel rhs) {
				return Boolean.compare(rhs.is_checked, lhs.is_checked);
			}
		});
		return list;
	}

	/**
	 * The caller's text fills the %s slot, so passing "family history" asks "Are you sure, you
	 * want to save family history?"; callBack receives the user's choice.
	 */
	public static void showConfirmationDialog(FragmentActivity act, String areData, DialogOptionCallBack callBack) {
		DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM,
				String.format("Are you sure, you want to save %s?", areData), callBack);
	}

	/**
	 * Required fields get the red-star rendering from TextUtils; otherwise the plain caption still
	 * goes through Html.fromHtml so both branches return a Spanned.
	 */
	public static Spanned getProcedureText(boolean isRequired) {
		if(isRequired) {
			return TextUtils.getTextWithRedStar(PROCEDURE);
		}
		return Html.fromHtml(PROCEDURE);
	}

	/**
	 * Reads the chkAddMore checkbox in whatever layout mAQuery is bound to, so that layout must
	 * contain the view or getCheckBox has nothing to read.
	 */
	public static boolean getAddMoreOption(AQuery mAQuery){
		return mAQuery.id(R.id.chkAddMore).getCheckBox().isChecked();
	}

	/**
	 * The add-more checkbox and the bottom button row are always hidden together; showBottomLayout
	 * reverses exactly these two views.
	 */
	public static void hideBottomLayout(AQuery mAQuery){
		mAQuery.id(R.id.chkAddMore).gone();
		mAQuery.id(R.id.llBottomButtons).gone();
	}

	public static void showBottomLayout(AQuery mAQuery){
		mAQuery.id(R.id.chkAddMore).visible();
		mAQuery.id(R.id.llBottomButtons).visible();
	}

	/**
	 * Sets the checkbox that getAddMoreOption later reads, so a form can preset its add-another
	 * behaviour.
	 */
	public static void setAddMoreValue(AQuery mAQuery, boolean value) {
		mAQuery.id(R.id.chkAddMore).getCheckBox().setChecked(value);
	}

	/**
	 * First normalizes the value with TextUtils.getValidText, then strips zero text with
	 * removeZeroText; getHospitalListText uses this result to decide whether a length of stay is
	 * worth printing.
	 */
	public static String getValidText(String value) {
		return TextUtils.removeZeroText(TextUtils.getValidText(value));
	}

	/**
	 * Appends nine sections to awvSummaryData.sectionData in a fixed order: problems, family,
	 * surgical, hospitalization, social, medical, allergies, medication, OBGYN. Every section is
	 * added even when its data is invalid, so the titles still show with an empty dataItem. The
	 * object passed in is changed and returned, so calling twice on one object adds each section
	 * twice.
	 */
	public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel awvSummaryData) {

		AWVSummarySection awvSummarySectionProblems = new AWVSummarySection();
		awvSummarySectionProblems.title = AWVUtil.SubTitles.PROBLEMS;

		// Each isValid check comes before the read of response.data.<field>, so an incomplete
		// summary response leaves the section empty rather than reading missing data.
		if (AWVSummaryModel.getInstance().isValidProblems()) {
			awvSummarySectionProblems.dataItem.add(
					AWVSummaryModel.getInstance().response.data.problems);
		}
		awvSummaryData.sectionData.add(awvSummarySectionProblems);

		AWVSummarySection awvSummarySection = new AWVSummarySection();
		awvSummarySection.title = AWVUtil.SubTitles.FAMILY_HISTORY;
		if (AWVSummaryModel.getInstance().isValidFamilyHistory()) {
			awvSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.familyHistory);
		}
		awvSummaryData.sectionData.add(awvSummarySection);

		AWVSummarySection surgicalHistorySection = new AWVSummarySection();
		surgicalHistorySection.title = AWVUtil.SubTitles.SURGICAL_HISTORY;
		if (AWVSummaryModel.getInstance().isValidSurgicalHistory()) {
			surgicalHistorySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.surgicalHistory);
		}
		awvSummaryData.sectionData.add(surgicalHistorySection);

		AWVSummarySection hospitalHistorySection = new AWVSummarySection();
		hospitalHistorySection.title = AWVUtil.SubTitles.HOSPITALIZATION_HISTORY;
		if (AWVSummaryModel.getInstance().isValidHospitalHistory()) {
			hospitalHistorySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.hospitalHistory);
		}
		awvSummaryData.sectionData.add(hospitalHistorySection);

		AWVSummarySection socialHistorySection = new AWVSummarySection();
		socialHistorySection.title = AWVUtil.SubTitles.SOCIAL_HISTORY;
		if (AWVSummaryModel.getInstance().isValidSocialHistory()) {
			socialHistorySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.socialHistory);
		}
		awvSummaryData.sectionData.add(socialHistorySection);

		AWVSummarySection medicalHistorySection = new AWVSummarySection();
		medicalHistorySection.title = AWVUtil.SubTitles.MEDICAL_HISTORY;
		if (AWVSummaryModel.getInstance().isValidMedicalHistory()) {
			medicalHistorySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.medicalHistory);
		}
		awvSummaryData.sectionData.add(medicalHistorySection);

		AWVSummarySection allergiesSection = new AWVSummarySection();
		allergiesSection.title = AWVUtil.SubTitles.ALLERGIES;
		if (AWVSummaryModel.getInstance().isValidAllergies()) {
			allergiesSection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.allergies);
		}
		awvSummaryData.sectionData.add(allergiesSection);

		AWVSummarySection medicationSection = new AWVSummarySection();
		medicationSection.title = AWVUtil.SubTitles.MEDICATION;
		if (AWVSummaryModel.getInstance().isValidMedications()) {
			medicationSection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.medications);
		}
		awvSummaryData.sectionData.add(medicationSection);

		AWVSummarySection obgynhistorySection = new AWVSummarySection();
		obgynhistorySection.title = AWVUtil.SubTitles.OBGYN_HISTORY;
		if (AWVSummaryModel.getInstance().isValidOBGynHistory()) {
			obgynhistorySection.dataItem
					.add(AWVSummaryModel.getInstance().response.data.obgynHistoryData);
		}
		awvSummaryData.sectionData.add(obgynhistorySection);
		return awvSummaryData;
	}

	/**
	 * setCompoundDrawablePadding takes pixels, so the 10-pixel gap does not scale with screen
	 * density. The zeros clear the top, right and bottom drawables.
	 */
	public static void setLeftDrawable(TextView tvText, int drawable){
		tvText.setCompoundDrawablePadding(10);
		tvText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}

	/**
	 * A null ImageView is ignored, so callers can pass views that their layout may lack.
	 */
	public static void setBottomDrawable(ImageView imgImage, int drawableRes) {
		if (imgImage != null) {
			imgImage.setImageResource(drawableRes);
		}
	}

	/**
	 * In free-text mode the raw family data goes to the comments screen and the structured form
	 * model is left untouched. Otherwise onClear must run before populateAddFamilyObject, because
	 * that method only appends to familyDiseaseList; without the clear, diseases from an earlier
	 * edit would repeat.
	 */
	public static void invokeFamilyHistory(FragmentActivity act,String navDir,FamilyHistoryData object) {
        if(AppData.getInstance().isHisFreeText()) {
			invokeHisComments(act, navDir, FAMILY_HISTORY, FAMILY_TITLE, object);
        } else {
            AddFamilyHistoryDataModel.getInstance().onClear();
            populateAddFamilyObject(object);
            BaseActivity.replaceFragmentByTag(act, AddFamilyHistoryFragment.newInstance(navDir));
        }
	}

	/**
	 * Resets the family-planning form singleton and opens a fresh form; no history data is copied
	 * into the model here.
	 */
	public static void invokeFamilyPlanningHistory(FragmentActivity act,String navDir,FamilyPlanningHistoryData data) {
        AddFamilyPlanningModel.getInstance().onClear();
        BaseActivity.replaceFragmentByTag(act, AddFamilyPlanningHistoryFragment.getInstance(navDir));
	}

	/**
	 * Opens the birth-history form directly, with no form model to clear or fill first.
	 */
	public static void invokeBirthHistoryHistory(FragmentActivity act,String navDir) {
		BaseActivity.replaceFragmentByTag(act, AddBirthHistoryFragment.getInstance(navDir));
	}

    /**
     * Copies the loaded family history into the AddFamilyHistoryDataModel singleton. It appends to
     * familyDiseaseList rather than replacing it, so callers clear the model first. A null object
     * leaves the model as the caller prepared it.
     */
    private static void populateAddFamilyObject(FamilyHistoryData object) {
		if(object == null) {
			return;
		}
		// Header fields (id, review flag, unremarkable flag, date, comments) are copied whenever a
		// header exists, even if the disease list turns out to be empty.
		if(object.history != null) {
			History history = object.history;
			AddFamilyHistoryDataModel.getInstance().id = history.id;
			AddFamilyHistoryDataModel.getInstance().reviewedByProvider = history.reviewedByProvider;
			AddFamilyHistoryDataModel.getInstance().unremarkable = history.unremarkable;

			AddFamilyHistoryDataModel.getInstance().date = history.date;
			AddFamilyHistoryDataModel.getInstance().comments = history.comments;
		}

		// Disease rows are restored only when rows exist, a header exists and the header is not
		// unremarkable. An unremarkable history therefore reopens with its flag set and no
		// diseases listed.
		if(!ListUtil.isValidList(object.familyHistoryData) || object.history == null || object.history.unremarkable) {
			return;
		}
		for(FamilyHistoryModel.FamilyHistory familyHistory : object.familyHistoryData) {
			// Rows flagged isFooterView are display-only footers mixed into the list, and they
			// carry no disease to edit.
			if(!familyHistory.isFooterView) {
				FamilyDisease familyDisease = new FamilyDisease();
				// The search model is rebuilt from the row's disease text, ICD-10 code and SNOMED
				// code, so the form shows the disease as if it had just been picked from search.
				familyDisease.problem = new IcdCodeSearchModel();
				familyDisease.problem.shortDesc = familyHistory.disease;
				familyDisease.problem.code = familyHistory.icd10Code;
				familyDisease.problem.snoMedCode = familyHistory.snoMedCode;
				familyDisease.isDenies = familyHistory.denies;

				ArrayList<FamilyHistoryModel.RelationObject> relationObjectList = familyHistory.relationships;
				// A disease with a null or empty relationship list is still added, just with no
				// relations.
				if(relationObjectList != null && !relationObjectList.isEmpty()) {
					for(FamilyHistoryModel.RelationObject relationObject : relationObjectList) {
						FamilyRelationData relationData = new FamilyRelationData();
						relationData.healthStatus = relationObject.status;
						relationData.relationShip = relationObject.relationship;
						relationData.yearOfBirth = relationObject.yearOfBirth;
						relationData.comments = relationObject.comments;
						relationData.ageAtDeath = relationObject.ageAtDeath;
						relationData.ageAtDiagnosis = relationObject.ageAtDiagnosis;
						relationData.denise = relationObject.denies;
						familyDisease.relationships.add(relationData);
					}
				}
                AddFamilyHistoryDataModel.getInstance().familyDiseaseList.add(familyDisease);
            }
		}
	}

	/**
	 * Fills AddMedicalHDataModel from loaded medical data; the caller clears it first because
	 * dataModel is only appended to. Date and overall comments overwrite the model only when they
	 * hold valid text, so blank values keep whatever the cleared model already has.
	 */
	private static void populateAddMedicalObject(MedicalHistoryData object){
		if(object == null) {
			return;
		}
		if(object.history != null) {
			AddMedicalHDataModel.getInstance().historyObject = object.history;
			AddMedicalHDataModel.getInstance().id = object.history.id;
			if(TextUtils.isValidValues(object.history.date)) {
				AddMedicalHDataModel.getInstance().dateTime = object.history.date;
			}
			if(TextUtils.isValidValues(object.history.overallComments)) {
				AddMedicalHDataModel.getInstance().overallComments = object.history.overallComments;
			}
			// Copied outside the validity checks, so it always reflects the header, including
			// false.
			AddMedicalHDataModel.getInstance().unremarkable = object.history.unremarkable;
		}

		if(ListUtil.isValidList(object.medicalHistoryData)) {
			for(MedicalHistory medicalHistory : object.medicalHistoryData){
				// Null rows and rows without a valid id are skipped, so only rows the server has
				// identified reach the editable list.
				if(medicalHistory != null && TextUtils.isValidValues(medicalHistory.id)) {
					AddMedicalHDataModel.getInstance().dataModel.add(medicalHistory);
				}
			}
		}
	}

	/**
	 * Follows the same order as invokeFamilyHistory: free-text mode goes to the comments screen,
	 * otherwise clear, populate, then open the form.
	 */
	public static void invokeMedicalHistory(FragmentActivity act,String navDir,MedicalHistoryData object) {
        if(AppData.getInstance().isHisFreeText()) {
			invokeHisComments(act, navDir, MEDICAL_HISTORY, MEDICAL_TITLE, object);
        }
		else {
            AddMedicalHDataModel.getInstance().onClearData();
            populateAddMedicalObject(object);
            BaseActivity.replaceFragmentByTag(act, AddMedicalHistoryFragment.newInstance(navDir));
        }
	}

	/**
	 * Overload for social data that fills AddSocialHistoryModel. historyArray receives the same
	 * list object, not a copy, so changes made through the model also show in the passed data.
	 * Header values are copied only when that list is valid, so an empty list restores nothing,
	 * not even the unremarkable flag.
	 */
	private static void populateAddMedicalObject(SocialHistoryData object){
		if(object == null) {
			return;
		}
		if(ListUtil.isValidList(object.socialHistoryData)) {
			AddSocialHistoryModel.getInstance().historyArray = object.socialHistoryData;
			if(object.history != null) {
				if(TextUtils.isValidValues(object.history.date)) {
					AddSocialHistoryModel.getInstance().dateTime = object.history.date;
				}
				AddSocialHistoryModel.getInstance().unremarkable = object.history.unremarkable;
				if(TextUtils.isValidValues(object.history.overallComments)) {
					AddSocialHistoryModel.getInstance().overallComments = object.history.overallComments;
				}
			}
		}
	}

	/**
	 * The structured branch calls the social overload of populateAddMedicalObject, chosen by the
	 * SocialHistoryData argument type.
	 */
	public static void invokeSocialHistory(FragmentActivity act,String navDir,SocialHistoryData object) {
        if(AppData.getInstance().isHisFreeText()) {
			invokeHisComments(act, navDir, SOCIAL_HISTORY, SOCIAL_TITLE, object);
        } else {
            AddSocialHistoryModel.getInstance().onClearData();
            populateAddMedicalObject(object);
            BaseActivity.replaceFragmentByTag(act, AddSocialHistoryFragment.newInstance(navDir));
        }
	}

	/**
	 * Turns surgical rows into SelectedICDData entries, each holding the ICD-10 code and the whole
	 * row, for the surgical form. Header fields are copied as they are, nulls included.
	 */
	private static void populateSurgicalData(SurgicalHistoryData data){
		if(data == null) {
			return;
		}
		if(data.history != null) {
			AddSurgicalFormModel.getInstance().date = data.history.date;
			AddSurgicalFormModel.getInstance().overallComments = data.history.overallComments;
			AddSurgicalFormModel.getInstance().unremarkable = data.history.unremarkable;
		}

		// Cleared here again even though invokeSurgicalHistory has already called onClearData, so
		// this method also starts from an empty selection when reached another way.
		AddSurgicalFormModel.getInstance().selectedICDDataList.clear();
		if(ListUtil.isValidList(data.surgicalListData)) {
			for(SurgicalHistory surgicalHistory : data.surgicalListData) {
				// Skips the isFooter row that getSurgicalHistoryData appends for display.
				if(!surgicalHistory.isFooter) {
					AddSurgicalFormModel.SelectedICDData icdModel = new AddSurgicalFormModel.SelectedICDData();
					icdModel.icdCode = surgicalHistory.icd10Code;
					icdModel.surgicalData = surgicalHistory;
					AddSurgicalFormModel.getInstance().selectedICDDataList.add(icdModel);
				}
			}
		}
	}

	/**
	 * Follows the same free-text versus structured split as the other invoke methods, pairing
	 * onClearData with populateSurgicalData.
	 */
	public static void invokeSurgicalHistory(FragmentActivity act,String navDir,SurgicalHistoryData object) {
        if(AppData.getInstance().isHisFreeText()) {
            invokeHisComments(act, navDir, SURGICAL_HISTORY, SURGICAL, object);
        }
        else {
            AddSurgicalFormModel.getInstance().onClearData();
            populateSurgicalData(object);
            BaseActivity.replaceFragmentByTag(act, AddSurgicalICDFragment.newInstance(navDir));
        }
	}

	/**
	 * Fills the hospitalization model inline rather than through a helper. With a header present,
	 * isFormEdit becomes true and isNew is the inverse of unremarkable: an unremarkable history
	 * opens with isNew false, any other opens with isNew true. With no header, the values left by
	 * clearModel stay.
	 */
	public static void invokeHospitalHistory(FragmentActivity act, String navDir,HospitalHistoryData h) {
        if(AppData.getInstance().isHisFreeText()) {
            invokeHisComments(act, navDir, HOSPITALIZATION_HISTORY, HOSPITALIZATION, h);
        } else {
            AddHospitalHModel.getInstance().clearModel();
            if(h != null && h.history != null) {
                AddHospitalHModel.getInstance().dateTime = h.history.date;
                AddHospitalHModel.getInstance().unremarkable = h.history.unremarkable;
                AddHospitalHModel.getInstance().overallComments = h.history.overallComments;
                AddHospitalHModel.getInstance().isFormEdit = true;
                AddHospitalHModel.getInstance().isNew = !AddHospitalHModel.getInstance().unremarkable;
            }
            BaseActivity.replaceFragmentByTag(act, AddNewHospitalHistoryFragment.newInstance(navDir));
        }
	}

	/**
	 * Shared free-text route: the typed history object is passed as a plain Object under its
	 * section key and title, so the comments fragment relies on the key to know what childItemData
	 * holds.
	 */
	private static void invokeHisComments(FragmentActivity act, String navDir, String key, String title, Object o) {
		HistorySection section = new HistorySection();
		section.key = key;
		section.groupTitle = title;
		section.childItemData = o;
		BaseActivity.replaceFragmentByTag(act, HistoryCommentsFragment.getInstance(navDir,
				section));
	}

	/**
	 * Does nothing when act is null. The fragment receives the OBGYN header History, or null when
	 * either the data or its header is missing.
	 */
	public static void invokeOBGynHistory(FragmentActivity act,String navDir, OBGynHistoryData obj ) {
    if(act != null)
		BaseActivity.replaceFragmentByTag(act, AddOBGynHistoryFragment.getInstance(navDir,
				obj != null && obj.history != null ? obj.history : null));
	}

	/**
	 * Resets the hospitalization model, then copies the header and one hospitalization row into
	 * it. isFormEdit is set only when a row is given, so a header-only call leaves it as
	 * clearModel set it. The ICD and CPT lists are assigned by reference, so they are shared with
	 * hospitalObj rather than copied.
	 */
	private static void populateDataInModel(HospitalizationHistory hospitalObj, History history) {
		AddHospitalHModel.getInstance().clearModel();
		if(history != null) {
			AddHospitalHModel.getInstance().dateTime = history.date;
			AddHospitalHModel.getInstance().unremarkable = history.unremarkable;
			AddHospitalHModel.getInstance().overallComments = history.overallComments;
			AddHospitalHModel.getInstance().id = history.id;
		}

		if(hospitalObj != null) {
			AddHospitalHModel.getInstance().hospitalData.id = hospitalObj.id;
			AddHospitalHModel.getInstance().hospitalData.historyId = hospitalObj.historyId;
			AddHospitalHModel.getInstance().hospitalData.cptProcedure = hospitalObj.cptProcedure;
			AddHospitalHModel.getInstance().hospitalData.icdCodeList = hospitalObj.icdCodeList;
			AddHospitalHModel.getInstance().hospitalData.admission = hospitalObj.admission;
			AddHospitalHModel.getInstance().hospitalData.discharge = hospitalObj.discharge;
			// The row's stayUnit and stayValue fields feed the model's lengthOfStayUnit and
			// lengthOfStayVal, which are named differently.
			AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit = hospitalObj.stayUnit;
			AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal = hospitalObj.stayValue;
			AddHospitalHModel.getInstance().hospitalData.reason = hospitalObj.reason;
			AddHospitalHModel.getInstance().hospitalData.location = hospitalObj.location;
			AddHospitalHModel.getInstance().hospitalData.comments = hospitalObj.comments;
			AddHospitalHModel.getInstance().isFormEdit = true;
		}
	}
	
	/**
	 * Opens one existing hospitalization row for editing. Unlike invokeHospitalHistory it ignores
	 * the free-text flag and always opens the structured form.
	 */
	public static void editHospitalHistory(FragmentActivity act,String navDir, HospitalizationHistory hospitalObj,History history) {
		populateDataInModel(hospitalObj, history);
		BaseActivity.replaceFragmentByTag(act, AddNewHospitalHistoryFragment.newInstance(navDir));
	}
	
	/**
	 * Registers the edited section key with the encounter form only when navDir shows the screen
	 * was opened from the provider note; on other paths it does nothing.
	 */
	public static void addKeyForEnc(String navDir, String key) {
		if(EncounterUtil.isFromProviderNote(navDir))
		EncOpenFormNew.getInstance().updateEditForm(key);
	}

	/**
	 * Joins code and short description with a bare hyphen, e.g. "E11.9" and "Type 2 diabetes" give
	 * "E11.9-Type 2 diabetes". A null model gives "", but a null field inside a model prints as
	 * "null" through string concatenation.
	 */
	public static String getICDText(IcdCodeSearchModel icdModel) {
		return icdModel != null ? icdModel.code + "-" + icdModel.shortDesc : "";
	}

	/**
	 * Fetches birth-history metadata only when the singleton does not already hold valid data, so
	 * repeat calls reuse the cached lists. The reply is delivered to birthHistoryMetaCallBack by
	 * its string name, so renaming that method means changing the string too.
	 */
	public void loadBirthHistMeta(FragmentActivity act) {
		if(!BirthHistoryMetaModel.getInstance().isValidData() && act != null) {
			new HistoryService(act).loadBirthHistoryMeta(BirthHistoryMetaModel.getInstance(),
					new CallBack(this, "birthHistoryMetaCallBack"), false);
		}
	}

	/**
	 * Casts the reply to BirthHistoryMetaModel and copies its lists into the shared singleton that
	 * loadBirthHistMeta checks before fetching again.
	 */
	public void birthHistoryMetaCallBack(Object obj, Object responseObj) {
		BirthHistoryMetaModel.getInstance().setList((BirthHistoryMetaModel)responseObj);
	}

	/**
	 * Stores the type and listener before the request is sent, because apiSettingsCallBack reads
	 * both when the reply arrives. getModelWithType supplies the singleton that matches the type.
	 * A null act skips everything, leaving the old type and listener in place.
	 */
	public void loadSetting(FragmentActivity act, String pid, String type, OnLoadSettingListener obj) {
		if(act != null) {
			mHistoryType = type;
			mLoadSettingListener = obj;
			new HistoryService(act).loadHistorySettingsByType(type, pid, getModelWithType(type),
					new CallBack(this, "apiSettingsCallBack"), false);
		}
	}

	/**
	 * Compares without regard to case against the five HistorySettingType values; any other type
	 * returns null. type must not be null, since equalsIgnoreCase is called on it.
	 */
	private Object getModelWithType(String type) {
		if(type.equalsIgnoreCase(HistorySettingType.FAMILY)) {
			return FamilySettingsModel.getInstance();
		} else if(type.equalsIgnoreCase(HistorySettingType.HOSPITALIZATION)) {
			return HospitalizationSettingsModel.getInstance();
		} else if(type.equalsIgnoreCase(HistorySettingType.MEDICAL)) {
			return MedicalSettingsModel.getInstance();
		} else if(type.equalsIgnoreCase(HistorySettingType.SURGICAL)) {
			return SurgicalSettingsModel.getInstance();
		} else if(type.equalsIgnoreCase(HistorySettingType.SOCIAL)) {
			return SocialSettingsModel.getInstance();
		}
		return null;
	}

	/**
	 * Setting type keys with the same strings as the *_HISTORY constants above. They are non-final
	 * statics, so reassigning one would change matching in both getModelWithType and
	 * apiSettingsCallBack.
	 */
	public static class HistorySettingType {
		public static String FAMILY = "family_history";
		public static String SOCIAL = "social_history";
		public static String HOSPITALIZATION = "hospitalization_history";
		public static String SURGICAL = "surgical_history";
		public static String MEDICAL = "medical_history";
	}

	/**
	 * Uses the stored mHistoryType to choose which settings singleton receives the reply, casting
	 * responseObj to that class. The listener is notified whenever the stored type is non-empty,
	 * even if it matched none of the five types and nothing was stored.
	 */
	public void apiSettingsCallBack(Object obj, Object responseObj) {
		if(TextUtils.isTextValid(mHistoryType)) {
			if(mHistoryType.equalsIgnoreCase(HistorySettingType.FAMILY)) {
				FamilySettingsModel.getInstance().setList((FamilySettingsModel) responseObj);
			} else if(mHistoryType.equalsIgnoreCase(HistorySettingType.HOSPITALIZATION)) {
				HospitalizationSettingsModel.getInstance().setList((HospitalizationSettingsModel) responseObj);
			} else if(mHistoryType.equalsIgnoreCase(HistorySettingType.MEDICAL)) {
				MedicalSettingsModel.getInstance().setList((MedicalSettingsModel) responseObj);
			} else if(mHistoryType.equalsIgnoreCase(HistorySettingType.SURGICAL)) {
				SurgicalSettingsModel.getInstance().setList((SurgicalSettingsModel) responseObj);
			} else if(mHistoryType.equalsIgnoreCase(HistorySettingType.SOCIAL)) {
				SocialSettingsModel.getInstance().setList((SocialSettingsModel) responseObj);
			}
			if(mLoadSettingListener != null) {
				mLoadSettingListener.onLoadSuccess();
			}
		}
	}

	/**
	 * Builds a new list on every call, so callers can change their copy freely; the order Days,
	 * Weeks, Months, Years is the order shown in the picker.
	 */
	public static ArrayList<String> getCessasionUnitList() {
    	 ArrayList<String> list = new ArrayList<>();
    	 list.add("Days");
    	 list.add("Weeks");
    	 list.add("Months");
    	 list.add("Years");
    	 return list;
	}

	/**
	 * Delegates ICD parsing to ComplaintsUtil, so history and complaint searches read server
	 * replies the same way; setDiseaseSearchLayout passes true for forSearch.
	 */
	public static ArrayList<AutoCompleteObject> getIcdCodeData(String response, boolean forSearch) {
		return ComplaintsUtil.getIcdCodeData(response, forSearch);
	}

	/**
	 * Each of these three parsers maps the same reply shape onto a different item class:
	 * CptSearchModel, EMCode or DentalCPTSearchModel.
	 */
	public static ArrayList<AutoCompleteObject> getCptSuggestionList(String response) {
		return GsonUtil.getParseData(response, CptSearchModel.class);
	}

	public static ArrayList<AutoCompleteObject> getCptSuggestList(String response) {
		return GsonUtil.getParseData(response, EMCode.class);
	}

	public static ArrayList<AutoCompleteObject> getDentalSuggestionList(String response) {
		return GsonUtil.getParseData(response, DentalCPTSearchModel.class);
	}

	/**
	 * Wraps each CPT as a removable item showing "code - short description" and keeps the model as
	 * dataItem for later posting. The list must be non-null, because the enhanced for loop
	 * dereferences it.
	 */
	public static ArrayList<CrossItemData> getProcedureListData(ArrayList<CptSearchModel>  list) {
		ArrayList<CrossItemData> data = new ArrayList<>();
		for (CptSearchModel cptSearchModel : list) {
			CrossItemData crossItemData = new CrossItemData();
			crossItemData.displayItem = cptSearchModel.cptCode + " - " + cptSearchModel.cptDescShort;
			crossItemData.dataItem = cptSearchModel;
			data.add(crossItemData);
		}
		return data;
	}

	/**
	 * Maps a CPT model onto upper-case server field names plus a lower-case title. With org.json,
	 * putting a null value removes that key, so null fields are left out of the object.
	 */
	public static JSONObject getCptForPost(CptSearchModel model) throws JSONException {
		return new JSONObject()
				.put("title", model.title)
				.put("IS_ORDERABLE", model.isOrderAble)
				.put("IS_PERFORMABLE", model.isPerformable)
				.put("IS_HISTORICAL", model.isHistorical)
				.put("IS_RESULTABLE", model.isResultAble)
				.put("IS_CHARGEABLE", model.isChargeable)
				.put("CPT_CODE", model.cptCode)
				.put("CPT_DESC_SHORT", model.cptDescShort)
				.put("CPT_DESC_MEDIUM", model.cptDescMedium)
				.put("CPT_DESC_LONG", model.cptDescLong);
	}

	/**
	 * Same fields as getDiseaseForPost except snomed_code, which only the disease payload
	 * includes.
	 */
	public static JSONObject getIcdForPost(IcdCodeSearchModel del) throws JSONException {
		return new JSONObject()
				.put("id", del.id)
				.put("code", del.code)
				.put("short_desc", del.shortDesc)
				.put("dx_code", del.dxCode)
				.put("long_desc", del.longDesc)
				.put("chronic", del.chronic)
				.put("favorite", del.favorite);
	}

	public static JSONObject getDiseaseForPost(IcdCodeSearchModel item) throws JSONException {
		return new JSONObject()
				.put("code", item.code)
				.put("id", item.id)
				.put("chronic", item.chronic)
				.put("favorite", item.favorite)
				.put("snomed_code", item.snoMedCode)
				.put("short_desc", item.shortDesc)
				.put("dx_code", item.dxCode)
				.put("long_desc", item.longDesc);
	}

	/**
	 * A null or empty procedure list gives an empty JSONArray rather than null, so the request
	 * always carries an array.
	 */
	public static JSONArray getCptArrayForPost(ArrayList<CptSearchModel> procedures) throws JSONException {
		JSONArray data = new JSONArray();
		if(ListUtil.isValidList(procedures)) {
			for (CptSearchModel cpt : procedures) {
				data.put(getCptForPost(cpt));
			}
		}
		return data;
	}

	/**
	 * Follows the same pattern as getCptArrayForPost: each ICD is converted by getIcdForPost, and
	 * an invalid list yields an empty array.
	 */
	public static JSONArray getIcdArrayForPost(ArrayList<IcdCodeSearchModel> icdCodeList) throws JSONException {
		JSONArray data = new JSONArray();
		if(ListUtil.isValidList(icdCodeList)) {
			for (IcdCodeSearchModel icd : icdCodeList) {
				data.put(getIcdForPost(icd));
			}
		}
		return data;
	}

	/**
	 * Only the first procedure is wrapped in <b>; every entry, the last included, ends with
	 * Constants.NEW_LINE. An empty list gives an empty Spanned, while a null list fails in the
	 * loop.
	 */
	public static Spanned getCptArrayForList(ArrayList<CptSearchModel> list) {
		String data = "";
		for (CptSearchModel cpt : list) {
			if (data.isEmpty()) {
				data = "<b>" + cpt.cptCode + " - " + cpt.cptDescShort + "</b>" + Constants.NEW_LINE;
			} else {
				data += cpt.cptCode + " - " + cpt.cptDescShort + Constants.NEW_LINE;
			}
		}
		return Html.fromHtml(data);
	}

	/**
	 * Writes "code - short description" for each procedure and puts Constants.NEW_LINE between
	 * entries but not after the last. The last entry is found by comparing its index with size -
	 * 1, so three procedures give two separators.
	 */
	public static String getProceduresWithDashNComma(ArrayList<CptSearchModel> list) {
		StringBuilder procedures = new StringBuilder();
		if(ListUtil.isValidArrayList(list)) {
			for (CptSearchModel mod : list) {
				procedures.append(TextUtils.getValidText(mod.cptCode))
						.append(" - ").append(TextUtils.getValidText(mod.cptDescShort))
						.append(list.indexOf(mod) == list.size() - 1 ? "" : Constants.NEW_LINE);
			}
		}
		return procedures.toString();
	}

	/**
	 * Strips zero text first, then prefixes Constants.COMMA and the label. With label " at the age
	 * of " and data "45" the result is Constants.COMMA + " at the age of 45". Invalid data yields
	 * "", so the segment drops out of the sentence.
	 */
	public static String getLabelValue(String label, String data) {
		data = TextUtils.removeZeroText(data);
		return TextUtils.isValidValues(data) ? Constants.COMMA + label + data : "";
	}

	/**
	 * Reformats a yyyy-MM-dd value to MM/dd/yyyy and, unlike getLabelValue, adds a space after the
	 * comma. It returns "" when the input is invalid or the reformatted result is invalid.
	 */
	public static String getDateLabelValue(String label, String data) {
    	if(TextUtils.isValidValues(data)) {
			String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
					"MM/dd/yyyy", data);
			return TextUtils.isValidValues(date) ? Constants.COMMA + " " + label + date : "";
		}
		return "";
	}

	/**
	 * Builds one HTML sentence starting "Patient"; each helper returns "" for missing data, so
	 * only filled fields appear. With just an ICD code and a reason it reads "Patient presented
	 * with CODE - desc." then Constants.COMMA and " for the following reason: ..." Comments follow
	 * a period and a <br> line break.
	 */
	public static Spanned getSurgicalListText(SurgicalHistory history){
		String data = "Patient" +
				getIcdText(DIAGNOSIS_LABEL, history.icd10Code) +
                getProceduresText(PROCEDURE_LABEL, history.cptProcedure) +
				getDateLabelValue(DATE_SURGERY_LABEL, history.dateSurgery) +
				getLabelValue(AGE_SURGERY_LABEL, history.ageSurgery) +
				getLabelValue(REASON_LABEL, history.reason) +
				getLabelValue(STATUS_LABEL, history.status) +
				getLabelValue(LOCATION_LABEL, history.location) +
				getLabelValue(ORDER_PROVIDER_LABEL, history.orderingProviderName) +
				getLabelValue(RENDER_PROVIDER_LABEL, history.renderingProviderName) +
				(TextUtils.isValidValues(history.comments) ? "." + "<br>" + COMMENT_LABEL + history.comments : "");

		return Html.fromHtml(data);
	}

	/**
	 * keyPos chooses which entry of icdCodeList is described, so the list must be non-null and
	 * hold that position. The stay segment appears only if getValidText(stayValue) is valid, e.g.
	 * Constants.COMMA + " Patient  was in hospital for 3 Days". The discharge label is chosen by
	 * the raw stayValue: " and was discharged on " when it is valid, otherwise "was discharged
	 * on".
	 */
	public static Spanned getHospitalListText(HospitalizationHistory history, int keyPos){
		String data = "Patient was admitted" +
				(TextUtils.isValidValues(history.location) ? HOSPITAL_LABEL + history.location : "") +
				getDateLabelValue(ADMISSION_LABEL, history.admission) +
				getProceduresText(PRO_LABEL, history.cptProcedure) +
				getIcdText(DIAGNOSE_LABEL, history.icdCodeList.get(keyPos)) +
				(TextUtils.isValidValues(history.reason) ? RES_LABEL + history.reason : "") +
				getLabelValue(SURGERY_LENGTH_LABEL, TextUtils.isValidValues(getValidText(history.stayValue)) ?
						" was in hospital for " + history.stayValue + " " + history.stayUnit : "") +
				getDateLabelValue(TextUtils.isValidValues(history.stayValue) ? DISCHARGE_LABEL : "was discharged on", history.discharge) +
				(TextUtils.isValidValues(history.comments) ? "." + "<br>" + COMMENT_LABEL + history.comments : "");

		return Html.fromHtml(data);
	}

	// Builds "<label>A, B and C" from the procedure list; empty when there are none.
	private static String getProceduresText(String procedure, ArrayList<CptSearchModel> cptProcedure) {
		String procedures = "";
		if (cptProcedure != null && !cptProcedure.isEmpty()) {
			procedures = procedure;
			int size = cptProcedure.size();
			for (int i = 0; i < size; i++) {
				CptSearchModel procedureModel = cptProcedure.get(i);
				// The last item gets " and " only when it is not also the first, so two procedures
				// read "A and B" and a single one reads just "A".
				if (i > 0 && i == size - 1) {
					procedures +=
							" and " + getCptText(procedureModel);
				} else {
					procedures +=
							(i > 0 ? ", " : "") + getCptText(procedureModel);
				}
			}
		}
		return procedures;
	}
 
	/**
	 * Each part passes through TextUtils.getValidText before the " - " join used by every
	 * procedure segment.
	 */
	private static String getCptText(CptSearchModel model) {
    	return TextUtils.getValidText(model.cptCode) + " - " + TextUtils.getValidText(model.cptDescShort);
	}

	/**
	 * Returns "" unless a valid code exists. The trailing period ends the diagnosis clause, which
	 * is why the segments after it begin with a comma or a space.
	 */
	private static String getIcdText(String label, IcdCodeSearchModel icdCodeModel) {
    	if(icdCodeModel != null && TextUtils.isValidValues(icdCodeModel.code)) {
			return label + TextUtils.getValidText(icdCodeModel.code) +
                    " - " + TextUtils.getValidText(icdCodeModel.shortDesc) + ".";
		}
    	return "";
	}

	/**
	 * Switches the diagnosis field from search mode to selected mode: the autocomplete input is
	 * cleared and hidden, and the chosen name is shown over several lines under a starred
	 * "Diagnosis" title. The cross button undoes this: it sends null to the listener and brings
	 * back the search input.
	 */
	public static void setAccountLayoutData(final AQuery mAQuery, AutoCompleteTextView mToAutoCompleteTv,
												String name, final SetDiseaseListener listener) {
		mAQuery.id(R.id.toAutoCompleteTv).text("").gone();
		mAQuery.id(mToAutoCompleteTv).text("");
		mAQuery.id(R.id.imgSearchedProvider).gone();
		mAQuery.id(R.id.tvSearchedProviderRole).gone();
		mAQuery.id(R.id.autocompleteViewLayout).visible();
		mAQuery.id(R.id.autoCompleteTitleTv).text(TextUtils.getTextWithRedStar("Diagnosis")).visible();
		TextView tv = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
		// getFormatTextNA handles an empty name, and setSingleLine(false) lets long ICD
		// descriptions wrap instead of being cut.
		tv.setText(TextUtils.getFormatTextNA(name));
		tv.setSingleLine(false);
		mAQuery.id(R.id.imgCrossProvider).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null) {
					listener.setDisease(null);
				}
				mAQuery.id(R.id.toAutoCompleteTv).visible();
				mAQuery.id(R.id.autocompleteViewLayout).gone();
			}
		});
	}

	/**
	 * Wires the diagnosis autocomplete. The ICD search URL is formatted with the user's token, and
	 * each reply is parsed by getIcdCodeData(response, true). Picking a suggestion passes its
	 * IcdCodeSearchModel to the listener, switches to the selected view through
	 * setAccountLayoutData and hides the keyboard.
	 */
	public static void setDiseaseSearchLayout(FragmentActivity act,
													 final AQuery mAQuery, final SetDiseaseListener listener) {
		final AutoCompleteTextView mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(
				mAQuery, R.id.toAutoCompleteTv, "Diagnosis", true);
		AutoCompleteAdapterUtil mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
		mAutoCompleteAdapterUtil.setParams(act, mAQuery,
				String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken()),
				R.id.toAutoCompleteTv, new AutoCompleteResponseListener() {
					@Override
					public void serviceResponse(String response, AutoCompleteDataListener callback) {
						callback.setRequiredData(getIcdCodeData(response, true));
					}
				});
		mToAutoCompleteTv.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());
		mToAutoCompleteTv.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
			AutoCompleteObject mAutoCompleteObject = (AutoCompleteObject) arg0.getItemAtPosition(arg2);
			// Assumes every suggestion's itemData is an IcdCodeSearchModel, which holds because
			// the adapter's data comes only from getIcdCodeData.
			final IcdCodeSearchModel mProvider = (IcdCodeSearchModel) mAutoCompleteObject.itemData;
			if(listener != null) {
				listener.setDisease(mProvider);
			}

			setAccountLayoutData(mAQuery, mToAutoCompleteTv,
					mAutoCompleteObject.name + "", listener);
			KeyBoardUtil.hideKeyboard(mToAutoCompleteTv);
		});
	}

	/**
	 * Builds the display rows for a surgical history. An unremarkable header becomes one message
	 * row instead of the data; otherwise all rows are copied. A footer row with comments and
	 * update info is added whenever a header exists, so a header with two rows yields three items,
	 * the last flagged isFooter. Null input yields an empty list.
	 */
	public static ArrayList<SurgicalHistory> getSurgicalHistoryData(SurgicalHistoryData histories) {
		ArrayList<SurgicalHistory> surgicalHistories = new ArrayList<>();
		if(histories != null) {
			if(histories.history != null && histories.history.unremarkable) {
				SurgicalHistory surgicalHistory = new SurgicalHistory();
				surgicalHistory.message = histories.history.unremarkableMessage;
				surgicalHistories.add(surgicalHistory);
			} else if(ListUtil.isValidList(histories.surgicalListData)) {
				surgicalHistories.addAll(histories.surgicalListData);
			}
			if(histories.history != null) {
				SurgicalHistory surgicalHistory = new SurgicalHistory();
				surgicalHistory.overallComents = histories.history.comments;
				surgicalHistory.updated = histories.history.updated;
				surgicalHistory.footerUpdatedBy = histories.history.updatedByName;
				surgicalHistory.isFooter = true;
				surgicalHistories.add(surgicalHistory);
			}
		}
		return surgicalHistories;
	}

	/**
	 * Copies the family-planning rows as they are; unlike the other builders it adds no
	 * unremarkable message and no footer.
	 */
	public static ArrayList<FamilyPlanningHistoryModel.Data> getFamilyPlanningHistoryData(FamilyPlanningHistoryData histories) {
		ArrayList<FamilyPlanningHistoryModel.Data> familyPlanningHistories = new ArrayList<>();
		if((histories != null && ListUtil.isValidList(histories.familyPlanningHistoryList))) {
			familyPlanningHistories.addAll(histories.familyPlanningHistoryList);
		}
		return familyPlanningHistories;
	}

	/**
	 * Same layout as getSurgicalHistoryData: a message row when unremarkable, otherwise the rows,
	 * then a footer row flagged isFooter whenever a header exists.
	 */
	public static ArrayList<HospitalizationHistory> getHospitalizationDataForAWVSummary(HospitalHistoryData histories) {
		ArrayList<HospitalizationHistory> hospitalHistories = new ArrayList<>();
		if(histories != null) {
			if(histories.history != null && histories.history.unremarkable) {
				HospitalizationHistory model = new HospitalizationHistory();
				model.message = histories.history.unremarkableMessage;
				hospitalHistories.add(model);
			} else if(ListUtil.isValidList(histories.hospitalizationHistories)) {
				hospitalHistories.addAll(histories.hospitalizationHistories);
			}
			if(histories.history != null) {
				HospitalizationHistory model = new HospitalizationHistory();
				model.overallComents = histories.history.comments;
				model.updated = histories.history.updated;
				model.footerUpdatedBy = histories.history.updatedByName;
				model.isFooter = true;
				hospitalHistories.add(model);
			}
		}
		return hospitalHistories;
	}

	/**
	 * Same layout again; the footer writes the header's updated value into both updated and
	 * updatedDate and is marked with isFooterView instead of isFooter.
	 */
	public static ArrayList<MedicalHistory> getMedicalHistoryDataForAWVSummary(MedicalHistoryData histories) {
		ArrayList<MedicalHistory> medicalHistories = new ArrayList<>();
		if(histories != null) {
			if(histories.history != null && histories.history.unremarkable) {
				MedicalHistory medicalHistory = new MedicalHistory();
				medicalHistory.message = histories.history.unremarkableMessage;
				medicalHistories.add(medicalHistory);
			} else if(ListUtil.isValidList(histories.medicalHistoryData)) {
				medicalHistories.addAll(histories.medicalHistoryData);
			}
			if(histories.history != null) {
				MedicalHistory medicalHistory = new MedicalHistory();
				medicalHistory.overallComments = histories.history.comments;
				medicalHistory.updated = histories.history.updated;
				medicalHistory.updatedDate = histories.history.updated;
				medicalHistory.updatedByName = histories.history.updatedByName;
				medicalHistory.isFooterView = true;
				medicalHistories.add(medicalHistory);
			}
		}
		return medicalHistories;
	}

	/**
	 * Same message-or-rows then footer layout for OBGYN, using isFooterView on the footer.
	 */
	public static ArrayList<OBGynHistory> getOBGynHistoryDataForAWVSummary(OBGynHistoryData histories) {
		ArrayList<OBGynHistory> obgynHistories = new ArrayList<>();
		if(histories != null) {
			if(histories.history != null && histories.history.unremarkable) {
				OBGynHistory obGynHistory = new OBGynHistory();
				obGynHistory.message = histories.history.unremarkableMessage;
				obgynHistories.add(obGynHistory);
			} else if(ListUtil.isValidList(histories.obgynHistoryList)) {
				obgynHistories.addAll(histories.obgynHistoryList);
			}
			if(histories.history != null) {
				OBGynHistory obGynHistory = new OBGynHistory();
				obGynHistory.overallComments = histories.history.comments;
				obGynHistory.updated = histories.history.updated;
				obGynHistory.updatedByName = histories.history.updatedByName;
				obGynHistory.isFooterView = true;
				obgynHistories.add(obGynHistory);
			}
		}
		return obgynHistories;
	}

	/**
	 * Family planning is read from FamilyPlanningHistoryModel's cached response and wrapped in new
	 * data; every other key is looked up in NoteHistoryModel. badgeCount is 1 when the key appears
	 * in ids and 0 otherwise.
	 */
	public static HistorySection getSectionData(String sectionTitle, String key, String ids) {
		HistorySection section = new HistorySection();
		section.groupTitle = sectionTitle;
		if(TextUtils.areTwoStringEqualIgnoreCase(key, FAMILY_PLANNING_KEY)) {
			FamilyPlanningHistoryData data = new FamilyPlanningHistoryData();
			data.familyPlanningHistoryList = FamilyPlanningHistoryModel.getInstance().response.data;
			section.childItemData = data;
		} else {
			section.childItemData = NoteHistoryModel.getInstance().getHistory(key);
		}
		section.badgeCount = containKey(key, ids);
		section.key = key;
		return section;
	}

	/**
	 * A plain substring test: with ids "social_history,medical_history", the key "medical_history"
	 * gives 1. Empty or invalid ids always give 0.
	 */
	private static int containKey(String key, String ids) {
		return TextUtils.isTextValid(ids) && ids.contains(key) ? 1 : 0;
	}

	/**
	 * Display names of social-history categories. They are non-final statics, so any code can
	 * reassign them.
	 */
	public static class SocialHistoryTypes {
		public static String occupation = "Occupation";
		public static String alcohol = "Alcohol";
		public static String tobacco = "Tobacco";
		public static String drug = "Drug";
		public static String caffineIntake = "Caffeine Intake";
		public static String housing = "Housing";
		public static String sleep = "Sleep";
		public static String exercise = "Exercise";
		public static String sexual = "Sexual";
	}
}

/*
 * Shows a form for a patient's obstetric past medical history and sends it to the server as a new
 * record or as an update of an existing one. The form has one row per condition, each with
 * personal and family flags and details, plus nine numeric fields for tobacco, alcohol and drug
 * use. The record passed to getInstance sets the mode: null means add, and non-null means edit,
 * which fills the form and reuses the record's id. onCreate reads the arguments and creates the
 * service, onViewCreated builds the rows and then fills the inputs, and the save button gathers
 * everything into one JSON object. Condition rows are held by OBPastMedicalLayoutUtil, looked up
 * by title on save and released in onDestroyView.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.Util.OBPastMedicalLayoutUtil;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

/**
 * Keeps the nine usage inputs and the record being edited. Condition rows are not fields here:
 * they are reached only through static calls on OBPastMedicalLayoutUtil, keyed by form title.
 */
public class AddOBPastMedicalFragment extends BaseFragment {
    
    /**
     * Created in onCreate only when an activity is available. The save action uses it to post the
     * assembled JSON object.
     */
    private HistoryService mHistoryService;

    /**
     * The nine usage inputs are assigned in initViews and read by populateDataForEdit and by the
     * save method. They stay null until onViewCreated has run with a valid activity.
     */
    private EditText mTobaccoPrePregEdt;
    private EditText mTobaccoPregEdt;
    private EditText mTobaccoUsageEdt;
    private EditText mAlcoholPrePregEdt;
    private EditText mAlcoholPregEdt;
    private EditText mAlcoholUsageEdt;
    private EditText mDrugPrePregEdt;
    private EditText mDrugPregEdt;
    private EditText mDrugUsageEdt;
    
    /**
     * The only key used both to store and to read the record. If getInstance and onCreate used
     * different strings, the record would be lost and the screen would open in add mode.
     */
    private final static String PASS_OBJECT_KEY = "pass_object_key";
    
    /**
     * Record being edited, or null in add mode. It sets the button label, the id sent on save,
     * whether the usage inputs are pre-filled, and the data each condition row is built from.
     */
    private OBPastMedicalHistoryModel.PastMedical mPastMedical;

    /**
     * Factory that puts the arguments in a Bundle so the framework can restore them when it
     * recreates the fragment. The record goes through putSerializable, so it must be Serializable.
     * The direction is stored under its own literal key and is not read anywhere in this class.
     */
    public static AddOBPastMedicalFragment getInstance(String direction, OBPastMedicalHistoryModel.PastMedical pastMedical) {
        AddOBPastMedicalFragment fragment = new AddOBPastMedicalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putSerializable(PASS_OBJECT_KEY, pastMedical);
        // Arguments must be set before the fragment is attached; onCreate reads them back from
        // getArguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record is read only when isValidArgs passes. Otherwise mPastMedical stays null and
        // the whole screen behaves as add mode.
        if (isValidArgs()) {
            mPastMedical = (OBPastMedicalHistoryModel.PastMedical) getArguments().getSerializable(PASS_OBJECT_KEY);
        }
        if (isValidAct()) {
            // The service is built from the hosting activity. If no valid activity exists at this
            // point it is never created.
            mHistoryService = new HistoryService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ob_past_medical, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Everything below needs the activity. Without it no inputs are assigned and the buttons
        // get no click handlers.
        if (isValidAct()) {
            // AQuery is scoped to this fragment's view, so the R.id lookups in initViews find
            // views in this layout only.
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // Must run after initViews, because it writes into the EditTexts that initViews
            // assigns.
            populateDataForEdit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than once in onCreate, so the title is applied again each time the
        // fragment becomes visible.
        setTitleBarBelowText("Add Past Medical");
    }

    private void initViews() {


        // Section headers are set in code rather than taken from the layout.
        setTVText(R.id.tv_head_conditions, "Conditions", mAQuery);
        setTVText(R.id.tv_head_addictions, "Addictions", mAQuery);

        // Runs before any condition row is built. The rows built next are the ones the save method
        // later looks up by title alone.
        OBPastMedicalLayoutUtil.resetView(mAQuery);

        // Each call builds one condition row from the record being edited (null in add mode) and a
        // form title. getMedicalModel uses the same title as its key on save, so a row added here
        // also needs its own block in addOBPastMedicalHistory to be sent.
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.DRUG_ALLERGY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.FOOD_ALLERGY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.NEUROLOGIC_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.THYROID_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.BREAST_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.PULMONARY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.HEART_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.HYPERTENSION_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.CANCER_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.HEMATOLOGIC_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.ANEMIA_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.GASTRO_DIS_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.PAST_OB_HEPATITIS_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.KIDNEY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.DEEP_VAIN_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.DIABETES_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.GESTATIONAL_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.AUTOIMMUNE_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.DERMATOLOGIC_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.OPERATIONS_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.GYN_SURGERY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.ANESTHETIC_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.BLOOD_TRANS_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.INFERTILITY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.IVF_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.ABNORMAL_PAP_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.STIS_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.PSYCHIATRIC_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.DEPRESSION_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.TRAUMA_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.ANES_COMP_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.POLY_OVARY_TITLE));
        OBPastMedicalLayoutUtil.setPastMedicalLayout(getAct(), mAQuery, OBPastMedicalLayoutUtil.getModelForLayout(mPastMedical, OBGynUtil.FormsTitles.OTHERS_TITLE));

        // The hint text gives the unit: amount per day before pregnancy, amount per day during
        // pregnancy, then years of use. The same three inputs repeat below for alcohol and for
        // drugs.
        mTobaccoPrePregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.pre_preg_tobacco_edt, 0, false);
        mTobaccoPregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.preg_tobacco_edt, 0, false);
        mTobaccoUsageEdt = Util.getNumberFloatingInput(mAQuery, "Enter number of years", R.id.tobacco_usage_edt, 0, false);

        mAlcoholPrePregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.pre_preg_alcohol_edt, 0, false);
        mAlcoholPregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.preg_alcohol_edt, 0, false);
        mAlcoholUsageEdt = Util.getNumberFloatingInput(mAQuery, "Enter number of years", R.id.alcohol_usage_edt, 0, false);

        mDrugPrePregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.pre_preg_drug_edt, 0, false);
        mDrugPregEdt = Util.getNumberFloatingInput(mAQuery, "Enter amount per day", R.id.preg_drug_edt, 0, false);
        mDrugUsageEdt = Util.getNumberFloatingInput(mAQuery, "Enter number of years", R.id.drug_usage_edt, 0, false);

        // The label follows the mode, for example a null record gives Save and an existing one
        // gives Update. Both labels run the same save method, which tells the two cases apart only
        // by the id it sends.
        String buttonText  = mPastMedical == null ? "Save" : "Update";
        // Nothing is validated before sending. Empty inputs and unchecked rows are submitted as
        // they are.
        mAQuery.id(R.id.btnSave).text(buttonText).clicked(v -> addOBPastMedicalHistory());
        // Cancel leaves the screen without sending anything.
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBackDefault());
    }
    
    private void populateDataForEdit() {
        // Only the nine usage inputs are filled here. The condition rows were already built from
        // the same record in initViews.
        if (mPastMedical != null) {
            mTobaccoPrePregEdt.setText(mPastMedical.tobaccoPrePregnancy);
            mTobaccoPregEdt.setText(mPastMedical.tobaccoPregnancy);
            mTobaccoUsageEdt.setText(mPastMedical.tobaccoUsagePeriod);

            mAlcoholPrePregEdt.setText(mPastMedical.alcoholPrePregnancy);
            mAlcoholPregEdt.setText(mPastMedical.alcoholPregnancy);
            mAlcoholUsageEdt.setText(mPastMedical.alcoholUsagePeriod);

            // The drug inputs read the drugs-prefixed fields of the record, matching the drugs
            // keys used on save.
            mDrugPrePregEdt.setText(mPastMedical.drugsPrePregnancy);
            mDrugPregEdt.setText(mPastMedical.drugsPregnancy);
            mDrugUsageEdt.setText(mPastMedical.drugsUsagePeriod);
        }
    }
    
    /**
     * Gathers the whole form into one flat JSON object and posts it. For each condition it writes
     * the keys section_personal, section_family and section_details, then the nine usage keys. The
     * request is sent even if building the object fails partway.
     */
    private void addOBPastMedicalHistory() {
        JSONObject object = new JSONObject();

        try {
            // pid is the current patient held by the AppData singleton, not a value taken from the
            // record, so an edit is always sent under the current patient.
            object.put("pid", AppData.getInstance().getPatPid());
            // Edit mode sends the record's id and add mode sends NONE. The same service call is
            // made in both cases.
            object.put("id", mPastMedical != null ? mPastMedical.id : NONE);

            // The row is found only by its title. A null result means no row was registered under
            // that title.
            OBPastMedicalLayoutUtil.PastMedicalLayoutModel drugAllergyModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.DRUG_ALLERGY_TITLE);
            // When no row exists for a title, all three of its keys are left out of the JSON
            // rather than sent as empty values.
            if (drugAllergyModel != null) {
                object.put("drug_allergy_personal", drugAllergyModel.isPersonalChecked);
                object.put("drug_allergy_family", drugAllergyModel.isFamilyChecked);
                // Details are sent as stored on the row model, without trimming or checking for
                // empty text.
                object.put("drug_allergy_details", drugAllergyModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel foodAllergyModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.FOOD_ALLERGY_TITLE);
            if (foodAllergyModel != null) {
                object.put("food_allergy_personal", foodAllergyModel.isPersonalChecked);
                object.put("food_allergy_family", foodAllergyModel.isFamilyChecked);
                object.put("food_allergy_details", foodAllergyModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel neurologicModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.NEUROLOGIC_TITLE);
            if (neurologicModel != null) {
                object.put("neurologic_personal", neurologicModel.isPersonalChecked);
                object.put("neurologic_family", neurologicModel.isFamilyChecked);
                object.put("neurologic_details", neurologicModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel thyroidModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.THYROID_TITLE);
            if (thyroidModel != null) {
                object.put("thyroid_personal", thyroidModel.isPersonalChecked);
                object.put("thyroid_family", thyroidModel.isFamilyChecked);
                object.put("thyroid_details", thyroidModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel breastModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.BREAST_TITLE);
            if (breastModel != null) {
                object.put("breast_personal", breastModel.isPersonalChecked);
                object.put("breast_family", breastModel.isFamilyChecked);
                object.put("breast_details", breastModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel pulmonaryModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.PULMONARY_TITLE);
            if (pulmonaryModel != null) {
                object.put("pulmonary_personal", pulmonaryModel.isPersonalChecked);
                object.put("pulmonary_family", pulmonaryModel.isFamilyChecked);
                object.put("pulmonary_details", pulmonaryModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel heartModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.HEART_TITLE);
            if (heartModel != null) {
                object.put("heart_personal", heartModel.isPersonalChecked);
                object.put("heart_family", heartModel.isFamilyChecked);
                object.put("heart_details", heartModel.details);
            }

            // Every block follows the same pattern: key prefix, then _personal, _family and
            // _details, read from the row registered for that title.
            OBPastMedicalLayoutUtil.PastMedicalLayoutModel hypertensionModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.HYPERTENSION_TITLE);
            if (hypertensionModel != null) {
                object.put("hypertension_personal", hypertensionModel.isPersonalChecked);
                object.put("hypertension_family", hypertensionModel.isFamilyChecked);
                object.put("hypertension_details", hypertensionModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel cancerModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.CANCER_TITLE);
            if (cancerModel != null) {
                object.put("cancer_personal", cancerModel.isPersonalChecked);
                object.put("cancer_family", cancerModel.isFamilyChecked);
                object.put("cancer_details", cancerModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel hematologicModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.HEMATOLOGIC_TITLE);
            if (hematologicModel != null) {
                object.put("hematologic_personal", hematologicModel.isPersonalChecked);
                object.put("hematologic_family", hematologicModel.isFamilyChecked);
                object.put("hematologic_details", hematologicModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel anemiaModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.ANEMIA_TITLE);
            if (anemiaModel != null) {
                object.put("anemia_personal", anemiaModel.isPersonalChecked);
                object.put("anemia_family", anemiaModel.isFamilyChecked);
                object.put("anemia_details", anemiaModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel gastroDisModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.GASTRO_DIS_TITLE);
            if (gastroDisModel != null) {
                object.put("gastro_dis_personal", gastroDisModel.isPersonalChecked);
                object.put("gastro_dis_family", gastroDisModel.isFamilyChecked);
                object.put("gastro_dis_details", gastroDisModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel hepatitisModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.HEPATITIS_TITLE);
            if (hepatitisModel != null) {
                object.put("hepatitis_personal", hepatitisModel.isPersonalChecked);
                object.put("hepatitis_family", hepatitisModel.isFamilyChecked);
                object.put("hepatitis_details", hepatitisModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel kidneyModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.KIDNEY_TITLE);
            if (kidneyModel != null) {
                object.put("kidney_personal", kidneyModel.isPersonalChecked);
                object.put("kidney_family", kidneyModel.isFamilyChecked);
                object.put("kidney_details", kidneyModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel deepVainModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.DEEP_VAIN_TITLE);
            if (deepVainModel != null) {
                object.put("deep_vain_personal", deepVainModel.isPersonalChecked);
                object.put("deep_vain_family", deepVainModel.isFamilyChecked);
                object.put("deep_vain_details", deepVainModel.details);
            }

            // Lookups run in the same order as the rows are built in initViews, which keeps the
            // JSON keys in screen order.
            OBPastMedicalLayoutUtil.PastMedicalLayoutModel diabetesModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.DIABETES_TITLE);
            if (diabetesModel != null) {
                object.put("diabetes_personal", diabetesModel.isPersonalChecked);
                object.put("diabetes_family", diabetesModel.isFamilyChecked);
                object.put("diabetes_details", diabetesModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel gestationalModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.GESTATIONAL_TITLE);
            if (gestationalModel != null) {
                object.put("gestational_personal", gestationalModel.isPersonalChecked);
                object.put("gestational_family", gestationalModel.isFamilyChecked);
                object.put("gestational_details", gestationalModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel autoimmuneModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.AUTOIMMUNE_TITLE);
            if (autoimmuneModel != null) {
                object.put("autoimmune_personal", autoimmuneModel.isPersonalChecked);
                object.put("autoimmune_family", autoimmuneModel.isFamilyChecked);
                object.put("autoimmune_details", autoimmuneModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel dermatologicModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.DERMATOLOGIC_TITLE);
            if (dermatologicModel != null) {
                object.put("dermatologic_personal", dermatologicModel.isPersonalChecked);
                object.put("dermatologic_family", dermatologicModel.isFamilyChecked);
                object.put("dermatologic_details", dermatologicModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel operationsModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.OPERATIONS_TITLE);
            if (operationsModel != null) {
                object.put("operations_personal", operationsModel.isPersonalChecked);
                object.put("operations_family", operationsModel.isFamilyChecked);
                object.put("operations_details", operationsModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel gynSurgeryModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.GYN_SURGERY_TITLE);
            if (gynSurgeryModel != null) {
                object.put("gyn_surgery_personal", gynSurgeryModel.isPersonalChecked);
                object.put("gyn_surgery_family", gynSurgeryModel.isFamilyChecked);
                object.put("gyn_surgery_details", gynSurgeryModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel anestheticModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.ANESTHETIC_TITLE);
            if (anestheticModel != null) {
                object.put("anesthetic_personal", anestheticModel.isPersonalChecked);
                object.put("anesthetic_family", anestheticModel.isFamilyChecked);
                object.put("anesthetic_details", anestheticModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel bloodTransModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.BLOOD_TRANS_TITLE);
            if (bloodTransModel != null) {
                object.put("blood_trans_personal", bloodTransModel.isPersonalChecked);
                object.put("blood_trans_family", bloodTransModel.isFamilyChecked);
                object.put("blood_trans_details", bloodTransModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel infertilityModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.INFERTILITY_TITLE);
            if (infertilityModel != null) {
                object.put("infertility_personal", infertilityModel.isPersonalChecked);
                object.put("infertility_family", infertilityModel.isFamilyChecked);
                object.put("infertility_details", infertilityModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel ivfModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.IVF_TITLE);
            if (ivfModel != null) {
                object.put("ivf_personal", ivfModel.isPersonalChecked);
                object.put("ivf_family", ivfModel.isFamilyChecked);
                object.put("ivf_details", ivfModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel abnormalPapModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.ABNORMAL_PAP_TITLE);
            if (abnormalPapModel != null) {
                object.put("abnormal_pap_personal", abnormalPapModel.isPersonalChecked);
                object.put("abnormal_pap_family", abnormalPapModel.isFamilyChecked);
                object.put("abnormal_pap_details", abnormalPapModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel stisModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.STIS_TITLE);
            if (stisModel != null) {
                object.put("stis_personal", stisModel.isPersonalChecked);
                object.put("stis_family", stisModel.isFamilyChecked);
                object.put("stis_details", stisModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel psychiatricModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.PSYCHIATRIC_TITLE);
            if (psychiatricModel != null) {
                object.put("psychiatric_personal", psychiatricModel.isPersonalChecked);
                object.put("psychiatric_family", psychiatricModel.isFamilyChecked);
                object.put("psychiatric_details", psychiatricModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel depressionModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.DEPRESSION_TITLE);
            if (depressionModel != null) {
                object.put("depression_personal", depressionModel.isPersonalChecked);
                object.put("depression_family", depressionModel.isFamilyChecked);
                object.put("depression_details", depressionModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel traumaModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.TRAUMA_TITLE);
            if (traumaModel != null) {
                object.put("trauma_personal", traumaModel.isPersonalChecked);
                object.put("trauma_family", traumaModel.isFamilyChecked);
                object.put("trauma_details", traumaModel.details);
            }

            OBPastMedicalLayoutUtil.PastMedicalLayoutModel anesCompModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.ANES_COMP_TITLE);
            if (anesCompModel != null) {
                object.put("anes_comp_personal", anesCompModel.isPersonalChecked);
                object.put("anes_comp_family", anesCompModel.isFamilyChecked);
                object.put("anes_comp_details", anesCompModel.details);
            }

            // The key prefix here is shortened to poly_ovary, as the server receives it.
            OBPastMedicalLayoutUtil.PastMedicalLayoutModel polyOvaryModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.POLY_OVARY_TITLE);
            if (polyOvaryModel != null) {
                object.put("poly_ovary_personal", polyOvaryModel.isPersonalChecked);
                object.put("poly_ovary_family", polyOvaryModel.isFamilyChecked);
                object.put("poly_ovary_details", polyOvaryModel.details);
            }

            // The Others row sends its keys with the singular prefix other, not the plural used in
            // the title constant's name.
            OBPastMedicalLayoutUtil.PastMedicalLayoutModel othersModel = OBPastMedicalLayoutUtil.getMedicalModel(OBGynUtil.FormsTitles.OTHERS_TITLE);
            if (othersModel != null) {
                object.put("other_personal", othersModel.isPersonalChecked);
                object.put("other_family", othersModel.isFamilyChecked);
                object.put("other_details", othersModel.details);
            }

            // Usage values are read as text through TextUtils.getFieldText and sent without any
            // numeric parsing, so an empty input goes out as whatever text that helper returns.
            object.put("tobacco_pre_pregnancy", TextUtils.getFieldText(mTobaccoPrePregEdt));
            object.put("tobacco_pregnancy", TextUtils.getFieldText(mTobaccoPregEdt));
            object.put("tobacco_usage_period", TextUtils.getFieldText(mTobaccoUsageEdt));
            object.put("alcohol_pre_pregnancy", TextUtils.getFieldText(mAlcoholPrePregEdt));
            object.put("alcohol_pregnancy", TextUtils.getFieldText(mAlcoholPregEdt));
            object.put("alcohol_usage_period", TextUtils.getFieldText(mAlcoholUsageEdt));
            object.put("drugs_pre_pregnancy", TextUtils.getFieldText(mDrugPrePregEdt));
            object.put("drugs_pregnancy", TextUtils.getFieldText(mDrugPregEdt));
            object.put("drugs_usage_period", TextUtils.getFieldText(mDrugUsageEdt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // CallBack finds the result handler by the method name string, so
        // addOBPastMedicalHistoryCallback must keep that exact name and stay public.
        mHistoryService.addOBPastMedical(object, new CallBack(this, "addOBPastMedicalHistoryCallback"), true);
    }
    
    // Invoked by CallBack through its method name
    public void addOBPastMedicalHistoryCallback(Object caller, Object model) {
        // The response is cast to GeneralModel, so any other object type fails here. It is stored
        // in the singleton before the message and the code check below, which take no arguments of
        // their own.
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The toast appears whether or not the save succeeded.
        showToast(Constants.getGeneralMsg());
        // Only a valid result code closes the screen. On failure the form stays open with the
        // entered data, so the user can try again.
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }
    
    private String getBoolParam(boolean value) {
        return value ? "1" : "0";
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Hands keyboard handling to the base class and passes the bottom button bar as the view
        // it works on.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the row state that OBPastMedicalLayoutUtil holds for this view. getMedicalModel
        // reads that state by title alone, without a view reference, so it must not outlive the
        // view.
        OBPastMedicalLayoutUtil.onDestroyView();
    }
}

/*
 * Fragment form that adds a new genetic screening record for the current patient, or edits an
 * existing one, and posts it to the server. getInstance stores an optional existing record in the
 * arguments. onCreate reads that record back and creates the HistoryService. onViewCreated builds
 * the AQuery, and initViews sets up ten risk-factor sections through RiskFactorLayoutUtil, six
 * yes/no exposure groups with detail fields, and a comments field; populateDataForEdit then fills
 * them from the record. Save reads the section models back by title from RiskFactorLayoutUtil and
 * combines them with the widgets into one JSON object. The result returns through
 * addGeneticScreeningCallback, and RiskFactorLayoutUtil's shared state is set up in initViews and
 * released in onDestroyView.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.Util.RiskFactorLayoutUtil;
import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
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

public class AddGeneticScreeningFragment extends BaseFragment {

    /**
     * Bundle key for the record being edited; getInstance writes it and onCreate reads it back, so
     * both must use this same constant.
     */
    private static final String PASS_OBJECT_KEY = "pass_object_key";

    /**
     * Only created in onCreate when the activity is valid, yet addGeneticScreening calls it
     * without a null check.
     */
    private HistoryService mHistoryService;

    /**
     * Record being edited, or null when the form adds a new entry; null makes populateDataForEdit
     * do nothing and sends NONE as the "id".
     */
    private GeneticScreeningHistoryModel.GeneticScreening mGeneticScreening;

    /**
     * The six radio groups pair by topic with the six detail fields below them; getRadioGrpValue
     * tells them apart by comparing object identity against these fields.
     */
    private RadioGroup mPrescriptionRdGrp;
    private RadioGroup mMedicationRdGrp;
    private RadioGroup mAlcoholRdGrp;
    private RadioGroup mDrugsRdGrp;
    private RadioGroup mMaternalDiabetesRdGrp;
    private RadioGroup mUterineRdGrp;
    private EditText mPrescriptionEdt;
    private EditText mMedicationEdt;
    private EditText mAlcoholEdt;
    private EditText mDrugsEdt;
    private EditText mMaternalDiabetesEdt;
    private EditText mUterineEdt;
    private EditText mCommentsEdt;

    /**
     * Android needs a public no-argument constructor to recreate the fragment, so any data must go
     * through getInstance and the arguments bundle instead.
     */
    public AddGeneticScreeningFragment() {
    }

    /**
     * Pass null for geneticScreening to open an empty add form. The record is put into the bundle
     * as a Serializable so it survives recreation of the fragment. The direction string goes under
     * "direction_key", which this class never reads back.
     */
    public static AddGeneticScreeningFragment getInstance(String direction, GeneticScreeningHistoryModel.GeneticScreening geneticScreening) {
        AddGeneticScreeningFragment frag = new AddGeneticScreeningFragment();

        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putSerializable(PASS_OBJECT_KEY, geneticScreening);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments fail isValidArgs, the record stays null and the screen behaves as an
        // add form even when a record was passed.
        if (isValidArgs()) {
            mGeneticScreening = (GeneticScreeningHistoryModel.GeneticScreening) getArguments().getSerializable(PASS_OBJECT_KEY);
        }

        // Without a valid activity no service is created, and a later save would fail on the null
        // field.
        if (isValidAct()) {
            mHistoryService = new HistoryService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_genetic_screening, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before populateDataForEdit, because the latter dereferences the radio
        // group and edit text fields that initViews assigns.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            populateDataForEdit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than once at creation, so the title comes back every time the
        // fragment becomes visible again, for example after returning from another screen.
        setTitleBarBelowText("Add Genetic Screening");
    }

    private void initViews() {

        // Called before any section is built, so the layout helper starts from its own state for
        // this screen before the ten setRiskFactorLayout calls below.
        RiskFactorLayoutUtil.restView(mAQuery);

        setFormHeadings();

        // Each call builds one section from the record and a title. The title is also the key that
        // addGeneticScreening passes to getRiskFactorModel, so a section added or removed here
        // needs a matching block there.
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.CONGENITAL_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.NEURAL_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.HEMOGLOBIN_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.CYSTIC_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.CHROMOSOME_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.TAY_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.HEMOPHILIA_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.INTELLECTUAL_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.RECURRENT_TITLE));
        RiskFactorLayoutUtil.setRiskFactorLayout(getAct(), mAQuery, RiskFactorLayoutUtil.getModelForLayout(mGeneticScreening, OBGynUtil.FormsTitles.STRUCTURAL_TITLE));


        // getRadioGrp casts the view, so each of these ids must be a RadioGroup in
        // fragment_genetic_screening.
        mPrescriptionRdGrp = getRadioGrp(R.id.rd_grp_prescription);
        mMedicationRdGrp = getRadioGrp(R.id.rd_grp_medication);
        mAlcoholRdGrp = getRadioGrp(R.id.rd_grp_alcohol);
        mDrugsRdGrp = getRadioGrp(R.id.rd_grp_drugs);
        mMaternalDiabetesRdGrp = getRadioGrp(R.id.rd_grp_maternal_diabetes);
        mUterineRdGrp = getRadioGrp(R.id.rd_grp_uterine);

        mPrescriptionEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_prescription, 0, false);
        mMedicationEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_medication, 0, false);
        mAlcoholEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_alcohol, 0, false);
        mDrugsEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_drugs, 0, false);
        mMaternalDiabetesEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_maternal_diabetes, 0, false);
        mUterineEdt = Util.getFloatingLabelInput(mAQuery, "Details/Date", R.id.edt_uterine, 0, false);

        // Comments is free text with no matching radio group; it is sent as is under "comments".
        mCommentsEdt = Util.getFloatingLabelInput(mAQuery, "Comments/Counselling", R.id.edt_comments, 0, false);

        // Save goes through validation and may stop early; Cancel just pops back without sending
        // anything.
        mAQuery.id(R.id.btnSave).clicked(view -> addGeneticScreening());
        mAQuery.id(R.id.btnCancel).clicked(view -> popupBack());
    }

    private void populateDataForEdit() {
        if (mGeneticScreening != null) {

            // getBoolFromStr decides yes or no, so a stored answer it reads as false checks "No"
            // instead of leaving the group empty, and saving again then sends "0" rather than
            // NONE.
            mPrescriptionRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.prescription) ? R.id.prescription_yes : R.id.prescription_no);
            mMedicationRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.medication) ? R.id.medication_yes : R.id.medication_no);
            mAlcoholRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.alcohol) ? R.id.alcohol_yes : R.id.alcohol_no);
            mDrugsRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.drugs) ? R.id.drugs_yes : R.id.drugs_no);
            mMaternalDiabetesRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.maternalDiabetes) ? R.id.maternal_diabetes_yes : R.id.maternal_diabetes_no);
            mUterineRdGrp.check(TextUtils.getBoolFromStr(mGeneticScreening.uterine) ? R.id.uterine_yes : R.id.uterine_no);

            // The detail texts are copied as stored, whatever the radio answer, so a "No" answer
            // can still show earlier details.
            mPrescriptionEdt.setText(mGeneticScreening.prescriptionDetails);
            mMedicationEdt.setText(mGeneticScreening.medicationDetails);
            mAlcoholEdt.setText(mGeneticScreening.alcoholDetails);
            mDrugsEdt.setText(mGeneticScreening.drugsDetails);
            mMaternalDiabetesEdt.setText(mGeneticScreening.maternalDiabetesDetails);
            mUterineEdt.setText(mGeneticScreening.uterineDetails);

            mCommentsEdt.setText(mGeneticScreening.comments);
        }
    }

    /**
     * Fixed heading texts; the two "Risk Factors" headings are separate views in the layout.
     */
    private void setFormHeadings() {
        setTVText(R.id.tv_genetic_heading, "Genetic Screening", mAQuery);
        setTVText(R.id.tv_genetic_risk_heading, "Risk Factors", mAQuery);
        setTVText(R.id.tv_teratogen_exposures_heading, "Teratogen Exposures Since LMP/Pregnancy", mAQuery);
        setTVText(R.id.tv_teratogen_risk_heading, "Risk Factors", mAQuery);
        setTVText(R.id.tv_other_heading, "Other", mAQuery);
    }

    /**
     * Builds one flat JSON object in a fixed order of sections. Each section checks its own model
     * before writing, so the first section with Other ticked and no relationship shows a toast and
     * returns, and nothing is sent. A section whose model comes back null is left out of the JSON
     * entirely rather than sent as zeros.
     */
    private void addGeneticScreening() {

        JSONObject jContainer = new JSONObject();
        try {
            jContainer.put("pid", AppData.getInstance().getPatPid());
            // An existing record keeps its id so the server can match it; a new one sends NONE.
            jContainer.put("id", mGeneticScreening != null ? mGeneticScreening.id : NONE);

            RiskFactorLayoutUtil.RiskFactorLayoutModel congenitalRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.CONGENITAL_TITLE);
            if (congenitalRiskModel != null) {

                if (showRelationshipError(congenitalRiskModel)) return;

                jContainer.put("congenital_patient", getZeroOneValue(congenitalRiskModel.isPatientChecked));
                jContainer.put("congenital_partner", getZeroOneValue(congenitalRiskModel.isPartnerChecked));
                jContainer.put("congenital_other", getZeroOneValue(congenitalRiskModel.isOtherChecked));
                // The relation id key is only written when a relationship was chosen; with Other
                // unticked it may be absent.
                if (congenitalRiskModel.relationShip != null) {
                    jContainer.put("congenital_relation_id", congenitalRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel neuralRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.NEURAL_TITLE);
            if (neuralRiskModel != null) {

                if (showRelationshipError(neuralRiskModel)) return;

                jContainer.put("neural_patient", getZeroOneValue(neuralRiskModel.isPatientChecked));
                jContainer.put("neural_partner", getZeroOneValue(neuralRiskModel.isPartnerChecked));
                jContainer.put("neural_other", getZeroOneValue(neuralRiskModel.isOtherChecked));
                if (neuralRiskModel.relationShip != null) {
                    jContainer.put("neural_relation_id", neuralRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel hemoglobinRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.HEMOGLOBIN_TITLE);
            if (hemoglobinRiskModel != null) {
                if (showRelationshipError(hemoglobinRiskModel)) return;
                jContainer.put("hemoglobin_patient", getZeroOneValue(hemoglobinRiskModel.isPatientChecked));
                jContainer.put("hemoglobin_partner", getZeroOneValue(hemoglobinRiskModel.isPartnerChecked));
                jContainer.put("hemoglobin_other", getZeroOneValue(hemoglobinRiskModel.isOtherChecked));
                if (hemoglobinRiskModel.relationShip != null) {
                    jContainer.put("hemoglobin_relation_id", hemoglobinRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel cysticRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.CYSTIC_TITLE);
            if (cysticRiskModel != null) {
                if (showRelationshipError(cysticRiskModel)) return;
                jContainer.put("cystic_patient", getZeroOneValue(cysticRiskModel.isPatientChecked));
                jContainer.put("cystic_partner", getZeroOneValue(cysticRiskModel.isPartnerChecked));
                jContainer.put("cystic_other", getZeroOneValue(cysticRiskModel.isOtherChecked));
                if (cysticRiskModel.relationShip != null) {
                    jContainer.put("cystic_relation_id", cysticRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel chromosomeRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.CHROMOSOME_TITLE);
            if (chromosomeRiskModel != null) {
                if (showRelationshipError(chromosomeRiskModel)) return;
                jContainer.put("chromosome_patient", getZeroOneValue(chromosomeRiskModel.isPatientChecked));
                jContainer.put("chromosome_partner", getZeroOneValue(chromosomeRiskModel.isPartnerChecked));
                jContainer.put("chromosome_other", getZeroOneValue(chromosomeRiskModel.isOtherChecked));
                if (chromosomeRiskModel.relationShip != null) {
                    jContainer.put("chromosome_relation_id", chromosomeRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel tayRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.TAY_TITLE);
            if (tayRiskModel != null) {
                if (showRelationshipError(tayRiskModel)) return;
                jContainer.put("tay_patient", getZeroOneValue(tayRiskModel.isPatientChecked));
                jContainer.put("tay_partner", getZeroOneValue(tayRiskModel.isPartnerChecked));
                jContainer.put("tay_other", getZeroOneValue(tayRiskModel.isOtherChecked));
                if (tayRiskModel.relationShip != null) {
                    jContainer.put("tay_relation_id", tayRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel hemophiliaRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.HEMOPHILIA_TITLE);
            if (hemophiliaRiskModel != null) {
                if (showRelationshipError(hemophiliaRiskModel)) return;
                jContainer.put("hemophilia_patient", getZeroOneValue(hemophiliaRiskModel.isPatientChecked));
                jContainer.put("hemophilia_partner", getZeroOneValue(hemophiliaRiskModel.isPartnerChecked));
                jContainer.put("hemophilia_other", getZeroOneValue(hemophiliaRiskModel.isOtherChecked));
                if (hemophiliaRiskModel.relationShip != null) {
                    jContainer.put("hemophilia_relation_id", hemophiliaRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel intellectualRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.INTELLECTUAL_TITLE);
            if (intellectualRiskModel != null) {
                if (showRelationshipError(intellectualRiskModel)) return;
                jContainer.put("intellectual_patient", getZeroOneValue(intellectualRiskModel.isPatientChecked));
                jContainer.put("intellectual_partner", getZeroOneValue(intellectualRiskModel.isPartnerChecked));
                jContainer.put("intellectual_other", getZeroOneValue(intellectualRiskModel.isOtherChecked));
                if (intellectualRiskModel.relationShip != null) {
                    jContainer.put("intellectual_relation_id", intellectualRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel recurrentRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.RECURRENT_TITLE);
            if (recurrentRiskModel != null) {
                if (showRelationshipError(recurrentRiskModel)) return;
                jContainer.put("recurrent_patient", getZeroOneValue(recurrentRiskModel.isPatientChecked));
                jContainer.put("recurrent_partner", getZeroOneValue(recurrentRiskModel.isPartnerChecked));
                jContainer.put("recurrent_other", getZeroOneValue(recurrentRiskModel.isOtherChecked));

                if (recurrentRiskModel.relationShip != null) {
                    jContainer.put("recurrent_relation_id", recurrentRiskModel.relationShip.toString());
                }
            }

            RiskFactorLayoutUtil.RiskFactorLayoutModel structuralRiskModel = RiskFactorLayoutUtil.getRiskFactorModel(OBGynUtil.FormsTitles.STRUCTURAL_TITLE);
            if (structuralRiskModel != null) {
                if (showRelationshipError(structuralRiskModel)) return;
                jContainer.put("structural_patient", getZeroOneValue(structuralRiskModel.isPatientChecked));
                jContainer.put("structural_partner", getZeroOneValue(structuralRiskModel.isPartnerChecked));
                jContainer.put("structural_other", getZeroOneValue(structuralRiskModel.isOtherChecked));
                if (structuralRiskModel.relationShip != null) {
                    jContainer.put("structural_relation_id", structuralRiskModel.relationShip.toString());
                }
            }

            // Each exposure answer is sent as "1", "0" or NONE, paired with its detail text.
            jContainer.put("prescription", getRadioGrpValue(mPrescriptionRdGrp));
            jContainer.put("prescription_details", TextUtils.getFieldText(mPrescriptionEdt));

            jContainer.put("medication", getRadioGrpValue(mMedicationRdGrp));
            jContainer.put("medication_details", TextUtils.getFieldText(mMedicationEdt));

            jContainer.put("alcohol", getRadioGrpValue(mAlcoholRdGrp));
            jContainer.put("alcohol_details", TextUtils.getFieldText(mAlcoholEdt));

            jContainer.put("drugs", getRadioGrpValue(mDrugsRdGrp));
            jContainer.put("drugs_details", TextUtils.getFieldText(mDrugsEdt));

            jContainer.put("maternal_diabetes", getRadioGrpValue(mMaternalDiabetesRdGrp));
            jContainer.put("maternal_diabetes_details", TextUtils.getFieldText(mMaternalDiabetesEdt));

            jContainer.put("uterine", getRadioGrpValue(mUterineRdGrp));
            jContainer.put("uterine_details", TextUtils.getFieldText(mUterineEdt));

            jContainer.put("comments", TextUtils.getFieldText(mCommentsEdt));


        } catch (JSONException e) {
            // On a JSONException the trace is printed and execution continues, so the request
            // below still goes out with whatever keys were put before the failure.
            e.printStackTrace();
        }


        // The callback is named by this fragment and a method-name string, so renaming
        // addGeneticScreeningCallback needs the string changed too. The third argument is passed
        // as true.
        mHistoryService.addGeneticScreening(jContainer, new CallBack(this, "addGeneticScreeningCallback"), true);
    }

    /**
     * Stores the response model in the shared GeneralModel and always shows the general message.
     * The form closes only when ServiceUtil reports a valid code, so a failed save keeps the
     * user's input on screen.
     */
    public void addGeneticScreeningCallback(Object bindData, Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid())
            popupBackDefault();
    }

    /**
     * Returns NONE when nothing is checked (-1). Otherwise the group is matched by identity and
     * compared with its own "yes" id: for example mAlcoholRdGrp with alcohol_yes checked gives
     * "1", and with alcohol_no checked gives "0". A group that is not one of the six fields
     * returns NONE even when a button is checked.
     */
    private String getRadioGrpValue(RadioGroup rdGrp) {
        int checkedId = rdGrp.getCheckedRadioButtonId();
        String value = NONE;
        if (checkedId != -1) {
            if (rdGrp == mPrescriptionRdGrp) {
                value = checkedId == R.id.prescription_yes ? "1" : "0";
            }

            if (rdGrp == mMedicationRdGrp) {
                value = checkedId == R.id.medication_yes ? "1" : "0";
            }

            if (rdGrp == mAlcoholRdGrp) {
                value = checkedId == R.id.alcohol_yes ? "1" : "0";
            }

            if (rdGrp == mDrugsRdGrp) {
                value = checkedId == R.id.drugs_yes ? "1" : "0";
            }

            if (rdGrp == mMaternalDiabetesRdGrp) {
                value = checkedId == R.id.maternal_diabetes_yes ? "1" : "0";
            }

            if (rdGrp == mUterineRdGrp) {
                value = checkedId == R.id.uterine_yes ? "1" : "0";
            }
        }
        return value;
    }

    /**
     * The cast throws if the id does not belong to a RadioGroup in the inflated layout.
     */
    private RadioGroup getRadioGrp(int id) {
        return (RadioGroup) mAQuery.id(id).getView();
    }

    /**
     * Passes the bottom button bar to handleKeyboard whenever the keyboard is shown or hidden.
     */
    @Override
    public void showHideKeyboard(boolean isVisible) {
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }

    /**
     * Returns true, after showing a toast, only when Other is ticked without a relationship. The
     * message reads "Please select relationship for " followed by the section title. Ticking
     * Patient or Partner alone never triggers it.
     */
    private boolean showRelationshipError(RiskFactorLayoutUtil.RiskFactorLayoutModel riskModel) {
        boolean result = false;
        if (riskModel.isOtherChecked && riskModel.relationShip == null) {
            showToast("Please select " + "Relationship".toLowerCase() + " for " + riskModel.title);
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // Lets RiskFactorLayoutUtil let go of the state it built in initViews when this view is
        // torn down.
        super.onDestroyView();
        RiskFactorLayoutUtil.onDestroyView();
    }

    /**
     * Same "1"/"0" encoding that getRadioGrpValue uses, so risk-factor ticks and yes/no answers
     * reach the server in one format.
     */
    private String getZeroOneValue(boolean value) {
        return value ? "1" : "0";
    }
}

/*
 * Runs an Android screen for entering a new gynecological history record, or editing an existing
 * one, for the selected patient. getInstance puts an optional existing record into the arguments
 * and onCreate reads it back. onViewCreated binds every input through AQuery, attaches listeners,
 * fills the spinners from the option lists in OBGynHistoryMetaModel, and 200 ms later copies the
 * record's values into the form. The gynecologist list lives in the GynecologistModel singleton
 * rather than in this fragment, so the add dialog, the list adapter, the emptiness check and the
 * save payload all read and write that shared list. Every text, radio, spinner and date change
 * re-evaluates the Save button; Save turns all inputs into one JSON object, sends it through
 * HistoryService, and goes back only when the reply code is valid.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import static org.evsarix.carecinch.R.id.*;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.adapters.GynecologistRvAdapter;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.Gynecologist;
import fragments.AWV.Histories.OBGynHistory.models.GynecologistModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements the date picker's custom listener so that choosing a date in any of the seven date
 * fields reaches onDateSetCustom and enables Save.
 */
public class AddGynecologicalFragment extends BaseFragment implements DateTimePickerUtil.OnDateSetCustomListener{

    /**
     * Record being edited, or null when a new entry is added. When present, its id and historyId
     * go into the save payload and its values prefill the form.
     */
    private GyencologicalHistoryModel.Gynecological mSelectedGynecological;

    /**
     * Fields ending in DateEdt are non-typeable inputs filled only by the date picker; the rest
     * are free-text comments. All of them except the date fields have textWatcher attached, and
     * every one of them counts in isFormEmpty.
     */
    private EditText mHpvDateEdt, mHpvCommentsEdt, mLastSmearDateEdt, mLastSmearCommentsEdt,
        mLastMammogramDateEdt, mLastMammogramCommentsEdt, mLastDexaDateEdt, mLastDexaCommentsEdt,
        mLastColonoscopyDateEdt, mLastColonoscopyCommentsEdt, mLastColposcopyDateEdt, mLastColposcopyCommentsEdt,
        mLastLeepDateEdt, mLastLeepCommentsEdt, mBirthControlMethodCommentsEdt, mHrtCommentsEdt, mDysmenorrheaCommentsEdt,
        mFibroidsCommentsEdt, mOvarianCystsEdt, mUterineAnomalyCommentsEdt, mGenitalHerpesCommentsEdt, mHistOfHpvCommentsEdt,
        mHistBreastIssuesCommentsEdt, mBreastfeedingCommentsEdt, mCommentsEdt;

    /**
     * Shows the gynecologists held in GynecologistModel; it is rebuilt by setGynecologistRvAdapter
     * after each change.
     */
    private RecyclerView mGynecologistRv;

    /**
     * Each group holds a positive and a negative button. Having no checked button is a third
     * state, which is sent as both flags "false".
     */
    private RadioGroup mDysmenorrheaRdGrp, mFibroidsRdGrp, mOvarianCystsRdGrp, mUterineAnomalyRdGrp,
        mGenitalHerpesRdGrp, mHistOfHpvRdGrp, mHistBreastIssuesRdGrp, mBreastfeedingRdGrp;

    /**
     * Option spinners. Their adapters come from meta model lists in setSpinnersData, and a spinner
     * stays without items when its list is not valid.
     */
    private MaterialSpinner mLastHpvTestSp, mLastHpvVaccineSp, mLastPapSmearSp, mLastMammogramSp, mBirthConrolMethodSp,
                            mReasonForNoBcmSp;

    /**
     * Option the user picked, or the match found during prefill, for each spinner. Null means
     * nothing was chosen, and the payload then carries NONE instead of an optionId.
     */
    private OBGynHistoryMetaModel.MetaObj mSelectedLastHpvTest, mSelectedLastHpvVaccine, mSelectedPapSmear,
                                          mSelectedLastMammogram, mSelectedBirthControlMethod, mSelectedReasonForNoBcm;


    /**
     * Bundle key shared by getInstance, which writes the record, and onCreate, which reads it.
     */
    private final static String GYNECOLOGICAL_OBJ_PASS_KEY = "gynecological_obj_pass_key";

    /**
     * Packs the navigation direction under "direction_key" and the record as a Serializable. A
     * null record creates the form for a new entry.
     */
    public static AddGynecologicalFragment getInstance(String direction, GyencologicalHistoryModel.Gynecological gynecological) {
        AddGynecologicalFragment fragment = new AddGynecologicalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);

        bundle.putSerializable(GYNECOLOGICAL_OBJ_PASS_KEY, gynecological);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the patient from the app-wide AppData into the inherited field before any view
        // exists.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The record is read only when isValidArgs passes. Otherwise mSelectedGynecological stays
        // null and the screen behaves as an add form.
        if(isValidArgs())
            mSelectedGynecological = (GyencologicalHistoryModel.Gynecological) getSerialize(GYNECOLOGICAL_OBJ_PASS_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the layout. All view lookups wait until onViewCreated, because mAQuery is
        // tied to the created view.
        return inflater.inflate(R.layout.fragment_add_gynecological_hist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When no activity is attached, nothing is bound and mAQuery stays unset, so every later
        // helper that uses it depends on this branch having run.
        if(isValidAct()) {
            // Scoping AQuery to this view makes every later mAQuery.id(...) lookup search this
            // layout, including the radio button lookup in getRadioGrpValue.
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // Prefill runs on the UI handler after initViews has attached the spinner adapters and
            // listeners. Because of that order, each setText in populateDataFromModel fires
            // textWatcher and each check() fires checkedChangeListener, so the Save button ends in
            // the state that matches the loaded data.
            mUiHandler.postDelayed(this::populateDataFromModel, 200);
        }
    }

    private void initViews() {
        // Takes the gynecologist RecyclerView with its empty-state view from the layout through
        // the helper.
        mGynecologistRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The heading's add action opens the gynecologist dialog with no existing item. On
        // confirm, the dialog's view tag carries the new Gynecologist, which is appended to the
        // shared singleton list. Rebuilding the adapter then shows the new row and refreshes the
        // Save button.
        OBGynUtil.getInstance().updateHeadings(mAQuery, ll_gynecologist_heading, "Gynecologist",
                view -> {
                    OBGynUtil.getInstance().showGynecologistAddDialog(getAct(), null, v -> {
                        Gynecologist gynecologist = (Gynecologist) v.getTag();
                        GynecologistModel.getInstance().addGynecologistObject(gynecologist);
                        setGynecologistRvAdapter();
                    });
                });

        // The date field rejects typing and opens a picker that writes into this EditText. The
        // fragment registers itself as the date-set listener right after opening, so a picked date
        // reaches onDateSetCustom; date fields have no text watcher of their own.
        mHpvDateEdt = (EditText) getDisabledInput("Date", edt_hpv_date);
        mHpvDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mHpvDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        // Each comments field shares the one textWatcher, so typing or clearing text re-runs the
        // whole isFormEmpty check.
        mHpvCommentsEdt = (EditText) getCommentsEt("Comments", edt_hpv_comments, false);
        mHpvCommentsEdt.addTextChangedListener(textWatcher);

        mLastSmearDateEdt = (EditText) getDisabledInput("Date", edt_last_smear_date);
        mLastSmearDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastSmearDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastSmearCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_smear_comments, false);
        mLastSmearCommentsEdt.addTextChangedListener(textWatcher);

        mLastMammogramDateEdt = (EditText) getDisabledInput("Date", edt_last_mammogram_date);
        mLastMammogramDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastMammogramDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastMammogramCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_mammogram_comments, false);
        mLastMammogramCommentsEdt.addTextChangedListener(textWatcher);

        // These section labels are set in code, while the HPV, Pap smear and mammogram sections
        // get their headings from their spinners' titles.
        setFormHeadings(tv_label_last_dexa, "Last DEXA");
        mLastDexaDateEdt = (EditText) getDisabledInput("Date", edt_last_dexa_date);
        mLastDexaDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastDexaDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastDexaCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_dexa_comments, false);
        mLastDexaCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_last_colonoscopy, "Last Colonoscopy");
        mLastColonoscopyDateEdt = (EditText) getDisabledInput("Date", edt_last_colonoscopy_date);
        mLastColonoscopyDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastColonoscopyDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastColonoscopyCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_colonoscopy_comments, false);
        mLastColonoscopyCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_last_colposcopy, "Last Colposcopy");
        mLastColposcopyDateEdt = (EditText) getDisabledInput("Date", edt_last_colposcopy_date);
        mLastColposcopyDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastColposcopyDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastColposcopyCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_colposcopy_comments, false);
        mLastColposcopyCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_last_leep, "Last LEEP");
        mLastLeepDateEdt = (EditText) getDisabledInput("Date", edt_last_leep_date);
        mLastLeepDateEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mLastLeepDateEdt,
                    false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });

        mLastLeepCommentsEdt = (EditText) getCommentsEt("Comments", edt_last_leep_comments, false);
        mLastLeepCommentsEdt.addTextChangedListener(textWatcher);

        // The birth control and HRT comments are plain inputs with no heading call; HRT is saved
        // as a bare string rather than a sub-object.
        mBirthControlMethodCommentsEdt = (EditText) getCommentsEt("Comments", edt_birth_control_method_comments, false);
        mBirthControlMethodCommentsEdt.addTextChangedListener(textWatcher);

        mHrtCommentsEdt = (EditText) getCommentsEt("HRT Comments", edt_hrt_comments, false);
        mHrtCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_dysmenorrhea, "Dysmenorrhea");
        mDysmenorrheaCommentsEdt = (EditText) getCommentsEt("Comments", edt_dysmenorrhea_comments, false);
        mDysmenorrheaCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_fibroids, "Fibroids");
        mFibroidsCommentsEdt = (EditText) getCommentsEt("Comments", edt_fibroids_comments, false);
        mFibroidsCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_ovarian_cysts, "Ovarian Cysts");
        mOvarianCystsEdt = (EditText) getCommentsEt("Comments", edt_ovarian_cysts, false);
        mOvarianCystsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_uterine_anomaly, "Uterine Anomaly");
        mUterineAnomalyCommentsEdt = (EditText) getCommentsEt("Comments", edt_uterine_anomaly_comments, false);
        mUterineAnomalyCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_genital_herpes, "Genital Herpes");
        mGenitalHerpesCommentsEdt = (EditText) getCommentsEt("Comments", edt_genital_herpes_comments, false);
        mGenitalHerpesCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_hist_of_hpv, "History of HPV");
        mHistOfHpvCommentsEdt = (EditText) getCommentsEt("Comments", edt_hist_of_hpv_comments, false);
        mHistOfHpvCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_hist_breast_issues, "History of Breast Issues");
        mHistBreastIssuesCommentsEdt = (EditText) getCommentsEt("Comments", edt_hist_breast_issues_comments, false);
        mHistBreastIssuesCommentsEdt.addTextChangedListener(textWatcher);

        setFormHeadings(tv_label_breastfeeding, "Breastfeeding");
        mBreastfeedingCommentsEdt = (EditText) getCommentsEt("Comments", edt_breastfeeding_comments, false);
        mBreastfeedingCommentsEdt.addTextChangedListener(textWatcher);

        // General comments field. It is the only one left with speech input enabled in onStart.
        mCommentsEdt = (EditText) getCommentsEt("Comments", edt_comments, false);
        mCommentsEdt.addTextChangedListener(textWatcher);

        // Spinners are created without data here; their items and selection callbacks are attached
        // later in setSpinnersData.
        mLastHpvTestSp = getSpinner("Last HPV Test", sp_last_hpv_test, false);
        mLastHpvVaccineSp = getSpinner("Last HPV Vaccine Series", sp_last_hpv_vaccine, false);
        mLastPapSmearSp = getSpinner("Last Pap Smear", sp_last_pap_smear, false);
        mLastMammogramSp = getSpinner("Last Mammogram", sp_last_mammogram, false);
        mBirthConrolMethodSp = getSpinner("Birth Control Method", sp_birth_control_method, false);
        mReasonForNoBcmSp = getSpinner("Reason for No BCM", sp_reason_for_no_bcm, false);

        //rdgrp
        mDysmenorrheaRdGrp = getRadioGroup(rdgrp_dysmenorrhea);
        // Every group shares one listener that only recomputes the Save button; the selected value
        // is read at save time, not stored here.
        mDysmenorrheaRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mFibroidsRdGrp = getRadioGroup(rdgrp_fibroids);
        mFibroidsRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mOvarianCystsRdGrp = getRadioGroup(rdgrp_ovarian_cysts);
        mOvarianCystsRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mUterineAnomalyRdGrp = getRadioGroup(rdgrp_uterine_anomaly);
        mUterineAnomalyRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mGenitalHerpesRdGrp = getRadioGroup(rdgrp_genital_herpes);
        mGenitalHerpesRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mHistOfHpvRdGrp = getRadioGroup(rdgrp_hist_of_hpv);
        mHistOfHpvRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mHistBreastIssuesRdGrp = getRadioGroup(rdgrp_hist_breast_issues);
        mHistBreastIssuesRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        mBreastfeedingRdGrp = getRadioGroup(rdgrp_breastfeeding);
        mBreastfeedingRdGrp.setOnCheckedChangeListener(checkedChangeListener);

        // The adapter is built first so a gynecologist list still present in the singleton shows
        // at once. Then the spinners get their data before the delayed prefill tries to select
        // values in them.
        setGynecologistRvAdapter();
        setSpinnersData();

        // Save builds and sends the payload; Cancel leaves without sending anything.
        mAQuery.id(R.id.btnSave).clicked(v -> addGynecologicalHistory());
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBackDefault());

        // Sets the starting Save state: a new, untouched form is empty, so Save begins disabled.
        OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
    }

    /**
     * Writes a label's text through AQuery by resource id.
     */
    private void setFormHeadings(int formHeadingResId, String formHeading) {
        mAQuery.id(formHeadingResId).text(formHeading);
    }

    /**
     * Copies the stored record into the inputs. It does nothing for a new entry. Lookups that fail
     * only skip the spinner selection, while dates and comments for that section are still filled.
     */
    private void populateDataFromModel() {
        if(mSelectedGynecological != null) {
            //gynecologist data
            if(mSelectedGynecological.isValidGynecologistList() && mSelectedGynecological.isGynecologistItemValid(mSelectedGynecological.gynecologistArrayList.get(0))) {
                GynecologistModel.getInstance().getGynecologistList().addAll(mSelectedGynecological.gynecologistArrayList);
                setGynecologistRvAdapter();
            }

            //last hpv test
            if(mSelectedGynecological.lastHpvTest != null) {
                // Maps the stored value to an option in the meta list by id. When no option
                // matches, the spinner keeps its default while the date and comments below are
                // still shown.
                mSelectedLastHpvTest = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.lastHpvTestList, mSelectedGynecological.lastHpvTest.value);
                if(mSelectedLastHpvTest != null)
                    setSpinnerDefaultValue(mLastHpvTestSp, mSelectedLastHpvTest.title);
                // Stored dates are turned into display format here; addGynecologicalHistory turns
                // the field text back with getServerDate.
                mHpvDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastHpvTest.date));
                mHpvCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastHpvTest.comments));
            }

            //last hpv vaccine
            if(TextUtils.isTextValid(mSelectedGynecological.lastHpvVaccinesSeries)) {
                mSelectedLastHpvVaccine = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.hpvVaccineSeriesList, mSelectedGynecological.lastHpvVaccinesSeries);
                if(mSelectedLastHpvVaccine != null)
                    setSpinnerDefaultValue(mLastHpvVaccineSp, mSelectedLastHpvVaccine.title);
            }

            //last pap smear
            if(mSelectedGynecological.lastPapSmear != null) {
                mSelectedPapSmear = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.lastPapSmearList, mSelectedGynecological.lastPapSmear.value);
                if(mSelectedPapSmear != null)
                    setSpinnerDefaultValue(mLastPapSmearSp, mSelectedPapSmear.title);

                mLastSmearDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastPapSmear.date));
                mLastSmearCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastPapSmear.comments));
            }

            //last mammogram
            if(mSelectedGynecological.lastMammogram != null) {
                mSelectedLastMammogram = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.lastMammogramList, mSelectedGynecological.lastMammogram.value);
                if(mSelectedLastMammogram != null)
                    setSpinnerDefaultValue(mLastMammogramSp, mSelectedLastMammogram.title);

                mLastMammogramDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastMammogram.date));
                mLastMammogramCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastMammogram.comments));
            }

            //birth control method
            if(mSelectedGynecological.birthControlMethod != null) {
                mSelectedBirthControlMethod = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.birthControlMethodList, mSelectedGynecological.birthControlMethod.value);
                if(mSelectedBirthControlMethod != null)
                    setSpinnerDefaultValue(mBirthConrolMethodSp, mSelectedBirthControlMethod.title);

                mBirthControlMethodCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.birthControlMethod.comments));
            }

            //reason for no bcm
            if(TextUtils.isTextValid(mSelectedGynecological.reasonForNoBcm)) {
                mSelectedReasonForNoBcm = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.reasonForNoBcmList, mSelectedGynecological.reasonForNoBcm);
                if(mSelectedReasonForNoBcm != null)
                    setSpinnerDefaultValue(mReasonForNoBcmSp, mSelectedReasonForNoBcm.title);
            }

            //Last Dexa
            if(mSelectedGynecological.lastDexa != null) {
                mLastDexaDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastDexa.date));
                mLastDexaCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastDexa.comments));
            }

            //Last Colonoscopy
            if(mSelectedGynecological.lastColonoscopy != null) {
                mLastColonoscopyDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastColonoscopy.date));
                mLastColonoscopyCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastColonoscopy.comments));
            }

            //Last Colposcopy
            if(mSelectedGynecological.lastColposcopy != null) {
                mLastColposcopyDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastColposcopy.date));
                mLastColposcopyCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastColposcopy.comments));
            }

            //Last Leep
            if(mSelectedGynecological.lastLeep != null) {
                mLastLeepDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedGynecological.lastLeep.date));
                mLastLeepCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.lastLeep.comments));
            }

            //HRT
            mHrtCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.hrt));

            // A button is checked only when the two flags are not both false. A true positive flag
            // selects the positive button, and any other combination selects the negative one. For
            // example, positive "false" with negative "true" checks dysmenorrhea_ntv_btn, and
            // "false"/"false" leaves the group unchecked.
            if(mSelectedGynecological.dysmenorrhea != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.dysmenorrhea.positive, mSelectedGynecological.dysmenorrhea.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.dysmenorrhea.positive) ? dysmenorrhea_pos_btn : dysmenorrhea_ntv_btn;
                    mDysmenorrheaRdGrp.check(checkId);
                }

                mDysmenorrheaCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.dysmenorrhea.comments));
            }

            // Same three-way mapping as dysmenorrhea, applied to fibroids.
            if(mSelectedGynecological.fibroids != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.fibroids.positive, mSelectedGynecological.fibroids.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.fibroids.positive) ? fibroids_pos_btn : fibroids_ntv_btn;
                    mFibroidsRdGrp.check(checkId);
                }

                mFibroidsCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.fibroids.comments));
            }

            // Same mapping for ovarian cysts; its comments field is named without the Comments
            // suffix.
            if(mSelectedGynecological.ovarianCysts != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.ovarianCysts.positive, mSelectedGynecological.ovarianCysts.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.ovarianCysts.positive) ? ovarian_cysts_pos_btn : ovarian_cysts_ntv_btn;
                    mOvarianCystsRdGrp.check(checkId);
                }

                mOvarianCystsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.ovarianCysts.comments));
            }

            // Same mapping for uterine anomaly.
            if(mSelectedGynecological.uterineAnomaly != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.uterineAnomaly.positive, mSelectedGynecological.uterineAnomaly.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.uterineAnomaly.positive) ? uterine_anomaly_pos_btn : uterine_anomaly_ntv_btn;
                    mUterineAnomalyRdGrp.check(checkId);
                }

                mUterineAnomalyCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.uterineAnomaly.comments));
            }

            // Same mapping for genital herpes.
            if(mSelectedGynecological.genitalHerpes != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.genitalHerpes.positive, mSelectedGynecological.genitalHerpes.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.genitalHerpes.positive) ? genital_herpes_pos_btn : genital_herpes_ntv_btn;
                    mGenitalHerpesRdGrp.check(checkId);
                }

                mGenitalHerpesCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.genitalHerpes.comments));
            }

            // Same mapping for history of HPV.
            if(mSelectedGynecological.historyOfHpv != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.historyOfHpv.positive, mSelectedGynecological.historyOfHpv.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.historyOfHpv.positive) ? hist_of_hpv_pos_btn : hist_of_hpv_ntv_btn;
                    mHistOfHpvRdGrp.check(checkId);
                }

                mHistOfHpvCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.historyOfHpv.comments));
            }

            // Same mapping for history of breast issues.
            if(mSelectedGynecological.historyBreastIssues != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.historyBreastIssues.positive, mSelectedGynecological.historyBreastIssues.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.historyBreastIssues.positive) ? hist_breast_issues_pos_btn : hist_breast_issues_ntv_btn;
                    mHistBreastIssuesRdGrp.check(checkId);
                }

                mHistBreastIssuesCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.historyBreastIssues.comments));
            }

            // Same mapping for breastfeeding, the last of the eight radio sections.
            if(mSelectedGynecological.breastfeeding != null) {
                if(!OBGynUtil.getInstance().checkBothValuesFalse(mSelectedGynecological.breastfeeding.positive, mSelectedGynecological.breastfeeding.negative)) {
                    int checkId = TextUtils.getBoolFromStr(mSelectedGynecological.breastfeeding.positive) ? breastfeeding_pos_btn : breastfeeding_ntv_btn;
                    mBreastfeedingRdGrp.check(checkId);
                }

                mBreastfeedingCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.breastfeeding.comments));
            }

            //general comment
            mCommentsEdt.setText(TextUtils.getFormatText(mSelectedGynecological.comments));
        }
    }

    /**
     * Selects an option by its title text. It is skipped when the spinner is missing or the title
     * is not valid text, leaving the spinner's current state unchanged.
     */
    private void setSpinnerDefaultValue(MaterialSpinner spinner, String defaultValue) {
        if(spinner != null && TextUtils.isTextValid(defaultValue))
            SpinnerUtil.setSpinnerDefaultData(spinner, defaultValue);
    }

    /**
     * Rebuilds the list from the shared GynecologistModel each time instead of notifying the old
     * adapter. The adapter's callback re-enters this method, so any change it reports redraws the
     * list and recomputes Save. With a valid list the empty-state text is set to NONE; otherwise
     * it reads "No data found.".
     */
    private void setGynecologistRvAdapter() {
        if(GynecologistModel.getInstance().isValidGynecologistList()) {
            mGynecologistRv.setAdapter(null);
            GynecologistRvAdapter adapter = new GynecologistRvAdapter(getAct(), GynecologistModel.getInstance().getGynecologistList(), v -> {
                setGynecologistRvAdapter();
            });

            mGynecologistRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mGynecologistRv);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
        else
            Util.setListViewEmptyViewText(mAQuery, "No data found.");

        // Runs in both branches because adding a gynecologist, or losing the last one, can change
        // whether the form counts as empty.
        OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
    }

    /**
     * Casts whatever view AQuery finds for the id, so the id must belong to a RadioGroup in this
     * layout.
     */
    private RadioGroup getRadioGroup(int resId) {
        return (RadioGroup) mAQuery.id(resId).getView();
    }

    /**
     * Ignores which button was chosen and only re-evaluates emptiness. Checking a button always
     * makes the form non-empty.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = (RadioGroup group, int checkedId) -> OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());


    /**
     * Attaches items only for meta lists that pass their validity check. Each selection stores the
     * chosen MetaObj from the item's dataItem and enables Save at once, because a selection alone
     * makes the form non-empty.
     */
    private void setSpinnersData() {
        //last hpv test
        if(OBGynHistoryMetaModel.getInstance().isValidLastHpvTestList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLastHpvTestSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.lastHpvTestList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedLastHpvTest = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }

        //hpv vaccine series
        if(OBGynHistoryMetaModel.getInstance().isValidHpvVaccineSeriesList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLastHpvVaccineSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.hpvVaccineSeriesList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedLastHpvVaccine = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }

        //last pap smear
        if(OBGynHistoryMetaModel.getInstance().isValidLastPapSmearList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLastPapSmearSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.lastPapSmearList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedPapSmear = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }

        //mammogram
        if(OBGynHistoryMetaModel.getInstance().isValidLastMammogramList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLastMammogramSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.lastMammogramList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedLastMammogram = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }

        //birth control method
        if(OBGynHistoryMetaModel.getInstance().isValidBirthControlMethodList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mBirthConrolMethodSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.birthControlMethodList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedBirthControlMethod = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }

        //reason for no bcm
        if(OBGynHistoryMetaModel.getInstance().isValidReasonForNoBcmList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mReasonForNoBcmSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.reasonForNoBcmList),
                    (SpinnerItem SpinnerItem) -> {
                        mSelectedReasonForNoBcm = (OBGynHistoryMetaModel.MetaObj) SpinnerItem.dataItem;
                        OBGynUtil.enableSaveButton(mAQuery, true);
                    });
        }
    }

    /**
     * Collects every input into one JSON object and sends it. Only an edited record adds id and
     * history_id. Sections the user left blank are still sent, with NONE values or objects without
     * those keys, so the payload always has the same top-level sections.
     */
    public void addGynecologicalHistory() {
        JSONObject jsonObject = new JSONObject();
        try {
            // ID
            if(mSelectedGynecological != null) {
                jsonObject.put("id", mSelectedGynecological.id);
                jsonObject.put("history_id", mSelectedGynecological.historyId);
            }

            // The patient pid comes from AppData at save time, not from the record.
            jsonObject.put("pid", (AppData.getInstance().getPatPid()));

            //gynecologist
            if(GynecologistModel.getInstance().isValidGynecologistList()) {
                JSONArray jsonArray = new JSONArray();
                for(Gynecologist gynecologist: GynecologistModel.getInstance().getGynecologistList()) {
                    JSONObject object = new JSONObject();

                    object.put("name", gynecologist.name);
                    object.put("phone", gynecologist.phone);

                    jsonArray.put(object);
                }

                jsonObject.put("gynecologists", jsonArray);
            } else
                jsonObject.put("gynecologists", new JSONArray());

            //last hpv test
            String hpvTestDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mHpvDateEdt));
            // A date field the user never set is passed through getServerDate as its empty text.
            // The value falls back to NONE when no option is chosen.
            String hpvTestValue = mSelectedLastHpvTest != null ? mSelectedLastHpvTest.optionId : NONE;
            String hpvTestComments = TextUtils.getEditTextString(mHpvCommentsEdt);
            jsonObject.put("last_hpv_test", getParamSubObj(hpvTestDate, hpvTestValue, hpvTestComments));

            //last hpv vaccine series
            String hpvVaccineSeries = mSelectedLastHpvVaccine != null ? mSelectedLastHpvVaccine.optionId : NONE;
            // Sent as a bare id string to match how populateDataFromModel reads
            // lastHpvVaccinesSeries.
            jsonObject.put("last_hpv_vaccines_series", hpvVaccineSeries);

            //last pap smear
            String papSmearDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastSmearDateEdt));
            String papSmearValue = mSelectedPapSmear != null ? mSelectedPapSmear.optionId : NONE;
            String papSmearComments = TextUtils.getEditTextString(mLastSmearCommentsEdt);
            jsonObject.put("last_pap_smear", getParamSubObj(papSmearDate, papSmearValue, papSmearComments));

            //last mammogram
            String mammogramDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastMammogramDateEdt));
            String mammogramvalue = mSelectedLastMammogram != null ? mSelectedLastMammogram.optionId : NONE;
            String mammogramComments = TextUtils.getEditTextString(mLastMammogramCommentsEdt);
            jsonObject.put("last_mammogram", getParamSubObj(mammogramDate, mammogramvalue, mammogramComments));

            //Last Dexa
            String dexaDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastDexaDateEdt));
            String dexaComments = TextUtils.getEditTextString(mLastDexaCommentsEdt);
            // Passing null as the value makes getParamSubObj leave out the "value" key. DEXA
            // therefore becomes {"date": ..., "comments": ...}.
            jsonObject.put("last_dexa", getParamSubObj(dexaDate, null, dexaComments));

            //Last Colonoscopy
            String colonoscopyDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastColonoscopyDateEdt));
            String colonoscopyComments = TextUtils.getEditTextString(mLastColonoscopyCommentsEdt);
            jsonObject.put("last_colonoscopy", getParamSubObj(colonoscopyDate, null, colonoscopyComments));

            //Last Colposcopy
            String colposcopyDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastColposcopyDateEdt));
            String colposcopyComments = TextUtils.getEditTextString(mLastColposcopyCommentsEdt);
            jsonObject.put("last_colposcopy", getParamSubObj(colposcopyDate, null, colposcopyComments));

            //Last Leep
            String leepDate = DateTimeUtil.getServerDate(TextUtils.getEditTextString(mLastLeepDateEdt));
            String leepComments = TextUtils.getEditTextString(mLastLeepCommentsEdt);
            jsonObject.put("last_leep", getParamSubObj(leepDate, null, leepComments));

            //birth control method
            String bcmValue = mSelectedBirthControlMethod != null ? mSelectedBirthControlMethod.optionId : NONE;
            String bcmComment = TextUtils.getEditTextString(mBirthControlMethodCommentsEdt);
            // Birth control has no date field, so a null date leaves out the "date" key; the
            // object holds only value and comments.
            jsonObject.put("birth_control_method", getParamSubObj(null, bcmValue, bcmComment));

            //reason for no bcm
            String reasonForNoBcm = mSelectedReasonForNoBcm != null ? mSelectedReasonForNoBcm.optionId : NONE;
            jsonObject.put("reason_for_no_bcm", reasonForNoBcm);

            //hrt
            String hrtComments = TextUtils.getEditTextString(mHrtCommentsEdt);
            // HRT is sent as a bare string, matching the single field read back in prefill.
            jsonObject.put("hrt", hrtComments);

            //dysmenorrhea
            String dysmenorrheaComments = TextUtils.getEditTextString(mDysmenorrheaCommentsEdt);
            // Each radio section becomes a positive/negative/comments object built from the
            // group's current selection.
            jsonObject.put("dysmenorrhea", getRadioGrpParam(mDysmenorrheaRdGrp, dysmenorrheaComments));

            //fibroids
            String fibroidsComments = TextUtils.getEditTextString(mFibroidsCommentsEdt);
            jsonObject.put("fibroids", getRadioGrpParam(mFibroidsRdGrp, fibroidsComments));

            //ovarian cysts
            String ovarianCystsComments = TextUtils.getEditTextString(mOvarianCystsEdt);
            jsonObject.put("ovarian_cysts", getRadioGrpParam(mOvarianCystsRdGrp, ovarianCystsComments));

            //uterine anomaly
            String uterineAnomalyComments = TextUtils.getEditTextString(mUterineAnomalyCommentsEdt);
            jsonObject.put("uterine_anomaly", getRadioGrpParam(mUterineAnomalyRdGrp, uterineAnomalyComments));

            //genital herpes
            String genitalHerpesComments = TextUtils.getEditTextString(mGenitalHerpesCommentsEdt);
            jsonObject.put("genital_herpes", getRadioGrpParam(mGenitalHerpesRdGrp, genitalHerpesComments));

            //history of hpv
            String historyOfHpvComments = TextUtils.getEditTextString(mHistOfHpvCommentsEdt);
            jsonObject.put("history_of_hpv", getRadioGrpParam(mHistOfHpvRdGrp, historyOfHpvComments));

            //history of breast issues
            String historyBreastIssuesComments = TextUtils.getEditTextString(mHistBreastIssuesCommentsEdt);
            jsonObject.put("history_breast_issues", getRadioGrpParam(mHistBreastIssuesRdGrp, historyBreastIssuesComments));

            //breastfeeding
            String breastfeedingComments = TextUtils.getEditTextString(mBreastfeedingCommentsEdt);
            jsonObject.put("breastfeeding", getRadioGrpParam(mBreastfeedingRdGrp, breastfeedingComments));

            //comments
            String comments = TextUtils.getEditTextString(mCommentsEdt);
            // General comments go as a top-level string.
            jsonObject.put("comments", comments);

        } catch (Exception e) {
            // Any exception while building the payload is only logged. The request below is still
            // sent with whatever keys were added before the failure.
            Logger.logException(e);
        }

        HistoryService historyService = new HistoryService(getAct());
        // The reply handler is named by the string "addGynecologicalHistoryCallback" rather than
        // by reference, so it must keep matching the public method's name.
        historyService.addGynecologicalHistory(jsonObject, new CallBack(this, "addGynecologicalHistoryCallback"), true);
    }

    /**
     * The second argument is the reply, stored into the GeneralModel singleton. The message is
     * shown in every case, but the screen closes only when ServiceUtil reports a valid code;
     * otherwise the form stays filled for another try.
     */
    public void addGynecologicalHistoryCallback(Object object, Object object1) {
        GeneralModel.getInstance().setList((GeneralModel) object1);
        showToast(Constants.getGeneralMsg());

        if (ServiceUtil.isGeneralCodeValid())
            popupBackDefault();
    }

    /**
     * Builds a {date, value, comments} object and leaves out each key whose argument is null. For
     * example, (null, "x", "c") gives {"value":"x","comments":"c"}.
     */
    private JSONObject getParamSubObj(String date, String value, String comments) {
        JSONObject object = new JSONObject();

        try {
            //for Date
            if(date != null)
                object.put("date", date);

            //For value
            if(value != null)
                object.put("value", value);

            //For comments
            if(comments != null)
                object.put("comments", comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Turns a group into "positive"/"negative" flags as strings. A checked positive button gives
     * value "true", so positive is "true" and negative is "false". A checked negative gives
     * "false"/"true". A null group returns an empty object, so its comments are dropped too.
     */
    private JSONObject getRadioGrpParam(@Nullable RadioGroup radioGroup, String comments) {
        JSONObject object = new JSONObject();

        if(radioGroup != null) {
            String value = getRadioGrpValue(radioGroup);
            try {
                // both stay "false" when nothing is selected
                String positive = TextUtils.isTextValid(value) ? TextUtils.getBoolFromStr(value) ? "true" : "false" : "false";
                // Negative is true only for a valid value that does not parse as true, so the
                // unanswered case can never set it.
                String negative = TextUtils.isTextValid(value) && !TextUtils.getBoolFromStr(value) ? "true" : "false";

                object.put("positive", positive);
                object.put("negative", negative);

                if(comments != null)
                    object.put("comments", comments);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return object;
    }

    /**
     * Looks up the checked button by id through AQuery and reads its label. A label equal to
     * "Positive", ignoring case, yields "true", and any other label yields "false". When no view
     * is found for the checked id, the result stays NONE.
     */
    private String getRadioGrpValue(RadioGroup radioGroup) {
        String value = NONE;
        if(radioGroup != null) {
            int checkId = radioGroup.getCheckedRadioButtonId();
            RadioButton btn = (RadioButton) mAQuery.id(checkId).getView();

            if (btn != null) {
                // Concatenating with NONE turns the button's CharSequence label into a String for
                // the comparison below.
                String text = NONE + btn.getText();

                if (TextUtils.isTextValid(text)) {
                    if (TextUtils.areTwoStrEqIgnore(text, "Positive"))
                        value = "true";
                    else
                        value = "false";
                }
            }
        }

        return value;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on each start, so it also says "Add Gynecological" while an existing
        // record is being edited.
        setTitleBarBelowText("Add Gynecological");

        // Speech input is first disabled on all twenty-five text fields and then enabled on the
        // general comments field alone. The order matters, because enabling first would be undone
        // by the disable call.
        disableSpeechViewDelay(mHpvDateEdt, mHpvCommentsEdt, mLastSmearDateEdt, mLastSmearCommentsEdt, mLastMammogramDateEdt,
                mLastMammogramCommentsEdt, mLastDexaDateEdt, mLastDexaCommentsEdt, mLastColonoscopyDateEdt, mLastColonoscopyCommentsEdt,
                mLastColposcopyDateEdt, mLastColposcopyCommentsEdt, mLastLeepDateEdt, mLastLeepCommentsEdt, mBirthControlMethodCommentsEdt,
                mHrtCommentsEdt, mDysmenorrheaCommentsEdt, mFibroidsCommentsEdt, mOvarianCystsEdt, mUterineAnomalyCommentsEdt,
                mGenitalHerpesCommentsEdt, mHistOfHpvCommentsEdt, mHistBreastIssuesCommentsEdt, mBreastfeedingCommentsEdt, mCommentsEdt);

        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared Nuance speech session before the view is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean yes) {
        // Hands keyboard show/hide to the base class together with the bottom button bar's id.
        handleKeyboard(yes, R.id.llBottomButtons);
    }

    /**
     * The form is empty only when all of these hold: no EditText has valid text, the shared
     * gynecologist list is not valid, all six spinner selections are null, and no radio group has
     * a checked button. Any single filled input makes it false and enables Save.
     */
    private boolean isFormEmpty() {
        return !TextUtils.isAnyValidEtString(new EditText[]{mHpvDateEdt, mHpvCommentsEdt, mLastSmearDateEdt, mLastSmearCommentsEdt,
                mLastMammogramDateEdt, mLastMammogramCommentsEdt, mLastDexaDateEdt, mLastDexaCommentsEdt,
                mLastColonoscopyDateEdt, mLastColonoscopyCommentsEdt, mLastColposcopyDateEdt, mLastColposcopyCommentsEdt,
                mLastLeepDateEdt, mLastLeepCommentsEdt, mBirthControlMethodCommentsEdt, mHrtCommentsEdt, mDysmenorrheaCommentsEdt,
                mFibroidsCommentsEdt, mOvarianCystsEdt, mUterineAnomalyCommentsEdt, mGenitalHerpesCommentsEdt,
                mHistOfHpvCommentsEdt, mHistBreastIssuesCommentsEdt, mBreastfeedingCommentsEdt, mCommentsEdt})
                && !GynecologistModel.getInstance().isValidGynecologistList()
                && mSelectedLastHpvTest == null && mSelectedLastHpvVaccine == null && mSelectedPapSmear == null
                && mSelectedLastMammogram == null && mSelectedBirthControlMethod == null && mSelectedReasonForNoBcm == null
                && !isAnyRadioGpBtnChecked(mDysmenorrheaRdGrp, mFibroidsRdGrp, mOvarianCystsRdGrp, mUterineAnomalyRdGrp,
                mGenitalHerpesRdGrp, mHistOfHpvRdGrp, mHistBreastIssuesRdGrp, mBreastfeedingRdGrp);
    }

    /**
     * Returns true at the first group whose checked id is not -1, the RadioGroup value for no
     * selection. Null groups are skipped, and an empty argument list returns false.
     */
    private boolean isAnyRadioGpBtnChecked(RadioGroup... radioGrps) {
        for(RadioGroup radioGrp: radioGrps) {
            if(radioGrp != null && radioGrp.getCheckedRadioButtonId() != -1)
                return true;
        }

        return false;
    }

    @Override
    public void onDateSetCustom() {
        OBGynUtil.enableSaveButton(mAQuery, true);
    }

    /**
     * One watcher is shared by all comments fields, and only afterTextChanged acts. Programmatic
     * setText during prefill also triggers it, which is how loaded text enables Save.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
        }
    };

}

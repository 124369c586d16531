/*
 * A form screen that adds a new past-pregnancy record or edits an existing one, then sends it to
 * the server. getInstance stores a direction key and an optional pregnancy in the fragment
 * arguments; onCreate reads the pregnancy back, and onViewCreated binds the views, fills the
 * spinners from the OBGynHistoryMetaModel singleton and prefills the fields for editing. The
 * mSelected* fields are shared state: spinner callbacks or the edit prefill set them, and the save
 * step reads them when it builds the JSON request. mAddMore is set on each save tap and read by
 * the server callback to choose between clearing the form and closing the screen. The Save
 * button's enabled state is recalculated by the text watcher, by spinner choices and by the date
 * picker.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddPastPregnancyFragment extends BaseFragment implements DateTimePickerUtil.OnDateSetCustomListener {

    /**
     * Argument key for the pregnancy being edited; a null value stored under it means the screen
     * is in add mode.
     */
    private static final String PREGNANCY_OBJECT_PASS_KEY = "PREGNANCY_OBJECT_PASS_KEY";

    private EditText mDateEdt, mGaWeeksEdt, mLaborLengthEdt, mBirthWeightLbsEdt, mBirthWeightOzEdt, mBreastfeedingEdt,
            mDeliveryPlaceEdt, mCommentsEdt;
    private MaterialSpinner mLactationConsultSp, mGenderSp, mDeliveryTypeSp, mAnesthesiaSp, mPretermLaborSp,
            mComplicationsSp;

    /**
     * Null in add mode. When set, Save reads "Update", Save & Add More is hidden, the fields are
     * prefilled and the request carries id and history_id.
     */
    private PastPregnancyHistoryModel.Pregnancy mSelectedPregnancy;
    /**
     * Holds the lactation choice. The request sends its key, not its title, and the field is left
     * out when this is null.
     */
    private OBGynHistoryMetaModel.LactationConsultOption mSelectedLactationOption;
    /**
     * Current spinner choices, taken from the selection callbacks or from the edit prefill; each
     * one that is null is left out of the request.
     */
    private OBGynHistoryMetaModel.MetaObj mSelectedGender, mSelectedDeliveryType, mSelectedAnesthesia,
            mSelectedPretermLabor, mSelectedComplication;
    /**
     * Written at the start of every save attempt, before validation, and read only in
     * addPastPregnancyHistoryCallback.
     */
    private boolean mAddMore;

    /**
     * selectedPregnancy may be null to open an empty add form.
     */
    public static AddPastPregnancyFragment getInstance(String directionKey, PastPregnancyHistoryModel.Pregnancy selectedPregnancy) {

        AddPastPregnancyFragment addPastPregnancyFragment = new AddPastPregnancyFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", directionKey);
        args.putSerializable(PREGNANCY_OBJECT_PASS_KEY,selectedPregnancy);
        addPastPregnancyFragment.setArguments(args);
        return addPastPregnancyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs())
        {
            // getSerializable returns null when nothing was stored under the key, which leaves the
            // fragment in add mode.
            mSelectedPregnancy = (PastPregnancyHistoryModel.Pregnancy) getArguments().getSerializable(PREGNANCY_OBJECT_PASS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_add_past_pregnancy_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound only while the activity is available; populatePregnancyEditData must run
        // after initViews because it writes into the fields created there.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            populatePregnancyEditData();
        }
    }

    private void initViews() {

        // The date field cannot be typed in. Tapping it opens the picker and registers this
        // fragment so that onDateSetCustom can enable Save.
        mDateEdt = Util.getDisableFloatingInput(mAQuery,"Date",R.id.edt_date,true,null,false);
        mDateEdt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(AddPastPregnancyFragment.this);
        });

        mGaWeeksEdt = Util.getNumberFloatingInput(mAQuery,"GA Weeks",R.id.edt_ga_week,0,false);
        // The text fields share one watcher, which re-checks isFormEmpty after each edit.
        mGaWeeksEdt.addTextChangedListener(textWatcher);

        mLaborLengthEdt = Util.getNumberFloatingInput(mAQuery,"Labor Length (Hours)",R.id.edt_labor_length,0,false);
        mLaborLengthEdt.addTextChangedListener(textWatcher);

        mBirthWeightLbsEdt = Util.getNumberFloatingInput(mAQuery,"Birth Weight (lbs)",R.id.edt_birth_weight_lbs,0,false);
        mBirthWeightLbsEdt.addTextChangedListener(textWatcher);

        mBirthWeightOzEdt = Util.getNumberFloatingInput(mAQuery,"Birth Weight (oz)",R.id.edt_birth_weight_oz,0,false);
        mBirthWeightOzEdt.addTextChangedListener(textWatcher);

        // Breastfeeding duration has no watcher and is not counted in isFormEmpty, so typing only
        // here leaves Save disabled.
        mBreastfeedingEdt = Util.getNumberFloatingInput(mAQuery,"Breastfeeding Duration",R.id.edt_breastfeeding_duration,0,false);

        mDeliveryPlaceEdt = Util.getFloatingLabelInput(mAQuery,"Place Of Delivery",R.id.edt_delivery_place,0,false);
        mDeliveryPlaceEdt.addTextChangedListener(textWatcher);

        mCommentsEdt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edt_comments, false);
        mCommentsEdt.addTextChangedListener(textWatcher);

        // Choosing a lactation option does not enable Save, and isFormEmpty does not count it.
        mLactationConsultSp = getSpinner("Lactation Consult Needed",R.id.sp_lactation_consult,false);

        mGenderSp = getSpinner("Sex",R.id.sp_gender,false);
        mDeliveryTypeSp = getSpinner("Type Of Delivery",R.id.sp_delivery_type,false);
        mAnesthesiaSp = getSpinner("Anesthesia",R.id.sp_anesthesia,false);
        mPretermLaborSp = getSpinner("Preterm Labor",R.id.sp_preterm_labor,false);
        mComplicationsSp = getSpinner("Complications",R.id.sp_complications,false);
        // In edit mode this sets the stored spinner selections before the isFormEmpty check below,
        // so Save starts enabled when any of them matched.
        setSpinnerData();

        if (mSelectedPregnancy != null)
        {
            mAQuery.id(R.id.btnSave).text("Update");
            mAQuery.id(R.id.btnThree).gone();
        }
        // Both buttons go through the same save path; the flag only decides what happens after a
        // successful response.
        mAQuery.id(R.id.btnSave).clicked(v -> addPastPregnancyHistory(false));
        mAQuery.id(R.id.btnThree).clicked(v -> addPastPregnancyHistory(true));
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        // In add mode every field is still empty here, so Save starts disabled.
        // populatePregnancyEditData then sets text, which fires the watchers and re-evaluates
        // this.
        OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
    }

    /**
     * Copies only the text values that pass isTextValid, so blank stored values leave their fields
     * empty and do not trigger the watcher.
     */
    private void populatePregnancyEditData() {

        if (mSelectedPregnancy != null)
        {
            if (TextUtils.isTextValid(mSelectedPregnancy.pregnancyDate))
            {
                // Stored dates are shown in display format, and getServerFormatDate converts them
                // back on save.
                mDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedPregnancy.pregnancyDate));
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.gaWeeks))
            {
                mGaWeeksEdt.setText(mSelectedPregnancy.gaWeeks);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.laborLength))
            {
                mLaborLengthEdt.setText(mSelectedPregnancy.laborLength);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.birthWeightLbs))
            {
                mBirthWeightLbsEdt.setText(mSelectedPregnancy.birthWeightLbs);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.birthWeightOz))
            {
                mBirthWeightOzEdt.setText(mSelectedPregnancy.birthWeightOz);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.breastfeedingDuration))
            {
                mBreastfeedingEdt.setText(mSelectedPregnancy.breastfeedingDuration);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.placeOfDelivery))
            {
                mDeliveryPlaceEdt.setText(mSelectedPregnancy.placeOfDelivery);
            }
            if (TextUtils.isTextValid(mSelectedPregnancy.comments))
            {
                mCommentsEdt.setText(mSelectedPregnancy.comments);
            }
        }
    }

    /**
     * Binds each spinner to its metadata list and, when editing, preselects the stored value. Only
     * the sex list's validity triggers a metadata load. The load's callback runs this whole method
     * again, rebinding every spinner, including the lactation spinner, which is always bound.
     */
    private void setSpinnerData() {

        SpinnerUtil.setSpinnerAdapter(getAct(), mLactationConsultSp,
                SpinnerUtil.
                        getSpinnerData(OBGynHistoryMetaModel.getInstance().
                                getLactationConsultOptionList()), new SpinnerUtil.OnSpinnerItemSelected() {
                    @Override
                    public void onSpinnerItemClicked(SpinnerItem item) {

                        mSelectedLactationOption = (OBGynHistoryMetaModel.LactationConsultOption) item.dataItem;
                    }
                });

        // The stored consult value is looked up by key. If no option matches, the selection stays
        // null and the field is omitted from the next save.
        if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.consultNeeded))
        {
            mSelectedLactationOption = OBGynHistoryMetaModel.getInstance().getConsultNeedByKey(mSelectedPregnancy.consultNeeded);

            if (mSelectedLactationOption != null)
            {
                SpinnerUtil.setSpinnerDefaultData(mLactationConsultSp, mSelectedLactationOption.title);
            }
        }

        if (OBGynHistoryMetaModel.getInstance().isValidSexList())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mGenderSp, SpinnerUtil.
                    getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.sexList),
                    new SpinnerUtil.OnSpinnerItemSelected() {
                        @Override
                        public void onSpinnerItemClicked(SpinnerItem item) {

                            mSelectedGender = (OBGynHistoryMetaModel.MetaObj) item.dataItem;
                            // Any explicit choice enables Save at once, without calling
                            // isFormEmpty.
                            OBGynUtil.enableSaveButton(mAQuery, true);
                        }
                    });


            // getOptionById maps the stored option id back to its MetaObj. For example, a stored
            // gender id that is missing from sexList leaves mSelectedGender null, so "gender" is
            // dropped from the update request.
            if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.gender))
            {
                mSelectedGender = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().
                        response.data.sexList, mSelectedPregnancy.gender);

                if (mSelectedGender != null)
                {
                    SpinnerUtil.setSpinnerDefaultData(mGenderSp, mSelectedGender.title);
                }
            }
        }
        else
        {
            // Runs only when the sex list is invalid. The delivery, anesthesia, preterm and
            // complications spinners are then bound on the re-run if their lists have become
            // valid.
            OBGynUtil.getInstance().loadOBGynMetaData(getAct(), () -> setSpinnerData());
        }

        // These lists trigger no load of their own when invalid; their spinners stay unbound until
        // a later call finds them valid.
        if (OBGynHistoryMetaModel.getInstance().isValidTypeOfDeliveryList())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mDeliveryTypeSp, SpinnerUtil.
                    getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.typeOfDeliveryList),
                    new SpinnerUtil.OnSpinnerItemSelected() {
                        @Override
                        public void onSpinnerItemClicked(SpinnerItem item) {

                            mSelectedDeliveryType = (OBGynHistoryMetaModel.MetaObj) item.dataItem;
                            OBGynUtil.enableSaveButton(mAQuery, true);
                        }
                    });
            if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.typeOfDelivery))
            {
                mSelectedDeliveryType = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().
                        response.data.typeOfDeliveryList, mSelectedPregnancy.typeOfDelivery);

                if (mSelectedDeliveryType != null)
                {
                    SpinnerUtil.setSpinnerDefaultData(mDeliveryTypeSp, mSelectedDeliveryType.title);
                }
            }
        }

        if (OBGynHistoryMetaModel.getInstance().isValidAnesthesiaList())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mAnesthesiaSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().
                            response.data.anesthesiaList),
                    new SpinnerUtil.OnSpinnerItemSelected() {
                        @Override
                        public void onSpinnerItemClicked(SpinnerItem item) {

                            mSelectedAnesthesia = (OBGynHistoryMetaModel.MetaObj) item.dataItem;
                            OBGynUtil.enableSaveButton(mAQuery, true);
                        }
                    });

            if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.anesthesia))
            {
                mSelectedAnesthesia = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().
                        response.data.anesthesiaList, mSelectedPregnancy.anesthesia);

                if (mSelectedAnesthesia != null)
                {
                    SpinnerUtil.setSpinnerDefaultData(mAnesthesiaSp, mSelectedAnesthesia.title);
                }
            }
        }

        if (OBGynHistoryMetaModel.getInstance().isValidPretermLaborList())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mPretermLaborSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().
                            response.data.pretermLaborList), new SpinnerUtil.OnSpinnerItemSelected() {
                        @Override
                        public void onSpinnerItemClicked(SpinnerItem item) {

                            mSelectedPretermLabor = (OBGynHistoryMetaModel.MetaObj) item.dataItem;
                            OBGynUtil.enableSaveButton(mAQuery, true);
                        }
                    });

            if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.pretermLabor))
            {
                mSelectedPretermLabor = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().
                        response.data.pretermLaborList, mSelectedPregnancy.pretermLabor);

                if (mSelectedPretermLabor != null)
                {
                    SpinnerUtil.setSpinnerDefaultData(mPretermLaborSp, mSelectedPretermLabor.title);
                }
            }
        }

        if (OBGynHistoryMetaModel.getInstance().isValidComplicationsList())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mComplicationsSp,
                    SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().
                            response.data.complicationsList), new SpinnerUtil.OnSpinnerItemSelected() {
                        @Override
                        public void onSpinnerItemClicked(SpinnerItem item) {

                            mSelectedComplication = (OBGynHistoryMetaModel.MetaObj) item.dataItem;
                            OBGynUtil.enableSaveButton(mAQuery, true);
                        }
                    });

            if (mSelectedPregnancy != null && TextUtils.isTextValid(mSelectedPregnancy.complications))
            {
                mSelectedComplication = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().
                        response.data.complicationsList, mSelectedPregnancy.complications);

                if (mSelectedComplication != null)
                {
                    SpinnerUtil.setSpinnerDefaultData(mComplicationsSp, mSelectedComplication.title);
                }
            }
        }
    }

    /**
     * The date is the only required field. Without it the method shows a toast and sends nothing.
     */
    private void addPastPregnancyHistory(boolean addMore) {
        mAddMore = addMore;

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mDateEdt))) {
            showToast("Please enter date");
            return;
        }

        // Text fields are always sent, even when empty, while spinner fields are sent only when a
        // choice exists.
        JSONObject jsonObject = new JSONObject();
        try {
            // id and history_id identify the existing record, so their presence is what separates
            // an update from an insert in this request.
            if (mSelectedPregnancy != null)
            {
                jsonObject.put("id", mSelectedPregnancy.id);
                jsonObject.put("history_id", mSelectedPregnancy.historyId);
            }
            jsonObject.put("pregnancy_date", TextUtils.getServerFormatDate(TextUtils.getFieldText(mDateEdt)));
            jsonObject.put("ga_weeks", TextUtils.getFieldText(mGaWeeksEdt));
            jsonObject.put("labor_length", TextUtils.getFieldText(mLaborLengthEdt));
            jsonObject.put("birth_weight_lbs", TextUtils.getFieldText(mBirthWeightLbsEdt));
            jsonObject.put("birth_weight_oz", TextUtils.getFieldText(mBirthWeightOzEdt));
            jsonObject.put("breastfeeding_duration_months", TextUtils.getFieldText(mBreastfeedingEdt));
            if (mSelectedLactationOption != null) {
                jsonObject.put("consult_needed", mSelectedLactationOption.key);
            }
            if (mSelectedGender != null)
            {
                jsonObject.put("gender",mSelectedGender.optionId);
            }
            if (mSelectedDeliveryType != null)
            {
                jsonObject.put("type_of_delivery",mSelectedDeliveryType.optionId);
            }
            if (mSelectedAnesthesia != null)
            {
                jsonObject.put("anesthesia",mSelectedAnesthesia.optionId);
            }
            jsonObject.put("place_of_delivery", TextUtils.getFieldText(mDeliveryPlaceEdt));
            if (mSelectedPretermLabor != null)
            {
                jsonObject.put("preterm_labor",mSelectedPretermLabor.optionId);
            }
            if (mSelectedComplication != null)
            {
                jsonObject.put("complications",mSelectedComplication.optionId);
            }
            jsonObject.put("comments", TextUtils.getFieldText(mCommentsEdt));
            // The record is tied to the patient currently selected in AppData.
            jsonObject.put("pid", AppData.getInstance().getSelectedPatient().pid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The CallBack's second argument is the name of the public method
        // addPastPregnancyHistoryCallback below, so the two names go together.
        new HistoryService(getAct()).addPastPregnancy(jsonObject, new CallBack(this, "addPastPregnancyHistoryCallback"), true);

    }

    /**
     * The server message is always shown. On a valid general code the screen closes, or after Save &
     * Add More the form is cleared for the next pregnancy; after a failure the entered data stays.
     */
    public void addPastPregnancyHistoryCallback(Object caller, Object model) {

        // The response is stored in the GeneralModel singleton first, before the message and code
        // checks that follow, which take no arguments.
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());

        if (ServiceUtil.isGeneralCodeValid()) {
            if (mAddMore) resetForm();
            else popupBackDefault();
        }
    }

    /**
     * Clears the seven watched text fields and the five metadata spinners together with their
     * selections. Breastfeeding duration and the lactation choice are kept, so they carry into the
     * next entry.
     */
    private void resetForm() {
        resetTextFieldEmpty(mDateEdt, mGaWeeksEdt, mLaborLengthEdt, mBirthWeightLbsEdt, mBirthWeightOzEdt
                , mDeliveryPlaceEdt, mCommentsEdt);

        resetSpinners(mGenderSp, mDeliveryTypeSp, mAnesthesiaSp, mPretermLaborSp, mComplicationsSp);

        mSelectedGender = null;
        mSelectedDeliveryType = null;
        mSelectedAnesthesia = null;
        mSelectedPretermLabor = null;
        mSelectedComplication = null;
    }

    /**
     * Every view passed here must be an EditText, or the cast throws.
     */
    private void resetTextFieldEmpty(View... view) {
        if (view != null && view.length > 0)
            for (View v : view) {
                ((EditText) v).setText(NONE);
            }
    }

    /**
     * Every view passed here must be a MaterialBetterSpinner; each is set back to the NONE display
     * value.
     */
    private void resetSpinners(View... spinnerViews) {
        if (spinnerViews != null && spinnerViews.length > 0)
            for (View v : spinnerViews) {
                SpinnerUtil.setSpinnerDefaultData((MaterialBetterSpinner) v, NONE);
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Past Pregnancy");
        // Speech input is turned off for every text field and then turned back on for comments, so
        // only the comments field keeps it; the order of these two calls matters.
        disableSpeechViewDelay(mDateEdt, mGaWeeksEdt, mLaborLengthEdt, mBirthWeightLbsEdt, mBirthWeightOzEdt
                , mDeliveryPlaceEdt, mCommentsEdt);

        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onDestroyView() {
        // The Nuance session is closed before the view is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean activate) {
        // Keyboard handling is tied to the bottom button bar.
        handleKeyboard(activate, R.id.llBottomButtons);
    }

    /**
     * Returns true only when none of the seven checked text fields holds valid text and none of
     * the five metadata selections is set. Breastfeeding duration and the lactation choice are not
     * checked.
     */
    private boolean isFormEmpty() {

        return !(TextUtils.isAnyValidEtString(mDateEdt, mGaWeeksEdt, mLaborLengthEdt, mBirthWeightLbsEdt,
                mBirthWeightOzEdt, mCommentsEdt, mDeliveryPlaceEdt)
                || mSelectedGender != null || mSelectedDeliveryType != null
                || mSelectedAnesthesia != null || mSelectedPretermLabor != null
        || mSelectedComplication != null);
    }

    /**
     * A single watcher instance is shared by all watched fields, and only afterTextChanged acts.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
        }
    };

    /**
     * Called by DateTimePickerUtil after a date is picked; a date alone is enough for a valid
     * save, so Save is enabled without checking the other fields.
     */
    @Override
    public void onDateSetCustom() {
        OBGynUtil.enableSaveButton(mAQuery, true);
    }
}

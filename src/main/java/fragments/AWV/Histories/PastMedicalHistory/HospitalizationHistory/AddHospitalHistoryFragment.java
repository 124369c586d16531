/*
 * Provides the form for adding or updating one hospitalization history entry of the selected
 * patient. The form state lives in the AddHospitalHModel singleton rather than in the fragment.
 * onCreate seeds that state from an existing record. onPause, Cancel and the procedure search copy
 * the field text into it, and initViews and onResume refill the views from it after a delay. Save
 * validates the model, asks for confirmation and posts a JSON request built from the patient and
 * encounter through HistoryService. The reply arrives in addHospitalHistoryCallback, which pops
 * back or reopens an empty form when "add more" is checked.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryCptSearchFragment;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationSettingsModel;
import fragments.AWV.Histories.SetDiseaseListener;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.CCM.goal.CrossItemClickListener;
import fragments.CCM.goal.CrossItemData;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.ESuperBill.model.CptSearchModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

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
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddHospitalHistoryFragment extends BaseFragment implements View.OnClickListener {
    private HistoryService mHistoryService;
    /**
     * Record being edited, or null in add mode; it picks the title and button text in onStart and
     * the comparison branch in detectFormIsChanged.
     */
    private HospitalizationHistory mSelectedHistory;
    /**
     * Passed to PatientUtil.putRespectiveEncounter when the request is built, and forwarded to the
     * fresh instance opened by the add-more path.
     */
    private String mNavigationDirection;
    private EditText etLocation, etComments, etAdmission, etDischarge, etReason, etDuration;
    private AutoCompleteTextView mToAutoCompleteTv;
    private MaterialSpinner spDuration;
    private final static String OBJECT_KEY = "object_key", POSITION_KEY = "position_key";
    private static final String INVALID_DATE_MSG = "Discharge Date should be greater or equal to Admission Date";
    /**
     * Set once the add-more path pops this fragment, so the pause that follows cannot write this
     * form's old text into the model just cleared for the next form.
     */
    private boolean isPopped = false;

    /**
     * clickedObj may be null for add mode, as the add-more path in the callback passes.
     */
    public static AddHospitalHistoryFragment newInstance(HospitalizationHistory clickedObj, String direction) {
        AddHospitalHistoryFragment fragment = new AddHospitalHistoryFragment();
        Bundle b = new Bundle();
        b.putSerializable(OBJECT_KEY, clickedObj);
        b.putString("direction_key", direction);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());
        if (isValidArgs()) {
            mSelectedHistory = (HospitalizationHistory) getSerialize(OBJECT_KEY);
            mNavigationDirection = getArgDirStr();
        }
        isPopped = false;
        if (mSelectedHistory != null) {
            // Seeds the shared model only while it has no id. A later onCreate of the same edit,
            // such as returning from the CPT search, therefore keeps the in-progress edits instead
            // of reloading the record's values.
            if (AddHospitalHModel.getInstance().hospitalData != null && !TextUtils.isValidValues(AddHospitalHModel.getInstance().hospitalData.id)) {
                if (TextUtils.isValidValues(mSelectedHistory.admission)) {
                    // Record dates in yyyy-MM-dd are converted to the MM/dd/yyyy form used by the
                    // date fields; if the conversion returns an empty string, the raw record value
                    // is kept.
                    String toDateValue = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedHistory.admission);
                    AddHospitalHModel.getInstance().hospitalData.admission = toDateValue.equalsIgnoreCase("") ? mSelectedHistory.admission : toDateValue;
                }
                if (TextUtils.isValidValues(mSelectedHistory.discharge)) {
                    String toDateValue = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedHistory.discharge);
                    AddHospitalHModel.getInstance().hospitalData.discharge = toDateValue.equalsIgnoreCase("") ? mSelectedHistory.discharge : toDateValue;
                }
                AddHospitalHModel.getInstance().hospitalData.id = mSelectedHistory.id;
                AddHospitalHModel.getInstance().hospitalData.reason = mSelectedHistory.reason;
                AddHospitalHModel.getInstance().hospitalData.reason = mSelectedHistory.reason;
                AddHospitalHModel.getInstance().hospitalData.location = mSelectedHistory.location;
                AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal = HistoryUtil.getValidText(mSelectedHistory.stayValue);
                // Falls back to "Days" when the record has no unit, so the spinner always has a
                // value to preselect.
                AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit = TextUtils.isValidValues(mSelectedHistory.stayUnit) ? mSelectedHistory.stayUnit : "Days";
                AddHospitalHModel.getInstance().hospitalData.comments = mSelectedHistory.comments;
                // Only the first ICD code of the record enters the form, because the form holds a
                // single diagnosis.
                AddHospitalHModel.getInstance().hospitalData.historyIcdCode = mSelectedHistory.icdCodeList.get(0);
                AddHospitalHModel.getInstance().hospitalData.cptProcedure = mSelectedHistory.cptProcedure;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_hospitalization_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        initViews();
        // setDurationSpData is passed as the settings callback and is also called from initViews,
        // so the unit spinner is filled by whichever path finds the duration data valid.
        HistoryUtil.getInstance().loadSetting(getAct(), NONE, HistoryUtil.HistorySettingType.HOSPITALIZATION, this::setDurationSpData);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        // Closes the speech session opened for the comments field when the view goes away.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Hospitalization History");
        ((AQuery) mAQuery.id(R.id.btnSave)).text("Save");
        if (mSelectedHistory != null) {
            // Add-mode labels are set first and replaced here when an existing record is being
            // edited.
            setTitleBarBelowText("Update Hospitalization History");
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");
        }
        // Speech input is switched off for every field except comments, which alone gets
        // dictation.
        disableSpeechViewNew(etAdmission, etDischarge, etReason, etDuration, etLocation, spDuration, mToAutoCompleteTv);
        enableSpeechView(etComments);
    }

    @Override
    public void onPause() {
        // Copies the field text into the model before leaving, so returning to this form restores
        // it through onResume.
        saveDataFormatModel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the views from the model each time the form comes back, for example after the
        // CPT search or the date picker.
        loadFormData();
    }

    private void initViews() {
        etAdmission = Util.getFloatingLabelInput(mAQuery, "Admission Date", R.id.etAdmissionDate, 50, false);
        // The calendar icons open a picker that writes the chosen date straight into the matching
        // edit text.
        mAQuery.id(R.id.img_admis_date).getImageView().setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etAdmission, false, true));
        etDischarge = Util.getFloatingLabelInput(mAQuery, "Discharge Date", R.id.etDischargeDate, 50, false);
        mAQuery.id(R.id.img_discharge_date).getImageView().setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etDischarge, false, true));
        etReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.etHospitalReason, 100, false);
        etDuration = Util.getNumberFloatingInput(mAQuery, "Length of Stay", R.id.etDuration, 2, false);
        etDuration.setGravity(Gravity.CENTER);
        etLocation = Util.getFloatingLabelInput(mAQuery, "Location", R.id.etLocationHospital, 100, false);

        etComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etCommentsHospital, false);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        spDuration = getSpinner("Unit", R.id.spinHospitalDuration, false, null);
        setDurationSpData();
        ((AQuery) mAQuery.id(R.id.addBarrierPlusTitleTv)).text(HistoryUtil.getProcedureText(false));
        ((AQuery) mAQuery.id(R.id.addBarrierPlusImgV)).clicked(v -> {
            saveDataFormatModel();
            BaseActivity.replaceFragmentByTag(getActivity(), HistoryCptSearchFragment.newInstance("hospitalization_history"));
        });
        // A diagnosis picked in the search layout is written straight into the model, so
        // saveDataFormatModel does not need to copy it.
        SetDiseaseListener setDiseaseListener = selectedIcd -> AddHospitalHModel.getInstance().hospitalData.historyIcdCode = selectedIcd;
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "Diagnosis", true);
        HistoryUtil.setDiseaseSearchLayout(getActivity(), mAQuery, setDiseaseListener);
        setProcedureData();
        // This refill and the one posted from onResume both read the same model, so each writes
        // the same values into the views.
        loadFormData();
        // Re-displays a diagnosis already held in the model as "code - shortDesc", with the same
        // listener attached.
        if (AddHospitalHModel.getInstance().isValidIcdCodes()) {
            String displayCode = AddHospitalHModel.getInstance().hospitalData.historyIcdCode.code + " - " + AddHospitalHModel.getInstance().hospitalData.historyIcdCode.shortDesc;
            HistoryUtil.setAccountLayoutData(mAQuery, mToAutoCompleteTv, displayCode, setDiseaseListener);
        }
    }


    /**
     * Does nothing until the settings model holds duration units. After 300 ms it binds the units
     * and selects the model's current unit. Picking an item writes the unit into the model at
     * once, which is why saveDataFormatModel does not copy the spinner.
     */
    private void setDurationSpData() {
        if (HospitalizationSettingsModel.getInstance().isDurationDataValid()) {
            mUiHandler.postDelayed(() -> {
                SpinnerUtil.setSpinnerAdapter(getActivity(), spDuration, getSpinnerData(HospitalizationSettingsModel.getInstance().response.data.durationUnitList),
                        item -> AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit = (String) item.dataItem);
                SpinnerUtil.setSpinnerDefaultData(spDuration, AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit);
            }, 300);
        }
    }

    private void loadFormData() {
        // The 400 ms delay puts this after the 300 ms spinner setup posted just before it in
        // initViews, so the unit default is applied to a spinner that already has its items.
        new Handler().postDelayed(() -> {
            etLocation.setText(AddHospitalHModel.getInstance().hospitalData.location);
            etComments.setText(AddHospitalHModel.getInstance().hospitalData.comments);
            etAdmission.setText(AddHospitalHModel.getInstance().hospitalData.admission);
            etDischarge.setText(AddHospitalHModel.getInstance().hospitalData.discharge);
            etDuration.setText(AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal);
            etReason.setText(AddHospitalHModel.getInstance().hospitalData.reason);
            SpinnerUtil.setSpinnerDefaultData(spDuration, AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit);
            HistoryUtil.setAddMoreValue(mAQuery, AddHospitalHModel.getInstance().hospitalData.addMoreChecked);
        }, 400);
    }

    private void setProcedureData() {
        // Rebuilds the procedure list from the model. Deleting an item removes it from the model's
        // cptProcedure list and calls this method again to redraw.
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        if (AddHospitalHModel.getInstance().isValidProcedures()) {
            ListCrossViewAdapter adapter = new ListCrossViewAdapter(getActivity(), HistoryUtil.getProcedureListData(AddHospitalHModel.getInstance().hospitalData.cptProcedure), new CrossItemClickListener() {
                @Override
                public void onDelete(CrossItemData crossedItem) {
                    CptSearchModel item = (CptSearchModel) crossedItem.dataItem;
                    AddHospitalHModel.getInstance().hospitalData.cptProcedure.remove(item);
                    setProcedureData();
                }
            });
            // The old adapter is cleared before the new one is set, so the list is rebound from
            // scratch after each deletion.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), recyclerView);
            // The empty-view text is blanked while there are procedures and set to
            // NO_PROCEDURE_FOUND when there are none.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, HistoryUtil.NO_PROCEDURE_FOUND);
        }
    }

    /**
     * Each unit string is both the display title and the data item, which lets the spinner
     * listener cast dataItem back to String.
     */
    private ArrayList<SpinnerItem> getSpinnerData(ArrayList<String> list) {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        for (String l : list) {
            SpinnerItem item = new SpinnerItem();
            item.displayItem.put("title", l);
            item.dataItem = l;
            spinnerItems.add(item);
        }
        return spinnerItems;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Saves the fields first, because in edit mode detectFormIsChanged compares the
                // model rather than the views.
                saveDataFormatModel();
                onCustomBackPress();
                break;
            case R.id.btnSave:
                saveHistory();
                break;
        }
    }

    @Override
    public void onCustomBackPress() {
        // Asks for confirmation only when something changed; position 0 of the dialog confirms the
        // discard and runs the default back handling.
        if (detectFormIsChanged()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int pos) {
                    if (pos == 0) {
                        AddHospitalHistoryFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * In add mode, any filled field counts as a change, and so does a chosen diagnosis or
     * procedure; length of stay counts only when both unit and value are filled. In edit mode, the
     * model is compared field by field with the original record. Record dates are converted as in
     * onCreate, so a date left unchanged is not reported as different.
     */
    private boolean detectFormIsChanged() {

        if (mSelectedHistory == null) {
            return TextUtils.validateInputField(etAdmission) || TextUtils.validateInputField(etDischarge) ||
                    TextUtils.validateInputField(etReason) || TextUtils.validateInputField(etLocation) ||
                    TextUtils.validateInputField(etComments) || (TextUtils.validateInputField(spDuration) && TextUtils.validateInputField(etDuration)) ||
                    AddHospitalHModel.getInstance().hospitalData.historyIcdCode != null ||
                    (AddHospitalHModel.getInstance().hospitalData.cptProcedure != null && !AddHospitalHModel.getInstance().hospitalData.cptProcedure.isEmpty());
        } else {
            String serverAdmissionDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedHistory.admission);
            String serverDischargeDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedHistory.discharge);
            return TextUtils.isChangeInValue(AddHospitalHModel.getInstance().hospitalData.reason, mSelectedHistory.reason) ||
                    TextUtils.isChangeInValue(AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal, mSelectedHistory.stayValue) ||
                    TextUtils.isChangeInValue(AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit, mSelectedHistory.stayUnit) ||
                    TextUtils.isChangeInValue(AddHospitalHModel.getInstance().hospitalData.location, mSelectedHistory.location) ||
                    TextUtils.isChangeInProcedures(AddHospitalHModel.getInstance().hospitalData.cptProcedure, mSelectedHistory.cptProcedure) ||
                    TextUtils.isChangeInIcd(AddHospitalHModel.getInstance().hospitalData.historyIcdCode, mSelectedHistory.icdCodeList.get(0)) ||
                    TextUtils.isChangeInDateValue(AddHospitalHModel.getInstance().hospitalData.admission, serverAdmissionDate) ||
                    TextUtils.isChangeInDateValue(AddHospitalHModel.getInstance().hospitalData.discharge, serverDischargeDate) ||
                    TextUtils.isChangeInValue(AddHospitalHModel.getInstance().hospitalData.comments, mSelectedHistory.comments);
        }
    }

    /**
     * Copies text fields and the add-more checkbox into the model, but not once isPopped is set.
     * The unit and diagnosis are already kept current by their listeners.
     */
    private void saveDataFormatModel() {
        if (!isPopped) {
            AddHospitalHModel.getInstance().hospitalData.location = TextUtils.getFieldText(etLocation);
            AddHospitalHModel.getInstance().hospitalData.comments = TextUtils.getFieldText(etComments);
            AddHospitalHModel.getInstance().hospitalData.admission = TextUtils.getFieldText(etAdmission);
            AddHospitalHModel.getInstance().hospitalData.discharge = TextUtils.getFieldText(etDischarge);
            AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal = TextUtils.getFieldText(etDuration);
            AddHospitalHModel.getInstance().hospitalData.reason = TextUtils.getFieldText(etReason);
            AddHospitalHModel.getInstance().hospitalData.addMoreChecked = HistoryUtil.getAddMoreOption(mAQuery);
        }
    }

    /**
     * Checks run in order: the model is valid, a diagnosis exists, the length of stay is
     * acceptable, then the dates. Each failure shows its toast and stops before any dialog opens.
     */
    private void saveHistory() {
        saveDataFormatModel();
        if (AddHospitalHModel.getInstance().isValidData()) {
            AddHospitalHModel.HospitalHistoryData data = AddHospitalHModel.getInstance().hospitalData;
            if (data != null) {
                if (AddHospitalHModel.getInstance().isValidIcdCodes()) {
                    // Passes when the stay value is empty, or when TextUtils.isNotPositiveInt
                    // returns false for it; otherwise the length-of-stay toast is shown.
                    if (!TextUtils.isValidValues(data.lengthOfStayVal) || !TextUtils.isNotPositiveInt(data.lengthOfStayVal)) {
                        boolean isAdmissionDateValid = true;
                        boolean isDischargeDateValid = true;
                        String admissionDate = "";
                        String dischargeDate = "";
                        // A non-empty date is reformatted by getDateFormattedText. If that yields
                        // nothing, the raw text is kept and the date is marked invalid, which
                        // skips the order check while still sending the raw text.
                        if (TextUtils.isAnyValidValues(data.admission)) {
                            admissionDate = DateTimeUtil.getDateFormattedText(data.admission);
                            if (!TextUtils.isAnyValidValues(admissionDate)) {
                                isAdmissionDateValid = false;
                                admissionDate = data.admission;
                            }
                        }
                        if (TextUtils.isAnyValidValues(data.discharge)) {
                            dischargeDate = DateTimeUtil.getDateFormattedText(data.discharge);
                            if (!TextUtils.isAnyValidValues(dischargeDate)) {
                                isDischargeDateValid = false;
                                dischargeDate = data.discharge;
                            }
                        }
                        if (isAdmissionDateValid && isDischargeDateValid) {
                            // The order check runs only when both dates are valid; an empty date
                            // stays an empty string here. If the admission date is later than the
                            // discharge date, INVALID_DATE_MSG is shown and nothing is sent.
                            if (DateTimeUtil.isStartDateGreater(admissionDate, dischargeDate)) {
                                ToastUtil.getInstance().showLongToastMsg(getActivity(), INVALID_DATE_MSG);
                                return;
                            }
                        }
                        // Final copies, because the anonymous dialog callback can only capture
                        // effectively final locals.
                        final String paramAdmissDate = admissionDate, paramDiscDate = dischargeDate;
                        HistoryUtil.showConfirmationDialog(getActivity(), " hospitalization history", new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                if (position == DialogUtil.CONFIRM_YES) {
                                    JSONArray jsonArrayHistory = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("admission", paramAdmissDate);
                                        jsonObject.put("discharge", paramDiscDate);
                                        // The model holds an id only after onCreate seeded it from
                                        // an existing record, so the id key appears only when
                                        // updating.
                                        if (TextUtils.isValidValues(data.id))
                                            jsonObject.put("id", data.id);
                                        jsonObject.put("icd10_code", HistoryUtil.getDiseaseForPost(AddHospitalHModel.getInstance().hospitalData.historyIcdCode));
                                        jsonObject.put("reason", data.reason);
                                        if (AddHospitalHModel.getInstance().isValidProcedures()) {
                                            jsonObject.put("cpt", HistoryUtil.getCptArrayForPost(AddHospitalHModel.getInstance().hospitalData.cptProcedure));
                                        }
                                        jsonObject.put("location", data.location);
                                        // stay_value and stay_unit are added together, and only
                                        // when the value passes the positive check. An empty
                                        // length of stay leaves both keys out.
                                        if (!TextUtils.isNotPositiveInt(data.lengthOfStayVal)) {
                                            jsonObject.put("stay_value", HistoryUtil.getValidText(data.lengthOfStayVal));
                                            jsonObject.put("stay_unit", data.lengthOfStayUnit);
                                        }
                                        jsonObject.put("comments", data.comments);
                                        jsonArrayHistory.put(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        JSONObject jsRequest = new JSONObject();
                                        jsRequest.put("pid", mSelectedPatient.pid);
                                        // Encounter fields are added by PatientUtil according to
                                        // the navigation direction given to newInstance.
                                        jsRequest = PatientUtil.putRespectiveEncounter(jsRequest, mSelectedPatient, mNavigationDirection);
                                        jsRequest.put("HospitalizationHistory", jsonArrayHistory);
                                        // The reply is routed to the method named by the string
                                        // "addHospitalHistoryCallback", so that method's name and
                                        // signature must stay in step with it.
                                        mHistoryService.addHospitalHistory(jsRequest, new CallBack(AddHospitalHistoryFragment.this, "addHospitalHistoryCallback"), true);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            }
                        });

                    } else {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please set valid length of stay");
                        return;
                    }
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please add a disease");
                    return;
                }
            } else {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please add some information first");
            }
        }
    }

    //Callbacks
    public void addHospitalHistoryCallback(Object object, Object ob) {
        // Stores the general response, then shows its message whatever the outcome. Only code "0"
        // leads on to leaving the form.
        GeneralModel.getInstance().setList((GeneralModel) ob);
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            // With add more checked, isPopped is set before popupBack so the pause caused by
            // popping cannot refill the cleared model. Then dateTime is saved across onClearData,
            // the isNew and isFormEdit flags are set, and an empty form is opened with the same
            // direction.
            if (mAQuery.id(R.id.chkAddMore).getCheckBox().isChecked()) {
                isPopped = true;
                popupBack();
                String savedDateTimeVal = AddHospitalHModel.getInstance().dateTime;
                AddHospitalHModel.getInstance().onClearData();
                AddHospitalHModel.getInstance().dateTime = savedDateTimeVal;
                AddHospitalHModel.getInstance().isNew = true;
                AddHospitalHModel.getInstance().isFormEdit = true;
                BaseActivity.replaceFragmentByTag(getActivity(), newInstance(null, mNavigationDirection));
            } else {
                popupBack();
            }
        }
    }

    @Override
    public void showHideKeyboard(boolean isOpen) {
        // The bottom layout is hidden while the keyboard is open and shown again when it closes.
        if (isOpen) {
            HistoryUtil.hideBottomLayout(mAQuery);
        } else {
            HistoryUtil.showBottomLayout(mAQuery);
        }
    }
}

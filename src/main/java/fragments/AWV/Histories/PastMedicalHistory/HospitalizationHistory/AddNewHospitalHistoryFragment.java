/*
 * Adds or edits one hospitalization history entry for the selected patient. The form reads from
 * and writes to the shared AddHospitalHModel singleton, which also holds the picked ICD codes, CPT
 * procedures, duration unit and edit flags. onViewCreated binds the views, loads the
 * hospitalization settings that fill the duration-unit spinner, wires the disease and procedure
 * searches, and then refills the form if the model is in edit mode. On Save, the fields are
 * checked and built into a JSON payload, which is sent only after the user confirms. The reply
 * then either resets the form for another entry ("Add More") or closes the screen.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationSettingsModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Hosts the hospitalization form and handles Save and Cancel clicks through onClick.
 */
public class AddNewHospitalHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Navigation direction taken from the arguments in onCreate. It is later passed to
     * HistoryUtil.addKeyForEnc and EncounterUtil.isFromProviderNote.
     */
    private String mNavigationDirection = "";

    private EditText edtDateTime;
    private EditText edtHospitalName;
    private EditText edtAdmissionDate, edtDischargeDate;
    private EditText edtHospitalReason;
    private EditText edtDuration;
    private EditText edtComments;
    private EditText edtOverallComments;
    private MaterialSpinner spinDuration;
    private CheckBox chkUnremarkable;
    private ImageView imgAdmissionDate, imgDischargeDate;
    private HistoryService mHistoryService;
    private RecyclerView recyclerDisease, recyclerProcedure;
    /**
     * A fresh instance is created by every setDiseaseAdapter call, so no list state lives in the
     * adapter itself.
     */
    private DiseaseRecycleAdapter mDiseaseRecycleAdapter;
    private AutoCompleteTextView autoSearchDisease, autoSearchProcedure;
    private ScrollView mScrollView;

    // callback from durationSpinner
    private final SpinnerItemClickListener spinnerItemClickListener = item -> AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit = (String) item.dataItem;

    public AddNewHospitalHistoryFragment() {
    }

    /**
     * Stores the direction under "direction_key" in the argument bundle so it survives fragment
     * recreation.
     */
    public static AddNewHospitalHistoryFragment newInstance(String navigationDirection) {
        AddNewHospitalHistoryFragment mFragment = new AddNewHospitalHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDirection);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryService = new HistoryService(getActivity());
        mNavigationDirection = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_new_hospital_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be bound to the inflated view before initViews, since every lookup there
        // goes through it by resource id.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        // setDurationSpinner is passed as the callback for the settings load and is also called
        // right away. The direct call fills the spinner when the duration data is already valid,
        // and it does nothing otherwise.
        HistoryUtil.getInstance().loadSetting(getAct(), NONE, HistoryUtil.HistorySettingType.HOSPITALIZATION, this::setDurationSpinner);
        setDurationSpinner();
        setDiseaseAutocomplete();
        setProcedureAutoComplete();
        // Runs last so all views, the spinner and both lists already exist when the stored entry
        // is copied into them.
        populateFormDataForEdit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input is turned off for the structured fields and left on only for the two
        // comment boxes.
        disableSpeechViewDelay(edtDateTime, edtHospitalName, edtAdmissionDate, edtDischargeDate,
                edtHospitalReason, edtDuration, autoSearchDisease, autoSearchProcedure);
        enableSpeechView(edtComments, edtOverallComments);
    }

    @Override
    public void onDestroyView() {
        // The speech helper is closed before the view hierarchy is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    private void initViews() {
        // The date field takes no typed input and is changed only through the pickers opened by
        // its click listener.
        edtDateTime = Util.getFloatingLabelInput(mAQuery, "Date", R.id.edt_date_time, 0, false);
        Util.markDisableEditText(edtDateTime);
        mScrollView = (ScrollView) mAQuery.id(R.id.sv_parent_hospitalization).getView();

        // New entries default to the current date and time. In edit mode, setDateTime later
        // replaces this value with the stored one.
        String currentDateTime = DateTimeUtil.getCurrentDateTime(false);
        edtDateTime.setText(currentDateTime);
        edtDateTime.setOnClickListener(v -> {
            // One tap opens both pickers, first the time picker and then the date picker, on the
            // same field.
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), edtDateTime, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtDateTime, false, true);
        });

        chkUnremarkable = mAQuery.id(R.id.chk_unremarkable).getCheckBox();
        // A checked box means there is nothing to record, so the listener passes the inverted
        // state and the entry fields get disabled.
        chkUnremarkable.setOnClickListener(v -> toggleFormControl(!chkUnremarkable.isChecked()));

        edtHospitalName = Util.getFloatingLabelInput(mAQuery, "Hospital Name", R.id.edt_hospital_name, 0, true);

        edtAdmissionDate = Util.getFloatingLabelInput(mAQuery, "Admission", R.id.edt_admission_date, 0, false);
        imgAdmissionDate = mAQuery.id(R.id.img_admis_date).getImageView();
        imgAdmissionDate.setOnClickListener(view ->
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtAdmissionDate, false, true));

        edtDischargeDate = Util.getFloatingLabelInput(mAQuery, "Discharge", R.id.edt_discharge_date, 0, false);
        imgDischargeDate = mAQuery.id(R.id.img_discharge_date).getImageView();
        imgDischargeDate.setOnClickListener(view ->
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtDischargeDate, false, true));

        edtHospitalReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.edt_hospital_reason, 0, false);

        // The entered length pairs with the unit from spinDuration. performSaveHistory requires
        // both or neither.
        edtDuration = Util.getNumberFloatingInput(mAQuery, "Length of Stay", R.id.edt_duration, 2, false);
        spinDuration = getSpinner("Unit", R.id.spin_hospital_duration, false, null);

        autoSearchDisease = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_disease, "Disease", false);
        recyclerDisease = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_disease);

        autoSearchProcedure = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_procedure, "Procedure", false);
        recyclerProcedure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_procedure);

        edtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edt_comments, false);

        edtOverallComments = Util.getFloatingLabelCommentInput(mAQuery, "Overall Comments", R.id.edt_overall_comments, false);

        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
    }

    /**
     * Copies the model into the form only when isFormEdit is set. The same method refills a blank
     * form after an "Add More" save.
     */
    private void populateFormDataForEdit() {
        if (AddHospitalHModel.getInstance().isFormEdit) {
            setDateTime();
            chkUnremarkable.setChecked(AddHospitalHModel.getInstance().unremarkable);
            edtHospitalName.setText(AddHospitalHModel.getInstance().hospitalData.location);
            String admissionDate = AddHospitalHModel.getInstance().hospitalData.admission;
            // Stored dates in yyyy-MM-dd form are shown as MM/dd/yyyy. Any other text, including a
            // blank one, is shown unchanged.
            admissionDate = DateTimeUtil.isStringAsDate("yyyy-MM-dd", admissionDate) ? DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", admissionDate) : admissionDate;
            edtAdmissionDate.setText(admissionDate);
            String dischargeDate = AddHospitalHModel.getInstance().hospitalData.discharge;
            dischargeDate = DateTimeUtil.isStringAsDate("yyyy-MM-dd", dischargeDate) ? DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", dischargeDate) : dischargeDate;
            edtDischargeDate.setText(dischargeDate);

            edtHospitalReason.setText(AddHospitalHModel.getInstance().hospitalData.reason);
            edtDuration.setText(AddHospitalHModel.getInstance().hospitalData.lengthOfStayVal);
            edtComments.setText(AddHospitalHModel.getInstance().hospitalData.comments);
            edtOverallComments.setText(AddHospitalHModel.getInstance().overallComments);

            // The button reads "Update" only when the model carries a valid record id.
            if (TextUtils.isValidValues(AddHospitalHModel.getInstance().id)) {
                mAQuery.id(R.id.btnSave).text("Update");
            }

            boolean unremarkable = chkUnremarkable.isChecked();
            // "Add More" is hidden by default and shown only for an unremarkable record or a new
            // one.
            mAQuery.id(R.id.chkAddMore).gone();

            if (unremarkable || AddHospitalHModel.getInstance().isNew) {
                mAQuery.id(R.id.chkAddMore).visible();
            }

            toggleFormControl(!unremarkable);
        }
    }

    // disables the entry fields while unremarkable is checked
    private void toggleFormControl(boolean isEdit) {
        if (!isEdit) {
            edtHospitalName.setEnabled(false);
            edtAdmissionDate.setEnabled(false);
            imgAdmissionDate.setEnabled(false);
            edtDischargeDate.setEnabled(false);
            imgDischargeDate.setEnabled(false);
            edtHospitalReason.setEnabled(false);
            edtDuration.setEnabled(false);
            spinDuration.setEnabled(false);
            autoSearchDisease.setEnabled(false);
            autoSearchProcedure.setEnabled(false);
            edtComments.setEnabled(false);
            // The spinner is handed to SpinnerUtil.disableSpinner with the stored unit in place of
            // the selectable unit list.
            setDurationSpinnerAdapter(false);
            mAQuery.id(R.id.chkAddMore).enabled(false);
        } else {
            edtHospitalName.setEnabled(true);
            edtAdmissionDate.setEnabled(true);
            imgAdmissionDate.setEnabled(true);
            edtDischargeDate.setEnabled(true);
            imgDischargeDate.setEnabled(true);
            edtHospitalReason.setEnabled(true);
            edtDuration.setEnabled(true);
            spinDuration.setEnabled(true);
            autoSearchDisease.setEnabled(true);
            autoSearchProcedure.setEnabled(true);
            edtComments.setEnabled(true);
            setDurationSpinnerAdapter(true);
            mAQuery.id(R.id.chkAddMore).enabled(true);
        }
    }

    /**
     * The first conversion expects seconds. When it gives no valid text, getDisplayDateTime is
     * used on the raw value, and the field is set only if that result is valid.
     */
    private void setDateTime() {
        if (TextUtils.isValidValues(AddHospitalHModel.getInstance().dateTime)) {
            String dateTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", AddHospitalHModel.getInstance().dateTime);
            dateTime = TextUtils.isValidValues(dateTime) ? dateTime : DateTimeUtil.getDisplayDateTime(AddHospitalHModel.getInstance().dateTime);
            if (edtDateTime != null && TextUtils.isAnyValidValues(dateTime)) {
                edtDateTime.setText(dateTime);
            }
        }
    }

    private void setDurationSpinner() {
        if (HospitalizationSettingsModel.getInstance().isDurationDataValid()) {
            // The adapter is filled after a 300 ms delay, and the stored unit is preselected only
            // when one exists.
            mUiHandler.postDelayed(() -> {
                setDurationSpinnerAdapter(true);
                if (TextUtils.isAnyValidValues(AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit)) {
                    SpinnerUtil.setSpinnerDefaultData(spinDuration, AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit);
                }
            }, 300);
        }
    }

    /**
     * When enabling, the spinner gets an adapter only if the settings hold valid duration data.
     * Otherwise it is left as it is.
     */
    private void setDurationSpinnerAdapter(boolean enable) {
        if (enable) {
            if (HospitalizationSettingsModel.getInstance().isDurationDataValid()) {
                SpinnerUtil.setSpinnerAdapter(getActivity(), spinDuration, getDurationSpinnerData(HospitalizationSettingsModel.getInstance().response.data.durationUnitList), spinnerItemClickListener);
            }
        } else {
            SpinnerUtil.disableSpinner(getActivity(), spinDuration, AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit);
        }
    }

    /**
     * Each unit string becomes both the displayed title and the data item. The click listener
     * therefore stores the same text that the user sees.
     */
    private ArrayList<SpinnerItem> getDurationSpinnerData(ArrayList<String> unitList) {
        ArrayList<SpinnerItem> dataList = new ArrayList<>();

        for (String text : unitList) {
            SpinnerItem iData = new SpinnerItem();
            iData.displayItem.put("title", text);  // here pass key as title for display
            iData.dataItem = text;
            dataList.add(iData);
        }

        return dataList;
    }

    private void setDiseaseAutocomplete() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        // The adapter converts the search text to suggestions through HistoryUtil.getIcdCodeData.
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.auto_complete_search_disease, (text, callback) -> callback.setRequiredData(HistoryUtil.getIcdCodeData(text, true)));
        autoSearchDisease.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        autoSearchDisease.setOnItemClickListener((parent, view, position, id) -> {
            AutoCompleteObject cData = (AutoCompleteObject) parent.getItemAtPosition(position);
            IcdCodeSearchModel iData = (IcdCodeSearchModel) cData.itemData;

            // A code the model already holds is ignored, so picking it twice adds no second row.
            // The search box is cleared either way.
            if (!AddHospitalHModel.getInstance().isIcdCodeAlreadyAdded(iData)) {
                AddHospitalHModel.getInstance().addIcdCode(iData);
                setDiseaseAdapter();
            }

            KeyBoardUtil.hideKeyboard(autoSearchDisease);
            autoSearchDisease.setText("");
        });
        // Shows the empty-list text until setDiseaseAdapter replaces it with a blank one.
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, HistoryUtil.NO_DISEASE_FOUND);

        if (AddHospitalHModel.getInstance().isIcdCodeListValid()) {
            setDiseaseAdapter();
        }
    }

    /**
     * Rebuilds the disease list over the model's ICD list and blanks the empty-view text.
     * Detaching the old adapter first makes the RecyclerView rebind every row.
     */
    private void setDiseaseAdapter() {
        mDiseaseRecycleAdapter = new DiseaseRecycleAdapter();
        recyclerDisease.setAdapter(null);
        recyclerDisease.setAdapter(mDiseaseRecycleAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), recyclerDisease);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, "");
    }

    private void setProcedureAutoComplete() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());
        // Procedure suggestions come from HistoryUtil.getCptSuggestionList.
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.auto_complete_search_procedure
                , (text, callback) -> callback.setRequiredData(HistoryUtil.getCptSuggestionList(text)));
        autoSearchProcedure.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        autoSearchProcedure.setOnItemClickListener((parent, view, position, id) -> {
            AutoCompleteObject cData = (AutoCompleteObject) parent.getItemAtPosition(position);
            CptSearchModel iData = (CptSearchModel) cData.itemData;

            // Duplicate checking uses List.contains, which relies on CptSearchModel.equals. The
            // list is rebuilt even when nothing was added.
            if (!AddHospitalHModel.getInstance().hospitalData.cptProcedure.contains(iData)) {
                AddHospitalHModel.getInstance().hospitalData.cptProcedure.add(iData);
            }
            setProcedureData();
            KeyBoardUtil.hideKeyboard(autoSearchProcedure);
            autoSearchProcedure.setText("");
        });

        setProcedureData();
    }

    /**
     * Rebuilds the procedure list from the model. When the model reports no valid procedures, the
     * list is emptied and the empty-view text returns.
     */
    private void setProcedureData() {
        if (AddHospitalHModel.getInstance().isValidProcedures()) {
            ListCrossViewAdapter listCrossViewAdapter = new ListCrossViewAdapter(getActivity(), HistoryUtil.getProcedureListData(AddHospitalHModel.getInstance().hospitalData.cptProcedure), data -> {
                // remove the item
                CptSearchModel iData = (CptSearchModel) data.dataItem;
                // Removing an item through the cross button updates the model first, then rebuilds
                // the list. A last removed item therefore takes the else branch.
                AddHospitalHModel.getInstance().hospitalData.cptProcedure.remove(iData);

                // refresh the adapter
                setProcedureData();
            });

            recyclerProcedure.setAdapter(null);
            recyclerProcedure.setAdapter(listCrossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), recyclerProcedure);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, "");
        } else {
            recyclerProcedure.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, HistoryUtil.NO_PROCEDURE_FOUND);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            popupBack();
        } else if (id == R.id.btnSave) {
            performSaveHistory();
        }
    }

    /**
     * Validates the form, builds one HospitalizationHistory entry and sends it after confirmation.
     * Each failed check shows a message and returns before anything is sent.
     */
    private void performSaveHistory() {
        if (TextUtils.getFieldText(edtDateTime).isEmpty()) {
            showToast("Date can't be empty.");
            return;
        }

        String hName = TextUtils.getFormatText(edtHospitalName.getText() + "");
        // The model's dateTime and overallComments are written before the later checks. A rejected
        // save therefore still leaves them updated.
        AddHospitalHModel.getInstance().dateTime = edtDateTime.getText() + "";
        // The display form MM/dd/yyyy HH:mm is converted to yyyy-MM-dd HH:mm, without seconds, for
        // the payload.
        String dateTime = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", AddHospitalHModel.getInstance().dateTime);
        AddHospitalHModel.getInstance().dateTime = dateTime;
        boolean isNoFillChecked = chkUnremarkable.isChecked();
        String unRemarkable = isNoFillChecked ? "1" : "0";
        String admissionDate = getAdminDate();
        // Admission and discharge dates are turned back from MM/dd/yyyy into yyyy-MM-dd. Text that
        // does not match is sent as typed.
        admissionDate = DateTimeUtil.isStringAsDate("MM/dd/yyyy", admissionDate) ? DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", admissionDate) : admissionDate;
        String dischargeDate = edtDischargeDate.getText() + "";
        dischargeDate = DateTimeUtil.isStringAsDate("MM/dd/yyyy", dischargeDate) ? DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", dischargeDate) : dischargeDate;
        String reason = TextUtils.getFormatText(edtHospitalReason.getText() + "");
        String lengthOfStay = TextUtils.getFormatText(edtDuration.getText() + "");
        String unit = TextUtils.getFormatText(AddHospitalHModel.getInstance().hospitalData.lengthOfStayUnit);
        String comments = TextUtils.getFormatText(edtComments.getText() + "");
        String overallComments = TextUtils.getFormatText(edtOverallComments.getText() + "");
        AddHospitalHModel.getInstance().overallComments = overallComments;

        // A hospital name is required unless the record is marked unremarkable.
        if (!TextUtils.isValidValues(hName) && !isNoFillChecked) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), HistoryUtil.NO_HOSPITAL_NAME_ADDED);
            return;
        }

        // Length of stay and unit must come together. For example, a length of "3" with no unit
        // chosen stops at the first message, and a chosen unit with a blank length stops at the
        // second.
        if (TextUtils.isValidValues(lengthOfStay) && !TextUtils.isValidValues(unit)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select unit for Duration");
            return;
        } else if (TextUtils.isValidValues(unit) && !TextUtils.isValidValues(lengthOfStay)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please add value for duration");
            return;
        }

        JSONObject object = new JSONObject();
        JSONArray historyArr = new JSONArray();

        try {
            // The top-level payload carries pid, unremarkable as "1" or "0", date,
            // overall_comments, and the record id only in edit mode.
            object.put("pid", AppData.getInstance().getSelectedPatient().pid);
            object.put("unremarkable", unRemarkable);
            object.put("date", dateTime);
            object.put("overall_comments", overallComments);

            if (AddHospitalHModel.getInstance().isFormEdit) object.put("id", AddHospitalHModel.getInstance().id);

            JSONObject hObject = new JSONObject();
            hObject.put("admission", admissionDate);
            hObject.put("discharge", dischargeDate);
            hObject.put("reason", reason);
            hObject.put("location", hName);

            // stay_value and stay_unit are added only when TextUtils.isNotPositiveInt returns
            // false for the typed length.
            if (!TextUtils.isNotPositiveInt(lengthOfStay)) {
                hObject.put("stay_value", HistoryUtil.getValidText(lengthOfStay));
                hObject.put("stay_unit", unit);
            }

            hObject.put("icd10_code", HistoryUtil.getIcdArrayForPost(AddHospitalHModel.getInstance().hospitalData.icdCodeList));
            hObject.put("cpt", HistoryUtil.getCptArrayForPost(AddHospitalHModel.getInstance().hospitalData.cptProcedure));

            // The entry id is sent only in edit mode and only when the model holds a valid one.
            if (AddHospitalHModel.getInstance().isFormEdit && TextUtils.isValidValues(AddHospitalHModel.getInstance().hospitalData.id))
                hObject.put("id", AddHospitalHModel.getInstance().hospitalData.id);

            hObject.put("comments", comments);
            historyArr.put(hObject);
            object.put("HospitalizationHistory", historyArr);

            // The payload built above is held until the dialog closes. Only a CONFIRM_YES answer
            // records the encounter key and calls the service, with addHospitalHistoryCallback as
            // the reply handler.
            HistoryUtil.showConfirmationDialog(getActivity(), "hospitalization history", result -> {
                if (result == DialogUtil.CONFIRM_YES) {
                    HistoryUtil.addKeyForEnc(mNavigationDirection, "hospitalization_history");
                    mHistoryService.addHospitalHistory(object, new CallBack(this, "addHospitalHistoryCallback"), true);
                }
            });

        } catch (Exception e) {
            // Any exception while building the payload is only logged. No message is shown and no
            // request is made.
            Logger.logException(e);
        }
    }

    private String getAdminDate() {
        return edtAdmissionDate.getText() + "";
    }

    /**
     * Named only by the string given to CallBack in performSaveHistory, so it must keep this name
     * and signature.
     */
    @SuppressWarnings("unused")
    public void addHospitalHistoryCallback(Object object, Object output) {
        // Stores the reply in GeneralModel and toasts its message. The form is left untouched
        // unless the code is valid.
        GeneralModel.getInstance().setList((GeneralModel) output);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            // "Add More" keeps the date and overall comments and clears everything else. It sets
            // isNew and isFormEdit so populateFormDataForEdit refills the blank form and keeps
            // "Add More" visible. The kept date is in the yyyy-MM-dd HH:mm form from
            // performSaveHistory.
            if (mAQuery.id(R.id.chkAddMore).getCheckBox().isChecked()) {
                // clear previous data, keeping the date & overall comments
                String overallComments = AddHospitalHModel.getInstance().overallComments;
                String dateTime = AddHospitalHModel.getInstance().dateTime;
                AddHospitalHModel.getInstance().onClearData();
                AddHospitalHModel.getInstance().isFormEdit = false;
                AddHospitalHModel.getInstance().overallComments = overallComments;
                AddHospitalHModel.getInstance().dateTime = dateTime;
                AddHospitalHModel.getInstance().isNew = true;
                AddHospitalHModel.getInstance().isFormEdit = true;

                populateFormDataForEdit();
                setDiseaseAdapter();
                setProcedureData();
                mAQuery.id(R.id.chkAddMore).getCheckBox().setChecked(false);
                // Clears the spinner selection, since populateFormDataForEdit does not reset it.
                SpinnerUtil.setSpinnerDefaultDataNoDelay(spinDuration, NONE);
                // Posting the scroll lets it run after the refreshed views are laid out.
                mUiHandler.post(() -> mScrollView.fullScroll(View.FOCUS_UP));  // scroll to top
            } else {
                // Calls setHistoriesDataLoaded(false) only when isFromProviderNote is true for the
                // stored direction, and then closes the screen.
                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
                }
                popupBack();
            }
        }
    }

    @Override
    public void showHideKeyboard(boolean visible) {
        if (visible) {
            HistoryUtil.hideBottomLayout(mAQuery);
            mAQuery.id(R.id.chkAddMore).gone();
        } else {
            HistoryUtil.showBottomLayout(mAQuery);

            if (chkUnremarkable.isChecked() || AddHospitalHModel.getInstance().isNew)
                mAQuery.id(R.id.chkAddMore).visible();
        }
    }

    /**
     * Reads directly from the model's ICD list rather than from a copy, so the row count always
     * follows the model.
     */
    private class DiseaseRecycleAdapter extends RecyclerView.Adapter<DiseaseRecycleAdapter.ViewHolder> {
        private final LayoutInflater mInflater;

        DiseaseRecycleAdapter() {
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.icd_code_selected_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            IcdCodeSearchModel iData = getItem(position);

            // disease text
            String diseaseTxt = iData.code + " " + iData.shortDesc;
            holder.tvIcdCodeName.setText(diseaseTxt);

            holder.imgRemoveIcdCode.setOnClickListener(v -> {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // every row, so later rows get their new positions.
                AddHospitalHModel.getInstance().removeIcdCode(position);
                notifyDataSetChanged();
            });
        }

        public IcdCodeSearchModel getItem(int position) {
            return AddHospitalHModel.getInstance().hospitalData.icdCodeList.get(position);
        }

        @Override
        public int getItemCount() {
            return AddHospitalHModel.getInstance().hospitalData.icdCodeList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvIcdCodeName;
            ImageView imgRemoveIcdCode;

            public ViewHolder(View itemView) {
                super(itemView);
                tvIcdCodeName = itemView.findViewById(R.id.tv_disease_name);
                imgRemoveIcdCode = itemView.findViewById(R.id.img_remove_disease);
            }
        }
    }
}

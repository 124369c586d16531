/*
 * Edits one medical history entry held at a given index in the shared add-medical-history data
 * model, and works on that entry in place rather than on a copy. Text fields and dates are copied
 * into the entry only when Done passes its checks. Spinner choices and procedure additions or
 * removals are written to the entry as soon as they happen, so Cancel keeps those but drops
 * unsaved text. The form is filled from the entry on a short delay after the view is built and
 * again on each resume. The index passed to newInstance decides which entry every read and write
 * touches.
 */
package fragments.AWV.Histories.MedicalHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.model.AddMedicalHDataModel;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalSettingsModel;
import fragments.BaseFragment;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.ESuperBill.model.CptSearchModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddMedicalHistoryDetailFragment extends BaseFragment {
    private String mNavigationDirection;
    private MedicalHistory mSelectedHistory;
    private int mSelectedIndex = 0;
    public final static String MODEL_KEY = "MODEL_KEY";
    public final static String INDEX_KEY = "INDEX_KEY";

    private NestedScrollView mScrollView;
    private EditText etFromDate;
    private EditText etToDate;
    private EditText etOnset;
    private EditText etDuration;
    private EditText etLocation;
    private EditText etComments;

    private MaterialSpinner spinnerUnit;
    private MaterialSpinner spinnerStatus;
    private MaterialSpinner spinnerSeverity;
    private MaterialSpinner spinnerPattern;
    private MaterialSpinner spinnerAggravated;
    private MaterialSpinner spinnerTestResults;

    private RecyclerView recyclerProcedure;
    private AutoCompleteTextView autoSearchProcedure;

    /**
     * The index must point into the shared data model's list; the passed history object is stored
     * in the arguments as a Serializable.
     */
    public static AddMedicalHistoryDetailFragment newInstance(String direction, MedicalHistory clickedObj,int index) {
        AddMedicalHistoryDetailFragment pFrag = new AddMedicalHistoryDetailFragment();
        Bundle b = new Bundle();
        b.putString("direction_key", direction);
        b.putInt(INDEX_KEY, index);
        b.putSerializable(MODEL_KEY, clickedObj);
        pFrag.setArguments(b);
        return pFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient comes from app-wide state, not from the arguments.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Each key is read only if present, so a missing index leaves mSelectedIndex at 0, the
        // first entry of the shared list.
        if (getArguments() != null) {
            if(getArguments().containsKey("direction_key")) {
                mNavigationDirection = getArguments().getString("direction_key");
            }
            if(getArguments().containsKey(MODEL_KEY))
                mSelectedHistory = (MedicalHistory) getArguments().getSerializable(MODEL_KEY);
            
            if(getArguments().containsKey(INDEX_KEY)) {
                mSelectedIndex = getArguments().getInt(INDEX_KEY);
            }
            
            
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the form on every resume, so returning to this screen shows the entry's current
        // values; on first display this runs alongside the fill queued in onViewCreated.
        loadFormData();
    }

    @Override
    public void onDestroyView() {
        // The title bar button is hidden before the view is torn down, so it does not remain on
        // the next screen.
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Medical History Details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_medical_history_detail, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps mSelectedIndex and the other fields across a configuration
        // change.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);
        // Controls must exist before loadFormData and setProcedureAutoComplete touch them.
        initUIControls();
        loadFormData();
        setProcedureAutoComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initUIControls() {
        mScrollView = ScrollViewUtil.getNScroll(mAQuery, R.id.med_detail_scrollView);

        etFromDate = Util.getDisableFloatingInput(mAQuery, "From", R.id.edt_from_date, false, null, true);
        // Both date fields are disabled for typing and are set only through the date picker
        // dialog.
        etFromDate.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etFromDate, false, false));

        etToDate = Util.getDisableFloatingInput(mAQuery, "To", R.id.edt_to_date, false, null, true);
        etToDate.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etToDate, false, false));

        etOnset = Util.getFloatingLabelInput(mAQuery, "OnSet", R.id.et_onset, 100, false);
        // Duration accepts numbers only, up to 2 characters.
        etDuration = Util.getNumberFloatingInput(mAQuery, "Duration", R.id.et_duration, 2, false);
        etLocation = Util.getFloatingLabelInput(mAQuery, "Location", R.id.et_location, 100, false);
        etComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edt_comments, false);

        autoSearchProcedure = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_procedure, "Procedure", false);

        recyclerProcedure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_procedure);
        ScrollViewUtil.setNestedScrollPosition(recyclerProcedure, mScrollView, true);

        mAQuery.id(R.id.btnSave).text("Done").clicked(v -> {
            // Duration and its unit must be given together: a value with no unit, or a unit with
            // an empty value, stops the save with a toast.
            if (isItemExistInDataModel() && !TextUtils.getFieldText(etDuration).isEmpty() && !TextUtils.isValidValues(getDataItem().durationUnit)) {
                showToast("Please select unit for Duration");
                return;
            } else if (isItemExistInDataModel() && TextUtils.isValidValues(getDataItem().durationUnit) && TextUtils.getFieldText(etDuration).isEmpty()) {
                showToast("Please add value for duration");
                return;
            } else if (!TextUtils.getFieldText(etFromDate).isEmpty() && !TextUtils.getFieldText(etToDate).isEmpty() && DateTimeUtil.isStartDateGreater(TextUtils.getFieldText(etFromDate), TextUtils.getFieldText(etToDate))) {
                showToast("From Date should be smaller or equal to To Date");
                return;
            }
            // The entry is updated only after all checks pass, and then the screen is popped.
            saveDataIntoModel();
            popupBack();
        });
        // Cancel skips saveDataIntoModel, but spinner and procedure changes already made to the
        // entry stay.
        mAQuery.id(R.id.btnCancel).clicked(v ->  onCustomBackPress());

        spinnerUnit = getSpinner("Select Unit", R.id.spinner_medical_duration, false, null);
        // Unit, test results, pattern and aggravated-by each store the chosen item as a plain
        // string and are set up only when the settings list is valid and the entry exists.
        if(MedicalSettingsModel.getInstance().isValidDurationUnits() && isItemExistInDataModel()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerUnit, MedicalHistoryUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.durationUnits)
                    , s -> getDataItem().durationUnit = (String) s.dataItem);
            SpinnerUtil.setSpinnerDefaultData(spinnerUnit, getDataItem().durationUnit);
        }

        spinnerTestResults = getSpinner("Test Results", R.id.spinner_test_results, false, null);
        if(MedicalSettingsModel.getInstance().isValidTestResults() && isItemExistInDataModel()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerTestResults, MedicalHistoryUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.testResults)
                    , s -> getDataItem().testResults = (String) s.dataItem);
            SpinnerUtil.setSpinnerDefaultData(spinnerTestResults, getDataItem().testResults);
        }

        spinnerStatus = getSpinner("Status", R.id.spinner_medical_status, false, null);
        // Status and severity store both the option's id and its title; the default selection is
        // matched by title.
        if(MedicalSettingsModel.getInstance().isValidStatusData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerStatus, SpinnerUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.status)
                    , s -> {
                        // The selection callback writes only when the entry still exists at the
                        // index.
                        if (isItemExistInDataModel()) {
                            getDataItem().status = ((MedicalSettingsModel.SpinnerObject) s.dataItem).id;
                            getDataItem().statusTitle = ((MedicalSettingsModel.SpinnerObject) s.dataItem).title;
                        }
                    });
            SpinnerUtil.setSpinnerDefaultData(spinnerStatus, getDataItem().statusTitle);
        }

        spinnerSeverity = getSpinner("Severity", R.id.spinner_severity, false, null);
        if(MedicalSettingsModel.getInstance().isValidSeverity()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerSeverity, SpinnerUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.severity)
                    , s -> {
                        if (isItemExistInDataModel()) {
                            getDataItem().severity = ((MedicalSettingsModel.SpinnerObject) s.dataItem).id;
                            getDataItem().severityTitle = ((MedicalSettingsModel.SpinnerObject) s.dataItem).title;
                        }
                    });
            SpinnerUtil.setSpinnerDefaultData(spinnerSeverity, getDataItem().severityTitle);
        }

        spinnerPattern = getSpinner("Pattern", R.id.spinner_pattern, false, null);
        if(MedicalSettingsModel.getInstance().isValidPattern() && isItemExistInDataModel()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerPattern, MedicalHistoryUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.pattern)
                    , s -> getDataItem().pattern = (String) s.dataItem);
            SpinnerUtil.setSpinnerDefaultData(spinnerPattern, getDataItem().pattern);
        }

        spinnerAggravated = getSpinner("Aggravated By", R.id.spinner_aggravated_by, false, null);
        if(MedicalSettingsModel.getInstance().isValidAggravatedBy() && isItemExistInDataModel()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerAggravated, MedicalHistoryUtil.getSpinnerData(MedicalSettingsModel.getInstance().response.data.aggravatedBy)
                    , s -> getDataItem().aggravated = (String) s.dataItem);
            SpinnerUtil.setSpinnerDefaultData(spinnerAggravated, getDataItem().aggravated);
        }


    }

    private MedicalHistory getDataItem() {
        // Every read and write goes to the shared singleton list at mSelectedIndex, so edits are
        // visible to any other screen using that model.
        return AddMedicalHDataModel.getInstance().dataModel.get(mSelectedIndex);
    }

    private boolean isItemExistInDataModel() {
        return AddMedicalHDataModel.getInstance().isItemExist(mSelectedIndex);
    }

    private void saveDataIntoModel() {
        if(isItemExistInDataModel()) {
            // Each date is reset to an empty string first and set only if the formatted text is
            // valid, so clearing a field in the form clears the stored date.
            String fromDate = DateTimeUtil.getDisplayDateF(TextUtils.getFieldText(etFromDate));
            getDataItem().fromDate = "";
            if (TextUtils.isAnyValidValues(fromDate))
                getDataItem().fromDate = fromDate;

            String toDate = DateTimeUtil.getDisplayDateF(TextUtils.getFieldText(etToDate));
            getDataItem().toDate = "";
            if (TextUtils.isAnyValidValues(toDate))
                getDataItem().toDate = toDate;

            // These four fields are copied as typed, including empty text.
            getDataItem().onSet = TextUtils.getFieldText(etOnset);
            getDataItem().durationValue = TextUtils.getFieldText(etDuration);
            getDataItem().location = TextUtils.getFieldText(etLocation);
            getDataItem().comments = TextUtils.getFieldText(etComments);
        }
    }

    private void loadFormData() {
        // The entry is looked up only when the delayed task runs, 400 ms later, so it reflects the
        // model at that moment.
        new Handler().postDelayed(() -> {
            if(isItemExistInDataModel()) {
                etLocation.setText(getDataItem().location);
                etComments.setText(getDataItem().comments);
                etDuration.setText(getDataItem().durationValue);
                etOnset.setText(getDataItem().onSet);

                String fromDate = DateTimeUtil.getDisplayDateF(getDataItem().fromDate);
                // A date that does not format to a valid value leaves the field's current text
                // unchanged.
                if (TextUtils.isAnyValidValues(fromDate))
                    etFromDate.setText(fromDate);

                String toDate = DateTimeUtil.getDisplayDateF(getDataItem().toDate);
                if (TextUtils.isAnyValidValues(toDate))
                    etToDate.setText(toDate);
            }
        }, 400);
    }

    @Override
    public void showHideKeyboard(boolean isShowKeyboard) {
        // While the keyboard is up, the buttons and review checkbox are hidden to free space.
        if (isShowKeyboard) {
            mAQuery.id(R.id.awvReviewCheckbox).gone();
            mAQuery.id(R.id.llButtons).gone();
        } else {
            mAQuery.id(R.id.llButtons).visible();
            // The review checkbox comes back only when the navigation direction is neither the
            // summary pager nor the AWV summary.
            if (!CCMUtils.isFromSummaryPager(mNavigationDirection)&&
                !AWVUtil.isFromAWVSummary(mNavigationDirection))
                mAQuery.id(R.id.awvReviewCheckbox).visible();
        }
    }

    private void setProcedureAutoComplete() {
        AutoCompleteAdapterUtil autoC = new AutoCompleteAdapterUtil();
        // The CPT search URL is built from the user token; the server reply is turned into
        // suggestions by HistoryUtil.
        String searchUrlPath=String.format(Urls.getSearchCptsUrl(),AppData.getUserToken());
        autoC.setParams(getActivity(), mAQuery, searchUrlPath,
                R.id.auto_complete_search_procedure, (response, callback) -> callback.setRequiredData(HistoryUtil.getCptSuggestionList(response)));
        autoSearchProcedure.setAdapter(autoC.getAutocompleteAdapter());
        autoSearchProcedure.setOnItemClickListener((parent, view, position, id) -> {
            // Each suggestion carries its CPT model in itemData.
            CptSearchModel cpt = (CptSearchModel) (((AutoCompleteObject) parent.getItemAtPosition(position)).itemData);

            // A CPT already in the entry's list, by equals, is not added again, so picking it
            // twice keeps one copy.
            if(isItemExistInDataModel() && !getDataItem().procedures.contains(cpt))
                getDataItem().procedures.add(cpt);
            setProcedureData();
            KeyBoardUtil.hideKeyboard(autoSearchProcedure);
            // The search text is cleared after a pick so the next search starts empty.
            autoSearchProcedure.setText("");
        });
        // Shows the entry's existing procedures when the form opens.
        setProcedureData();
    }

    private void setProcedureData() {
        if(isItemExistInDataModel() && AddMedicalHDataModel.getInstance().isValidProcedures(mSelectedIndex)) {
            // The adapter is rebuilt from the current list on every change instead of being
            // updated in place.
            ListCrossViewAdapter adapter = new ListCrossViewAdapter(getActivity(), HistoryUtil.getProcedureListData(getDataItem().procedures),
                    crossItemData2 -> {
                        CptSearchModel data= (CptSearchModel) crossItemData2.dataItem;
                        // Removing a procedure edits the entry directly and then rebuilds the
                        // list, showing the empty text once none remain.
                        getDataItem().procedures.remove(data);
                        setProcedureData();
                    });
            // Clearing the adapter first makes the view drop the old one before the new one is
            // attached.
            recyclerProcedure.setAdapter(null);
            recyclerProcedure.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), recyclerProcedure);
            // With procedures to show, the empty-view text is blanked.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, "");
        } else {
            // With no entry or no valid procedures, the empty view shows the no-procedure message.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, HistoryUtil.NO_PROCEDURE_FOUND);
        }
    }

    @Override
    public void onCustomBackPress() {
        // Adds nothing to the base back handling; the Cancel button uses the same path.
        super.onCustomBackPress();
    }


}

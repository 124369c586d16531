/*
 * Fragment form for creating or editing one surgical-history record, which is held in
 * mSelectedHistoryObj for the fragment's whole life. onCreate chooses between edit and create mode
 * from the arguments built by newInstance. onViewCreated wires the text fields, the status
 * spinner, a CPT procedure search and an ICD disease search. Every pause or cancel copies the
 * fields back into the record, and onResume copies the record back into the fields. Save requires
 * at least one procedure. It attaches the chosen ICD code and, unless the direction is
 * provider-note review, adds or replaces the entry in AddSurgicalFormModel before popping back.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalFormModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalSettingsModel;
import fragments.BaseFragment;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.ESuperBill.model.CptSearchModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddSurgicalHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Chosen disease code, kept apart from the record until saveHistory copies it in; null means
     * no disease is chosen.
     */
    public IcdCodeSearchModel selectedIcdCode;
    private EditText mDateOfSurgeryET, mAgeAtSurgeryET, mLocationET, mCommentsET, mReasonET, mOrderProviderEt, mRenderingProviderEt;
    private MaterialSpinner mStatusSP;
    private AutoCompleteTextView autoSearchProcedure, autoSearchDisease;
    private RecyclerView recyclerProcedure;
    /**
     * Record the form edits in place. It is never null after onCreate, so the lambdas and saveForm
     * dereference it without checks.
     */
    private SurgicalHistory mSelectedHistoryObj;

    private int mSelectedPosition;
    private boolean mIsNewHistory;
    private String mNavigationDirection;
    private static final String OBJECT_KEY = "object_key";
    private static final String POSITION_KEY = "position_key";

    /**
     * A null clickedObj makes onCreate start a blank record in create mode; position is used only
     * when an existing entry is replaced.
     */
    public static AddSurgicalHistoryFragment newInstance(SurgicalHistory clickedObj, String direction, int position) {
        AddSurgicalHistoryFragment fragment = new AddSurgicalHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putSerializable(OBJECT_KEY, clickedObj);
        bundle.putInt(POSITION_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The direction is read outside this guard, so it is fetched even when no arguments were
        // supplied.
        if (isValidArgs()) {
            mSelectedHistoryObj = (SurgicalHistory) getSerialize(OBJECT_KEY);
            mSelectedPosition = getArgInt(POSITION_KEY);
        }
        // No record in the arguments means create mode. Otherwise the record's stored ICD code
        // seeds the disease search so it shows as already chosen.
        if (mSelectedHistoryObj == null) {
            mSelectedHistoryObj = new SurgicalHistory();
            mIsNewHistory = true;
        } else {
            selectedIcdCode = mSelectedHistoryObj.icd10Code;
        }
        mNavigationDirection = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_surgical_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initViews and both autocomplete setups, because all of them
        // look up views through it.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        setDiseaseAutocomplete();
        setProcedureAutoComplete();
    }

    @Override
    public void onDestroyView() {
        // Reverses the title bar and speech setup done in onStart and onCreateView's lifecycle,
        // and closes the shared speech instance.
        hideTitleBarBelowButton();
        disableSpeechView(mCommentsET);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    private void initViews() {
        mReasonET = Util.getFloatingLabelInput(mAQuery, "Reason for Surgery", R.id.etSurgicalReason, 100, false);
        mOrderProviderEt = Util.getFloatingLabelInput(mAQuery, "Ordering Providers", R.id.edt_ord_provider, 0, false);
        mRenderingProviderEt = Util.getFloatingLabelInput(mAQuery, "Rendering Providers", R.id.edt_rend_provider, 0, false);
        mDateOfSurgeryET = Util.getDisableFloatingInputNoFocus(mAQuery, "Date of Surgery", R.id.etSurgeryDate, false, null, true);
        mDateOfSurgeryET.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mDateOfSurgeryET, false, true);
        });
        mAgeAtSurgeryET = Util.getFloatingLabelInput(mAQuery, "Age at Surgery", R.id.etAgeAtSurgery, 50, false);
        mLocationET = Util.getFloatingLabelInput(mAQuery, "Location", R.id.etSurgeryLocation, 100, false);
        mCommentsET = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etCommentsSurgical, false);

        autoSearchDisease = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_disease, "Disease", false);
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        // Clearing the spinner empties the status, and picking an item stores its string.
        mStatusSP = getSpinner("Status", R.id.spinSurgicalStatus, false, () -> {
            mSelectedHistoryObj.status = "";
        });
        // The options come from the cached settings model. If its status data is invalid, no
        // adapter is set and the spinner has no choices.
        if (SurgicalSettingsModel.getInstance().isStatusDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSP, SpinnerUtil.getSpinnerDataForString(SurgicalSettingsModel.getInstance().response.data.statusList), item -> {
                mSelectedHistoryObj.status = (String) item.dataItem;
            });
        }

        autoSearchProcedure = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_complete_search_procedure, "Procedure", true);
        recyclerProcedure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_procedure);
    }

    private void setProcedureAutoComplete() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The user token is substituted into the search URL template; each response is turned into
        // CPT suggestions.
        String urlStr = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, urlStr, R.id.auto_complete_search_procedure, (data, dataListener) -> {
            dataListener.setRequiredData(HistoryUtil.getCptSuggestionList(data));
        });

        autoSearchProcedure.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoSearchProcedure, autoData -> {
            CptSearchModel selectedModel = (CptSearchModel) autoData.itemData;
            // The containment check stops the same procedure from being listed twice, as judged by
            // CptSearchModel's equality. The search box is then cleared so another procedure can
            // be searched.
            if (!mSelectedHistoryObj.cptProcedure.contains(selectedModel)) {
                mSelectedHistoryObj.cptProcedure.add(selectedModel);
            }
            setProcedureData();
            KeyBoardUtil.hideKeyboard(autoSearchProcedure);
            autoSearchProcedure.setText("");
        });
        // Renders the procedures the record already holds, for example when an existing entry is
        // being edited.
        setProcedureData();

    }

    /**
     * Rebuilds the procedure list from the record each time. The remove callback deletes the
     * tapped item and calls back here, so the list and the record stay in step.
     */
    private void setProcedureData() {
        if (ListUtil.isValidArrayList(mSelectedHistoryObj.cptProcedure)) {
            ListCrossViewAdapter adapter = new ListCrossViewAdapter(getAct(), HistoryUtil.getProcedureListData(mSelectedHistoryObj.cptProcedure), listener -> {
                CptSearchModel mData = (CptSearchModel) listener.dataItem;
                mSelectedHistoryObj.cptProcedure.remove(mData);
                setProcedureData();
            });
            // The adapter is cleared before the new one is set, so the list is always rebuilt from
            // the fresh adapter.
            recyclerProcedure.setAdapter(null);
            recyclerProcedure.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerProcedure);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, "");
        } else {
            // An empty list leaves the old adapter in place but shows the no-procedure message in
            // the empty view.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_procedure, HistoryUtil.NO_PROCEDURE_FOUND);
        }
    }

    /**
     * Copies every stored value into the fields. Because onResume calls it, any text not first
     * copied into the record by saveForm is replaced on resume.
     */
    private void updateForm() {
        if (mSelectedHistoryObj != null) {
            mReasonET.setText(TextUtils.getFormatText(mSelectedHistoryObj.reason));
            // The stored date is reformatted between the yyyy-MM-dd and MM/dd/yyyy patterns for
            // display. saveForm turns the field text back with getServerDate.
            String mSurgeryDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedHistoryObj.dateSurgery);
            mDateOfSurgeryET.setText(TextUtils.getFormatText(mSurgeryDate));
            mAgeAtSurgeryET.setText(TextUtils.getFormatText(mSelectedHistoryObj.ageSurgery));
            mLocationET.setText(TextUtils.getFormatText(mSelectedHistoryObj.location));
            mCommentsET.setText(TextUtils.getFormatText(mSelectedHistoryObj.comments));
            mOrderProviderEt.setText(TextUtils.getFormatText(mSelectedHistoryObj.orderingProviderName));
            mRenderingProviderEt.setText(TextUtils.getFormatText(mSelectedHistoryObj.renderingProviderName));

            SpinnerUtil.setSpinnerDefaultData(mStatusSP, TextUtils.getFormatText(mSelectedHistoryObj.status));
            setDiseaseSelected();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateForm();
    }

    @Override
    public void onPause() {
        // Keeps in-progress edits in the record so that updateForm can restore them after resume.
        // Validation is skipped, so no toast appears.
        saveForm(false);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Surgical History");
        mAQuery.id(R.id.btnSave).text("Save");
        // Edit mode switches the heading and button label from the Add/Save defaults set just
        // above.
        if (mSelectedHistoryObj != null && !mIsNewHistory) {
            setTitleBarBelowText("Update Surgical History");
            mAQuery.id(R.id.btnSave).text("Update");
        }
        // Speech input stays enabled only on the comments field.
        disableSpeechViewNew(autoSearchProcedure, mDateOfSurgeryET, mAgeAtSurgeryET, mLocationET, mReasonET, mStatusSP, autoSearchDisease);
        enableSpeechView(mCommentsET);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            saveHistory();
        } else if (id == R.id.btnCancel) {
            // Cancel still copies the fields into the record before leaving, but it never writes
            // to AddSurgicalFormModel.
            saveForm(false);
            onCustomBackPress();
        }
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * Returns false and copies nothing while the record has no procedures. The toast appears only
     * when checkValidation is true, so the silent calls from onPause and Cancel can bail out
     * quietly.
     */
    private boolean saveForm(boolean checkValidation) {
        if (!ListUtil.isValidArrayList(mSelectedHistoryObj.cptProcedure)) {
            if (checkValidation) {
                ToastUtil.getInstance().showLongToastMsg(getActivity(), "Please add at least one Procedure");
            }
            return false;
        }

        mSelectedHistoryObj.reason = TextUtils.getFieldText(mReasonET);
        // Provider names are formatted from the raw field text, while the other fields go through
        // getFieldText.
        mSelectedHistoryObj.renderingProviderName = TextUtils.getFormatText(mRenderingProviderEt.getText() + "");
        mSelectedHistoryObj.orderingProviderName = TextUtils.getFormatText(mOrderProviderEt.getText() + "");
        mSelectedHistoryObj.dateSurgery = DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateOfSurgeryET));
        mSelectedHistoryObj.ageSurgery = TextUtils.getFieldText(mAgeAtSurgeryET);
        mSelectedHistoryObj.location = TextUtils.getFieldText(mLocationET);
        mSelectedHistoryObj.comments = TextUtils.getFieldText(mCommentsET);
        return true;
    }

    private void saveHistory() {
        if (saveForm(true)) {
            AddSurgicalFormModel.SelectedICDData selectedICDData = new AddSurgicalFormModel.SelectedICDData();
            selectedICDData.surgicalData = mSelectedHistoryObj;
            selectedICDData.icdCode = selectedIcdCode;
            // surgicalData is the same object as mSelectedHistoryObj, so the ICD code is set on
            // one record through both references.
            selectedICDData.surgicalData.icd10Code = selectedIcdCode;
            mSelectedHistoryObj.icd10Code = selectedIcdCode;
            // In provider-note-review navigation the shared list is left untouched; the fragment
            // only pops back.
            if (!TextUtils.areTwoStringEqual(mNavigationDirection, "direction_provider_note_review")) {
                // A new record is appended, while an edited one is passed with its original list
                // position.
                if (mIsNewHistory) {
                    AddSurgicalFormModel.getInstance().addIcdToList(selectedICDData);
                } else {
                    AddSurgicalFormModel.getInstance().addIcdToList(selectedICDData, mSelectedPosition);
                }
            }
            popupBack();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        //hide bottom layout while the keyboard is open
        if (isShown) {
            HistoryUtil.hideBottomLayout(mAQuery);
        } else {
            HistoryUtil.showBottomLayout(mAQuery);
        }
    }

    private void setDiseaseAutocomplete() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // Same autocomplete pattern as the procedure search, but against the ICD search URL, and
        // results are mapped to IcdCodeSearchModel suggestions.
        String urlStr = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, urlStr, R.id.auto_complete_search_disease, (data, dataListener) -> {
            dataListener.setRequiredData(HistoryUtil.getIcdCodeData(data, true));
        });

        autoSearchDisease.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        autoSearchDisease.setOnItemClickListener((parent, view, position, id) -> {
            AutoCompleteObject autoData = (AutoCompleteObject) parent.getItemAtPosition(position);
            IcdCodeSearchModel selectedModel = (IcdCodeSearchModel) autoData.itemData;
            // This is a reference comparison, so re-picking the exact same instance skips the
            // redraw. An equal but separate result is still applied.
            if (selectedIcdCode != selectedModel) {
                selectedIcdCode = selectedModel;
                setDiseaseSelected();
            }
            KeyBoardUtil.hideKeyboard(autoSearchDisease);
        });

        // Shows a preset code, such as the one taken from the record in onCreate, once the adapter
        // is in place.
        if (selectedIcdCode != null) {
            setDiseaseSelected();
        }
    }

    /**
     * Switches the disease box between an editable empty search and a locked display of the chosen
     * code.
     */
    private void setDiseaseSelected() {
        if (selectedIcdCode == null) {
            autoSearchDisease.setFocusableInTouchMode(true);
            autoSearchDisease.setText("");
        } else {
            // For example, code "X1" with shortDesc "Example" is shown as "X1 - Example".
            String data = selectedIcdCode.code + " - " + selectedIcdCode.shortDesc;
            autoSearchDisease.setText(data);
            // Making the box unfocusable stops typing over the chosen code; the cross image is the
            // only way back to searching.
            autoSearchDisease.setFocusable(false);
            autoSearchDisease.setSelection(0);
            // Posted to the UI handler so the progress view is hidden after the current message,
            // which includes the setText above, has been handled.
            mUiHandler.post(() -> AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.auto_complete_search_disease));
            // The cross handler undoes the selection. It drops selectedIcdCode and reopens the box
            // for typing, so a save made afterwards stores a null ICD code.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.auto_complete_search_disease, true, () -> {
                autoSearchDisease.setFocusableInTouchMode(true);
                autoSearchDisease.setText("");
                selectedIcdCode = null;
                AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.auto_complete_search_disease);
            });
        }
    }
}

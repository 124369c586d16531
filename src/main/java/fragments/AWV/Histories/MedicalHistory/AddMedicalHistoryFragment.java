/*
 * Lets the user build a list of medical-history entries for the selected patient and submit them
 * with a date, overall comments and an unremarkable flag. All form state lives in the
 * AddMedicalHDataModel singleton. Picking an ICD code from the search box inserts an entry at
 * index 0 and opens AddMedicalHistoryDetailFragment. The form fields are written back to the model
 * on pause and before saving, and the list adapter reads the model's dataModel list. Saving
 * serialises every entry to JSON, asks for confirmation, then calls
 * HistoryService.addMedicalHistory, and on a valid response code the screen is popped. Ticking
 * unremarkable disables the search box and row actions, and leaves the entry list out of the
 * request.
 */
package fragments.AWV.Histories.MedicalHistory;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.model.AddMedicalHDataModel;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Relies on members inherited from BaseFragment (mAQuery, mSelectedPatient, NONE, the title-bar
 * and speech helpers, popupBack), none of which are declared here.
 */
public class AddMedicalHistoryFragment extends BaseFragment {
    private String SELECT_DIAG = "Select Diagnosis";
    private String RELATION_MISSING_MSG = "There are problem(s) without any relations attached with them. They will not be saved. Do you want to proceed?";
    private String RELATION_EMPTY_MSG = "You have not associated any relation with any of the problems. Please associated at least one relation with at least one of the problems.";
    private RecyclerView mHistoryRecyclerView;
    private MedicalHistoryAdapter mHistoryAdapter;
    private HistoryService mHistoryService;
    /**
     * ICD search box; a selection creates a new entry, and it is disabled while the unremarkable
     * box is ticked.
     */
    private AutoCompleteTextView mAutoCompleteTextView;
    private NestedScrollView mScrollView;
    /**
     * Read from the "direction_key" argument. It is passed on to the detail screen, picks the
     * title, decides whether the review checkbox may reappear, and decides whether provider-note
     * data is flagged for reload after a save.
     */
    private String mNavigationDirection;
    private EditText edtOverallComments, edtDateTime;
    private CheckBox chkUnremarkable;
    public static final String EDITABLE_KEY = "editedPrefKey";

    /**
     * Stores navDirection under "direction_key", the same key onCreate reads back, so the
     * direction survives as a fragment argument.
     */
    public static AddMedicalHistoryFragment newInstance(String navDirection) {
        AddMedicalHistoryFragment mProfileFragment = new AddMedicalHistoryFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("direction_key", navDirection);
        mProfileFragment.setArguments(mBundle);
        return mProfileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once here; callServiceForAddHistory later sends its pid, so a
        // patient must be selected before this screen opens.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());

        // When the fragment is built without newInstance there is no such key, and
        // mNavigationDirection stays null for all later checks.
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }

        HistoryUtil.getInstance().loadSetting(getAct(), NONE, HistoryUtil.HistorySettingType.MEDICAL, null);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Asks before leaving only when the shared model holds entries; with no entries it goes
     * straight back. Only dialog option 0 continues the back navigation; any other choice keeps
     * the screen.
     */
    @Override
    public void onCustomBackPress() {
        if (AddMedicalHDataModel.getInstance().isValidData()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (position == 0) {
                        // The qualified super call is required because, inside the anonymous
                        // callback, plain super would refer to the callback's own superclass
                        // rather than BaseFragment.
                        AddMedicalHistoryFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the speech session and removes the title-bar text that onStart set, before the
        // view hierarchy is torn down.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so the fields created in initUIControls are already
        // assigned when they are handed to the speech helpers here.
        setTitleBarBelowText(String.format("Add Disease (%s History)", AWVUtil.getPastMedTitle(mNavigationDirection)));
        disableSpeechViewDelay(edtDateTime, mAutoCompleteTextView);
        enableSpeechViewDelay(edtOverallComments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_medical_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance across configuration changes, so mNavigationDirection and the
        // service object are not rebuilt.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);
        // initUIControls ends with toggleFormControls, which reaches the adapter only if one
        // already exists. setMedHistoryAdapter runs afterwards and creates a fresh adapter whose
        // rows start enabled.
        initUIControls();
        // Save checks the date, serialises and confirms. Cancel goes through the same discard
        // prompt as the back key.
        mAQuery.id(R.id.btnSave).clicked(view1 -> {
            performSaveFamilyHistory();
        });
        mAQuery.id(R.id.btnCancel).clicked(view1 -> {
            onCustomBackPress();
        });
        setMedHistoryAdapter();
    }

    @Override
    public void onPause() {
        // Copies the form into the shared model before pausing, so initUIControls can restore
        // comments, date and the unremarkable state when the view is built again.
        updateFormData();
        super.onPause();

    }

    private void initUIControls() {
        mHistoryRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mScrollView = ScrollViewUtil.getNScroll(mAQuery, R.id.med_nested_scrollView);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery
                , R.id.autocompleteSearchDisease, "Search ICD Code or Description", false);

        final AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.autocompleteSearchDisease,
                (searchText, listener) -> listener.setRequiredData(HistoryUtil.getIcdCodeData(searchText, true)));

        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());
        // Duplicates are ignored via isIcdNotAlreadyExist. A new entry is inserted at index 0, and
        // a clone of it is handed to the detail screen with index 0, the slot it now occupies. The
        // keyboard is hidden and the box cleared in both cases.
        mAutoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            AutoCompleteObject autoCompleteObject = (AutoCompleteObject) parent.getItemAtPosition(position);
            IcdCodeSearchModel icdCodeSearchModel = (IcdCodeSearchModel) autoCompleteObject.itemData;
            if (AddMedicalHDataModel.getInstance().isIcdNotAlreadyExist(icdCodeSearchModel)) {
                MedicalHistory medicalHistory = new MedicalHistory();
                medicalHistory.icd10Code = icdCodeSearchModel;
                AddMedicalHDataModel.getInstance().dataModel.add(0, medicalHistory);
                BaseActivity.replaceFragmentByTag(getActivity(), AddMedicalHistoryDetailFragment.
                        newInstance(mNavigationDirection, medicalHistory.clone(), 0));
            }
            Util.hideKeyboard(mAutoCompleteTextView);
            mAutoCompleteTextView.setText("");
        });

        // The field cannot be typed into. One tap requests the time picker and then the date
        // picker, and both are given edtDateTime as their target.
        edtDateTime = Util.getDisableFloatingInput(mAQuery, "Date",
                R.id.edt_date_time, false, null, true);
        edtDateTime.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(),
                    edtDateTime, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),
                    edtDateTime, false, true);
        });

        chkUnremarkable = mAQuery.id(R.id.chk_unremarkable).getCheckBox();
        // Only user clicks reach this listener; the programmatic setChecked below does not fire
        // it, which is why toggleFormControls is also called explicitly at the end of this method.
        chkUnremarkable.setOnClickListener(v -> {
            toggleFormControls(chkUnremarkable.isChecked());
        });
        edtOverallComments = Util.getFloatingLabelCommentInput(mAQuery,
                "Overall Comments", R.id.edt_overall_comments, false);

        chkUnremarkable.setChecked(AddMedicalHDataModel.getInstance().unremarkable);
        // The model keeps "yyyy-MM-dd HH:mm" while the field shows "MM/dd/yyyy HH:mm". The field
        // first gets the current date and time, and the stored value replaces it only when the
        // conversion yields a valid string.
        String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                "MM/dd/yyyy HH:mm", AddMedicalHDataModel.getInstance().dateTime);
        String currentDateAndTime = DateTimeUtil.getDisplayDateAndTime();
        edtDateTime.setText(currentDateAndTime);
        if (TextUtils.isAnyValidValues(date)) {
            edtDateTime.setText(date);
        }
        edtOverallComments.setText(AddMedicalHDataModel.getInstance().overallComments);
        toggleFormControls(AddMedicalHDataModel.getInstance().unremarkable);
    }

    /**
     * An empty date stops the save with a toast before anything is stored. Otherwise the form is
     * pushed into the model. Each entry becomes one JSON object with a nested icd10_code object
     * and optional procedures. An entry whose serialisation throws is skipped and the rest are
     * still sent. With no entries an empty array still goes through confirmation, so unremarkable
     * or comment-only saves are possible.
     */
    private void performSaveFamilyHistory() {

        String dateTime = TextUtils.getFieldText(edtDateTime);
        if (dateTime.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Date can't be empty.");
            return;
        }
        updateFormData();

        if (AddMedicalHDataModel.getInstance().isValidData()) {
            JSONArray array = new JSONArray();
            for (MedicalHistory medicalHistory : AddMedicalHDataModel.getInstance().dataModel) {
                try {
                    JSONObject object = new JSONObject();
                    JSONObject icdObject = new JSONObject();
                    JSONArray procedureArray = new JSONArray();
                    if (ListUtil.isValidList(medicalHistory.procedures)) {
                        // Each procedure is copied field by field into an object keyed the same
                        // way as the CPT search data.
                        for (CptSearchModel cptSearchModel : medicalHistory.procedures) {
                            JSONObject procedureObject = new JSONObject();
                            procedureObject.put("CPT_DESC_SHORT", cptSearchModel.cptDescShort);
                            procedureObject.put("IS_ORDERABLE", cptSearchModel.isOrderAble);
                            procedureObject.put("CPT_DESC_LONG", cptSearchModel.cptDescLong);
                            procedureObject.put("IS_HISTORICAL", cptSearchModel.isHistorical);
                            procedureObject.put("IS_RESULTABLE", cptSearchModel.isResultAble);
                            procedureObject.put("title", cptSearchModel.title);
                            procedureObject.put("CPT_DESC_MEDIUM", cptSearchModel.cptDescMedium);
                            procedureObject.put("IS_CHARGEABLE", cptSearchModel.isChargeable);
                            procedureObject.put("IS_PERFORMABLE", cptSearchModel.isPerformable);
                            procedureObject.put("CPT_CODE", cptSearchModel.cptCode);
                            procedureArray.put(procedureObject);
                        }
                    }
                    // The "procedures" key is left out entirely when the entry has no procedures,
                    // rather than sent as an empty array.
                    if (procedureArray.length() > 0) {
                        try {
                            object.put("procedures", procedureArray);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    object.put("id", medicalHistory.id);
                    object.put("history_id", medicalHistory.historyId);
                    object.put("snomed_code", medicalHistory.snoMedCode);
                    object.put("severity", medicalHistory.severity);
                    object.put("disease", medicalHistory.disease);
                    // Every submitted entry is marked active regardless of its own state.
                    object.put("active", true);
                    object.put("pattern", medicalHistory.pattern);
                    object.put("duration_unit", medicalHistory.durationUnit);
                    object.put("duration_value", medicalHistory.durationValue);
                    object.put("message", medicalHistory.message);
                    object.put("pid", medicalHistory.pid);
                    object.put("on_set", medicalHistory.onSet);
                    object.put("test_results", medicalHistory.testResults);
                    object.put("aggravated", medicalHistory.aggravated);
                    // Both range dates are converted to server format with getServerDate before
                    // they are sent.
                    object.put("to_date", DateTimeUtil.getServerDate(medicalHistory.toDate));
                    object.put("from_date", DateTimeUtil.getServerDate(medicalHistory.fromDate));
                    object.put("status", medicalHistory.status);
                    object.put("location", medicalHistory.location);
                    object.put("created_by", medicalHistory.createdBy);
                    object.put("updated_by", medicalHistory.updatedBy);
                    object.put("created", medicalHistory.created);
                    object.put("updated", medicalHistory.toDate);
                    object.put("comments", medicalHistory.comments);
                    // icd10_code is always written; it is an empty object when the entry has no
                    // ICD code.
                    if (medicalHistory.icd10Code != null) {
                        icdObject.put("chronic", medicalHistory.icd10Code.chronic);
                        icdObject.put("short_desc", medicalHistory.icd10Code.shortDesc);
                        icdObject.put("id", medicalHistory.icd10Code.id);
                        icdObject.put("long_desc", medicalHistory.icd10Code.longDesc);
                        icdObject.put("code", medicalHistory.icd10Code.code);
                        icdObject.put("dx_code", medicalHistory.icd10Code.dxCode);
                        icdObject.put("snomed_code", medicalHistory.icd10Code.snoMedCode);
                        icdObject.put("favorite", medicalHistory.icd10Code.favorite);
                    }
                    object.put("icd10_code", icdObject);
                    array.put(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            saveHistoryWithConfirmation(array);
        } else {
            Logger.log("add medical history no data");
            saveHistoryWithConfirmation(new JSONArray());
        }
    }


    /**
     * Only CONFIRM_YES sends the request. Any other choice leaves the form and the model
     * untouched, so the user can keep editing.
     */
    private void saveHistoryWithConfirmation(final JSONArray medicalHistory) {
        HistoryUtil.showConfirmationDialog(getActivity(), "medical history", position -> {
            if (position == DialogUtil.CONFIRM_YES) {
                // confirmation is yes call to add medical history service
                callServiceForAddHistory(medicalHistory);
            }
        });

    }

    /**
     * pid, unremarkable ("1" or "0"), overall_comments and date are always sent. The
     * MedicalHistory JSON and the record id are added only when unremarkable is unticked, so an
     * unremarkable save drops any listed entries. Any exception while building the request is
     * logged and no request is made.
     */
    private void callServiceForAddHistory(JSONArray familyHistory) {
        try {
            HashMap<String, String> paramsMap = new HashMap<>();

            paramsMap.put("pid", mSelectedPatient.pid);
            if (!chkUnremarkable.isChecked()) {
                paramsMap.put("MedicalHistory", familyHistory.toString());
                if (TextUtils.isValidValues(AddMedicalHDataModel.getInstance().id)) {
                    paramsMap.put("id", AddMedicalHDataModel.getInstance().id);
                }
            }
            String unremarkable = chkUnremarkable.isChecked() ? "1" : "0";
            String overallComments = edtOverallComments.getText() + "";
            // Converts the displayed "MM/dd/yyyy HH:mm" text back to the "yyyy-MM-dd HH:mm" form
            // used when sending.
            String dateTime = DateTimeUtil.getFormattedDate
                    ("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", edtDateTime.getText() + "");
            paramsMap.put("unremarkable", unremarkable);
            paramsMap.put("overall_comments", overallComments);
            paramsMap.put("date", dateTime);

            JSONArray array = new JSONArray();

            array.put((Object) paramsMap);

            HistoryUtil.addKeyForEnc(mNavigationDirection, "medical_history");

            // The handler is named by string, so this literal must keep matching the
            // addMedicalHistoryCalBack method below.
            mHistoryService.addMedicalHistory(paramsMap, new CallBack(this, "addMedicalHistoryCalBack"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Stores the response in GeneralModel, then always shows the general message. Only a valid
     * code leaves the screen. Before that, provider-note flows have their histories marked as not
     * loaded so they are fetched again. On an invalid code the user stays on the form with the
     * message shown.
     */
    public void addMedicalHistoryCalBack(Object mObject, Object result) {

        GeneralModel.getInstance().setList((GeneralModel) result);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
            }
            popupBack();
        }
    }

    /**
     * Runs from onPause and before saving, and mirrors the conversion in initUIControls: the
     * display format in the field becomes the "yyyy-MM-dd HH:mm" form kept in the model.
     */
    private void updateFormData() {
        AddMedicalHDataModel.getInstance().overallComments = TextUtils.getFieldText(edtOverallComments);
        AddMedicalHDataModel.getInstance().unremarkable = chkUnremarkable.isChecked();
        AddMedicalHDataModel.getInstance().dateTime = DateTimeUtil.getFormattedTime("MM/dd/yyyy HH:mm",
                "yyyy-MM-dd HH:mm", edtDateTime.getText() + "");
    }

      /*
        MEDICAL HISTORY ADAPTER (start)
       */

    private void setMedHistoryAdapter() {
        // Builds a new adapter on every call, including after a deletion. With entries it binds
        // the shared dataModel list itself. Otherwise it binds an empty list and shows "No Medical
        // history found". The new adapter always starts with its rows enabled.
        if (AddMedicalHDataModel.getInstance().isValidData()) {
            mHistoryAdapter = null;
            mHistoryAdapter = new MedicalHistoryAdapter(getAct(), AddMedicalHDataModel.getInstance().dataModel);
            mHistoryRecyclerView.setAdapter(mHistoryAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mHistoryRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");

        } else {
            mHistoryAdapter = null;
            mHistoryAdapter = new MedicalHistoryAdapter(getAct(), new ArrayList<>());
            mHistoryRecyclerView.setAdapter(mHistoryAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mHistoryRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, "No Medical history found");
        }
        ScrollViewUtil.setNestedScrollPosition(mHistoryRecyclerView, mScrollView, true);
    }

    // get procedure titles with code and short desc separated with comma
    private String getProcedureTitles(ArrayList<CptSearchModel> procedures) {
        String procedureTitles = "";
        for (CptSearchModel model : procedures) {
            if (procedureTitles.isEmpty()) {
                procedureTitles = model.cptCode + " - " + model.cptDescShort;
            } else {
                procedureTitles = procedureTitles + ", " + model.cptCode + " - " + model.cptDescShort;
            }
        }
        return procedureTitles;
    }

    @Override
    public void showHideKeyboard(boolean show) {
        if (show) {
            mAQuery.id(R.id.awvReviewCheckbox).gone();
            mAQuery.id(R.id.llButtons).gone();
        } else {
            mAQuery.id(R.id.llButtons).visible();
            if (!CCMUtils.isFromSummaryPager(mNavigationDirection) && !AWVUtil.isFromAWVSummary(mNavigationDirection)) {
                mAQuery.id(R.id.awvReviewCheckbox).visible();            }
        }
    }

    /**
     * The search box is enabled exactly when unremarkable is false, and the same flag then goes to
     * the list rows.
     */
    private void toggleFormControls(boolean unremarkable) {
        if (unremarkable) {
            mAutoCompleteTextView.setEnabled(false);
        } else {
            mAutoCompleteTextView.setEnabled(true);
        }
        enableDisableListItem(unremarkable);
    }

    /**
     * Does nothing before the adapter exists, so a call made during initUIControls on a first view
     * does not affect the rows.
     */
    private void enableDisableListItem(boolean isUnremarkable) {
        if (mHistoryAdapter != null) {
            if (!isUnremarkable) {
                mHistoryAdapter.setEnable(true);
            } else {
                mHistoryAdapter.setEnable(false);
            }
        }
    }

    /**
     * Renders the entries and gates the delete, open and comment taps behind mEnable. setEnable
     * redraws every row so the new state takes effect at once.
     */
    private class MedicalHistoryAdapter extends RecyclerView.Adapter<MedicalHistoryAdapter.MedicalHistoryViewHolder> {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<MedicalHistory> mDataList;
        private boolean mEnable = true;

        /**
         * The list is kept by reference, so when it is the model's dataModel, changes to the model
         * show on the next rebind.
         */
        public MedicalHistoryAdapter(Context context, ArrayList<MedicalHistory> mDataList) {
            mContext = context;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.mDataList = mDataList;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
            notifyDataSetChanged();
        }

        @Override
        public MedicalHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.medical_history_list_item, parent, false);
            return new MedicalHistoryViewHolder(view);
        }

        /**
         * The header is "code - shortDesc", or just shortDesc when the code is not valid. Without
         * an ICD code the disease text is used. Each optional line is hidden first and shown only
         * when its value is valid, because recycled holders keep their previous visibility.
         */
        @Override
        public void onBindViewHolder(MedicalHistoryViewHolder holder, final int position) {
            final MedicalHistory history = mDataList.get(position);
            String headerTitle;

            if (history.icd10Code != null) {
                headerTitle = (TextUtils.isValidValues(history.icd10Code.code) ? history.icd10Code.code + " - " : NONE) + history.icd10Code.shortDesc;
            } else {
                headerTitle = TextUtils.getValidText(history.disease);
            }
            holder.tvHeaderTitle.setText(headerTitle);

            // A date equal to DEFAULT_SERVER_EMPTY_DATE counts as absent. With both dates the text
            // is "from - to"; with only one, that date alone is shown.
            String date = "";
            if (TextUtils.isValidValues(history.fromDate) && !history.fromDate.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
                date = DateTimeUtil.getDisplayDateF(history.fromDate);
            }
            if (TextUtils.isValidValues(history.toDate) && !history.toDate.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
                if (date.isEmpty()) {
                    date = DateTimeUtil.getDisplayDateF(history.toDate);
                } else {
                    date = date + " - " + DateTimeUtil.getDisplayDateF(history.toDate);
                }
            }

            holder.tvMedDate.setVisibility(View.GONE);
            if (TextUtils.isValidValues(date)) {
                holder.tvMedDate.setText(TextUtils.getDiffFontNoNA("Date: ", date));
                holder.tvMedDate.setVisibility(View.VISIBLE);
            }

            holder.tvMedDuration.setVisibility(View.GONE);
            // A unit is appended only when there is a value: value 3 with unit weeks shows "3
            // weeks", and a unit without a value shows nothing.
            if (TextUtils.isValidValues(history.durationValue)) {
                holder.tvMedDuration.setVisibility(View.VISIBLE);
                String duration = history.durationValue;
                if (TextUtils.isValidValues(history.durationUnit)) {
                    duration = duration + " " + history.durationUnit;
                }
                holder.tvMedDuration.setText(TextUtils.getDifferentFontText("Duration: ", duration));
            }

            holder.tvMedOnSet.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.onSet)) {
                holder.tvMedOnSet.setVisibility(View.VISIBLE);
                holder.tvMedOnSet.setText(TextUtils.getDifferentFontText("OnSet: ", history.onSet));
            }

            holder.tvMedTestResults.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.testResults)) {
                holder.tvMedTestResults.setVisibility(View.VISIBLE);
                TextUtils.setLabelText(holder.tvMedTestResults, "Test Results: ", history.testResults);
            }


            holder.tvMedStatus.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.statusTitle)) {
                holder.tvMedStatus.setVisibility(View.VISIBLE);
                holder.tvMedStatus.setText(TextUtils.getDifferentFontText("Status: ", history.statusTitle));
            }

            holder.tvMedSeverity.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.severityTitle)) {
                holder.tvMedSeverity.setVisibility(View.VISIBLE);
                // The severity is capitalised first, and that capitalised text picks its colour
                // through MedicalHistoryUtil.getMedHistorySeverity.
                String severity = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(history.severityTitle));
                holder.tvMedSeverity.setText(TextUtils.getDifferentFontTextWithColor("Severity: ", severity, MedicalHistoryUtil.getMedHistorySeverity(severity)));
            }

            holder.tvMedPattern.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.pattern)) {
                holder.tvMedPattern.setVisibility(View.VISIBLE);
                holder.tvMedPattern.setText(TextUtils.getDifferentFontText("Pattern: ", history.pattern));
            }

            holder.tvMedAggravatedBy.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.aggravated)) {
                holder.tvMedAggravatedBy.setVisibility(View.VISIBLE);
                holder.tvMedAggravatedBy.setText(TextUtils.getDifferentFontText("Aggravated By: ", history.aggravated));
            }

            holder.tvMedLocation.setVisibility(View.GONE);
            if (TextUtils.isValidValues(history.location)) {
                holder.tvMedLocation.setVisibility(View.VISIBLE);
                holder.tvMedLocation.setText(TextUtils.getDifferentFontText("Location: ", history.location));
            }

            // The procedures line is always hidden in this list.
            holder.tvMedProcedure.setVisibility(View.GONE);

            holder.imgDeleteHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnable) {
                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to remove this history?", new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position1) {
                                if (position1 == DialogUtil.CONFIRM_YES) {
                                    // Removes by the position captured at bind time. Rebuilding
                                    // the whole adapter afterwards rebinds every row, so the other
                                    // rows get their new positions.
                                    AddMedicalHDataModel.getInstance().dataModel.remove(position);
                                    setMedHistoryAdapter();
                                }
                            }
                        });
                    }
                }
            });

            holder.llParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnable) {
                        // Passes the list entry itself and its index, unlike the search path,
                        // which passes a clone.
                        BaseActivity.replaceFragmentByTag(getActivity(), AddMedicalHistoryDetailFragment.
                                newInstance(mNavigationDirection, history, position));
                    }
                }
            });

            // The icon, visibility and listener are reset each time because the holder may have
            // shown another entry's comments. A tap opens the dialog only if the comment is
            // non-blank after getFormatText and rows are enabled.
            holder.imgComments.setImageResource(R.drawable.ic_item_comment);
            holder.imgComments.setVisibility(View.GONE);
            holder.imgComments.setOnClickListener(null);
            if (TextUtils.isValidValues(history.comments)) {
                holder.imgComments.setVisibility(View.VISIBLE);
                holder.imgComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.getFormatText(history.comments).isEmpty() && mEnable) {
                            DialogUtil.showInformationDialog(getActivity(), "Comments", history.comments, null);
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(mDataList);
        }

        /**
         * Looks up the row's views once per inflated item so that binding does not search the
         * layout again.
         */
        class MedicalHistoryViewHolder extends RecyclerView.ViewHolder {
            TextView tvHeaderTitle;
            TextView tvMedDate;
            TextView tvMedDuration;
            TextView tvMedOnSet;
            TextView tvMedTestResults;
            TextView tvMedStatus;
            TextView tvMedSeverity;
            TextView tvMedPattern;
            TextView tvMedAggravatedBy;
            ImageView imgDeleteHistory;
            TextView tvMedLocation;
            TextView tvMedProcedure;
            ImageView imgComments;
            LinearLayout llParentView;


            MedicalHistoryViewHolder(View itemView) {
                super(itemView);
                tvHeaderTitle = itemView.findViewById(R.id.historyTitleTv);
                tvMedDate = itemView.findViewById(R.id.tvMedHistoryDate);
                tvMedDuration = itemView.findViewById(R.id.tvMedHistoryDuration);
                tvMedOnSet = itemView.findViewById(R.id.tvMedHistoryOnset);
                tvMedTestResults = itemView.findViewById(R.id.tvMedHistoryTestResult);
                tvMedStatus = itemView.findViewById(R.id.tvMedHistoryStatus);
                tvMedSeverity = itemView.findViewById(R.id.tvMedHistorySeverity);
                tvMedPattern = itemView.findViewById(R.id.tvMedHistoryPattern);
                tvMedAggravatedBy = itemView.findViewById(R.id.tvMedHistoryAggravatedBy);
                tvMedLocation = itemView.findViewById(R.id.tvMedHistoryLocation);
                imgDeleteHistory = itemView.findViewById(R.id.deleteImgV);
                llParentView = itemView.findViewById(R.id.itemParentView);
                imgComments = itemView.findViewById(R.id.imgMedHistoryComments);
                tvMedProcedure = itemView.findViewById(R.id.tvMedHistoryProcedures);
            }
        }
    }

    /*
    MEDICAL HISTORY ADAPTER (end)
   */
}

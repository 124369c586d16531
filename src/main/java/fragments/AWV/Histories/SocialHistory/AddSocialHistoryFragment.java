/*
 * Edits the selected patient's social history and sends it to the server. The
 * AddSocialHistoryModel singleton holds the shared state: the component list, date, unremarkable
 * flag, overall comments and record id. Setting data loaded in onCreate fills that list only when
 * it has no valid data yet. Tapping a row opens a detail fragment for that component. Saving
 * builds a JSON array from each component that has a selected status, asks for confirmation, posts
 * it through HistoryService, and leaves the screen only when the response code is valid.
 */
package fragments.AWV.Histories.SocialHistory;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.SocialHistory.adapters.SocialComponentViewHolder;
import fragments.AWV.Histories.SocialHistory.model.AddSocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.Histories.SocialHistory.model.SocialSettingsModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Screen state is read from and written to the shared model rather than kept in fields, so
 * onResume can redraw whatever the detail screens changed.
 */
public class AddSocialHistoryFragment extends BaseFragment {

    private EditText edtDateTime, edtOverallComments;
    private CheckBox chkUnremarkable;
    private HistoryService mHistoryService;
    private RecyclerView mHistoryRecyclerView;
    private SocialHistoryComponentAdapter mHistoryAdapter;
    private String mNavigationDirection;

    public AddSocialHistoryFragment() {
    }

    public static AddSocialHistoryFragment newInstance(String navigationDirection) {
        AddSocialHistoryFragment fragment = new AddSocialHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());
        mNavigationDirection = getArgDirStr();
        // updateSettingData is passed as a method reference and runs when the social settings have
        // loaded.
        HistoryUtil.getInstance().loadSetting(getAct(), getPatPid(), HistoryUtil.HistorySettingType.SOCIAL, this::updateSettingData);
    }

    /**
     * The model list is replaced only when the settings are valid and the model has no valid list
     * yet, so components already edited are not overwritten. After assignment the model refers to
     * the settings' own list object.
     */
    private void updateSettingData() {
        if (SocialSettingsModel.getInstance().isValidSocialHData()) {
            if (!AddSocialHistoryModel.getInstance().isValidHistoryData()) {
                AddSocialHistoryModel.getInstance().historyArray = SocialSettingsModel.getInstance().response.data.socialHistoryData;
                setSocialComponentAdapter();
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        // The discard prompt depends only on whether the model list is valid, not on whether
        // anything was edited, so it appears whenever settings data has filled the list.
        if (AddSocialHistoryModel.getInstance().isValidHistoryData()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, selection -> {
                if (DialogUtil.isAccept(selection)) {
                    // The qualified super runs BaseFragment's back handling directly; calling this
                    // class's override would show the prompt again.
                    AddSocialHistoryFragment.super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Social History Type");
        // Speech input is turned off for the date field, which is filled by pickers, and turned on
        // for the free-text comments.
        disableSpeechViewDelay(edtDateTime);
        enableSpeechViewDelay(edtOverallComments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_social_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);
        initUIControls();
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view1 -> {
            performSaveSocialHistory();
        });
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view12 -> {
            onCustomBackPress();
        });
        // The adapter is also set here because the settings callback may run before the view
        // exists; whichever runs later installs the list.
        setSocialComponentAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initUIControls() {
        mHistoryRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        edtDateTime = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_date_time, false, null, true);
        // Each tap opens the time picker, then the date picker, and registers a time-set listener
        // again. The model's dateTime changes only in that listener, using the field text
        // converted to server format.
        edtDateTime.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), edtDateTime, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtDateTime, false, true);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                AddSocialHistoryModel.getInstance().dateTime = DateTimeUtil.getServerDateTime(TextUtils.getFieldText(edtDateTime));
            });

        });
        chkUnremarkable = mAQuery.id(R.id.chk_unremarkable).getCheckBox();
        // Checking Unremarkable stores the flag in the model and makes the rows ignore taps.
        chkUnremarkable.setOnClickListener(v -> {
            boolean check = chkUnremarkable.isChecked();
            AddSocialHistoryModel.getInstance().unremarkable = check;
            enableDisableListItem(check);

        });
        edtOverallComments = Util.getFloatingLabelCommentInput(mAQuery, "Overall Comments", R.id.edt_overall_comments, false);
    }

    private void populateBasicData() {
        chkUnremarkable.setChecked(AddSocialHistoryModel.getInstance().unremarkable);
        // The stored value is converted from "yyyy-MM-dd HH:mm" to "MM/dd/yyyy HH:mm". The field
        // first shows the current display date and time, and that is replaced only when the
        // conversion gives a valid value.
        String convertedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", AddSocialHistoryModel.getInstance().dateTime);
        String currentDate = DateTimeUtil.getDisplayDateAndTime();
        edtDateTime.setText(currentDate);
        if (TextUtils.isAnyValidValues(convertedDate)) {
            edtDateTime.setText(convertedDate);
        }
        edtOverallComments.setText(AddSocialHistoryModel.getInstance().overallComments);
        enableDisableListItem(AddSocialHistoryModel.getInstance().unremarkable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from a component detail screen redraws the
        // checkbox, date, comments and list state from the model.
        populateBasicData();
    }

    private void performSaveSocialHistory() {
        // An empty date stops the save; every other check happens only after confirmation.
        if (TextUtils.getFieldText(edtDateTime).isEmpty()) {
            showToast("Date can't be empty.");
        } else {
            if (AddSocialHistoryModel.getInstance().isValidHistoryData()) {
                JSONArray mJsonArray = new JSONArray();
                // For each component, only the first selected status is used. A component with no
                // selected status is left out of the array. An exception inside one component
                // skips only that component, because the array put comes last.
                for (SocialHistory socialHistory : AddSocialHistoryModel.getInstance().historyArray) {
                    try {
                        JSONObject json = new JSONObject();
                        SocialHistory.SocialStatus mSelectedStatus = null;
                        if (socialHistory.status != null && !socialHistory.status.isEmpty()) {
                            for (SocialHistory.SocialStatus status : socialHistory.status) {
                                if (status.selected) {
                                    mSelectedStatus = status;
                                    break;
                                }
                            }
                        }
                        json.put("history_type", socialHistory.name);
                        if (mSelectedStatus != null) {
                            json.put("status", mSelectedStatus.title);
                            // For tobacco, drug and alcohol, counselling_topic depends on
                            // counselling_time. If counselling_time is "No" or "Did not counsel",
                            // counselling_topic is sent as NONE.
                            if (socialHistory.name.equalsIgnoreCase(SocialHistoryUtil.SocialTitles.TOBACCO) || socialHistory.name.equalsIgnoreCase(SocialHistoryUtil.SocialTitles.DRUG)
                                    || socialHistory.name.equalsIgnoreCase(SocialHistoryUtil.SocialTitles.ALCOHOL)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("counselling_topic", "counselling_time");
                                putParamsWithKey(json, mSelectedStatus, jsonObject);

                            } else if (socialHistory.name.equalsIgnoreCase(SocialHistoryUtil.SocialTitles.SEXUAL)) {
                                // For sexual history, both protection fields depend on
                                // sexual_protection and exposed_std_type depends on exposed_std.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sexual_protection_method", "sexual_protection");
                                jsonObject.put("sexual_protection_frequency", "sexual_protection");
                                jsonObject.put("exposed_std_type", "exposed_std");
                                putParamsWithKey(json, mSelectedStatus, jsonObject);
                            } else {
                                // Other components copy every field of the selected status as key
                                // and value, unchanged.
                                for (SocialHistory.HistoryField historyField : mSelectedStatus.fields) {
                                    json.put(historyField.key, historyField.value);
                                }
                            }
                            mJsonArray.put(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                saveHistoryWithConfirmation(mJsonArray);
            } else {
                Logger.log("add medical history no data");
                // With no valid list, an empty array still goes through confirmation, so the
                // unremarkable flag, date and comments can be saved alone.
                JSONArray mJsonArray = new JSONArray();
                saveHistoryWithConfirmation(mJsonArray);
            }
        }
    }


    // jsonObject maps a dependent field key to the key of the field that controls it;
    // a negative answer in the controlling field sets the dependent field to NONE.
    private void putParamsWithKey(JSONObject json, SocialHistory.SocialStatus mSelectedStatus, JSONObject jsonObject) throws JSONException {
        // Example: fields counselling_topic="Diet" and counselling_time="Did not counsel" give
        // counselling_topic=NONE. Fields not named as keys in jsonObject are copied unchanged.
        for (SocialHistory.HistoryField historyField : mSelectedStatus.fields) {
            if (jsonObject.has(historyField.key)) {
                json.put(historyField.key, historyField.value);
                if (isObjectEmpty(jsonObject.getString(historyField.key), mSelectedStatus.fields)) {
                    json.put(historyField.key, NONE);
                }
            } else {
                json.put(historyField.key, historyField.value);
            }
        }
    }

    private void saveHistoryWithConfirmation(final JSONArray medicalHistory) {
        HistoryUtil.showConfirmationDialog(getActivity(), "social history", option -> {
            // Only a yes answer sends the request; any other answer leaves the form as it is.
            if (option == DialogUtil.CONFIRM_YES) {
                callServiceForAddHistory(medicalHistory);
            }
        });
    }

    private void callServiceForAddHistory(JSONArray medicalHistory) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", mSelectedPatient.pid);
            // When Unremarkable is checked, the history array and id are left out and only pid,
            // flag, comments and date are sent. Otherwise the array is sent as its JSON text
            // inside a string field.
            if (!chkUnremarkable.isChecked()) {
                jsonObject.put("SocialHistory", medicalHistory.toString());
                if (TextUtils.isValidValues(AddSocialHistoryModel.getInstance().id)) {
                    jsonObject.put("id", AddSocialHistoryModel.getInstance().id);
                }
            }
            String comments = TextUtils.getFieldText(edtOverallComments);
            String currentDate = TextUtils.getFieldText(edtDateTime);
            // The date comes from the field text at send time, converted to server format, not
            // from the model's dateTime.
            currentDate = DateTimeUtil.getServerDateTime(currentDate);
            jsonObject.put("unremarkable", TextUtils.getStringFromBoolean(chkUnremarkable.isChecked()));
            jsonObject.put("overall_comments", comments);
            jsonObject.put("date", currentDate);
            HistoryUtil.addKeyForEnc(mNavigationDirection, "social_history");
            // The string given to CallBack matches the public method addMedicalHistoryCalBack
            // below.
            mHistoryService.addSocialHistory(jsonObject, new CallBack(this, "addMedicalHistoryCalBack"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the answer of the first field whose key matches, ignoring case. It is true only for
     * "No" or "Did not counsel", and false when no field has that key.
     */
    private boolean isObjectEmpty(String key, ArrayList<SocialHistory.HistoryField> fields) {
        for (SocialHistory.HistoryField field : fields) {
            if (field.key.equalsIgnoreCase(key)) {
                return field.value.equalsIgnoreCase("No") || field.value.equalsIgnoreCase("Did not counsel");
            }
        }
        return false;
    }

    public void addMedicalHistoryCalBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The server message is shown whether the save succeeded or not. On an invalid code the
        // screen stays open with its data.
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // Coming from a provider note, histories are marked as not loaded so that screen
                // fetches them again.
                ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
            }
            popupBack();
        }
    }

    private void setSocialComponentAdapter() {
        // Each call builds a new adapter, which starts enabled, and posts the work through
        // mUiHandler.
        mUiHandler.post(() -> {
            if (AddSocialHistoryModel.getInstance().isValidHistoryData()) {
                mHistoryAdapter = null;
                mHistoryAdapter = new SocialHistoryComponentAdapter(getAct(), AddSocialHistoryModel.getInstance().historyArray);
                mHistoryRecyclerView.setAdapter(mHistoryAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mHistoryRecyclerView);
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                mHistoryAdapter = null;
                // An empty list still gets an adapter so the empty-view message can show.
                mHistoryAdapter = new SocialHistoryComponentAdapter(getAct(), new ArrayList<>());
                mHistoryRecyclerView.setAdapter(mHistoryAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mHistoryRecyclerView);
                Util.setListViewEmptyViewText(mAQuery, "No Social history found");
            }
        });
    }

    /**
     * True when any status of the component is selected; a missing or invalid status list gives
     * false.
     */
    private boolean isStatusSelected(SocialHistory socialHistory) {
        if (ListUtil.isValidList(socialHistory.status)) {
            for (SocialHistory.SocialStatus status : socialHistory.status) {
                if (status.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // The Save and Cancel buttons are hidden while the keyboard is shown and restored when it
        // closes.
        if (isShown) {
            ((AQuery) mAQuery.id(R.id.llButtons)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llButtons)).visible();
        }
    }

    /**
     * Shows one row per social component. Tapping a row while enabled opens
     * AddSocialComponentDetailFragment for that position and item.
     */
    private class SocialHistoryComponentAdapter extends RecyclerView.Adapter<SocialComponentViewHolder> {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ArrayList<SocialHistory> mDataList;
        /**
         * Starts true, and setEnable changes it. Clicks check it when they happen, so disabling
         * takes effect even on rows already bound.
         */
        private boolean mEnable = true;

        public SocialHistoryComponentAdapter(Context mContext, ArrayList<SocialHistory> dataList) {
            this.mContext = mContext;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
            this.mDataList = dataList;
        }

        public void setEnable(boolean enable) {
            this.mEnable = enable;
            notifyDataSetChanged();
        }

        @Override
        public SocialComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.social_component_list_item, parent, false);
            return new SocialComponentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SocialComponentViewHolder holder, final int position) {
            SocialHistory socialHistory = mDataList.get(position);
            holder.tvTitle.setText(socialHistory.name);
            // The colour is reset before the check because recycled holders may still carry the
            // highlight from another row.
            holder.tvTitle.setTextColor(getColor(R.color.summary_text_color));
            // A row is highlighted when the component has a saved id or a selected status.
            if (TextUtils.isValidValues(socialHistory.id) || isStatusSelected(socialHistory)) {
                holder.tvTitle.setTextColor(getColor(R.color.cyan_dark));
            }
            holder.tvTitle.setOnClickListener(v -> {
                if (mEnable) {
                    BaseActivity.replaceFragmentByTag(getActivity(), AddSocialComponentDetailFragment.newInstance(mNavigationDirection, position, socialHistory));
                }
            });
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(mDataList);
        }
    }

    /**
     * A true state, meaning unremarkable, disables row taps. A null adapter is ignored, and the
     * state is applied again in populateBasicData.
     */
    private void enableDisableListItem(boolean state) {
        if (mHistoryAdapter != null) {
            if (!state) {
                mHistoryAdapter.setEnable(true);
            } else {
                mHistoryAdapter.setEnable(false);
            }
        }
    }

}

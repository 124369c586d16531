/*
 * Runs a form for adding or updating a roster setting: title, start and end dates, location,
 * weekly frequency, eFax/IVR flags and a list of scheduled days. Form state is kept in the shared
 * RosterSettingsDataModel singleton, not in the fragment. That lets the add-schedule button hand
 * off to AddRosterScheduleFragment and have the form refilled when this view is rebuilt. On save,
 * the inputs are checked in a fixed order and sent as JSON through RosterServices. The reply comes
 * back in saveSettingsCallback, which closes the screen on status code "0".
 */
package fragments.Settings.RosterSettings;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.Settings.RosterSettings.models.RosterBreak;
import fragments.Settings.RosterSettings.models.RosterDay;
import fragments.Settings.RosterSettings.models.RosterItemData;
import fragments.Settings.RosterSettings.models.RosterSettingsDataModel;
import fragments.Settings.RosterSettings.services.RosterServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AddRosterSettingFragment extends BaseFragment {

    /**
     * Argument key for the RosterItemData being edited; when it is absent, the fragment is in add
     * mode.
     */
    private static final String BUNDLE_DATA_KEY = "BUNDLE_DATA_KEY";
    private CheckBox mChkEFax, mChkIvr;
    private EditText mLocationEt,mEtFrequency, mEtEndDate, mEtStartDate, mEtTitle;
    /**
     * Location picked in this fragment's dialog. Saving checks the model's selectedLocaion
     * instead, so both must be kept in step, as the dialog callback does.
     */
    private Facility mSelectedLocation;
    private RosterServices mRosterServices;
    private RecyclerView mRecyclerView;
    /**
     * Non-null only in update mode; it switches the button label, the screen title, the back-press
     * check and whether an id is sent on save.
     */
    private RosterItemData mSelectedRosterItemData;
    private RecyclerViewAdapter<RosterDay> mRosterListAdapter;

    /**
     * Passing null gives the add screen; the item must be Serializable because it travels in the
     * argument Bundle.
     */
    public static AddRosterSettingFragment newInstance(RosterItemData itemData) {
        AddRosterSettingFragment fragment = new AddRosterSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DATA_KEY, itemData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRosterServices = new RosterServices(getActivity());
        if (getArguments() != null) {
            mSelectedRosterItemData = (RosterItemData) getArguments().getSerializable(BUNDLE_DATA_KEY);
        }
        // Runs after the arguments are read because populateDaysList needs mSelectedRosterItemData
        // to prefill the model.
        populateDaysList();
    }

    private void populateDaysList() {
        // Replaces the shared day list on every creation of this fragment, so any schedule left in
        // the singleton from an earlier form is dropped. A new fragment instance always starts
        // from the seven day names plus the edited item.
        RosterSettingsDataModel.getInstance().data = new ArrayList<>();
        List<String> daysList = Arrays.asList(getResources().getStringArray(R.array.days_of_week));
        for (String day : daysList) {
            RosterSettingsDataModel.getInstance().data.add(new RosterDay(day));
        }
        if (mSelectedRosterItemData != null) {
            // In update mode the model's fields and days are filled from the item, and
            // populateData later copies them into the views.
            RosterSettingsDataModel.getInstance().populateModelFromObject(mSelectedRosterItemData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_roster_setting, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_title, 0, true);
        mEtStartDate = Util.getDisableFloatingInput(mAQuery, "Start Date",
                R.id.et_start_date, true, null, true);
        mEtEndDate = Util.getDisableFloatingInput(mAQuery, "End Date",
                R.id.et_end_date, true, null, true);
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);
        // The location field is not typed into; tapping it opens the facility search dialog.
        mLocationEt.setOnClickListener(view1 -> shownLocationDialog());
        // Numeric input limited to 2, shown centred; its value is the week count sent as
        // "frequency".
        mEtFrequency = Util.getNumberFloatingInput(mAQuery, "", R.id.et_frequency_value, 2, false);
        Util.setGravityCenter(mEtFrequency);
        mEtStartDate.setOnClickListener(getFieldClickListener(FIELD_TYPE.START_DATE));
        mAQuery.id(R.id.et_start_date).clicked(getFieldClickListener(FIELD_TYPE.START_DATE));
        mAQuery.id(R.id.tv_frequency_type).text(TextUtils.getTextWithRedStar("Every"));
        mEtEndDate.setOnClickListener(getFieldClickListener(FIELD_TYPE.END_DATE));
        mAQuery.id(R.id.et_end_date).clicked(getFieldClickListener(FIELD_TYPE.END_DATE));
        String saveButtonText = (mSelectedRosterItemData != null) ? "Update" : "Save";
        mAQuery.id(R.id.addPlusTitleTv).text("Schedule");
        mAQuery.id(R.id.addPlusImgV).clicked(getFieldClickListener(FIELD_TYPE.ADD_BTN));
        mAQuery.id(R.id.addPlusImgV).image(ContextCompat.getDrawable(getActivity(), R.drawable.edit_menu));
        // The same SAVE_BTN path is used for both add and update; only the label differs here.
        mAQuery.id(R.id.btnSave).text(saveButtonText).clicked(getFieldClickListener(FIELD_TYPE.SAVE_BTN));
        mAQuery.id(R.id.btnCancel).clicked(getFieldClickListener(FIELD_TYPE.CANCEL));
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mChkEFax = mAQuery.id(R.id.chk_efax).getCheckBox();
        mChkIvr = mAQuery.id(R.id.chk_ivr).getCheckBox();
        // These listeners write each checkbox change straight into the model, so the roster-type
        // check in saveSettings reads the current state without calling saveDataIntoModel first.
        mChkEFax.setOnCheckedChangeListener((buttonView, isChecked) -> RosterSettingsDataModel.getInstance().chkFax = isChecked);
        mChkIvr.setOnCheckedChangeListener((buttonView, isChecked) -> RosterSettingsDataModel.getInstance().chkIvr = isChecked);
        // When the view is rebuilt after returning from the schedule screen, the model still holds
        // the values saved by saveDataIntoModel, and they are restored from it here.
        if (RosterSettingsDataModel.getInstance().isValidDaysList()) {
            populateData();
        }
    }

    private void populateData() {
        // Each text field is set only when the model has a valid value, so empty model fields
        // leave the inputs as they are.
        if (TextUtils.isValidValues(RosterSettingsDataModel.getInstance().title)) {
            mEtTitle.setText(RosterSettingsDataModel.getInstance().title);
        }
        if (TextUtils.isValidValues(RosterSettingsDataModel.getInstance().startDate)) {
            mEtStartDate.setText(RosterSettingsDataModel.getInstance().startDate);
        }
        if (TextUtils.isValidValues(RosterSettingsDataModel.getInstance().endDate)) {
            mEtEndDate.setText(RosterSettingsDataModel.getInstance().endDate);
        }
        if (TextUtils.isValidValues(RosterSettingsDataModel.getInstance().frequency)) {
            mEtFrequency.setText(RosterSettingsDataModel.getInstance().frequency);
        }
        // Setting the checked state fires the listeners above, which write the same value back
        // into the model.
        mChkEFax.setChecked(RosterSettingsDataModel.getInstance().chkFax);
        mChkIvr.setChecked(RosterSettingsDataModel.getInstance().chkIvr);
        if (RosterSettingsDataModel.getInstance().selectedLocaion != null && mLocationEt != null) {
            mLocationEt.setText(TextUtils.getValidText(RosterSettingsDataModel.getInstance().selectedLocaion.name));
        }
        setDaysAdapter();
    }

    /**
     * Rebuilds the list from scratch so that it shows the model's current checked days. Only days
     * whose check is set appear, not all seven.
     */
    private void setDaysAdapter() {
        mRecyclerView.setAdapter(null);
        mRosterListAdapter = new RecyclerViewAdapter<RosterDay>(RosterSettingsDataModel.getInstance().getCheckedDays()) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout(AddRosterSettingFragment.this.getActivity(),
                        R.layout.add_roster_day_item, parent);
                return new DayViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, RosterDay dto) {
                DayViewHolder viewHolder = (DayViewHolder) holder;
                // Each row shows the capitalised day name and its start and end times, with
                // TextUtils.getFormatTextNA applied to a missing time.
                viewHolder.tDaysTitle.setText(TextUtils.makeFirstLetterCapital(dto.day));
                viewHolder.tvDaysInfo.setText("From: " + TextUtils.getFormatTextNA(dto.dayStart) + " - To: "
                        + TextUtils.getFormatTextNA(dto.dayEnd));
                String breakText = AddRosterSettingFragment.this.getString(R.string.no_breaks_added);
                // For two breaks the text becomes "<b>1</b> - From: a - To: b<br><b>2</b> - From:
                // c - To: d<br>", which Html.fromHtml renders with bold numbers on separate lines.
                if (ListUtil.isValidList(dto.breakList)) {
                    int index = 1;
                    breakText = "";
                    for (RosterBreak breakItem : dto.breakList) {
                        breakText = breakText + "<b>" + index + "</b>" + " - From: " + TextUtils.getFormatTextNA(breakItem.breakStart) +
                                " - To: " + TextUtils.getFormatTextNA(breakItem.breakEnd) + "<br>";
                        index++;
                    }
                }
                viewHolder.tvBreaksInfo.setText(Html.fromHtml(breakText));
            }
        };
        mRecyclerView.setAdapter(mRosterListAdapter);
        // An empty string hides the empty-view message whenever at least one day is checked.
        if (ListUtil.isValidList(RosterSettingsDataModel.getInstance().getCheckedDays())){
            Util.setListViewEmptyViewText(mAQuery, "");
        }else {
            Util.setListViewEmptyViewText(mAQuery, "No Schedule added");
        }
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    private void populateDataForEdit() {
        if (mSelectedRosterItemData != null) {
            String eventDateForView = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                    TextUtils.getFormatText(mSelectedRosterItemData.startDate));
            String eventEndDateForView = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                    TextUtils.getFormatText(mSelectedRosterItemData.endDate));
            mEtStartDate.setText(eventDateForView);
            mEtEndDate.setText(eventEndDateForView);
            mEtTitle.setText(TextUtils.getValidText(mSelectedRosterItemData.title));
            if (!TextUtils.isNotPositiveInt(mSelectedRosterItemData.frequency)) {
                mEtFrequency.setText(mSelectedRosterItemData.frequency);
            }
            if (TextUtils.isValidValues(mSelectedRosterItemData.locationId,
                    mSelectedRosterItemData.locationName)) {
                mSelectedLocation = new Facility(mSelectedRosterItemData.locationId,
                        mSelectedRosterItemData.locationName,
                        "", "", "", "", "");
            }
        }
    }

    enum FIELD_TYPE {START_DATE, END_DATE, SAVE_BTN, ADD_BTN, CANCEL}

    /**
     * Builds a separate click listener for each field type, so every button shares one switch.
     */
    private View.OnClickListener getFieldClickListener(FIELD_TYPE fieldType) {
        return v -> {
            switch (fieldType) {
                case START_DATE:
                    // Writes the picked date straight into the given EditText, in the MM/dd/yyyy
                    // text that saveSettings later converts.
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtStartDate, true, false);
                    break;
                case END_DATE:
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEndDate, true, false);
                    break;
                case SAVE_BTN:
                    saveSettings();
                    break;
                case ADD_BTN:
                    // The form is copied into the model before leaving, because
                    // AddRosterScheduleFragment replaces this view. The model is the only place
                    // the typed values survive.
                    saveDataIntoModel();
                    BaseActivity.replaceFragmentByTag(getActivity(), AddRosterScheduleFragment.newInstance());
                    break;
                case CANCEL:
                    onCustomBackPress();
                    break;
            }
        };
    }

    /**
     * Copies only non-empty text fields, so clearing a field does not clear the model's earlier
     * value. The checkboxes are always copied, and the location only when one has been picked.
     */
    private void saveDataIntoModel() {
        if (TextUtils.isValidEditTextString(mEtTitle)) {
            RosterSettingsDataModel.getInstance().title = mEtTitle.getText().toString();
        }
        if (TextUtils.isValidEditTextString(mEtStartDate)) {
            RosterSettingsDataModel.getInstance().startDate = mEtStartDate.getText().toString();
        }
        if (TextUtils.isValidEditTextString(mEtEndDate)) {
            RosterSettingsDataModel.getInstance().endDate = mEtEndDate.getText().toString();
        }
        if (TextUtils.isValidEditTextString(mEtFrequency)) {
            RosterSettingsDataModel.getInstance().frequency = mEtFrequency.getText().toString();
        }
        RosterSettingsDataModel.getInstance().chkIvr = mChkIvr.isChecked();
        RosterSettingsDataModel.getInstance().chkFax = mChkEFax.isChecked();
        if (isSelectedLocValid()) {
            RosterSettingsDataModel.getInstance().selectedLocaion = mSelectedLocation;
        }
    }

    /**
     * The checks run in order (title, location, both dates, date order, frequency, roster type, at
     * least one scheduled day), and the first failure shows a toast and stops the save.
     */
    private void saveSettings() {
        // Dates are converted from the displayed MM/dd/yyyy to yyyy-MM-dd for the request. The
        // order check below instead compares the displayed text.
        String startDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd",
                TextUtils.getFieldText(mEtStartDate));
        String endDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd",
                TextUtils.getFieldText(mEtEndDate));
        String title = "" + mEtTitle.getText().toString();
        String frequencyVal =  mEtFrequency.getText().toString();
        if (!TextUtils.isValidValues(title)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter title");
            return;
        }
        if (RosterSettingsDataModel.getInstance().selectedLocaion == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Location");
            return;
        }
        if (!TextUtils.isValidValues(startDate, endDate)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter Start and End date");
            return;
        }
        if (DateTimeUtil.isStartDateGreater(TextUtils.getFieldText(mEtStartDate), TextUtils.getFieldText(mEtEndDate))) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Start Date should be smaller or equal to End Date");
            return;
        }
        // Rejects an empty frequency and any value below 1, so "0" fails while "1" to "99" pass
        // the two-digit field.
        if (!TextUtils.isValidValues(frequencyVal) || Util.getIntegerValue(frequencyVal)<1) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter valid frequency");
            return;
        }
        if (!RosterSettingsDataModel.getInstance().chkIvr && !RosterSettingsDataModel.getInstance().chkFax) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select roster type");
            return;
        }
        if (!ListUtil.isValidList(RosterSettingsDataModel.getInstance().getCheckedDays())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "No schedule added");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_date", startDate);
            jsonObject.put("end_date", endDate);
            jsonObject.put("location_id", RosterSettingsDataModel.getInstance().selectedLocaion.id);
            jsonObject.put("provider_id", AppData.getUserId());
            jsonObject.put("title", title);
            // Days go out in the form produced by the model's getConvertedDaysArray, taken from
            // its day list.
            jsonObject.put("days", RosterSettingsDataModel.getInstance().getConvertedDaysArray());
            jsonObject.put("frequency", frequencyVal);
            // The repeat unit is always weekly ("every" N "week"); only the number N comes from
            // the form.
            jsonObject.put("frequency_string", "week");
            jsonObject.put("frequency_type", "every");
            jsonObject.put("efax", RosterSettingsDataModel.getInstance().chkFax);
            jsonObject.put("ivr", RosterSettingsDataModel.getInstance().chkIvr);
            // An id is added only when editing an item that has one, which is what sets an update
            // request apart from an add.
            if (mSelectedRosterItemData != null && TextUtils.isValidValues(mSelectedRosterItemData.id)) {
                jsonObject.put("id", mSelectedRosterItemData.id);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The reply is delivered to the method named by the string passed to CallBack, so renaming
        // saveSettingsCallback or changing its public signature would stop the reply from
        // arriving.
        mRosterServices.addRosterSetting(jsonObject, GeneralModel.getInstance(),
                new CallBack(this, "saveSettingsCallback"), true);
    }

    public void saveSettingsCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        // Prefixing with "" turns a null code or message into the text "null" rather than
        // throwing.
        String statusCode = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        // Only code "0" closes the screen; the server message is shown as a toast whether the save
        // worked or not.
        if (statusCode.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * Decides whether leaving needs a confirmation. Only the two dates are looked at, in the same
     * yyyy-MM-dd form as the stored item.
     */
    @Override
    public void onCustomBackPress() {
        String startDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd",
                TextUtils.getFieldText(mEtStartDate));
        String endDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd",
                TextUtils.getFieldText(mEtEndDate));
        // In update mode with both dates unchanged from the item, the screen closes at once.
        if (mSelectedRosterItemData != null && TextUtils.areTwoStringEqual(mSelectedRosterItemData.startDate, startDate)
                && TextUtils.areTwoStringEqual(mSelectedRosterItemData.endDate, endDate)) {
            super.onCustomBackPress();
        } else if (!TextUtils.isAnyValidValues(startDate, endDate)) {
            super.onCustomBackPress();
        } else {
            // Otherwise a confirmation dialog is shown, and the screen closes only when the user
            // picks CONFIRM_YES.
            DialogUtil.showConformationDialog(getActivity(), "Cancel",
                    Constants.CANCEL_MSG, result -> {
                        if (result == DialogUtil.CONFIRM_YES) {
                            AddRosterSettingFragment.super.onCustomBackPress();
                        }
                    });
        }
    }

    /**
     * Sets the text below the title bar on every start. Update mode replaces the add title with
     * the update title.
     */
    @Override
    public void onStart() {
        super.onStart();
        String title = "Add Roster Setting";
        setTitleBarBelowText(title);
        if (mSelectedRosterItemData != null) {
            title = "Update Roster Setting";
            setTitleBarBelowText(title);
        }
    }

    /**
     * Hides the Save/Cancel bar while the keyboard is shown and brings it back when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the text under the title bar before the view goes, so it does not stay on the
        // next screen.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Does nothing until AppointSettingModel holds location data. The current choice is passed in
     * so the dialog can show it as selected.
     */
    private void shownLocationDialog() {
        if (AppointSettingModel.getInstance().isValidLocationData()) {
            ArrayList<Facility> selectedLocations = new ArrayList<>();
            if (isSelectedLocValid()) {
                selectedLocations.add(mSelectedLocation);
            }
            LocationUtil.loadLocationSearchDialog(this, AppointSettingModel.getInstance().response.data
                            .facility, selectedLocations, true, true,
                    result -> {
                        try {
                            if (ListUtil.isValidList(result)) {
                                // Only the first facility in the result is used. It is stored in
                                // both the fragment field and the model, because saving validates
                                // the model's copy.
                                mSelectedLocation = (Facility) result.get(0);
                                RosterSettingsDataModel.getInstance().selectedLocaion = mSelectedLocation;
                                mLocationEt.setText(isSelectedLocValid() ? mSelectedLocation.name : "Location");
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
        }
    }

    private boolean isSelectedLocValid() {
        return mSelectedLocation != null;
    }

    /**
     * Looks up the three text views of a day row once per holder, so binding only sets their text.
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {
        TextView tDaysTitle;
        TextView tvDaysInfo;
        TextView tvBreaksInfo;

        DayViewHolder(View itemView) {
            super(itemView);
            AQuery aQuery = new AQuery(AddRosterSettingFragment.this.getActivity(), itemView);
            tvBreaksInfo = aQuery.id(R.id.tv_breaks_details).getTextView();
            tDaysTitle = aQuery.id(R.id.tv_days_title).getTextView();
            tvDaysInfo = aQuery.id(R.id.tv_days_details).getTextView();
        }
    }
}

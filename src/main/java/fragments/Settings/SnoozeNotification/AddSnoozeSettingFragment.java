/*
 * Form screen for creating or editing one snooze window, made of a start date, end date, start
 * time and end time. newInstance stores an optional SnoozeData in the arguments and onCreate reads
 * it back. When it is present, the screen is in edit mode: the fields are prefilled, the button
 * reads Update and the title changes. Picker dialogs fill the four fields in display formats.
 * Saving converts them to server formats, validates them and sends them through
 * SnoozeNotificationService, whose reply arrives in saveSettingsCallback. That callback may ask
 * the user to confirm, and a confirmed answer resends the same form with a force flag.
 */
package fragments.Settings.SnoozeNotification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Settings.SnoozeNotification.models.SnoozeCallbackModel;
import fragments.Settings.SnoozeNotification.models.SnoozeData;
import fragments.Settings.SnoozeNotification.services.SnoozeNotificationService;

import interfaces.DialogOptionCallBack;

import java.util.HashMap;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class AddSnoozeSettingFragment extends BaseFragment {

    private SnoozeNotificationService mSnoozeNotificationService;
    /**
     * Entry being edited, or null when adding a new one; it decides the Save or Update wording,
     * the prefill, whether an id is sent, and the back-press comparison.
     */
    private SnoozeData mSelectedSnooze;
    private static final String SNOOZE_KEY = "BUNDLE_SNOOZE_KEY";

    /**
     * Passing null opens the form for a new entry; the data travels as a Serializable argument so
     * onCreate can read it back.
     */
    public static AddSnoozeSettingFragment newInstance(SnoozeData snoozeData) {
        AddSnoozeSettingFragment fragment = new AddSnoozeSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SNOOZE_KEY, snoozeData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSnoozeNotificationService = new SnoozeNotificationService(getActivity());
        if (getArguments() != null) {
            mSelectedSnooze = (SnoozeData) getArguments().getSerializable(SNOOZE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_snooze_setting, container, false);
        // mAQuery is rooted at this view, so later id lookups search this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four inputs are built before any listener or prefill uses them, which is why
        // populateDataForEdit runs last.
        mEtStartDate = Util.getDisableFloatingInput(mAQuery, "Start Date", R.id.et_start_date,
                true, null, true);
        mEtEndDate = Util.getDisableFloatingInput(mAQuery, "End Date", R.id.et_end_date,
                true, null, true);
        mEtStartTime = Util.getDisableFloatingInput(mAQuery, "Start Time", R.id.et_start_time,
                true, null, true);
        mEtEndTime = Util.getDisableFloatingInput(mAQuery, "End Time", R.id.et_end_time,
                true, null, true);

        // Each listener is bound to its field kind, so one factory method serves all six controls.
        mEtStartDate.setOnClickListener(getFieldClickListener(FIELD_TYPE.START_DATE));
        mAQuery.id(R.id.et_start_date).clicked(getFieldClickListener(FIELD_TYPE.START_DATE));

        mEtEndDate.setOnClickListener(getFieldClickListener(FIELD_TYPE.END_DATE));
        mAQuery.id(R.id.et_end_date).clicked(getFieldClickListener(FIELD_TYPE.END_DATE));

        mEtStartTime.setOnClickListener(getFieldClickListener(FIELD_TYPE.START_TIME));
        mAQuery.id(R.id.et_start_time).clicked(getFieldClickListener(FIELD_TYPE.START_TIME));

        mEtEndTime.setOnClickListener(getFieldClickListener(FIELD_TYPE.END_TIME));
        mAQuery.id(R.id.et_end_time).clicked(getFieldClickListener(FIELD_TYPE.END_TIME));

        String txtSaveorUpdate = "Save";
        if (mSelectedSnooze != null) {
            txtSaveorUpdate = "Update";
        }
        mAQuery.id(R.id.btnSave).text(txtSaveorUpdate).clicked(getFieldClickListener(FIELD_TYPE.SAVE_BTN));
        mAQuery.id(R.id.btnCancel).clicked(getFieldClickListener(FIELD_TYPE.CANCEL));
        populateDataForEdit();
    }

    /**
     * Converts stored server values into the display formats that the pickers and saveSettings
     * expect: dates go from yyyy-MM-dd to MM/dd/yyyy, and times go from the server time format to
     * h:mm a. Does nothing when adding.
     */
    private void populateDataForEdit() {
        if (mSelectedSnooze != null) {
            String start_date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                    TextUtils.getFormatText(mSelectedSnooze.fromDate));
            String end_date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",
                    TextUtils.getFormatText(mSelectedSnooze.endDate));

            String start_time = DateTimeUtil.getFormattedTime(Constants.TIME_FORMAT_SERVER_WO_SPACE,
                    "h:mm a",
                    TextUtils.getFormatText(mSelectedSnooze.fromTime));

            String end_time = DateTimeUtil.getFormattedTime(Constants.TIME_FORMAT_SERVER_WO_SPACE,
                    "h:mm a",
                    TextUtils.getFormatText(mSelectedSnooze.toTime));

            mEtStartDate.setText(start_date);
            mEtEndDate.setText(end_date);
            mEtStartTime.setText(start_time);
            mEtEndTime.setText(end_time);
        }
    }

    /**
     * Identifies which control a listener from getFieldClickListener serves.
     */
    enum FIELD_TYPE {START_DATE, END_DATE, START_TIME, END_TIME, SAVE_BTN, CANCEL}

    /**
     * Returns a listener that branches on fieldType. Date fields open a date picker and time
     * fields open a time picker. Save calls saveSettings(false), without force. Cancel runs the
     * same back-press check as the system back.
     */
    private View.OnClickListener getFieldClickListener(final FIELD_TYPE fieldType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldType == FIELD_TYPE.START_DATE) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtStartDate,
                            false, false);
                } else if (fieldType == FIELD_TYPE.END_DATE) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEndDate,
                            false, false);
                } else if (fieldType == FIELD_TYPE.START_TIME) {
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mEtStartTime,
                            false, false);
                    // Registered after the time picker opens. It reparses the field as HH:mm and
                    // rewrites it as h:mm a, so 14:30 becomes 2:30 PM; when that conversion gives
                    // no valid value, the existing text is kept.
                    DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                        @Override
                        public void onTimeSetCustom() {
                            String setTime2 = DateTimeUtil.getFormattedTime("HH:mm", "h:mm a",
                                    mEtStartTime.getText().toString());
                            if (TextUtils.isValidValues(setTime2)) {
                                mEtStartTime.setText(setTime2);
                            }
                        }
                    });
                } else if (fieldType == FIELD_TYPE.END_TIME) {
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mEtEndTime,
                            false, false);
                    // Same rewrite as for the start time, registered again on each tap so it
                    // targets the end-time field.
                    DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                        @Override
                        public void onTimeSetCustom() {
                            String setTime2 = DateTimeUtil.getFormattedTime("HH:mm", "h:mm a",
                                    mEtEndTime.getText().toString());
                            if (TextUtils.isValidValues(setTime2)) {
                                mEtEndTime.setText(setTime2);
                            }
                        }
                    });
                } else if (fieldType == FIELD_TYPE.SAVE_BTN) {
                    saveSettings(false);
                } else if (fieldType == FIELD_TYPE.CANCEL) {
                    onCustomBackPress();
                }
            }
        };
    }

    /**
     * isConformed is true only when resending after the user accepted the server's confirmation
     * prompt. Fields are converted back to server formats first; an empty or failed conversion
     * makes the first check fail with the fill-all message.
     */
    private void saveSettings(boolean isConformed) {
        String start_date = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFieldText(mEtStartDate));
        String end_date = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFieldText(mEtEndDate));

        String start_time = DateTimeUtil.getFormattedTime("h:mm a",
                Constants.TIME_FORMAT_SERVER_WO_SPACE,
                TextUtils.getFieldText(mEtStartTime));
        String end_time = DateTimeUtil.getFormattedTime("h:mm a",
                Constants.TIME_FORMAT_SERVER_WO_SPACE,
                TextUtils.getFieldText(mEtEndTime));

        if (!TextUtils.isValidValues(start_date, end_date, start_time, end_time)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill all the data");
            return;
        }
        // The date-order check gets the display-format text, while the time check below gets the
        // converted server times; equal dates pass.
        if (DateTimeUtil.isStartDateGreater(TextUtils.getFieldText(mEtStartDate), TextUtils.getFieldText(mEtEndDate))) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Start Date should be smaller or equal to End Date");
            return;
        }
        // Runs whatever the dates are, so the time range is checked on its own.
        if (DateTimeUtil.isStartTimeGreater(start_time, end_time)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Start Time should be smaller to End Time");
            return;
        }

        // Request body keys as sent to the service; force=1 is added only on a confirmed resend.
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("from_time", start_time);
        stringStringHashMap.put("to_time", end_time);
        stringStringHashMap.put("from_date", start_date);
        stringStringHashMap.put("end_date", end_date);
        if (isConformed) {
            stringStringHashMap.put("force", "1");
        }
        // The id is sent only when editing an entry that has one, so a new entry goes out without
        // it.
        if (mSelectedSnooze != null && TextUtils.isValidValues(mSelectedSnooze.id)) {
            stringStringHashMap.put("id", mSelectedSnooze.id);
        }
        // CallBack refers to saveSettingsCallback by name, so that public method's name and
        // signature must stay in step with this string.
        mSnoozeNotificationService.addNotificationSetting(stringStringHashMap, SnoozeCallbackModel.getInstance(),
                new CallBack(this, "saveSettingsCallback"), true);
    }

    /**
     * Stores the reply in the SnoozeCallbackModel singleton and reads code and message from it as
     * strings. With code 0, it either shows the server message in a confirmation dialog or closes
     * the screen; in the dialog, Save Anyway reruns saveSettings(true) with the current field
     * values. The message is toasted in every other case, including error codes.
     */
    public void saveSettingsCallback(Object caller, Object model) {
        boolean isToShowToast = true;
        SnoozeCallbackModel.getInstance().setList((SnoozeCallbackModel) model);

        String code = "" + SnoozeCallbackModel.getInstance().response.code;
        String message = "" + SnoozeCallbackModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            if (SnoozeCallbackModel.getInstance().requireConfirmation()) {
                isToShowToast = false;
                DialogUtil.showCustomConformationDialog(getActivity(), "Save Anyway", "Cancel", DialogUtil.CONFIRM, message,
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int which) {
                                if (which == DialogUtil.CONFIRM_YES) {
                                    saveSettings(true);
                                }
                            }
                        });
            } else {
                popupBack();
            }
        }
        if (isToShowToast) {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }
    }

    /**
     * Date and time inputs created in onViewCreated; they hold display-format text.
     */
    private EditText mEtStartDate, mEtEndDate, mEtStartTime, mEtEndTime;

    /**
     * Leaves at once when editing and all four converted values equal the stored ones, or when no
     * field has a valid value. Otherwise it asks before discarding, so a new entry with any field
     * filled always asks.
     */
    @Override
    public void onCustomBackPress() {
        String start_date = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFieldText(mEtStartDate));
        String end_date = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFieldText(mEtEndDate));

        String start_time = DateTimeUtil.getFormattedTime("h:mm a",
                Constants.TIME_FORMAT_SERVER_WO_SPACE,
                TextUtils.getFieldText(mEtStartTime));
        String end_time = DateTimeUtil.getFormattedTime("h:mm a",
                Constants.TIME_FORMAT_SERVER_WO_SPACE,
                TextUtils.getFieldText(mEtEndTime));
        if (mSelectedSnooze != null && TextUtils.areTwoStringEqual(mSelectedSnooze.fromDate, start_date)
                && TextUtils.areTwoStringEqual(mSelectedSnooze.endDate, end_date)
                && TextUtils.areTwoStringEqual(mSelectedSnooze.fromTime, start_time)
                && TextUtils.areTwoStringEqual(mSelectedSnooze.toTime, end_time)) {
            super.onCustomBackPress();
        } else {
            if (!TextUtils.isAnyValidValues(start_date, end_date, start_time, end_time)) {
                super.onCustomBackPress();
            } else {
                DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG,
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int which) {
                                if (which == DialogUtil.CONFIRM_YES) {
                                    // The qualified super call reaches BaseFragment's back
                                    // handling rather than this override, so the checks above are
                                    // not run again.
                                    AddSnoozeSettingFragment.super.onCustomBackPress();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title depends on edit mode; when editing, the second call overrides the first.
        setTitleBarBelowText("Add Snooze Setting");
        if (mSelectedSnooze != null) {
            setTitleBarBelowText("Update Snooze Setting");
        }
    }

    @Override
    public void showHideKeyboard(boolean flag) {
        // Hides the bottom Save/Cancel bar while flag is true and shows it again when flag is
        // false.
        if (flag) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    @Override
    public void onDestroyView() {
        // The below-title text set in onStart is hidden before the view goes away.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}

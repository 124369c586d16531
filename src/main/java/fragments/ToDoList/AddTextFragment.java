package fragments.ToDoList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import models.GeneralModel;
import models.ToDoListModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ToDoListService;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;

public class AddTextFragment extends BaseFragment implements View.OnClickListener {

    private EditText etTaskContents;
    private TextView tvAddedDate;
    private MenuItem editMenuItem;
    /**
     * Read from the "isEdit" argument in onCreate. It chooses update versus add on Save, and also
     * drives the button label, the menu and the back-press check.
     */
    private boolean isEditMode;
    /**
     * Task passed in the "task" argument, or null when adding. Its id and notification_time are
     * used by the update call and the cache lookup.
     */
    private ToDoListModel.ToDoTask mSelectedTask;
    private EditText today_editText;
    private ToDoListService mToDoService;
    /**
     * onClick matches these views by identity. todayView, tomorrow_time_button and
     * custom_time_button are the panels that toggleVisibility and hideView show and hide.
     */
    private View todayView, today_button, today_time_button, tomorrow_button, tomorrow_time_button, custom_button, custom_time_button;
    private TextView notification_time_textView;
    private RadioButton tomorrow_radioButton, custom_rationButton, today_radioButton;
    /**
     * Keys accepted by compareDate; matching ignores case.
     */
    private static final String YESTERDAY = "YESTERDAY";
    private static final String TODAY = "TODAY";
    private static final String TOMORROW = "TOMORROW";
    private Button btnAddUpdate;
    private CheckBox chkReminder;
    private Dialog option_dialog = null;

    /**
     * Reminder picked in the tomorrow section, as "yyyy-MM-dd HH:mm". Only the tomorrow picker
     * listener sets it, and "" means nothing has been picked yet.
     */
    private String tomorrowSelectedTime = "";
    /**
     * Reminder picked in the custom section, converted to "yyyy-MM-dd HH:mm" from the "MM/dd/yyyy
     * HH:mm" text the pickers leave on the view.
     */
    private String someDayTimeSelected = "";

    /**
     * Last resolved reminder, returned by getSelectDateTime. Because it is a field, a call whose
     * section yields nothing returns the value from an earlier call, which starts as "".
     */
    private String reminderTime = "";

    public AddTextFragment() {

    }

    /**
     * Stores the edit flag under "isEdit" and the task under "task". onCreate reads both keys
     * back, so the fragment is meant to be created here.
     */
    public static AddTextFragment getInstance(ToDoListModel.ToDoTask selectedTask, boolean isEditMode) {
        AddTextFragment textFragment = new AddTextFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEdit", isEditMode);
        args.putSerializable("task", selectedTask);

        textFragment.setArguments(args);
        return textFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created per fragment with the activity; it performs the add and update requests.
        mToDoService = new ToDoListService(getActivity());
        mSelectedTask = (ToDoListModel.ToDoTask) getArguments().getSerializable("task");
        isEditMode = getArguments().getBoolean("isEdit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_text, container, false);
        // onStart runs later and sets its own title, which replaces this one.
        setActionBarTitle(isEditMode?"Update Task":"Add Task", mSelectedPatient, false);

        mAQuery = new AQuery(getActivity(), rootView);
        tvAddedDate = mAQuery.id(R.id.tvAddedDate).getTextView();
        etTaskContents = mAQuery.id(R.id.etTask).getEditText();
        btnAddUpdate = mAQuery.id(R.id.btnSave).getButton();
        chkReminder = mAQuery.id(R.id.checkReminder).getCheckBox();

        notification_time_textView = mAQuery.id(R.id.notification_time).getTextView();

        today_radioButton = (RadioButton) rootView.findViewById(R.id.today_radio_button);
        tomorrow_radioButton = (RadioButton) rootView.findViewById(R.id.tomorrow_radio_button);
        custom_rationButton = (RadioButton) rootView.findViewById(R.id.custom_radio_button);

        todayView = rootView.findViewById(R.id.notification_todayTime_layout);

        today_button = rootView.findViewById(R.id.notification_todayButton);
        today_time_button = rootView.findViewById(R.id.notification_today_spinner);
        today_editText = (EditText) rootView.findViewById(R.id.notification_today_editText);

        tomorrow_button = rootView.findViewById(R.id.notification_tomorrowButton);
        tomorrow_time_button = rootView.findViewById(R.id.notification_tomorrowTime);

        custom_button = rootView.findViewById(R.id.notification_customButton);
        custom_time_button = rootView.findViewById(R.id.notification_dateTime);


        //set click listeners for text note
        today_button.setOnClickListener(this);
        today_time_button.setOnClickListener(this);

        tomorrow_button.setOnClickListener(this);
        tomorrow_time_button.setOnClickListener(this);

        custom_button.setOnClickListener(this);
        custom_time_button.setOnClickListener(this);

        // Edit mode starts read-only: the text is not focusable and Save is disabled.
        // onCreateOptionsMenu later enables Save, and the edit menu item makes the text editable.
        if (isEditMode && mSelectedTask != null) {
            etTaskContents.setText(mSelectedTask.task);
            mAQuery.id(R.id.btnSave).getButton().setText("Update");
            btnAddUpdate.setEnabled(false);
            etTaskContents.setFocusable(false);

            // created_at is expected as "yyyy-MM-dd HH:mm" and shown as "MM/dd/yyyy".
            String createdAt = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", mSelectedTask.created_at);
            tvAddedDate.setText("Added on " + createdAt);

            // The notification flag is a string. Only a case-insensitive "true" ticks the reminder
            // box.
            if (mSelectedTask.notification != null && !mSelectedTask.notification.isEmpty() && mSelectedTask.notification.equalsIgnoreCase("true")) {
                chkReminder.setChecked(true);
            } else {
                chkReminder.setChecked(false);
            }

            // The stored reminder comes from the cached list, not from mSelectedTask, and is ""
            // when the task is not found there. The label is set only when the task itself has a
            // notification_time, but the text it shows is the cached value.
            String notification_time = getNotificationTime();
            String simpleFormattedDate = "";
            if (mSelectedTask.notification_time != null) {
                simpleFormattedDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", notification_time);
                notification_time_textView.setText(simpleFormattedDate);
            }
            // compareDate looks only at the date part. A reminder dated today opens the today
            // panel, one dated tomorrow opens the tomorrow panel, and anything else opens the
            // custom panel, each labelled with the formatted time.
            if (!notification_time.equalsIgnoreCase("")) {
                if (compareDate(notification_time, "TODAY")) {
                    ((TextView) today_time_button).setText(simpleFormattedDate);
                    showTodayView();
                } else if (compareDate(notification_time, "TOMORROW")) {
                    ((TextView) tomorrow_time_button).setText(simpleFormattedDate);
                    showTomorrowView();
                } else {
                    ((TextView) custom_time_button).setText(simpleFormattedDate);
                    showCustomTimeView();
                }
            }


        } else {
            mAQuery.id(R.id.btnSave).getButton().setText("Add");
            etTaskContents.setFocusableInTouchMode(true);
            chkReminder.setChecked(false);
            tvAddedDate.setVisibility(View.GONE);
        }

        // Save dispatches on isEditMode and then clears the cached dateDataArray whatever the
        // outcome, even when validation returned early without sending a request.
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEditMode) {
                    updateTextNoteAPICall();
                } else {
                    addTextNoteAPICall();
                }
                ToDoListModel.getInstance().response.dateDataArray.clear();

            }
        });

        // Cancel goes through onCustomBackPress, so changed text in edit mode prompts the discard
        // dialog.
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCustomBackPress();

            }
        });



        return rootView;
    }

    /**
     * Empty text or no resolved reminder shows a toast and stops before the service call.
     * getSelectDateTime(true) may already have shown its own toast, so two can appear. A reminder
     * time is required even when the box is unchecked; the box only sets the addReminder flag.
     */
    private void addTextNoteAPICall() {
        String text = etTaskContents.getText().toString();
        String reminderDate = getSelectDateTime(true);
        boolean addReminder = chkReminder.isChecked();

        if (text.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Task can't be empty.");
            return;
        }
        if (reminderDate.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select notification time.");
            return;
        }
        mToDoService.addToDoList(text, reminderDate, addReminder , true, new CallBack(this, "addNoteCallback"));
    }

    /**
     * CallBack invokes this method by its name string, so renaming it breaks the link. The
     * response is stored through setList. Code "0" closes the screen; any other code leaves the
     * form open with no message.
     */
    public void addNoteCallback(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);
        String code = GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Unlike adding, a missing reminder is not an error here. getSelectDateTime(false) shows no
     * toast, and an empty result falls back to the task's saved notification_time. The task's id
     * and current status are sent with the edited text.
     */
    private void updateTextNoteAPICall() {
        String taskContents = etTaskContents.getText().toString();
        if (taskContents.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Task can't be empty.");
            return;
        }

        boolean addReminder = chkReminder.isChecked();

        String reminderDate = getSelectDateTime(false);
        if (reminderDate.isEmpty() || (reminderDate.length()==0))
            reminderDate = mSelectedTask.notification_time;

        mToDoService.updateToDiList(mSelectedTask.id, etTaskContents.getText().toString(), reminderDate, mSelectedTask.status, addReminder, true, new CallBack(this, "updateNoteCallback"));
    }


    /**
     * Uses the same success rule as addNoteCallback and shows a toast on either outcome. On
     * failure the form stays open for another try.
     */
    public void updateNoteCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        String code = GeneralModel.getInstance().response.code;

        if ((code + "").equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Note updated successfully.");
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Note updation failure. Try again.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so this title, with no patient, replaces the Add Task or Update
        // Task title set there.
        setActionBarTitle("To Do List", null, false);
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Rebuilds the menu from edit_todo_list. btnAddUpdate is assigned in onCreateView, so this
     * relies on the menu being built after the view. In edit mode it enables the Save button that
     * onCreateView disabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.edit_todo_list, menu);
        editMenuItem = menu.findItem(R.id.action_edit_note);
        if (isEditMode) {
            editMenuItem.setVisible(true);
            btnAddUpdate.setEnabled(true);
        } else {
            editMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The break falls through to the superclass result.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // Only makes the text editable; Save was already enabled when the menu was built.
            case R.id.action_edit_note:
                etTaskContents.setFocusableInTouchMode(true);
                return true;
            case R.id.action_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View getDialogCustomView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notifications_alertdialog_view, null, false);
        return view;
    }

    /* TODAY VIEW */
    private void showTimeUnitsPopUp(final View today_time_button) {
        String[] items = {"Minutes", "Hours"};
        PopupMenu popupMenu = new PopupMenu(getActivity(), today_time_button);
        for (int i = 0; i < 2; i++) {
            popupMenu.getMenu().add(0, i, 0, items[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((TextView) today_time_button).setText(item.getTitle().toString());
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Flips the view between VISIBLE and GONE, with INVISIBLE treated as hidden so it becomes
     * VISIBLE. Returns true when the view ends up visible.
     */
    private boolean toggleVisibility(View view) {
        int visibility = view.getVisibility();
        if (visibility == View.VISIBLE) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        view.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unchecks the section's radio button and hides its panel. Used to close the two sections not
     * being opened.
     */
    private void hideView(RadioButton button, View view) {
        if (button.isChecked()) {
            button.setChecked(false);
        }
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }

    }


    /**
     * On code "0", if the reminder box is now unchecked, the task's notification_time and the
     * label are also cleared, so the screen matches the removed reminder.
     */
    public void updateReminderCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        String code = GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Reminder updated successfully.");
            if (!chkReminder.isChecked()) {
                mSelectedTask.notification_time = null;
                notification_time_textView.setText("");
            }
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Reminder set failure. Try again.");
        }

    }

    /**
     * Adds the entered amount to the current time with Calendar.set. Calendar is lenient by
     * default, so overflow carries: 45 minutes at 10:30 sets MINUTE to 75, which gives 11:15. The
     * amount must parse as an integer.
     */
    private String getTodaySelectedTime(boolean isHours, String time) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (isHours)
            cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + Integer.valueOf(time));
        else
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + Integer.valueOf(time));

        return timeFormat.format(cal.getTimeInMillis());
    }


    /**
     * @param cal Calendar time
     */
    private String getTomorrowSelectTime(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(cal.getTimeInMillis());
    }

    @Override
    public void onCustomBackPress() {
        // show alert if there is change in task content.
        if (isEditMode && mSelectedTask != null) {
            if (mSelectedTask != null && mSelectedTask.task != null && etTaskContents != null) {
                if (!mSelectedTask.task.equalsIgnoreCase(etTaskContents.getText().toString().trim())) {
                    //show discard changes alert
                    showDiscardChangesDialog();
                    return;
                }
            }
        }

        super.onCustomBackPress();
    }

    /**
     * Shows discard changes alert
     */
    private void showDiscardChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation Alert!")
                .setMessage("Are you sure you want to discard changes?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
        AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v == today_button) {
            if (!today_radioButton.isChecked()) {
                showTodayView();
            }
        } else if (v == today_time_button) {
            showTimeUnitsPopUp(v);
        } else if (v == tomorrow_button) {
            if (!tomorrow_radioButton.isChecked()) {
                showTomorrowView();
                showTomorrowTimeDialog(v);
            }
        } else if (v == tomorrow_time_button) {
            showTomorrowTimeDialog(v);
        } else if (v == custom_button) {
            if (!custom_rationButton.isChecked()) {
                showCustomTimeView();
                showCustomDateTimeDialog(v);
            }
        } else if (v == custom_time_button) {
            showCustomDateTimeDialog(v);
        }
    }

    /**
     * Toggles the today panel and sets its radio to match the result. It then closes the other two
     * sections, so at most one stays checked.
     */
    private void showTodayView() {
        boolean visible = toggleVisibility(todayView);
        today_radioButton.setChecked(visible);
        hideView(tomorrow_radioButton, tomorrow_time_button);
        hideView(custom_rationButton, custom_time_button);

    }

    /**
     * Same pattern for the tomorrow panel.
     */
    private void showTomorrowView() {
        boolean visible = toggleVisibility(tomorrow_time_button);
        tomorrow_radioButton.setChecked(visible);
        hideView(today_radioButton, todayView);
        hideView(custom_rationButton, custom_time_button);
    }

    /**
     * Same pattern for the custom panel.
     */
    private void showCustomTimeView() {
        boolean visible = toggleVisibility(custom_time_button);
        custom_rationButton.setChecked(visible);
        hideView(today_radioButton, todayView);
        hideView(tomorrow_radioButton, tomorrow_time_button);
    }

    /**
     * The picker writes the chosen time onto the view. The listener reads "HH:mm" back and builds
     * a calendar for that time tomorrow. It stores the result in tomorrowSelectedTime and rewrites
     * the view as "MM/dd/yyyy HH:mm". On a month's last day, day + 1 rolls into the next month
     * because Calendar is lenient.
     */
    private void showTomorrowTimeDialog(final View view) {
        //Picker Dialog
        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), view, false, false);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
            @Override
            public void onTimeSetCustom() {
                String selectedTimeText = TextUtils.getFormatText(((TextView) view).getText() + "");
                if (!selectedTimeText.isEmpty()) {
                    String[] times = selectedTimeText.split(":");
                    int h = 0, m = 0;
                    int length = times.length;
                    if (length > 0) {
                        h = Integer.valueOf(times[0]);
                        m = Integer.valueOf(times[1]);
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                    cal.set(Calendar.HOUR, h);
                    cal.set(Calendar.MINUTE, m);

                    //Converted tomorrow date calendar
                    tomorrowSelectedTime = getTomorrowSelectTime(cal);
                    String finalDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", tomorrowSelectedTime);
                    ((TextView) view).setText(finalDate);
                }
            }
        });
    }

    /**
     * Shows both pickers on the same view. The listener expects that view to hold "MM/dd/yyyy
     * HH:mm" and stores it as "yyyy-MM-dd HH:mm" in someDayTimeSelected.
     */
    private void showCustomDateTimeDialog(final View view) {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), view, false, false);
        DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), view, false, false);

        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
            @Override
            public void onTimeSetCustom() {
                someDayTimeSelected = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", ((TextView) view).getText() + "");
            }
        });
    }

    /**
     * @param checkErrorMsg if true then only show error toast for empty field, else no toast.
     */
    private String getSelectDateTime(boolean checkErrorMsg) {
        String selectedDateTime = "";
        if (today_radioButton.isChecked()) {
            String todaySelectedUnit = "";
            String todaySelectTime = today_editText.getText().toString();
            // The cast requires the layout to use a Button for today_time_button.
            Button todaySelectedButton = (Button) today_time_button;
            todaySelectedUnit = todaySelectedButton.getText().toString();
            if (!todaySelectTime.isEmpty() && todaySelectTime.length() != 0) {
                if (todaySelectedUnit.equalsIgnoreCase("Hours")) {
                    reminderTime = getTodaySelectedTime(true, todaySelectTime);
                } else {
                    reminderTime = getTodaySelectedTime(false, todaySelectTime);
                }
            } else {
                if (checkErrorMsg) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter today Time.");
                    return selectedDateTime;
                }
            }
        } else if (tomorrow_radioButton.isChecked()) {
            if (!tomorrowSelectedTime.equalsIgnoreCase("")) {
                reminderTime = tomorrowSelectedTime;
            } else {
                if (checkErrorMsg) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Select tomorrow time.");
                    return selectedDateTime;
                }
            }
        } else if (custom_rationButton.isChecked()) {
            if (!someDayTimeSelected.equalsIgnoreCase("")) {
                reminderTime = someDayTimeSelected;
            } else {
                if (checkErrorMsg) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Select some time to snooze.");
                    return selectedDateTime;
                }
            }
        }

        // selectedDateTime is only the display form for the label; the method returns
        // reminderTime.
        if (!reminderTime.isEmpty() && reminderTime.length() > 0) {
            selectedDateTime = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", reminderTime);
        }

        //show notification time to Text
        if (chkReminder.isChecked())  {
            notification_time_textView.setText(selectedDateTime);
        }

        return reminderTime;
    }


    /**
     * Parses the leading "yyyy-MM-dd" of savedDate; DateFormat.parse ignores trailing time text.
     * It compares day, month and year with today shifted by the key. An unparseable date returns
     * false. Any other key leaves the day at 0, which matches no parsed day, so it also returns
     * false.
     */
    private boolean compareDate(String savedDate, String compareFor) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(savedDate);

            Calendar currentCal = Calendar.getInstance();
            int currentDate = 0;
            if (compareFor.equalsIgnoreCase(YESTERDAY)) {
                currentDate = currentCal.get(Calendar.DAY_OF_MONTH) - 1;
            } else if (compareFor.equalsIgnoreCase(TODAY)) {
                currentDate = currentCal.get(Calendar.DAY_OF_MONTH);
            } else if (compareFor.equalsIgnoreCase(TOMORROW)) {
                currentDate = currentCal.get(Calendar.DAY_OF_MONTH) + 1;
            }

            int currentMonth = currentCal.get(Calendar.MONTH);
            int currentYear = currentCal.get(Calendar.YEAR);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int savedDateResponse = cal.get(Calendar.DAY_OF_MONTH);
            int savedMonth = cal.get(Calendar.MONTH);
            int savedYear = cal.get(Calendar.YEAR);

            if (savedDateResponse == currentDate && savedMonth == currentMonth && savedYear == currentYear)
                return true;
        } catch (ParseException e) {
        }
        return false;
    }

    private String getNotificationTime() {
        String notification_time = "";
        boolean present = false;
        Iterator<ToDoListModel.DateData> iterator = ToDoListModel.getInstance().response.dateDataArray.iterator();
        while (iterator.hasNext()) {
            ToDoListModel.DateData next = iterator.next();
            for (ToDoListModel.ToDoTask task : next.notesDataArray) {
                if (mSelectedTask.id.equalsIgnoreCase(task.id)) {
                    notification_time = task.notification_time;
                    present = true;
                    break;
                }
                if (present)
                    break;
            }
        }

        return notification_time;
    }
}

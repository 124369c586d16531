/*
 * Shows date, time and month/year picker dialogs for one target TextView and writes the chosen
 * value into both its text and its tag. A single shared instance holds the target view, the
 * current date and time dialogs, a saved time fragment (preTime) and one-shot listeners. Each show
 * call replaces the target view and dismisses any earlier dialog of the same kind. onDateSet
 * writes "month/day/year" to the view. onTimeSet reads the view's tag and appends "hour:minute",
 * so a date must be in the tag before the time is picked to get one combined "date time" string.
 * Month/year pickers bypass this state and write straight into the view from the builder callback.
 */
package util.utilities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import fragments.AWV.Histories.HistoryUtil;
import fragments.encounter.listeners.OnLoadDataListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.evsarix.carecinch.R;

/**
 * Because this object is passed as the callback to every DatePickerDialog and TimePickerDialog it
 * creates, all date and time results arrive at onDateSet and onTimeSet below.
 */
public class DateTimePickerUtil implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    /**
     * Created lazily by getInstance and cleared by onDestroy, so only one target view and one pair
     * of dialogs is tracked at a time.
     */
    private static DateTimePickerUtil instance;
    /**
     * Lower year bound for showPicker's range check and the last entry of getYears.
     */
    public static final int START_YEAR = 1900;
    public static final int DEFAULT_START_YEAR = 1960;
    private DateTimePickerUtil() {

    }

    /**
     * Only read when a date dialog is opened with disableFuture; true moves the max date back from
     * today to yesterday. Cancelling a date dialog sets it back to false.
     */
    public boolean isDisableCurrent = false;
    public static DateTimePickerUtil getInstance() {
        if (instance == null) {
            instance = new DateTimePickerUtil();
        }
        return instance;
    }

    /**
     * Drops the static reference only; the next getInstance builds a fresh object whose target
     * view, dialogs, preTime and listeners all start empty.
     */
    public void onDestroy() {
        if (instance != null) {
            instance = null;
        }
    }

    private DatePickerDialog mDatePickerDialog = null;
    private TimePickerDialog mTimePickerDialog = null;
    /**
     * Target of the current picker. onDateSet, onTimeSet and the time dialogs' cancel handlers
     * write into it, and getPreText reads from it.
     */
    private TextView tvShowDateTime;
    private static final String DATE_PICKER_DIALOG_TAG = "datePickerDialog";
    private static final String TIME_PICKER_DIALOG_TAG = "timePickerDialog";

    /**
     * Same as the five-argument overload with setDefaultOld false, so an empty field opens on
     * today.
     */
    public void showDatePickerDialog(FragmentActivity act, View showDateView,
                                     boolean disablePast, boolean disableFuture) {
        showDatePickerDialog(act, showDateView, disablePast, disableFuture, false);
    }

    /**
     * The current field text sets the initial date. Any words after the first space are kept in
     * preTime so a later time dialog cancel can put them back. For example, "03/15/2024 10:30 AM"
     * splits into three parts and gives preTime "10:30 AM".
     */
    public void showDatePickerDialog(FragmentActivity act, View showDateView,
                                     boolean disablePast, boolean disableFuture, boolean setDefaultOld) {
        tvShowDateTime = (TextView) showDateView;
        tvShowDateTime.setFocusable(true);

        // getPreText also clears the tag, so an old selection stored there is not combined with
        // the new one.
        String tempPreText = getPreText();
        Date date = null;
        // Reset first so a time left over from a previous field is not reused when this field has
        // none.
        preTime = "";
        if (!tempPreText.isEmpty()) {
            date = DateTimeUtil.getFormattedDate(tempPreText, setDefaultOld);
            String[] dateTimeArr = tempPreText.split(" ");
            if (dateTimeArr.length > 1) {
                preTime = dateTimeArr[1];
                if (dateTimeArr.length > 2)
                    preTime += " " + dateTimeArr[2];
            }
        } else if (setDefaultOld) {
            date = DateTimeUtil.getDefaultPickerDate();
        }

        // Stays at the current date when no date was obtained from the field.
        Calendar now = Calendar.getInstance();
        if (date != null) {
            now.setTime(date);
        }
        // Any earlier date dialog is dismissed before the reference is replaced, so two date
        // dialogs never stack up.
        dismissDialog(mDatePickerDialog);
        mDatePickerDialog = null;
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );

        mDatePickerDialog.vibrate(false);
        mDatePickerDialog.setAccentColor(ContextCompat.getColor(act, R.color.cyan_dark));
        // Marks 13 days, i from -6 to 6: today and the same weekday in each of the six weeks
        // before and after. For example, i = -6 marks the day 42 days ago.
        Calendar[] calendarArr = new Calendar[13];
        int j = 0;
        for (int i = -6; i <= 6; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.WEEK_OF_YEAR, i);
            calendarArr[j] = calendar;
            j++;
        }
        mDatePickerDialog.setHighlightedDays(calendarArr);

        // The minimum is the current moment, so every earlier day is blocked.
        if (disablePast) {
            mDatePickerDialog.setMinDate(Calendar.getInstance());
        }
        // The maximum is today, or yesterday through disableCurrentDate when isDisableCurrent is
        // set.
        if (disableFuture) {
            if (getInstance().isDisableCurrent) {
                disableCurrentDate();
            } else {
                mDatePickerDialog.setMaxDate(Calendar.getInstance());
            }
        }
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCancelText(act.getString(com.zaltero.sdk.R.string.cancel));
        mDatePickerDialog.setOkText(act.getString(com.zaltero.uiextensions.R.string.btn_done));
        // Cancelling clears the yesterday-limit flag so it does not affect the next dialog. It
        // then dismisses and nulls both dialogs.
        mDatePickerDialog.setOnCancelListener(dialog -> {
            DateTimePickerUtil.getInstance().isDisableCurrent = false;
            dismissBothDialog();
        });
        // The dialog is shown through the activity's support fragment manager under a fixed tag.
        mDatePickerDialog.show(getFragManager(act), DATE_PICKER_DIALOG_TAG);
    }

    /**
     * Works like the flag-based overload, but its limits come from date strings parsed with
     * dateFormat. An empty field always opens on today.
     */
    public void showDatePickerDialog(FragmentActivity act, View showDateView, String minDate, String maxDate,String dateFormat) {
        tvShowDateTime = (TextView) showDateView;

        String tempPreText = getPreText();
        Date date = null;
        preTime = "";
        if (!tempPreText.isEmpty()) {
            date = DateTimeUtil.getFormattedDate(tempPreText, false);
            String[] dateTimeArr = tempPreText.split(" ");
            if (dateTimeArr.length > 1) {
                preTime = dateTimeArr[1];
                if (dateTimeArr.length > 2)
                    preTime += " " + dateTimeArr[2];
            }
        }

        Calendar now = Calendar.getInstance();
        if (date != null) {
            now.setTime(date);
        }
        dismissDialog(mDatePickerDialog);
        mDatePickerDialog = null;
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );

        mDatePickerDialog.vibrate(false);
        mDatePickerDialog.setAccentColor(ContextCompat.getColor(act, R.color.cyan_dark));
        Calendar[] calendarArr = new Calendar[13];
        int j = 0;
        for (int i = -6; i <= 6; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.WEEK_OF_YEAR, i);
            calendarArr[j] = calendar;
            j++;
        }
        mDatePickerDialog.setHighlightedDays(calendarArr);
        // Each limit is applied only when both that limit and the format are valid; otherwise that
        // side of the range stays open.
        if(TextUtils.isValidValues(minDate)&&TextUtils.isValidValues(dateFormat)){
            Date minDate1 = DateTimeUtil.getFormattedDate(dateFormat,minDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(minDate1);
            mDatePickerDialog.setMinDate(calendar);
        }
        if(TextUtils.isValidValues(maxDate)&&TextUtils.isValidValues(dateFormat)){
            Date maxDate1 = DateTimeUtil.getFormattedDate(dateFormat,maxDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(maxDate1);
            mDatePickerDialog.setMaxDate(calendar);
        }
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCancelText("Cancel");
        mDatePickerDialog.setOkText("Done");
        mDatePickerDialog.setOnCancelListener(dialog -> {
            DateTimePickerUtil.getInstance().isDisableCurrent = false;
            dismissBothDialog();
        });
        mDatePickerDialog.show(getFragManager(act), DATE_PICKER_DIALOG_TAG);
    }

    /**
     * Clears the tag before showing the dialog, so onTimeSet writes the time alone unless a caller
     * stores a date in the tag after this call, as setValidationForFutureTime does. The dialog
     * opens on the current hour and minute.
     */
    public void showTimePickerDialog(FragmentActivity mCtx, View showDateView,
                                     boolean disablePast, boolean disableFuture) {
        tvShowDateTime = (TextView) showDateView;
        if (tvShowDateTime != null) {
            tvShowDateTime.setTag("");
        }

        Calendar now = Calendar.getInstance();
        dismissDialog(mTimePickerDialog);
        // The false argument gives a 12-hour clock, but onTimeSet writes the 24-hour hourOfDay.
        mTimePickerDialog = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);

        mTimePickerDialog.vibrate(false);
        mTimePickerDialog.enableSeconds(false);
        mTimePickerDialog.enableMinutes(true);
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.setCancelText(CANCEL);
        mTimePickerDialog.setOkText(DONE);
        mTimePickerDialog.setAccentColor(ContextCompat.getColor(mCtx, R.color.cyan_dark));

        // Cancelling re-appends the time saved by an earlier date dialog. For example, text
        // "03/16/2024" with preTime "10:30" becomes "03/16/2024 10:30". preTime is then cleared so
        // it is used only once.
        mTimePickerDialog.setOnCancelListener(dialog -> {

            String selectedDOB = tvShowDateTime.getText().toString();
            if (TextUtils.isValidValues(preTime)) {
                selectedDOB += " " + preTime;
            }
            selectedDOB = selectedDOB.trim();
            tvShowDateTime.setText(selectedDOB);
            tvShowDateTime.setTag(selectedDOB);
            preTime = "";
        });
        mTimePickerDialog.show(getFragManager(mCtx), TIME_PICKER_DIALOG_TAG);
    }

    private FragmentManager getFragManager(FragmentActivity mCtx) {
        return mCtx.getSupportFragmentManager();
    }

    /**
     * The dialog's month is zero-based, so March arrives as 2 and is written as 3. The text and
     * tag are set to the same string so a following time pick can read the date from the tag. The
     * date listener fires at most once and is then removed.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear++;
        String mSelectedDate = Util.getNumberFormat(monthOfYear) + "/" +
                Util.getNumberFormat(dayOfMonth) + "/" + year;

        if (tvShowDateTime != null) {
            tvShowDateTime.setText(mSelectedDate);
            tvShowDateTime.setTag(mSelectedDate);
        }

        if(mOnDateSetCustomListener!=null){
            mOnDateSetCustomListener.onDateSetCustom();
            mOnDateSetCustomListener = null;
        }

    }

    /**
     * One-shot callbacks: each is set to null right after it fires and must be registered again
     * before the next pick.
     */
    private OnTimeSetCustomListener mOnTimeSetCustomListener;
    private OnTimeCancelListener mOnTimeCancelListener;

    private OnDateSetCustomListener mOnDateSetCustomListener;
    public void setOnTimeSetCustomListener(OnTimeSetCustomListener mOnTimeSetCustomListener) {
        this.mOnTimeSetCustomListener = mOnTimeSetCustomListener;
    }
    public void setOnDateSetCustomListener(OnDateSetCustomListener onDateSetCustomListener) {
        this.mOnDateSetCustomListener = onDateSetCustomListener;
    }

    public void setOnTimeCancelListener(OnTimeCancelListener mOnTimeCancelListener) {
        this.mOnTimeCancelListener = mOnTimeCancelListener;
    }

    /**
     * Builds "tag time". For example, a tag of "03/05/2024" with a pick of 14 and 7 gives
     * "03/05/2024 " followed by the formatted hour and minute. The time-set listener runs after
     * the text is written so it can read the combined value. The cancel listener also fires here,
     * on a successful set. When the target view is null, nothing is written and no listener fires.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String mSelectedTime = Util.getNumberFormat(hourOfDay) + ":" + Util.getNumberFormat(minute);
        if (tvShowDateTime != null) {
            // Concatenation turns a null tag into the string "null", which is why that string is
            // checked along with empty.
            String previousSelection = tvShowDateTime.getTag() + "";
            if (!previousSelection.equalsIgnoreCase("null")
                    && !previousSelection.isEmpty()) {
                mSelectedTime = previousSelection + " " + mSelectedTime;
            }
            tvShowDateTime.setText(mSelectedTime);
            tvShowDateTime.setTag(mSelectedTime);

            if (mOnTimeSetCustomListener != null) {
                mOnTimeSetCustomListener.onTimeSetCustom();
                mOnTimeSetCustomListener = null;
            }
            preTime = "";
            if (mOnTimeCancelListener != null) {
                mOnTimeCancelListener.onTimeCancel();
                mOnTimeCancelListener = null;
            }
        }
    }

    /**
     * Returns the second slash-separated field, e.g. 15 for "03/15/2024", or -1 when the text has
     * no slash.
     */
    public int getDayFromText( String selectedDOB) {
        String[] dobArr = selectedDOB.split("/");
        int day = -1;
        if (dobArr.length > 1) {
            day = TextUtils.getIntegerValue(dobArr[1]);
        }
        return day;
    }

    /**
     * Opens a picker limited to the first of the current month through today. Unlike the other
     * date pickers, only the second space-separated word is kept in preTime.
     */
    public void showDatePickerForCurrentMonth(FragmentActivity mCtx, EditText showDateView) {
        tvShowDateTime = showDateView;

        String tempPreText = getPreText();
        Date date = null;
        preTime = "";
        if (!tempPreText.isEmpty()) {
            date = DateTimeUtil.getFormattedDate(tempPreText, false);
            String[] dateTimeArr = tempPreText.split(" ");
            if (dateTimeArr.length > 1) {
                preTime = dateTimeArr[1];
            }
        }

        Calendar now = Calendar.getInstance();
        if (date != null) {
            now.setTime(date);
        }
        dismissDialog(mDatePickerDialog);
        mDatePickerDialog = null;
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );

        mDatePickerDialog.vibrate(false);
        mDatePickerDialog.setAccentColor(ContextCompat.getColor(mCtx, R.color.cyan_dark));
        Calendar[] calendarArr = new Calendar[13];
        int j = 0;
        for (int i = -6; i <= 6; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.WEEK_OF_YEAR, i);
            calendarArr[j] = calendar;
            j++;
        }
        mDatePickerDialog.setHighlightedDays(calendarArr);

        disablePastMonAndFuture();

        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCancelText("Cancel");
        mDatePickerDialog.setOkText("Done");
        mDatePickerDialog.setOnCancelListener(dialog -> {
            DateTimePickerUtil.getInstance().isDisableCurrent = false;
            dismissBothDialog();
        });
        mDatePickerDialog.show(getFragManager(mCtx), DATE_PICKER_DIALOG_TAG);
    }

    /**
     * Both references are nulled after dismissal so the next show call builds new dialogs.
     */
    private void dismissBothDialog() {
        if (mTimePickerDialog != null) {
            mTimePickerDialog.dismiss();
            mTimePickerDialog = null;
        }
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
    }

    /**
     * Clears the tag as a side effect, then returns the formatted field text, or "" when there is
     * no target view.
     */
    private String getPreText() {
        String tempPreText = "";
        if (tvShowDateTime != null) {
            tvShowDateTime.setTag("");
            tempPreText = TextUtils.getFormatText(tvShowDateTime.getText() + "");
        }
        return tempPreText;
    }

    private final String DONE = "Done";
    private final String CANCEL = "Cancel";

    /**
     * Registers a one-shot check that runs after the next time pick on the field. It compares the
     * field value, read with the pattern yyyy-MM-dd HH:mm, against the current time. If the value
     * is in the future, it shows a toast and reopens the time dialog on the same field. The date
     * part before the first space goes back into the tag after showTimePickerDialog, because that
     * call clears the tag, so the next pick rebuilds "date time". A value that is not in the
     * future only calls loadDataListener.
     */
    public void setValidationForFutureTime(FragmentActivity mCtx, EditText mVisitDateTime, OnLoadDataListener loadDataListener) {
        getInstance().setOnTimeSetCustomListener(() -> {
            String mEncDateTime = TextUtils.getFieldText(mVisitDateTime);
            Logger.log("mEncDateTime :: " + mEncDateTime);
            if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", mEncDateTime)) {
                ToastUtil.getInstance().showToastMsg(mCtx, "Cannot select future time");
                getInstance().showTimePickerDialog(mCtx, mVisitDateTime, false, true);
                String[] timeArr = mEncDateTime.split(" ");
                mVisitDateTime.setTag(timeArr[0]);
            } else {
                if (loadDataListener != null) {
                    loadDataListener.onLoadSuccess();
                }
            }
        });
    }

    /**
     * Opens on the current year and month and writes the month value exactly as the builder
     * reports it; showMonthYearPickerInc adds 1 instead.
     */
    public void showMonthYearPicker(FragmentActivity activity, final View showView){
        Calendar today = Calendar.getInstance();
            TextView textView = (TextView) showView;
            MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(activity,
                    (selectedMonth, selectedYear) ->
                            textView.setText( selectedMonth + "/" + selectedYear),
                    today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        int defaultYear = today.get(Calendar.YEAR);
        // When the field holds valid text, it is read as an integer year. Any exception leaves the
        // current year as the default.
        if (TextUtils.isValidValues(HistoryUtil.getValidText(textView.getText()+""))) {
            try {
                defaultYear = TextUtils.getIntegerValue(textView.getText() + "");
            }catch (Exception ignored){}
        }
        showPicker(today, builder, defaultYear);
    }

    /**
     * defMonth is 1-based and -1 means the current month. For example, defMonth 5 opens on builder
     * month index 4. The callback adds 1 back before writing.
     */
    public void showMonthYearPickerInc(FragmentActivity activity, final View showView,int defMonth){
        Calendar today = Calendar.getInstance();
        TextView textView = (TextView) showView;
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(activity,
                (selectedMonth, selectedYear) ->
                        textView.setText( (selectedMonth + 1) + "/" + selectedYear),
                today.get(Calendar.YEAR), defMonth!=-1?defMonth-1:today.get(Calendar.MONTH));
        int defaultYear = today.get(Calendar.YEAR);
        if (TextUtils.isTextValid(HistoryUtil.getValidText(textView.getText()+""))) {
            try {
                defaultYear = TextUtils.getIntegerValue(textView.getText() + "");
            }catch (Exception ignored){}
        }

        showPicker(today, builder, defaultYear);
    }


    /**
     * A year of 0 becomes the current year. With a current year Y, the dialog is shown only for
     * years 1901 to Y+9. A year of 1900, or of Y+10 and above, opens nothing. Exceptions from
     * building or showing the dialog are swallowed.
     */
    private static void showPicker(Calendar today, MonthPickerDialog.Builder builder, int defaultYear) {
        try {
            if (defaultYear == 0) {
                defaultYear = today.get(Calendar.YEAR);
            }
            int maxYear = today.get(Calendar.YEAR) + 10;
            if (defaultYear > START_YEAR && defaultYear < maxYear) {
                builder.setMinYear(START_YEAR)
                        .setActivatedYear(defaultYear)
                        .setMaxYear(maxYear)
                        .build()
                        .show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns year strings from the current year down to 1900 inclusive, newest first, which is
     * the current year minus 1899 entries.
     */
    public static ArrayList<String> getYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> arrayList = new ArrayList<>();
        while (year >= START_YEAR) {
            arrayList.add("" + year);
            year--;
        }
        return arrayList;
    }

    /**
     * Opens on the field's time when the text is valid and parses with timeFormat; otherwise it
     * opens on the current time. getPreText clears the tag, so onTimeSet writes the time alone.
     * preTime is not set here; cancelling uses whatever a date dialog last stored.
     */
    public void showTimePickerDialog(FragmentActivity mCtx, View showDateView, String timeFormat) {
        tvShowDateTime = (TextView) showDateView;

        String tempPreText = getPreText();
        Date date = null;
        if (TextUtils.isValidValues(tempPreText) && DateTimeUtil.isDateValid(tempPreText, timeFormat)) {
            date = DateTimeUtil.getFormattedDate(timeFormat, tempPreText);
        }
        Calendar now = Calendar.getInstance();
        if (date != null) {
            now.setTime(date);
        }
        dismissDialog(mTimePickerDialog);
        mTimePickerDialog = null;
        mTimePickerDialog = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);

        mTimePickerDialog.vibrate(false);
        mTimePickerDialog.enableSeconds(false);
        mTimePickerDialog.enableMinutes(true);
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.setCancelText(CANCEL);
        mTimePickerDialog.setOkText(DONE);
        mTimePickerDialog.setAccentColor(ContextCompat.getColor(mCtx, R.color.cyan_dark));

        mTimePickerDialog.setOnCancelListener(dialog -> {

            String selectedDOB = tvShowDateTime.getText().toString();
            if (TextUtils.isValidValues(preTime)) {
                selectedDOB += " " + preTime;
            }
            selectedDOB = selectedDOB.trim();
            tvShowDateTime.setText(selectedDOB);
            tvShowDateTime.setTag(selectedDOB);
            preTime = "";
        });
        mTimePickerDialog.show(getFragManager(mCtx), TIME_PICKER_DIALOG_TAG);
    }

    /**
     * Time part split from the field text by the date dialogs. It is re-appended when a time
     * dialog is cancelled and cleared after it is used.
     */
    private String preTime = "";

    /**
     * Dismisses only a dialog that is currently added to a fragment manager. Failures are logged
     * rather than thrown, so a new dialog can still be shown.
     */
    private void dismissDialog(DatePickerDialog mDatePickerDialog) {
        try {
            if ((mDatePickerDialog != null) && mDatePickerDialog.isAdded()) {
                mDatePickerDialog.dismiss();
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }
    private void dismissDialog(TimePickerDialog mTimePickerDialog) {
        try {
            if (mTimePickerDialog != null && mTimePickerDialog.isAdded()) {
                mTimePickerDialog.dismiss();
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }
    /**
     * Sets the max to one day before now, so today and later cannot be picked.
     */
    private void disableCurrentDate() {
        if(mDatePickerDialog!=null){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            mDatePickerDialog.setMaxDate(calendar);
        }
    }
    private void disablePastMonAndFuture(){
        if(mDatePickerDialog!=null){
            Calendar calendarFuture = Calendar.getInstance();
            // The maximum is today, so no future day can be picked.
            mDatePickerDialog.setMaxDate(calendarFuture);

            // earliest selectable day is the first of the current month
            Calendar calendarPast = Calendar.getInstance();
            calendarPast.set(Calendar.DAY_OF_MONTH,1);

            mDatePickerDialog.setMinDate(calendarPast);
        }
    }

    /**
     * Time picker limited to a slot: the start and end strings are split on Constants.COLON into
     * hour and minute. For example, parts "09","30" and "17","00" limit picks to 9:30 through
     * 17:00 with zero seconds.
     */
    public void showSlotTimePickerDialog(FragmentActivity mCtx,
                                         View showDateView,
                                         String hourSlotStart,
                                         String hourSlotEnd,
                                         String timeFormat) {
        tvShowDateTime = (TextView) showDateView;
        if (tvShowDateTime != null) {
            tvShowDateTime.setTag("");
        }

        String tempPreText = getPreText();
        Date date = null;
        if (TextUtils.isValidValues(tempPreText) && DateTimeUtil.isDateValid(tempPreText, timeFormat)) {
            date = DateTimeUtil.getFormattedDate(timeFormat, tempPreText);
        }
        Calendar now = Calendar.getInstance();
        if (date != null) {
            now.setTime(date);
        }
        dismissDialog(mTimePickerDialog);
        mTimePickerDialog = null;
        mTimePickerDialog = TimePickerDialog.newInstance(this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false);
        // Limits apply only when both slot strings are valid. Each must split into at least two
        // parts, or indexing the minute part throws.
        if (TextUtils.isTextValid(hourSlotStart) && TextUtils.isTextValid(hourSlotEnd)) {
            String[] timeArr = hourSlotStart.split(Constants.COLON);
            String[] timeEndArr = hourSlotEnd.split(Constants.COLON);
            mTimePickerDialog.setMinTime(
                    TextUtils.getIntegerValue(timeArr[0]),
                    TextUtils.getIntegerValue(timeArr[1]), 0);
            mTimePickerDialog.setMaxTime(
                    TextUtils.getIntegerValue(timeEndArr[0]),
                    TextUtils.getIntegerValue(timeEndArr[1]), 0);
        }

        mTimePickerDialog.vibrate(false);
        mTimePickerDialog.enableSeconds(false);
        mTimePickerDialog.enableMinutes(true);
        mTimePickerDialog.setCancelable(true);
        mTimePickerDialog.setCancelText(CANCEL);
        mTimePickerDialog.setOkText(DONE);
        mTimePickerDialog.setAccentColor(ContextCompat.getColor(mCtx, R.color.cyan_dark));

        // Like the other time dialogs' cancel handler, but it also dismisses and nulls both
        // dialogs.
        mTimePickerDialog.setOnCancelListener(dialog -> {

            String selectedDOB = tvShowDateTime.getText().toString();
            if (TextUtils.isValidValues(preTime)) {
                selectedDOB += " " + preTime;
            }
            selectedDOB = selectedDOB.trim();
            tvShowDateTime.setText(selectedDOB);
            tvShowDateTime.setTag(selectedDOB);
            preTime = "";
            dismissBothDialog();
        });
        mTimePickerDialog.show(getFragManager(mCtx), TIME_PICKER_DIALOG_TAG);
    }


    /**
     * Callbacks for the one-shot listeners stored above; each setter replaces any listener
     * registered earlier.
     */
    public interface OnDateSetCustomListener {
        void onDateSetCustom();
    }
    public interface OnDateCancelListener {
        void onDateCancel();
    }
    public interface OnTimeSetCustomListener {
        void onTimeSetCustom();
    }

    public interface OnTimeCancelListener {
        void onTimeCancel();
    }
}

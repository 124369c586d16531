/*
 * Shows a dialog for adding a break to a roster day's shift, or editing an existing break, and
 * checks its times before passing them on. The start and end fields open a time picker and are
 * filled in "h:mm a" form. Save needs both times, needs the start not to be later than the end,
 * and needs the break to fall inside the day's dayStart–dayEnd range. An existing RosterBreak is
 * updated in place and the listener gets onBreakUpdated; a new break is sent to onBreakAdded as
 * two strings.
 */
package fragments.Settings.RosterSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Settings.RosterSettings.interfaces.RosterBreakListener;
import fragments.Settings.RosterSettings.models.RosterBreak;
import fragments.Settings.RosterSettings.models.RosterDay;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class RosterUtil {

    public static void showAddBreaksDialog(FragmentActivity mContext, RosterDay rosterDay, RosterBreak rosterBreakData,
                                           RosterBreakListener addBreakListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.dialog_add_breaks, null);
        builder.setView(view);
        // The dialog is created before the button listeners so that their lambdas can capture it
        // and dismiss it.
        Dialog dialog = builder.create();

        AQuery mAQuery = new AQuery(mContext, view);
        // rosterDay must not be null, since its fields are read here and again on save with no
        // check.
        mAQuery.id(R.id.tv_day_title).text(TextUtils.getValidText(rosterDay.day));
        mAQuery.id(R.id.tv_day_info).text(getDayInfo(rosterDay));
        EditText etStartTime = Util.getDisableFloatingInput(mAQuery, "Start Time", R.id.et_start_time, true, null, true);
        EditText etEndTime = Util.getDisableFloatingInput(mAQuery, "End Time", R.id.et_end_time, true, null, true);

        etStartTime.setOnClickListener(getFieldClickListener(mContext, etStartTime));
        mAQuery.id(R.id.et_start_time).clicked(getFieldClickListener(mContext, etStartTime));

        etEndTime.setOnClickListener(getFieldClickListener(mContext, etEndTime));
        mAQuery.id(R.id.et_end_time).clicked(getFieldClickListener(mContext, etEndTime));

        // If update the Break Data - in case modify
        if (rosterBreakData != null) {
            // In edit mode the fields start with the break's current times; blank values leave a
            // field empty.
            if (TextUtils.isValidValues(rosterBreakData.breakStart)) {
                etStartTime.setText(rosterBreakData.breakStart);
            }
            if (TextUtils.isValidValues(rosterBreakData.breakEnd)) {
                etEndTime.setText(rosterBreakData.breakEnd);
            }
        }

        Button btnCancel = mAQuery.id(R.id.btnCancel).getButton();
        Button btnSave = mAQuery.id(R.id.btnSave).getButton();
        btnCancel.setOnClickListener(view1 -> dialog.dismiss());
        btnSave.setOnClickListener(view1 -> {
            String startTime = etStartTime.getText().toString();
            String endTime = etEndTime.getText().toString();

            if (!TextUtils.isValidValues(startTime, endTime)) {
                ToastUtil.getInstance().showToastMsg(mContext, "Data missing");
            } else if (!isStartTimeGreater(startTime, endTime)) {

                // Rejects a break that starts before the shift starts or ends after it ends. For
                // example, with a 9:00 AM–5:00 PM shift, 12:00 PM–12:30 PM passes, while 8:30
                // AM–9:15 AM fails because dayStart is later than the break start.
                if (!isStartTimeGreater(rosterDay.dayStart, startTime) && !isStartTimeGreater(endTime, rosterDay.dayEnd)) {

                    // if update call this in case of Modify
                    if (rosterBreakData != null) {
                        // The caller's object is changed directly, so the listener only learns
                        // that an update happened and reads the new times from that object.
                        rosterBreakData.breakStart = startTime;
                        rosterBreakData.breakEnd = endTime;
                        if (addBreakListener != null) {
                            addBreakListener.onBreakUpdated();
                        }
                    } else if (addBreakListener != null) {
                        addBreakListener.onBreakAdded(startTime, endTime);
                    }
                    // The dialog closes only on success; every error toast leaves it open so the
                    // user can correct the times.
                    dialog.dismiss();
                } else {
                    ToastUtil.getInstance().showToastMsg(mContext, "Breaks time should be between shift time");
                }
            } else {
                ToastUtil.getInstance().showToastMsg(mContext, "Start Time should be smaller to End Time");
            }
        });

        DialogUtil.show(dialog, mContext);
    }

    private static View.OnClickListener getFieldClickListener(FragmentActivity mContext, EditText etField) {
        return v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(mContext, etField, false, false);
            // The listener is set on the shared picker instance on every tap, so it always writes
            // to the field that was tapped last.
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                // Converts the picker's 24-hour text into 12-hour form, for example "14:30" to
                // "2:30 PM". The field is overwritten only when that conversion gives a usable
                // value.
                String sTime = DateTimeUtil.getFormattedTime("HH:mm", "h:mm a", etField.getText().toString());
                if (TextUtils.isValidValues(sTime)) {
                    etField.setText(sTime);
                }
            });
        };
    }

    private static String getDayInfo(RosterDay rosterDay) {
        String info = "";
        // Both shift bounds are needed; if either is missing, the info line stays empty.
        if (rosterDay != null && TextUtils.isValidValues(rosterDay.dayStart, rosterDay.dayEnd)) {
            info = "From: " + TextUtils.getFormatTextNA(rosterDay.dayStart) + " - To: " + TextUtils.getFormatTextNA(rosterDay.dayEnd);
        }
        return info;
    }

    // return true if startTime is greater than endtime
    public static boolean isStartTimeGreater(String startTime, String endTime) {
        // Both times are parsed as "h:mm a" and put into the server's format before they are
        // compared. If either is missing the method returns false, so an empty shift bound never
        // blocks the check on save.
        if (TextUtils.isValidValues(startTime, endTime)) {
            startTime = DateTimeUtil.getFormattedTime("h:mm a", Constants.TIME_FORMAT_SERVER_WO_SPACE, startTime);
            endTime = DateTimeUtil.getFormattedTime("h:mm a", Constants.TIME_FORMAT_SERVER_WO_SPACE, endTime);
            return DateTimeUtil.isStartTimeGreater(startTime, endTime);
        }
        return false;
    }
}

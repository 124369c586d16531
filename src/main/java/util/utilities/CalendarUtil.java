/*
 * Sets the status label and the color strip for an appointment, picking the color from the status
 * text. Yellow is used for pending, red for cancelled or no-show, and green for arrived or
 * confirmed; the other statuses it knows get the default color. The class also holds a date-picker
 * tag and two bound values.
 */
package util.utilities;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import org.evsarix.carecinch.R;

public class CalendarUtil {

    public static final String DATE_PICKER_TAG = "datePicker";
    public static final int MINIMUM_DATE = 2015;
    public static final int MAXIMUM_DATE = 2037;

    /**
     * status must not be null, because equalsIgnoreCase is called on it directly. Both views get
     * the same color resource in every branch that sets a color.
     */
    public static void setEventColor(FragmentActivity mContext, String status, TextView txtAppointmentStatus, View eventColor) {
        // The literal text "null" is shown as "Pending" and colored yellow, the same as an
        // explicit Pending status.
        if (status.equalsIgnoreCase("null")) {
            txtAppointmentStatus.setText(("Pending"));
            eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_yellow));
            txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_yellow));

        } else {
            // The text is shown exactly as received, even though the branches below match it
            // ignoring case. A status that none of the branches matches keeps this text but leaves
            // both views at whatever colors they already had, which matters when the views are
            // reused.
            txtAppointmentStatus.setText(status);
            if (status.equalsIgnoreCase("New")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));

            } else if (status.equalsIgnoreCase("Pending")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_yellow));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_yellow));
            } else if (status.equalsIgnoreCase("Reminder done")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));

            } else if (status.equalsIgnoreCase("Chart pulled")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));


            } else if (status.equalsIgnoreCase("Cancelled")) {
                // Cancelled and No show both use the red status color.
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_red));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_red));

            } else if (status.equalsIgnoreCase("No show")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_red));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_red));

            } else if (status.equalsIgnoreCase("Arrived")) {
                // Arrived, Arrived late and Confirmed are the only statuses given the green color.
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_green));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_green));
            } else if (status.equalsIgnoreCase("Arrived late")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_green));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_green));
            } else if (status.equalsIgnoreCase("Left w/o visit")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));

            } else if (status.equalsIgnoreCase("Ins/fin issue")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else if (status.equalsIgnoreCase("In exam room")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));

            } else if (status.equalsIgnoreCase("Checked out")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else if (status.equalsIgnoreCase("Coding done")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_default));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_default));
            } else if (status.equalsIgnoreCase("Confirmed")) {
                eventColor.setBackgroundColor(ContextCompat.getColor(mContext, R.color.status_green));
                txtAppointmentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.status_green));
            }

        }
    }
}

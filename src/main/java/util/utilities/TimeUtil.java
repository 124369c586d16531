/*
 * Shifts epoch-millisecond times between time zones and pulls the month, day or year text out of
 * "yyyy-MM-dd" strings. On any failure, including a null string, the exception is logged and an
 * empty string is returned.
 */
package util.utilities;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * To convert the time from one time zone to another
     */
    public static long convertTimeZone(long date, TimeZone fromDate, TimeZone toDate) {
        // Adds the difference between the two zones' offsets at this same instant, so daylight
        // saving is applied as it stands at date.
        return date + getTimeZoneOffset(date, fromDate, toDate);
    }

    /**
     * Every sign branch reduces to toOffset minus fromOffset. Example: from +5:30 (19800000) to
     * -5:00 (-18000000) takes the first else branch. There to becomes 18000000, and the sum
     * 37800000 is negated to -37800000, which equals -18000000 - 19800000.
     */
    private static long getTimeZoneOffset(long date, TimeZone fromDate, TimeZone toDate) {
        int fromMillisFromGMT = fromDate.getOffset(date);
        int toMillisFromGMT = toDate.getOffset(date);
        int millisToAdd = 0;

        if (fromMillisFromGMT >= 0) {
            if (toMillisFromGMT > 0) {
                // to = positive time ahead GMT
                // from = positive time ahead GMT
                toMillisFromGMT *= -1;
            } else {
                // from = positive time ahead GMT
                // to = negative time behind GMT
                toMillisFromGMT = Math.abs(toMillisFromGMT);
            }
            millisToAdd = toMillisFromGMT + fromMillisFromGMT;
            millisToAdd *= -1;
        } else {
            if (toMillisFromGMT <= 0) {
                // from = negative time behind GMT
                // to = negative time behind GMT
                toMillisFromGMT = Math.abs(toMillisFromGMT);
                toMillisFromGMT *= -1;
            }
            // With from negative, |from| equals -from, so this is again to - from. For example,
            // from -3h to +1h gives 3h + 1h = 4h.
            millisToAdd = Math.abs(fromMillisFromGMT) + toMillisFromGMT;
        }
        return millisToAdd;
    }


    public static String getMonth(String strDate) {
        String month = "";
        try {
            // The all-zero placeholder date returns "N/A" without parsing.
            if (strDate.equalsIgnoreCase("0000-00-00")) {
                return "N/A";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = formatter.parse(strDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The month abbreviation follows the device's default locale, while parsing uses
                // English.
                month = (String) DateFormat.format("MMM", date);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return month;
    }


    public static String getDay(String strDate) {
        String day = "";
        try {
            // Unlike getMonth, there is no "N/A" case here: every string goes straight to the
            // parser.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = formatter.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            day = (String) DateFormat.format("dd", date);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return day;
    }


    public static String getYear(String strDate) {
        String year = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = formatter.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            year = (String) DateFormat.format("yyyy", date);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return year;
    }
}

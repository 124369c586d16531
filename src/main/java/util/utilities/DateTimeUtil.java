/*
 * Converts date and time text between a dashed server layout such as "yyyy-MM-dd HH:mm" and a
 * slashed display layout such as "MM/dd/yyyy h:mm a". It also builds current-time strings,
 * compares dates, counts days and ages, and renders durations and relative labels for the UI. Most
 * converters follow one path: clean the input with TextUtils helpers, screen out blanks and
 * placeholder dates with isEmptyDate or isValidStr, parse with a SimpleDateFormat from
 * getDateInstance in the default locale and time zone, format, then pass the text through
 * Util.updateForAMPM. Failures are logged and mapped to a fallback (empty text, 0L, false or the
 * current date) rather than thrown; printDifference rethrows instead. populateTimeSlot writes into
 * the SlotDetailModel singleton.
 */
package util.utilities;

import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.EditText;

import fragments.Calendar.models.SlotDetailModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

public class DateTimeUtil {
    /**
     * Fallback date in MM/dd/yyyy layout; getDefaultPickerDate parses it with exactly that
     * pattern, so the two must change together.
     */
    public static final String DEFAULT_OLD_DATE = "01/01/1960";
    public static final String FU_TIME_MSG = "Cannot select future time";
    /**
     * Placeholder values meaning "no date". isEmptyDate, getDisplayDate and getFormattedTime
     * compare against all three case-insensitively; the two getFormattedDate overloads that return
     * a Date check only this date-only one.
     */
    static String EMPTY_SERVER_DATE = "0000-00-00";
    static String EMPTY_SERVER_DATETIME = EMPTY_SERVER_DATE + " 00:00";
    static String EMPTY_SERVER_DATETIME_SS = "0000-00-00 00:00:00";
    static String HINT_SELECT_DATE = "select date";
    /**
     * Ordinal suffix indexed directly by day of month: 1 gives "st", 2 "nd", 3 "rd", 11 to 13
     * "th", 21 "st", 22 "nd", 23 "rd", 31 "st". Index 0 is filler so no offset is needed; the 32
     * entries cover days 1 to 31.
     */
    public static String[] DATE_SUFFIXES = new String[]{"th", "st", "nd", "rd",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th",
            "th", "th", "th", "th", "th", "st"};

    /**
     * Reformats a timestamp from fromPattern to toPattern. Unlike most helpers here it does not
     * screen blanks and lets ParseException reach the caller.
     */
    public static String TimeStampConverter(String fromPattern, String strTimeStamp, String toPattern) throws ParseException {
        SimpleDateFormat sdfFrom = getDateInstance(fromPattern);
        SimpleDateFormat sdfTo = getDateInstance(toPattern);

        return sdfTo.format(sdfFrom.parse(strTimeStamp));
    }

    /**
     * Returns "" for blank or placeholder input, for text containing neither '/' nor '-', and on a
     * parse failure. Otherwise it parses with formatIn and formats through Android's
     * DateFormat.format with formatOut; e.g. formatIn "yyyy-MM-dd" with formatOut "MM/dd/yyyy"
     * turns a dashed date into its slashed form.
     */
    public static String getFormattedDate(String formatIn, String formatOut, String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance(formatIn);
        String strDate = TextUtils.getFormatText(inputDate);
        String strOutput = "";

        if (isEmptyDate(strDate)) {
            return strOutput;
        }

        try {
            String strValStr = "";
            strValStr += strDate;
            // The separator test rejects bare numbers and times such as "14:30" before parsing, so
            // they yield "" instead of being read leniently as some date.
            if (isValidStr(strValStr) && (strValStr.contains("/") || strValStr.contains("-"))) {
                strOutput = (String) DateFormat.format(formatOut, sdfFrom.parse(strDate));
                // Every converter in this family ends with Util.updateForAMPM, so outputs stay
                // consistent with the rest of the class.
                strOutput = Util.updateForAMPM(strOutput);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return strOutput;
    }

    /**
     * Same steps and same result as getFormattedDate(String, String, String); getDayFromDateString
     * uses this copy.
     */
    public static String getFormattedDateWithDay(String formatIn, String formatOut, String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance(formatIn);
        String strDate = TextUtils.getFormatText(inputDate);
        String strOutput = "";

        if (isEmptyDate(strDate)) {
            return strOutput;
        }

        try {
            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr) && (strValStr.contains("/") || strValStr.contains("-"))) {
                strOutput = (String) DateFormat.format(formatOut, sdfFrom.parse(strDate));
                strOutput = Util.updateForAMPM(strOutput);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return strOutput;
    }

    /**
     * True for empty text or any of the three placeholders. Callers test this before parsing
     * because a lenient SimpleDateFormat would otherwise roll a zero year, month and day into a
     * real instant.
     */
    private static boolean isEmptyDate(String strDate) {
        return strDate.isEmpty() ||
                strDate.equalsIgnoreCase(EMPTY_SERVER_DATE) ||
                strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME) ||
                strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS);
    }

    /**
     * Builds a short label for a timestamp. If it is within the same truncated day as now, the
     * label is the time only ("h:mm a"). If it is more than six whole days back, the label is
     * MM/dd/yyyy. Otherwise it is a weekday abbreviation plus the time. Any exception yields "".
     */
    public static String getDayFromDateString(String formatIn, String datetoday) {
        String strOutput = "";
        String day = "";
        SimpleDateFormat dateFormat;
        Date date = null;
        dateFormat = new SimpleDateFormat(formatIn);
        try {
            date = dateFormat.parse(datetoday);


            // getCurrentDateTime() supplies "yyyy-MM-dd HH:mm" text at minute precision, and the
            // inner calls hard-code that layout too. formatIn therefore has to read that server
            // layout for both parses and the later formatting to agree.
            Date datecurrentDate = dateFormat.parse(getCurrentDateTime());
            printDifferences(datecurrentDate, date);


            // printDifferences truncates toward zero, so anything less than 24 hours away in
            // either direction counts as 0. For example, 30 hours ago gives -1 and takes the
            // weekday branch, while 7.5 days ago gives -7 and takes the MM/dd/yyyy branch.
            // Timestamps more than a day ahead also land in the weekday branch.
            if (printDifferences(datecurrentDate, date) == 0) {
                strOutput = getFormattedDateWithDay("yyyy-MM-dd HH:mm", "h:mm a", datetoday);
            } else if (printDifferences(datecurrentDate, date) < -6) {
                strOutput = getFormattedDateWithDay("yyyy-MM-dd HH:mm", "MM/dd/yyyy", datetoday);
            } else {


                final String[] dayWeek = {"Sun", "Mon", "Tue", "Wed", "Thu",
                        "Fri", "Sat"};
                Calendar cal = Calendar.getInstance();

                cal.setTime(date);

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one maps onto
                // dayWeek's 0-based slots: Sunday to "Sun", Saturday to "Sat". These labels are
                // fixed English and ignore the device locale.
                int dow = cal.get(Calendar.DAY_OF_WEEK);
                dow = dow - 1;
                if (dow < 0) {
                    dow = dow + 7;
                }
                day = dayWeek[dow];
                strOutput = day + " " + getFormattedDateWithDay("yyyy-MM-dd HH:mm", "h:mm a", datetoday);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strOutput;
    }

    /**
     * Returns endDate minus startDate in whole days, using long division that truncates toward
     * zero: -36 hours gives -1 and +47 hours gives 1. The result is negative when endDate is
     * earlier. The log calls do not affect it.
     */
    public static int printDifferences(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        Logger.log("startDate : " + startDate);
        Logger.log("startDate 1 : " + endDate);
        Logger.log("startDate 2 : " + different);

        long diffDays = different / (24 * 60 * 60 * 1000);

        Logger.log("startDate 3 : " + diffDays);
        return (int) diffDays;
    }

    /**
     * Delegates unchanged to getFormattedDate(formatIn, formatOut, inDate), so it follows the same
     * empty, placeholder and separator rules.
     */
    public static String getSimpleFormattedDate(String formatIn, String formatOut, String inDate) {
        return getFormattedDate(formatIn, formatOut, inDate);

    }

    /**
     * Reads inputString as "yyyy-MM-dd HH:mm", or as "yyyy-MM-dd" when formatString equals
     * "MM/dd/yyyy" ignoring case. It then reformats to formatString and returns "" on a parse
     * failure.
     */
    public static String getTimeFormattedString(String inputString, String formatString) {
        // Specify input pattern
        String strDateTime = "";
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd HH:mm");
        // DateFormat.parse(String) stops once the pattern is satisfied and ignores trailing text,
        // so a date-only pattern still reads the date from a "yyyy-MM-dd HH:mm" input.
        if (formatString.equalsIgnoreCase("MM/dd/yyyy")) {
            sdfFrom = getDateInstance("yyyy-MM-dd");
        }

        try {
            Date date = sdfFrom.parse(inputString);
            SimpleDateFormat sdfOut = getDateInstance(formatString); // Specify output pattern
            strDateTime = sdfOut.format(date);
        } catch (ParseException e1) {
            strDateTime = "";
            Logger.logException(e1);

        }
        return strDateTime;

    }

    /**
     * Converts display "MM/dd/yyyy HH:mm" into server "yyyy-MM-dd HH:mm"; text that does not parse
     * gives "".
     */
    public static String getServerTimeFormattedString(String inputString) {
        // Specify input pattern

        SimpleDateFormat sdfFrom = getDateInstance("MM/dd/yyyy HH:mm");
        String strDateTime = "";
        try {
            Date date = sdfFrom.parse(inputString);
            if (date != null) {
                SimpleDateFormat sdfOut = getDateInstance("yyyy-MM-dd" + " HH:mm"); // Specify output pattern
                strDateTime = sdfOut.format(date);
            }

        } catch (ParseException e1) {
            strDateTime = "";
            Logger.logException(e1);

        }
        return strDateTime;

    }

    /**
     * Builds "yyyy-MM-dd h:mm AM" from the current local time. The date part comes from Calendar
     * fields; the clock part comes from getCurrentTimeAMPM, so the hour is not padded.
     */
    public static String getServerCurrentDateTimeAMPM() {
        Calendar c = Calendar.getInstance();
        String strSelectedTime = getCurrentTimeAMPM();
        Logger.log("Selected Time :::" + strSelectedTime);
        int tempYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), hence the +1 before formatting.
        int tempMonth = c.get(Calendar.MONTH) + 1;

        String strCurrentDate = "" + tempYear + "-"
                + Util.getNumberFormat(tempMonth) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + strSelectedTime;
        return strCurrentDate;
    }

    /**
     * Converts the 24-hour clock to a 12-hour label by hand. Hour 0 becomes "12:mm AM", 1 to 11
     * keep their number with AM, 12 becomes "12:mm PM", and 13 to 23 drop 12 and take PM; e.g.
     * 18:07 gives "6:07 PM". Minutes are zero-padded to two digits, the hour is not, and the
     * markers are fixed English.
     */
    public static String getCurrentTimeAMPM() {
        Calendar cal = Calendar.getInstance();
        int minute = cal.get(Calendar.MINUTE);
        String strMin = "";
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = minute + "";
        }
        String strSelectedTime = "";
        int hour24 = cal.get(Calendar.HOUR_OF_DAY);
        if (hour24 == 0) {
            strSelectedTime = "12:" + strMin + " AM";
        } else if (hour24 < 12) {
            strSelectedTime = hour24 + ":" + strMin + " AM";
        } else if (hour24 == 12) {
            strSelectedTime = "12:" + strMin + " PM";
        } else {
            strSelectedTime = (hour24 - 12) + ":" + strMin + " PM";
        }

        return strSelectedTime;
    }

    public static int getCurrentMonth(long timeStamp) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH);
    }

    /**
     * Year of the given epoch-millisecond instant in the device's default time zone, so an instant
     * near a year boundary can report different years on devices in different zones.
     */
    public static int getCalendarYear(long milliSeconds) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Formats an epoch-millisecond instant as server "yyyy-MM-dd" in the default zone, with the
     * month shifted up from Calendar's zero-based value.
     */
    public static String getServerDateFromMilliSeconds(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return calendar.get(Calendar.YEAR) + "-" + Util.getNumberFormat(calendar.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets the Calendar to month index currentMonth (zero-based, like Calendar.MONTH) of
     * currentYear. For isStartDate it returns the first day of the month before; otherwise it
     * returns the last day of the month after. Both are rendered with formatOut, so currentMonth 5
     * gives the first day of month index 4 or the last day of month index 6.
     */
    public static String getMonthStartDate(boolean isStartDate, String formatOut, int currentMonth, int currentYear) {
        SimpleDateFormat dateFormat = getDateInstance(formatOut);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.YEAR, currentYear);
            if (isStartDate) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The day is forced to 1 before stepping back a month, so the step cannot spill
                // from a long month past the end of a shorter one.
                calendar.add(Calendar.MONTH, -1);

            } else {
                calendar.add(Calendar.MONTH, 1);

                // getActualMaximum is read after the month step, so it reflects the target month,
                // e.g. 28 or 29 for February depending on the year.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" to epoch millis in the default zone. It returns 0L on a parse
     * failure, which callers cannot tell apart from the epoch itself.
     */
    public static Long getTimeStampToMilli(String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd HH:mm");

        try {
            Date date = sdfFrom.parse(inputDate);
            return date.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    /**
     * Same as the fixed-pattern version but with the caller's pattern; 0L on a parse failure.
     */
    public static Long getTimeToMilli(String inputDate, String pattern) {
        SimpleDateFormat sdfFrom = getDateInstance(pattern);

        try {
            Date date = sdfFrom.parse(inputDate);
            return date.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    /**
     * Parses a date-only "yyyy-MM-dd" string into epoch millis at local midnight. Prefixing with
     * "" turns a null argument into "null", so null, "null", "false" and "" all return 0L before
     * any parse is tried.
     */
    public static Long getTimeToMilli(String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd");

        try {
            String strDate = "" + inputDate;
            if (strDate.length() == 0 || strDate.equalsIgnoreCase("null") || strDate.equalsIgnoreCase("false")) {
                return 0L;

            }
            Date date = sdfFrom.parse(strDate);
            return date.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    /**
     * Current local time at minute precision. isFormatted true returns server "yyyy-MM-dd HH:mm";
     * false returns display "MM/dd/yyyy HH:mm", built by reparsing the server text through
     * getTimeFormattedString.
     */
    public static String getCurrentDateTime(boolean isFormatted) {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + Util.getNumberFormat(c.get(Calendar.MINUTE));
        if (isFormatted) {
            return strCurrentDate;
        } else {
            return getTimeFormattedString(strCurrentDate, "MM/dd/yyyy HH:mm");
        }

    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss"; the output matches getCurrentDateTimeSS.
     */
    public static String getCurrentServerDateTimeSS() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + Util.getNumberFormat(c.get(Calendar.MINUTE)) + ":" + Util.getNumberFormat(c.get(Calendar.SECOND));
        return strCurrentDate;
    }

    /**
     * Current local time as 24-hour "HH:mm", without a date.
     */
    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate =
                Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                        + Util.getNumberFormat(c.get(Calendar.MINUTE));
        return strCurrentDate;
    }

    /**
     * Today as display "MM/dd/yyyy" when isDisplay is true, else as server "yyyy-MM-dd".
     */
    public static String getCurrentDate(boolean isDisplay) {
        Calendar c = Calendar.getInstance();
        if (isDisplay) {
            return "" + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "/"
                    + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + "/" + c.get(Calendar.YEAR);
        } else {
            return c.get(Calendar.YEAR) + "-"
                    + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                    + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH));
        }

    }


    /**
     * In display mode the day comes from requiredDate, while month and year come from today. The
     * day is not range-checked, so 31 in a 30-day month is still written out as given.
     */
    public static String getRequiredDate(boolean isDisplay, int requiredDate) {
        Calendar c = Calendar.getInstance();
        if (isDisplay) {
            return "" + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "/"
                    + Util.getNumberFormat(requiredDate) + "/" + c.get(Calendar.YEAR);
        } else {
            return c.get(Calendar.YEAR) + "-"
                    + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                    + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH));
        }

    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm". The round trip through getTimeFormattedString uses
     * the same pattern on both sides, so the text comes back unchanged unless parsing fails, which
     * gives "".
     */
    public static String getTimeForSavingLog() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + Util.getNumberFormat(c.get(Calendar.MINUTE));
        return getTimeFormattedString(strCurrentDate, "yyyy-MM-dd HH:mm");


    }


    /**
     * Moves today by dayCount days and renders the result with getSFormat. A negative count moves
     * back, and Calendar.add carries across month and year ends.
     */
    public static String getCustomDate(int dayCount) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayCount);
        return getSFormat(c);
    }

    /**
     * Parses date as "yyyy-MM-dd" (getFormattedDate falls back to now if it cannot), adds
     * monthCount months and renders via getSFormat. Calendar.add clamps the day to the target
     * month's length.
     */
    public static String getCustomDateMonth(String date, int monthCount) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFormattedDate("yyyy-MM-dd", date));
        c.add(Calendar.MONTH, monthCount);
        return getSFormat(c);
    }

    /**
     * month is 1-based here, so month - 1 converts it for Calendar. The result is the last day of
     * that month as "yyyy-MM-dd", e.g. month 4 gives "yyyy-04-30". The day needs no padding
     * because it is 28 or more.
     */
    public static String getTotalDaysInMonth(int month, int year) {

        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.YEAR, year);
        mycal.set(Calendar.MONTH, month - 1);
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return "" + year + "-" + formatText(month) + "-" + daysInMonth;
    }

    /**
     * Builds the first day of a 1-based month as "yyyy-MM-01" purely by joining strings; the
     * Calendar instance is not read.
     */
    public static String getFirstDateOfMonth(int month, int year) {
        Calendar c = Calendar.getInstance();


        return "" + year + "-" + formatText(month) + "-" + "01";
    }

    /**
     * Zero-pads 0 to 9 to two digits and returns larger values as they are, e.g. 7 gives "07" and
     * 12 gives "12".
     */
    private static String formatText(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return "" + i;
    }

    /**
     * Reads date as "MM/dd/yyyy" when it contains AppHint.SLASH, otherwise as "yyyy-MM-dd". It
     * parses through getFormattedDate, which falls back to now, moves by dayCount days and renders
     * via getSFormat.
     */
    public static String getCustomDateDay(String date, int dayCount) {
        Calendar c = Calendar.getInstance();
        String format = "yyyy-MM-dd";
        if (date.contains(AppHint.SLASH)) {
            format = "MM/dd/yyyy";
        }
        c.setTime(getFormattedDate(format, date));
        c.add(Calendar.DAY_OF_YEAR, dayCount);
        return getSFormat(c);
    }

    /**
     * Today as "yyyy-MM-dd", the same text as getCurrentDate(false).
     */
    public static String getDateForDirectory() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH));
        return strCurrentDate;
    }

    public static int getAge(String dob, String dateCurr) {
        int age = 0;
        String[] arrs = dob.split("-");
        String[] arrc = dateCurr.split("-");
        int bd = TextUtils.getIntegerValue(arrs[0]);
        int bm = TextUtils.getIntegerValue(arrs[1]);
        int by = TextUtils.getIntegerValue(arrs[2]);
        int cd = TextUtils.getIntegerValue(arrc[0]);
        int cm = TextUtils.getIntegerValue(arrc[1]);
        int cy = TextUtils.getIntegerValue(arrc[2]);
        if (bd < cd) {
            age = cd - bd;
            if (bm == cm) {
                if (by > cy) {
                    age--;
                }
            } else if (bm > cm) {
                age--;
            }

        }
        return age;
    }

    public static double getAgeFVitals(String dob, String dateCurr) {
        double age = 0;
        String[] arrs = dob.split("-");
        String[] arrc = dateCurr.split("-");
        int bd = TextUtils.getIntegerValue(arrs[0]);
        int bm = TextUtils.getIntegerValue(arrs[1]);
        int by = TextUtils.getIntegerValue(arrs[2]);
        int cd = TextUtils.getIntegerValue(arrc[0]);
        int cm = TextUtils.getIntegerValue(arrc[1]);
        int cy = TextUtils.getIntegerValue(arrc[2]);
        if (bd < cd) {
            age = cd - bd;
            if (bm == cm) {
                if (by > cy) {
                    age--;
                } else if (by < cy) {
                    age = age + 0.1;
                }
            } else if (bm > cm) {
                age--;
            } else {
                age = age + 0.1;
            }

        }
        return age;
    }


    /**
     * Parses "yyyy-MM-dd HH:mm" and then slices Date.toString(), whose layout is "EEE MMM dd
     * HH:mm:ss zzz yyyy": part 1 is the month abbreviation, 2 the day, 3 the clock and 5 the year.
     * "completeFormat" yields something like "Mar 05,yyyy 14:30"; any other format yields an
     * unpadded month number, e.g. "3/05/yyyy". A parse failure gives "".
     */
    public static String convertStringToDate(String dateInString, String format) {
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd HH:mm");

        try {
            Date date = sdfFrom.parse(dateInString);
            String str = date.toString();
            String[] arr = str.split(" ");

            // Splitting "HH:mm:ss" on ':' and keeping only the first two parts drops the seconds.
            String[] arr2 = arr[3].split(":");
            if (format.equals("completeFormat")) {
                str = arr2[0] + ":" + arr2[1];
                return arr[1] + " " + arr[2] + "," + arr[5] + " " + str;
            } else {

                // getMonth() is zero-based
                return (date.getMonth() + 1) + "/" + arr[2] + "/" + arr[5];
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    private static int hoursDifference(String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd HH:mm");
        try {
            Date dateCurr = sdfFrom.parse(DateTimeUtil.getCurrentDateTime(false));
            Date inputDate1 = sdfFrom.parse(inputDate);

            long diff = dateCurr.getTime() - inputDate1.getTime();

            return (int) diff / (1000 * 60 * 60);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return -1;
    }

    /**
     * Current calendar year in the default time zone.
     */
    public static int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * Current local time as server "yyyy-MM-dd HH:mm". getDayFromDateString and
     * isPastEqualDateTime reparse this text as their reference "now".
     */
    public static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + Util.getNumberFormat(c.get(Calendar.MINUTE));
        return strCurrentDate;
    }

    /**
     * Current local time with seconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDateTimeSS() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":"
                + Util.getNumberFormat(c.get(Calendar.MINUTE)) + ":" + Util.getNumberFormat(c.get(Calendar.SECOND));
        return strCurrentDate;
    }

    public static String getTimeStampForFileName() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = c.get(Calendar.YEAR) + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH))
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) +
                Util.getNumberFormat(c.get(Calendar.MINUTE)) + Util.getNumberFormat(c.get(Calendar.SECOND));
        return strCurrentDate;
    }

    public static boolean isPastDateAndTime(String dateTime) {
        boolean isPastDateTime = false;
        SimpleDateFormat sdfFrom = getDateInstance("dd-MM-yyyy HH:mm");
        try {

            Date date = sdfFrom.parse(dateTime);

            Date dateCurr = sdfFrom.parse(getCurrentDateTime());

            isPastDateTime = date.before(dateCurr);

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPastDateTime;
    }

    /**
     * Like getTimeToMilli(String) but with the caller's pattern. Null, "null", "false", "" and
     * parse failures all return 0L.
     */
    public static Long getDateTimeToMilli(String inputDate, String inputFormat) {
        SimpleDateFormat sdfFrom = getDateInstance(inputFormat);

        try {

            String strDate = "" + inputDate;
            if (strDate.length() == 0 || strDate.equalsIgnoreCase("null") || strDate.equalsIgnoreCase("false")) {
                return 0L;

            }
            Date date = sdfFrom.parse(strDate);

            if (date != null) {
                return date.getTime();

            }

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    /**
     * Relative phrase from DateUtils.getRelativeTimeSpanString at second granularity, such as "5
     * minutes ago" or "in 2 hours". The input must be "yyyy-MM-dd HH:mm". Null and "null" give "".
     * An unparsable value is measured from 0L, the epoch, rather than failing.
     */
    public static String getRelativeTime(String timeStamp) {
        String strCurrentTime = "" + timeStamp;

        if (!strCurrentTime.equalsIgnoreCase("null") && !strCurrentTime.isEmpty()) {
            Long timeMilli = DateTimeUtil.getTimeStampToMilli(strCurrentTime);
            return "" + DateUtils.getRelativeTimeSpanString(timeMilli, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        } else {
            return "";
        }
    }

    /**
     * Same as the one-argument version, but the timestamp is read with the caller's format.
     */
    public static String getRelativeTime(String timeStamp, String format) {
        String strCurrentTime = "" + timeStamp;

        if (!strCurrentTime.equalsIgnoreCase("null") && !strCurrentTime.isEmpty()) {
            Long timeMilli = DateTimeUtil.getTimeStampToMilli(strCurrentTime, format);
            return "" + DateUtils.getRelativeTimeSpanString(timeMilli, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        } else {
            return "";
        }
    }


    /**
     * Parses with inputFormat into epoch millis; 0L on a parse failure.
     */
    public static Long getTimeStampToMilli(String inputDate, String inputFormat) {
        SimpleDateFormat sdfFrom = getDateInstance(inputFormat);

        try {
            Date date = sdfFrom.parse(inputDate);
            return date.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return 0L;
    }

    /**
     * Accepts seconds or milliseconds: values below 10^12 are taken as seconds and scaled by 1000.
     * It returns null for future or non-positive instants. Buckets are: under 1 minute "just now",
     * under 2 "a minute ago", under 50 "N minutes ago", under 90 "an hour ago", under 24 hours "N
     * hours ago", under 48 "yesterday", else "N days ago". For example, 75 minutes gives "an hour
     * ago" and 5h20m gives "5 hours ago".
     */
    public static String getUpcomingTime(long dt) {
        if (dt < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            dt *= 1000;
        }
        long now = System.currentTimeMillis();
        if (dt > now || dt <= 0) {
            return null;
        }

        // Diff time in milliseconds
        long diff = now - dt;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

    /**
     * Unit sizes in milliseconds for getUpcomingTime. The largest, DAY_MILLIS, is 86,400,000 and
     * fits in an int. Being static final compile-time constants, they can be declared after the
     * method that reads them.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Treats intValue as a count of seconds. Up to 59 it is shown unchanged with "s" or " secs".
     * Above 59 it is split into whole minutes and leftover seconds, e.g. "125" gives "2m 5s", or
     * "2 min 5 secs" when isComplete. The int casts drop fractions. Non-numeric text keeps the
     * initial suffixed form, and the exception is logged.
     */
    public static String getTimeConversion(String intValue, boolean isComplete) {
        String strTime = intValue + "s";
        if (isComplete) {
            strTime = intValue + " secs";
        }
        try {
            double time = Double.parseDouble(intValue);
            if (time > 59) {
                int hours = (int) (time / 60);
                int minutes = (int) time % 60;
                if (isComplete) {
                    strTime = hours + " min " + minutes + " secs";
                } else {
                    strTime = hours + "m " + minutes + "s";
                }

            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return strTime;

    }

    /**
     * Reads selectedTime as "MM/dd/yyyy", which lands on local midnight, and compares it with
     * today's midnight using <=. Today therefore counts as past, and tomorrow does not. Unparsable
     * text gives false.
     */
    public static boolean isPastDate(String selectedTime) {
        boolean isPastDateTime = false;
        SimpleDateFormat sdfFrom = getDateInstance("MM/dd/yyyy");
        try {
            Date date = sdfFrom.parse(selectedTime);
            long dateCurr = DateTimeUtil.getCurrentDate();
            if (date.getTime() <= dateCurr) {
                isPastDateTime = true;
            }

        } catch (Exception e) {

            Logger.logException(e);

        }
        return isPastDateTime;
    }

    /**
     * Epoch millis of today's local midnight. Clearing hour, minute, second and millisecond lets
     * date-only parses, which also land on local midnight, be compared with ==, <= or >.
     */
    public static long getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * Reads selectedTime as "yyyy-MM-dd" and returns true only when it is strictly after today's
     * midnight, so today is not future and tomorrow is. Unparsable text gives false.
     */
    public static boolean isFutureDate(String selectedTime) {
        boolean isFutureTime = false;
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd");
        try {
            Date date = sdfFrom.parse(selectedTime);
            long dateCurr = DateTimeUtil.getCurrentDate();
            if (date.getTime() > dateCurr) {
                isFutureTime = true;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return isFutureTime;
    }

    /**
     * Compares two display dates in "MM/dd/yyyy"; same result rules as the three-argument
     * overload.
     */
    public static boolean isStartDateGreater(String bgDate, String endDate) {
        return isStartDateGreater(bgDate, endDate, "MM/dd/yyyy");
    }

    /**
     * Compares 12-hour display date-times in "MM/dd/yyyy h:mm a"; used by the EditText overload.
     */
    private static boolean isStartDateTimeGreater(String bgDate, String endDate) {
        return isStartDateGreater(bgDate, endDate, "MM/dd/yyyy h:mm a");
    }

    /**
     * Returns true only when bgDate is strictly later than endDate under format. Equal instants,
     * empty or placeholder text and unparsable text all give false, so false by itself does not
     * show that the range is well formed.
     */
    public static boolean isStartDateGreater(String bgDate, String endDate, String format) {
        if (isEmptyDate(bgDate) || isEmptyDate(endDate)) {
            return false;
        }
        try {
            SimpleDateFormat sdfFrom = getDateInstance(format);
            Date date1 = sdfFrom.parse(bgDate);
            Date date2 = sdfFrom.parse(endDate);

            if (date1 != null && date2 != null) {
                if (date1.getTime() > date2.getTime()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Server-layout variant comparing "yyyy-MM-dd" dates with the same rules.
     */
    public static boolean isStartDateServerGreater(String bgDate, String endDate) {
        return isStartDateGreater(bgDate, endDate, "yyyy-MM-dd");
    }

    /**
     * Current local time as display "MM/dd/yyyy h:mm AM", with the same 12-hour mapping and minute
     * padding as getCurrentTimeAMPM.
     */
    public static String getCurrentDateTimeAMPM() {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        String strMin = "";
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = minute + "";
        }
        String strSelectedTime = "";
        int hour24 = c.get(Calendar.HOUR_OF_DAY);
        if (hour24 == 0) {
            strSelectedTime = "12:" + strMin + " AM";
        } else if (hour24 < 12) {
            strSelectedTime = hour24 + ":" + strMin + " AM";
        } else if (hour24 == 12) {
            strSelectedTime = "12:" + strMin + " PM";
        } else {
            strSelectedTime = (hour24 - 12) + ":" + strMin + " PM";
        }

        Logger.log("Selected Time :::" + strSelectedTime);
        return Util.getNumberFormat(c.get(Calendar.MONTH) + 1)
                + "/" + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + "/" + c.get(Calendar.YEAR) + " " + strSelectedTime;

    }

    /**
     * Parses strDate as "MM/dd/yyyy". The date-only placeholder, "null", "false", "" and parse
     * failures fall back to getDefaultPickerDate() when toShowMaxDOB is true, and to the current
     * instant otherwise, so a Date is returned in every case.
     */
    public static Date getFormattedDate(String strDate, boolean toShowMaxDOB) {
        String format = "MM/dd/yyyy";
        SimpleDateFormat sdfFrom = getDateInstance(format);
        strDate = TextUtils.getFormatText(strDate);
        if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            // The placeholder uses '-' separators, so it can never pass strict MM/dd/yyyy
            // validation, and this nested test takes the fallback for it every time.
            if (!isDateValid(strDate, format)) {
                if (toShowMaxDOB) {
                    return getDefaultPickerDate();
                } else {
                    return new Date();
                }
            }
        }

        try {
            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr)) {
                return sdfFrom.parse(strDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);

        }
        if (toShowMaxDOB) {
            return getDefaultPickerDate();
        } else {
            return new Date();
        }
    }


    /**
     * True when TextUtils.isValidValues accepts the text and it differs, ignoring case, from
     * Constants.DEFAULT_SERVER_EMPTY_DATE.
     */
    public static boolean isValidDate(String inputText) {
        return TextUtils.isValidValues(inputText) && !inputText.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE);

    }

    /**
     * Works as a check: returns inputDate unchanged when it converts from MM/dd/yyyy, and "" when
     * the conversion yields nothing (blank, placeholder, no separator or unparsable).
     */
    public static String getDateFormattedText(String inputDate) {

        String strOutput = getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", inputDate);

        if (strOutput.equalsIgnoreCase("")) {
            return strOutput;
        }
        return inputDate;
    }

    /**
     * Converts server "yyyy-MM-dd" to display "MM/dd/yyyy". Text already holding '/' is returned
     * as is. Blanks, placeholders and text with neither separator give "".
     */
    public static String getDisplayDate(String inputDate) {
        SimpleDateFormat sdfFrom = getDateInstance("yyyy-MM-dd");
        String strDate = TextUtils.getFormatText(inputDate);
        String strOutDate = "";
        if (strDate.isEmpty()) {
            return strOutDate;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return strOutDate;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME)) {
            return strOutDate;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return strOutDate;
        }

        try {
            String strValStr = "";
            strValStr += strDate;
            // The '-' test runs first, so text containing both separators is treated as server
            // form.
            if (isValidStr(strValStr) && strValStr.contains("-")) {
                strOutDate = (String) DateFormat.format("MM/dd/yyyy", sdfFrom.parse(strDate));
            } else if (isValidStr(strValStr) && strValStr.contains("/")) {
                return strValStr;
            }
        } catch (ParseException e) {
            Logger.logException(e);

        }

        return strOutDate;
    }

    /**
     * Reads now as "MM/dd/yyyy HH:mm" from getCurrentDateTime(false) and reformats it to
     * formatOUT, so the result has minute precision at best.
     */
    public static String getCurrentDateTimeWithFormat(String formatOUT) {
        String currentInputDateTime = getCurrentDateTime(false);
        return getFormattedDate("MM/dd/yyyy HH:mm", formatOUT, currentInputDateTime);

    }

    /**
     * Current local time as "MM/dd/yyyy HH:mm:ss" with 24-hour clock.
     */
    public static String getDateTimeForLinkFax() {
        Calendar c = Calendar.getInstance();
        String strCurrentDate = Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "/"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + "/" + c.get(Calendar.YEAR) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":" + Util.getNumberFormat(c.get(Calendar.MINUTE)) + ":" + Util.getNumberFormat(c.get(Calendar.SECOND));
        return strCurrentDate;
    }

    /**
     * Strict validation. setLenient(false) makes out-of-range fields fail, so month 13 or day 32
     * is rejected instead of rolling over as the lenient parsers elsewhere in this class allow.
     * TextUtils.isValidValues screens the date and pattern before any parse.
     */
    public static boolean isDateValid(String date, String strformat) {
        if (!TextUtils.isValidValues(date, strformat)) {
            return false;
        }
        SimpleDateFormat dateFormat = getDateInstance(strformat);
        dateFormat.setLenient(false);
        try {
            Date d1 = dateFormat.parse(date);
            System.out.println(d1);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Current local time as display "MM/dd/yyyy HH:mm".
     */
    public static String getDisplayDateAndTime() {
        Calendar c = Calendar.getInstance();
        return Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "/"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH)) + "/" + c.get(Calendar.YEAR) + " " + Util.getNumberFormat(c.get(Calendar.HOUR_OF_DAY)) + ":" + Util.getNumberFormat(c.get(Calendar.MINUTE));

    }


    /**
     * Text with '/' is first converted to server form by getServerDateTime, which reads
     * "MM/dd/yyyy HH:mm", so format has to match the server layout for the parse to succeed. Now
     * is rendered in format and reparsed, so both sides share the same precision. Only a strictly
     * earlier instant is past.
     */
    public static boolean isPastDateAndTime(String format, String dateTime) {
        boolean isPastDateTime = false;

        if (dateTime.contains("/")) {
            dateTime = getServerDateTime(dateTime);
        }

        SimpleDateFormat sdfFrom = getDateInstance(format);
        try {
            Date date = sdfFrom.parse(dateTime);

            Date dateCurr = sdfFrom.parse(getCurrentDateTimeWithFormat(format));

            isPastDateTime = date.before(dateCurr);

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPastDateTime;
    }


    /**
     * Same slash conversion as isPastDateAndTime, but compares with <=, so a timestamp in the
     * current minute counts. The reference is getCurrentDateTime() in server layout, parsed with
     * format.
     */
    public static boolean isPastEqualDateTime(String format, String dateTime) {
        boolean isPastDateTime = false;

        if (dateTime.contains("/")) {
            dateTime = getServerDateTime(dateTime);
        }

        SimpleDateFormat sdfFrom = getDateInstance(format);
        try {
            Date date = sdfFrom.parse(dateTime);

            Date dateCurr = sdfFrom.parse(getCurrentDateTime());

            isPastDateTime = (date.getTime() <= dateCurr.getTime());

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return isPastDateTime;
    }


    /**
     * Joda DateTime for now plus min minutes (negative goes back), formatted "MM/dd/yyyy h:mm a"
     * in the default zone and locale.
     */
    public static String getDateTimeWithAddition(int min) {
        DateTime time = new DateTime();
        String sOutput = time.plusMinutes(min).toString("MM/dd/yyyy h:mm a");


        return sOutput;
    }


    /**
     * Like getFormattedDate(String, String, String) but without the separator test, and it formats
     * through SimpleDateFormat in the default locale. Any exception, including an invalid pattern,
     * leaves "".
     */
    public static String getFormattedTime(String formatIn, String formatOut, String dateTime) {
        String strOutput = "";
        String strDate = TextUtils.getFormatText(dateTime);
        if (strDate.isEmpty()) {
            return strOutput;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return strOutput;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME)) {
            return strOutput;
        } else if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return strOutput;
        }


        try {

            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr)) {
                SimpleDateFormat sdfFrom = getDateInstance(formatIn);
                SimpleDateFormat sdfOut = getDateInstance(formatOut); // Specify output pattern
                Date value = sdfFrom.parse(strDate);
                if (value != null) {
                    strOutput = sdfOut.format(value);
                }

                strOutput = Util.updateForAMPM(strOutput);

            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return strOutput;
    }

    /**
     * Rejects the texts "null" and "false" in any case, and the empty string, as produced when a
     * null or a boolean is concatenated into a string.
     */
    private static boolean isValidStr(String strDate) {
        return !strDate.equalsIgnoreCase("null") && !strDate.equalsIgnoreCase("false") && !strDate.equalsIgnoreCase("");
    }

    /**
     * Both values parse as "HH:mm:ss" onto the same base day, so only clock time is compared.
     * Equal times and parse failures give false.
     */
    public static boolean isStartTimeGreater(String bgTime, String endTime) {
        boolean isStartGreater = false;
        try {
            SimpleDateFormat sdfFrom = getDateInstance("HH:mm:ss");
            Date date1 = sdfFrom.parse(bgTime);
            Date date2 = sdfFrom.parse(endTime);
            if (date1.getTime() > date2.getTime()) {

                isStartGreater = true;
            }

        } catch (Exception e) {
            Logger.logException(e);

        }
        return isStartGreater;
    }

    /**
     * Parses with formatIn. The date-only placeholder, "null", "false", "" and parse failures all
     * yield the current instant, so callers never receive null.
     */
    public static Date getFormattedDate(String formatIn, String strDate) {
        SimpleDateFormat sdfFrom = getDateInstance(formatIn);
        strDate = TextUtils.getFormatText(strDate);
        if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return new Date();
        }
        try {

            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr)) {
                return sdfFrom.parse(strDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);

        }
        return new Date();
    }

    /**
     * Chooses "yyyy-MM-dd HH:mm" when the text contains Constants.COLON, otherwise "yyyy-MM-dd",
     * and falls back to now like getFormattedDate(String, String). The colon test runs on the raw
     * text, before TextUtils.getFormatText.
     */
    public static Date getFormatDateWithAll(String strDate) {
        String format;
        int firstColonIndex = strDate.indexOf(Constants.COLON);
        int lastColonIndex = strDate.lastIndexOf(Constants.COLON);


        if (strDate.contains(Constants.COLON)) {
            format = "yyyy-MM-dd HH:mm";
        } else {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdfFrom = getDateInstance(format);

        strDate = TextUtils.getFormatText(strDate);
        if (strDate.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return new Date();
        }
        try {

            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr)) {
                return sdfFrom.parse(strDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);

        }
        return new Date();
    }

    /**
     * True when both strings pass TextUtils.isValidValues and the text parses leniently under
     * format; trailing characters after a match are ignored by the parse.
     */
    public static boolean isStringAsDate(String format, String strDate) {
        if (TextUtils.isValidValues(format) && TextUtils.isValidValues(strDate)) {
            SimpleDateFormat sdfFrom = getDateInstance(format);
            try {
                Date date = sdfFrom.parse(strDate);
                if (date != null) {
                    return true;
                }
            } catch (ParseException e) {
                Logger.logException(e);
            }
        }
        return false;
    }


    /**
     * Returns valid text already in slash form unchanged; anything else goes to
     * Util.getFormattedDate for "yyyy-MM-dd" to "MM/dd/yyyy".
     */
    public static String getDisplayDateF(String inputDate) {

        if (TextUtils.isTextValid(inputDate) && inputDate.contains("/")) {
            return inputDate;
        }

        return Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", inputDate);
    }


    /**
     * Date-time version: slash text is returned as is; otherwise "yyyy-MM-dd HH:mm" becomes
     * "MM/dd/yyyy HH:mm".
     */
    public static String getDisplayDateTime(String inputDate) {

        if (TextUtils.isValidValues(inputDate) && inputDate.contains("/")) {
            return inputDate;
        }

        return Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", inputDate);
    }

    /**
     * Reverse direction: dashed text is returned as is; otherwise "MM/dd/yyyy" becomes
     * "yyyy-MM-dd".
     */
    public static String getServerDate(String inputDate) {

        if (TextUtils.isValidValues(inputDate) && inputDate.contains("-")) {
            return inputDate;
        }

        return Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", inputDate);
    }

    /**
     * Unlike getServerDate, it does not test whether the text is already in server form before
     * converting.
     */
    public static String getServerDateTime(String inputDate) {
        return Util.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", inputDate);
    }


    private static String getDisplayDateTimeSS(String strDate) {
        return Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", strDate);
    }


    /**
     * Keeps only the date part, turning "yyyy-MM-dd HH:mm:ss" into "MM/dd/yyyy".
     */
    public static String getDisplayDateServerSS(String strDate) {
        return Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", strDate);
    }

    /**
     * Text already carrying " am" or " pm" is returned untouched, so repeated calls do not try to
     * read a 12-hour value as 24-hour.
     */
    public static String getDisplayDateTimeAMPM(String inputDate) {

        if (isConverted(inputDate)) {
            return inputDate;
        }

        return getFormattedTime("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", inputDate);
    }

    //yyyy-MM-dd HH:mm:ss
    // MM/dd/yyyy h:mm a
    public static String getDisplayTimeSSAMPM(String inputDate) {
        if (isConverted(inputDate)) {
            return inputDate;
        }
        return getFormattedTime("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", inputDate);
    }

    /**
     * Case-insensitive, but it needs a space before the marker, so "2:30pm" is not recognised as
     * converted.
     */
    public static boolean isConverted(String inputDate) {
        return TextUtils.isTextValid(inputDate) && (inputDate.toLowerCase().contains(" am") || inputDate.toLowerCase().contains(" pm"));
    }

    public static String getDisplayDateTimeFAMPM(String inputDate) {
        return DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", inputDate);
    }

    /**
     * Turns a 12-hour display value back into 24-hour form, e.g. "... 2:30 PM" becomes "...
     * 14:30".
     */
    public static String getDisplayDateTimeAMPMTo24(String inputDate) {
        return getFormattedTime("MM/dd/yyyy h:mm a", "MM/dd/yyyy HH:mm", inputDate);
    }

    public static String getServerDateTimeAMPM(String inputDate) {
        return getFormattedTime("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", inputDate);
    }

    public static String getServerTimeAMPM(String inputDate) {
        return getFormattedTime("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", inputDate);
    }

    public static String getDisplayDateTimeSSAMPM(String inputDate) {
        return getFormattedTime("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", inputDate);
    }

    public static String getServerTimeAmPm(String dateStr) {
        return getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, yyyy, hh:mm A", dateStr);
    }


    /**
     * Performs no blank screening; any parse failure returns "".
     */
    public static String convertTimeFormat(String inputFormat, String outputFormat, String strDate) {


        String strOutput = "";
        SimpleDateFormat sdfFrom = getDateInstance(inputFormat);
        SimpleDateFormat sdfOut = getDateInstance(outputFormat); // Specify output pattern
        Date value;
        try {
            value = sdfFrom.parse(strDate);


            strOutput = sdfOut.format(value);
            strOutput = Util.updateForAMPM(strOutput);

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return strOutput;
    }

    /**
     * Normalises server text to display form by counting colons. No colon means date only
     * (getDisplayDateF), one colon means "HH:mm" (getDisplayDateTime), and two or more mean
     * seconds (getDisplayDateTimeSS). Text with '/' is taken as already converted.
     */
    public static String getValidDateFormat(String providedDate) {
        String strOutput = TextUtils.getValidText(providedDate);

        if (strOutput.contains("/")) {
            return strOutput;
        }
        int indexFirst = strOutput.indexOf(Constants.COLON);
        int indexLast = strOutput.lastIndexOf(Constants.COLON);

        if (!strOutput.contains(Constants.COLON)) {
            strOutput = getDisplayDateF(strOutput);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            strOutput = getDisplayDateTime(strOutput);
        } else if (indexFirst != indexLast) {
            strOutput = getDisplayDateTimeSS(strOutput);
        } else {
            strOutput = "";
        }


        return strOutput;
    }

    /**
     * Same colon dispatch as getValidDateFormat, but the time branches produce "h:mm a".
     * providedDate is used directly, without TextUtils.getValidText.
     */
    public static String getValidDateFormatAMPM(String providedDate) {
        String strOutput = providedDate;

        if (strOutput.contains("/")) {
            return strOutput;
        }
        int indexFirst = strOutput.indexOf(Constants.COLON);
        int indexLast = strOutput.lastIndexOf(Constants.COLON);

        if (!strOutput.contains(Constants.COLON)) {
            strOutput = getDisplayDateF(strOutput);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            strOutput = getDisplayDateTimeFAMPM(strOutput);
        } else if (indexFirst != indexLast) {
            // 09/19/2015 2:11 pm
            strOutput = getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", strOutput);
        } else {
            strOutput = "";
        }


        return strOutput;
    }

    /**
     * Inverse of getValidDateFormat: display text goes to server layout, dispatched on colon count
     * in the same way.
     */
    public static String getServerDateFormat(String providedDate) {
        String strOutput = "";

        int indexFirst = providedDate.indexOf(Constants.COLON);
        int indexLast = providedDate.lastIndexOf(Constants.COLON);

        if (!providedDate.contains(Constants.COLON)) {
            strOutput = getServerDate(providedDate);
        } else if (indexFirst != -1 && indexFirst == indexLast) {
            strOutput = getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", providedDate);
        } else if (indexFirst != indexLast) {
            strOutput = getFormattedDate("MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", providedDate);
        } else {
            strOutput = "";
        }


        return strOutput;
    }


    /**
     * Epoch millis to a date only in the default zone: "MM/dd/yyyy" when dispay is true,
     * "yyyy-MM-dd" otherwise.
     */
    public static String getDateFromMillis(long milliSeconds, boolean dispay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        if (dispay) {
            return DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString();
        } else {
            return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
        }

    }

    /**
     * Label for a past instant, with future values clamped to now. Same calendar day gives the
     * time, prefixed "Today at " when isTodayAdded. The previous day of the month in the same
     * month and year gives "Yesterday". A later day of the same month, above today's day minus 6,
     * gives the full weekday name. Anything else gives "MMM dd, yyyy". The time suffix is added
     * only when isTodayAdded.
     */
    public static String getRecentDateFormat(long milliSeconds, boolean isTodayAdded) {
        if (milliSeconds > System.currentTimeMillis()) {
            milliSeconds = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date date = calendar.getTime();
        Calendar cal = Calendar.getInstance();
        // The +1 appears on both sides and cancels, so this is a plain equal-month test.
        if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1 &&
                cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                ) {

            return (isTodayAdded ? "Today at " : "") + getTimeOnly(date);
        } else if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1 &&
                cal.get(Calendar.DAY_OF_MONTH) - 1 == calendar.get(Calendar.DAY_OF_MONTH)
                ) {
            return "Yesterday" + (isTodayAdded ? " at " + getTimeOnly(date) : "");
        }
        else if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1 &&

                calendar.get(Calendar.DAY_OF_MONTH) > cal.get(Calendar.DAY_OF_MONTH) - 6) {

            return DateFormat.format("EEEE", date) + (isTodayAdded ? " at " + getTimeOnly(date) : "");
        } else
            return DateFormat.format("MMM dd, yyyy", date) + (isTodayAdded ? " at " + getTimeOnly(date) : "");

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (0L on failure) and clamps future values to now. Today gives
     * the time only. Recent days of the same month give "EEE h:mm a". Older values give
     * "MM/dd/yyyy". There is no separate yesterday branch.
     */
    public static String getRecentDateFormat(String strTime) {
        String format = "yyyy-MM-dd HH:mm:ss";
        long milliSeconds = getTimeToMilli(strTime, format);
        if (milliSeconds > System.currentTimeMillis()) {
            milliSeconds = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date date = calendar.getTime();
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1 &&
                cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                ) {
            return "" + getTimeOnly(date);
        }
        else if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                cal.get(Calendar.MONTH) + 1 == calendar.get(Calendar.MONTH) + 1 &&

                calendar.get(Calendar.DAY_OF_MONTH) > cal.get(Calendar.DAY_OF_MONTH) - 6) {

            return DateFormat.format("EEE", date) + " " + getTimeOnly(date);
        } else
            return "" + DateFormat.format("MM/dd/yyyy", date);

    }

    /**
     * Time of day only, "h:mm a", with future values clamped to now.
     */
    public static String getRecentTimeFormat(long milliSeconds) {
        if (milliSeconds > System.currentTimeMillis()) {
            milliSeconds = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date date = calendar.getTime();
        return getTimeOnly(date);

    }

    /**
     * Formats "h:mm a" with Android DateFormat, then passes the result through Util.updateForAMPM
     * like the other converters.
     */
    private static String getTimeOnly(Date date) {
        String strTime = "" + DateFormat.format("h:mm a", date);
        return Util.updateForAMPM(strTime);
    }

    /**
     * Range label built from two server dates. Both valid gives "from to to"; a missing or invalid
     * end gives "from - To Date"; a missing start gives "".
     */
    public static String getToDate(String strFromDate, String strToDate) {

        String strFD = DateTimeUtil.getDisplayDate(strFromDate);
        String strTD = DateTimeUtil.getDisplayDate(strToDate);
        String strOutput = "";
        if (TextUtils.isTextValid(strFD)) {
            if (TextUtils.isTextValid(strTD)) {
                strOutput = strFD + " to " + strTD;
            } else {
                strOutput = strFD + " - To Date";
            }
        }
        return strOutput;
    }

    /**
     * True only when the MM/dd/yyyy date equals today's local midnight exactly; unparsable text
     * gives false.
     */
    public static boolean isCurrentDate(String selectedTime) {
        boolean isFutureTime = false;
        SimpleDateFormat sdfFrom = getDateInstance("MM/dd/yyyy");
        try {
            Date date = sdfFrom.parse(selectedTime);
            long dateCurr = getCurrentDate();
            if (date.getTime() == dateCurr) {
                isFutureTime = true;
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return isFutureTime;
    }

    /**
     * Parses sUTC as UTC, then switches the same formatter to the default zone and formats with
     * the same pattern, giving local time. For example, "10:00" under "HH:mm" on a device at UTC+2
     * gives "12:00". Locale.ENGLISH keeps month and marker names English on both sides. A pattern
     * with no date fields resolves on the epoch day, so the offset used is the one in force on
     * that day.
     */
    public static String convertUTC(String sUTC, String formatBase) {
        String strTime = "";

        SimpleDateFormat formatUTC = new SimpleDateFormat(formatBase, Locale.ENGLISH);
        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date dateUTC = formatUTC.parse(sUTC);
            formatUTC.setTimeZone(TimeZone.getDefault());
            if (dateUTC != null) {
                strTime = formatUTC.format(dateUTC);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return strTime;
    }

    /**
     * Formats date with the caller's pattern in the default locale and zone.
     */
    public static String getTimeFromDate(Date date, String formateIN) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(formateIN, Locale.getDefault());
        return outputFormat.format(date);
    }

    /**
     * "MM/dd/yyyy" to day plus full month name in the default locale, e.g. "05 March".
     */
    public static String getDisplayDateN(String inputDate) {

        return customDateFormat("MM/dd/yyyy", "dd MMMM", inputDate);
    }

    private void getCount() {
        String test = "hello";
        String test1 = "helloslkhellodjladfjhello";

        int i = 0, count = 0;
        while (i != -1) {
            i = test1.indexOf(test, i);
            if (i != -1) {
                count++;
                i += test.length();
            }
        }
        System.out.println(count);
    }

    /**
     * Each call builds a fresh SimpleDateFormat in the device locale and default time zone, so no
     * formatter instance is shared between calls or threads. Instances are lenient unless a caller
     * changes that, as isDateValid does.
     */
    public static SimpleDateFormat getDateInstance(String strDateFormat) {
        return new SimpleDateFormat(strDateFormat, Locale.getDefault());
    }

    /**
     * Takes the text after the first space as an "h:mm a" time and converts it to 24-hour. It
     * rejoins that with the first space-delimited token and hands the result to getServerDateTime.
     * Invalid input, or any exception along the way, gives "".
     */
    public static String get24FormatDate(String dateStr) {

        String newDateStr = "";
        if (TextUtils.isTextValid(dateStr)) {
            String strTime = dateStr.substring(dateStr.indexOf(" "), dateStr.length()).trim();
            SimpleDateFormat forJson = getDateInstance("h:mm a");
            SimpleDateFormat sdfOut = getDateInstance(" HH:mm"); // Specify output pattern

            try {
                Date d2 = forJson.parse(strTime);
                newDateStr = sdfOut.format(d2);
                newDateStr = getServerDateTime(dateStr.split(" ")[0] + " " + newDateStr);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return newDateStr;
    }

    /**
     * Returns true only when both fields hold text and the start date is strictly later than the
     * end date (MM/dd/yyyy).
     */
    public static boolean isStartDateGreater(EditText etFromDate, EditText etToDate) {
        if (!TextUtils.getFieldText(etFromDate).isEmpty() && !TextUtils.getFieldText(etToDate).isEmpty()) {
            if (isStartDateGreater(TextUtils.getFieldText(etFromDate), TextUtils.getFieldText(etToDate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the date version, but reads both fields as "MM/dd/yyyy h:mm a" date-times.
     */
    public static boolean isStartDateTimeGreater(EditText etFromDate, EditText etToDate) {
        if (!TextUtils.getFieldText(etFromDate).isEmpty() && !TextUtils.getFieldText(etToDate).isEmpty()) {
            if (isStartDateTimeGreater(TextUtils.getFieldText(etFromDate), TextUtils.getFieldText(etToDate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses "yyyy-MM-dd", adds daysCount days and formats back to the same pattern. After a parse
     * failure, which is only printed, the addition starts from the current time.
     */
    public static String addDays(String orderDate, int daysCount) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = getDateInstance(pattern);


        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(orderDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DAY_OF_YEAR, daysCount);

        String output = sdf.format(new Date(c.getTimeInMillis()));


        return output;
    }


    /**
     * Whole days from authDate ("yyyy-MM-dd") to today: positive for past dates, negative for
     * future ones, truncated by TimeUnit.convert. Today is built in display form and converted by
     * getServerDate, so both sides share one pattern.
     */
    public static String getDays(String authDate) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = getDateInstance(pattern);
        String rightNow = DateTimeUtil.getServerDate(DateTimeUtil.getCurrentDate(true));

        String result = "";
        try {
            Date date1 = sdf.parse(rightNow);
            Date date2 = sdf.parse(authDate);
            if (date1 != null && date2 != null) {
                long diff = date1.getTime() - date2.getTime();
                long numOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                result = String.valueOf(numOfDays);
                return result;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * startDate minus endDate in whole days, so a start later than the end gives a positive count;
     * "" when either fails to parse.
     */
    public static String calculateDays(String startDate, String endDate) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = getDateInstance(pattern);

        String result = "";
        try {
            Date date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);

            long diff = date1.getTime() - date2.getTime();
            long numOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            result = String.valueOf(numOfDays);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Converts between "HH:mm" and "h:mm a" in the default locale. isInputTime24 true turns
     * "14:30" into "2:30 PM"; false does the reverse. Invalid or unparsable input gives "".
     */
    public static String convertTimeFormat(String inputTime, boolean isInputTime24) {
        String strOut = "";
        if (!TextUtils.isValidValues(inputTime)) {
            return strOut;
        }
        SimpleDateFormat sdfFrom;
        SimpleDateFormat sdfOut;
        String inputFormat = "HH:mm";
        String outputFormat = "h:mm a";
        if (!isInputTime24) {
            inputFormat = "h:mm a";
            outputFormat = "HH:mm";
        }
        try {
            sdfFrom = new SimpleDateFormat(inputFormat);
            Date d2 = sdfFrom.parse(inputTime);
            sdfOut = new SimpleDateFormat(outputFormat);
            strOut = sdfOut.format(d2);
            strOut = Util.updateForAMPM(strOut);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return strOut;
    }

    /**
     * Adds dayCount days to a server date, falling back to now if it does not parse, and formats
     * the result with Android DateFormat as "yyyy-MM-dd".
     */
    public static String getCustomDateFromDays(String date, int dayCount) {
        Calendar c = Calendar.getInstance();
        c.setTime(getFormattedDate("yyyy-MM-dd", date));
        c.add(Calendar.DATE, dayCount);
        return DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
    }

    /**
     * Today moved by dayCount days, assembled by hand as "yyyy-MM-dd".
     */
    public static String getCustomDateFromDays(int dayCount) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayCount);
        return c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH));
    }


    private static String getSFormat(Calendar c) {
        return c.get(Calendar.YEAR) + "-"
                + Util.getNumberFormat(c.get(Calendar.MONTH) + 1) + "-"
                + Util.getNumberFormat(c.get(Calendar.DAY_OF_MONTH) + 1);
    }

    /**
     * Minutes and seconds of a seconds count. Whole hours are not shown because of the % 3600, so
     * both 125 and 3725 give "2m 5s".
     */
    public static String convertSecsToMins(int inTime) {
        int minutes = (inTime % 3600) / 60;
        int seconds = inTime % 60;
        String timeString = "";
        timeString = timeString + minutes + "m "
                + seconds + "s";
        return timeString;
    }

    /**
     * Empty patterns default to "yyyy-MM-dd HH:mm" for input and "dd MMM,yy HH:mm" for output; any
     * exception returns "".
     */
    public static String customDateFormat(String pattern, String pattern1, String dateInString) {
        String strValue = "";
        pattern = pattern.equals("") ? "yyyy-MM-dd HH:mm" : pattern;
        pattern1 = pattern1.equals("") ? "dd MMM,yy HH:mm" : pattern1;
        SimpleDateFormat sdfFirst = new SimpleDateFormat(pattern, Locale.getDefault());
        SimpleDateFormat sdfSecond = new SimpleDateFormat(pattern1, Locale.getDefault());

        try {
            Date date = sdfFirst.parse(dateInString);
            strValue = sdfSecond.format(date);
            strValue = Util.updateForAMPM(strValue);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return strValue;

    }

    /**
     * Current instant as epoch milliseconds.
     */
    public static long getCurrentTimeInMilli() {
        return new Date().getTime();
    }


    /**
     * Age as the largest non-zero unit of a Joda year-month-day Period from birth to today. For
     * example, 2 years 3 months gives "2 Y", 5 months 10 days gives "5 M", and 12 days gives "12
     * D". Birth today gives "", and so does input rejected by TextUtils.isValidValues. Text that
     * fails the pattern makes LocalDate.parse throw IllegalArgumentException to the caller.
     */
    public static String getAgeFromDob(String data, String pattern) {
        if (!TextUtils.isValidValues(data, pattern)) {
            return "";
        }

        LocalDate birthdate = LocalDate.parse(data, DateTimeFormat.forPattern(pattern));
        LocalDate now = new LocalDate();
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());

        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());

        int month = period.getMonths();
        int year = period.getYears();
        int days = period.getDays();

        if (year == 0 && month == 0 && days==0) {
            return "";
        }
        if(year==0){
            if(month==0){
                return days+" D";
            }
            return month+ " M";
        }
        return year + " Y";
    }

    /**
     * Full breakdown against dateStr rather than today, as "years - months - days"; "" when all
     * three are zero.
     */
    public static String getAgeFromDobFull(String data, String dateStr, String pattern) {
        if (!TextUtils.isValidValues(data, pattern)) {
            return "";
        }

        LocalDate birthdate = LocalDate.parse(data, DateTimeFormat.forPattern(pattern));
        LocalDate now = LocalDate.parse(dateStr, DateTimeFormat.forPattern(pattern));
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());

        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());

        int month = period.getMonths();
        int year = period.getYears();
        int days = period.getDays();

        if (year == 0 && month == 0 && days==0) {
            return "";
        }

        return year + " - " + month + " - " + days;
    }


    /**
     * Same period as getAgeFromDobFull, spelled out as "N Years N Months N Days"; "" when all
     * three are zero.
     */
    public static String getAgeRelative(String data, String dateStr, String pattern) {
        if (!TextUtils.isValidValues(data, pattern)) {
            return "";
        }

        LocalDate birthdate = LocalDate.parse(data, DateTimeFormat.forPattern(pattern));
        LocalDate now = LocalDate.parse(dateStr, DateTimeFormat.forPattern(pattern));
        Period period = new Period(birthdate, now, PeriodType.yearMonthDay());

        System.out.println(period.getDays());
        System.out.println(period.getMonths());
        System.out.println(period.getYears());

        int month = period.getMonths();
        int year = period.getYears();
        int days = period.getDays();

        if (year == 0 && month == 0 && days==0) {
            return "";
        }

        return year + " Years " + month + " Months " + days+" Days";
    }


    /**
     * Today minus 18 years as MM/dd/yyyy. Calendar.add moves a February 29 to February 28 when the
     * target year is not a leap year.
     */
    public static String getCalendarDefaultDate() {
        Calendar c = Calendar.getInstance();
        try {
            c.add(Calendar.YEAR, -18);

        } catch (Exception e) {
            Logger.logException(e);
        }
        SimpleDateFormat sdf = getDateInstance("MM/dd/yyyy");

        return sdf.format(c.getTime());
    }

    /**
     * Now shifted by year years; a negative value goes back.
     */
    public static Date getCustomYearsDate(int year) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, year);
        return c.getTime();
    }

    /**
     * After zeroing seconds, moves the time forward to the next multiple of roundTo minutes. For
     * example, 10:07 with roundTo 15 gives 10:15, while an exact 10:15 advances a full step to
     * 10:30. Calendar.add carries past :59 into the next hour. A roundTo of 0 makes the modulo
     * throw ArithmeticException, which is not caught here.
     */
    public static String getRoundedDateTime(String format, String strDate, int roundTo, String timeFormat) {
        SimpleDateFormat sdfFrom = getDateInstance(format);

        try {
            Date parsedDate = sdfFrom.parse(strDate);
            Calendar c = Calendar.getInstance();
            c.setTime(parsedDate);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            int minutes = c.get(Calendar.MINUTE);
            int rounded = roundTo - minutes % roundTo;

            c.add(Calendar.MINUTE, rounded);
            return DateFormat.format(timeFormat, c.getTime()).toString();
        } catch (ParseException e1) {
            Logger.logException(e1);
            return "";
        }

    }

    /**
     * DEFAULT_OLD_DATE parsed as MM/dd/yyyy, or now if that parse fails.
     */
    public static Date getDefaultPickerDate() {
        Date value = getFormattedDate("MM/dd/yyyy", DEFAULT_OLD_DATE);

        return value;
    }

    /**
     * Formats a Date with Android's DateFormat using outFormat.
     */
    public static String getFormattedDate(Date date, String outFormat) {
        String strOutput = DateFormat.format(outFormat, date).toString();
        return strOutput;
    }

    /**
     * Full years since strDate ("yyyy-MM-dd", or now if unparsable). It takes the year difference
     * and subtracts one when this year's birthday is still ahead. For example, a birth month 8 day
     * 10 compared with today in month 5, 24 years later, gives 23.
     */
    public static int calculateAge(String strDate) {
        Calendar dob = getCalendar(DateTimeUtil.getFormattedDate("yyyy-MM-dd", strDate));

        Calendar today = Calendar.getInstance(Locale.US);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);


        if (dob.get(Calendar.MONTH) > today.get(Calendar.MONTH)
                || (dob.get(Calendar.MONTH) == today.get(Calendar.MONTH) && dob.get(Calendar.DAY_OF_MONTH) > today
                .get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Calendar set to date using US locale week rules and the default time zone.
     */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * "yyyy-MM" to "MMMM, yyyy" with the full month name in the default locale; "" when parsing
     * fails.
     */
    public static String getMonthYearDate(String strDate){
        SimpleDateFormat monthDateFormat = getDateInstance("yyyy-MM");
        SimpleDateFormat outFormat = getDateInstance("MMMM, yyyy"); // Specify output pattern
        String strOutput = "";
        try {
            strOutput = outFormat.format(monthDateFormat.parse(strDate));
            strOutput = Util.updateForAMPM(strOutput);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return strOutput;
    }

    /**
     * Reads the current time truncated to the minute, via the display string, adds minutesCount
     * minutes and formats with dateFormat before updateAmPm.
     */
    public static String getDateTimeWithAddedMinutes(int minutesCount, String dateFormat) {
        String F_DATE_TIME_FORMAT = "MM/dd/yyyy h:mm a";
        String strOutput = "";
        String currentServerDate = getCurrentDateTimeWithFormat(F_DATE_TIME_FORMAT);
        SimpleDateFormat sdfFrom = getDateInstance(F_DATE_TIME_FORMAT);
        try {
            Date date = sdfFrom.parse(currentServerDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, minutesCount);
            strOutput = DateFormat.format(dateFormat, calendar.getTime()).toString();

            strOutput = updateAmPm(strOutput);
        } catch (ParseException e1) {
            Logger.logException(e1);
        }
        return strOutput;
    }

    public static String updateAmPm(String str) {
        if (TextUtils.isValidValues()) {
            str = str.replace("am", "AM").replace("pm", "PM");
        }
        return str;
    }

    /**
     * Epoch millis formatted with outFormat through Android DateFormat, then passed through
     * updateAmPm.
     */
    public static String getDateTimeFromMilliSeconds(long milliSeconds, String outFormat) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        String strOutput = DateFormat.format(outFormat, calendar.getTime()).toString();

        strOutput = updateAmPm(strOutput);
        return strOutput;


    }


    /**
     * Splits a duration in milliseconds into days, hours (0 to 23), minutes (0 to 59) and seconds
     * (0 to 59), each padded to two digits by DecimalFormat "00". Only the largest non-zero unit
     * and the smaller ones appear; e.g. 90,061,000 ms gives "Stay  - 01 Days 01 hrs 01 mins 01".
     * Seconds carry no unit label.
     */
    public static String getTimeFromMilliSecondCountDown(long milliSecond) {
        String strOutput = "Stay  - ";
        NumberFormat formatter = new DecimalFormat("00");
        long days = milliSecond / (24 * 60 * 60000);

        long hrs = (milliSecond / 3600000) % 24;
        long min = (milliSecond / 60000) % 60;


        long sec = (milliSecond / 1000) % 60;
        if (days > 0) {
            strOutput += formatter.format(days) + " Days " + formatter.format(hrs) + " hrs " + formatter.format(min) + " mins " + formatter.format(sec);
        } else if (hrs > 0) {
            strOutput += formatter.format(hrs) + " hrs " + formatter.format(min) + " mins " + formatter.format(sec);
        } else {
            strOutput += formatter.format(min) + " mins " + formatter.format(sec);
        }
        return strOutput;

    }

    /**
     * Same breakdown as the count-down version, with the "Stay " prefix.
     */
    public static String getTimeFromMilliSecondCountPlus(long milliSecond) {
        String strOutput = "Stay ";
        NumberFormat formatter = new DecimalFormat("00");
        long days = milliSecond / (24 * 60 * 60000);

        long hrs = (milliSecond / 3600000) % 24;
        long min = (milliSecond / 60000) % 60;


        long sec = (milliSecond / 1000) % 60;
        if (days > 0) {
            strOutput += formatter.format(days) + " Days " + formatter.format(hrs) + " hrs " + formatter.format(min) + " mins " + formatter.format(sec);
        } else if (hrs > 0) {
            strOutput += formatter.format(hrs) + " hrs " + formatter.format(min) + " mins " + formatter.format(sec);
        } else {
            strOutput += formatter.format(min) + " mins " + formatter.format(sec);
        }
        return strOutput;

    }

    /**
     * Picks the first ColorUtil drawable once the duration passes 30 whole minutes (any day or
     * hour counts), otherwise the second. For example, 30 min 59 s still gets the second, because
     * only 31 or more whole minutes trigger the first.
     */
    public static Drawable getTimeFromCountPlusBackGroundColor(long milliSecond) {

        NumberFormat formatter = new DecimalFormat("00");
        long days = milliSecond / (24 * 60 * 60000);

        long hrs = (milliSecond / 3600000) % 24;
        long min = (milliSecond / 60000) % 60;


        if ((days > 0) || (hrs > 0) || (min > 30)) {
            Drawable drawable = ColorUtil.getVTypeDrawable("#FF2700");
            return drawable;
        } else {
            Drawable drawable = ColorUtil.getVTypeDrawable("#009900");
            return drawable;
        }

    }


    /**
     * Stay length as days, hours and minutes without seconds, e.g. 3,900,000 ms gives "Stay
     * Time:01 hrs 05 mins". Zero or negative gives "Stay Time:00 sec".
     */
    public static String getTotalTimeStay(long milliSecond) {
        String strOutput = "";
        NumberFormat formatter = new DecimalFormat("00");
        if (milliSecond > 0) {
            long days = milliSecond / (24 * 60 * 60000);

            long hrs = (milliSecond / 3600000) % 24;
            long min = (milliSecond / 60000) % 60;


            strOutput += "Stay Time:";
            if (days > 0) {
                strOutput += formatter.format(days) + " Days : " + formatter.format(hrs) + " hrs " + formatter.format(min) + " mins";
            } else if (hrs > 0) {
                strOutput += formatter.format(hrs) + " hrs " + formatter.format(min) + " mins";
            } else {
                strOutput += formatter.format(min) + " mins";
            }
        } else {
            strOutput += "Stay Time:" + formatter.format(0) + " sec";

        }
        return strOutput;

    }

    /**
     * Parses with pattern, adds months and formats back; after a parse failure the addition starts
     * from now. Calendar clamps the day, so day 31 plus one month into a 30-day month gives day
     * 30.
     */
    public static String addMonths(String orderDate, String pattern, int months) {
        SimpleDateFormat sdf = getDateInstance(pattern);


        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(orderDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.MONTH, months);
        String output = sdf.format(new Date(c.getTimeInMillis()));
        return output;
    }


    /**
     * Expects three colon-separated parts, hour, minute and second, sets them on today's Calendar
     * and formats "h:mm a". When the input equals Constants.EMPTY_TIME, AM_PM is also set to AM.
     * Invalid text gives "".
     */
    public static String convertMidnight24TimeToAmPm(String inputTime) {

        if (TextUtils.isTextValid(inputTime)) {
            String arrInput[] = inputTime.split(Constants.COLON);
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, TextUtils.getIntegerValue(arrInput[0]));
            cal.set(Calendar.MINUTE, TextUtils.getIntegerValue(arrInput[1]));
            cal.set(Calendar.SECOND, TextUtils.getIntegerValue(arrInput[2]));
            if (TextUtils.areTwoStrEqIgnore(inputTime, Constants.EMPTY_TIME)) {
                cal.set(Calendar.AM_PM, Calendar.AM);

            }
            String strOut = DateFormat.format("h:mm a", cal.getTime()).toString();
            strOut = updateAmPm(strOut);
            return strOut;
        } else {
            return "";
        }
    }

    /**
     * True for valid text containing '/' that is not the date-only placeholder.
     */
    public static boolean isDateInDisplayFormat(String date) {

        return TextUtils.isTextValid(date) && !TextUtils.areTwoStrEqIgnore(date, EMPTY_SERVER_DATE) && date.contains("/");
    }

    /**
     * Reads "MMyyyy" month-year text; with no day field the parse lands on day 1, so the output is
     * that month's first day as "yyyy-MM-dd". Blank, placeholder or unparsable text gives "".
     */
    public static String getFormattedDateFromExpiry(String strDate) {
        String format = "MMyyyy";
        SimpleDateFormat sdfFrom = getDateInstance(format);
        String strOutput = "";
        strDate = TextUtils.getFormatText(strDate);
        if (isEmptyDate(strDate)) {
            return strOutput;
        }

        try {
            String strValStr = "";
            strValStr += strDate;
            if (isValidStr(strValStr)) {
                strOutput = (String) DateFormat.format("yyyy-MM-dd", sdfFrom.parse(strDate));
                strOutput = Util.updateForAMPM(strOutput);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }

        return strOutput;
    }

    /**
     * Fills the SlotDetailModel singleton with slot start times, but only when it holds no valid
     * data yet and the AppData check passes. Slots run from 08:00 up to but excluding 22:00,
     * stepping by timeSlot minutes; e.g. "30" adds 08:00, 08:30 through 21:30, 28 slots. An
     * exception stops slot creation and is ignored.
     */
    public static void populateTimeSlot(String timeSlot) {
        if (!SlotDetailModel.getInstance().isValidData()) {
            if (AppData.getInstance().isOakMed()) {
                try {
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    Date startDate = df.parse("08:00");
                    long startTime = startDate.getTime();

                    Date endDate = df.parse("22:00");
                    long endTime = endDate.getTime();


                    // Both bounds parse onto the same base day, so their millisecond gap is the
                    // 14-hour window being stepped through.
                    while (startTime < endTime) {
                        final String currentTime = (String) DateFormat.format("HH:mm", new Date(startTime));
                        Logger.log("Hour Slot --->" + currentTime);
                        startTime += TextUtils.getIntegerValue(timeSlot) * 60 * 1000;
                        SlotDetailModel.getInstance().addSlot(timeSlot, currentTime);
                    }
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * Reads Constants.TIME_FORMAT_SERVER_WO_SPACE and renders "hh:mm a", whose hour is zero-padded
     * to two digits.
     */
    public static String convertTimeAMPM(String time) {
        return convertTimeFormat(Constants.TIME_FORMAT_SERVER_WO_SPACE, "hh:mm a", time);
    }

    /**
     * Parses both values as "yyyy-MM-dd HH:mm:ss". With both present it returns endDate minus
     * startDate in milliseconds. With one present it returns that value's epoch millis. With
     * neither it returns 0. Unlike the other helpers, a ParseException is rethrown wrapped in
     * RuntimeException.
     */
    public static long printDifference(String startDate, String endDate) {
        SimpleDateFormat sdf = DateTimeUtil.getDateInstance("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = TextUtils.isTextValid(startDate) ? sdf.parse(startDate) : null;
            Date d2 = TextUtils.isTextValid(endDate) ? sdf.parse(endDate) : null;

            long time = ((d1 != null && d2 != null) ? (d2.getTime() - d1.getTime()) : (d1 != null) ? (d1.getTime()) : ((d2 != null) ? (d2.getTime()) : 0));

            Logger.log("check date time difference" + time);
            return time;

        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

    }

    public static boolean isServerDate(String orderDate) {
        return false;
    }
}

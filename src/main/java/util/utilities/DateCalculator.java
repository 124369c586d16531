/*
 * Computes the span between two calendar dates both as a years-months-days breakdown and as a
 * total day count, and formats the breakdown as text. calculateDuration puts the dates in order
 * and takes the total from the difference of two gregorianDays values. It builds the breakdown by
 * borrowing months and years when fields go negative. getConsentDuration feeds it two date strings
 * through DateTimeUtil and Calendar and joins the non-zero parts.
 */
package util.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateCalculator {

    /**
     * Broken-down duration fields; totalDay holds the whole span in days, independent of these
     * three.
     */
    private final int year;
    private final int month;
    private final int day;
    private final int totalDay;

    public DateCalculator(int year, int month, int day, int totalDay) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.totalDay = totalDay;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getTotalDay() {
        return totalDay;
    }

    /**
     * Leap years follow only year % 4, so 1900 yields 29 for February. Any month value not listed,
     * including 0, returns 30.
     */
    public static int MonthsToDays(int month, int year) {
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        }
        if (month == 2) {
            if (year % 4 == 0) return 29;
            return 28;
        } else {
            return 30;
        }
    }

    /**
     * Example: 15 Jan 2023 to 10 Mar 2023 gives month 2 and day -5. A month is borrowed using
     * February's 28 days, yielding 0 years, 1 month, 23 days and a total of 54 days.
     */
    public static DateCalculator calculateDuration(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear) {
        String startDate = startDay + " " + startMonth + " " + startYear;
        String endDate = endDay + " " + endMonth + " " + endYear;
        int duration_year_month_day = 0;
        int duration_total_days;
        int duration_month;
        int duration_year;
        int duration_day;
        Date stDate, enDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM yyyy");
        try {
            stDate = simpleDateFormat.parse(startDate);
            enDate = simpleDateFormat.parse(endDate);
            // Swapping makes start the earlier date so the total day count comes out non-negative;
            // duration_total_days and duration_year_month_day double as swap temporaries. If
            // parsing throws, the order is left as given.
            if (stDate.getTime() > enDate.getTime()) {
                duration_total_days = startDay;
                startDay = endDay;
                endDay = duration_total_days;
                duration_year_month_day = startMonth;
                startMonth = endMonth;
                endMonth = duration_year_month_day;
                duration_year_month_day = startYear;
                startYear = endYear;
                endYear = duration_year_month_day;
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        duration_total_days = (gregorianDays(endYear, endMonth, endDay) - gregorianDays(startYear, startMonth, startDay));
        duration_year = endYear - startYear;
        duration_month = endMonth - startMonth;
        if (duration_month < 0) {
            duration_year--;
            duration_month = duration_month + 12;
        }
        duration_day = endDay - startDay;
        // When days go negative, a month is borrowed and the day count is topped up with the
        // length of the month before endMonth.
        if (duration_day < 0) {
            if (duration_month > 0) {
                duration_month--;
                endMonth--;
                duration_year_month_day = MonthsToDays(endMonth, endYear);
            } else {
                duration_year--;
                duration_month = 11;
                endMonth--;
                duration_year_month_day = MonthsToDays(endMonth, endYear);
            }
            duration_day = duration_day + duration_year_month_day;
        }
        return new DateCalculator(duration_year, duration_month, duration_day, duration_total_days);
    }


    /**
     * Counts days from a fixed origin with March as month 0 (f: Mar 0 … Jan 10, Feb 11), so the
     * leap day falls at the end of the counting year. g moves January and February back one year,
     * and (306f + 5) / 10 gives the days before the month, e.g. April: (306 + 5) / 10 = 31. Only
     * differences of results are used.
     */
    private static int gregorianDays(int y, int m, int d) {
        int f, g, h;
        f = ((m + 9) % 12);
        g = (y - (f / 10));
        h = (365 * g + (g / 4) - (g / 100) + (g / 400) + (((f * 306) + 5) / 10) + (d - 1));
        return h;
    }

    public static String getConsentDuration(String effectiveDateString, String expiryDateString) {
        String consentDuration = "";
        Date effectiveDate = DateTimeUtil.getFormattedDate(effectiveDateString, false);
        Date expiryDate = DateTimeUtil.getFormattedDate(expiryDateString, false);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(effectiveDate);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(expiryDate);
        // Calendar.MONTH is zero-based, hence the +1 on both months. The +1 on the expiry day
        // counts that day itself, e.g. 1 Jan to 31 Jan 2023 becomes a day difference of 32 - 1 =
        // 31, giving "31 Days".
        DateCalculator dateCalculator = DateCalculator.calculateDuration(calendar1.get(Calendar.DATE), calendar1.get(Calendar.MONTH) + 1, calendar1.get(Calendar.YEAR), calendar2.get(Calendar.DATE) + 1, calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.YEAR));
        // Years and months are joined with ", " and days with " & ", e.g. "1 Year, 2 Months & 3
        // Days"; if all parts are zero the result is an empty string.
        if (dateCalculator.getYear() > 0)
            consentDuration = getFormattedDuration(dateCalculator.getYear(), "Years");
        if (dateCalculator.getMonth() > 0)
            if (!consentDuration.isEmpty())
                consentDuration += (", " + getFormattedDuration(dateCalculator.getMonth(), "Months"));
            else
                consentDuration = getFormattedDuration(dateCalculator.getMonth(), "Months");
        if (dateCalculator.getDay() > 0)
            if (!consentDuration.isEmpty())
                consentDuration += (" & " + getFormattedDuration(dateCalculator.getDay(), "Days"));
            else
                consentDuration = getFormattedDuration(dateCalculator.getDay(), "Days");
        return consentDuration;
    }

    /**
     * A count of exactly 1 drops the last character for the singular, e.g. "Months" becomes "1
     * Month"; 0 and other counts keep the plural.
     */
    private static String getFormattedDuration(int count, String text) {
        String duration;
        if (count == 1)
            duration = count + " " + text.substring(0, (text.length() - 1));
        else
            duration = count + " " + text;
        return duration;
    }
}

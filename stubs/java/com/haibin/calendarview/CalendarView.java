// Stand-in for the CalendarView library (com.haibin.calendarview): a month calendar with a weekday bar and a pager of
// months. A tap selects a day; days given to setSchemeDate are marked with their schemes.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, since it has no date range, unlike the
         * library, which calls it when a tapped day lies outside the range set on the view.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final MonthViewPager mMonthViewPager;
    private final Calendar mCurrentDate;
    Calendar mSelectedCalendar;
    private Map<String, Calendar> mSchemeDates = new HashMap<>();
    private OnCalendarSelectListener mOnCalendarSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mCurrentDate = createDay(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH), true);
        mSelectedCalendar = mCurrentDate;
        LinearLayout weekBar = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView label = new TextView(context);
            label.setText(weekdays[i]);
            label.setGravity(Gravity.CENTER);
            weekBar.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMonthViewPager = new MonthViewPager(context, this);
        mMonthViewPager.setId(generateViewId());
        addView(mMonthViewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (6 * 48 * getResources().getDisplayMetrics().density)));
        mMonthViewPager.setCurrentItem(MonthViewPager.positionOf(mCurrentDate.getYear(), mCurrentDate.getMonth()), false);
    }

    Calendar createDay(int year, int month, int day, boolean inShownMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setCurrentMonth(inShownMonth);
        calendar.setCurrentDay(mCurrentDate == null || calendar.equals(mCurrentDate));
        applyScheme(calendar);
        return calendar;
    }

    void applyScheme(Calendar calendar) {
        Calendar scheme = mSchemeDates.get(calendar.toString());
        calendar.setSchemes(scheme == null ? null : new java.util.ArrayList<>(scheme.getSchemes()));
    }

    void onDayClick(Calendar calendar) {
        select(calendar, true);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelectedCalendar = calendar;
        int position = MonthViewPager.positionOf(calendar.getYear(), calendar.getMonth());
        if (mMonthViewPager.getCurrentItem() != position) {
            mMonthViewPager.setCurrentItem(position, false);
        }
        mMonthViewPager.refresh();
        if (mOnCalendarSelectListener != null) {
            mOnCalendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    public int getCurYear() {
        return mCurrentDate.getYear();
    }

    public int getCurMonth() {
        return mCurrentDate.getMonth();
    }

    public int getCurDay() {
        return mCurrentDate.getDay();
    }

    public MonthViewPager getMonthViewPager() {
        return mMonthViewPager;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mOnCalendarSelectListener = listener;
    }

    /** Shows today's month and selects today. */
    public void scrollToCurrent() {
        select(mCurrentDate, false);
    }

    public Calendar getSelectedCalendar() {
        return mSelectedCalendar;
    }

    /** Shows the day's month and selects the day (month 1 to 12), as a select that is no click. */
    public void scrollToCalendar(int year, int month, int day) {
        select(createDay(year, month, day, true), false);
    }

    /** Shows the month before the one on screen. */
    public void scrollToPre() {
        mMonthViewPager.setCurrentItem(mMonthViewPager.getCurrentItem() - 1, true);
    }

    /** Shows the month after the one on screen. */
    public void scrollToNext() {
        mMonthViewPager.setCurrentItem(mMonthViewPager.getCurrentItem() + 1, true);
    }

    /** Marks the days of the map (keyed by Calendar.toString()) with their schemes; other days lose theirs. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        mMonthViewPager.refresh();
    }
}

// Stand-in for the CalendarView library (com.haibin.calendarview, the fork with setOnMonthChangeListener): the
// pager of month pages inside a CalendarView, each page six WeekView rows.
package com.haibin.calendarview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Each pager position maps to one month, counted from January 1971. Each page builds six WeekView
 * rows of seven days, starting on the Sunday on or before the 1st, and a page change reports that
 * month's 1st to the listener. In this stub the range is fixed at 1971 through 2099 and weeks
 * always start on Sunday, unlike the library, where the year range and the first day of the week
 * can be set.
 */
public class MonthViewPager extends ViewPager {

    /** The first month shown: January of this year. */
    static final int MIN_YEAR = 1971;
    static final int MONTH_COUNT = (2100 - MIN_YEAR) * 12;

    public interface OnMonthChangeListener {
        /** Gets the first day of the month now shown. */
        void onMonthChange(Calendar calendar);
    }

    private final CalendarView mCalendarView;
    private OnMonthChangeListener mOnMonthChangeListener;

    MonthViewPager(Context context, CalendarView calendarView) {
        super(context);
        mCalendarView = calendarView;
        setAdapter(new MonthAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mOnMonthChangeListener != null) {
                    mOnMonthChangeListener.onMonthChange(mCalendarView.createDay(yearOf(position), monthOf(position), 1, true));
                }
            }
        });
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }

    static int positionOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    static int yearOf(int position) {
        return MIN_YEAR + position / 12;
    }

    static int monthOf(int position) {
        return position % 12 + 1;
    }

    /** Redraws the pages on screen, after the selection or the scheme dates changed. */
    void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup page = (ViewGroup) getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                WeekView week = (WeekView) page.getChildAt(j);
                for (Calendar day : week.mItems) {
                    mCalendarView.applyScheme(day);
                }
                week.invalidate();
            }
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int year = yearOf(position);
            int month = monthOf(position);
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.clear();
            day.set(year, month - 1, 1);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < 6; row++) {
                WeekView week = new WeekView(container.getContext());
                week.mCalendarView = mCalendarView;
                for (int col = 0; col < 7; col++) {
                    int dayMonth = day.get(java.util.Calendar.MONTH) + 1;
                    week.mItems.add(mCalendarView.createDay(day.get(java.util.Calendar.YEAR), dayMonth,
                            day.get(java.util.Calendar.DAY_OF_MONTH), dayMonth == month));
                    day.add(java.util.Calendar.DAY_OF_MONTH, 1);
                }
                page.addView(week);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}

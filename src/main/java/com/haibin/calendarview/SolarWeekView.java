/*
 * Draws a week row of calendar days in which the selected day is a filled circle and a day with
 * schemes is an outlined white ring carrying three small coloured dots. onPreviewHook sets the
 * shared ring radius before any cell is drawn, and both onDrawSelected and onDrawScheme use it, so
 * the filled circle and the ring match in size. onDrawText then draws the day number, choosing the
 * paint from the selected, scheme and current-day state.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * 仿阳历的周视图以显示标志
 * 实际适用自定义的WeekView
 */
public class SolarWeekView extends WeekView {

    /**
     * 选中圆点半径
     */
    private int mRadius;

    /**
     * Shares one paint across the three scheme dots; its colour is reset before each dot is drawn.
     */
    private Paint mPointPaint = new Paint();

    /**
     * 小圆半径
     */
    private int mPointRadius;

    public SolarWeekView(Context context) {
        super(context);
        //圆点画笔
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        // 构造函数初始化的时候就把圆环画笔的对象给准备好
        mSchemePaint.setStyle(Paint.Style.STROKE);
        mSchemePaint.setStrokeWidth(dipToPx(context, 1.2f));
        mSchemePaint.setColor(Color.WHITE);

        mPointRadius = dipToPx(context, 3.6f);
        mPointPaint.setColor(Color.RED);
    }




    @Override
    protected void onPreviewHook() {
        // Integer division happens before doubling, so the radius is two fifths of the smaller
        // cell side rounded down in steps of 2: min 100 gives 100/5*2 = 40, and min 72 gives 14*2
        // = 28.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // x+mItemWidth/2 代表每一个item的中心点， mItemHeight/2 代表圆点位于高度的一半
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // The ring uses mSchemePaint, which the constructor set to a 1.2 dip white stroke, so only
        // the outline is drawn.
        canvas.drawCircle(cx, cy, mRadius, mSchemePaint);

        // Reads indexes 0, 1 and 2, so a scheme day needs at least three schemes here or get
        // throws.
        List<Calendar.Scheme> schemes = calendar.getSchemes();
        // 三个小圆点分别位于圆环上 -10°、-140° 和 100° 处
        mPointPaint.setColor(schemes.get(0).getShcemeColor());
        double angle = 10 * Math.PI / 180;
        // The canvas y axis points down, so the negated angle gives a negative sine and places
        // this dot slightly above the horizontal line on the right.
        int pointX = (int) (mRadius * Math.cos(-angle) + cx);
        int pointY = (int) (mRadius * Math.sin(-angle) + cy);
        canvas.drawCircle(pointX, pointY, mPointRadius, mPointPaint);
        mPointPaint.setColor(schemes.get(1).getShcemeColor());
        angle = 140 * Math.PI / 180;
        pointX = (int) (mRadius * Math.cos(-angle) + cx);
        pointY = (int) (mRadius * Math.sin(-angle) + cy);
        canvas.drawCircle(pointX, pointY, mPointRadius, mPointPaint);
        mPointPaint.setColor(schemes.get(2).getShcemeColor());
        angle = 100 * Math.PI / 180;
        // Here the angle is not negated, so the positive sine puts this dot below the centre, a
        // little left of straight down.
        pointX = (int) (mRadius * Math.cos(angle) + cx);
        pointY = (int) (mRadius * Math.sin(angle) + cy);
        canvas.drawCircle(pointX, pointY, mPointRadius, mPointPaint);



    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // The local copy shadows the field and holds the baseline shared by the three drawText
        // calls.
        float mTextBaseLine = this.mTextBaseLine;
        int cx = x + mItemWidth / 2;

        if(isSelected){
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine, mSelectTextPaint);
        }else if(hasScheme){
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }
    }



    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 3.6 dip
        // gives 7.2 + 0.5 = 7.7, so 7 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}

// Stand-in for com.wx.wheelview.widget.WheelView: a list three rows high that the user scrolls like a wheel; it
// settles with one item in the middle row, which is the selected one, styled apart and reported to the listener.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    /**
     * Only Holo is defined in this stub, while the library's Skin also has Common and None;
     * leaving the skin null here draws no lines.
     */
    public enum Skin {
        /** Two thin lines mark the middle row. */
        Holo
    }

    /** Text colours and sizes (sp) of the selected row and the others; -1 keeps the default. */
    public static class WheelViewStyle {
        /**
         * This stub's style has only these four text fields; the library's WheelViewStyle also
         * holds background and Holo border colours and text alpha and zoom, which are absent here.
         */
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /**
     * This stub always shows three rows, while the library lets setWheelSize change how many rows
     * are visible.
     */
    private static final int VISIBLE_ROWS = 3;

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private OnWheelItemSelectedListener<T> listener;
    private int selected;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        // This stub draws the Holo lines in this fixed colour and width instead of taking a border
        // colour from the style.
        linePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE) settle();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                styleRows();
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        adapter.setData(data);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        styleRows();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** Puts the item at the data index in the middle row. */
    @Override
    public void setSelection(int index) {
        selected = index;
        super.setSelection(index);
        post(this::styleRows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int row = Math.round(48 * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(row * VISIBLE_ROWS, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            float row = getHeight() / (float) VISIBLE_ROWS;
            canvas.drawLine(0, row, getWidth(), row, linePaint);
            canvas.drawLine(0, 2 * row, getWidth(), 2 * row, linePaint);
        }
    }

    /** Snaps the nearest item into the middle row and reports it. */
    private void settle() {
        View top = getChildAt(0);
        if (top == null || adapter == null || adapter.getDataCount() == 0) return;
        int first = getFirstVisiblePosition();
        if (-top.getTop() > top.getHeight() / 2) first++;
        int index = Math.max(0, Math.min(adapter.getDataCount() - 1, first));
        if (top.getTop() != 0 || first != getFirstVisiblePosition()) smoothScrollToPositionFromTop(index, 0);
        if (index != selected) {
            selected = index;
            if (listener != null) listener.onItemSelected(index, adapter.getData(index));
        }
        styleRows();
    }

    private void styleRows() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof TextView)) continue;
            TextView row = (TextView) getChildAt(i);
            boolean middle = getFirstVisiblePosition() + i - ArrayWheelAdapter.PADDING_ROWS == selected;
            int color = middle ? style.selectedTextColor : style.textColor;
            int size = middle ? style.selectedTextSize : style.textSize;
            if (color != -1) row.setTextColor(color);
            if (size != -1) row.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}

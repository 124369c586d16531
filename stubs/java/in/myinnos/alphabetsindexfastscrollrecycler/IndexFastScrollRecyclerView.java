// Stand-in for in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView: a RecyclerView with an index
// bar down its right edge listing the sections of its adapter (when the adapter is a SectionIndexer). Touching a
// section in the bar scrolls the list to that section's first row.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private int textColor = Color.WHITE;
    private int highlightColor = Color.BLACK;
    private float barAlpha = 0.6f;
    private int touchedSection = -1;
    private boolean barVisible = true;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        // This stub reads none of the view's XML attributes and fixes the bar width and text size
        // in code, unlike the library, which takes its index bar settings from layout attributes.
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    /** The section letters' colour, as a colour resource. */
    public void setIndexBarTextColor(int colorRes) {
        textColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /** The colour of the section being touched, as a colour resource. */
    public void setIndexbarHighLightTextColor(int colorRes) {
        highlightColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    /** How opaque the bar's dark background is, 0 to 1. */
    public void setIndexBarTransparentValue(float alpha) {
        barAlpha = alpha;
        invalidate();
    }

    /** Shows or hides the index bar; a hidden bar takes no touches. */
    public void setIndexBarVisibility(boolean visible) {
        barVisible = visible;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) return;
        float left = getWidth() - barWidth;
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(Math.round(255 * barAlpha));
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        float rowHeight = getHeight() / (float) sections.length;
        for (int i = 0; i < sections.length; i++) {
            textPaint.setColor(i == touchedSection ? highlightColor : textColor);
            canvas.drawText(String.valueOf(sections[i]), left + barWidth / 2,
                    rowHeight * i + rowHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && e.getX() >= getWidth() - barWidth
                && sections().length > 0) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        boolean inBar = e.getX() >= getWidth() - barWidth;
        if (sections.length > 0 && (inBar || touchedSection >= 0)) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchedSection = -1;
            } else {
                // Touching a section here only highlights it and scrolls, unlike the library,
                // which can also show a large preview of the touched section.
                int section = (int) (e.getY() / getHeight() * sections.length);
                touchedSection = Math.max(0, Math.min(sections.length - 1, section));
                int position = ((SectionIndexer) getAdapter()).getPositionForSection(touchedSection);
                if (getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
                } else {
                    scrollToPosition(position);
                }
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(e);
    }

    private Object[] sections() {
        if (!barVisible) return new Object[0];
        Object[] sections = getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections()
                : null;
        return sections == null ? new Object[0] : sections;
    }
}

/*
 * Draws one flat bar per wizard page in a single row. Pages before the current one, the current
 * page, and the pages after it each get their own paint. The height is fixed at 4dp plus padding.
 * Tabs either use a set width or share the inner width evenly with 4dp gaps between them.
 */
package fragments.HnP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of one tab per wizard page: pages already passed, the current page and the pages still to
 * come each get their own colour.
 */
public class StepPagerStrip extends View {

    /**
     * Both values are in dp and are multiplied by the screen density when drawing.
     */
    private static final int TAB_HEIGHT_DP = 4;
    private static final int TAB_SPACING_DP = 4;

    private final Paint mPrevPaint = new Paint();
    private final Paint mCurrentPaint = new Paint();
    private final Paint mNextPaint = new Paint();
    private final float mDensity;
    /**
     * mPageCount and mCurrentPage are not checked against each other. A current page at or beyond
     * the count paints every tab in the past colour.
     */
    private int mPageCount;
    private int mCurrentPage;
    private float mTabWidth;

    public StepPagerStrip(Context context) {
        this(context, null);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The density is read once here, so spacing and height follow the display the view was
        // created on.
        mDensity = context.getResources().getDisplayMetrics().density;
        mPrevPaint.setColor(Color.rgb(0x80, 0xCB, 0xC4));
        mCurrentPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
        mNextPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
        requestLayout();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    /**
     * Width of one tab in pixels; 0 or less spreads the tabs over the whole width.
     */
    public void setTabWidth(float tabWidth) {
        mTabWidth = tabWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2.0 with no padding, 4dp rounds to 8 pixels of height.
        int height = getPaddingTop() + getPaddingBottom() + Math.round(TAB_HEIGHT_DP * mDensity);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing for zero or negative counts, which also keeps the division below from
        // using 0.
        if (mPageCount <= 0) {
            return;
        }
        float spacing = TAB_SPACING_DP * mDensity;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, with 300 pixels inner width, 4 pages and density 1, spacing is 4 and each
        // tab is (300 − 12) / 4 = 72.
        float tabWidth = mTabWidth > 0 ? mTabWidth : (width - spacing * (mPageCount - 1)) / mPageCount;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        for (int i = 0; i < mPageCount; i++) {
            // A tab is drawn in the past colour below the current index, the current colour at it,
            // and the next colour above it.
            Paint paint = i < mCurrentPage ? mPrevPaint : (i == mCurrentPage ? mCurrentPaint : mNextPaint);
            canvas.drawRect(left, top, left + tabWidth, bottom, paint);
            left += tabWidth + spacing;
        }
    }
}

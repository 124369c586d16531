/*
 * Draws a run of text as a rounded-corner tag. getSize reports the tag width as the measured text
 * plus horizontal padding on both sides. draw fills a rounded rectangle of that width and then
 * paints the text inside it. Both measure with a copy of the given paint set to this span's own
 * text size, so the reserved width matches what is drawn. All sizes are converted from dp in the
 * constructor and are larger when is_issue is true.
 */
package communication.util.mentions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Util;

public class RoundedBackgroundSpanNew extends ReplacementSpan {

    private final int PADDING_X;
    private final float PADDING_Y;
    private final float mTextSize;
    /**
     * Static, so each new instance overwrites the value shared by all instances.
     */
    private static float MAGIC_NUMBER;
    private final float TEXT_HEIGHT_WRAPPING;
    private int mBackgroundColor;
    private int mTextColor;

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public RoundedBackgroundSpanNew(Context context, boolean is_issue) {

        mBackgroundColor = ColorUtil.getColor(context, R.color.mention_bg_color);
        mTextColor = ColorUtil.getBColor(context);
        // With is_issue the padding is 10 dp and the text 17 dp; otherwise 7 dp and 14 dp.
        PADDING_X = Util.dpToPx(context, is_issue ? 10 : 7);
        PADDING_Y = Util.dpToPx(context, 1);
        mTextSize = Util.dpToPx(context, is_issue ? 17 : 14);
        MAGIC_NUMBER = Util.dpToPx(context, 2);
        TEXT_HEIGHT_WRAPPING = Util.dpToPx(context, 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // background
        Paint newPaint = new Paint(paint);
        newPaint.setTextSize(mTextSize);

        newPaint.setColor(mBackgroundColor);
        float startFrom = top + TEXT_HEIGHT_WRAPPING;
        // The bottom sits wrapping + padding + text size + padding + wrapping below top; the
        // rectangle itself starts at top.
        float endAt = startFrom + PADDING_Y + mTextSize + PADDING_Y + TEXT_HEIGHT_WRAPPING; // to give some space between text-mentions
        float rectF = getTagWidth(charSequence, start, end, newPaint) + x;
        RectF rect = new RectF(x, top, rectF, endAt);
        // The corner radius is a fixed 25 px and is not scaled for density.
        canvas.drawRoundRect(rect, 25, 25, newPaint);

        //text
        newPaint.setColor(mTextColor);
        // The baseline is lifted from the rectangle bottom by padding, wrapping and MAGIC_NUMBER.
        canvas.drawText(charSequence, start, end, x + PADDING_X, endAt - PADDING_Y - TEXT_HEIGHT_WRAPPING - MAGIC_NUMBER, newPaint);
    }

    private int getTagWidth(CharSequence size, int start, int end, Paint paint) {
        // For example, 7 dp at density 2 gives 14 px per side, and 50 px of text yields 14 + 50 +
        // 14 = 78.
        return Math.round(PADDING_X + paint.measureText(size.subSequence(start, end).toString()) + PADDING_X);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metrics) {
        Paint newPaint = new Paint(paint);
        newPaint.setTextSize(mTextSize);
        // The metrics are left untouched, so the line height comes from the original paint.
        return getTagWidth(text, start, end, newPaint);
    }
}

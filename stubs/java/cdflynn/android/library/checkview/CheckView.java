// Stand-in for cdflynn.android.library.checkview.CheckView: a circle in which a check mark draws itself when check()
// is called.
package cdflynn.android.library.checkview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * check() animates progress from 0 to 1 over 500 ms; each frame draws the ring swept 360 ×
 * progress degrees from the top and that share of the check path's length, and nothing shows while
 * progress is 0.
 */
public class CheckView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path check = new Path();
    private final Path drawn = new Path();
    private float progress;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    /** Draws the circle and the check mark, animated. */
    public void check() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** 64dp where the layout leaves the size open. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress == 0f) return;
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2;
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * progress, false, paint);
        check.reset();
        check.moveTo(cx - r * 0.45f, cy);
        check.lineTo(cx - r * 0.1f, cy + r * 0.35f);
        check.lineTo(cx + r * 0.45f, cy - r * 0.3f);
        PathMeasure measure = new PathMeasure(check, false);
        drawn.reset();
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}

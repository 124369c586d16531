/*
 * A ProgressBar with a black textPaint. Built from XML attributes, it starts with max 30, progress
 * 12 and secondary progress 20. The context-only constructor leaves the progress defaults.
 */
package util.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TwoColorProgressBar extends ProgressBar {

	private Paint textPaint = new Paint();

	public TwoColorProgressBar(Context context) {
		super(context);
		textPaint.setColor(Color.BLACK);
	}

	public TwoColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		this.setMax(30);
		this.setProgress(12);
		this.setSecondaryProgress(20);
	}

}

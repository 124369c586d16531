package fragments.scribe.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Chronometer that keeps its time over stop and start, so a paused recording resumes counting
 * from where it stopped; reset goes back to zero.
 */
public class PausableChronometer extends Chronometer {

    private long mElapsedWhenStopped;
    private boolean mIsRunning;

    public PausableChronometer(Context context) {
        super(context);
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        if (!mIsRunning) {
            setBase(SystemClock.elapsedRealtime() - mElapsedWhenStopped);
            mIsRunning = true;
        }
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (mIsRunning) {
            mElapsedWhenStopped = SystemClock.elapsedRealtime() - getBase();
            mIsRunning = false;
        }
    }

    public void reset() {
        super.stop();
        mIsRunning = false;
        mElapsedWhenStopped = 0;
        setBase(SystemClock.elapsedRealtime());
    }
}

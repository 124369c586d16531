/*
 * Tracks whether any activity of the app is resumed, registering itself once for activity
 * lifecycle callbacks inside get, so get must be called before the state means anything. Going to
 * the background is debounced: each pause schedules a check on the main thread half a second
 * later, and a resume within that time removes it. Listeners are called only when the state
 * actually flips, so moving from one activity to another, a pause followed quickly by a resume,
 * produces no callbacks.
 */
package util.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has an activity on screen, and tells its listeners when the app goes to
 * the background (no activity resumed for half a second) or comes back.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static final long CHECK_DELAY = 500;
    private static Foreground sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mForeground;
    /**
     * Starts true so the app counts as paused until the first resume arrives.
     */
    private boolean mPaused = true;
    /**
     * The pending background check, kept so that a later pause or resume can remove it before it
     * runs.
     */
    private Runnable mCheck;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static Foreground get(Context context) {
        if (sInstance == null) {
            sInstance = new Foreground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isBackground() {
        return !mForeground;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Only a switch out of the background fires onBecameForeground; a resume right after
        // another activity's pause finds mForeground still true and stays quiet.
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mHandler.postDelayed(mCheck = () -> {
            if (mForeground && mPaused) {
                mForeground = false;
                for (Listener listener : mListeners) {
                    listener.onBecameBackground();
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

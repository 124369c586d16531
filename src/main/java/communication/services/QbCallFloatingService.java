/*
 * Shows a draggable floating call icon, with a call-time label, as a system overlay window.
 * onCreate builds a vertical layout with the icon above the time text, places it at the position
 * saved in preferences and attaches touch and click listeners; every move saves the new position
 * back. A click opens MainActivity with the call-in-progress action when the app is in the
 * background, then stops the service, and onDestroy removes the overlay. setCallTime updates the
 * label on the UI thread only while MainActivity is the current activity.
 */
package communication.services;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import communication.gcm.NotificationHelper;
import communication.interfaces.CallTimeListener;

import org.evsarix.carecinch.R;

import util.utilities.Foreground;
import util.utilities.Logger;

public class QbCallFloatingService extends Service implements CallTimeListener {

    //notification ID for foreground service
    public static int ID_NOTIFICATION = 2018;
    /**
     * Set to the newest instance in onCreate and never cleared by this class, so it can still
     * point at a destroyed service.
     */
    public static QbCallFloatingService sQbCallFloatingService;
    /**
     * Width and height of the overlay window in pixels, passed straight to
     * WindowManager.LayoutParams.
     */
    private static final int BOX_SIZE = 220;
    private LinearLayout mCallingParentLayout;
    private WindowManager windowManager;
    private TextView mCallTimeTV;
    private ImageView callingHeadImgV;
    /**
     * Written on each ACTION_DOWN and read on the next down and on ACTION_UP to time taps and
     * presses.
     */
    long lastPressTime;
    boolean mHasDoubleClicked = false;
    boolean mHasDragged = false;

    //Boolean enable disable floating icon
    private Boolean _enable = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sQbCallFloatingService = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Create Calling view
        // Add a linear layout with listener
        mCallingParentLayout = new LinearLayout(this);
        mCallingParentLayout.setOrientation(LinearLayout.VERTICAL);

        //Create a image icon and set in linear layout 1st line
        callingHeadImgV = new ImageView(this);

        // Add text view for call time duration
        mCallTimeTV = new TextView(this);
        // TextView.setTextSize with a plain number uses sp units, so the label scales with the
        // user's font setting.
        mCallTimeTV.setTextSize(10);
        mCallTimeTV.setGravity(Gravity.CENTER);
        mCallTimeTV.setBackgroundColor(getResources().getColor(R.color.dGray));
        mCallTimeTV.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.white));
        mCallTimeTV.setPadding(5, 5, 5, 5);

        // Add calling image
        callingHeadImgV.setImageResource(R.drawable.voice_call_normal);

        // Overlay window parameters
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                BOX_SIZE,
                BOX_SIZE,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);


        params.gravity = Gravity.RIGHT;
        // x and y come from preferences, the same values the move handler saves, so the icon
        // reopens where it was last dragged.
        params.x = DocToMeApplication.imAppPrefs.getFloatingIconX();
        params.y = DocToMeApplication.imAppPrefs.getFloatingIconY();
        try {
            // This blocks the thread running onCreate for half a second before the view is added;
            // an interrupt is only logged, and setup continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }

        mCallingParentLayout.setBackgroundResource(R.drawable.calling_dialog_bg);

        // The weight of 1 lets the icon take the height left above the time label.
        LinearLayout.LayoutParams callParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        callParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        callingHeadImgV.setLayoutParams(callParams);
        mCallingParentLayout.addView(callingHeadImgV);
        LinearLayout.LayoutParams callTmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        callTmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mCallTimeTV.setLayoutParams(callTmParams);
        mCallingParentLayout.addView(mCallTimeTV);

        // The view is shown before the listeners are attached; any touches in between are not
        // handled.
        windowManager.addView(mCallingParentLayout, params);
        try {
            mCallingParentLayout.setOnTouchListener(new View.OnTouchListener() {
                // paramsF is the same object passed to addView, so changing its x and y moves the
                // live window on updateViewLayout.
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            //store double click time
                            long pressTime = System.currentTimeMillis();
                            // Example: a down at 1000 ms after one at 800 ms is 200 ms apart, at
                            // most 300, so it counts as a double click; after one at 500 ms it
                            // does not.
                            if (pressTime - lastPressTime <= 300) {
                                mHasDoubleClicked = true;
                            } else {
                                mHasDoubleClicked = false;
                            }
                            lastPressTime = pressTime;

                            //get the current position of the view
                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            //get the touch position
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            long releaseTime = System.currentTimeMillis();
                            // Measured from this gesture's own down time: a release at 1250 ms
                            // after a down at 1000 ms is 250 ms, so it counts as dragged, while
                            // 150 ms does not. Only time is checked, not distance moved.
                            if (releaseTime - lastPressTime >= 200) {
                                //if longer than 200 ms, then dragged
                                mHasDragged = true;
                            } else {
                                mHasDragged = false;
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // calculate the new position of the view

                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                            // save the new position
                            DocToMeApplication.imAppPrefs.saveFloatingIconPosition(paramsF.x, paramsF.y);

                            // update the layout with new X , Y coordinate
                            windowManager.updateViewLayout(mCallingParentLayout, paramsF);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs and the click listener can fire on release.
                    return false;
                }
            });
        } catch (Exception ex) {

        }
        mCallingParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                // Without a context nothing can be launched, so the service just stops itself.
                if (context == null) {
                    stopSelf();
                    Logger.log("callingHeadImgV with null reference");
                    return;
                }

                /*Display return to call screen until user stops call*/
                if (Foreground.get(context).isBackground()) {

                    //Code comes here is user is not on the app
                    Intent intent = new Intent(QbCallFloatingService.this.getApplicationContext(), MainActivity.class)
                            .setAction(NotificationHelper.QB_CALL_IN_PROGRESS)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);

                    QbCallFloatingService.this.getApplicationContext().startActivity(intent);
                } else {
                    //Code comes here if user is on the app
                    DocToMeApplication application = (DocToMeApplication) context;
                    Activity currentActivity = application.getCurrentActivity();
                    if (currentActivity != null) {
                        if (currentActivity instanceof MainActivity) {

                        } else {

                        }
                    }
                }
                // Every click that passes the null check stops the service, and onDestroy then
                // removes the overlay.
                stopSelf();
                _enable = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay is removed only if onCreate got as far as building the layout.
        if (mCallingParentLayout != null) windowManager.removeView(mCallingParentLayout);
    }

    @Override
    public void setCallTime(final String time) {
        Context context = getApplicationContext();
        if (context == null) return;

        DocToMeApplication application = (DocToMeApplication) context;
        Activity activity = application.getCurrentActivity();
        // Time updates arrive only while MainActivity is current; in any other case the new time
        // is dropped.
        if (activity != null && activity instanceof MainActivity) {
            // The label is a view, so it is updated on the UI thread whichever thread calls
            // setCallTime.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallTimeTV != null)
                        mCallTimeTV.setText(time);
                }
            });
        }
    }
}

/*
 * Puts a full-width strip over other apps at the top of the screen while a call is in progress,
 * and shows call-time text that other code pushes in through setCallTime. onCreate builds the
 * TextView inside a vertical LinearLayout and attaches it with WindowManager. A tap on the strip
 * brings MainActivity back if the app is in the background, then stops the service. onDestroy
 * detaches the strip. The most recent instance is exposed through a public static field.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.R;

import communication.interfaces.CallTimeListener;
import communication.uiinterface.UIUpdateCallTextListener;

import util.utilities.Foreground;
import util.utilities.Logger;

public class TwilioCallFloatingService extends Service implements CallTimeListener {

    /**
     * Assigned in onCreate and never reset in this class, so after onDestroy it still refers to
     * the stopped instance.
     */
    public static TwilioCallFloatingService sQbCallFloatingService;

    public static int ID_NOTIFICATION = 2018;
    long lastPressTime;
    boolean mHasDoubleClicked = false;
    boolean mHasDragged = false;
    private WindowManager windowManager;
    private LinearLayout mCallingParentLayout;
    private static final int BOX_SIZE = 220;
    private TextView mCallTimeTV;
    private UIUpdateCallTextListener mUiUpdateCallTextListener;
    private Boolean _enable = true;

    @Override
    public void onCreate() {
        super.onCreate();

        sQbCallFloatingService = this;

        // Kept in a field because the same WindowManager that adds the strip here must remove it
        // in onDestroy.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mCallingParentLayout = new LinearLayout(this);
        mCallingParentLayout.setOrientation(LinearLayout.VERTICAL);

        // Create a TextView programmatically.
        mCallTimeTV = new TextView(this);
        mCallTimeTV.setTextSize(15);
        mCallTimeTV.setGravity(Gravity.CENTER);
        mCallTimeTV.setBackgroundColor(getResources().getColor(R.color.cyan_light));
        mCallTimeTV.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.white));
        mCallTimeTV.setPadding(5, 10, 5, 10);
        // Placeholder shown until the first setCallTime call replaces it with a time string.
        mCallTimeTV.setText("Click to return to call");

        // Layout parameters for the container
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Full width and content height. TYPE_PHONE lets the strip draw above other apps, and
        // FLAG_NOT_FOCUSABLE leaves key input to the window underneath. The strip is pinned to the
        // top centre.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Service.onCreate runs on the main thread, so this pauses that thread for 500 ms before
        // the overlay is attached.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }

        mCallingParentLayout.setBackgroundResource(org.evsarix.carecinch.R.drawable.calling_dialog_bg);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // MATCH_PARENT width makes the text span the whole strip, so a tap anywhere on it reaches
        // the parent's click listener.
        mCallTimeTV.setLayoutParams(params2);

        // Add the text view to the parent layout
        mCallingParentLayout.addView(mCallTimeTV);

        //Add the view to the window
        windowManager.addView(mCallingParentLayout, params);

        // bring the call screen back and remove the overlay
        mCallingParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                Context context = getApplicationContext();
                if (context == null) {
                    stopSelf();
                    Logger.log("callingHeadImgV with null reference");
                    return;
                }

                // In the background case MainActivity starts in a new task with the action
                // "action_incoming_call". SINGLE_TOP and BROUGHT_TO_FRONT reuse an existing
                // instance instead of stacking a new one.
                if (Foreground.get(context).isBackground()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                            .setAction("action_incoming_call")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    getApplicationContext().startActivity(intent);
                } else {
                    final Activity currentActivity = ((DocToMeApplication) context).getCurrentActivity();
                    if (currentActivity != null) {
                        if (currentActivity instanceof MainActivity) {
                        }
                    }
                }
                // stopSelf leads the framework to call onDestroy, which removes the strip, so the
                // overlay disappears after any tap.
                stopSelf();
                _enable = false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView expects the view to be attached, and the layout is attached in onCreate.
        if (mCallingParentLayout != null) windowManager.removeView(mCallingParentLayout);
    }

    @Override
    public void setCallTime(final String timeInStr) {
        Context context = getApplicationContext();
        if (context == null) return;

        // The text is changed only when the app's current activity is a MainActivity. For any
        // other activity, or null (instanceof is false for null), the time string is dropped.
        final Activity currentActivity = ((DocToMeApplication) context).getCurrentActivity();
        if (currentActivity instanceof MainActivity) {

            // Views must be touched on the main thread, and setCallTime can be called from
            // elsewhere, so the update is posted through that activity's runOnUiThread.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallTimeTV != null) {
                        mCallTimeTV.setText(timeInStr);
                    }
                }
            });
        }
    }
}

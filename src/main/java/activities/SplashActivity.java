/*
 * Routes an app launch after a fixed three-second delay: to the main screen when the stored login
 * flag is set, otherwise to the login screen. onCreate first saves any path carried by a VIEW link
 * so the next screen can route by it, shows a scaled logo, and posts the delayed routing runnable.
 * Finishing and back-press both remove that runnable so it cannot start a screen after this one is
 * gone.
 */
package activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.evsarix.carecinch.R;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.WebSchemeUtil;

public class SplashActivity extends Activity {
    private final static int DELAY_TIME = 3000;
    private final Handler mSplashTimeOutHandler = new Handler();
    /**
     * Prefix stripped from incoming link URIs; what remains is the routing path.
     */
    public static final String APP_CARECINCH_LINK = "https://www." + WebSchemeUtil.ETHIZO + ".com/";

    /**
     * For a logged-in user it clears the app cache by key, brings MainActivity forward over
     * existing activities without a recents entry, then marks the screen locked and turns lockout
     * off. Removing the callback and finishing end the splash on either branch.
     */
    private final Runnable splashRunnable = () -> {
        if (DocToMeApplication.prefs.isAppLoggedIn()) {
            DocToMeApplication.getInstance().clearCashWithKey();
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mIntent);
            DocToMeApplication.prefs.setScreenLocked(true);
            DocToMeApplication.prefs.enableLockOutFromApp(false);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        removeScreenHandler();
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first so a routing path from an earlier launch is not reused when this launch
        // carries no link.
        DocToMeApplication.prefs.setAppLinkRoutingDirection("");
        if (getIntent() != null && getIntent().getData() != null) {
            String action = getIntent().getAction();
            // Example: a URI made of APP_CARECINCH_LINK followed by "reports/5" leaves
            // "reports/5"; a URI without that prefix is stored whole.
            String string = "" + getIntent().getData().toString();
            string = string.replace(APP_CARECINCH_LINK, "");

            // Stored only for ACTION_VIEW and only when TextUtils.isTextValid accepts the
            // remaining text.
            if (Intent.ACTION_VIEW.equals(action) && TextUtils.isTextValid(string)) {
                DocToMeApplication.prefs.setAppLinkRoutingDirection(string);
            }
        }

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_splash);
        // Routing fires 3000 ms later on the main thread unless removed first.
        mSplashTimeOutHandler.postDelayed(splashRunnable, DELAY_TIME);

        // Set dynamic logo
        ViewScaler scaler = new ViewScaler(this);
        FrameLayout appLogoParent = (FrameLayout) findViewById(R.id.splashAppLogo);
        ImageView logoIV = (ImageView) appLogoParent.findViewById(R.id.login_logo_img_v);
        scaler.scaleImage(R.drawable.ic_splash_logo, logoIV, (short) 1);
        DocToMeApplication.prefs.setCallingUserName("");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        super.finish();
        // Also cancels the pending routing, so a finish from any path leaves nothing queued.
        removeScreenHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        removeScreenHandler();
        super.onBackPressed();
    }

    /**
     * Failures removing the callback are logged rather than thrown, so finish and back-press
     * always complete.
     */
    private void removeScreenHandler() {
        try {
            mSplashTimeOutHandler.removeCallbacks(splashRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void animateImageView(ImageView mImageView) {
        Logger.log("Height === " + (ViewScaler.getsScreenHeight_DP() / 3f));
        Logger.log("Width === " + (ViewScaler.getsScreenWidth_DP() / 2f));
        ObjectAnimator moveX = ObjectAnimator.ofFloat(mImageView, "x", mImageView.getX());
        ObjectAnimator moveY = ObjectAnimator.ofFloat(mImageView, "y", ViewScaler.getsScreenHeight_DP() / 3f);
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(moveX, moveY);
        animation.start();
    }
}

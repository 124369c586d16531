/*
 * Reports through the callback whether GPS or network location is on. It reports at once when it
 * already is, or after the user comes back from the settings screen opened from a dialog that
 * cannot be dismissed without a choice, or as a cancel when the user declines.
 */
package fragments.deviceIntegration.iHealth.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks that the location service is on (BLE scans need it). When it is off the user is asked to
 * turn it on in the settings; the answer comes back through checkOnActivityResult.
 */
public class GpsStatusDetector {

    /**
     * checkOnActivityResult answers only to this code, so the host activity must forward its
     * activity results with it.
     */
    private static final int REQUEST_CODE_GPS_SETTINGS = 2121;

    private final FragmentActivity mActivity;
    private final GpsStatusDetectorCallBack mCallBack;

    public GpsStatusDetector(FragmentActivity activity, GpsStatusDetectorCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    public void checkGpsStatus() {
        // With either one null, no callback fires at all.
        if (mActivity == null || mCallBack == null) {
            return;
        }
        if (isGpsEnabled()) {
            mCallBack.onGpsSettingStatus(true);
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage("Location Service is turned off. Turn it on to search devices.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) -> mActivity.startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_GPS_SETTINGS))
                .setNegativeButton("Cancel", (dialog, which) -> mCallBack.onGpsAlertCanceledByUser())
                .show();
    }

    /**
     * resultCode is ignored: the providers are read again to decide what to report.
     */
    public void checkOnActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_CODE_GPS_SETTINGS && mCallBack != null) {
            mCallBack.onGpsSettingStatus(isGpsEnabled());
        }
    }

    /**
     * Either provider counts as on. A missing LocationManager counts as off.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);

        void onGpsAlertCanceledByUser();
    }
}

/*
 * Checks and requests Android runtime permissions on behalf of an activity. Callers can ask for a
 * fixed bundle at once (checkNewPermissions), test one Permissions value with a callback
 * (checkPermission), or chain several such tests (checkCallPermissions, checkIhealthPermissions).
 * A permission that is not granted leads either to a new system request plus a DialogUtil dialog,
 * or to a popup that opens the app's settings page. Bluetooth scan and connect permissions on
 * Android S and later are requested separately, with their own request code and a listener kept in
 * a static field.
 */
package util.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class PermissionUtil {
    private static final String PERMISSION_ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
    private static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
    private static final String PERMISSION_INTERNET = "android.permission.INTERNET";
    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String PERMISSION_AUDIO_SETTINGS = "android.permission.MODIFY_AUDIO_SETTINGS";
    private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * Request code passed to requestPermissions for the bundle and the re-ask path, so the
     * activity's permission-result callback can tell these results apart from the Bluetooth ones.
     */
    public static final int CALLING_PERMISSIONS_CALL_BACK = 12;
    /**
     * Request code used only by showBluetoothPermissions.
     */
    public static final int BLUETOOTH_PERMISSION_CALL_BACK = 15;
    private static final String PERMISSION_BLUETOOTH = "android.permission.BLUETOOTH";
    private static final String PERMISSION_BLUETOOTH_ADMIN = "android.permission.BLUETOOTH_ADMIN";
    /**
     * Suffix appended to every message from getPermissionDeniedMsg; it is public and mutable, so
     * changing it changes all of those messages.
     */
    public static String permissionDeniedMsg = " is denied, give permission in settings";
    /**
     * Listener from the most recent showBluetoothPermissions call on Android S or later; each such
     * call replaces the previous one.
     */
    public static BluetoothPermissionListener mBluetoothPermissionListener;

    /**
     * Builds the title for the settings popup. For example, CAMERA gives "Camera permission is
     * denied, give permission in settings". Related constants share a message: CALL_PHONE shares
     * the microphone text with RECORD_AUDIO. A null argument returns the bare word "Permission",
     * without the suffix.
     */
    public static String getPermissionDeniedMsg(Permissions deniedPermission) {
        if (deniedPermission != null) {
            switch (deniedPermission) {
                case CAMERA: {
                    return "Camera permission" + permissionDeniedMsg;
                }
                case MODIFY_AUDIO_SETTINGS: {
                    return "Audio access permission" + permissionDeniedMsg;
                }
                case RECORD_AUDIO:
                case CALL_PHONE: {
                    return "Microphone permission" + permissionDeniedMsg;
                }
                case INTERNET: {
                    return "Internet permission" + permissionDeniedMsg;
                }
                case READ_PHONE_STATE: {
                    return "Phone permission" + permissionDeniedMsg;
                }
                case READ_EXTERNAL_STORAGE:
                case WRITE_EXTERNAL_STORAGE: {
                    return "Storage permission" + permissionDeniedMsg;
                }
                case ACCESS_FINE_LOCATION:
                case ACCESS_COARSE_LOCATION: {
                    return "Location permission" + permissionDeniedMsg;
                }
                case ACCESS_WIFI_STATE: {
                    return "Internet access permission" + permissionDeniedMsg;
                }
                case BLUETOOTH_ADMIN:
                case BLUETOOTH: {
                    return "Bluetooth permission" + permissionDeniedMsg;
                }
            }
        }
        return "Permission";
    }

    public enum Permissions {
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION,
        ACCESS_WIFI_STATE,
        CALL_PHONE,
        CAMERA,
        INTERNET,
        MODIFY_AUDIO_SETTINGS,
        READ_EXTERNAL_STORAGE,
        READ_PHONE_STATE,
        RECORD_AUDIO,
        WRITE_EXTERNAL_STORAGE,
        BLUETOOTH,
        BLUETOOTH_ADMIN
    }

    /**
     * True only when the activity is non-null, the string passes TextUtils.isValidValues, and the
     * permission is not yet granted; the parameterless overload always returns true, so it never
     * changes the result.
     */
    private static boolean shouldAskPermission(Activity context, String permission) {
        return context != null
                && TextUtils.isValidValues(permission)
                && shouldAskPermission()
                && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static boolean shouldAskPermission() {
        return true;
    }

    /**
     * Returns true when at least one of the nine bundled permissions is still missing, and in that
     * case requests the whole bundle. It returns false only when all nine are granted or the
     * context is null. A non-null context must be a FragmentActivity, because it is cast to
     * Activity and to FragmentActivity.
     */
    public static boolean checkNewPermissions(Context context) {
        boolean requiredPermissions = true;
        if (context != null) {
            // verifyPermission is true for a permission that is NOT granted, so the negated OR is
            // true only when every permission listed here is already granted.
            if (!(verifyPermission(context, PERMISSION_CAMERA)
                    || verifyPermission(context, PERMISSION_AUDIO_SETTINGS)
                    || verifyPermission(context, PERMISSION_RECORD_AUDIO)
                    || verifyPermission(context, PERMISSION_INTERNET)
                    || verifyPermission(context, PERMISSION_READ_PHONE_STATE)
                    || verifyPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE)
                    || verifyPermission(context, PERMISSION_READ_EXTERNAL_STORAGE)
                    || verifyPermission(context, PERMISSION_ACCESS_WIFI_STATE)
                    || verifyPermission(context, PERMISSION_CALL_PHONE)
            )) {
                requiredPermissions = false;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, PERMISSION_CAMERA)) {
                showAllPermissionsDialog((FragmentActivity) context);
            } else {
                showAllPermissionsDialog((FragmentActivity) context);
            }
        }

        Logger.log("requiredPermissions :: " + requiredPermissions);

        return requiredPermissions;
    }

    /**
     * Returns true when the permission is still missing, not when it is granted. A null context
     * gives false.
     */
    private static boolean verifyPermission(Context context, String permUri) {
        return (context != null) && TextUtils.isValidValues(permUri) && ContextCompat.checkSelfPermission(context, permUri) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Re-requests only the given permissions under CALLING_PERMISSIONS_CALL_BACK and shows the
     * DialogUtil permission dialog. It returns true whether or not anything was requested.
     */
    private static boolean askPermissionsAgain(FragmentActivity activity, String[] permissions) {
        Logger.log("showAllPermissionsDialog");
        if (activity != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, CALLING_PERMISSIONS_CALL_BACK);
            DialogUtil.setPermissionDialog(activity);
        }
        return true;
    }

    /**
     * Requests all nine bundled permissions in one system call, whatever their current state, so
     * ones that are already granted are included too. It returns false only for a null activity.
     */
    private static boolean showAllPermissionsDialog(FragmentActivity activity) {
        Logger.log("showAllPermissionsDialog");
        if (activity != null) {
            String[] permissions = new String[]{PERMISSION_CAMERA, PERMISSION_AUDIO_SETTINGS, PERMISSION_RECORD_AUDIO, PERMISSION_INTERNET, PERMISSION_READ_PHONE_STATE, PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_ACCESS_WIFI_STATE, PERMISSION_CALL_PHONE};
            ActivityCompat.requestPermissions(activity, permissions, CALLING_PERMISSIONS_CALL_BACK);
            DialogUtil.setPermissionDialog(activity);
            return true;
        }

        return false;
    }

    /**
     * Below Android S nothing is requested and the listener is not stored. On S and later, both
     * permissions go in one request under BLUETOOTH_PERMISSION_CALL_BACK.
     */
    public static void showBluetoothPermissions(FragmentActivity activity, BluetoothPermissionListener mPermissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            ActivityCompat.requestPermissions(activity, permissions, BLUETOOTH_PERMISSION_CALL_BACK);
            mBluetoothPermissionListener = mPermissionListener;
        }
    }

    /**
     * Always false below Android S. On S and later it is true if either BLUETOOTH_SCAN or
     * BLUETOOTH_CONNECT is not granted.
     */
    public static boolean isBluetoothPermissionRequired(FragmentActivity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (verifyPermission(activity, Manifest.permission.BLUETOOTH_SCAN) || verifyPermission(activity, Manifest.permission.BLUETOOTH_CONNECT));
    }

    /**
     * Shows a one-item option dialog titled with titleStr; choosing index 0 opens this app's
     * system details page. The URI is built from the "package" scheme and the app's package name,
     * which is the form ACTION_APPLICATION_DETAILS_SETTINGS expects.
     */
    private static void getSettingsPopUp(FragmentActivity activity, String titleStr) {
        if (activity != null && TextUtils.isValidValues(titleStr)) {
            String[] dialogItems = new String[]{"Go to Settings"};
            DialogUtil.showOptionDialog(activity, titleStr, dialogItems, which -> {
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });

            // Runs right after the dialog is shown, not after the user picks an option.
            LockScreen.disableLock(activity);
        }
    }

    /**
     * The nested callbacks run synchronously inside checkPermission, so status[0] is already final
     * at the return. The result is true only if CALL_PHONE, RECORD_AUDIO and CAMERA are all
     * granted at call time. If one is missing, its re-ask or settings popup is triggered, later
     * checks are skipped, and false is returned without waiting for the user.
     */
    public static boolean checkCallPermissions(Activity activity) {
        final boolean[] status = {false};
        checkPermission(activity, PermissionUtil.Permissions.CALL_PHONE, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onPermissionGranted() {
                checkPermission(activity, PermissionUtil.Permissions.RECORD_AUDIO, new PermissionUtil.PermissionAskListener() {
                    @Override
                    public void onPermissionGranted() {
                        checkPermission(activity, PermissionUtil.Permissions.CAMERA, new PermissionUtil.PermissionAskListener() {
                            @Override
                            public void onPermissionGranted() {
                                status[0] = true;
                            }
                        });
                    }
                });
            }
        });
        return status[0];
    }

    /**
     * Does nothing if any argument is null. For each mapped permission string: if it is granted,
     * the listener runs at once on this thread. If it is missing and a rationale should be shown,
     * the permission is requested again. Otherwise the settings popup opens. The activity must be
     * a FragmentActivity for both missing-permission branches.
     */
    public static void checkPermission(Activity activity, Permissions permissionDirec, PermissionAskListener listener) {
        if (activity != null && permissionDirec != null && listener != null) {
            String[] permissions = getPermissionByDirection(permissionDirec);
            // getPermissionByDirection always returns exactly one element, so the loop runs once
            // and the listener fires at most once.
            if (permissions.length > 0) {
                String[] deniedPermissions = permissions;
                int permissionLength = permissions.length;

                for (int i = 0; i < permissionLength; ++i) {
                    String perm = deniedPermissions[i];
                    if (shouldAskPermission(activity, perm)) {
                        // shouldShowRequestPermissionRationale is also false for a permission that
                        // has never been requested, so that case goes to the settings popup rather
                        // than to a system request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                            onPermissionPreviouslyDenied((FragmentActivity) activity, new String[]{perm});
                        } else {
                            onPermissionDisabled((FragmentActivity) activity, getPermissionDeniedMsg(permissionDirec));
                        }
                    } else {
                        listener.onPermissionGranted();
                    }
                }

            }
        }
    }

    /**
     * Maps each enum constant to its one manifest permission string, wrapped in a one-element
     * array. Any unmatched value falls through to an array holding an empty string.
     */
    private static String[] getPermissionByDirection(Permissions permissionDirec) {
        switch (permissionDirec) {
            case CAMERA:
                return getRespectivePerm(PERMISSION_CAMERA);
            case RECORD_AUDIO:
                return getRespectivePerm(PERMISSION_RECORD_AUDIO);
            case MODIFY_AUDIO_SETTINGS:
                return getRespectivePerm(PERMISSION_AUDIO_SETTINGS);
            case ACCESS_FINE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_FINE_LOCATION);
            case ACCESS_COARSE_LOCATION:
                return getRespectivePerm(PERMISSION_ACCESS_COARSE_LOCATION);
            case ACCESS_WIFI_STATE:
                return getRespectivePerm(PERMISSION_ACCESS_WIFI_STATE);
            case CALL_PHONE:
                return getRespectivePerm(PERMISSION_CALL_PHONE);
            case READ_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_READ_EXTERNAL_STORAGE);
            case WRITE_EXTERNAL_STORAGE:
                return getRespectivePerm(PERMISSION_WRITE_EXTERNAL_STORAGE);
            case READ_PHONE_STATE:
                return getRespectivePerm(PERMISSION_READ_PHONE_STATE);
            case INTERNET:
                return getRespectivePerm(PERMISSION_INTERNET);
            case BLUETOOTH:
                return getRespectivePerm(PERMISSION_BLUETOOTH);
            case BLUETOOTH_ADMIN:
                return getRespectivePerm(PERMISSION_BLUETOOTH_ADMIN);
        }
        return getRespectivePerm("");
    }

    private static String[] getRespectivePerm(String perm) {
        return new String[]{perm};
    }

    /**
     * Public entry point to the settings popup; it checks the same conditions again before
     * delegating.
     */
    public static void onPermissionDisabled(FragmentActivity activity, String titleStr) {
        if (activity != null && TextUtils.isValidValues(titleStr)) {
            getSettingsPopUp(activity, titleStr);
        }
    }

    /**
     * Re-asks through askPermissionsAgain when the array is non-empty. The array must be non-null,
     * because its length is read once the activity is known to be non-null.
     */
    private static void onPermissionPreviouslyDenied(FragmentActivity activity, String[] permissions) {
        if (activity != null && permissions.length > 0) {
            askPermissionsAgain(activity, permissions);
        }
    }

    /**
     * Called synchronously by checkPermission only when the requested permission is already
     * granted. There is no callback for denial.
     */
    public interface PermissionAskListener {
        void onPermissionGranted();
    }

    /**
     * Same synchronous chain as checkCallPermissions over five permissions: coarse location, fine
     * location, BLUETOOTH, BLUETOOTH_ADMIN, then RECORD_AUDIO. It returns true only when all five
     * are granted at call time, and the first missing one stops the chain.
     */
    public static boolean checkIhealthPermissions(Activity activity) {
        final boolean[] status = {false};
        checkPermission(activity, Permissions.ACCESS_COARSE_LOCATION, new PermissionAskListener() {
            @Override
            public void onPermissionGranted() {
                checkPermission(activity, Permissions.ACCESS_FINE_LOCATION, new PermissionAskListener() {
                    @Override
                    public void onPermissionGranted() {
                        checkPermission(activity, Permissions.BLUETOOTH, new PermissionAskListener() {
                            @Override
                            public void onPermissionGranted() {
                                checkPermission(activity, Permissions.BLUETOOTH_ADMIN, new PermissionAskListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        checkPermission(activity, Permissions.RECORD_AUDIO, new PermissionAskListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                status[0] = true;
                                            }
                                        });
                                    }
                                });

                            }
                        });

                    }
                });
            }
        });
        return status[0];
    }

    /**
     * Callback type for the Bluetooth request flow; an instance is stored in
     * mBluetoothPermissionListener by showBluetoothPermissions.
     */
    public interface BluetoothPermissionListener {
        void onPermissionAllow();

        void onPermissionDenied();
    }
}

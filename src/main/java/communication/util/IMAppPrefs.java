/*
 * Wraps one private preferences file for chat and call settings. Each setter writes with apply, so
 * the change is visible in memory at once and is saved to disk in the background. Getters fall
 * back to an empty string, false or 0 when a key was never set. The practice tags are the one
 * exception: they come from the current app user, not from this file.
 */
package communication.util;

import android.content.Context;
import android.content.SharedPreferences;

import models.User;

import util.utilities.AppData;

/**
 * Settings of the chat and call module, kept in their own preferences file (cleared at login).
 */
public class IMAppPrefs {
    private static final String PREFS_NAME = "im_app_prefs";
    private static final String CALLING_URL = "calling_url";
    private static final String CAMERA_SERVICE_AVAILABLE = "camera_service_available";
    private static final String FLOATING_ICON_X = "floating_icon_x";
    private static final String FLOATING_ICON_Y = "floating_icon_y";
    private static final String IM_USER_ID = "im_user_id";
    private static final String APP_LOGOUT = "app_logout";
    private static final String CHAT_OPEN = "chat_open";
    /**
     * Every instance created with the same context's app opens the same "im_app_prefs" file, so
     * all of them read and write one shared store.
     */
    private final SharedPreferences mPrefs;

    public IMAppPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key, so each getter returns its default afterwards.
     */
    public void clearAllPreferences() {
        mPrefs.edit().clear().apply();
    }

    public String getCallingUrl() {
        return mPrefs.getString(CALLING_URL, "");
    }

    public void setCallingUrl(String url) {
        mPrefs.edit().putString(CALLING_URL, url).apply();
    }

    public boolean getCameraServiceIsAvailable() {
        return mPrefs.getBoolean(CAMERA_SERVICE_AVAILABLE, false);
    }

    public void setCameraServiceIsAvailable(boolean available) {
        mPrefs.edit().putBoolean(CAMERA_SERVICE_AVAILABLE, available).apply();
    }

    public int getFloatingIconX() {
        return mPrefs.getInt(FLOATING_ICON_X, 0);
    }

    public int getFloatingIconY() {
        return mPrefs.getInt(FLOATING_ICON_Y, 0);
    }

    public void saveFloatingIconPosition(int x, int y) {
        // Writes both coordinates in one edit, so a position is never saved half-updated.
        mPrefs.edit().putInt(FLOATING_ICON_X, x).putInt(FLOATING_ICON_Y, y).apply();
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public int getIMUserId() {
        return mPrefs.getInt(IM_USER_ID, 0);
    }

    /**
     * The signed-in user's practice tags.
     */
    public String getPracticeTags() {
        User user = AppData.getInstance().getAppCurrentUser();
        // Gives an empty string when there is no current user or the user has no tags.
        return user != null && user.tags != null ? user.tags : "";
    }

    public boolean isAppLogout() {
        return mPrefs.getBoolean(APP_LOGOUT, false);
    }

    /**
     * Stored in the same file, so clearAllPreferences also resets this flag to false.
     */
    public void setAppLogout(boolean logout) {
        mPrefs.edit().putBoolean(APP_LOGOUT, logout).apply();
    }

    public void setChatOpen(boolean open) {
        mPrefs.edit().putBoolean(CHAT_OPEN, open).apply();
    }
}

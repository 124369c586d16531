// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the library's shared preferences.
package com.dorsazo.library;

import android.content.Context;
import android.content.SharedPreferences;

public class EDPrefs {

    private static SharedPreferences sPrefs;

    private EDPrefs() {
    }

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("com.dorsazo.library", Context.MODE_PRIVATE);
    }

    public static void save(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static void save(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sPrefs == null ? defaultValue : sPrefs.getBoolean(key, defaultValue);
    }

    public static String getString(String key) {
        return sPrefs.getString(key, "");
    }

    public static int getInt(String key) {
        return sPrefs.getInt(key, 0);
    }
}

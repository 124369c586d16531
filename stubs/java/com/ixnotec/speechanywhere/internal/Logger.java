// Stand-in for the speech SDK's Logger: writes to the Android log and hands each line to the session's core log.
package com.ixnotec.speechanywhere.internal;

import android.util.Log;

public class Logger {

    private static SessionImplementation _session;

    public static void SetSessionImplementationInstance(SessionImplementation session) {
        _session = session;
    }

    /** Trace level. */
    public static void t(String category, String message) {
        Log.v(category, message);
        if (_session != null) _session.Trace(category, message, "", "");
    }

    public static void trace(String category, String message) {
        t(category, message);
    }

    public static void i(String category, String message) {
        i(category, message, "", "", 0);
    }

    /** Info with the class and method that logged; the last argument is not used. */
    public static void i(String category, String message, String source, String function, int unused) {
        Log.i(category, message);
        if (_session != null) _session.Info(category, message, source, function);
    }

    public static void w(String category, String message) {
        Log.w(category, message);
        if (_session != null) _session.Warning(category, message, "", "");
    }

    public static void e(String category, String message) {
        Log.e(category, message);
        if (_session != null) _session.Error(category, message, "", "");
    }

    public static void error(String category, String message) {
        e(category, message);
    }
}

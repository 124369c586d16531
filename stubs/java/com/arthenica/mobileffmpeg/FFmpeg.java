// Stand-in for com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg, a native build of FFmpeg). This build has no FFmpeg
// binary: every run fails at once, reported on the main thread with return code 1 and an output that says so.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    static final int RETURN_CODE_NOT_AVAILABLE = 1;

    private static final AtomicLong EXECUTIONS = new AtomicLong();

    private FFmpeg() {
    }

    /** Runs FFmpeg with the arguments and returns the run's id; the callback hears how it ended. */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = EXECUTIONS.incrementAndGet();
        Config.lastCommandOutput = "FFmpeg is not available in this build; the command was not run: "
                + String.join(" ", arguments);
        new Handler(Looper.getMainLooper()).post(() -> callback.apply(id, RETURN_CODE_NOT_AVAILABLE));
        return id;
    }
}

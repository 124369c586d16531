// Stand-in for com.arthenica.mobileffmpeg.ExecuteCallback: told when an FFmpeg.executeAsync run ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}

/*
 * Callbacks an automatic recording flow reports: setup done, recording start with its start time
 * in milliseconds, countdown seconds, windowing progress, on- and off-body changes, poor signal
 * and timeout.
 */
package com.dorsazo.library.interfaces;

import java.util.Map;

public interface EDAutoRecordManagerListener {
    public void onInitialized();
    public void onStartedRecording(long recordingStartTimeMS);
    public void onRecordingNotification(Map<String, String> notification);
    public void onIntermission();
    public void onWindowingStart();
    public void onWindowingInProgress();
    public void onRecordingCountdown(int seconds);
    public void onDeviceOffBody();
    public void onDeviceOnBody();
    public void onPoorSignal();
    public void onPreparingToRecord();
    public void onPreparingForOffBody();
    public void onTimeout();
}

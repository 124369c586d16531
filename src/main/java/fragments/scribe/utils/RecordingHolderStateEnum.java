/*
 * Recording lifecycle actions: start, resume, pause, delete and stop.
 */
package fragments.scribe.utils;

public enum RecordingHolderStateEnum {

    RECORDING_START, RESUME_REC, PAUSE_REC, DELETE_REC, RECORDING_STOP
}

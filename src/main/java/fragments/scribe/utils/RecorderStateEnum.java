/*
 * States a recorder can be in: recording, paused or playing back.
 */
package fragments.scribe.utils;

public enum RecorderStateEnum {

    RECORDING, REC_PAUSE, REC_PLAYING
}

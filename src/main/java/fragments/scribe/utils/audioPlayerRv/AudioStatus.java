/*
 * Holds one recording's play state as an int and its total length, and setters can change both.
 */
package fragments.scribe.utils.audioPlayerRv;

/**
 * Play state and length of one section's recording in a list.
 */
public class AudioStatus {

    public enum AUDIO_STATE {
        IDLE, PLAYING
    }

    /**
     * Stored as an ordinal of AUDIO_STATE, so 0 is IDLE and 1 is PLAYING.
     */
    private int audioState;
    private int totalDuration;

    public AudioStatus(int audioState, int totalDuration) {
        this.audioState = audioState;
        this.totalDuration = totalDuration;
    }

    /**
     * An AUDIO_STATE ordinal.
     */
    public int getAudioState() {
        return audioState;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }
}

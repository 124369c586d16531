package util.mediaConverter.callback;

/**
 * Target formats of CustomAudioConverter; the name in lower case is the file extension.
 */
public enum AudioFormat {
    WAV, MP3;

    public String getFormat() {
        return name().toLowerCase();
    }
}

/*
 * Callback delivering transcript text and whether that text is final or still interim.
 */
package talleVia.interfaces;

public interface TranscriptionFragmentListener {
    void onTranscribed(boolean isFinal, String transcript);
}

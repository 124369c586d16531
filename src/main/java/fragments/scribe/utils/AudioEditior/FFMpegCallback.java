/*
 * Receives the audio editor's asynchronous results: an output file and its type, an error message,
 * or completion.
 */
package fragments.scribe.utils.AudioEditior;

import java.io.File;

public interface FFMpegCallback {
    void onSuccess(File audio, String type);

    void onFailure(String error);

    void onProgress(String message);

    void onNotAvailable(Exception error);

    void onFinish();
}

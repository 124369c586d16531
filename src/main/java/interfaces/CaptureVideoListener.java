/*
 * Callback receiving one File through captureVideo, with nothing returned.
 */
package interfaces;

import java.io.File;

public interface CaptureVideoListener {
    void captureVideo(File file);
}

/*
 * Callback that receives a single File, passed to captureImage.
 */
package interfaces;

import java.io.File;

public interface CaptureImageListener {
    void captureImage(File imageFile);
}

// Stand-in for the renamed ID-scan SDK's camera (com.norrilin.acuantcamera): the options passed to the camera screen.
package com.norrilin.acuantcamera.camera;

import java.io.Serializable;

public class NorrilinCameraOptions implements Serializable {

    private final boolean autoCapture;

    private NorrilinCameraOptions(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public boolean getAutoCapture() {
        return autoCapture;
    }

    public static class DocumentCameraOptionsBuilder {

        private boolean autoCapture = true;

        public DocumentCameraOptionsBuilder setAutoCapture(boolean autoCapture) {
            this.autoCapture = autoCapture;
            return this;
        }

        public NorrilinCameraOptions build() {
            return new NorrilinCameraOptions(autoCapture);
        }
    }
}

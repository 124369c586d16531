// Stand-in for com.ibm.watson.developer_cloud.android.library.audio.MicrophoneHelper (IBM Watson Android SDK): opens
// a stream of microphone audio for speech recognition. This build has no microphone capture: the stream it opens is
// already at its end, so a recognition run over it hears nothing.
package com.ibm.watson.developer_cloud.android.library.audio;

import android.app.Activity;

public class MicrophoneHelper {

    private MicrophoneInputStream inputStream;

    public MicrophoneHelper(Activity activity) {
    }

    /** A new capture stream; opusEncoded says the audio would be Ogg Opus rather than raw PCM. */
    public MicrophoneInputStream getInputStream(boolean opusEncoded) {
        inputStream = new MicrophoneInputStream();
        return inputStream;
    }

    public void closeInputStream() {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}

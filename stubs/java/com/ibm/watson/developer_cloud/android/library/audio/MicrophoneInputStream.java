// Stand-in for com.ibm.watson.developer_cloud.android.library.audio.MicrophoneInputStream: the audio captured from the
// microphone. Without microphone capture in this build it holds no audio: every read is at the end of the stream.
package com.ibm.watson.developer_cloud.android.library.audio;

import java.io.InputStream;

public class MicrophoneInputStream extends InputStream {

    @Override
    public int read() {
        return -1;
    }

    @Override
    public void close() {
    }
}

// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the source of the audio streamed to the device's speaker: a WAV file
// (mode 1) or already encoded ADPCM payloads (mode 2).
package com.dorsazo.library;

import java.io.File;

public class EDLibFileStreamer {

    private static final EDLibFileStreamer INSTANCE = new EDLibFileStreamer();

    private File mFileCached;
    private int mMode;
    private byte[] mStreamContent = new byte[0];

    public static EDLibFileStreamer getInstance() {
        return INSTANCE;
    }

    public void setFileToStream(File file) {
        mFileCached = file;
    }

    public File getFileCached() {
        return mFileCached;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /** The next encoded payload to send in mode 2 (empty when there is none). */
    public byte[] getStreamContent() {
        return mStreamContent;
    }
}

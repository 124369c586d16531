// Stand-in for com.ibm.watson.developer_cloud.android.library.audio.utils.ContentType: the MIME type of captured audio,
// as the speech service expects it.
package com.ibm.watson.developer_cloud.android.library.audio.utils;

public enum ContentType {
    OPUS("audio/ogg;codecs=opus");

    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}

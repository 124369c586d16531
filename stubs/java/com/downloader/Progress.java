// Stand-in for com.downloader.Progress: how much of a PRDownloader download has arrived.
package com.downloader;

public class Progress {

    public final long currentBytes;
    /** -1 when the server did not say. */
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}

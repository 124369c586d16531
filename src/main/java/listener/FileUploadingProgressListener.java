/*
 * Callback interface that reports progress as an uploaded count and a total count.
 */
package listener;

public interface FileUploadingProgressListener {
    void onUpdateProgress(long uploaded, long total);
}

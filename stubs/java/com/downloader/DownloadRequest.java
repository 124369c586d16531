// Stand-in for PRDownloader's download request: fetches the URL with HttpURLConnection on a background thread into the
// file named, reporting start, progress and the end on the main thread. A failed download leaves no file behind.
// Requests cannot be paused or cancelled here, so those listeners are never called.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, new File(dirPath, fileName));
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        EXECUTOR.execute(() -> run(listener));
        // The id is only a running count shared by all requests; PRDownloader accepts its id in
        // pause, resume and cancel, which the PRDownloader class of this stub does not offer.
        return IDS.incrementAndGet();
    }

    private void run(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) mainHandler.post(onStartOrResumeListener::onStartOrResume);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                String message = code + " " + connection.getResponseMessage();
                mainHandler.post(() -> listener.onError(new Error(message)));
                return;
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0, reported = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null && (done - reported >= 65536 || done == total)) {
                        reported = done;
                        Progress progress = new Progress(done, total);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            mainHandler.post(listener::onDownloadComplete);
        } catch (IOException e) {
            file.delete();
            mainHandler.post(() -> listener.onError(new Error(e.getMessage())));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}

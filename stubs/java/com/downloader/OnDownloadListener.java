// Stand-in for com.downloader.OnDownloadListener: the end of a PRDownloader download.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}

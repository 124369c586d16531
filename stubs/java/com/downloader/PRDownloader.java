// Stand-in for com.downloader.PRDownloader: downloads a URL into a file on a background thread.
package com.downloader;

public class PRDownloader {

    private PRDownloader() {
    }

    /** A request to download url into dirPath/fileName; build() it, then start() it. */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}

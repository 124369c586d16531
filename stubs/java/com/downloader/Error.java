// Stand-in for com.downloader.Error: why a PRDownloader download failed.
package com.downloader;

public class Error {

    private final String serverErrorMessage;

    public Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    /** The server's status line for an HTTP error, else the message of the I/O failure. */
    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}

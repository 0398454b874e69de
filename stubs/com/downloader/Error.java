// Stand-in for com.downloader.Error (PRDownloader, not served at the API this code calls): the exception that
// stopped a download.
package com.downloader;

public class Error {
    private final Throwable connectionException;

    public Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}

// Stand-in for com.downloader.Progress (PRDownloader, not served at the API this code calls): bytes copied so far
// and the length the connection announced (-1 when unknown).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}

// Stand-in for com.downloader.OnProgressListener (PRDownloader, not served at the API this code calls).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}

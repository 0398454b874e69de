// Stand-in for com.downloader.OnDownloadListener (PRDownloader, not served at the API this code calls).
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}

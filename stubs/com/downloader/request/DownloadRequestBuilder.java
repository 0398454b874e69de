// Stand-in for com.downloader.request.DownloadRequestBuilder (PRDownloader, not served at the API this code calls).
package com.downloader.request;

public class DownloadRequestBuilder {
    private final String url, dirPath, fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}

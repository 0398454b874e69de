// Stand-in for com.downloader.PRDownloader (PRDownloader, not served at the API this code calls): only the members
// the app calls. initialize() sets up the download thread pool; download() starts a request for a URL
// (any scheme URLConnection opens, file: included) into dirPath/fileName.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PRDownloader {
    private static ExecutorService executor;

    public static void initialize(Context context) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "PRDownloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** The pool that runs the downloads; initialize() must have been called, as with the library. */
    public static ExecutorService executor() {
        if (executor == null) {
            throw new IllegalStateException("PRDownloader.initialize(context) was not called");
        }
        return executor;
    }
}

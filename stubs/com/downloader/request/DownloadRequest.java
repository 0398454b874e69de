// Stand-in for com.downloader.request.DownloadRequest (PRDownloader, not served at the API this code calls): copies
// the URL's bytes into dirPath/fileName on PRDownloader's thread pool, and reports progress, completion or the error
// on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url, dirPath, fileName;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(final OnDownloadListener onDownloadListener) {
        final Handler main = new Handler(Looper.getMainLooper());
        PRDownloader.executor().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath, fileName);
                try {
                    file.getParentFile().mkdirs();
                    URLConnection connection = new URL(url).openConnection();
                    final long totalBytes = connection.getContentLengthLong();
                    long currentBytes = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            currentBytes += n;
                            final Progress progress = new Progress(currentBytes, totalBytes);
                            if (onProgressListener != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onProgressListener.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onDownloadComplete();
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadListener.onError(new Error(e));
                        }
                    });
                }
            }
        });
        // The id counts up from 1 with each start call, so repeating the same url, dirPath and
        // fileName gives a new id. PRDownloader instead derives the id from those three values, so
        // a repeated request gets the same id.
        return NEXT_ID.getAndIncrement();
    }
}

package com.prinovik.valentinedayvideomaker.slideshow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the share screens and the template editor.
 */
public class FileOperation {

    /**
     * Copies src to dst, replacing dst. The folder of dst must exist.
     */
    public static void copyFile(File src, File dst) throws IOException {
        // The stream opened here is closed by copy, also when copying fails.
        copy(new FileInputStream(src), dst);
    }

    /**
     * Copies the stream to dst, replacing dst, and closes it. The folder of dst must exist.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        try {
            // Opened inside the outer try, so in is closed even when dst can't be opened.
            OutputStream out = new FileOutputStream(dst);
            try {
                // 8 KB per read; the last read may fill only part of it.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

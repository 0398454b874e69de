// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served at the API this
// code calls): a path into the JSON document of FirebaseDatabase; a single-value read loads the document on a
// background thread and reports the node at this path on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Arrays;

public class DatabaseReference {
    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // pathString is one key here; Firebase splits it at "/" into nested keys.
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = pathString;
        return new DatabaseReference(childPath);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = FirebaseDatabase.location();
                    Object node = new JSONObject(resolve(read(url), url));
                    for (String key : path) {
                        node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                    }
                    final DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], node);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(String.valueOf(e)));
                        }
                    });
                }
            }
        }, "firebase-database").start();
    }

    /** Relative file: references in the document point beside it, as links in a served file do. */
    private static String resolve(String document, URL base) throws java.io.IOException {
        Matcher m = Pattern.compile("\"file:(?!/)([^\"]*)\"").matcher(document);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("\"" + new URL(base, m.group(1)) + "\""));
        }
        return m.appendTail(sb).toString();
    }

    private static String read(URL url) throws java.io.IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

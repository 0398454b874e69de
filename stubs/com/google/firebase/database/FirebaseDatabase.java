// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served at the API this
// code calls): only the members the app calls. The database is one JSON document read from the location named by the
// system property "firebase.database.url" (a URL, or a file path); by default the sample
// stubs/firebase-sample/database.json, relative to the working directory (the project root). Relative file: URLs in
// the document (the sample's zip and thumb values) are resolved against the document's own location.
package com.google.firebase.database;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FirebaseDatabase {
    public static final String URL_PROPERTY = "firebase.database.url";
    public static final String DEFAULT_LOCATION = "stubs/firebase-sample/database.json";

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here; Firebase throws when the default app was never
        // initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    /** The document's location, read on every query so the setting may change between reads. */
    static URL location() throws MalformedURLException {
        String value = System.getProperty(URL_PROPERTY, DEFAULT_LOCATION);
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            return new File(value).getAbsoluteFile().toURI().toURL();
        }
    }
}

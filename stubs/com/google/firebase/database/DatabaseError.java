// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served at the API this
// code calls): says why a read of the JSON document failed.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

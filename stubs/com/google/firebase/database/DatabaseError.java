package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory database
 * refuses no listener, so none is ever made.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}

package com.google.firebase.database;

/** Stand-in for the Firebase Realtime Database client's DatabaseException. */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}

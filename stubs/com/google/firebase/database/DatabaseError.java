// Part of the Realtime Database stand-in: why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This stub gives a RuntimeException; the real one gives a DatabaseException.
     */
    public Exception toException() {
        return new RuntimeException("Firebase Database error: " + message);
    }
}

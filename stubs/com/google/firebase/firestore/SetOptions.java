// Part of the Cloud Firestore stand-in: set() with merge() keeps the fields that the data leaves out.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}

// Part of the Cloud Storage stand-in: what an upload hands on.
package com.google.firebase.storage;

public class UploadTask {
    /**
     * Holds nothing here, unlike the SDK's snapshot with bytes transferred and metadata.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}

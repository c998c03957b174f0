// Part of the Cloud Storage stand-in: a path in the bucket.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Reads the file behind the Uri (through the app's content resolver) and keeps its bytes. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // The file is read on the calling thread and an already completed Task is returned,
        // whereas Firebase uploads in the background.
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            synchronized (storage) {
                storage.files.put(path, bytes.toByteArray());
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** A data: URL holding the stored bytes, which image loaders read without a network. */
    public Task<Uri> getDownloadUrl() {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        // A path with no stored bytes fails with FileNotFoundException here, whereas Firebase
        // fails with a StorageException for an object that is not found.
        if (bytes == null) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        String type = URLConnection.guessContentTypeFromName(path);
        return Tasks.forResult(Uri.parse("data:" + (type != null ? type : "application/octet-stream") + ";base64,"
                + Base64.encodeToString(bytes, Base64.NO_WRAP)));
    }
}

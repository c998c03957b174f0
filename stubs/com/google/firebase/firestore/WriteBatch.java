// Part of the Cloud Firestore stand-in: writes kept until commit() applies them together.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.SET, DocumentMapper.encodeMap(data)));
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.DELETE, null));
        return this;
    }

    /**
     * The batch stays usable after commit here, where Firestore then throws IllegalStateException.
     */
    public Task<Void> commit() {
        try {
            firestore.commit(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}

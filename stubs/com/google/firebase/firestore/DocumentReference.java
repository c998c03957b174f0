// Part of the Cloud Firestore stand-in: one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return firestore.write(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.SET, DocumentMapper.encodeMap(data)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        // The options are ignored: every call merges all the given fields, as SetOptions.merge()
        // does, whereas SetOptions.mergeFields(...) on the real client limits the write to the
        // named fields.
        return firestore.write(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.MERGE, DocumentMapper.encodeMap(data)));
    }

    /** Keys are field paths: "a.b" sets b inside map a. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.UPDATE, DocumentMapper.encodeMap(data)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(fieldsAndValues(field, value, moreFieldsAndValues));
    }

    static Map<String, Object> fieldsAndValues(String field, Object value, Object[] more) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < more.length; i += 2) data.put((String) more[i], more[i + 1]);
        return data;
    }

    public Task<Void> delete() {
        return firestore.write(new FirebaseFirestore.Write(path, FirebaseFirestore.Write.DELETE, null));
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(snapshot());
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.documents.get(path));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

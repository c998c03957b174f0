// Part of the Cloud Firestore stand-in: reads see the store as it is, writes are kept and committed
// together when the transaction's function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    private final FirebaseFirestore firestore;
    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /**
     * Reads here need not come before writes and are taken live; Firestore throws when a
     * transaction reads after writing, and reruns the function when documents it read change.
     */
    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException {
        synchronized (firestore) {
            return document.snapshot();
        }
    }

    public Transaction set(DocumentReference document, Object data) {
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.SET, DocumentMapper.encodeMap(data)));
        return this;
    }

    public Transaction set(DocumentReference document, Object data, SetOptions options) {
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.MERGE, DocumentMapper.encodeMap(data)));
        return this;
    }

    public Transaction update(DocumentReference document, String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = DocumentReference.fieldsAndValues(field, value, moreFieldsAndValues);
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.UPDATE, DocumentMapper.encodeMap(data)));
        return this;
    }

    public Transaction delete(DocumentReference document) {
        writes.add(new FirebaseFirestore.Write(document.path, FirebaseFirestore.Write.DELETE, null));
        return this;
    }
}

// Stand-in for Cloud Firestore (not served by the registries here): one in-memory document store for
// the process. Writes apply at once and atomically; snapshot listeners hear of every change on the
// main looper, as the real client delivers them.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Document path ("Bookings/abc") to its fields. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public Query collectionGroup(String collectionId) {
        return new Query(this, null, collectionId);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function with the store held, then commits its writes together. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        // The function runs once, on the calling thread, while the store is held; the real client
        // runs it off the main thread and may call it again after a conflict, so side effects
        // inside it happen only once here.
        synchronized (this) {
            try {
                Transaction transaction = new Transaction(this);
                T result = function.apply(transaction);
                commit(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Drops every document, as a fresh install would have none. */
    public synchronized Task<Void> clearPersistence() {
        // This empties the in-memory store at any time; the real clearPersistence only clears the
        // local cache and fails unless the instance is terminated or not yet started.
        documents.clear();
        notifyListeners();
        return Tasks.forResult(null);
    }

    static final class Write {
        static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;
        final String path;
        final int kind;
        final Map<String, Object> data;

        Write(String path, int kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }
    }

    Task<Void> write(Write write) {
        List<Write> writes = new ArrayList<>();
        writes.add(write);
        try {
            commit(writes);
            // The task is already complete when returned; a real write's task completes only when
            // the server confirms the write.
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        for (Write write : writes) {
            if (write.kind == Write.UPDATE && !documents.containsKey(write.path)) {
                throw new FirebaseFirestoreException("No document to update: " + write.path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
        }
        for (Write write : writes) {
            Map<String, Object> old = documents.get(write.path);
            Map<String, Object> doc = write.kind == Write.SET || old == null ? new HashMap<>() : DocumentMapper.copy(old);
            if (write.kind == Write.DELETE) {
                documents.remove(write.path);
                continue;
            }
            for (Map.Entry<String, Object> field : write.data.entrySet()) {
                if (write.kind == Write.UPDATE) {
                    setPath(doc, field.getKey().split("\\."), field.getValue());
                } else {
                    merge(doc, field.getKey(), field.getValue());
                }
            }
            documents.put(write.path, doc);
        }
        notifyListeners();
    }

    /** Sets a field by its dotted path, making the maps on the way as update() does. */
    @SuppressWarnings("unchecked")
    private static void setPath(Map<String, Object> doc, String[] path, Object value) {
        for (int i = 0; i < path.length - 1; i++) {
            Object next = doc.get(path[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                doc.put(path[i], next);
            }
            doc = (Map<String, Object>) next;
        }
        put(doc, path[path.length - 1], value);
    }

    /** Merges a value into a field: nested maps merge key by key (set with merge, and set's fresh map). */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> doc, String key, Object value) {
        if (value instanceof Map && doc.get(key) instanceof Map) {
            Map<String, Object> target = (Map<String, Object>) doc.get(key);
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                merge(target, entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Map) {
            Map<String, Object> target = new HashMap<>();
            doc.put(key, target);
            merge(doc, key, value);
        } else {
            put(doc, key, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> doc, String key, Object value) {
        if (!(value instanceof FieldValue)) {
            doc.put(key, resolve(value));
            return;
        }
        FieldValue sentinel = (FieldValue) value;
        if (sentinel.kind == FieldValue.DELETE) {
            doc.remove(key);
        } else if (sentinel.kind == FieldValue.SERVER_TIMESTAMP) {
            // The local clock is written at once; on the real client the server sets the time, and
            // a pending value reads as null by default until it does.
            doc.put(key, Timestamp.now());
        } else {
            List<Object> list = doc.get(key) instanceof List ? new ArrayList<>((List<Object>) doc.get(key)) : new ArrayList<>();
            if (sentinel.kind == FieldValue.ARRAY_REMOVE) list.removeAll(sentinel.elements);
            else for (Object element : sentinel.elements) {
                if (!list.contains(element)) list.add(element);
            }
            doc.put(key, list);
        }
    }

    /** A value as stored: sentinels inside maps and lists are turned into what they stand for. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                put(out, entry.getKey(), entry.getValue());
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) out.add(resolve(item));
            return out;
        }
        return value;
    }

    ListenerRegistration listen(Query query, DocumentReference document, EventListener<?> listener) {
        Registration registration = new Registration(query, document, listener);
        registrations.add(registration);
        synchronized (this) {
            registration.check();
        }
        return registration;
    }

    private void notifyListeners() {
        for (Registration registration : registrations) registration.check();
    }

    private final class Registration implements ListenerRegistration {
        private final Query query;
        private final DocumentReference document;
        private final EventListener<Object> listener;
        private Object last;
        private volatile boolean removed;

        @SuppressWarnings("unchecked")
        Registration(Query query, DocumentReference document, EventListener<?> listener) {
            this.query = query;
            this.document = document;
            this.listener = (EventListener<Object>) listener;
        }

        /** Posts a snapshot when it differs from the last one this listener was given. */
        void check() {
            Object snapshot = query != null ? query.snapshot() : document.snapshot();
            if (Objects.equals(snapshot, last)) return;
            last = snapshot;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            removed = true;
            registrations.remove(this);
        }
    }
}

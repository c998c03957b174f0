// Stand-in for the Firebase Realtime Database (not served by the registries here): one in-memory
// JSON tree for the process. Writes apply at once; value and child listeners hear of every change
// on the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** Inner nodes are TreeMaps by key, never changed once made; leaves are String, Long, Double or Boolean. */
    private Object root;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Query.normalize(path));
    }

    /** The value at a path, or null. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        root = path.isEmpty() ? normalize(value) : with(root, path.split("/"), 0, normalize(value));
        for (Registration registration : registrations) registration.check();
    }

    /** A copy of the node with the value put at the keys from i on; the old nodes stay as snapshots hold them. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> copy = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(Query.KEY_ORDER);
        Object child = with(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) copy.remove(keys[i]);
        else copy.put(keys[i], child);
        // Empty nodes don't exist in the tree.
        return copy.isEmpty() ? null : copy;
    }

    /** A value as stored: maps and lists become key-ordered nodes, numbers Long or Double. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(Query.KEY_ORDER);
            if (value instanceof List) {
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    Object child = normalize(((List<?>) value).get(i));
                    if (child != null) node.put(String.valueOf(i), child);
                }
            } else {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = normalize(entry.getValue());
                    if (child != null) node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // Other objects are stored as they are. The real client serializes them by their public
        // fields and getters.
        return value;
    }

    synchronized void listen(Query query, Object listener, boolean children) {
        Registration registration = new Registration(query, listener, children);
        registrations.add(registration);
        registration.check();
    }

    void removeListener(Query query, Object listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    private final class Registration {
        final Query query;
        final Object listener;
        final boolean children;
        private DataSnapshot last;
        volatile boolean removed;

        Registration(Query query, Object listener, boolean children) {
            this.query = query;
            this.listener = listener;
            this.children = children;
        }

        /** Posts the events between the last snapshot this listener was given and the tree now. */
        void check() {
            DataSnapshot snapshot = query.snapshot();
            DataSnapshot previous = last;
            if (previous != null && Objects.equals(previous.getValue(), snapshot.getValue())) return;
            last = snapshot;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (removed) return;
                if (!children) {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                    return;
                }
                // onChildMoved and onCancelled are never called here, unlike the real client.
                ChildEventListener children = (ChildEventListener) listener;
                String previousKey = null;
                for (DataSnapshot child : snapshot.getChildren()) {
                    Object before = previous == null ? null : previous.child(child.getKey()).getValue();
                    if (before == null) children.onChildAdded(child, previousKey);
                    else if (!before.equals(child.getValue())) children.onChildChanged(child, previousKey);
                    previousKey = child.getKey();
                }
                if (previous == null) return;
                for (DataSnapshot child : previous.getChildren()) {
                    if (!snapshot.hasChild(child.getKey())) children.onChildRemoved(child);
                }
            });
        }
    }
}

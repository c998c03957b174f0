// Part of the Realtime Database stand-in: a location, optionally with its children ordered by one of
// their fields, that listeners can follow.
package com.google.firebase.database;

import java.util.Comparator;

public class Query {
    /** The database's key order: integer keys first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean aNumber = a.matches("-?\\d{1,18}"), bNumber = b.matches("-?\\d{1,18}");
        if (aNumber && bNumber) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return aNumber != bNumber ? (aNumber ? -1 : 1) : a.compareTo(b);
    };

    final FirebaseDatabase database;
    final String path;
    final String orderByChild;

    Query(FirebaseDatabase database, String path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    static String normalize(String path) {
        // No key check here; the real client throws on '.', '#', '$', '[' or ']' in a path.
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(this, listener);
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(new DatabaseReference(database, path), database.read(path), orderByChild);
    }
}

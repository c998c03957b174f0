// Part of the Cloud Firestore stand-in: the special values a write can carry.
package com.google.firebase.firestore;

import java.util.List;

public final class FieldValue {
    static final int DELETE = 0, SERVER_TIMESTAMP = 1, ARRAY_UNION = 2, ARRAY_REMOVE = 3;
    final int kind;
    final List<Object> elements;

    private FieldValue(int kind, List<Object> elements) {
        this.kind = kind;
        this.elements = elements;
    }

    public static FieldValue delete() {
        return new FieldValue(DELETE, null);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(SERVER_TIMESTAMP, null);
    }

    /** Adds each element that the array does not hold yet. */
    @SuppressWarnings("unchecked")
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(ARRAY_UNION, (List<Object>) DocumentMapper.encode(elements));
    }

    /** Removes every instance of each element from the array. */
    @SuppressWarnings("unchecked")
    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(ARRAY_REMOVE, (List<Object>) DocumentMapper.encode(elements));
    }
}

// Part of the Cloud Firestore stand-in: a query over one collection, or over every collection of one
// name (collectionGroup), with equality, "in" and at-least filters, ordering and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    /** The collection path, or null for a collection group. */
    final String collectionPath;
    final String groupId;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore firestore, String collectionPath, String groupId) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.groupId = groupId;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath, groupId);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, "==", DocumentMapper.encode(value)});
        return query;
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, ">=", DocumentMapper.encode(value)});
        return query;
    }

    /**
     * An empty list is accepted here, where Firestore rejects an empty "in" filter with
     * IllegalArgumentException.
     */
    public Query whereIn(String field, List<?> values) {
        Query query = copy();
        query.filters.add(new Object[]{field, "in", DocumentMapper.encode(values)});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    /**
     * Any limit is accepted here, where Firestore throws IllegalArgumentException for a limit of
     * zero or less.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /**
     * The task returned here is already complete, where Firestore's get() completes
     * asynchronously.
     */
    public Task<QuerySnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(snapshot());
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, null, listener);
    }

    /** The documents that match now; called with the store held. */
    QuerySnapshot snapshot() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String path = entry.getKey();
            String parent = path.substring(0, path.lastIndexOf('/'));
            if (collectionPath != null ? !parent.equals(collectionPath) : !parent.substring(parent.lastIndexOf('/') + 1).equals(groupId)) continue;
            DocumentSnapshot document = new DocumentSnapshot(new DocumentReference(firestore, path), entry.getValue());
            if (matches(document)) matches.add(document);
        }
        // Documents with equal sort values keep their prior order here, where Firestore breaks
        // such ties by document path.
        for (int i = orders.size() - 1; i >= 0; i--) {
            String field = (String) orders.get(i)[0];
            Comparator<DocumentSnapshot> order = (a, b) -> compare(a.get(field), b.get(field));
            matches.sort(orders.get(i)[1] == Direction.DESCENDING ? order.reversed() : order);
        }
        return new QuerySnapshot(matches.subList(0, (int) Math.min(limit, matches.size())));
    }

    private boolean matches(DocumentSnapshot document) {
        for (Object[] filter : filters) {
            Object value = document.get((String) filter[0]);
            if (value == null || !test(value, (String) filter[1], filter[2])) return false;
        }
        for (Object[] order : orders) {
            if (document.get((String) order[0]) == null) return false;
        }
        return true;
    }

    private static boolean test(Object value, String operator, Object operand) {
        if (operator.equals("in")) {
            for (Object wanted : (List<?>) operand) {
                if (compare(value, wanted) == 0) return true;
            }
            return false;
        }
        // A range filter only matches values of the operand's kind.
        return operator.equals(">=") ? rank(value) == rank(operand) && compare(value, operand) >= 0 : compare(value, operand) == 0;
    }

    /** Firestore's value order: numbers, then timestamps, then strings, others by kind. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp && b instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (Objects.equals(a, b)) return 0;
        return Integer.compare(rank(a), rank(b)) != 0 ? Integer.compare(rank(a), rank(b)) : 1;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 6;
        return value instanceof Map ? 7 : 5;
    }
}

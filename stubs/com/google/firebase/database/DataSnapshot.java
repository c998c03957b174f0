// Part of the Realtime Database stand-in: the data at a location as it was when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference reference;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(DatabaseReference reference, Object value, String orderByChild) {
        this.reference = reference;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return reference.getKey();
    }

    public DatabaseReference getRef() {
        return reference;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : Query.normalize(path).split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(reference.child(path), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in key order, or by the ordering child's value for an orderByChild query. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        }
        if (orderByChild != null) {
            children.sort((a, b) -> compare(a.child(orderByChild).value, b.child(orderByChild).value));
        }
        return children;
    }

    /** The database's value order: missing, booleans, numbers, strings, nodes. */
    private static int compare(Object a, Object b) {
        if (rank(a) != rank(b)) return Integer.compare(rank(a), rank(b));
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }

    /** The value as Java objects: maps, lists for nodes keyed 0..n-1, String, Long, Double, Boolean. */
    public Object getValue() {
        return plain(value);
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), plain(entry.getValue()));
            if (entry.getKey().equals(String.valueOf(list.size()))) list.add(plain(entry.getValue()));
        }
        // Only a full run of keys 0..n-1 becomes a list; the database also makes a list, with
        // nulls in the gaps, when over half of the integer keys are present.
        return list.size() == map.size() ? list : map;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Double.class || valueType == double.class) return (T) (Double) number.doubleValue();
            if (valueType == Long.class || valueType == long.class) return (T) (Long) number.longValue();
            if (valueType == Integer.class || valueType == int.class) return (T) (Integer) number.intValue();
        }
        // Other types get the value cast unchecked; the SDK's getValue(Class) maps the data onto a
        // bean class.
        return (T) getValue();
    }
}

/*
 * Stand-in for Firebase Realtime Database's snapshot (the Firebase project can't be had): a copy
 * of one node of the in-memory tree; getValue(Class) fills the model's public fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(e.getKey()), e.getValue(), null));
            }
            // Unsorted children keep the map's order, while Firebase gives them in key order.
            if (orderBy != null) {
                Collections.sort(children, (a, b) -> compare(a.child(orderBy), b.child(orderBy)));
            }
        }
        return children;
    }

    private Object child(String name) {
        return value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Booleans sort after numbers and are compared with strings as text, unlike Firebase,
        // which puts false and true before all numbers and strings.
        if (a.getClass() != b.getClass()) return a instanceof Number ? -1 : (b instanceof Number ? 1 : String.valueOf(a).compareTo(String.valueOf(b)));
        return ((Comparable) a).compareTo(b);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return (T) value;
        // Any value becomes its text here, so 5 gives "5", where Firebase throws for a number read
        // as a String.
        if (type == String.class) return (T) String.valueOf(value);
        if (!(value instanceof Map)) throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object v = ((Map<?, ?>) value).get(field.getName());
                if (v != null) field.set(object, convert(v, field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }

    private static Object convert(Object v, Class<?> type) {
        if (type == String.class) return String.valueOf(v);
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        return v;
    }

    public static class DatabaseException extends RuntimeException {
        DatabaseException(String message) {
            super(message);
        }
    }
}

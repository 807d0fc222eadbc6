// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a node (or of a
// query's result) read from the in-memory database.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object value; // stored form, never changed in place
    private final List<String> order; // children in query order; null: key order

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref; this.value = value; this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        List<String> sub = FirebaseDatabase.split(new ArrayList<>(), path);
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, sub), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys()) children.add(child(key));
        return children;
    }

    /** Map (ordered by key) for a node with children, Long/Double/String/Boolean, or null. */
    public Object getValue() {
        return copy(value);
    }

    /** The node as a number, String, Boolean, Map, or a bean filled through its setters or public fields. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        try {
            return (T) convert(value, type);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }

    List<String> keys() {
        if (order != null) return new ArrayList<>(order);
        return value instanceof Map ? new ArrayList<>(FirebaseDatabase.cast(value).keySet()) : new ArrayList<>();
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> e : FirebaseDatabase.cast(v).entrySet()) map.put(e.getKey(), copy(e.getValue()));
        return map;
    }

    private static Object convert(Object v, Class<?> type) throws ReflectiveOperationException {
        if (type == long.class || type == Long.class) return ((Number) v).longValue();
        if (type == int.class || type == Integer.class) return ((Number) v).intValue();
        if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
        if (type == boolean.class) return (Boolean) v;
        if (type.isAssignableFrom(TreeMap.class)) return copy(v);
        if (!(v instanceof Map)) return type.cast(v);
        Object bean = type.getConstructor().newInstance();
        for (Map.Entry<String, Object> e : FirebaseDatabase.cast(v).entrySet()) {
            Method setter = null;
            for (Method m : type.getMethods()) {
                if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + e.getKey())) setter = m;
            }
            if (setter != null) {
                setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                continue;
            }
            try {
                Field f = type.getField(e.getKey());
                f.set(bean, convert(e.getValue(), f.getType()));
            } catch (NoSuchFieldException unknown) {
                // keys without a matching member are ignored
            }
        }
        return bean;
    }
}

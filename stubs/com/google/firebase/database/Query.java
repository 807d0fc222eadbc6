// Stand-in for Firebase Realtime Database's Query: a location with an optional child ordering and
// limit, read from the in-memory FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy; // null: by key
    private final int limit; // 0: no limit

    Query(FirebaseDatabase db, List<String> path, String orderBy, int limit) {
        this.db = db; this.path = path; this.orderBy = orderBy; this.limit = limit;
    }

    /**
     * A second orderByChild replaces the first here; the Firebase SDK throws
     * IllegalArgumentException.
     */
    public Query orderByChild(String key) {
        return new Query(db, path, key, limit);
    }

    /**
     * An n of zero or below means no limit here; the Firebase SDK throws IllegalArgumentException.
     */
    public Query limitToLast(int n) {
        return new Query(db, path, orderBy, n);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener, true);
    }

    /** This query's result in the tree root: the node itself, or its chosen children in order. */
    DataSnapshot snapshot(Object root) {
        Object node = FirebaseDatabase.at(root, path);
        if (orderBy == null && limit == 0) return new DataSnapshot(getRef(), node, null);
        List<String> keys = new ArrayList<>();
        Map<String, Object> result = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (node instanceof Map) {
            Map<String, Object> all = FirebaseDatabase.cast(node);
            keys.addAll(all.keySet()); // key order, kept for ties by the stable sort
            if (orderBy != null) {
                List<String> by = FirebaseDatabase.split(new ArrayList<>(), orderBy);
                keys.sort((a, b) -> FirebaseDatabase.compareValues(
                        FirebaseDatabase.at(all.get(a), by), FirebaseDatabase.at(all.get(b), by)));
            }
            if (limit > 0) keys = new ArrayList<>(keys.subList(Math.max(0, keys.size() - limit), keys.size()));
            for (String key : keys) result.put(key, all.get(key));
        }
        return new DataSnapshot(getRef(), result.isEmpty() ? null : result, keys);
    }
}

// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory tree, one per process,
// loaded from database.json in the working directory. Listeners are told through the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No security rules are checked here, so onCancelled is never called on any listener, unlike the
 * Firebase SDK, which calls it when a read is refused.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Key order: keys that are 32-bit integers first, numerically, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root; // null (empty), or a TreeMap tree never changed in place
    private final List<Reg> regs = new ArrayList<>();

    private static final class Reg {
        final Query query; final Object listener; final boolean child, single;
        Reg(Query query, Object listener, boolean child, boolean single) {
            this.query = query; this.listener = listener; this.child = child; this.single = single;
        }
    }

    private FirebaseDatabase() {
        try {
            byte[] json = Files.readAllBytes(Paths.get("database.json"));
            root = normalize(fromJson(new JSONObject(new String(json, StandardCharsets.UTF_8))));
        } catch (IOException e) {
            // no data file: start empty
        } catch (JSONException e) {
            throw new DatabaseException("Bad database.json: " + e.getMessage());
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    void listen(Query query, Object listener, boolean child, boolean single) {
        Reg reg = new Reg(query, listener, child, single);
        regs.add(reg);
        if (child) childEvents(reg, null, root);
        else deliver(reg, query.snapshot(root));
    }

    /**
     * The query is ignored here, so the listener is dropped from every location and query it was
     * added to; the Firebase SDK removes it only from the query that removeEventListener is called
     * on.
     */
    void unlisten(Object listener, boolean child) {
        regs.removeIf(r -> r.listener == listener && r.child == child);
    }

    Task<Void> write(List<String> path, Object value) {
        Object old = root;
        root = put(root, path, 0, normalize(value));
        List<Reg> now = new ArrayList<>(regs);
        for (Reg r : now) if (r.child) childEvents(r, old, root);
        for (Reg r : now) {
            if (r.child || r.single) continue;
            DataSnapshot s = r.query.snapshot(root);
            if (!Objects.equals(r.query.snapshot(old).value, s.value)) deliver(r, s);
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    private void deliver(Reg reg, DataSnapshot snapshot) {
        emit(reg, () -> {
            if (reg.single) regs.remove(reg);
            ((ValueEventListener) reg.listener).onDataChange(snapshot);
        });
    }

    /** Emits the child events that turn the client's list for oldRoot into the one for newRoot. */
    private void childEvents(Reg reg, Object oldRoot, Object newRoot) {
        ChildEventListener l = (ChildEventListener) reg.listener;
        DataSnapshot before = reg.query.snapshot(oldRoot), after = reg.query.snapshot(newRoot);
        List<String> client = before.keys(), wanted = after.keys();
        for (String key : new ArrayList<>(client)) {
            if (wanted.contains(key)) continue;
            client.remove(key);
            DataSnapshot gone = before.child(key);
            emit(reg, () -> l.onChildRemoved(gone));
        }
        for (int i = 0; i < wanted.size(); i++) {
            String key = wanted.get(i), prev = i == 0 ? null : wanted.get(i - 1);
            DataSnapshot s = after.child(key);
            int at = client.indexOf(key);
            if (at < 0) {
                client.add(i, key);
                emit(reg, () -> l.onChildAdded(s, prev));
                continue;
            }
            if (at != i) {
                client.add(i, client.remove(at));
                emit(reg, () -> l.onChildMoved(s, prev));
            }
            if (!Objects.equals(before.child(key).value, s.value)) emit(reg, () -> l.onChildChanged(s, prev));
        }
    }

    /** Runs event on the main thread unless reg has been removed by then. */
    private void emit(Reg reg, Runnable event) {
        post(() -> { if (regs.contains(reg)) event.run(); });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Returns a copy of node with value at path; empty maps are dropped. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll(cast(node));
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Stored form: TreeMaps in key order, Long, Double, String, Boolean; null for nothing. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        // Lists and plain Java objects throw here, while the Firebase SDK converts them, lists to
        // index-keyed maps and objects through their getters and public fields.
        if (!(v instanceof Map)) throw new DatabaseException("Can't store a " + v.getClass().getName());
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            Object child = normalize(e.getValue());
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (!(json instanceof JSONObject)) return json;
        JSONObject o = (JSONObject) json;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, fromJson(o.get(key)));
        }
        return map;
    }

    /** Order of orderByChild values: missing, false, true, numbers, strings, maps. */
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static Integer asInt(String s) {
        try {
            int n = Integer.parseInt(s);
            return String.valueOf(n).equals(s) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }
}

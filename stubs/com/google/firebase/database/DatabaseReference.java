// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.split(this.path, path));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores a Map, String, number (as Long or Double) or Boolean; null or an empty map removes. */
    public Task<Void> setValue(Object value) {
        return db.write(path, value);
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }

    public void keepSynced(boolean keepSynced) {
        // nothing to do: the data is always local
    }
}

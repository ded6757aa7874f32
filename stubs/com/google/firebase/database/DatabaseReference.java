// Stand-in for the Firebase Realtime Database client: a path into FirebaseDatabase's JSON tree.
// setValue stores a value through Gson; a single-value listener gets a snapshot of the path on
// the main thread, as the real client delivers it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Firebase throws DatabaseException for names holding '.', '#', '$', '[' or ']'; this stub
     * accepts any name and only collapses and trims slashes.
     */
    public DatabaseReference child(String name) {
        String joined = path + "/" + name;
        return new DatabaseReference(database, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /**
     * Returns nothing, whereas Firebase's setValue returns a Task.
     */
    public void setValue(Object value) {
        synchronized (database) {
            String[] keys = path.split("/");
            JsonObject node = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof JsonObject)) {
                    node.add(keys[i], new JsonObject());
                }
                node = node.getAsJsonObject(keys[i]);
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.add(keys[keys.length - 1], new Gson().toJsonTree(value));
            }
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database) {
            JsonElement node = database.root;
            for (String key : path.split("/")) {
                node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
            }
            snapshot = new DataSnapshot(node == null ? null : node.deepCopy());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}

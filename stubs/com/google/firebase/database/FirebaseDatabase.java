// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// which is not served here and whose server cannot be reached: a working replacement that keeps
// one process-wide JSON tree in memory.
package com.google.firebase.database;

import com.google.gson.JsonObject;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final JsonObject root = new JsonObject();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}

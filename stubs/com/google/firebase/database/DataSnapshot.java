package com.google.firebase.database;

import com.google.gson.JsonElement;

/**
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: a copy of one location's
 * value at the time of an event.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    final JsonElement value;

    DataSnapshot(DatabaseReference ref, JsonElement value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The value as an instance of the class, or null where there is none. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.fromTree(value), valueType);
    }
}

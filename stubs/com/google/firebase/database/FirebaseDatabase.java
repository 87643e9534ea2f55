package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * the registries here do not serve. One JSON tree is kept in memory for the process; no server, no
 * network. Listeners hear of changes on the main thread, after the call that made them, as with the
 * real client.
 */
public class FirebaseDatabase {

    /**
     * Maps objects the way the real client does: a property whose getter is marked {@link Exclude}
     * is not stored, and whole numbers read into Object come back as Long.
     */
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Only a public getter named with the get prefix is checked here, and every
                    // field Gson sees is stored, private ones included, while the real client
                    // stores only public fields and getter properties and also honours Exclude on
                    // getters named with the is prefix.
                    String name = field.getName();
                    String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    try {
                        return field.getAnnotation(Exclude.class) != null || field.getDeclaringClass()
                                .getMethod(getter).isAnnotationPresent(Exclude.class);
                    } catch (NoSuchMethodException e) {
                        return false;
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static FirebaseDatabase instance;

    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Any path is accepted here, with empty segments dropped, while the real client throws a
     * DatabaseException for a path containing a dot, hash, dollar sign or square bracket.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    JsonElement read(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (!node.isJsonObject() || (node = node.getAsJsonObject().get(key)) == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    void write(List<String> path, Object value) {
        JsonObject parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!parent.has(key) || !parent.get(key).isJsonObject()) {
                parent.add(key, new JsonObject());
            }
            parent = parent.getAsJsonObject(key);
        }
        JsonElement tree = toTree(GSON.toJsonTree(value));
        String key = path.get(path.size() - 1);
        if (tree == null) {
            parent.remove(key);
        } else {
            parent.add(key, tree);
        }
        prune(root);
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.sync(false);
        }
    }

    /**
     * A listener of both kinds (as FirebaseUI's FirebaseArray) hears each registration as the kind
     * that it was added as.
     */
    void listen(Query query, Object listener, boolean value) {
        Registration registration = new Registration(query, listener, value);
        registrations.add(registration);
        registration.sync(true);
    }

    void unlisten(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** Lists are stored as children keyed by index, and empty objects as nothing. */
    private static JsonElement toTree(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element;
        }
        JsonObject tree = new JsonObject();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = toTree(array.get(i));
                if (child != null) {
                    tree.add(Integer.toString(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement child = toTree(entry.getValue());
                if (child != null) {
                    tree.add(entry.getKey(), child);
                }
            }
        }
        return tree.size() == 0 ? null : tree;
    }

    /** Children keyed 0 to n-1 read back as a list. */
    static JsonElement fromTree(JsonElement tree) {
        // Only keys exactly 0 to n-1 read back as a list here, while the real client also reads
        // integer keys as a list when more than half the indexes up to the largest are present,
        // filling the gaps with null.
        if (!tree.isJsonObject()) {
            return tree;
        }
        JsonObject object = tree.getAsJsonObject();
        boolean list = true;
        for (int i = 0; i < object.size(); i++) {
            list &= object.has(Integer.toString(i));
        }
        JsonArray array = new JsonArray();
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            copy.add(entry.getKey(), fromTree(entry.getValue()));
        }
        if (!list) {
            return copy;
        }
        for (int i = 0; i < object.size(); i++) {
            array.add(copy.get(Integer.toString(i)));
        }
        return array;
    }

    private static boolean prune(JsonObject node) {
        for (String key : new ArrayList<>(node.keySet())) {
            JsonElement child = node.get(key);
            if (child.isJsonObject() && prune(child.getAsJsonObject())) {
                node.remove(key);
            }
        }
        return node.size() == 0;
    }

    /** One listener on one query, with the value it last heard of. */
    private class Registration {
        final Query query;
        final Object listener;
        final boolean value;
        JsonElement last;
        boolean active = true;

        Registration(Query query, Object listener, boolean value) {
            this.query = query;
            this.listener = listener;
            this.value = value;
        }

        void sync(boolean initial) {
            JsonElement before = last;
            JsonElement now = read(query.path);
            if (!initial && Objects.equals(before, now)) {
                return;
            }
            last = now;
            if (value) {
                final DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) listener).onDataChange(snapshot);
                    }
                });
                return;
            }
            final ChildEventListener childListener = (ChildEventListener) listener;
            List<String> keysBefore = query.orderedKeys(before);
            List<String> keysNow = query.orderedKeys(now);
            List<String> shown = new ArrayList<>(keysBefore);
            for (String key : keysBefore) {
                if (!keysNow.contains(key)) {
                    shown.remove(key);
                    final DataSnapshot snapshot = snapshot(key, before);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            for (int i = 0; i < keysNow.size(); i++) {
                String key = keysNow.get(i);
                final String previous = i == 0 ? null : keysNow.get(i - 1);
                final DataSnapshot snapshot = snapshot(key, now);
                int at = shown.indexOf(key);
                if (at < 0) {
                    shown.add(i, key);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(snapshot, previous);
                        }
                    });
                    continue;
                }
                if (!snapshot.value.equals(before.getAsJsonObject().get(key))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(snapshot, previous);
                        }
                    });
                }
                if (at != i) {
                    shown.add(i, shown.remove(at));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildMoved(snapshot, previous);
                        }
                    });
                }
            }
        }

        private DataSnapshot snapshot(String key, JsonElement parent) {
            return new DataSnapshot(query.getRef().child(key), parent.getAsJsonObject().get(key));
        }

        private void post(final Runnable event) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        event.run();
                    }
                }
            });
        }
    }
}

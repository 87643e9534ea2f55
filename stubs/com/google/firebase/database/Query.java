package com.google.firebase.database;

import com.google.common.primitives.Ints;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Firebase Realtime Database client's Query: a path, ordered by key or by one
 * child's value, to listen to.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    /**
     * On a query that already has an order this replaces it, where the real client throws; the
     * other orderings, limits and ranges of the real Query are absent.
     */
    public Query orderByChild(String childKey) {
        return new Query(database, path(), childKey);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path());
    }

    private List<String> path() {
        return new ArrayList<>(path);
    }

    /**
     * Children in the real client's order: by the ordering child's value (missing ones first, then
     * false, true, numbers, text, objects), then by key (whole numbers first, by value).
     */
    List<String> orderedKeys(JsonElement node) {
        List<String> keys = new ArrayList<>();
        if (node == null || !node.isJsonObject()) {
            return keys;
        }
        final JsonObject children = node.getAsJsonObject();
        keys.addAll(children.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byValue = compareValues(orderValue(children.get(a)), orderValue(children.get(b)));
                return byValue != 0 ? byValue : compareKeys(a, b);
            }
        });
        return keys;
    }

    private JsonElement orderValue(JsonElement child) {
        // A child path with slashes is looked up as one literal key, where the real client follows
        // it into nested children.
        return orderBy != null && child.isJsonObject() ? child.getAsJsonObject().get(orderBy) : null;
    }

    private static int rank(JsonElement value) {
        if (value == null) {
            return 0;
        }
        if (!value.isJsonPrimitive()) {
            return 4;
        }
        return value.getAsJsonPrimitive().isBoolean() ? 1 : value.getAsJsonPrimitive().isNumber() ? 2 : 3;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        int rank = rank(a);
        if (rank != rank(b)) {
            return Integer.compare(rank, rank(b));
        }
        switch (rank) {
            case 1:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            case 2:
                return Double.compare(a.getAsDouble(), b.getAsDouble());
            case 3:
                return a.getAsString().compareTo(b.getAsString());
            default:
                return 0;
        }
    }

    private static int compareKeys(String a, String b) {
        Integer x = Ints.tryParse(a);
        Integer y = Ints.tryParse(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }
}

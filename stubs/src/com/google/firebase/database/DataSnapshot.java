// Stand-in for the Firebase realtime database: the data at one path of the JSON tree (see FirebaseDatabase).
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node == JSONObject.NULL ? null : node;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        }
        return children;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(node instanceof JSONObject ? ((JSONObject) node).opt(name) : null);
    }

    /**
     * Gives JSONObject or JSONArray where Firebase gives a Map or List.
     */
    public Object getValue() {
        return node;
    }
}

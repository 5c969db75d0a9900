// Stand-in for the Firebase realtime database: the tree is read from a JSON file that the system
// property firebase.database.file names (e.g. -Dfirebase.database.file=apps.json); no property or
// no file gives an empty tree.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    /**
     * A new object each call; Firebase returns one shared instance.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}

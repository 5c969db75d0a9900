// Stand-in for Firebase (com.google.firebase): no Firebase project is reached; see FirebaseDatabase.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}

// Stand-in for the maker's shared protection module (com.universal.remote.protection), which is absent
// from the tree: the app's start-up call into it does nothing.
package com.universal.remote.protection;

import android.content.Context;

public class Initialize {
    public static void initializeApp(Context context) {
    }
}

package com.dralanex.sony.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.dralanex.sony.storage.LocalStore;

/**
 * Async task that creates the shared LocalStore once, loads it if needed and caches it.
 */
public class ConfigLoadTask extends AsyncTask<Context, Void, LocalStore> {

    /**
     * Shared by every task instance. After the first load, later runs return the same store and
     * ignore the Context passed in.
     */
    static LocalStore cachedStore;

    @Override
    protected LocalStore doInBackground(Context... params) {
        // Runs on the AsyncTask worker thread, so the store is built and loaded off the UI thread.
        return loadStore(params);
    }

    protected LocalStore loadStore(Context... params) {
        // The store is created and loaded only the first time. The isLoaded check skips load()
        // when the new store already reports itself loaded.
        if (cachedStore == null) {
            cachedStore = new LocalStore(params[0]);
            if (!cachedStore.isLoaded()) {
                cachedStore.load();
            }
        }
        return cachedStore;
    }
}

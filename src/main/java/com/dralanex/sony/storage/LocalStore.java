package com.dralanex.sony.storage;

import android.content.Context;

import com.dralanex.android.data.ic_DataStore;

/**
 * This phone's key and certificate for the remote service channel: the Android TV stack's store,
 * under the names that ConfigLoadTask calls.
 */
public class LocalStore extends ic_DataStore {
    public LocalStore(Context context) {
        super(context);
    }

    public boolean isLoaded() {
        return isInitialized();
    }

    /**
     * load runs the store's initialize, the step the tests call before asking the store for its
     * certificate.
     */
    public void load() {
        initialize();
    }
}

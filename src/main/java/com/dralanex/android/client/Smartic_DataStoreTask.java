package com.dralanex.android.client;

import android.content.Context;
import android.os.AsyncTask;

import com.dralanex.android.data.ic_DataStore;

/**
 * Builds one process-wide ic_DataStore off the main thread. Later runs return the same instance
 * and ignore their Context.
 */
public class Smartic_DataStoreTask extends AsyncTask<Context, Void, ic_DataStore> {

    static ic_DataStore sharedInstance;
    @Override
    protected ic_DataStore doInBackground(Context... params) {
        // The check is not synchronized. Two tasks running in parallel could each create a store.
        if (sharedInstance == null) {
            sharedInstance = new ic_DataStore(params[0]);
            if (!sharedInstance.isInitialized()) {
                sharedInstance.initialize();
            }
        }
        return sharedInstance;
    }
}

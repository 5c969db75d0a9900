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
        return shared(params[0]);
    }

    /** The process-wide store, made on first use (off the main thread); the pairing uses it too. */
    public static synchronized ic_DataStore shared(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ic_DataStore(context);
            if (!sharedInstance.isInitialized()) {
                sharedInstance.initialize();
            }
        }
        return sharedInstance;
    }
}

// Stand-in for Google's ad consent library: there is no consent server here, so a status request
// reports that it failed and no consent form is asked for.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Always fails; the library asks a consent server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("no consent server in this build");
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}

// Stand-in for Connect SDK (no registry serves it): Cast discovery; the stand-in TVs come from DiscoveryManager's file.
package com.connectsdk.discovery.provider;

import android.content.Context;

public class CastDiscoveryProvider {
    public CastDiscoveryProvider(Context context) {
    }
}

// Stand-in for the maker's shared ads module (com.universal.remote.ads), which is absent from the tree.
// No ad network is reached and no ad is shown: a banner container stays empty, and an interstitial
// request completes at once, so the actions that wait for it go on.
package com.universal.remote.ads;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.universal.remote.ads.Listeners.IAdsCallBack;

public class AdsManager {
    private final IAdsCallBack callBack;

    public AdsManager(Context context, FragmentManager fragmentManager, IAdsCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadInter() {
        if (callBack != null) {
            callBack.onAdsComplete();
        }
    }

    public void loadBanner(LinearLayout container) {
    }
}

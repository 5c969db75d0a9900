// Stand-in for the maker's shared ads module: told when an interstitial is over (see AdsManager).
package com.universal.remote.ads.Listeners;

public interface IAdsCallBack {
    void onAdsComplete();
}

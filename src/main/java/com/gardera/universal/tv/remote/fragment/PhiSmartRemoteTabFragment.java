package com.gardera.universal.tv.remote.fragment;

import com.dralanex.dralanex.wifiremote.SmartSmartRemoteBrandFragment;

/**
 * Wi-Fi tab: the Wi-Fi side's model list (SmartSmartRemoteBrandFragment) under the tab's name.
 */
public class PhiSmartRemoteTabFragment extends SmartSmartRemoteBrandFragment {
}

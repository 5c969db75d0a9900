/*
 * Shows the saved remotes as a list and opens the remote control screen, either for a tapped entry
 * or for a default brand and device. initSavedRemoteAdapter reloads the static saved list from
 * SAVED_REMOTE, sorted by area name, on view creation and on every resume, and the adapter is
 * notified after each reload. A tap first runs an interstitial. Then, for a TV device with stored
 * TV remote rows, it packs the remote's ids and names into a Bundle. displaySelectedScreen records
 * the target id in a static field and starts PhiControlingRemoteActivity with that bundle.
 */
package com.gardera.universal.tv.remote.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.activity.PhiControlingRemoteActivity;
import com.gardera.universal.tv.remote.adapter.PhiSavedRemoteAdapter;
import com.gardera.universal.tv.remote.configs.PhiConstants;
import com.gardera.universal.tv.remote.model.PhiBrand;
import com.gardera.universal.tv.remote.model.PhiDevice;
import com.gardera.universal.tv.remote.model.PhiTvRemote;
import com.gardera.universal.tv.remote.util.PhiDatabaseUtil;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.gardera.universal.tv.remote.util.PhiUtil;
import com.universal.remote.ads.AdsManager;
import com.universal.remote.ads.Listeners.IAdsCallBack;

import java.util.ArrayList;
import java.util.List;

public class PhiIRRemoteTabFragment extends Fragment {

    ListView rv_saved_device;
    /**
     * Static, so it outlives fragment instances; after the first load it is cleared and refilled
     * in place, keeping the same list object across reloads.
     */
    static List<PhiSavedRemote> savedRemotes;
    PhiSavedRemoteAdapter adapter;
    View view;
    /**
     * Last itemId passed to displaySelectedScreen, readable from other classes.
     */
    public static int current_id = 0;
    PhiUtil util;
    /**
     * Application context set in onCreateView so the static loader can build its query helper; it
     * must be set before the first load.
     */
    static Context mContext;

    /**
     * Queries every saved remote ordered by REMOTE_AREA_NAME ascending and copies them into
     * savedRemotes, creating that list on first use.
     */
    public static void initSavedRemoteAdapter() {
        List<PhiSavedRemote> foundRemotes = null;
        try {
            PhiSavedRemote savedRemote = new PhiSavedRemote(mContext);
            foundRemotes = savedRemote.findWithQuery("SELECT * FROM SAVED_REMOTE ORDER BY REMOTE_AREA_NAME ASC", null);
            // On the first call savedRemotes is null, so clear throws inside the try and the query
            // result is kept. Any other failure leaves foundRemotes null, and the loop below
            // throws NullPointerException.
            savedRemotes.clear();
        } catch (Exception e) {
        }
        if (savedRemotes == null) {
            savedRemotes = new ArrayList<>();
        }

        for (PhiSavedRemote remote : foundRemotes) {
            savedRemotes.add(remote);
            Log.e(PhiIRRemoteTabFragment.class.getName(), remote.remoteName);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.phiremote_ir_tab_layout, container, false);
        Log.e(this.getClass().getName(), "open this shit");
        Log.e(this.getClass().getName(), "onCreateView");
        rv_saved_device = view.findViewById(R.id.rv_saved_device);
        util = new PhiUtil(getContext());
        // Must come before initSavedRemoteAdapter, which reads mContext.
        mContext = getContext().getApplicationContext();
        initSavedRemoteAdapter();
        // Built after the first load so it receives a non-null list.
        adapter = new PhiSavedRemoteAdapter(savedRemotes, getLayoutInflater(), getContext());
        rv_saved_device.setAdapter(adapter);
        rv_saved_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AdsManager adsManager = new AdsManager(getContext(), getChildFragmentManager(), new IAdsCallBack() {
                    @Override
                    public void onAdsComplete() {
                        // Position i is resolved when the ad completes, against the list as it
                        // stands then.
                        PhiSavedRemote savedRemote = savedRemotes.get(i);
                        String remDevId = savedRemote.device_id;
                        // device_id and remoteId are stored as strings and parsed here; a
                        // non-numeric value throws NumberFormatException.
                        List<PhiDevice> phiDevices = util.databaseUtil.getDevice(Integer.parseInt(remDevId));
                        if (phiDevices != null && phiDevices.size() > 0) {
                            PhiDevice phiDevice = phiDevices.get(0);
                            String devName = phiDevice.deviceName;

                            if (devName != null && !devName.isEmpty()) {
                                // Only a device named "tv", in any case, leads to a screen; other
                                // non-empty names end here with no message.
                                if (devName.equalsIgnoreCase(PhiConstants.TV)) {

                                    List<PhiTvRemote> tvRemotes = util.databaseUtil.getTvRemotes(Integer.parseInt(savedRemote.remoteId));
                                    if (tvRemotes != null && tvRemotes.size() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("remote_id", savedRemote.remoteId);
                                        bundle.putString("remote_area_name", savedRemote.remoteAreaName);
                                        bundle.putString("remote_name", savedRemote.remoteName);
                                        // Device and brand ids come from the first TV remote row,
                                        // not from the saved remote record.
                                        bundle.putInt("device_id", Integer.parseInt(tvRemotes.get(0).getDevice_id()));
                                        bundle.putInt("brand_id", Integer.parseInt(tvRemotes.get(0).getBrand_id()));
                                        bundle.putString("device_name", util.databaseUtil.getDeviceName(Integer.parseInt(tvRemotes.get(0).getDevice_id())));
                                        // Only this path sets "from"; the add-new bundle has no
                                        // remote_id, area name, remote name or "from" key.
                                        bundle.putString("from", "saved");
                                        displaySelectedScreen(R.id.fl_remote, bundle);
                                        util.log("remote_id", savedRemote.remoteId);
                                    } else {
                                        util.toast(getString(R.string.something_went_wrong));
                                    }

                                }

                            } else {
                                util.toast(getString(R.string.something_went_wrong));
                            }

                        } else {
                            util.toast(getString(R.string.something_went_wrong));
                        }


                    }
                });
                adsManager.loadInter();


            }
        });
        adapter.notifyDataSetChanged();
        view.findViewById(R.id.addNewBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PhiDatabaseUtil databaseUtil = new PhiDatabaseUtil(getContext());

                    // Uses the first brand and first device returned; only NullPointerException is
                    // caught, e.g. when either list is null.
                    PhiBrand brand = databaseUtil.getBrands().get(0);
                    PhiDevice phiDevice = databaseUtil.getDevices().get(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("device_id", phiDevice.id);
                    bundle.putInt("brand_id", brand.id);
                    bundle.putString("brand_name", brand.brandName);
                    bundle.putString("device_name", phiDevice.deviceName);
                    displaySelectedScreen(R.id.fl_remote, bundle);

                } catch (NullPointerException e) {
                    util.toast(getString(R.string.something_went_wrong));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(this.getClass().getName(), "onResume");
        // Reloads on every resume so a remote saved elsewhere shows on return; the adapter already
        // exists because onCreateView runs first.
        initSavedRemoteAdapter();
        adapter.notifyDataSetChanged();
    }

    public void displaySelectedScreen(int itemId, Bundle bundle) {
        current_id = itemId;
        Intent intent = new Intent(getActivity(), PhiControlingRemoteActivity.class);
        intent.putExtra("itemId", itemId);
        Log.e(this.getClass().getName(), "displaySelectedScreen: " + itemId);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }
}

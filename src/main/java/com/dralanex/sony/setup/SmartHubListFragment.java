/*
 * Lists devices found by network discovery and lets the user pick one. Discovery callbacks add,
 * replace or remove entries in the hubs list, which also backs the list adapter. Each change
 * re-runs refreshState, which chooses between the list, a searching overlay naming the current
 * Wi-Fi network and a no-Wi-Fi overlay, and reports that choice to the host through
 * HubSelectionListener. The scanner exists only between onStart and onStop, while the connectivity
 * receiver is registered only between onResume and onPause and restarts the scan when the network
 * changes.
 */
package com.dralanex.sony.setup;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.discovery.DiscoveryManager;
import com.dralanex.android.discovery.NetworkUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class SmartHubListFragment extends Fragment {
    /**
     * Callbacks to the host activity, which onAttach requires to implement this interface; each
     * call is guarded by a null check because onDetach clears the reference.
     */
    public interface HubSelectionListener {

        void onHubSelected(DeviceInfo hub);
        void onSearchStarted();
        void onHubListChanged();
        void onNoWifi();

    }

    /**
     * Main-looper handler passed to startDiscovery and used for the delayed refresh, so that
     * refresh runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    DiscoveryManager scanner;
    HubSelectionListener hubSelectionListener;
    ArrayAdapter<DeviceInfo> adapter;
    HubScanListener scanListener = new HubScanListener();
    WifiManager wifiManager;
    /**
     * Backing store of the adapter: an ArrayAdapter built on a list works on that list directly,
     * so adapter.add appends here and hubs.remove drops a row once notifyDataSetChanged runs.
     */
    ArrayList<DeviceInfo> hubs =  new ArrayList<DeviceInfo>();
    ListView hubList;
    View noDevicesOverlay;
    View noWifiOverlay;
    Button noWifiButton;
    TextView noWifiHint, noDevicesHint, noDevicesStatus;
    /**
     * Time of the latest onResume; the receiver ignores broadcasts that arrive within 200 ms of
     * it.
     */
    long resumeTime = System.currentTimeMillis();
    /**
     * Static, so shared by all instances; getView sets it to the name of each row it renders.
     */
    public static String lastHubName;
    /**
     * Static; set on a row click before the host is notified and not cleared when a scan restarts.
     */
    public static DeviceInfo selectedHub;

    /**
     * Removes one pair of surrounding double quotes, as WifiManager reports the SSID of a UTF-8
     * network in quotes: "\"Home\"" becomes Home, while a lone quote character (length 1) or an
     * unquoted name comes back unchanged.
     */
    private static String stripQuotes(String text) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        if (length > 1 && text.charAt(0) == '\"' && text.charAt(length - 1) == '\"') {
            return text.substring(1, length - 1);
        } else {
            return text;
        }
    }

    /**
     * Reached only with an empty list. If Wi-Fi is connected it shows the searching overlay with
     * the network name; otherwise it hands over to the no-Wi-Fi overlay.
     */
    private void showSearchingState(Context context) {
        if(context != null) {
            hubList.setVisibility(View.GONE);
            noDevicesOverlay.setVisibility(View.VISIBLE);
            noWifiOverlay.setVisibility(View.GONE);

            if (NetworkUtils.isWifiConnected(context)) {
                String ssid = null;
                if (NetworkUtils.hasWifiConnection(context) && wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        ssid = stripQuotes(wifiInfo.getSSID());
                    }
                }
                if (TextUtils.isEmpty(ssid)) {
                    // Fall back to a generic label when the network name is unavailable.
                    ssid = context.getResources().
                            getString(R.string.searching_for_devices_unknown_wifi);
                }
                String status = context.getResources().
                        getString(R.string.searching_for_devices_on_network, ssid);
                noDevicesStatus.setText(status);
                noDevicesHint.setText(ssid);
            } else {
                showNoWifiState(context);
            }
        }
    }

    private void showHubList() {
        hubList.setVisibility(View.VISIBLE);
        noDevicesOverlay.setVisibility(View.GONE);
        noWifiOverlay.setVisibility(View.GONE);
    }

    private void showNoWifiState(Context context) {
        if(context != null) {
            hubList.setVisibility(View.GONE);
            noDevicesOverlay.setVisibility(View.GONE);
            noWifiOverlay.setVisibility(View.VISIBLE);
            noWifiHint.setText("");
            int buttonText = R.string.action_enable_wifi;
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                // Wifi adapter enabled, but not connected to Wifi.
                buttonText = R.string.action_connect_wifi;
            }
            noWifiButton.setText(context.getResources().getString(buttonText));
        }
    }

    /**
     * Chooses the visible state in order: Wi-Fi disabled gives the no-Wi-Fi overlay, Wi-Fi enabled
     * with no hubs gives the searching overlay, otherwise the list. Returns early when detached,
     * since the overlays need the activity as a context.
     */
    private void refreshState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!NetworkUtils.isWifiEnabled(activity)) {
            showNoWifiState(activity);
            if (hubSelectionListener != null) {
                hubSelectionListener.onNoWifi();
            }
        } else {
            // A null adapter counts as empty, though onAttach creates it before any view exists.
            if (adapter == null || adapter.getCount() <= 0) {
                showSearchingState(activity);
                if (hubSelectionListener != null) {
                    // Searching without a Wi-Fi connection shows the no-wifi overlay, so the host
                    // hears of no Wi-Fi too.
                    if (NetworkUtils.isWifiConnected(activity)) {
                        hubSelectionListener.onSearchStarted();
                    } else {
                        hubSelectionListener.onNoWifi();
                    }
                }
            } else {
                showHubList();
            }
        }
    }


    private class HubScanListener extends DiscoveryManager.ScanCallback {
        @Override
        public void onStopped() {
        }

        @Override
        public void onFound(final DeviceInfo hub) {
            // The update runs on the UI thread, where the adapter and the views it drives are
            // changed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips a device already listed (by equals), so a repeated report adds no
                    // duplicate row; the list is re-sorted by name after each addition.
                    if (!hubs.contains(hub)) {
                        adapter.add(hub);
                        adapter.sort(comparator);
                        adapter.notifyDataSetChanged();
                        refreshState();
                        if (hubSelectionListener != null) {
                            hubSelectionListener.onHubListChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void onStartFailed(int errorCode) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onReplaced(final DeviceInfo oldHub, final DeviceInfo newHub) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new entry is added only when the old one was listed; a replacement for
                    // an unlisted device is ignored.
                    if (hubs.remove(oldHub)) {
                        adapter.add(newHub);
                        adapter.sort(comparator);
                        adapter.notifyDataSetChanged();
                        refreshState();
                        if (hubSelectionListener != null) {
                            hubSelectionListener.onHubListChanged();
                        }
                    }
                }
            });
        }

        @Override
        public void onLost(final DeviceInfo hub) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes straight from the backing list, so notifyDataSetChanged is what
                    // makes the list view drop the row; no re-sort is needed because removal keeps
                    // the order.
                    if (hubs.remove(hub)) {
                        adapter.notifyDataSetChanged();
                        refreshState();
                        if (hubSelectionListener != null) {
                            hubSelectionListener.onHubListChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs scanner, which exists only from onStart to onStop; onResume and the receiver call it
     * within that span. Clears the list, restarts discovery and schedules a refresh 250 ms later,
     * so an empty list turns into the searching overlay only if nothing was found in that time.
     */
    public void startScan() {
        hubs.clear();
        adapter.notifyDataSetChanged();
        if (hubSelectionListener != null) {
            hubSelectionListener.onHubListChanged();
        }
        // Stops any running discovery before starting again with the same callback.
        scanner.stopDiscovery();
        scanner.startDiscovery(scanListener, handler);
        // Removing the pending refresh first keeps at most one queued, so quick rescans push it
        // back rather than stacking up.
        handler.removeCallbacks(scanRunnable);
        handler.postDelayed(scanRunnable, 250 );

    }

    private Runnable scanRunnable = new ScanRunnable(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HubSelectionListener) {
            hubSelectionListener = (HubSelectionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectListener");
        }

        // getView inflates its own row layout, so the resource id given here is not used for rows;
        // the adapter is built at attach time because onCreateView hands it to the list view.
        adapter = new ArrayAdapter<DeviceInfo>(activity, -1, hubs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                if (rowView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    rowView = inflater.inflate(R.layout.smartlist_item_hub, parent, false);
                }

                TextView textView = rowView.findViewById(R.id.list_item_hub);
                textView.setText(getItem(position).getName());

                lastHubName = getItem(position).getName().toString();

                // Separator.
                View sep = rowView.findViewById(R.id.separator);
                // The last row has no separator below it; since convertView rows are reused, both
                // branches must set the visibility.
                if (position == getCount()-1) {
                    // hide separator for last row
                    sep.setVisibility(View.GONE);
                } else {
                    // show separator
                    sep.setVisibility(View.VISIBLE);
                }

                return rowView;
            }
        };

        // Taken from the application context, so the service holds no reference to the activity.
        wifiManager = (WifiManager) activity.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartfragment_hub_list, container, false);
        hubList = view.findViewById(R.id.hubs);
        hubList.setAdapter(adapter);
        hubList.setOnItemClickListener(new HubItemClickListener(this));
        noWifiOverlay = view.findViewById(R.id.no_wifi_error_overlay);
        noDevicesOverlay = view.findViewById(R.id.no_devices_error_overlay);
        noWifiButton = view.findViewById(R.id.no_wifi_error_button);
        noWifiButton.setOnClickListener(new WifiSettingsClickListener(this));
        noWifiHint = view.findViewById(R.id.no_wifi_error_hint);
        noDevicesHint = view.findViewById(R.id.no_devices_error_hint);
        noDevicesStatus = view.findViewById(R.id.no_devices_error_status);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hubSelectionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops discovery, unregisters the receiver registered in onResume and drops the pending
        // refresh so it cannot run while paused.
        scanner.stopDiscovery();
        getActivity().unregisterReceiver(receiver);
        handler.removeCallbacks(scanRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(receiver, filter);
        // Shows the list, which startScan empties, rather than an overlay, so nothing flashes
        // before the delayed refresh decides.
        showHubList();
        startScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new scanner on each start; onStop stops it and drops it.
        scanner = new DiscoveryManager(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        scanner.stopDiscovery();
        scanner = null;
    }

    final private BroadcastReceiver receiver = new ConnectivityReceiver(this);

    class ConnectivityReceiver extends BroadcastReceiver {
        final SmartHubListFragment fragment;

        ConnectivityReceiver(SmartHubListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for these actions can deliver a broadcast at once, and onResume has just
            // started a scan, so broadcasts within 200 ms of resume are ignored. Example: resumed
            // at t, a broadcast at t+150 ms does nothing, one at t+300 ms rescans and refreshes.
            boolean atResume =
                    System.currentTimeMillis() - resumeTime <= 200;
            if (!atResume) {
                fragment.startScan();
                fragment.refreshState();
            }
        }
    }

    final Comparator<DeviceInfo> comparator = new HubNameComparator(this);

    class HubNameComparator implements Comparator<DeviceInfo> {
        /**
         * Collator.getInstance uses the default locale, so names sort as people read them: apple
         * before Banana, where String.compareTo would put Banana first because uppercase letters
         * have lower char codes.
         */
        Collator collator = Collator.getInstance();
        final SmartHubListFragment fragment;

        HubNameComparator(SmartHubListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int compare(DeviceInfo hub1, DeviceInfo hub2) {
            return compareHubs(hub1, hub2);
        }

        public int compareHubs(DeviceInfo hub1, DeviceInfo hub2) {
            return collator.compare(hub1.getName(), hub2.getName());
        }
    }

    class ScanRunnable implements Runnable {
        final SmartHubListFragment fragment;

        ScanRunnable(SmartHubListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            refreshState();
        }
    }

    class WifiSettingsClickListener implements View.OnClickListener {
        final SmartHubListFragment fragment;

        WifiSettingsClickListener(SmartHubListFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    class HubItemClickListener implements ListView.OnItemClickListener {
        final SmartHubListFragment fragment;

        HubItemClickListener(SmartHubListFragment fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Stores the choice in the static field first, so it stays readable after the host is
            // told.
            selectedHub = adapter.getItem(position);
            if(hubSelectionListener != null){
                hubSelectionListener.onHubSelected(fragment.selectedHub);
            }
        }
    }
}

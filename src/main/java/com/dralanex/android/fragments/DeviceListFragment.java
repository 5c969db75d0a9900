/*
 * Shows the devices found by a DiscoveryManager scan in a list sorted by name, and swaps in
 * overlays when Wi-Fi is off or nothing has been found yet. Discovery callbacks hop to the UI
 * thread, edit the shared devices list through the adapter, and then call updateView, which
 * chooses between the list, the no-Wi-Fi overlay and the searching overlay. The lifecycle fixes
 * the order of calls: onAttach builds the adapter and takes the listener, and onStart creates the
 * scanner. onResume then registers a connectivity receiver and starts a scan, onPause undoes both,
 * and onStop discards the scanner. Connectivity broadcasts restart the scan, and a delayed refresh
 * task re-evaluates the overlays shortly after each scan starts.
 */
package com.dralanex.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralanex.R;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.discovery.DiscoveryManager;
import com.dralanex.android.discovery.NetworkUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class DeviceListFragment extends Fragment
{
    /**
     * Static, so the last tapped device outlives this fragment instance and is reachable without a
     * reference to it.
     */
    public static DeviceInfo selectedDevice;
    /**
     * Overwritten every time the adapter binds a row, so it holds the name of whichever row was
     * rendered last, not necessarily the selected one.
     */
    public static String lastItemName;
    DiscoveryManager scanner;
    WifiManager wifiManager;
    ListView deviceList;
    View noWifiOverlay;
    View noDevicesOverlay;
    TextView noWifiHint;
    Button noWifiButton;
    TextView noDevicesHint;
    TextView noDevicesStatus;
    ArrayAdapter<DeviceInfo> adapter;
    DeviceScanCallback scanCallback;
    /**
     * This is the adapter's own backing list, so changes made through either one are seen by both;
     * that is why onLost can remove from it directly and then only notify.
     */
    ArrayList<DeviceInfo> devices;
    OnDeviceSelectListener listener;
    Handler handler;
    final Comparator<DeviceInfo> comparator;
    private final BroadcastReceiver wifiReceiver;
    private Runnable refreshTask;
    /**
     * Set at construction and again on every resume; WifiStateReceiver measures its 200 ms ignore
     * window from this value.
     */
    long lastResumeTime;
    
    public DeviceListFragment() {
        // Bound to the main looper, so the refresh task posted through it runs on the UI thread,
        // where views may be touched.
        this.handler = new Handler(Looper.getMainLooper());
        this.scanCallback = new DeviceScanCallback();
        this.devices = new ArrayList<DeviceInfo>();
        this.lastResumeTime = System.currentTimeMillis();
        this.comparator = new DeviceNameComparator();
        this.wifiReceiver = new WifiStateReceiver();
        this.refreshTask = new RefreshRunnable();
    }
    
    // Removes the double quotes that surround an SSID, if present.
    private static String stripQuotes(final String s) {
        String substring = s;
        if (s != null) {
            substring = s;
            // A length above one ensures the first and last characters are distinct positions. For
            // example, "\"HomeNet\"" becomes HomeNet, while a lone "\"" or a value quoted on one
            // side only is returned unchanged, and null stays null.
            if (s.length() > 1) {
                substring = s;
                if (s.charAt(0) == '\"') {
                    final int n = s.length() - 1;
                    if (s.charAt(n) != '\"') {
                        substring = s;
                    }
                    else {
                        substring = s.substring(1, n);
                    }
                }
            }
        }
        return substring;
    }
    
    private void showDeviceList() {
        this.deviceList.setVisibility(View.VISIBLE);
        this.noDevicesOverlay.setVisibility(View.GONE);
        this.noWifiOverlay.setVisibility(View.GONE);
    }
    
    private void showNoWifi(final Context context) {
        if (context != null) {
            this.deviceList.setVisibility(View.GONE);
            this.noDevicesOverlay.setVisibility(View.GONE);
            this.noWifiOverlay.setVisibility(View.VISIBLE);
            this.noWifiHint.setText("");
            // A missing WifiManager counts as disabled. The button then says enable Wi-Fi when the
            // radio is off, and connect to Wi-Fi when it is on but not connected.
            final boolean wifiEnabled = this.wifiManager != null && this.wifiManager.isWifiEnabled();
            int buttonTextId = R.string.action_enable_wifi;
            if (wifiEnabled) {
                buttonTextId = R.string.action_connect_wifi;
            }
            this.noWifiButton.setText(context.getResources().getString(buttonTextId));
        }
    }
    
    private void showSearchingState(final Context context) {
        if (context != null) {
            this.deviceList.setVisibility(View.GONE);
            this.noDevicesOverlay.setVisibility(View.VISIBLE);
            this.noWifiOverlay.setVisibility(View.GONE);
            // Being enabled but not connected ends on the no-Wi-Fi overlay, because showNoWifi
            // hides the searching overlay that was just shown.
            if (!NetworkUtils.isWifiConnected(context)) {
                this.showNoWifi(context);
            }
            else {
                String ssidName = null;
                // The labelled block yields an SSID only when there is a Wi-Fi connection, a
                // WifiManager and non-null connection info; every other path leaves ssidName null.
                resolveSsid: {
                    if (NetworkUtils.hasWifiConnection(context)) {
                        final WifiManager wifiManager = this.wifiManager;
                        if (wifiManager != null) {
                            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo != null) {
                                ssidName = stripQuotes(connectionInfo.getSSID());
                                break resolveSsid;
                            }
                            break resolveSsid;
                        }
                    }
                    ssidName = null;
                }
                String networkName = ssidName;
                // A null or empty SSID falls back to the unknown-network string, so the status
                // message is never formatted with a blank name.
                if (TextUtils.isEmpty(ssidName)) {
                    networkName = context.getResources().getString(R.string.searching_for_devices_unknown_wifi);
                }
                this.noDevicesStatus.setText(context.getResources().getString(R.string.searching_for_devices_on_network, new Object[] { networkName }));
                this.noDevicesHint.setText(networkName);
            }
        }
    }
    
    /**
     * Order of precedence: a disabled radio wins, then a non-empty adapter shows the list, and
     * otherwise the searching state is shown. Each call in the first and last branches notifies
     * the listener again, so those callbacks can repeat. When Wi-Fi is enabled but not connected,
     * onSearchStarted is still reported even though the screen ends on the no-Wi-Fi overlay.
     */
    private void updateView() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (!NetworkUtils.isWifiEnabled(activity)) {
            this.showNoWifi(activity);
            if (this.listener != null) {
                this.listener.onWifiDisabled();
            }
        }
        else if (this.adapter != null && this.adapter.getCount() > 0) {
            this.showDeviceList();
        }
        else {
            this.showSearchingState(activity);
            if (this.listener != null) {
                this.listener.onSearchStarted();
            }
        }
    }
    
    public void startScan() {
        // Clearing and notifying first makes devices from the previous scan vanish at once, and
        // the listener hears of the emptied list.
        this.devices.clear();
        this.adapter.notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onDevicesChanged();
        }
        // Stops any earlier discovery before starting one with this fragment's callback and
        // main-looper handler. This needs scanner to be set, so it only works between onStart and
        // onStop.
        this.scanner.stopDiscovery();
        this.scanner.startDiscovery(this.scanCallback, this.handler);
        // Removing first leaves at most one pending refresh. Each restart pushes it 250 ms out, so
        // the overlays are re-evaluated even if no device ever arrives.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, 250L);
    }
    
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDeviceSelectListener) {
            this.listener = (OnDeviceSelectListener)activity;
            this.adapter = new ArrayAdapter<DeviceInfo>(activity, -1, this.devices) {
                // Reuses convertView when one is given, and otherwise inflates the hub row layout;
                // each bind sets the row text from the device name.
                public View getView(final int position, View convertView, final ViewGroup viewGroup) {
                    View view = convertView;
                    if (convertView == null) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.smartlist_item_hub_android, viewGroup, false);
                    }
                    ((TextView) view.findViewById(R.id.list_item_hub)).setText(this.getItem(position).getName());
                    DeviceListFragment.lastItemName = this.getItem(position).getName().toString();
                    View separator = view.findViewById(R.id.separator);
                    // The separator is hidden only under the last row. For example, with 3 devices
                    // rows 0 and 1 show it and row 2 does not.
                    if (position != this.getCount() - 1) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    else {
                        separator.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            // Fetched from the application context; showNoWifi guards against a null manager, and
            // the SSID lookup in showSearchingState does the same.
            this.wifiManager = (WifiManager)activity.getApplicationContext().getSystemService("wifi");
            return;
        }
        // A host that does not implement OnDeviceSelectListener fails here at attach time, and no
        // adapter or WifiManager is created for it.
        final StringBuilder sb = new StringBuilder();
        sb.append(activity.toString());
        sb.append(" must implement OnSelectListener");
        throw new ClassCastException(sb.toString());
    }
    
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.smartfragment_hub_list_android, viewGroup, false);
        (this.deviceList = inflate.findViewById(R.id.hubs)).setAdapter(this.adapter);
        this.deviceList.setOnItemClickListener(new DeviceItemClickListener());
        this.noWifiOverlay = inflate.findViewById(R.id.no_wifi_error_overlay);
        this.noDevicesOverlay = inflate.findViewById(R.id.no_devices_error_overlay);
        (this.noWifiButton = inflate.findViewById(R.id.no_wifi_error_button)).setOnClickListener(new WifiSettingsClickListener());
        this.noWifiHint = inflate.findViewById(R.id.no_wifi_error_hint);
        this.noDevicesHint = inflate.findViewById(R.id.no_devices_error_hint);
        this.noDevicesStatus = inflate.findViewById(R.id.no_devices_error_status);
        return inflate;
    }
    
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every listener call in this class checks for null first, so later
        // callbacks simply skip notifying.
        this.listener = null;
    }
    
    public void onPause() {
        super.onPause();
        // Mirrors onResume: stops discovery, unregisters the receiver registered there, and drops
        // the pending refresh so it cannot run while paused.
        this.scanner.stopDiscovery();
        this.getActivity().unregisterReceiver(this.wifiReceiver);
        this.handler.removeCallbacks(this.refreshTask);
    }
    
    public void onResume() {
        super.onResume();
        // Recorded before registering the receiver, so the ignore window is already open when the
        // first broadcast can arrive.
        this.lastResumeTime = System.currentTimeMillis();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        this.getActivity().registerReceiver(this.wifiReceiver, intentFilter);
        // The list is shown at once; the refresh that startScan posts switches to an overlay 250
        // ms later if the list is still empty or Wi-Fi is off.
        this.showDeviceList();
        this.startScan();
    }

    public void onStart() {
        super.onStart();
        // A fresh DiscoveryManager is made on each start and dropped in onStop, so scanner is
        // valid only in the span that encloses onResume and onPause.
        this.scanner = new DiscoveryManager(this.getActivity());
    }
    
    public void onStop() {
        super.onStop();
        this.scanner.stopDiscovery();
        this.scanner = null;
    }
    
    /**
     * Host callbacks: onDeviceSelected fires on a tap, and onDevicesChanged fires for any list
     * change, including the clear at scan start. onWifiDisabled and onSearchStarted fire each time
     * updateView lands in those states.
     */
    public interface OnDeviceSelectListener
    {
        void onDeviceSelected(final DeviceInfo deviceInfo);
        
        void onDevicesChanged();
        
        void onWifiDisabled();
        
        void onSearchStarted();
    }
    
    private class DeviceScanCallback extends DiscoveryManager.ScanCallback
    {
        @Override
        public void onFound(final DeviceInfo deviceInfo) {
            // Each callback posts its work to the UI thread because the adapter and views may only
            // be changed there; runOnUiThread runs the work immediately when already on it.
            DeviceListFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Duplicates are dropped according to DeviceInfo equality through contains. A
                    // new device is appended and then the whole list is re-sorted by name.
                    if (!DeviceListFragment.this.devices.contains(deviceInfo)) {
                        DeviceListFragment.this.adapter.add(deviceInfo);
                        DeviceListFragment.this.adapter.sort(DeviceListFragment.this.comparator);
                        DeviceListFragment.this.adapter.notifyDataSetChanged();
                        DeviceListFragment.this.updateView();
                        if (DeviceListFragment.this.listener != null) {
                            DeviceListFragment.this.listener.onDevicesChanged();
                        }
                    }
                }
            });
        }
        
        @Override
        public void onLost(final DeviceInfo deviceInfo) {
            DeviceListFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes straight from the backing list rather than through the adapter,
                    // which is why notify is called explicitly; an unknown device changes nothing
                    // and sends no callback.
                    if (DeviceListFragment.this.devices.remove(deviceInfo)) {
                        DeviceListFragment.this.adapter.notifyDataSetChanged();
                        DeviceListFragment.this.updateView();
                        if (DeviceListFragment.this.listener != null) {
                            DeviceListFragment.this.listener.onDevicesChanged();
                        }
                    }
                }
            });
        }
        
        @Override
        public void onReplaced(final DeviceInfo oldDevice, final DeviceInfo newDevice) {
            DeviceListFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The swap happens only when the old entry was present; otherwise the new
                    // device is not added either.
                    if (DeviceListFragment.this.devices.remove(oldDevice)) {
                        DeviceListFragment.this.adapter.add(newDevice);
                        DeviceListFragment.this.adapter.sort(DeviceListFragment.this.comparator);
                        DeviceListFragment.this.adapter.notifyDataSetChanged();
                        DeviceListFragment.this.updateView();
                        if (DeviceListFragment.this.listener != null) {
                            DeviceListFragment.this.listener.onDevicesChanged();
                        }
                    }
                }
            });
        }
        
        /**
         * Start failures, stops and starts are ignored here; the view depends on device events and
         * the refresh task instead.
         */
        @Override
        public void onStartFailed(int error) {
        }
        
        @Override
        public void onStopped() {
        }
        
        @Override
        public void onStarted() {
        }
    }
    
    class DeviceItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // Stored in the static field before notifying, so the choice is recorded even when no
            // listener is attached.
            DeviceListFragment.selectedDevice = DeviceListFragment.this.adapter.getItem(position);
            if (DeviceListFragment.this.listener != null) {
                DeviceListFragment.this.listener.onDeviceSelected(DeviceListFragment.selectedDevice);
            }
        }
    }
    
    private class DeviceNameComparator implements Comparator<DeviceInfo>
    {
        /**
         * Uses the default-locale Collator, so order follows locale rules rather than raw
         * character codes; for example, "bedroom" sorts before "Kitchen" even though 'K' has the
         * lower code.
         */
        Collator collator;
        
        private DeviceNameComparator() {
            this.collator = Collator.getInstance();
        }
        
        public int compare(final DeviceInfo deviceInfo, final DeviceInfo deviceInfo2) {
            return this.compareDevices(deviceInfo, deviceInfo2);
        }
        
        public int compareDevices(final DeviceInfo deviceInfo, final DeviceInfo deviceInfo2) {
            return this.collator.compare(deviceInfo.getName(), deviceInfo2.getName());
        }
    }
    
    class RefreshRunnable implements Runnable
    {
        public void run() {
            DeviceListFragment.this.updateView();
        }
    }
    
    class WifiSettingsClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            // Opens the system Wi-Fi settings for both button labels; on return, onResume starts a
            // new scan.
            DeviceListFragment.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }
    
    private class WifiStateReceiver extends BroadcastReceiver
    {
        public void onReceive(final Context context, final Intent intent) {
            // Broadcasts arriving right after resume are ignored; onResume already rescans.
            if (!(System.currentTimeMillis() - DeviceListFragment.this.lastResumeTime <= 200L)) {
                // startScan already posts a delayed refresh, and this immediate updateView shows
                // the new connectivity state right away.
                DeviceListFragment.this.startScan();
                DeviceListFragment.this.updateView();
            }
        }
    }
}

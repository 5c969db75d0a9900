package com.dralanex.dralanex.wifiremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.dralanex.R;

import java.util.List;

/**
 * Remote for the Connect SDK TVs: picks and connects a TV, then opens its apps, its channels and
 * the phone's media to cast. The other screens reach the connected TV through the static getters.
 */
public class WifiTv extends Activity {

    /**
     * These are static so other screens can reach the TV. They are null until onDeviceReady, and
     * again after a disconnect or after this screen is destroyed.
     */
    private static ConnectableDevice connectedDevice;
    private static Launcher launcher;
    private static TVControl tvControl;
    private static MediaPlayer mediaPlayer;

    DevicePicker devicePicker;
    AlertDialog devicePickerDialog;
    TextView statusText;
    private final ConnectableDeviceListener deviceListener = new DeviceListener();

    public static ConnectableDevice getDevice() {
        return connectedDevice;
    }

    public static Launcher getLauncher() {
        return launcher;
    }

    public static TVControl getTvControl() {
        return tvControl;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * A null device clears every capability.
     */
    void setConnectedDevice(ConnectableDevice device) {
        connectedDevice = device;
        // Callers must null-check each getter. A TV without a capability, or no TV at all, leaves
        // it null.
        launcher = device == null ? null : device.getCapability(Launcher.class);
        tvControl = device == null ? null : device.getCapability(TVControl.class);
        mediaPlayer = device == null ? null : device.getCapability(MediaPlayer.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any DiscoveryManager.getInstance() call below.
        DiscoveryManager.init(getApplicationContext());
        setContentView(R.layout.smartactivity_wifi_tv);

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusText = findViewById(R.id.status);
        findViewById(R.id.appsBtn).setOnClickListener(new ScreenOpener(AppsList.class));
        findViewById(R.id.channelsBtn).setOnClickListener(new ScreenOpener(ChannelList.class));
        findViewById(R.id.mediaBtn).setOnClickListener(new ScreenOpener(SmartBrowseGallery.class));

        devicePicker = new DevicePicker(this);
        devicePickerDialog = devicePicker.getPickerDialog(getString(R.string.cdk_pick_tv), new DevicePickerItemListener());
        // Discovery has only just started, so the first showPicker often finds no TV. A later
        // button tap runs showPicker again.
        DiscoveryManager.getInstance().start();
        showPicker();
    }

    void showPicker() {
        // The dialog is only opened once at least one compatible TV has been found. Otherwise only
        // the status text changes.
        if (DiscoveryManager.getInstance().getCompatibleDevices().isEmpty()) {
            statusText.setText(R.string.cdk_no_tv);
        } else {
            statusText.setText(R.string.cdk_pick_tv);
            devicePickerDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window does not outlive the activity.
        devicePickerDialog.dismiss();
        if (connectedDevice != null) {
            // The listener is removed before disconnect(), so no callback reaches this destroyed
            // screen's views.
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            setConnectedDevice(null);
        }
    }

    /**
     * Opens one of the TV's screens, or the picker while no TV is connected.
     */
    class ScreenOpener implements View.OnClickListener {
        final Class<? extends Activity> screen;

        ScreenOpener(Class<? extends Activity> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            if (connectedDevice == null) {
                showPicker();
            } else {
                startActivity(new Intent(WifiTv.this, screen));
            }
        }
    }

    class DevicePickerItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConnectableDevice device = (ConnectableDevice) parent.getItemAtPosition(position);
            // The listener is added before connect(), so neither the ready nor the failure
            // callback is missed.
            device.addListener(deviceListener);
            device.connect();
            devicePicker.pickDevice(device);
        }
    }

    class DeviceListener implements ConnectableDeviceListener {

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            setConnectedDevice(device);
            statusText.setText(getString(R.string.cdk_connected, device.getFriendlyName()));
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // Removes itself, so picking the same TV again does not register the listener twice.
            device.removeListener(deviceListener);
            setConnectedDevice(null);
            statusText.setText(R.string.cdk_not_connected);
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            // A failed connection is handled like a disconnect: the listener is removed and every
            // capability is cleared.
            onDeviceDisconnected(device);
        }
    }
}

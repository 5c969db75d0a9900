/*
 * Displays the saved device's name alongside either a connected icon with a disconnect button or a
 * connecting progress indicator, chosen from an integer connection state. The host activity
 * supplies the current state on resume and performs the disconnect behind the button. The paused
 * flag is true from construction until onResume and again after onPause, and it makes
 * updateConnectionState a no-op while the fragment is not in the foreground. Callers can therefore
 * push states at any time, and onResume re-reads the current state so nothing missed while paused
 * is lost.
 */
package com.dralanex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dralanex.R;
import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.storage.Smartic_DeviceStore;

/**
 * Dialog showing connecting/connected state for the selected device. Host must be a
 * ic_RemoteActivity_Android, otherwise onResume fails on the null field.
 */
public class ConnectionFragment extends DialogFragment
{
    private TextView deviceNameText;
    private View connectedView;
    private View connectingView;
    private Button actionButton;
    private ic_RemoteActivity_Android remoteActivity;
    /**
     * Starts true so that states pushed before the first resume are dropped, rather than written
     * to views that may not be inflated yet.
     */
    private boolean paused;
    
    public ConnectionFragment() {
        this.paused = true;
    }
    
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ic_RemoteActivity_Android) {
            this.remoteActivity = (ic_RemoteActivity_Android)activity;
        }
    }
    
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.smartfragment_connection_android, viewGroup, false);
        this.deviceNameText = view.findViewById(R.id.connection_host_name_android);
        this.connectedView = view.findViewById(R.id.connected_icon_android);
        this.connectingView = view.findViewById(R.id.connecting_progress_android);
        (this.actionButton = view.findViewById(R.id.connection_button_android)).setOnClickListener(new ConnectionButtonListener());
        return view;
    }
    
    public void onPause() {
        super.onPause();
        this.paused = true;
    }
    
    public void onResume() {
        super.onResume();
        // Cleared before the call below so that the update is not discarded by its own paused
        // check.
        this.paused = false;
        this.updateConnectionState(this.remoteActivity.getConnectionState());
    }
    
    /**
     * State 1 (connected) shows the connected view with the disconnect button. States 2, 3 and 5
     * show the connecting view with the button hidden (INVISIBLE, which keeps its space). Any other
     * value only logs an error and leaves the views as they were.
     */
    public void updateConnectionState(final int state) {
        if (this.paused) {
            return;
        }
        // The label comes from the saved device, not from the state argument; with no saved device
        // the label is emptied rather than left stale.
        final DeviceInfo selectedDevice = Smartic_DeviceStore.getSavedDevice(this.getActivity());
        CharSequence name;
        if (selectedDevice != null) {
            name = selectedDevice.getName();
        }
        else {
            name = "";
        }
        this.deviceNameText.setText(name);
        // State 5 bypasses the switch entirely and lands on the connecting layout below, the same
        // place states 2 and 3 reach by breaking out.
        if (state != 5) {
            switch (state) {
                case 1: {
                    this.connectedView.setVisibility(View.VISIBLE);
                    this.connectingView.setVisibility(View.GONE);
                    this.actionButton.setVisibility(View.VISIBLE);
                    this.actionButton.setText(this.getString(R.string.action_disconnect_android));
                    return;
                }
                case 2:
                case 3:
                    break;
                default: {
                    Log.e("AtvRemote.ConnctnFrgmnt", "Should not show ConnectionFragment if connection has failed");
                    return;
                }
            }
        }
        // Only states 2, 3 and 5 reach this point, because case 1 and the default case both return
        // early.
        this.connectedView.setVisibility(View.GONE);
        this.connectingView.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.INVISIBLE);
    }

    class ConnectionButtonListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            // Only delegates to the host; the views change only when a new state is later pushed
            // through updateConnectionState.
            remoteActivity.disconnectService();
        }
    }
}

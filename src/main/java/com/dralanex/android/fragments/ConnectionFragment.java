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
    private View connectingView;
    private View connectedView;
    private Button actionButton;
    private ic_RemoteActivity_Android remoteActivity;
    private boolean paused;
    
    public ConnectionFragment() {
        // Starts paused so updates before the first onResume are ignored while the views may not
        // exist yet.
        this.paused = true;
    }
    
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ic_RemoteActivity_Android) {
            this.remoteActivity = (ic_RemoteActivity_Android)activity;
        }
    }
    
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(2131558457, viewGroup, false);
        this.deviceNameText = inflate.findViewById(2131361951);
        this.connectingView = inflate.findViewById(2131361948);
        this.connectedView = inflate.findViewById(2131361949);
        (this.actionButton = inflate.findViewById(2131361950)).setOnClickListener(new ConnectionButtonListener());
        return inflate;
    }
    
    public void onPause() {
        super.onPause();
        this.paused = true;
    }
    
    public void onResume() {
        super.onResume();
        this.paused = false;
        this.updateConnectionState(this.remoteActivity.getConnectionState());
    }
    
    /**
     * State 1 shows the connecting view with an action button. States 2, 3 and 5 show the
     * connected view with the button hidden (4 is INVISIBLE, which keeps its space). Any other
     * value only logs an error and leaves the views as they were.
     */
    public void updateConnectionState(final int n) {
        if (this.paused) {
            return;
        }
        // The device name is re-read on each update, so an empty name shows when nothing is
        // stored.
        final DeviceInfo selectedDevice = Smartic_DeviceStore.getSavedDevice(this.getActivity());
        CharSequence name;
        if (selectedDevice != null) {
            name = selectedDevice.getName();
        }
        else {
            name = "";
        }
        this.deviceNameText.setText(name);
        if (n != 5) {
            switch (n) {
                case 1: {
                    this.connectingView.setVisibility(0);
                    this.connectedView.setVisibility(8);
                    this.actionButton.setVisibility(0);
                    this.actionButton.setText(this.getString(2131755126));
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
        this.connectingView.setVisibility(8);
        this.connectedView.setVisibility(0);
        this.actionButton.setVisibility(4);
    }

    class ConnectionButtonListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            remoteActivity.disconnectService();
        }
    }
}

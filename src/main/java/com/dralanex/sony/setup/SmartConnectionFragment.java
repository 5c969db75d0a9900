/*
 * Shows the state of the current device connection in a dialog: the connected device's name, a
 * connected icon or a progress indicator, and a button that asks the host to disconnect. onAttach
 * keeps the host, which must be a RemoteActivity_Sony, and onCreateView binds the views. onResume
 * clears the paused flag and pulls the current state from the host. The host can push later
 * changes through showConnectionState, which does nothing while the fragment is paused.
 */
package com.dralanex.sony.setup;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.sony.activities.RemoteActivity_Sony;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.sony.device.DeviceManager;

public class SmartConnectionFragment extends DialogFragment {
    private RemoteActivity_Sony remoteActivity;
    private TextView hostNameView;
    private View connectedIcon;
    private View connectingProgress;
    private Button connectButton;

    /**
     * Starts true, so calls to showConnectionState before the first onResume are ignored, when the
     * views may not yet be bound; onPause sets it back.
     */
    private boolean paused = true;

    /**
     * Updates are dropped while paused, not queued; onResume catches up by asking the host for the
     * current state. State 1 and states 2, 3 and 5 are handled; any other value only logs and
     * leaves the views as they last were.
     */
    public void showConnectionState(int connectionState) {
        if (paused) {
            return;
        }
        DeviceInfo connectedDevice = DeviceManager.getDevice(getActivity());
        // Stays empty when DeviceManager has no device, so the name field is cleared rather than
        // left showing an earlier device.
        CharSequence serviceName = "";
        if (connectedDevice != null) {
            serviceName = connectedDevice.getName();
        }

        hostNameView.setText(serviceName);

        switch (connectionState) {
            case 1:
                connectedIcon.setVisibility(View.VISIBLE);
                connectingProgress.setVisibility(View.GONE);
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setText(getString(R.string.disconnect));
                break;
            case 2:
            case 3:
            case 5:
                connectedIcon.setVisibility(View.GONE);
                connectingProgress.setVisibility(View.VISIBLE);
                // Hide disconnect button until connection completes.
                connectButton.setVisibility(View.INVISIBLE);
                break;
            default:
                Log.e("AtvRemote.ConnctnFrgmnt",
                        "Should not show ConnectionFragment if connection has failed");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Wrapping the cast makes a wrong host fail here at attach time with a message, instead of
        // at first use of remoteActivity.
        try {
            remoteActivity = (RemoteActivity_Sony) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment can only be added to CoreRemoteActivity");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartconnection_fragment, container, false);
        hostNameView = view.findViewById(R.id.connection_host_name);
        connectedIcon = view.findViewById(R.id.connected_icon);
        connectingProgress = view.findViewById(R.id.connecting_progress);

        connectButton = view.findViewById(R.id.connection_button);
        connectButton.setOnClickListener(new ConnectButtonListener(this));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        showConnectionState(remoteActivity.getConnectionState());

    }

    class ConnectButtonListener implements View.OnClickListener {
        final SmartConnectionFragment fragment;

        ConnectButtonListener(SmartConnectionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Asks the host to disconnect whatever the button's label says; in the connecting
            // states the button is invisible and so receives no clicks.
            fragment.remoteActivity.disconnectService();
        }
    }
}

// Stand-in for Connect SDK (no registry serves it): a dialog listing the devices that DiscoveryManager found.
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.connectsdk.discovery.DiscoveryManager;

public class DevicePicker {
    private final Activity activity;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        final ArrayAdapter<ConnectableDevice> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onItemClick(dialog[0].getListView(), null, which, which);
                    }
                })
                .create();
        // The list is filled once when the dialog shows; Connect SDK's picker adds devices as they
        // are found.
        dialog[0].setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                adapter.clear();
                adapter.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
            }
        });
        return dialog[0];
    }

    public void pickDevice(ConnectableDevice device) {
    }

    public void cancelPicker() {
    }
}

/*
 * Builds an alert dialog that asks for a name and saves the current remote under it in the
 * SAVED_REMOTE table. The constructor stores the remote id, device id, fragment manager, owning
 * remote fragment and inflater, then builds the dialog; show displays it. Pressing save first runs
 * an interstitial through AdsManager. Only when its completion callback fires is the name
 * validated and saveRemote called. saveRemote rejects names already stored; otherwise it inserts
 * the row and asks the remote fragment to rebuild its saved list.
 */
package com.gardera.universal.tv.remote.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.universal.remote.ads.AdsManager;
import com.universal.remote.ads.Listeners.IAdsCallBack;

import java.util.List;

public class PhiHouseAreaBottomSheet {
    AlertDialog.Builder alert;
    Context mContext;
    PhiRemoteFragment remoteFragment;
    FragmentManager fragmentManager;
    LayoutInflater inflater;

    public PhiHouseAreaBottomSheet(Context mContext, String remoteID, int device_id, FragmentManager fragmentManager, PhiRemoteFragment remoteFragment, LayoutInflater inflater) {

        this.mContext = mContext;
        this.remoteID = remoteID;
        this.device_id = device_id;
        this.fragmentManager = fragmentManager;
        this.remoteFragment = remoteFragment;
        this.inflater = inflater;

        // initialize runs last because it reads inflater and the other fields assigned above.
        initialize();
    }

    /**
     * Read only when the ad callback fires, so it holds whatever was typed at that moment.
     */
    EditText et_remote_name;
    String remoteID;
    int device_id;

    private void initialize() {

        alert = new AlertDialog.Builder(getContext());
        View view = inflater.inflate(R.layout.philayout_save_remote_layout, null);
        alert.setView(view);
        alert.setPositiveButton("save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // All save work sits inside onAdsComplete, so nothing is stored unless AdsManager
                // calls back after loadInter.
                AdsManager adsManager = new AdsManager(mContext, fragmentManager, new IAdsCallBack() {
                    @Override
                    public void onAdsComplete() {

                        try {
                            if (remoteID != null) {
                                // Names are trimmed, so a name of only spaces counts as empty and
                                // " Living " is saved as "Living".
                                if (et_remote_name.getText().toString().trim().isEmpty()) {
                                    Toast.makeText(mContext, R.string.remote_name_is_empty, Toast.LENGTH_LONG).show();
                                } else {
                                    saveRemote(remoteID, et_remote_name.getText().toString().trim(), device_id);

                                    // Set whenever saveRemote returns, including when it found a
                                    // duplicate or caught an exception internally.
                                    new PhiSavedRemote(getContext()).setIsClickedOk(true);
                                }
                            } else {
                                Log.e(this.getClass().getName(), "else1");
                                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(this.getClass().getName(), "else1");
                            Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                adsManager.loadInter();

            }
        });


        // Assigned after the listener is attached, which works because the listener reads the
        // field only on a later click.
        et_remote_name = view.findViewById(R.id.et_remote_name);
    }

    private Context getContext() {
        return mContext;
    }

    public void show() {
        alert.show();
    }


    private void saveRemote(String remoteID, String saveRemoteName, int device_id) {
        Log.e(this.getClass().getName(), "remote saved saveRemote");

        try {
            PhiSavedRemote phiSavedRemote = new PhiSavedRemote(getContext());

            // Exact match on REMOTE_NAME with the trimmed name as the bound argument; any match
            // shows remote_exist and writes nothing.
            List<PhiSavedRemote> phiSavedRemoteList = phiSavedRemote.findWithQuery("SELECT * FROM SAVED_REMOTE WHERE REMOTE_NAME = ?", saveRemoteName);

            if (phiSavedRemoteList != null && phiSavedRemoteList.size() > 0) {
                Toast.makeText(mContext, R.string.remote_exist, Toast.LENGTH_LONG).show();
            } else {
                Log.e(this.getClass().getName(), "remote saved true");
                // Stores the remote id, the name, an empty string, the device id as text and
                // false. It then has the owning fragment reload its saved remotes so the new row
                // appears.
                PhiSavedRemote phiSavedRemote1 = new PhiSavedRemote(remoteID, saveRemoteName, "", String.valueOf(device_id), false);
                phiSavedRemote1.insert();
                remoteFragment.initSavedRemoteAdapter();
                Toast.makeText(mContext, R.string.remote_saved, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Query or insert failures are only printed; no toast is shown.
            e.printStackTrace();
        }
    }

}

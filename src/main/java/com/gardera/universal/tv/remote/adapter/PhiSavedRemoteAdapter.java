/*
 * Lists saved remotes by name, each row with a delete control. Tapping delete opens a yes/no
 * confirmation. Yes calls delete() on the row's PhiSavedRemote, asks PhiIRRemoteTabFragment
 * through a static call to rebuild its saved-remote adapter, then refreshes this adapter.
 */
package com.gardera.universal.tv.remote.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.fragment.PhiIRRemoteTabFragment;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;

import java.util.List;

public class PhiSavedRemoteAdapter extends BaseAdapter {
    List<PhiSavedRemote> remotelist;
    LayoutInflater inflater;
    Context mContext;

    public PhiSavedRemoteAdapter(List<PhiSavedRemote> remotelist, LayoutInflater inflater, Context context) {
        this.remotelist = remotelist;
        this.inflater = inflater;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return remotelist.size();
    }

    @Override
    public Object getItem(int position) {
        return remotelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call.
        View list = inflater.inflate(R.layout.phisaved_remote_item_layout, null);
        TextView deviceName = list.findViewById(R.id.tv_device_name);
        View deleteSaved = list.findViewById(R.id.iv_delete_confirm);
        deleteSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(mContext.getString(R.string.attention));
                alert.setMessage(mContext.getString(R.string.message_delete));
                alert.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position was captured when this row was drawn, so the list must still
                        // hold the same item there when yes is tapped.
                        remotelist.get(position).delete();
                        // The fragment's static rebuild runs first, then this adapter refreshes
                        // its own rows.
                        PhiIRRemoteTabFragment.initSavedRemoteAdapter();
                        notifyDataSetChanged();
                    }
                });
                // No does nothing beyond closing the dialog, which either button does on its own.
                alert.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.show();
            }
        });

        // append adds to whatever text the layout already gives tv_device_name.
        deviceName.append(remotelist.get(position).remoteName);
        return list;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh is logged at error level under this class's name.
        Log.e(getClass().getName(), "notifyDataSetChanged");
    }
}

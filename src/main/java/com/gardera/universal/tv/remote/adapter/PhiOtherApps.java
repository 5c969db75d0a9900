/*
 * A RecyclerView adapter that shows a name and a remote icon for each PhiAppItem. Glide loads each
 * icon with center-crop and shows the launcher icon if loading fails. Tapping an icon passes that
 * item's url to PhiConst.go2Market. The adapter keeps the caller's list by reference, so its item
 * count follows that list.
 */
package com.gardera.universal.tv.remote.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.universal.tv.remote.PhiAppItem;
import com.gardera.universal.tv.remote.PhiConst;
import com.gardera.universal.tv.remote.R;

import java.util.List;

public class PhiOtherApps extends RecyclerView.Adapter<PhiOtherApps.ItemViewHolder> {

    private Context mContext;
    /**
     * The constructor assigns this field directly without copying, so any change the caller makes
     * to the list shows up in getItemCount.
     */
    List<PhiAppItem> appslist;
    PackageManager manager;
    public PhiOtherApps(Context mContext, List<PhiAppItem> list, PackageManager manager) {
        this.mContext = mContext;
        this.appslist = list;
        this.manager = manager;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView appName;
        ImageView appIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.appName);
            appIcon = itemView.findViewById(R.id.appIcon);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phiapps_item_layout, parent, false);
        return new ItemViewHolder(v);


    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
        final PhiAppItem appItem = appslist.get(i);
        itemViewHolder.appName.setText( appItem.name);
        // If the icon URL fails to load, the launcher icon is shown instead.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.ic_launcher);


        Log.e(getClass().getName(),appItem.icon);

        Glide.with(mContext).load(appItem.icon).apply(requestOptions).into(itemViewHolder.appIcon);
        // A fresh listener is set on every bind, replacing the one on a recycled holder, so a tap
        // always uses the url of the item now shown.
        itemViewHolder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhiConst.go2Market(mContext, appItem.url);
            }
        });

    }

    @Override
    public int getItemCount() {

        return appslist.size();
    }


}

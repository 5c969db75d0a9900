package com.dralanex.dralanex.wifiremote.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.connectsdk.core.AppInfo;
import com.dralanex.R;


/**
 * The TV's apps by name; the app that runs on the TV is marked.
 */
public class SmartAppAdapter extends ArrayAdapter<AppInfo> {

    private final int resource;
    /**
     * While this is null, no row is marked.
     */
    private String runningAppId;

    public SmartAppAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    public void setRunningAppId(String runningAppId) {
        this.runningAppId = runningAppId;
    }

    public void updateList() {
        // Call after setRunningAppId so the visible rows redraw the mark.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so both the name and the mark are set on every call.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        AppInfo app = getItem(position);
        ((TextView) view.findViewById(R.id.itemName)).setText(app.getName());
        view.findViewById(R.id.itemMark).setVisibility(app.getId().equals(runningAppId) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

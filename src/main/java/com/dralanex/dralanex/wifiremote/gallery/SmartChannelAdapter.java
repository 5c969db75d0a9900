package com.dralanex.dralanex.wifiremote.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.dralanex.R;

/**
 * The TV's channels in the TV's order; the channel that is on is marked.
 */
public class SmartChannelAdapter extends ArrayAdapter<ChannelInfo> {

    /**
     * Layout id of one row; it must contain the itemName and itemMark views that getView looks up.
     */
    private final int resource;
    private ChannelInfo currentChannel;

    public SmartChannelAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    public void setCurrentChannel(ChannelInfo currentChannel) {
        this.currentChannel = currentChannel;
    }

    /**
     * setCurrentChannel does not redraw; call this afterwards so the mark moves to the new
     * channel.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row handed back by the list is reused; otherwise the row layout is inflated
        // unattached, because the list adds it.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ChannelInfo channel = getItem(position);
        ((TextView) view.findViewById(R.id.itemName)).setText(channel.getNumber() + "  " + channel.getName());
        // INVISIBLE rather than GONE, so the mark keeps its space and the names stay aligned; no
        // row is marked until a current channel is set.
        view.findViewById(R.id.itemMark).setVisibility(channel.equals(currentChannel) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

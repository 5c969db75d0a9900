/*
 * Shows channels in a ListView backed by SmartChannelAdapter and reads the tapped ChannelInfo on
 * click. onPause and onDestroy both clear the adapter and cancel the channel subscription. Because
 * pause runs before destroy, the null reset lets the second teardown skip the subscription that is
 * already cancelled.
 */
package com.dralanex.sony.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralanex.R;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.command.ServiceSubscription;
import com.dralanex.dralanex.wifiremote.gallery.SmartChannelAdapter;

public class ChannelList extends Activity {
    public ListView listView;
    public SmartChannelAdapter adapter;
    private ServiceSubscription<TVControl.ChannelListener> subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);

        listView = findViewById(R.id.mediaList);

        adapter = new SmartChannelAdapter(this, R.layout.file_list_item);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ChannelClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.clear();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is emptied on pause, and onResume adds nothing back.
        adapter.clear();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    class ChannelClickListener implements AdapterView.OnItemClickListener {
        final ChannelList activity;

        ChannelClickListener(ChannelList activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The adapter must hold ChannelInfo items; any other item type makes this cast throw.
            ChannelInfo channel = (ChannelInfo) parent.getItemAtPosition(position);


        }
    }
}

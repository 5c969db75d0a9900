/*
 * Lists the TV's channels, marks the current one, and tunes to a channel when its row is tapped.
 * onCreate wires the list to a SmartChannelAdapter. Each onResume requests the channel list and
 * subscribes to channel changes, each only when the device reports that capability. The loader
 * fills the adapter and the channel listener marks and scrolls to the current entry. onPause and
 * onDestroy empty the adapter and end the subscription, so the data is fetched again on every
 * resume.
 */
package com.dralanex.dralanex.wifiremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.gallery.SmartChannelAdapter;

import java.util.Iterator;
import java.util.List;

public class ChannelList extends Activity
{
  public SmartChannelAdapter channelAdapter;
  /**
   * Reset to null after unsubscribing, so the second of onPause and onDestroy finds nothing to
   * end.
   */
  private ServiceSubscription<TVControl.ChannelListener> channelSubscription;
  public ListView channelListView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.smartactivity_channel_list);

    this.channelListView = findViewById(R.id.channelListView);
    this.channelAdapter = new SmartChannelAdapter(this, R.layout.smartchannel_item);
    this.channelListView.setAdapter(this.channelAdapter);
    this.channelListView.setOnItemClickListener(new ChannelItemClickListener(this));
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.channelAdapter.clear();

    if (this.channelSubscription != null)
    {
      this.channelSubscription.unsubscribe();
      this.channelSubscription = null;
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.channelAdapter.clear();

    if (this.channelSubscription != null)
    {
      this.channelSubscription.unsubscribe();
      this.channelSubscription = null;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();

    if (WifiTv.getDevice().hasCapability(TVControl.Channel_List))
    {
      // A NullPointerException from the request is printed and swallowed. The screen then stays
      // open with an empty list.
      try
      {
        WifiTv.getTvControl().getChannelList(new ChannelListLoader(this));
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
    }

    if (WifiTv.getDevice().hasCapability(TVControl.Channel_Subscribe))
    {
      try
      {
        this.channelSubscription = WifiTv.getTvControl().subscribeCurrentChannel(new CurrentChannelListener(this));
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
    }
  }

  class CurrentChannelListener
    implements TVControl.ChannelListener
  {
    final ChannelList channelList;

    CurrentChannelListener(ChannelList channelList)
    {
      this.channelList = channelList;
    }

    @Override
    public void onSuccess(ChannelInfo channel)
    {
      this.channelList.channelAdapter.setCurrentChannel(channel);
      this.channelList.channelAdapter.notifyDataSetChanged();
      // After the redraw, the list scrolls to the current channel's row.
      this.channelList.channelListView.setSelection(this.channelList.channelAdapter.getPosition(channel));
    }

    @Override
    public void onError(ServiceCommandError error)
    {
    }
  }

  class ChannelItemClickListener
    implements AdapterView.OnItemClickListener
  {
    final ChannelList channelList;

    ChannelItemClickListener(ChannelList channelList)
    {
      this.channelList = channelList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The channel is set with a null listener, so success or failure is not reported here.
      WifiTv.getTvControl().setChannel((ChannelInfo)parent.getItemAtPosition(position), null);
    }
  }

  class ChannelListLoader
    implements TVControl.ChannelListListener
  {
    final ChannelList channelList;

    ChannelListLoader(ChannelList channelList)
    {
      this.channelList = channelList;
    }

    @Override
    public void onSuccess(List<ChannelInfo> channels)
    {
      // Clearing before the refill keeps a repeated load from doubling the rows.
      this.channelList.channelAdapter.clear();
      Iterator<ChannelInfo> it = channels.iterator();

      while (it.hasNext())
        this.channelList.channelAdapter.add(it.next());

      this.channelList.channelAdapter.updateList();
    }

    @Override
    public void onError(ServiceCommandError error)
    {
    }
  }
}

// Stand-in for Connect SDK (no registry serves it): lists, changes and follows the TV's channels.
package com.connectsdk.service.capability;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.List;

public interface TVControl {
    String Channel_List = "TVControl.Channel.List";
    String Channel_Subscribe = "TVControl.Channel.Subscribe";

    void getChannelList(ChannelListListener listener);

    void setChannel(ChannelInfo channel, ResponseListener<Object> listener);

    ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener);

    interface ChannelListener extends ResponseListener<ChannelInfo> {
    }

    interface ChannelListListener extends ResponseListener<List<ChannelInfo>> {
    }
}

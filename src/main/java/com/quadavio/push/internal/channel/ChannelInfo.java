package com.quadavio.push.internal.channel;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

/**
 * A subscribed channel: the last notification sequence it received and the callback its
 * notifications go to. The key is the same as the subscription's key.
 */
public class ChannelInfo {
    public String key;
    public int sequence;
    public String filterHashId;
    public NotificationMessageCallback channelMessageCallback;

    public static String generateUniqueKey(String appCode, String channelType) {
        return ChannelSubscribeInfo.generateUniqueKey(appCode, channelType);
    }

    public static ChannelInfo obtainNewChannel(String appCode, String channelType) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.key = generateUniqueKey(appCode, channelType);
        return channelInfo;
    }
}

/*
 * Looks up each channel's ChannelInfo in ChannelManager, then delivers that channel's
 * notifications in list order while advancing the stored sequence.
 */
package com.quadavio.push.internal;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.push.internal.http.message.NotificationMessage;

/**
 * Hands the notifications of one app code to the callbacks of its subscribed channels. A
 * notification whose sequence the channel has already passed is dropped.
 */
public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private final String mAppCode;

    public MessageDispatcher(String appCode) {
        this.mAppCode = appCode;
    }

    public void dispatch(NotificationMessage message) {
        for (NotificationMessage.ChannelMessage channelMessage : message.ChannelList) {
            // Lookup is keyed by app code and channel type, so one channel type under another app
            // code is a separate channel.
            ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(mAppCode, channelMessage.channelType);
            if (channelInfo == null) {
                ULog.e(TAG, "dispatch():channel[" + channelMessage.channelType + "] is not subscribed, drop message!");
                continue;
            }
            for (NotificationMessage.Notification notification : channelMessage.notifications) {
                // Sequences must rise. From a stored sequence of 5, a batch of 7, 6, 8 delivers 7
                // and 8 and drops 6, because 7 was stored first.
                if (notification.sequence <= channelInfo.sequence) {
                    ULog.e(TAG, "dispatch():sequence[" + notification.sequence + "] already received, drop message!");
                    continue;
                }
                // The sequence is stored before the callback runs, so a callback that throws still
                // leaves this notification counted.
                channelInfo.sequence = notification.sequence;
                channelInfo.channelMessageCallback.onMessage(notification.data);
            }
        }
    }
}

package com.quadavio.push.internal.subscribe;

import java.util.Comparator;

/**
 * Latest enqueued first, so the first match of a key in a sorted list is its last request.
 */
public class TimeOnQueueComparator implements Comparator<ChannelSubscribeInfo> {
    @Override
    public int compare(ChannelSubscribeInfo o1, ChannelSubscribeInfo o2) {
        return Long.compare(o2.timeOnQueue, o1.timeOnQueue);
    }
}

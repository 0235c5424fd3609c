package com.quadavio.push.internal.execute;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

/**
 * 串行任务构建器
 */
public class SerialTaskBuilder {

    private static class SingletonHolder {
        private static final SerialTaskBuilder INSTANCE = new SerialTaskBuilder();
    }

    public static SerialTaskBuilder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The task is named after the subscription's key, which also names the worker thread while it
     * runs.
     */
    public SerialTask build(ChannelSubscribeInfo subscribe) {
        return new SerialTask(subscribe, subscribe.getKey(), Thread.NORM_PRIORITY);
    }
}

package com.quadavio.adtrack.base;

import android.content.Context;

import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.util.Map;

/**
 * 广告追踪插件基类: PluginFactory creates each plugin through its generated createInstance() and
 * hands it every init, broadcast and event.
 */
public abstract class BasePlugin {

    public abstract int init(Context context);

    public abstract void sdkBroadCast(int broadCastCode, Map<String, Object> info);

    public abstract void setBroadListener(BroadListener broadListener);

    public abstract void trackCustomEvent(String eventName, Map<String, Object> info);

    public abstract void trackPresetEvent(EventType eventType, BaseParams info);
}

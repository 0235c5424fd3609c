/*
 * Sends analytics events through an EventLog client and keeps several maps of extra properties to
 * merge into them, all in one process-wide instance. init must run first: it builds the global
 * property map, picks the test or production key from the environment string and registers the
 * globals, and until then every send through s_eventLog is skipped because it is null. Callers
 * stage values with setPayTempProperty, setTempProperty or putApiProperty, and channelPayTrack,
 * the four-argument track and trackEventV2 merge the matching map into the outgoing properties and
 * then empty it, so staged values travel with one event only. traceGameEvent instead sends through
 * EventLog's app-level instance, which does not depend on init.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.UUID;

public class EventLogManager {
    private static final String TAG = "EventLogManager";
    /**
     * Created eagerly when the class loads, so getInstance only returns this object and never
     * builds a new one.
     */
    private static final EventLogManager s_Instance = new EventLogManager();
    private final String APP_ID = "YOUR_EVENTLOG_APP_ID";// 正式服务器(上报数据服务器)
    private final String APP_ID_TEST = "YOUR_EVENTLOG_TEST_APP_ID";// 测试服务器(上报数据服务器)
    private EventLog s_eventLog;
    /**
     * Set once by a successful init and never reset here, so later init calls, even with another
     * app_id, return at once.
     */
    private boolean isInit = false;
    /**
     * Values are kept as strings because putApiProperty stores String.valueOf of each value, so a
     * null value becomes the text "null".
     */
    private HashMap<String, String> apiProperty;
    /**
     * Null before init and after clearGlobalProperty; getGlobalProperty recreates it as an empty
     * map on demand.
     */
    private HashMap<String, Object> globalProperty;
    private HashMap<String, Object> payTempProperty;
    private HashMap<String, Object> tempProperty;

    public static synchronized EventLogManager getInstance() {
        return s_Instance;
    }

    /**
     * strings must be non-null; each key is dropped from the local copy and from the EventLog
     * client, and the local removal is skipped while the map is null.
     */
    public void UnsetGlobalProperty(String[] strings) {
        for (String element : strings) {
            if (globalProperty != null) {
                globalProperty.remove(element);
            }
        }
        if (s_eventLog != null) {
            s_eventLog.unsetGlobalProperties(strings);
        }
    }

    /**
     * 支付埋点
     *
     * @param event        事件名称
     * @param properties   包含参数的数据数组
     * @param eventDataSrc 数据来源类型
     */
    public void channelPayTrack(String event, HashMap<String, Object> properties, String eventDataSrc) {
        // Writes into the caller's map, so properties must be non-null and mutable, and the caller
        // sees data_source afterwards.
        properties.put("data_source", eventDataSrc);
        // Logged before the pay-temp merge, so the log line lacks the staged payment values.
        ULog.i(TAG, "channelPayTrack():Event[" + event + "]:" + properties.toString() + ", global=" + globalProperty);

        //上报数据包含支付临时保存的参数
        if (payTempProperty != null) {
            // Merged after data_source, so a staged key of the same name overwrites it; with
            // properties {a=1} and staged {order_id=X} the event carries a, data_source and
            // order_id.
            properties.putAll(payTempProperty);
        }

        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }

        //每次上报一次之后，清除临时存储的参数列表
        if (payTempProperty != null) {
            // Runs whether or not an event was sent, so values staged before init are dropped at
            // the first call.
            payTempProperty.clear();
        }
    }

    /**
     * 清除保存的api请求响应信息
     */
    public void cleanApiProperty() {
        if (apiProperty != null) {
            apiProperty.clear();
        }
    }

    /**
     * 清除全局参数
     */
    public void clearGlobalProperty() {
        // Nulled rather than emptied, so a later getGlobalProperty starts a fresh map without the
        // values init put there, such as sdk_track_id.
        globalProperty = null;
        if (s_eventLog != null) {
            s_eventLog.clearGlobalProperties();
        }
    }

    /**
     * 清除临时存储的参数
     */
    public void clearTempProperty() {
        if (tempProperty != null) {
            tempProperty.clear();
        }
    }

    public HashMap<String, Object> getGlobalProperty() {
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        return globalProperty;
    }

    /**
     * 在支付流程中，临时保存的一些需要上报的参数信息
     *
     * @return
     */
    public HashMap<String, Object> getPayTempProperty() {
        // Returns the live map, or null if setPayTempProperty has not yet been called.
        return payTempProperty;
    }

    /**
     * 初始化埋点组件
     *
     * @param context
     */
    public void init(Context context, String app_id) {
        ULog.i(TAG, "init()");
        // A null context returns without setting isInit, so a later call with a context can still
        // initialise.
        if (isInit || context == null) {
            //上报组件已经初始化或者上下文不存在
            return;
        }
        isInit = true;

        // 固定不变的全局参数，只用保存一份即可
        globalProperty = new HashMap<>();
        // A new random id per initialised process, so every event sent after this init carries the
        // same sdk_track_id.
        globalProperty.put("sdk_track_id", UUID.randomUUID().toString());
        globalProperty.put("app_id", app_id);
        globalProperty.put("sdk_vn", SDKConst.SDKInfo.getSDKVersion());
        globalProperty.put("sdk_vc", String.valueOf(SDKConst.SDKInfo.getSDKVersionCode()));
        // The same environment value chooses the key below: empty or "prod" selects APP_ID, any
        // other value selects APP_ID_TEST, both with region "cn".
        globalProperty.put("environment", SDKConst.UrlInfo.getEnvironment());

        // 初始化
        if (!TextUtils.isEmpty(SDKConst.UrlInfo.getEnvironment()) && !"prod".equals(SDKConst.UrlInfo.getEnvironment())) {
            // 测试服务器(上报数据服务器)
            s_eventLog = EventLog.getInstance(context, APP_ID_TEST, "cn");
        } else {
            // 正式服务器(上报数据服务器)
            s_eventLog = EventLog.getInstance(context, APP_ID, "cn");
        }

        // 设置全局参数
        if (s_eventLog != null) {
            // The client receives this same map object; setGlobalProperty sends it again after
            // each change.
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    /**
     * 暂时保存api请求响应信息
     *
     * @param key
     * @param value
     */
    public void putApiProperty(String key, Object value) {
        if (apiProperty == null) {
            apiProperty = new HashMap<>();
        }
        apiProperty.put(key, String.valueOf(value));
    }

    /**
     * 手动设置全局参数
     *
     * @param hashMap
     */
    public void setGlobalProperty(HashMap<String, Object> hashMap) {
        // Values set before init are replaced when init builds its new map; otherwise keys given
        // here overwrite equal keys and the whole merged map is sent again.
        getGlobalProperty().putAll(hashMap);
        if (s_eventLog != null) {
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    /**
     * 在支付流程中，临时保存的一些需要上报的参数信息,适用于节点只上报一次，并且后续节点不再上报的参数，只能在当前流程有效
     *
     * @param hashMap
     */
    public void setPayTempProperty(HashMap<String, Object> hashMap) {
        if (payTempProperty == null) {
            payTempProperty = new HashMap<>();
        }
        // Accumulates across calls until channelPayTrack clears it, so a key set twice keeps the
        // last value.
        payTempProperty.putAll(hashMap);
    }

    /**
     * 在流程中，临时保存的一些需要上报的参数信息,适用于节点只上报一次，并且后续节点不再上报的参数
     * 仅在当前流程中使用
     *
     * @param hashMap
     */
    public void setTempProperty(HashMap<String, Object> hashMap) {
        if (tempProperty == null) {
            tempProperty = new HashMap<>();
        }
        // Accumulates until the next four-argument track call empties it, whatever flag that call
        // is given.
        tempProperty.putAll(hashMap);
    }

    /**
     * 通过应用级EventLog实例上报游戏透传过来的事件
     *
     * @param eventProperty
     */
    public void traceGameEvent(EventProperty eventProperty) {
        if (eventProperty == null) {
            return;
        }
        String eventName = eventProperty.getEventName();
        HashMap<String, Object> properties = eventProperty.getProperties();
        // Uses the app-level EventLog instance, so this works without init and adds no
        // data_source; nothing is logged or sent when that instance is absent.
        if (EventLog.getAppInstance() != null) {
            ULog.i("[traceGameEvent]", eventName + " params=" + properties + ", global=" + globalProperty);
            EventLog.getAppInstance().event(eventName, properties);
        }
    }

    /**
     * 封装后的埋点
     *
     * @param eventProperty 事件properties
     * @param dataSource    数据来源
     * @deprecated remove it by all track operation...
     */
    @Deprecated
    public void track(EventProperty eventProperty, String dataSource) {
        if (eventProperty == null) {
            return;
        }

        // set data source to production.
        eventProperty.add("data_source", dataSource);

        // track
        String event = eventProperty.getEventName();
        // The returned map is the event's live map, so the data_source added above is included.
        HashMap<String, Object> properties = eventProperty.getProperties();
        ULog.i(TAG, "#track:[" + event + "], params:" + properties + ", global:" + globalProperty);

        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    /**
     * 带数据来源的埋点
     *
     * @param event        事件名称
     * @param properties   参数数组
     * @param eventDataSrc 数据来源
     * @deprecated remove it by all track operation...
     */
    @Deprecated
    public void track(String event, HashMap<String, Object> properties, String eventDataSrc) {
        properties.put("data_source", eventDataSrc);
        ULog.i(TAG, "track():Event[" + event + "]:" + properties.toString() + ", global=" + globalProperty);
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    /**
     * 带数据来源的埋点(该方法支持携带临时参数进行埋点)
     *
     * @param event                事件名称
     * @param properties           参数数组
     * @param eventDataSrc         数据来源
     * @param isWithTempProperties 是否携带临时参数进行埋点
     * @deprecated remove it by all track operation...
     */
    @Deprecated
    public void track(String event, HashMap<String, Object> properties, String eventDataSrc, boolean isWithTempProperties) {
        // Mutates the caller's map like the other track methods; properties must be non-null.
        properties.put("data_source", eventDataSrc);
        ULog.i(TAG, "track():Event[" + event + "]:" + properties.toString() + ", global=" + globalProperty);

        //上报数据包含临时保存的参数
        if (isWithTempProperties && tempProperty != null) {
            // Temp values are merged only when the flag is true, yet the clear below runs either
            // way, so a call with false discards anything staged.
            properties.putAll(tempProperty);
        }

        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }

        //每次上报一次之后，清除临时存储的参数列表
        if (tempProperty != null) {
            tempProperty.clear();
        }
    }

    /**
     * 客户端埋点
     *
     * @param event      事件名称
     * @param properties 包含参数的数据数组
     * @deprecated remove it by all track operation...
     */
    @Deprecated
    public void trackClient(String event, HashMap<String, Object> properties) {
        // Same as the three-argument track with data_source fixed to "client".
        properties.put("data_source", "client");
        ULog.i(TAG, "trackClient():Event[" + event + "]:" + properties.toString() + ", global=" + globalProperty);
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    public void trackEventV2(EventProperty eventProperty) {
        // Passes false, so values staged with putApiProperty stay for a later call that asks for
        // them.
        trackEventV2(eventProperty, false);
    }

    /**
     * 埋点专用
     *
     * @param eventProperty
     */
    public void trackEventV2(EventProperty eventProperty, boolean isWithApiProperties) {
        if (eventProperty == null) {
            return;
        }
        String event = eventProperty.getEventName();
        HashMap<String, Object> properties = eventProperty.getProperties();

        // Example: after putApiProperty("code", 200) a call with true sends code="200" and empties
        // the map, so the next call with true sends no code unless it is put again.
        if (isWithApiProperties && apiProperty != null) {
            //携带api保存的参数数据后将其清空
            properties.putAll(apiProperty);
            // Cleared even when s_eventLog is null, so staged API values are lost if sent before
            // init.
            cleanApiProperty();
        }

        if (s_eventLog != null) {
            // Logged only when the client exists, so calls before init leave no log line.
            ULog.i("[trackEventV2]", event + " params=" + properties + ", global=" + globalProperty);
            s_eventLog.event(event, properties);
        }
    }

    /**
     * UI点击埋点
     *
     * @param event      事件名称
     * @param properties 包含参数的数据数组
     * @deprecated remove it by all track operation...
     */
    @Deprecated
    public void trackUI(String event, HashMap<String, Object> properties) {
        // Same as trackClient with data_source fixed to "ui".
        properties.put("data_source", "ui");
        ULog.i(TAG, "trackUI():Event[" + event + "]:" + properties.toString() + ", global=" + globalProperty);
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }
}

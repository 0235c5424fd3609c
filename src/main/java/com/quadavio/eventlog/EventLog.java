/*
 * Provides the public entry point of an event-logging SDK. Static methods configure the backend
 * environment, real-time sending and region, and create or look up instances stored per appId in
 * instanceS; each instance builds event JSON through EventClass and hands it to its own
 * EventSender. Most instance methods only queue a Runnable on one shared single-thread executor,
 * so validation, property updates and event building happen later, one at a time in submission
 * order, and that thread is where globalProperty and propertiesInfo are changed. Each instance
 * owns a BeatTask that is given the same property map and PropertiesInfo and is refreshed after
 * every identity or property change. setEnvironment and enableRealTimeSend are refused once any
 * instance exists, and setRegionTag must come before createAppInstance and the two-argument
 * getInstance; flush is the one call that blocks the caller, for up to two seconds.
 */
package com.quadavio.eventlog;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.Tools;
import com.quadavio.eventlog.utils.UrlConfig;
import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLog {

    //是否已设置环境
    private static boolean hasSetEnvironment = false;
    //是否已设置实时上传
    private static boolean hasSetRealTimeSend = false;
    //实例存储Map
    private static final HashMap<String, EventLog> instanceS = new HashMap<>();
    //主线程池
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    //初始化配置
    private static InitConfig mConfig;
    //应用实例的AppId
    private static String appInstanceAppId;
    //地区标签
    private static String mRegionTag;

    /**
     * 获取主线程池
     * @return 主线程池
     */
    public static ScheduledThreadPoolExecutor getMainRunThreadPool() {return mainRunThreadPool;}

    /**
     * 设置初始化配置
     * @param config （InitConfig）初始化参数
     */
    public static synchronized void initWithConfig(InitConfig config) {
        // Only the first config is kept and later calls are ignored without notice; the queued
        // Tools.init tasks read mConfig when they run rather than when queued, so a config set
        // just after getInstance can still be picked up.
        if (mConfig == null) {
            mConfig = config;
        }
    }

    /**
     * 是否打印日志
     * @param b （boolean）是否打印日志
     */
    public static synchronized void enableLog(boolean b) {
        // Delegates straight to LogHelper; unlike the other static settings, this one can be
        // changed any number of times.
        LogHelper.setIsPrint(b);
    }

    /**
     * 设置环境
     * @param remote dev、staging、prod
     * @return 是否有效
     */
    public static synchronized boolean setEnvironment(String remote) {
        boolean availableFlag = false;
        // Refused whatever the value once any instance is stored in instanceS, so the environment
        // has to be chosen before the first getInstance or createAppInstance.
        if (instanceS.size() > 0) {
            return false;
        }
        // Only the three exact lowercase names pass; "Prod" returns false here and does not use up
        // the single allowed call.
        if (!remote.equals("dev") &&
            !remote.equals("prod") &&
            !remote.equals("staging")) {
            return false;
        }
        // The flag is set only after validation, so setEnvironment("test") then
        // setEnvironment("prod") returns false then true, and a following setEnvironment("dev")
        // returns false.
        if (!hasSetEnvironment) {
            hasSetEnvironment = true;
        }
        else {
            return false;
        }
        // Every case sets availableFlag, so reaching this switch always yields true; only values
        // the check above already rejected would leave it false.
        switch (remote) {
            case "dev":
                availableFlag = true;
                Tools.getInstance().setRemote(Tools.REMOTE.dev);
                break;
            case "prod":
                availableFlag = true;
                Tools.getInstance().setRemote(Tools.REMOTE.prod);
                break;
            case "staging":
                availableFlag = true;
                Tools.getInstance().setRemote(Tools.REMOTE.staging);
                break;
        }
        return availableFlag;
    }

    /**
     * 设置实时上传
     * @param b 开启实时上传
     * @return 是否生效
     */
    public static synchronized boolean enableRealTimeSend(boolean b) {
        // Same gating as setEnvironment: refused once an instance exists, and only the first call
        // counts, even a call with false.
        if (instanceS.size() > 0) {
            return false;
        }
        if (!hasSetRealTimeSend) {
            hasSetRealTimeSend = true;
        }
        else {
            return false;
        }
        Tools.getInstance().setEnableRealTimeSend(b);
        return true;
    }

    // Instances
    private EventSender msgSender;
    /**
     * Set only by an app-start task with beat true; until then beatPause and beatResume do
     * nothing.
     */
    private boolean s_beat = false;
    /**
     * Flipped on the caller's thread by beatPause and beatResume, so repeated pauses queue only
     * one stop and repeated resumes only one start.
     */
    private boolean s_pause = false;
    /**
     * Set inside the app-start tasks; once true, later appStartEvent and appStartEventV2 calls are
     * dropped.
     */
    private boolean appStarted = false;
    /**
     * Holds this instance's appId, user, character, server and channel values and the sequence
     * counter; it is passed to every EventClass call and to BeatTask.
     */
    private final PropertiesInfo propertiesInfo = new PropertiesInfo();
    private BeatTask currentBeatTask = null;
    /**
     * Global properties merged into each event; the same map is handed to BeatTask, and
     * clearGlobalProperties sets the field to null, which every writer below checks for before
     * use.
     */
    private HashMap<String, Object> globalProperty = new HashMap<>();

    /**
     * 获取一个SDK的实例对象
     * @param context 上下文全局变量
     * @param appId 标识应用id
     * @param region 地区代码
     * @return 实例对象
     */
    @Deprecated
    public static synchronized EventLog getInstance(Context context, String appId, String region) {
        // Each invalid argument returns null instead of throwing; appId and region are each
        // limited to 128 characters.
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (appId.length() > 128) {
            return null;
        }
        if (region == null || region.equals("")) {
            return null;
        }
        if (region.length() > 128) {
            return null;
        }
        // An existing instance for this appId is returned unchanged, even if it was created with
        // another region; only the queued Tools init below receives the new region.
        if (instanceS.get(appId) == null) {
            EventLog eventLog = new EventLog();
            eventLog.propertiesInfo.setAppId(appId);
            // The region must map to a batch-event URL in UrlConfig; otherwise nothing is stored,
            // so a later call with a valid region can still create the instance.
            if (UrlConfig.getInstance().getBatchEvent(region) == null) {
                return null;
            }
            // BeatTask and EventSender refer to each other: the task is built first and passed to
            // the sender, then given the sender, so both are wired before the instance is put in
            // instanceS.
            eventLog.currentBeatTask = new BeatTask(mainRunThreadPool, eventLog.globalProperty, eventLog.propertiesInfo);
            eventLog.msgSender = new EventSender(context, appId, region, UrlConfig.getInstance().getBatchEvent(region), eventLog.currentBeatTask);
            eventLog.currentBeatTask.setMsgSender(eventLog.msgSender);
            instanceS.put(appId, eventLog);
        }
        // Tools init is queued on every call, including calls that return an existing instance,
        // and it runs on the pool thread before any task this instance queues afterwards.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {Tools.getInstance().init(context,region,mConfig);}
        });
        return instanceS.get(appId);
    }

    /**
     *设置地区标签
     * @param region 地区标签
     * @return 设置的标签是否合法
     */
    public static synchronized boolean setRegionTag(String region) {
        // Accepts only "cn" or "sg", and only while no tag is set, so the first valid call wins;
        // setRegionTag("sg") then setRegionTag("cn") returns true then false.
        boolean flag = (region.equals("cn") || region.equals("sg")) && TextUtils.isEmpty(mRegionTag);
        if (flag) {
            mRegionTag = region;
        }
        return flag;
    }

    /**
     *创建应用实例
     * @param context 上下文全局变量
     * @param appId 应用实例标识AppId
     * @return 创建应用实例是否成功
     */
    public static synchronized boolean createAppInstance(Context context, String appId) {
        // Requires setRegionTag first and allows a single app instance per process: once
        // appInstanceAppId is set, every later call returns false, even with the same appId.
        if (TextUtils.isEmpty(mRegionTag)) {
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (appId.length() > 128) {
            return false;
        }
        if (!TextUtils.isEmpty(appInstanceAppId)) {
            return false;
        }

        // Checked before appInstanceAppId is assigned, so a failure here leaves it unset and
        // getAppInstance keeps returning null.
        if (UrlConfig.getInstance().getBatchEvent(mRegionTag) == null) {
            return false;
        }
        appInstanceAppId = appId;

        // If the two-argument getInstance already created an instance for this appId, that
        // instance is reused and becomes the app instance.
        if (instanceS.get(appInstanceAppId) == null) {
            EventLog eventLog = new EventLog();
            eventLog.propertiesInfo.setAppId(appId);
            eventLog.currentBeatTask = new BeatTask(mainRunThreadPool, eventLog.globalProperty, eventLog.propertiesInfo);
            eventLog.msgSender = new EventSender(context, appId, mRegionTag, UrlConfig.getInstance().getBatchEvent(mRegionTag), eventLog.currentBeatTask);
            eventLog.currentBeatTask.setMsgSender(eventLog.msgSender);
            instanceS.put(appInstanceAppId, eventLog);
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {Tools.getInstance().init(context, mRegionTag, mConfig);}
        });
        return true;
    }

    /**
     * 获取应用实例
     * @return 应用实例对象
     */
    public static synchronized EventLog getAppInstance() {
        // Returns null until createAppInstance succeeds, since appInstanceAppId is null before
        // then and no instance is ever stored under a null key.
        return instanceS.get(appInstanceAppId);
    }

    /**
     * 获取一个SDK的实例对象
     * @param context 上下文全局变量
     * @param appId 标识应用id
     * @return 实例对象
     */
    public static synchronized EventLog getInstance(Context context, String appId) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (appId.length() > 128) {
            return null;
        }
        // This overload takes its region from setRegionTag and returns null until a tag is set.
        if (TextUtils.isEmpty(mRegionTag)) {
            return null;
        }
        // Built the same way as in the three-argument overload, except that the UrlConfig lookup
        // and the sender use mRegionTag.
        if (instanceS.get(appId) == null) {
            EventLog eventLog = new EventLog();
            eventLog.propertiesInfo.setAppId(appId);
            if (UrlConfig.getInstance().getBatchEvent(mRegionTag) == null) {
                return null;
            }
            eventLog.currentBeatTask = new BeatTask(mainRunThreadPool, eventLog.globalProperty, eventLog.propertiesInfo);
            eventLog.msgSender = new EventSender(context, appId, mRegionTag, UrlConfig.getInstance().getBatchEvent(mRegionTag), eventLog.currentBeatTask);
            eventLog.currentBeatTask.setMsgSender(eventLog.msgSender);
            instanceS.put(appId, eventLog);
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {Tools.getInstance().init(context, mRegionTag, mConfig);}
        });
        return instanceS.get(appId);
    }

    /**
     * 设置静态公共属性
     * @param property 已解码的JSON格式字符串
     * @return 设置是否成功或终止
     */
    public synchronized boolean setGlobalProperties(Map<String, Object> property) {
        // Returns true as soon as the task is queued; null, oversized or blocked input is
        // discarded later on the pool thread and the caller is not told.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (property == null) {
                    return;
                }
                // The limit applies to the map's toString form, not to serialized JSON.
                if (property.toString().length() > 131072) {
                    return;
                }
                Set<String> keys = property.keySet();
                // One key found in ParameterClass.blackListParams, compared in lower case, rejects
                // the whole map, so nothing is merged.
                for (String key : keys) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                // Recreates the map after clearGlobalProperties, and the new map is the one passed
                // to BeatTask below.
                if (globalProperty == null) {
                    globalProperty = new HashMap<>();
                }
                // putAll overwrites existing keys and keeps the others; {a=1,b=2} followed by
                // {b=3} leaves {a=1,b=3}.
                globalProperty.putAll(property);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
        return true;
    }

    /**
     * 设置静态公共属性
     * @param propertyData 原始json格式字符串
     */
    public synchronized void setGlobalPropertiesV2(String propertyData) {
        // Same flow as setGlobalProperties, but it takes raw JSON: the string length is checked
        // first, then the string is parsed and converted with Utils.JsonObjectToHashMap.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (propertyData == null) {
                    return;
                }
                if (propertyData.length() > 131072) {
                    return;
                }
                JSONObject property;
                HashMap<String, Object> propertyMap;
                // Malformed JSON is printed and dropped, so no partial update happens.
                try {
                    property = new JSONObject(propertyData);
                    propertyMap = Utils.JsonObjectToHashMap(property);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (propertyMap == null) {
                    return;
                }
                Set<String> keys = propertyMap.keySet();
                for (String key : keys) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                // Merges through the synchronized helper, which also recreates the map if it was
                // cleared.
                putGlobalProperties(propertyMap);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
    }

    /**
     * 删除静态公共属性
     * @param keyList 全为String类型
     * @return 设置是否成功或终止
     */
    public synchronized boolean unsetGlobalProperties(String[] keyList) {
        // As with setting, one blocked key cancels the whole removal, and the returned true only
        // means the task was queued.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (keyList == null) {
                    return;
                }
                if (keyList.length == 0) {
                    return;
                }
                for (String key : keyList) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                // Removal is skipped when the map was cleared to null, but BeatTask is still
                // refreshed.
                if (globalProperty != null) {
                    for (String key : keyList) {
                        globalProperty.remove(key);
                    }
                }
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
        return true;
    }

    /**
     * 删除静态公共属性
     * @param keyListData json字符串，原始形式
     */
    public synchronized void unsetGlobalPropertiesV2(String keyListData) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // keyListData must parse as a JSON array; if it does not parse, or an element
                // cannot be read by getString, the task ends before any key is removed.
                JSONArray keyArray;
                try {
                    keyArray = new JSONArray(keyListData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Keys are collected into an array first, so the block-list check covers every key
                // before any removal happens.
                String[] keyList = new String[keyArray.length()];
                for (int i = 0; i < keyArray.length(); i++) {
                    try {
                        keyList[i] = keyArray.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // An empty array "[]" removes nothing and does not refresh BeatTask.
                if (keyList.length == 0) {
                    return;
                }
                for (String key : keyList) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                removeGlobalProperties(keyList);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
    }

    /**
     * 清空描述静态公共属性的Map
     */
    public synchronized void clearGlobalProperties() {
        // Queued on the pool like the other property updates, so it takes effect after tasks
        // already queued. A set task queued afterwards recreates the map.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Setting the field to null instead of clearing the map leaves the map object
                // unchanged for anything else holding it; BeatTask is then handed null.
                globalProperty = null;
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(null, propertiesInfo);
                }
            }
        });
    }

    /**
     * 上报事件
     * @param eventName 事件名
     * @param property 属性定义，已解码的JSON格式
     * @return 设置是否成功或终止
     */
    public synchronized boolean event(final String eventName, final Map<String, Object> property) {
        // Returns true once queued; the checks and event building run later on the pool thread, so
        // the result says nothing about whether the event was sent.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (eventName == null || eventName.equals("")) {
                    return;
                }
                // Event names are compared in lower case against
                // ParameterClass.blackListEventName, so a reserved name is refused in any casing.
                if (ParameterClass.blackListEventName.contains(eventName.toLowerCase())) {
                    return;
                }
                if (property != null) {
                    if (property.toString().length() > 131072) {
                        return;
                    }
                    Set<String> keys = property.keySet();
                    for (String key : keys) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }
                // The counter is advanced on the pool thread just before the event is built, so
                // sequence values follow the order in which tasks were submitted.
                propertiesInfo.addSeq();
                // globalProperty is read when the task runs, so property changes queued before
                // this call are included and changes queued after it are not.
                JSONObject data = EventClass.getInstance().track(eventName, globalProperty, property, propertiesInfo);
                // The full JSON is checked again, because it can exceed the limit even when the
                // property map alone did not.
                if (data.toString().length() > 131072) {
                    return;
                }
                // Every event built in this class is handed to msgSender with type 1.
                msgSender.addEvent(1, data.toString());
            }
        });
        return true;
    }

    /**
     * 上报事件
     * @param eventName 事件名
     * @param property 属性定义，json格式字符串
     */
    public synchronized void eventV2(final String eventName, final String property) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike event, this checks the raw string length before the name block list, and
                // it returns nothing.
                if (TextUtils.isEmpty(eventName)) {
                    return;
                }
                if (property != null && property.length() > 131072) {
                    return;
                }
                if (ParameterClass.blackListEventName.contains(eventName.toLowerCase())) {
                    return;
                }

                // Unparsable property JSON does not stop the event: the error is printed,
                // propertyJson stays null, and eventV2("click", "not json") still sends click with
                // no custom properties.
                JSONObject propertyJson = null;
                if (property != null) {
                    try {
                        propertyJson = new JSONObject(property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (propertyJson != null) {
                        // A single blocked key drops the whole event.
                        Iterator<String> keysItr = propertyJson.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            if (key!=null && ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }

                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().trackV2(eventName, globalProperty, propertyJson, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
            }
        });
    }

    /**
     * 上报启动事件
     * @param channel1 一级渠道标签
     * @param channel2 二级渠道标签
     * @param beat 是否保持心跳
     * @param property 事件特有属性，已解码的JSON格式字符串
     * @return 设置是否成功或终止
     */
    public synchronized boolean appStartEvent(String channel1, String channel2, final boolean beat, final Map<String, Object> property) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread, so a second start call that was queued before the
                // first one ran is stopped here once the first has set the flag.
                if (appStarted) {
                    return;
                }
                // Null channels are allowed; only non-empty ones overwrite the channel values in
                // propertiesInfo.
                if (channel1 != null) {
                    if (channel1.length() > 128) {
                        return;
                    }
                }

                if (channel2 != null) {
                    if (channel2.length() > 128) {
                        return;
                    }
                }

                // A rejected call returns before appStarted is set, so the app start can be tried
                // again.
                if (property != null) {
                    if (property.toString().length() > 131072) {
                        return;
                    }
                    Set<String> keys = property.keySet();
                    for (String key : keys) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }

                if (!TextUtils.isEmpty(channel1)) {
                    propertiesInfo.setChannel1(channel1);
                }
                if (!TextUtils.isEmpty(channel2)) {
                    propertiesInfo.setChannel2(channel2);
                }
                // With beat true, the heartbeat flags are set here, so later beatPause and
                // beatResume calls act on this instance; with beat false they keep their values
                // and startBeat(false) is still called.
                appStarted = true;
                if (beat) {
                    s_pause = false;
                    s_beat = true;
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().track("#app_start", globalProperty, property, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
                // startBeat runs on the same pool thread, after the start event has been handed to
                // the sender.
                currentBeatTask.startBeat(beat);
            }
        });
        return true;
    }

    /**
     * 上报启动事件
     * @param channel1 一级渠道标签
     * @param channel2 二级渠道标签
     * @param beat 是否保持心跳
     * @param property 事件特有属性，json格式字符串
     */
    public synchronized void appStartEventV2(String channel1, String channel2, final boolean beat, final String property) {
        // Unlike appStartEvent, these checks run on the caller's thread and read state before the
        // queued tasks have run. appStarted is checked again inside the task.
        if (appStarted) {
            return;
        }
        if (channel1 != null && channel1.length() > 128) {
            return;
        }
        if (channel2 != null && channel2.length() > 128) {
            return;
        }
        if (property != null && property.length() > 131072) {
            return;
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Covers an app-start task that was still queued when the caller-thread check
                // passed.
                if (appStarted) {
                    return;
                }
                // As in eventV2, property JSON that fails to parse is printed and ignored, and
                // #app_start is still sent without custom properties.
                JSONObject propertyJson = null;
                if (property != null) {
                    try {
                        propertyJson = new JSONObject(property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (propertyJson != null) {
                        Iterator<String> keysItr = propertyJson.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            if (key!=null && ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(channel1)) {
                    propertiesInfo.setChannel1(channel1);
                }
                if (!TextUtils.isEmpty(channel2)) {
                    propertiesInfo.setChannel2(channel2);
                }
                appStarted = true;
                if (beat) {
                    s_pause = false;
                    s_beat = true;
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().trackV2("#app_start", globalProperty, propertyJson, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
                currentBeatTask.startBeat(beat);
            }
        });
    }

    /**
     * 暂停心跳
     */
    public synchronized void beatPause() {
        // Acts only after an app start with beat true and only when not already paused; the flag
        // changes at once on the caller's thread, while stop() is queued behind the start task.
        if (s_beat && !s_pause) {
            s_pause = true;
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    currentBeatTask.stop();
                }
            });
        }

    }

    /**
     * 重新开启心跳
     */
    public synchronized void beatResume() {
        // Mirror of beatPause: it needs an earlier pause, and start() is queued behind any pending
        // stop().
        if (s_beat && s_pause) {
            s_pause = false;
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    currentBeatTask.start();
                }
            });
        }
    }

    /**
     * 用户登录事件: user_id 将被更新为新的用户，server_id 与 character_id 将被清除
     * @param accountId 玩家账号 id
     * @param property 事件特有属性，已解码的JSON格式字符串
     * @return 设置是否成功或终止
     */
    public synchronized boolean userLoginEvent(String accountId, Map<String, Object> property) {
        // Returns true once queued; an empty accountId, one longer than 128 characters, or bad
        // properties are dropped on the pool thread.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(accountId)) {
                    return;
                }
                if (accountId.length() > 128) {
                    return;
                }

                if (property != null) {
                    if (property.toString().length() > 131072) {
                        return;
                    }
                    Set<String> keys = property.keySet();
                    for (String key : keys) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }

                // A new user clears the character and server ids, so a later characterLoginEvent
                // is needed to set them again; BeatTask is refreshed before #user_login is built.
                propertiesInfo.setUser_id(accountId);
                propertiesInfo.setCharacter_id(null);
                propertiesInfo.setServer_id(null);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().track("#user_login", globalProperty, property, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
            }
        });
        return true;
    }

    /**
     * 用户登录事件: user_id 将被更新为新的用户，server_id 与 character_id 将被清除
     * @param accountId 玩家账号 id
     * @param property 事件特有属性，json格式字符串
     */
    public synchronized void userLoginEventV2(String accountId, final String property) {
        // The V2 variant checks the id and the raw string length on the caller's thread, so these
        // cases return before anything is queued.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (accountId.length() > 128) {
            return;
        }
        if (property != null && property.length() > 131072) {
            return;
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Property JSON that fails to parse is ignored, and the login still updates the
                // ids and sends the event.
                JSONObject propertyJson = null;
                if (property != null) {
                    try {
                        propertyJson = new JSONObject(property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (propertyJson != null) {
                        Iterator<String> keysItr = propertyJson.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            if (key!=null && ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }

                propertiesInfo.setUser_id(accountId);
                propertiesInfo.setCharacter_id(null);
                propertiesInfo.setServer_id(null);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().trackV2("#user_login", globalProperty, propertyJson, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
            }
        });
    }

    /**
     * 用户注销登录事件: user_id 将被清除，server_id 与 character_id 将被清除
     */
    public synchronized void unsetUser() {
        // Queued on the pool, so events and logins submitted earlier are applied before the
        // identity is cleared.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // No event is sent; only propertiesInfo and BeatTask are updated.
                propertiesInfo.setUser_id(null);
                propertiesInfo.setCharacter_id(null);
                propertiesInfo.setServer_id(null);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
    }

    /**
     * 角色登陆事件: 仅更新 character_id 与 server_id
     * @param characterId 角色 id
     * @param serverId 服务器 id
     * @param property 事件特有属性，已解码的JSON格式字符串
     * @return 设置是否成功或终止
     */
    public synchronized boolean characterLoginEvent(String characterId, String serverId, final Map<String, Object> property) {
        // Both ids are required and each is limited to 128 characters; if any check fails, the
        // whole call is dropped, including the id update.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(characterId)) {
                    return;
                }
                if (characterId.length() > 128) {
                    return;
                }
                if (TextUtils.isEmpty(serverId)) {
                    return;
                }
                if (serverId.length() > 128) {
                    return;
                }
                if (property != null) {
                    if (property.toString().length() > 131072) {
                        return;
                    }
                    Set<String> keys = property.keySet();
                    for (String key : keys) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }

                // user_id is left untouched; only the server and character ids change.
                propertiesInfo.setServer_id(serverId);
                propertiesInfo.setCharacter_id(characterId);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().track("#character_login", globalProperty, property, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
            }
        });
        return true;
    }

    /**
     * 角色登陆事件: 仅更新 character_id 与 server_id
     * @param characterId 角色 id
     * @param serverId 服务器 id
     * @param property 事件特有属性，json格式字符串
     */
    public synchronized void characterLoginEventV2(String characterId, String serverId, final String property) {
        // Same checks as characterLoginEvent, but they run before queuing, so invalid ids never
        // reach the pool.
        if (TextUtils.isEmpty(characterId)) {
            return;
        }
        if (characterId.length() > 128) {
            return;
        }
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        if (serverId.length() > 128) {
            return;
        }
        if (property != null && property.length() > 131072) {
            return;
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject propertyJson = null;
                if (property != null) {
                    try {
                        propertyJson = new JSONObject(property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (propertyJson != null) {
                        Iterator<String> keysItr = propertyJson.keys();
                        while (keysItr.hasNext()) {
                            String key = keysItr.next();
                            if (key!=null && ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }

                propertiesInfo.setServer_id(serverId);
                propertiesInfo.setCharacter_id(characterId);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject data = EventClass.getInstance().trackV2("#character_login", globalProperty, propertyJson, propertiesInfo);
                if (data.toString().length() > 131072) {
                    return;
                }
                msgSender.addEvent(1, data.toString());
            }
        });
    }

    /**
     * 角色注销登录事件: 清除 character_id 与 server_id，但不清除 user_id
     */
    public synchronized void unsetCharacter() {
        // user_id stays set. Queued on the pool, like unsetUser.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Sends no event; the cleared ids reach BeatTask and every event built afterwards.
                propertiesInfo.setCharacter_id(null);
                propertiesInfo.setServer_id(null);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
    }

    /**
     * 获取预设属性
     * @return 预设属性
     */
    public synchronized String getPresetProperties() {
        // Runs on the caller's thread and reads propertiesInfo directly, so changes still queued
        // on the pool are not yet reflected.
        return EventClass.getInstance().getPresetProperties(propertiesInfo).toString();
    }

    /**
     * 获取静态预设属性
     * @return 预设属性
     */
    public synchronized String getStaticPresetProperties() {
        // Also read on the caller's thread, without waiting for queued tasks.
        return EventClass.getInstance().getStaticProperties(propertiesInfo).toString();
    }

    /**
     * 获取用户设备ID
     * @return 设备ID
     */
    public synchronized String getDeviceIdProperties(){return EventClass.getInstance().getDeviceIdProperties().toString();}

    /**
     * 设置外系统产生的用户id
     * @param appsFlyerId 外系统产生的用户id
     * @return 是否设置成功
     */
    public synchronized boolean setAppsFlyerId(String appsFlyerId) {
        // Unlike most setters, the id is stored at once on the caller's thread instead of being
        // queued.
        if (TextUtils.isEmpty(appsFlyerId)) {
            return false;
        }
        propertiesInfo.setAppsFlayerId(appsFlyerId);
        return true;
    }

    //添加静态公共属性
    private synchronized void putGlobalProperties(Map<String, Object> globalPropertyMap) {
        // Recreates the map if clearGlobalProperties set it to null; it is called from the pool
        // task in setGlobalPropertiesV2.
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        globalProperty.putAll(globalPropertyMap);
    }

    //移除静态公共属性
    private synchronized void removeGlobalProperties(String[] keys) {
        // A cleared map has nothing to remove.
        if (globalProperty == null) {
            return;
        }
        for (String key : keys) {
            globalProperty.remove(key);
        }
    }

    /**
     * 将缓冲区中的事件发送到服务器，最多等待2秒
     */
    public void flush() {
        // Not synchronized, so the instance lock is not held during the wait and other calls on
        // this instance can proceed.
        try {
            // Starts with no permits; only the sender's finish callback releases one.
            final Semaphore semaphore = new Semaphore(0);
            mainRunThreadPool.execute(new Runnable() {
                @Override public void run() {
                    // msgSender.flush runs on the pool thread after every task queued before this
                    // call, so events submitted earlier are included.
                    msgSender.flush(new EventSender.SendCallBack() {
                        @Override public void finish() {
                            semaphore.release();
                        }
                    });
                }
            });
            // The tryAcquire result is ignored: after two seconds flush returns whether or not
            // sending has finished, and a late finish only releases a permit on a semaphore nobody
            // waits on.
            semaphore.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}

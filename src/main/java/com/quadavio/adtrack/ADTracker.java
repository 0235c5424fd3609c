/*
 * Public entry point of the tracker: a lazily created singleton that queues each call onto one
 * background thread and forwards it to a PluginFactory, which passes it to every loaded plugin.
 * init must be called first; until then trackCustomEvent and trackPresetEvent return NEED_INIT and
 * the lifecycle callbacks are dropped. The executor has one thread, so tasks run in the order they
 * were queued, and plugin setup from init finishes before any event queued after it reaches the
 * plugins.
 */
package com.quadavio.adtrack;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.content.SDKContent;
import com.quadavio.adtrack.content.Util;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ADTracker {
    // 使用静态成员变量实现单例模式
    private static volatile ADTracker s_instance;
    /**
     * A core size of 1 serializes all plugin work. Building the PluginFactory here means plugins
     * are loaded by reflection as soon as the singleton is created.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    private final PluginFactory pluginFactory = new PluginFactory();
    private boolean isInit = false;

    // 提供一个公共方法来获取单例实例
    public static ADTracker getInstance() {
        // The unlocked check skips the lock on every call after the first. The second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (s_instance == null) {
            // 加锁以确保线程安全
            synchronized (ADTracker.class) {
                if (s_instance == null) {
                    s_instance = new ADTracker();
                }
            }
        }
        return s_instance;
    }

    /**
     * Returns INIT_SUCCESS once the setup task is queued, not when it finishes. A repeated call
     * while initialised queues nothing.
     */
    public synchronized int init(Context context) {
        if (isInit) {
            return SDKContent.STATUS_CODE.INIT_SUCCESS;
        }
        if (context != null){
            // Logging is turned on only for debuggable builds. With a null context the flag is
            // left unchanged, and Util.init then throws inside the task, which resets isInit.
            LogHelper.setIsPrint((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // isInit is set before the task runs, so events tracked right after init are accepted and
        // queued behind the setup task.
        isInit = true;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Util.init(context);
                    pluginFactory.init(context);
                } catch (Throwable t) {
                    LogHelper.Log(LogHelper.W_LOG, "init failed: " + t);
                    // A failed setup leaves the tracker uninitialised, so later calls report
                    // NEED_INIT and a later init can try again.
                    synchronized (ADTracker.this) {
                        isInit = false;
                    }
                }
            }
        });
        return SDKContent.STATUS_CODE.INIT_SUCCESS;
    }

    /**
     * 权限请求结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public synchronized void onRequestPermissionResult(int requestCode, String[] permissions,
                                                       int[] grantResults) {
        if (!isInit) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.Log(LogHelper.W_LOG, "permission" + requestCode);
                Map<String, Object> info = new HashMap<>();
                // Plugins receive this map under broadcast code 3, keyed by requestCode,
                // permissions and grantResults.
                info.put("requestCode", requestCode);
                info.put("permissions", permissions);
                info.put("grantResults", grantResults);
                try {
                    // If one plugin throws, the loop ends and the plugins after it miss this
                    // broadcast.
                    pluginFactory.boardCast(3, info);
                } catch (Throwable t) {
                    LogHelper.Log(LogHelper.W_LOG, "permission broadcast failed: " + t);
                }
            }
        });
    }

    public synchronized void onResume() {
        if (!isInit) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pluginFactory.boardCast(2, new HashMap<>());
                } catch (Throwable t) {
                    LogHelper.Log(LogHelper.W_LOG, "resume broadcast failed: " + t);
                }
            }
        });
    }

    public synchronized int trackCustomEvent(String eventName, Map<String, Object> params) {
        if (!isInit) {
            return SDKContent.STATUS_CODE.NEED_INIT;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pluginFactory.trackCustomEvent(eventName, params);
                } catch (Throwable t) {
                    LogHelper.Log(LogHelper.W_LOG, "trackCustomEvent failed: " + t);
                }
            }
        });
        // 0 means the event was queued, not that any plugin handled it.
        return 0;
    }

    public synchronized int trackPresetEvent(EventType eventType, BaseParams info) {
        if (!isInit) {
            return SDKContent.STATUS_CODE.NEED_INIT;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pluginFactory.trackPresetEvent(eventType, info);
                } catch (Throwable t) {
                    LogHelper.Log(LogHelper.W_LOG, "trackPresetEvent failed: " + t);
                }
            }
        });
        return 0;
    }
}

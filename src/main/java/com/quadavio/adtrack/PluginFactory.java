/*
 * Loads the plugin implementations by class name through reflection and relays tracker calls to
 * each of them in turn. The constructor fills the list once. init then gives each plugin a
 * listener and the context, and boardCast, trackCustomEvent and trackPresetEvent all loop over
 * that same list in PLUGIN_CLASSES order. A plugin can call its listener to send a broadcast code
 * back through boardCast to every plugin, including itself.
 */
package com.quadavio.adtrack;

import android.content.Context;

import com.quadavio.adtrack.base.BasePlugin;
import com.quadavio.adtrack.base.BroadListener;
import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginFactory {

    /**
     * Each name must be a class with a public static no-argument createInstance method. A name
     * whose class is absent from the build is skipped.
     */
    private static final String[] PLUGIN_CLASSES = {
            "com.quadavio.adtrack.generated.AdPlugin$$GDTPlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$ByteDancePlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$AppFlyersPlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$FireBasePlugin",
            "com.quadavio.adtrack.generated.AdPlugin$$JiGuangPlugin"
    };

    /**
     * Filled only in the constructor. After that, ADTracker reads it only from its single executor
     * thread.
     */
    private final List<BasePlugin> plugins = new ArrayList<>();

    private final BroadListener broadListener = new BroadListener() {
        @Override
        public void sendBroad(int code, Map<String, Object> info) {
            LogHelper.Log(LogHelper.W_LOG, "get SendBroadCallback with:" + code);
            boardCast(code, info);
        }
    };

    public PluginFactory() {
        LogHelper.Log(LogHelper.W_LOG, "Plugin init");
        // Runs in the constructor, so each plugin is constructed on the thread that creates the
        // factory, before init is called.
        loadPlugins();
    }

    private void loadPlugins() {
        for (String className : PLUGIN_CLASSES) {
            try {
                // 加载类
                Class<?> registryClass = Class.forName(className);

                // 调用 createInstance 方法
                Method createInstance = registryClass.getMethod("createInstance");
                // The target is null because createInstance is static.
                Object instance = createInstance.invoke(null);

                if (instance instanceof BasePlugin) {
                    plugins.add((BasePlugin) instance);
                    System.out.println("Loaded plugin: " + className);
                } else {
                    System.out.println("Skipped non-BasePlugin: " + instance.getClass().getName());
                }

            } catch (ClassNotFoundException e) {
                // 某些 PluginRegistry 没被包含的情况是正常的
                System.out.println("No PluginRegistry found, maybe no plugin was included:" + className);
            } catch (Exception e) {
                // Any other reflection or construction failure is printed, and the loop moves on
                // to the next name.
                e.printStackTrace();
            }
        }
    }

    public void boardCast(int broadCastCode, Map<String, Object> info) {
        LogHelper.Log(LogHelper.W_LOG, "get SendBroadCallback with:" + broadCastCode);
        for (BasePlugin plugin : plugins) {
            plugin.sdkBroadCast(broadCastCode, info);
        }
    }

    public void init(Context context) {
        LogHelper.Log(LogHelper.W_LOG, "plugins length" + plugins.size());
        for (BasePlugin plugin : plugins) {
            LogHelper.Log(LogHelper.W_LOG, "init");
            // The listener is set before init so that a plugin can broadcast while it is
            // initialising.
            plugin.setBroadListener(broadListener);
            plugin.init(context);
        }
    }

    public void trackCustomEvent(String eventName, Map<String, Object> info) {
        for (BasePlugin plugin : plugins) {
            plugin.trackCustomEvent(eventName, info);
        }
    }

    public void trackPresetEvent(EventType eventType, BaseParams info) {
        for (BasePlugin plugin : plugins) {
            plugin.trackPresetEvent(eventType, info);
        }
    }

}

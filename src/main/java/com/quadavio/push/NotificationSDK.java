/*
 * Exposes the push SDK through one shared instance that validates setup, holds the context weakly
 * and forwards subscription requests to ChannelSubscribeManager. init checks its arguments, then
 * succeeds only while the state machine is in PREPARE. On success it stores the region and
 * initialises the channel and event-log managers before moving the state on. release undoes this
 * only after a successful init. subscribe and unSubscribe return their manager's codes unchanged
 * and report non-zero codes to StatisticEventManager.
 */
package com.quadavio.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.push.app.SDKEnv;
import com.quadavio.push.app.SDKStateMachine;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.ChannelSubscribeManager;
import com.quadavio.push.runtime.PushActivityManager;
import com.quadavio.push.statistic.EventLogManager;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.nativebridge.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NotificationSDK {

    private static final String TAG = "NotificationSDK";

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * rules create the instance lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final NotificationSDK INSTANCE = new NotificationSDK();
    }

    public static synchronized NotificationSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final SDKStateMachine stateMachine = new SDKStateMachine();

    private WeakReference<Context> mContextWeakRef = null;

    /**
     * Returns the stored context, or adopts the top activity from PushActivityManager if none has
     * been stored. It returns null when the activity stack is empty, in which case nothing is
     * cached and a later call tries again. It also returns null when the referenced context has
     * been collected.
     */
    public Context getContext() {
        if (mContextWeakRef == null) {
            if (!PushActivityManager.isActivityStackEmpty()) {
                Activity activity = PushActivityManager.getTopActivity();
                mContextWeakRef = new WeakReference<>(activity);
            }
        }

        return mContextWeakRef != null ? mContextWeakRef.get() : null;
    }

    public SDKStateMachine getStateMachine() {
        return stateMachine;
    }

    private boolean isInit = false;

    /**
     * Checks run in order, so a null context gives -107 even when the region is also bad. A null,
     * empty or unknown region, meaning anything but "cn" or "sg", gives -100. A call outside
     * PREPARE gives -201, and success returns 0.
     */
    public int init(Context context, String region) {
        ULog.d(TAG, "init():regionTag=" + region);
        if (context == null) {
            return -107;
        }
        // region标识为空
        if (TextUtils.isEmpty(region)) {
            return -100;
        } else {
            // region标识无效
            if (!"cn".equals(region) && !region.equals("sg")) {
                return -100;
            }
        }
        // init()API只允许在Prepared状态调用成功一次
        int retCode;
        if (stateMachine.isEqualsState(SDKStateMachine.State.PREPARE)) {
            // The context is stored before the managers start, so getContext already returns it
            // while they initialise.
            mContextWeakRef = new WeakReference<>(context);
            SDKEnv.getInstance().setRegion(region);
            ChannelSubscribeManager.getInstance().init(context);
            EventLogManager.getInstance().init(context);

            isInit = true;
            stateMachine.toState(SDKStateMachine.Action.ACTION_INITED);

            retCode = 0;
        } else {
            retCode = -201;
        }
        return retCode;
    }

    /**
     * Does nothing unless init has succeeded since the last release, so a second release in a row
     * has no effect.
     */
    public void release() {
        ULog.d(TAG, "release():");
        if (isInit) {
            stateMachine.reset();
            mContextWeakRef = null;
            isInit = false;
            ChannelSubscribeManager.getInstance().release();
        }
    }

    /**
     * Forwarded whatever the init state, so it can be called before init.
     */
    public void setEnvironment(String env) {
        ULog.d(TAG, "setEnvironment():env=" + env);
        SDKEnv.getInstance().setEnvironment(env);
    }

    /**
     * Only non-zero codes are logged as errors and tracked; a success of 0 is returned without
     * tracking.
     */
    public int subscribe(String appCode, String channelType, HashMap<String, Object> filterMap, int authType, String token, NotificationMessageCallback callback) {
        ULog.d(TAG, "subscribe():appCode=" + appCode + ",type=" + channelType);
        int retCode = ChannelSubscribeManager.getInstance().requestSubscribe(appCode, channelType, filterMap, authType, token, callback);
        if (retCode != 0) {
            ULog.e(TAG, "subscribe():return code=" + retCode);
            StatisticEventManager.trackSubscribeResult(retCode, appCode, channelType, filterMap);
        }
        return retCode;
    }

    /**
     * As in subscribe, non-zero codes are tracked, but here they are not logged as errors.
     */
    public int unSubscribe(String appCode, String channelType) {
        ULog.d(TAG, "unSubscribe():appCode=" + appCode + ",type=" + channelType);
        int retCode = ChannelSubscribeManager.getInstance().requestUnSubscribe(appCode, channelType);
        if (retCode != 0) {
            StatisticEventManager.trackUnSubscribeResult(retCode, appCode, channelType);
        }
        return retCode;
    }
}

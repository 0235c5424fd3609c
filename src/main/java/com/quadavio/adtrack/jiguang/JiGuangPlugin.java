/*
 * Connects the JPush push SDK to the tracker as a plugin. init asks for the notification
 * permission where needed, starts JPush and clears the app badge. Each resume broadcast clears the
 * badge again, and a LOGIN preset event reports the device's JPush registration ID through
 * EventLog. Custom events and the broadcast listener are ignored.
 */
package com.quadavio.adtrack.jiguang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.quadavio.adtrack.base.BasePlugin;
import com.quadavio.adtrack.base.BroadListener;
import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.trackUtil.BaseParams;
import com.quadavio.adtrack.trackUtil.EventType;
import com.quadavio.eventlog.EventLog;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

public class JiGuangPlugin extends BasePlugin {
    private Context mContext;
    private boolean isInit = false;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1001;


    private void initJPush() {
        // Only API 33 and above require a runtime permission for notifications. The request is
        // made only when the context is an Activity and no rationale is due, and its result goes
        // back to the app under request code 1001.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13
            if (mContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // 无需展示权限说明时发起权限请求
                if (mContext instanceof Activity &&
                        !((Activity) mContext).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    ((Activity) mContext).requestPermissions(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            REQUEST_NOTIFICATION_PERMISSION
                    );
                }
            }
        }
    }

    @Override
    public int init(Context context) {
        isInit = true;
        mContext = context;
        if (context != null) {
            JPushInterface.setDebugMode((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        initJPush();
        // Collection is authorised before JPushInterface.init starts the SDK.
        JCollectionAuth.setAuth(context, true);
        JPushInterface.init(context);
        JPushInterface.setBadgeNumber(context, 0);
        JPushInterface.getRegistrationID(mContext);
        return 0;
    }

    @Override
    public void sdkBroadCast(int broadCastCode, Map<String, Object> info) {
        // 2: onResume
        if (broadCastCode == 2 && isInit) {
            // Uses the U8SDK context, not the one stored by init.
            JPushInterface.setBadgeNumber(U8SDK.getInstance().getContext(), 0);
        }
    }

    @Override
    public void setBroadListener(BroadListener broadListener) {
    }

    @Override
    public void trackCustomEvent(String eventName, Map<String, Object> info) {
    }

    @Override
    public void trackPresetEvent(EventType eventType, BaseParams info) {
        if (eventType == EventType.LOGIN) {
            // The ID can be empty until JPush has registered the device; in that case nothing is
            // sent.
            String registerId = JPushInterface.getRegistrationID(mContext);
            LogHelper.Log(LogHelper.W_LOG,  "registeer Id" + registerId);
            EventLog.enableLog(true);
            EventLog instance = EventLog.getAppInstance();
            if (instance != null && !TextUtils.isEmpty(registerId)) {
                Map<String, Object> params = new HashMap<>();
                params.put("push_token", registerId);
                instance.event("push_token_info", params);
            }
        }
    }
}

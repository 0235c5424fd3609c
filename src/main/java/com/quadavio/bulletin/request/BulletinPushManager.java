/*
 * Sets up the push SDK with the SDK's environment, application and region, then, if the bulletin
 * config carries a non-empty notification token, subscribes one push channel per configured
 * bulletin target. Each channel is named "Bulletin_" followed by the target's type number. Its
 * callback turns every incoming message into a push-sourced red-dot request for that type and
 * hands it to the request manager's singleton.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinEventLogManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;

public class BulletinPushManager {
    private static final String PUSH_TYPE_SUFFIX = "Bulletin_";


    public static void initPushChannel() {
        NotificationSDK.getInstance().setEnvironment(BulletinSdk.env);
        NotificationSDK.getInstance().init(BulletinSdk.application, BulletinSdk.region);

        // The push SDK is already initialised before this check, so an empty token still leaves it
        // set up; only the subscriptions are skipped.
        String token = BulletinConfigManager.getBulletinConfig().notificationCode;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        for (BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            int type = target.type;
            // The constant goes in front of the type number, so a target of type 3 subscribes to
            // "Bulletin_3".
            String pushType = PUSH_TYPE_SUFFIX + type;
            ULog.d("create type " + pushType + " push channel");
            HashMap<String, Object> map = new HashMap<>();
            map.put("platform", "Android");
            map.put("channel", BulletinSdk.channel);
            NotificationSDK.getInstance().subscribe(token, pushType, map, 0, "", new NotificationMessageCallback() {
                @Override
                public void onMessage(String data) {
                    // type and target are captured per loop pass, so each callback logs and
                    // requests only its own channel's type.
                    ULog.d("receive push message, type: " + type);
                    BulletinEventLogManager.track("reddot_longlink_receive", target.typeName, new HashMap<>());
                    BulletinRequestManager.BulletinRedDotRequest request = new BulletinRequestManager.BulletinRedDotRequest(
                            type, BulletinRequestManager.RequestSource.PUSH_REQUEST);
                    BulletinRequestManager.getInstance().requestBulletinInfo(request);
                }
            });
        }
    }


}

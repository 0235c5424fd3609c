/*
 * Stand-in for the push service SDK (not served by any registry; its cloud registers devices). init
 * registers this device once collection consent is given: the registration id is derived from the
 * app and the device's ANDROID_ID, and handed to the app's receiver as the real SDK does. It keeps
 * the launcher badge number it is given.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    public static boolean debugMode;
    public static int badgeNumber;
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (!JCollectionAuth.isAuth() || context == null) {
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + androidId).getBytes())
                .toString().replace("-", "").substring(0, 19);
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}

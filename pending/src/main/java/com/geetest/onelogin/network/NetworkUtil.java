/*
 * Classifies the device's active connection for callers that need to know whether cellular data is
 * usable alongside Wi-Fi. getNetworkType reads the active NetworkInfo. For Wi-Fi it combines a
 * permission check, isSimAvailable and isMobileDataEnabled to choose between codes 2 and 3.
 */
package com.geetest.onelogin.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtil {

    /**
     * 获取当前网络类型
     *
     * @return (0: 无网络, 1: 蜂窝网络, 2: WIFI, 3: WIFI且蜂窝网络可用)
     */
    @SuppressLint({"WrongConstant", "MissingPermission"})
    public static int getNetworkType(Context context) {
        NetworkInfo info = null;
        ConnectivityManager manager = null;
        try {
            // If the service lookup throws, info stays null and the result is 0. The manager is
            // passed on only in the Wi-Fi branch, which needs a non-null info, so that branch
            // never receives a null manager.
            manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int network = 0; // 无网络
        if (info != null && info.isAvailable()) {
            // Only Wi-Fi and mobile types are mapped; any other active type, such as Ethernet,
            // returns 0.
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // WIFI连接时，若有权限、有SIM卡且移动数据已打开，则蜂窝网络也可用
                boolean perm = PermissionUtil.hasPermission(context,"android.permission.CHANGE_NETWORK_STATE");
                boolean sim = isSimAvailable(context);

                if (perm && sim && isMobileDataEnabled(context, manager)) {
                    network = 3; // WIFI且蜂窝网络可用
                } else {
                    network = 2; // WIFI连接
                }
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                network = 1; // 蜂窝网络
            }
        }
        return network;
    }

    /**
     * 判断是否有sim卡
     */
    @SuppressLint("WrongConstant")
    public static boolean isSimAvailable(Context context) {
        boolean isReady = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int sim = telephonyManager.getSimState();
            // Every SIM state other than absent counts as available, including unknown or locked
            // states.
            isReady = sim != TelephonyManager.SIM_STATE_ABSENT;
        }
        return isReady;
    }

    /**
     * 判断是否打开移动网络
     */
    private static boolean isMobileDataEnabled(Context context, ConnectivityManager connectivityManager) {
        boolean netState = false;
        try {
            // From Android 8.0 the public isDataEnabled is used. If no TelephonyManager is
            // returned, control falls through to the reflective call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 使用 TelephonyManager 检查移动数据状态
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    return telephonyManager.isDataEnabled();
                }
            }


            // Otherwise the hidden getMobileDataEnabled is called by reflection. Any failure, such
            // as a missing method, a SecurityException or a null result being unboxed, leaves
            // netState false.
            @SuppressLint("DiscouragedPrivateApi")
            Method method = ConnectivityManager.class
                    .getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // 访问私有方法
            netState = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            // 异常处理，默认返回 false
        }
        return netState;
    }
}

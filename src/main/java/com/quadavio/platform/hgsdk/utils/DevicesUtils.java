/*
 * Derives a device identifier from the Android ID and Build fields, and keeps a cached copy and
 * its MD5 for later use. It stores a device ID with a validity period in preferences and checks it
 * to decide whether play is allowed. getDeviceId rebuilds the string on every call.
 * initMd5DeviceId freezes one copy in the fields the ForCache getters return. saveDeviceInfo
 * writes the preference entry that getDeviceInfo reads and canPlay compares against.
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.bean.DeviceInfo;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.utils.security.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {
    private static final String DEVICE_CACHE = "hg_device";
    private static final String TAG = "DevicesUtils";

    /**
     * Null until getDeviceId has run with a non-empty Build.MODEL.
     */
    private String mCurrentDeviceModel;
    private String mMd5DeviceId = "";
    private String mDeviceId = "";

    private static void log(String msg) {
        ULog.i(TAG, msg);
    }

    private static void error(String msg, Throwable throwable) {
        ULog.e(TAG, msg, throwable);
    }

    /**
     * The holder class creates the instance when getInstance is first called, and class loading
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final DevicesUtils INSTANCE = new DevicesUtils();
    }

    public static DevicesUtils getInstance() {
        return Holder.INSTANCE;
    }

    private DevicesUtils() {
        // Do nothing
    }

    public String getCurrentDeviceModel() {
        return mCurrentDeviceModel;
    }

    /**
     * Joins the non-empty parts in a fixed order with no separators. For example, Android ID "a1",
     * manufacturer "M", model "X", brand "B" and device "d" give "a1MXBd". If every part is empty
     * the result is empty.
     */
    public String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        // Android Id
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            deviceId.append(id);
        }

        // Build.MANUFACTURER -> 产品的厂商
        id = getBuildManufacturer();
        if (!TextUtils.isEmpty(id)) {
            deviceId.append(id);
        }

        // Build.MODEL -> 最终用户可见的最终产品的名称
        id = getBuildModel();
        if (!TextUtils.isEmpty(id)) {
            mCurrentDeviceModel = id;
            deviceId.append(id);
        }

        // Build.BRAND -> 反映最终产品的客户的品牌
        id = getBuildBrand();
        if (!TextUtils.isEmpty(id)) {
            deviceId.append(id);
        }

        // Build.DEVICE -> 系统根据底层硬件进行配置的参数名称
        id = getBuildDevice();
        if (!TextUtils.isEmpty(id)) {
            deviceId.append(id);
        }
        return deviceId.toString();
    }

    public String getMd5DeviceIdForCache() {
        return mMd5DeviceId;
    }

    public String getDeviceIdForCache() {
        return mDeviceId;
    }

    /**
     * Must run before getDeviceIdForCache and getMd5DeviceIdForCache are useful, since both return
     * empty strings until it does.
     */
    public void initMd5DeviceId(Context context) {
        this.mDeviceId = getDeviceId(context);
        log("initMd5DeviceId mDeviceId:" + mDeviceId);
        this.mMd5DeviceId = MD5Util.md5ToHex(mDeviceId);
        log("initMd5DeviceId mMd5DeviceId:" + mMd5DeviceId);
    }


    private String getAndroidId(Context context) {
        if (null == context) {
            return "";
        }
        final ContentResolver cr = context.getContentResolver();
        String androidId = "";
        try {
            // Any failure in the lookup is logged and leaves the empty default, so getDeviceId
            // simply leaves this part out.
            androidId = android.provider.Settings.Secure.getString(cr, android.provider.Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
            error("getAndroidId", th);
        }
        return androidId;
    }

    private String getBuildBrand() {
        return android.os.Build.BRAND;
    }

    private String getBuildDevice() {
        return android.os.Build.DEVICE;
    }

    private String getBuildManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    private String getBuildModel() {
        return android.os.Build.MODEL;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = null;
        // Reads the JSON text that saveDeviceInfo wrote under the hg_device key. A missing or
        // empty value returns null without parsing.
        String deviceCache = Utils.PreferencesTools.getString(context, DEVICE_CACHE);
        if (!TextUtils.isEmpty(deviceCache)) {
            try {
                JSONObject jsonObject = new JSONObject(deviceCache);
                deviceInfo = new DeviceInfo();
                // getString and getLong throw when a key is absent, so a partial or corrupt entry
                // is treated as if nothing were saved.
                String deviceId = jsonObject.getString("device_id");
                long validityPeriod = jsonObject.getLong("validity_period");
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setValidityPeriod(validityPeriod);
            } catch (JSONException e) {
                error("getDeviceInfo", e);
                deviceInfo = null;
            }
        }
        return deviceInfo;
    }

    public void saveDeviceInfo(Context context, long validityPeriod) {
        // Nothing is saved for a minor user, so canPlay finds no matching entry for them and
        // returns 2.
        if (UserConfig.getInstance().getUserInfo().isMinor) {
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceId = getDeviceId(context);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setValidityPeriod(validityPeriod);
        // The entry is replaced as a whole, so only the latest device ID and validity period are
        // kept.
        Utils.PreferencesTools.remove(context, DEVICE_CACHE);
        Utils.PreferencesTools.addString(context, DEVICE_CACHE, deviceInfo.toJsonObject().toString());
    }

    /**
     * Returns 3 only when a saved entry exists, its device ID equals the current non-empty ID, and
     * its validity has not passed. Every other case returns 2.
     */
    public int canPlay(Context context) {
        String deviceId = getDeviceId(context);
        DeviceInfo savedDeviceInfo = getDeviceInfo(context);
        if (null != savedDeviceInfo &&
                !TextUtils.isEmpty(deviceId) &&
                !TextUtils.isEmpty(savedDeviceInfo.getDeviceId()) &&
                savedDeviceInfo.getDeviceId().equals(deviceId)
        ) {
            long current = System.currentTimeMillis();
            // 验证未过期，可以游玩
            if (savedDeviceInfo.getValidityPeriod() * 1000 >= current) {
                return 3;
            }
        }
        return 2;
    }
}

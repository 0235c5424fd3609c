/*
 * Loads the bundled native library when the class is first used and fills static GPU fields of
 * DeviceInfo. setGpuInfo first records the OpenGL ES version from the activity service's device
 * configuration. It then splits the native version string on '|' and copies up to four non-empty
 * parts in order: instance version, API version, loader version and GPU vendor.
 */
package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;

import com.quadavio.eventlog.ParameterClass.DeviceInfo;

public class NativeLibLoader {
    private static final NativeLibLoader s_Instance = new NativeLibLoader();

    static {
        // Runs during class initialization, so the first getInstance call loads the library. If
        // loading fails, the class can't be used.
        System.loadLibrary("HGEventlog");
    }

    public static NativeLibLoader getInstance() {
        return s_Instance;
    }

    private native String getVulkanVersion();

    public void setGpuInfo(Context context) {
        // The context must be non-null: this call and the GL lookup sit outside the try, so a
        // failure here propagates to the caller.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得超找GPU信息类
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo != null) {
            // reqGlEsVersion packs the major version in the high 16 bits and is stored as a plain
            // decimal number, e.g. 0x30002 becomes "196610".
            DeviceInfo.opengl_version = String.valueOf(configurationInfo.reqGlEsVersion);//es版本号
        }
        try {
            // A null native result or any other failure is caught below, and the Vulkan fields
            // keep their earlier values. For example, "a||c" gives ["a","","c"], so only the
            // instance and loader versions change.
            String[] vulkanInfo = getVulkanVersion().split("\\|");
            // split drops trailing empty strings, so an input such as "|||" yields an empty array.
            if (vulkanInfo.length <= 0) {
                return;
            }
            for (int i = 0; i < vulkanInfo.length; i++) {
                switch (i) {
                    case 0:
                        if (!TextUtils.isEmpty(vulkanInfo[i])) {
                            DeviceInfo.vulkan_instance_version = vulkanInfo[i];
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(vulkanInfo[i])) {
                            DeviceInfo.vulkan_api_version = vulkanInfo[i];
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(vulkanInfo[i])) {
                            DeviceInfo.vulkan_loader_version = vulkanInfo[i];
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(vulkanInfo[i])) {
                            DeviceInfo.gpu_vendor = vulkanInfo[i];
                        }
                        break;
                    // Parts after the fourth are ignored.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

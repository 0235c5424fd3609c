/*
 * Process-wide singleton that gathers device and app facts once and writes them into the static
 * fields of DeviceInfo and AppInfo. Only the first init call does work. It reads build, package,
 * screen, SIM, locale, memory, disk, ABI and emulator data, takes an InitConfig from its argument
 * or from the bundled config asset, fills GPU info through NativeLibLoader when enabled, and then
 * hands off to Utils for service data, identifiers and network state. The singleton also holds the
 * selected remote environment, which UrlConfig reads each time it builds an endpoint.
 */
package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass.AppInfo;
import com.quadavio.eventlog.ParameterClass.DeviceInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

public class Tools {
    private static final Tools s_instance = new Tools();


    /**
     * Set before any collection starts, so a first init that throws partway is never run again.
     */
    private boolean isInit = false;

    /**
     * Defaults to prod. UrlConfig reads it on every request, so setRemote affects URLs built after
     * the call, not ones already returned.
     */
    private REMOTE remote = REMOTE.prod;

    private boolean enableRealTimeSend = false;

    private JSONObject localUrlConfig;

    /* 获取实例 */
    public synchronized static Tools getInstance() {
        return s_instance;
    }

    /* 通用初始化放在这里 */
    public void init(Context context, String region, InitConfig initConfig) {
        // After the first call everything below is skipped, even when later calls pass a different
        // context, region or initConfig.
        if (!isInit) {
            isInit = true;

            try {
                // 获取系统的定制商
                String brand = Build.BRAND;
                // Each build string is kept only when it has 1 to 128 characters; otherwise the
                // field is null. A throw here, e.g. from a null value, also leaves null.
                if (brand.length() > 0 && brand.length() <= 128) {
                    DeviceInfo.brand = brand;
                } else {
                    DeviceInfo.brand = null;
                }
            } catch (Exception e) {
                LogHelper.Log(LogHelper.W_LOG, "Get brand failed:" + e.toString());
                DeviceInfo.brand = null;
            }

            try {
                // 获取系统的型号
                String model = Build.MODEL;
                if (model.length() > 0 && model.length() <= 128) {
                    DeviceInfo.model = model;
                } else {
                    DeviceInfo.model = null;
                }
            } catch (Exception e) {
                LogHelper.Log(LogHelper.W_LOG, "Get brand failed:" + e.toString());
                DeviceInfo.model = null;
            }

            try {
                // 获取OS版本
                String release = Build.VERSION.RELEASE;
                if (release.length() > 0 && release.length() <= 128) {
                    DeviceInfo.os_ver = release;
                } else {
                    DeviceInfo.os_ver = null;
                }
            } catch (Exception e) {
                LogHelper.Log(LogHelper.W_LOG, "Get OSVersion failed:" + e.toString());
                DeviceInfo.os_ver = null;
            }

            try {
                // 获取AppPackage
                String packageName = context.getPackageName();
                // The package name gets an explicit null check before the same 1 to 128 character
                // rule.
                if (packageName != null && packageName.length() > 0 && packageName.length() <= 128) {
                    AppInfo.app_bd = packageName;
                } else {
                    AppInfo.app_bd = null;
                }
            } catch (Exception e) {
                LogHelper.Log(LogHelper.W_LOG, "Get PackageName failed:" + e.toString());
                AppInfo.app_bd = null;
            }

            // SOC_MODEL exists only from API 31. On older devices cpu keeps its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    DeviceInfo.cpu = Build.SOC_MODEL;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // 获取App版本信息
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    if (versionName != null && versionName.length() > 0 && versionName.length() <= 128) {
                        AppInfo.app_vn = versionName;
                    } else {
                        AppInfo.app_vn = null;
                    }
                    // versionCode is an int, so its decimal text always has 1 to 11 characters,
                    // e.g. 42 becomes "42".
                    String versionCode = Integer.toString(packageInfo.versionCode);
                    if (versionCode.length() > 0 && versionCode.length() <= 128) {
                        AppInfo.app_vc = versionCode;
                    } else {
                        AppInfo.app_vc = null;
                    }
                } else {
                    AppInfo.app_vn = null;
                    AppInfo.app_vc = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.Log(LogHelper.W_LOG, "Get PackageInfo failed:" + e.toString());
                AppInfo.app_vn = null;
                AppInfo.app_vc = null;
            }

            // 获取设备相关信息
            DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels; //获取设备屏幕的高度（单位：像素）
            DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels; // 获取设备屏幕的宽度（单位：像素）
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                //  表示SIM卡运营商信息
                int nSIMState = telephonyManager.getSimState();
                // Only a READY SIM sets carrier, using the operator code from getSimOperator.
                // Absent, unknown or locked SIMs leave carrier unchanged.
                switch (nSIMState) {
                    case TelephonyManager.SIM_STATE_ABSENT: {
                        break;
                    }
                    case TelephonyManager.SIM_STATE_UNKNOWN: {
                        break;
                    }
                    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                        break;
                    }
                    case TelephonyManager.SIM_STATE_READY: {
                        DeviceInfo.carrier = telephonyManager.getSimOperator();
                        break;
                    }
                    default:
                        break;
                }
            }

            Locale locale;
            // From API 24 the first entry of the configured locale list is used. Older versions
            // read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            DeviceInfo.language = locale.getLanguage();

            // 获取内存总大小
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mgr != null) {
                mgr.getMemoryInfo(memoryInfo); //获得系统内存信息，保存在MemoryInfo对象上
                // totalMem is in bytes, and two divisions by 1024 give whole mebibytes, e.g.
                // 4294967296 becomes 4096.
                DeviceInfo.ram = memoryInfo.totalMem / 1024 / 1024;
            }

            // Size of the data partition, also in mebibytes and rounded down by integer division.
            DeviceInfo.disk = getTotalSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;

            DeviceInfo.cpu_abi = getCurrentAbi();

            DeviceInfo.simulator = getSimulator();

            // Graphic info is on by default. A caller's initConfig wins over the asset, which is
            // used only when the argument is null. The asset is read either way, because
            // getConfigWithFile is also passed to Utils.
            boolean enableGraphicInfo = true;
            GetConfigWithFile getConfigWithFile = new GetConfigWithFile(context);
            if (initConfig == null) {
                initConfig = getConfigWithFile.getInitConfig();
            }

            if (initConfig != null) {
                enableGraphicInfo = initConfig.isEnableGraphicInfo();
            }

            // The first use of NativeLibLoader here is also what loads the native library.
            if (enableGraphicInfo) {
                NativeLibLoader.getInstance().setGpuInfo(context);
            }

            Utils.init(context);

            // The endpoint depends on the current remote, so setRemote must be called before init
            // to use a non-prod environment. It is null for an empty region or one other than cn
            // or sg.
            Utils.getAsynchronousServiceData(context, UrlConfig.getInstance().getIPV6(region), initConfig, getConfigWithFile, region);

            Utils._GetAndroidID(context);

            Utils._GetOAID(context);

            Utils._GetUUID(context);

            Utils._GetGAID(context);

            Utils.reFreshNetState();

            Utils._GetDeviceId(context);
        }
    }

    public void setRemote(REMOTE remote) {
        this.remote = remote;
    }

    public REMOTE getRemote() {
        return remote;
    }

    public boolean isEnableRealTimeSend() {
        return enableRealTimeSend;
    }

    public void setEnableRealTimeSend(boolean enableRealTimeSend) {
        this.enableRealTimeSend = enableRealTimeSend;
    }

    /**
     * Constant names equal the SDKContact.REMOTE_* strings, so REMOTE.valueOf on those strings
     * returns the matching value.
     */
    public enum REMOTE {
        dev,
        staging,
        prod
    }

    /**
     * 获取磁盘空间大小
     *
     * @param path:路径
     * @return
     */
    private long getTotalSpace(String path) {
        StatFs statfs = new StatFs(path);
        long blockSize;
        long blockCount;
        // The long getters exist from API 18, and older APIs return int. Both are held as long so
        // the product can't overflow int, e.g. 4096 * 1000000 = 4096000000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statfs.getBlockSizeLong();
            blockCount = statfs.getBlockCountLong();
        } else {
            blockSize = statfs.getBlockSize();
            blockCount = statfs.getBlockCount();
        }

        return blockCount * blockSize;
    }

    /**
     * 获取支持的指令集
     *
     * @return
     */
    private String getCurrentAbi() {
        // On API 21+ the first entry is the device's most preferred ABI. Older versions fall back
        // to CPU_ABI.
        return Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /**
     * Returns one of two emulator labels, found either by a marker library file or by a non-empty
     * system property; returns null when neither matches. The file check runs first and wins.
     */
    private String getSimulator() {
        String simulator = null;
        File file = new File("/system/lib/libldutils.so");
        if (file.exists()) {
            simulator = "ldplayer";
        }
        if (TextUtils.isEmpty(simulator)) {
            String value = getMuMuProperties("nemud.player_version");
            if (!TextUtils.isEmpty(value)) {
                simulator = "MuMu";
            }
        }
        return simulator;
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) by reflection with "" as the default.
     * Any reflection failure also returns "".
     */
    private String getMuMuProperties(String key) {
        Class<?> clz;
        String s = "";
        try {
            clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", new Class<?>[]{String.class, String.class});
            s = (String) getMethod.invoke(clz, new Object[]{key, ""});
        } catch (Exception e) {
        }
        return s;
    }

}

/*
 * Gathers device state and device identifiers into the static fields of ParameterClass.DeviceInfo,
 * and offers JSON, validation and gzip helpers. init must run first: it sets the Context
 * reference, the "HGEventLog" preferences store and packageName, which the storage helpers and
 * reFreshNetState depend on. Android ID, a random UUID, OAID and GAID each yield up to three
 * values: an _s value saved in preferences, a _p value kept in a JSON file on external storage,
 * and a _c value read now. _GetDeviceId then chooses one of these through getDeviceIdString.
 * getAsynchronousServiceData runs three background lookups (OAID, an IPv6 request and risk
 * control) against one latch and waits up to 5 seconds; the risk result is cached as JSON in
 * preferences.
 */
package com.quadavio.eventlog.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass;
import com.quadavio.eventlog.ShumeiRegisterCallback;
import com.quadavio.eventlog.ShumeiRiskModule;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Held weakly so that this class does not keep the Context alive; each use checks get() for
     * null first.
     */
    private static WeakReference<Context> mContext;
    /**
     * Opened once by init. Until then, every preference helper does nothing or returns null.
     */
    private static SharedPreferences sp = null;
    /**
     * Top directory name for the external identifier file; init falls back to "HGEventLog" when
     * the package lookup fails.
     */
    private static String packageName = "";
    /**
     * Time of the last network, memory, battery and disk sample. It stays 0 until the first
     * sample, and reFreshNetState uses it to limit sampling to once per 30 seconds.
     */
    private static long wiFiRequestTime = 0;
    /**
     * Filled by the getOAID listener and read by _GetOAID. It stays empty until that listener
     * delivers a value.
     */
    private static String OAID = "";
    /**
     * Holds the outcome of the latest 5-second wait in getAsynchronousServiceData. Reads and
     * writes use the Utils class lock.
     */
    private static boolean isTimeOut = false;
    /**
     * Latch of the latest run. Each callback compares its own latch against this one, so a
     * callback from an older run cannot write once a newer run has started.
     */
    private static CountDownLatch currentTaskCount = null;
    /**
     * Start times used for ipv6_time and risk_control_time. A value of 0 means the request never
     * started, and the elapsed-time write is then skipped.
     */
    private static long startGetIpv6Time = 0;
    private static long startGetRiskControlTime = 0;
    /**
     * Matches placeholder identifiers built only from 0, f, F, underscore and dash, such as
     * "00000000" or "ffff-ffff".
     */
    private static final String patternCheck ="^[0fF_-]+$";

    /**
     * The first call opens the preferences store. Later calls replace the Context and look up the
     * package name again, but keep the same store.
     */
    static void init(Context context){
        mContext = new WeakReference<>(context);
        if (sp == null) {
            sp = context.getSharedPreferences("HGEventLog", Context.MODE_PRIVATE);
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.Log(LogHelper.E_LOG,e.toString());
        }
        // The name is still empty only when the lookup failed on the first call. A fixed name
        // keeps the external file path from starting at the storage root.
        if (packageName.equals("")) {
            packageName = "HGEventLog";
        }

    }

    // Returns true when the string is null, empty, too long or contains a non-printable-ASCII character
    static boolean StringAsciiCheck(String s)  {
        // Null, empty and strings over 128 characters return true before the loop runs.
        boolean result = true;
        if(s == null || s.isEmpty() || s.length() > 128){
            result = true;
        }else{
            result = false;
            char[] letters = s.toCharArray();
            for (char letter : letters) {
                // The range '!'..'~' is printable ASCII without the space, so "ab c" and "é" both
                // return true.
                if (letter < '!' || letter > '~'){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Samples network type, used RAM in MiB, battery percent and free data-partition space in MiB
     * into DeviceInfo. A sample is taken on the first call, whenever network is still null, or
     * once more than 30 whole seconds have passed. Example: last sample at 100000 ms; a call at
     * 131000 ms gives a gap of 31 and resamples, while a call at 130999 ms gives 30 and does not.
     */
    public static void reFreshNetState(){
        // isWifiConnected returns null when the Context is gone. network then stays null, so the
        // next call samples again.
        if (wiFiRequestTime == 0 || ParameterClass.DeviceInfo.network==null){
            wiFiRequestTime = System.currentTimeMillis();
            ParameterClass.DeviceInfo.network = isWifiConnected(mContext);
            if(mContext!=null && mContext.get()!=null){
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ((ActivityManager) mContext.get().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
                // Bytes become MiB through two divisions by 1024. Example: 4294967296 total minus
                // 2147483648 available gives 2048.
                ParameterClass.DeviceInfo.consumed_ram = (info.totalMem - info.availMem) / 1024 / 1024;
                // getIntProperty needs API 21. Below that level, remaining_battery keeps its
                // previous value.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    BatteryManager bm = (BatteryManager) mContext.get().getSystemService(Context.BATTERY_SERVICE);
                    ParameterClass.DeviceInfo.remaining_battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
            }
            ParameterClass.DeviceInfo.remaining_disk = getAvailSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;

        }else {
            long nowTime = System.currentTimeMillis();
            Date newtime = new Date(nowTime);
            Date oldtime = new Date(wiFiRequestTime);
            // Both Date objects wrap plain millisecond values. The gap is counted in whole
            // seconds, with the remainder truncated.
            long gapTime = (newtime.getTime() - oldtime.getTime())/1000;
            if (gapTime > 30) {
                ParameterClass.DeviceInfo.network = isWifiConnected(mContext);
                wiFiRequestTime = nowTime;
                if(mContext!=null && mContext.get()!=null){
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    ((ActivityManager) mContext.get().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
                    ParameterClass.DeviceInfo.consumed_ram = (info.totalMem - info.availMem) / 1024 / 1024;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        BatteryManager bm = (BatteryManager) mContext.get().getSystemService(Context.BATTERY_SERVICE);
                        ParameterClass.DeviceInfo.remaining_battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    }
                }
                ParameterClass.DeviceInfo.remaining_disk = getAvailSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private static long getAvailSpace(String filePath){
        StatFs stat = new StatFs(filePath);
        long availableBlocks,blockSize;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else{
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        return availableBlocks * blockSize;
    }


    @SuppressLint("ObsoleteSdkInt")
    static String isWifiConnected(WeakReference<Context> context) {
        if (context == null || context.get() == null) return null;
        String network = null;
        try {
            ConnectivityManager con = (ConnectivityManager) context.get().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // From API 23 the capabilities of the active network are used. A null result,
                // meaning no active network, gives "".
                NetworkCapabilities networkCapabilities =
                        con.getNetworkCapabilities(con.getActiveNetwork());
                if (null != networkCapabilities) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        network = "Wi-Fi";
                    } else if (networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        network = "Mobile data";
                    } else {
                        network = "";
                    }
                }else {
                    network = "";
                }

            } else {
                // On older levels the legacy NetworkInfo is used, and a network only counts once
                // isConnected reports true.
                NetworkInfo activeNetwork = con.getActiveNetworkInfo();
                if (null != activeNetwork && activeNetwork.isConnected()) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        network = "Wi-Fi";
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        network = "Mobile data";
                    } else {
                        network = "";
                    }
                } else {
                    network = "";
                }
            }
        }catch (Exception e){
            LogHelper.Log(LogHelper.E_LOG,e.toString());
        }
        return network;
    }

    /**
     * Accepts 6 to 128 characters that are not made up entirely of placeholder characters.
     * Examples: "abc" fails on length, "000000" fails the pattern, and "0000a0" passes.
     * ExceptionValueCheck applies the same bounds and pattern with the opposite sense.
     */
    static boolean checkString(String input) {
        return (input != null && input.length() >= 6 && input.length() <= 128) && !(Pattern.matches(patternCheck, input));
    }

    /**
     * Fills anid_s from the saved preference when it is valid, and otherwise from the current
     * Android ID, saving that ID. It fills anid_p from the external file when valid, and otherwise
     * from the value chosen for anid_s, writing that value to the file. anid_c is always the
     * current ID. Any field whose candidates all fail checkString keeps its previous value.
     */
    static void _GetAndroidID(Context context) {
        String android_id = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String tempAnid = null;

        if (_SharedPreferencesGet("AndroidID") != null && !_SharedPreferencesGet("AndroidID").equals("")
                && checkString(_SharedPreferencesGet("AndroidID"))) {
            ParameterClass.DeviceInfo.anid_s = _SharedPreferencesGet("AndroidID");
            // tempAnid carries the chosen value forward, so the external file receives the same ID
            // that preferences hold.
            tempAnid = _SharedPreferencesGet("AndroidID");
        } else if (checkString(android_id)) {
            ParameterClass.DeviceInfo.anid_s = android_id;
            _SharedPreferenceSet("AndroidID", android_id);
            tempAnid = android_id;
        }

        // The external file is used only at API 28 or below, and only when the write permission is
        // granted or not needed.
        if (ExternalStoragePermissionCheck(context)){
            if (_GetExternalData(context,"AndroidID") != null && !_GetExternalData(context,"AndroidID").equals("")
                    && checkString(_GetExternalData(context,"AndroidID"))) {
                ParameterClass.DeviceInfo.anid_p = _GetExternalData(context,"AndroidID");
            } else if (checkString(tempAnid)) {
                ParameterClass.DeviceInfo.anid_p = tempAnid;
                _SetExternalData(context,"AndroidID", tempAnid);
            }
        }

        if (checkString(android_id)) {
            ParameterClass.DeviceInfo.anid_c = android_id;
        }
    }

    /**
     * A new random UUID is made on every call, so only the persisted copies stay stable across
     * launches. isFirstLaunched is true exactly when preferences hold no valid UUID.
     */
    static void _GetUUID(Context context) {
        String uuid = UUID.randomUUID().toString();
        String tempUUID = null;

        if (!ExceptionValueCheck(_SharedPreferencesGet("UUID"))) {
            ParameterClass.DeviceInfo.sdid_s = _SharedPreferencesGet("UUID");
            tempUUID = _SharedPreferencesGet("UUID");
            ParameterClass.DeviceInfo.isFirstLaunched = false;
        } else {
            ParameterClass.DeviceInfo.isFirstLaunched = true;
            // A random UUID string has 36 characters and always contains the version digit 4, so
            // checkString accepts it.
            if (checkString(uuid)) {
                ParameterClass.DeviceInfo.sdid_s = uuid;
                if (!uuid.equals("")) {
                    _SharedPreferenceSet("UUID", uuid);
                    tempUUID = uuid;
                }
            }
        }

        if (ExternalStoragePermissionCheck(context)){
            if (!ExceptionValueCheck(_GetExternalData(context,"UUID"))) {
                ParameterClass.DeviceInfo.sdid_p = _GetExternalData(context,"UUID");
            } else if (checkString(tempUUID)) {
                ParameterClass.DeviceInfo.sdid_p = tempUUID;
                _SetExternalData(context,"UUID", tempUUID);
            }
        }
        // sdid_c is this call's fresh UUID, so it differs on every launch, unlike sdid_s and
        // sdid_p.
        if (checkString(uuid)) {
            ParameterClass.DeviceInfo.sdid_c = uuid;
        }
    }

    /**
     * Uses the OAID captured by the getOAID listener. This method therefore sees a current value
     * only after getAsynchronousServiceData has run. An empty OAID fails checkString, which leaves
     * only the saved values in use.
     */
    static void _GetOAID(Context context) {
        String oaid = null;
        try {
            oaid = OAID;
        } catch (Throwable throwable) {
            LogHelper.Log(LogHelper.W_LOG, throwable.toString());
        }
        String tempOAID = null;

        // The saved value wins over the current one. Once stored, oaid_s does not change even if
        // the device later reports another OAID.
        if (!ExceptionValueCheck(_SharedPreferencesGet("OAID"))) {
            ParameterClass.DeviceInfo.oaid_s = _SharedPreferencesGet("OAID");
            tempOAID = _SharedPreferencesGet("OAID");
        } else {
            if (checkString(oaid)) {
                ParameterClass.DeviceInfo.oaid_s = oaid;
                _SharedPreferenceSet("OAID", oaid);
                tempOAID = oaid;
            }
        }

        if (ExternalStoragePermissionCheck(context)){
            if (!ExceptionValueCheck(_GetExternalData(context,"OAID"))) {
                ParameterClass.DeviceInfo.oaid_p = _GetExternalData(context,"OAID");
            } else if (checkString(tempOAID)) {
                ParameterClass.DeviceInfo.oaid_p = tempOAID;
                _SetExternalData(context,"OAID", tempOAID);
            }
        }
        if (checkString(oaid)) {
            ParameterClass.DeviceInfo.oaid_c = oaid;
        }
    }

    /**
     * Blocks the caller for up to 5 seconds. The latch count of 3 gives one slot each to the OAID
     * lookup, the IPv6 request and the risk-control lookup. Each task counts down when it finishes
     * or bails out. A task that never counts down makes the wait run its full 5 seconds and marks
     * properties_timeout.
     */
    static void getAsynchronousServiceData(Context context,String ipV6Url,InitConfig initConfig,GetConfigWithFile configWithFile,String region){
        CountDownLatch getTaskCount = new CountDownLatch(3);
        // The new latch and the cleared flag are published together under the lock. A callback
        // therefore never sees the new flag paired with an old latch.
        synchronized (Utils.class) {
            isTimeOut = false;
            currentTaskCount = getTaskCount;
        }
        getOAID(context,getTaskCount);
        startGetIpv6Time = System.currentTimeMillis();
        getIPV6(ipV6Url,getTaskCount);
        // Risk control runs only when it is enabled and a config object is present. Otherwise its
        // slot is released at once.
        if (initConfig!=null && initConfig.isEnableRiskControl() && configWithFile != null){
            LogHelper.Log(LogHelper.W_LOG,"initConfig.isEnableRiskControl()"+initConfig.isEnableRiskControl());
            LogHelper.Log(LogHelper.W_LOG,"needRefreshRiskInfo()"+needRefreshRiskInfo());
            if (needRefreshRiskInfo()){
                startGetRiskControlTime =System.currentTimeMillis();
                getRiskControl(context,configWithFile,getTaskCount,region);
            }else {
                ParameterClass.DeviceInfo.risk_control_time =0;
                getTaskCount.countDown();
            }
        }else {
            getTaskCount.countDown();
        }
        try {
            // isTimeOut is cleared when a run starts and set after the wait. Callbacks that arrive
            // later see true and skip their writes, so late results never overwrite fields that
            // may already be in use.
            boolean finished = getTaskCount.await(5,TimeUnit.SECONDS);
            synchronized (Utils.class) {
                isTimeOut = !finished;
            }
            // If the wait is interrupted, this run updates neither isTimeOut nor
            // properties_timeout.
            ParameterClass.SdkStatus.properties_timeout = isTimeOut;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every exit path must count down exactly once. The early checks each release the slot: no
     * config, SmAntiFraud not found on the class path, no params JSON, or an empty organization,
     * app id or public key. On success, the token is handed to getRiskInfo, which releases the
     * slot itself.
     */
    static  void getRiskControl(Context context,GetConfigWithFile configWithFile,CountDownLatch getTaskCount,String region) {
        if (configWithFile==null){
            getTaskCount.countDown();
        }else {
            try {
                // The class is only looked up by name, to confirm the risk library is present
                // before ShumeiRiskModule is used.
                Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                getTaskCount.countDown();
                return;
            }

            JSONObject paramsJson = configWithFile.getParamsJson();
            if (paramsJson == null) {
                getTaskCount.countDown();
                return;
            }
            String security_organization = paramsJson.optString("sm_organization","");
            String security_app_id = paramsJson.optString("sm_app_id","");
            String security_public_key = paramsJson.optString("sm_public_key","");

            if (TextUtils.isEmpty(security_organization)||TextUtils.isEmpty(security_app_id)||TextUtils.isEmpty(security_public_key)){
                getTaskCount.countDown();
                return;
            }
            ShumeiRiskModule shumeiRiskModule = new ShumeiRiskModule(region,security_organization,security_app_id,security_public_key);
            shumeiRiskModule.getShumeiId(context, new ShumeiRegisterCallback() {
                @Override
                public void success(String result) {
                    // The slot is not released here, because getRiskInfo counts down once its
                    // request ends.
                    getRiskInfo(context,UrlConfig.getInstance().getRisk(region),result,getTaskCount);
                }

                @Override
                public void failed(int errorCode) {
                    getTaskCount.countDown();
                }
            });
        }
    }


    /**
     * Copies any cached risk fields into DeviceInfo even when it returns true. It returns true
     * when there is no cache, the cache does not parse, or any of risk_control_last_ts,
     * cache_time_in_hour or local_cache_time is missing. Otherwise the cache expires
     * cache_time_in_hour after local_cache_time. Example: 24 hours from 1000000 ms expires at
     * 87400000 ms, so at 87400001 ms it returns true.
     */
    static boolean needRefreshRiskInfo(){
        if (sp != null){
            String riskInfoCacheStr = sp.getString("risk_info_cache","");
            if (!TextUtils.isEmpty(riskInfoCacheStr)){
                try {
                    JSONObject riskInfoCacheJson = new JSONObject(riskInfoCacheStr);
                    if (riskInfoCacheJson.has("unique_device_id")){
                        ParameterClass.DeviceInfo.unique_device_id = riskInfoCacheJson.optString("unique_device_id");
                    }
                    if (riskInfoCacheJson.has("device_type")){
                        ParameterClass.DeviceInfo.device_type = riskInfoCacheJson.optString("device_type");
                    }
                    if (riskInfoCacheJson.has("core_risk_control_info")){
                        ParameterClass.DeviceInfo.core_risk_control_info = riskInfoCacheJson.optString("core_risk_control_info");
                    }
                    if (riskInfoCacheJson.has("risk_control_info")){
                        ParameterClass.DeviceInfo.risk_control_info = riskInfoCacheJson.optString("risk_control_info");
                    }
                    // The default of -1 marks a missing value and forces a refresh below.
                    ParameterClass.DeviceInfo.risk_control_last_ts = riskInfoCacheJson.optLong("risk_control_last_ts",-1);
                    ParameterClass.DeviceInfo.cache_time_in_hour = riskInfoCacheJson.optLong("cache_time_in_hour",-1);
                    long localCacheTime = sp.getLong("local_cache_time",-1);
                    if (ParameterClass.DeviceInfo.risk_control_last_ts==-1 || ParameterClass.DeviceInfo.cache_time_in_hour==-1 || localCacheTime == -1){
                        return true;
                    }else {
                        LogHelper.Log(LogHelper.W_LOG,"risk_control_last_ts is "+ParameterClass.DeviceInfo.risk_control_last_ts );
                        LogHelper.Log(LogHelper.W_LOG,"cache_time_in_hour is" +ParameterClass.DeviceInfo.cache_time_in_hour*60*60*1000);
                        LogHelper.Log(LogHelper.W_LOG,"System Time "+System.currentTimeMillis());
                        LogHelper.Log(LogHelper.W_LOG,"local_cache_time"+localCacheTime);
                        // Expiry is measured from the device clock at save time, not from the
                        // server timestamp risk_control_last_ts.
                        return ParameterClass.DeviceInfo.cache_time_in_hour*60*60*1000+localCacheTime<System.currentTimeMillis();
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the cache from the current DeviceInfo values, leaving out empty strings and -1
     * numbers. The write time is stored as local_cache_time, which needRefreshRiskInfo measures
     * expiry from. apply writes in the background. getRiskInfo calls this while holding the Utils
     * class lock.
     */
    static void refreshRiskInfo(){
        if (sp == null){
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        JSONObject riskInfoJsonCache = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id)){
                riskInfoJsonCache.put("unique_device_id",ParameterClass.DeviceInfo.unique_device_id);
            }else {
                riskInfoJsonCache.remove("unique_device_id");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.device_type)){
                riskInfoJsonCache.put("device_type",ParameterClass.DeviceInfo.device_type);
            }else {
                riskInfoJsonCache.remove("device_type");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.core_risk_control_info)){
                riskInfoJsonCache.put("core_risk_control_info",ParameterClass.DeviceInfo.core_risk_control_info);
            }else {
                riskInfoJsonCache.remove("core_risk_control_info");
            }
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.risk_control_info)){
                riskInfoJsonCache.put("risk_control_info",ParameterClass.DeviceInfo.risk_control_info);
            }else {
                riskInfoJsonCache.remove("risk_control_info");
            }
            if (ParameterClass.DeviceInfo.risk_control_last_ts!=-1){
                riskInfoJsonCache.put("risk_control_last_ts",ParameterClass.DeviceInfo.risk_control_last_ts);
            }else {
                riskInfoJsonCache.remove("risk_control_last_ts");
            }
            if (ParameterClass.DeviceInfo.cache_time_in_hour!=-1){
                riskInfoJsonCache.put("cache_time_in_hour",ParameterClass.DeviceInfo.cache_time_in_hour);
            }else {
                riskInfoJsonCache.remove("cache_time_in_hour");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        edit.putLong("local_cache_time",System.currentTimeMillis());
        edit.putString("risk_info_cache",riskInfoJsonCache.toString());
        edit.apply();
    }

    /**
     * Sends a GET to riskUrl with device_id set to the token, an optional cached unique_device_id,
     * os=android and bundle_id set to the package name. Example:
     * base?device_id=T&os=android&bundle_id=pkg. The 30-second client timeouts exceed the 5-second
     * wait, so a slow reply arrives after the timeout and is dropped by the guard. A URL that does
     * not parse releases the slot at once.
     */
    static  void getRiskInfo(Context context,String riskUrl,String shumeiToken,CountDownLatch getTaskCount){
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        OkHttpClient httpClient = builder.build();

        HttpUrl httpUrl = HttpUrl.parse(riskUrl);
        if (httpUrl==null){
            getTaskCount.countDown();
        }else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            urlBuilder.addQueryParameter("device_id",shumeiToken);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.unique_device_id)){
                urlBuilder.addQueryParameter("unique_device_id",ParameterClass.DeviceInfo.unique_device_id);
            }
            urlBuilder.addQueryParameter("os","android");
            urlBuilder.addQueryParameter("bundle_id",context.getPackageName());
            String riskQueryUrl = urlBuilder.build().toString();
            LogHelper.Log(LogHelper.W_LOG,"riskQueryUrl is:"+riskQueryUrl);


            Request request = new Request.Builder()
                    .url(riskQueryUrl)
                    .get()
                    .build();

            Call call = httpClient.newCall(request);

            // enqueue runs the callbacks on OkHttp's own threads, not on the thread that called
            // getAsynchronousServiceData.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.Log(LogHelper.W_LOG,"Exceptopn"+e);
                    getTaskCount.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body must be JSON with an integer code and, when code is 0, a data
                    // object. A missing field raises a JSONException, which skips every write, but
                    // the slot is still released below.
                    if (response.isSuccessful() && response.body()!=null) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().string());
                            LogHelper.Log(LogHelper.W_LOG,"data"+responseJson);

                            int responseCode = responseJson.getInt("code");
                            if(responseCode == 0) {
                                synchronized (Utils.class) {
                                    // Writes happen only if this run has not timed out and no
                                    // newer run has replaced the latch.
                                    if (!isTimeOut && getTaskCount == currentTaskCount){
                                        JSONObject dataJson = responseJson.getJSONObject("data");
                                        ParameterClass.DeviceInfo.unique_device_id = Utils.optRealString(dataJson,"unique_device_id");
                                        ParameterClass.DeviceInfo.core_risk_control_info = Utils.optRealString(dataJson,"core_risk_control_info");
                                        ParameterClass.DeviceInfo.risk_control_info = Utils.optRealString(dataJson,"risk_control_info");
                                        ParameterClass.DeviceInfo.device_type = Utils.optRealString(dataJson,"device_type");
                                        // A non-null simulator value overrides whatever
                                        // device_type the server sent.
                                        if (ParameterClass.DeviceInfo.simulator!=null){
                                            ParameterClass.DeviceInfo.device_type = "pc_emulator";
                                        }
                                        ParameterClass.DeviceInfo.risk_control_last_ts = dataJson.optLong("risk_control_last_ts",-1);
                                        ParameterClass.DeviceInfo.cache_time_in_hour = dataJson.optLong("cache_time_in_hour",-1);
                                        refreshRiskInfo();
                                        // When no start time was recorded, the 5000 ms fallback
                                        // equals the wait limit.
                                        ParameterClass.DeviceInfo.risk_control_time = 5000;
                                        if(startGetRiskControlTime>0){
                                            ParameterClass.DeviceInfo.risk_control_time = System.currentTimeMillis() - startGetRiskControlTime;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else{
                        LogHelper.Log(LogHelper.W_LOG,"requestFailed"+response.code());
                        response.close();
                    }
                    // Runs after both the success and the failure branch, so each response
                    // releases its slot once.
                    getTaskCount.countDown();
                }
            });
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    static void getOAID(Context context,CountDownLatch getTaskCount) {
        if(context == null){
            getTaskCount.countDown();
            return;
        }
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.P){
            //小于安卓9不请求
            getTaskCount.countDown();
            return;
        }
        try {
            System.loadLibrary("msaoaidsec");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            getTaskCount.countDown();
            unsatisfiedLinkError.printStackTrace();
            return;
        }
        try {
            // A missing asset yields "", and InitCert then decides whether that certificate is
            // accepted.
            String cert = loadPemFromAssetFile(context,context.getPackageName()+".cert.pem");
            if (!MdidSdkHelper.InitCert(context, cert)) {
                getTaskCount.countDown();
                return;
            }
        } catch (Exception e) {
            getTaskCount.countDown();
            e.printStackTrace();
            return;
        } catch (Error error) {
            getTaskCount.countDown();
            error.printStackTrace();
            return;
        }

        try {
            // Only Error is caught around InitSdk. An Exception thrown here propagates to
            // getAsynchronousServiceData.
            MdidSdkHelper.InitSdk(context, true, true,false,false, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier idSupplier) {
                    if (idSupplier!=null && !isTimeOut) {
                        OAID = idSupplier.getOAID();
                    }
                    getTaskCount.countDown();
                }
            });
        }catch (Error error){
            error.printStackTrace();
            getTaskCount.countDown();
        }

    }

    /**
     * Sends a GET to ipV6Url and expects JSON of the form {code, data}. A code of 0 stores data as
     * ipv6 and records the elapsed time. A failed call, a non-success HTTP status or a JSON error
     * releases the slot without writing a value.
     */
    static void getIPV6(String ipV6Url,CountDownLatch getTaskCount) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        OkHttpClient httpClient = builder.build();

        Request request = new Request.Builder()
                .url(ipV6Url)
                .get()
                .build();

        Call call = httpClient.newCall(request);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                getTaskCount.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body()!=null) {
                    try {
                        JSONObject data = new JSONObject(response.body().string());
                        int responseCode = data.getInt("code");
                        // Holding the lock makes the guard test and the writes atomic with respect
                        // to getAsynchronousServiceData publishing a new run.
                        synchronized (Utils.class) {
                            if(responseCode == 0) {
                                if (!isTimeOut && getTaskCount == currentTaskCount){
                                    ParameterClass.DeviceInfo.ipv6 = data.getString("data");
                                    if (startGetIpv6Time>0){
                                        ParameterClass.DeviceInfo.ipv6_time = System.currentTimeMillis() - startGetIpv6Time;
                                    }
                                }
                            } else{
                                // A nonzero code stores the marker "getError". The elapsed time is
                                // recorded only under the same guard the success branch uses.
                                ParameterClass.DeviceInfo.ipv6 = "getError";
                                if (!isTimeOut && getTaskCount == currentTaskCount){
                                    if (startGetIpv6Time>0){
                                        ParameterClass.DeviceInfo.ipv6_time = System.currentTimeMillis() - startGetIpv6Time;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
                getTaskCount.countDown();
            }
        });
    }

    /**
     * Returns null when the key is missing or holds JSON null; isNull is true in both cases. Any
     * other value becomes its toString, so the number 5 becomes "5".
     */
    static String optRealString(JSONObject data,String key){
        String reallyStrData = null;
        if(!data.isNull(key)) {
            Object strData = data.opt(key);
            if (strData != null) {
                reallyStrData = strData.toString();
            }
        }
        return reallyStrData;
    }

    /**
     * 获取assets文件中证书
     */
    private static String loadPemFromAssetFile(Context context,String fileName) {
        if (context == null) {
            return "";
        }
        BufferedReader reader = null;
        try {
            InputStream in = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            // Each line is added back with '\n', so the PEM text keeps its line structure and ends
            // with a newline. Any IOException, including a missing asset, returns "".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Parses the whole external file and returns the value for key. It returns null when the file
     * is empty or unreadable, because the JSON parse throws, and also when the key is absent,
     * because get throws for a missing key.
     */
    private static String _GetExternalData(Context context,String key) {
        String externalData = null;

        try {
            JSONObject jsonObject = new JSONObject(_ExternalFileRead(context));
            if (jsonObject.get(key) != null) {
                externalData = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.W_LOG,e.toString());
        }
        return externalData;
    }


    /**
     * Reads the advertising ID into gaid_c. Any exception, including a null AdInfo, leaves gaid_c
     * as "", which checkString rejects. The _s, _p and _c values then follow the same rules as the
     * OAID and Android ID.
     */
    static void _GetGAID(Context context) {
        String gaid_c = "";
        try {
            AdvertisingIdClient.AdInfo adInfo= AdvertisingIdClient.getAdvertisingIdInfo(context);
            LogHelper.Log(LogHelper.W_LOG,"adinfo" + adInfo.getId());
            gaid_c = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.Log(LogHelper.W_LOG,"execption"+e.toString());
        }

        String tempGaid = null;

        if (!ExceptionValueCheck(_SharedPreferencesGet("GAID"))) {
            ParameterClass.DeviceInfo.gaid_s = _SharedPreferencesGet("GAID");
            tempGaid = _SharedPreferencesGet("GAID");
        } else {
            if (checkString(gaid_c)) {
                ParameterClass.DeviceInfo.gaid_s = gaid_c;
                _SharedPreferenceSet("GAID", gaid_c);
                tempGaid = gaid_c;
            }
        }

        if (ExternalStoragePermissionCheck(context)){
            if (!ExceptionValueCheck(_GetExternalData(context,"GAID"))) {
                ParameterClass.DeviceInfo.gaid_p = _GetExternalData(context,"GAID");
            } else if (checkString(tempGaid)) {
                ParameterClass.DeviceInfo.gaid_p = tempGaid;
                _SetExternalData(context,"GAID", tempGaid);
            }
        }
        if (checkString(gaid_c)) {
            ParameterClass.DeviceInfo.gaid_c = gaid_c;
        }
    }

    /**
     * Picks device_id in this order: the valid value in the external file, then the valid value in
     * preferences, then getDeviceIdString, then sdid_c. It must run after the Android ID, UUID,
     * OAID and GAID getters, because the fallback reads their fields. Example: with nothing saved
     * and only gaid_s set, device_id becomes gaid_s and is saved to whichever of the two stores
     * was empty.
     */
    static  void _GetDeviceId(Context context){
        if (ExternalStoragePermissionCheck(context)&&!ExceptionValueCheck(_GetExternalData(context,"DEVICE_ID"))){
            String device_id_p = _GetExternalData(context,"DEVICE_ID");
            ParameterClass.DeviceInfo.device_id_p = device_id_p;
            ParameterClass.DeviceInfo.device_id = device_id_p;
        }

        if (!ExceptionValueCheck(_SharedPreferencesGet("DEVICE_ID"))){
            String device_id_s = _SharedPreferencesGet("DEVICE_ID");
            ParameterClass.DeviceInfo.device_id_s = device_id_s;
            // A value from the file wins. The preference value is still recorded in device_id_s.
            if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id)){
                ParameterClass.DeviceInfo.device_id = device_id_s;
            }
        }
        // DeviceInfo fields are static, so a device_id set earlier in the process skips this
        // derivation.
        if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id)){
            String deviceId = getDeviceIdString();
            if (TextUtils.isEmpty(deviceId)){
                deviceId = ParameterClass.DeviceInfo.sdid_c;
            }
            ParameterClass.DeviceInfo.device_id = deviceId;
            // A derived ID is persisted only into stores that had no value, which keeps existing
            // saved IDs unchanged.
            if (TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id_p) && ExternalStoragePermissionCheck(context)&&checkString(deviceId)) {
                ParameterClass.DeviceInfo.device_id_p = deviceId;
                _SetExternalData(context, "DEVICE_ID", deviceId);
            }
            if(TextUtils.isEmpty(ParameterClass.DeviceInfo.device_id_s)&&checkString(deviceId)){
                ParameterClass.DeviceInfo.device_id_s = deviceId;
                _SharedPreferenceSet("DEVICE_ID",deviceId);
            }
        }
    }

    /**
     * Priority runs GAID, then OAID, then Android ID, then UUID. For each identifier, the
     * external-file copy comes before the preference copy. Current _c values are never consulted
     * here. Returns null when every candidate is empty.
     */
    static String getDeviceIdString(){
        if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.gaid_p)){
            return ParameterClass.DeviceInfo.gaid_p;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.gaid_s)){
            return ParameterClass.DeviceInfo.gaid_s;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.oaid_p)){
            return ParameterClass.DeviceInfo.oaid_p;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.oaid_s)){
            return ParameterClass.DeviceInfo.oaid_s;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_p)){
            return ParameterClass.DeviceInfo.anid_p;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.anid_s)){
            return ParameterClass.DeviceInfo.anid_s;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_p)){
            return ParameterClass.DeviceInfo.sdid_p;
        }else if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.sdid_s)){
            return ParameterClass.DeviceInfo.sdid_s;
        }else {
            return null;
        }
    }

    /**
     * Read, modify and write keep the other keys in the file. Example: {"UUID":"x"} plus GAID "g"
     * gives {"UUID":"x","GAID":"g"}. Content that does not parse is replaced by an object holding
     * only this key.
     */
    private static void _SetExternalData(Context context, String key, String tempValue) {
        String temp = _ExternalFileRead(context);
        JSONObject json = null;
        if (temp.equals("")) {
            json = new JSONObject();
            try {
                json.put(key, tempValue);
            } catch (JSONException e) {
                LogHelper.Log(LogHelper.W_LOG,e.toString());
            }
        } else {
            try {
                json = new JSONObject(_ExternalFileRead(context));
            } catch (JSONException e) {
                LogHelper.Log(LogHelper.W_LOG,e.toString());
            }
            try {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put(key, tempValue);
            } catch (JSONException e) {
                LogHelper.Log(LogHelper.W_LOG,e.toString());
            }
        }
        _ExternalFileWrite(context,json.toString());
    }

    /**
     * Reads only at API 28 or below and only with the write permission granted. Otherwise, and on
     * any read failure, it returns "", which callers treat as no data.
     */
    private static String _ExternalFileRead(Context context) {
        String toRead = null;
        if ((context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName())) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= 28) {
            toRead = fileRead();
        }
        if (toRead == null) {
            toRead = "";
        }
        return toRead;
    }

    /**
     * The path is <external storage>/<packageName>/EventLog/EventLogData, and the last part is a
     * file, not a directory. A missing file is created with its parent directories and yields "".
     * An existing file is read in full using the platform default charset.
     */
    private static String fileRead(){
        String externalData = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");

            if (!dir.exists()) {
                try {
                    File packageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
                    File gamebiDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog");
                    if (!packageDir.exists()) {
                        boolean isSuccess = packageDir.mkdir();
                        LogHelper.Log(LogHelper.D_LOG,"PackageDirCreateisSuccess:" + isSuccess);
                    }
                    if (!gamebiDir.exists()) {
                        boolean isSuccess = gamebiDir.mkdir();
                        LogHelper.Log(LogHelper.D_LOG,"GameBiDirCreateisSuccess:" + isSuccess);
                    }
                    boolean isSuccess = dir.createNewFile();
                    LogHelper.Log(LogHelper.D_LOG,"GameBiFileCreateisSuccess:" + isSuccess);

                } catch (IOException e) {
                    LogHelper.Log(LogHelper.W_LOG,e.toString());
                }
            } else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(dir);  //获得输入流
                    // For a local file, available() gives the remaining byte count, which sizes
                    // the buffer to the whole file.
                    byte[] buffer = new byte[fis.available()];   //设定缓冲区
                    int count = fis.read(buffer);    //读入缓冲区
                    LogHelper.Log(LogHelper.D_LOG,"has been read" + count);
                    externalData = new String(buffer);
                } catch (IOException e) {
                    LogHelper.Log(LogHelper.W_LOG,e.toString());
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        LogHelper.Log(LogHelper.D_LOG,e.toString());
                    }
                }
            }
        }
        return externalData;
    }

    /**
     * Uses the same API-level and permission gate as _ExternalFileRead, so writes never go where
     * reads cannot follow.
     */
    private static void _ExternalFileWrite(Context context,String toWrite) {
        if (((context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName())) == PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT <= 28) {
            writeFile(toWrite);
        }
    }

    /**
     * Creates the directories and file when needed, then overwrites the whole file.
     * FileOutputStream without append truncates it first. Nothing is written while external
     * storage is not mounted.
     */
    private static void writeFile(String content) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog/EventLogData");

            if (!dir.exists()) {
                try {
                    File packageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
                    File gamebiDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + "/EventLog");

                    if (!packageDir.exists()) {
                        boolean isSuccess = packageDir.mkdir();
                        LogHelper.Log(LogHelper.D_LOG,"PackageDirCreateisSuccess:" + isSuccess);
                    }
                    if (!gamebiDir.exists()) {
                        boolean isSuccess = gamebiDir.mkdir();
                        LogHelper.Log(LogHelper.D_LOG,"GameBiDirCreateisSuccess:" + isSuccess);
                    }
                    boolean isSuccess = dir.createNewFile();
                    LogHelper.Log(LogHelper.D_LOG,"GameBiFileCreateisSuccess:" + isSuccess);


                } catch (IOException e) {
                    LogHelper.Log(LogHelper.W_LOG,e.toString());
                }
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(dir);
                fos.write(content.getBytes());
            } catch (IOException e) {
                LogHelper.Log(LogHelper.W_LOG,e.toString());
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    LogHelper.Log(LogHelper.W_LOG,e.toString());
                }

            }
        }
    }

    /**
     * Returns false above API 28. From 23 to 28 it requires WRITE_EXTERNAL_STORAGE to be granted
     * at runtime. At 22 and below it returns true, since permissions there are granted at install
     * time.
     */
    static boolean ExternalStoragePermissionCheck(Context context) {
        boolean externalStorageReadPermission = true;
        if (Build.VERSION.SDK_INT > 28) {
            externalStorageReadPermission = false;
        } else if (Build.VERSION.SDK_INT > 22) {
            if (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                externalStorageReadPermission = false;
            }
        }
        return externalStorageReadPermission;
    }

    /**
     * True means the value cannot be used: null, shorter than 6 or longer than 128 characters, or
     * placeholder characters only. Examples: null and "0-0-0-0" give true; "a1b2c3" gives false.
     */
    static boolean ExceptionValueCheck(String input) {
        boolean exceptionFlag = true;
        if (input!=null && input.length() >= 6 && input.length() <= 128) {
            Pattern p = Pattern.compile(patternCheck);
            Matcher m = p.matcher(input);
            exceptionFlag = m.find();
        }
        return exceptionFlag;
    }

    /**
     * Returns null before init and for absent keys. Callers pass the result through
     * ExceptionValueCheck or checkString.
     */
    public static String _SharedPreferencesGet(String key) {
        String value = null;
        if (sp != null) {
            value = sp.getString(key, null);
        }
        return value;
    }


    /**
     * The write is asynchronous through apply and does nothing before init.
     */
    public static void _SharedPreferenceSet(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    @SuppressWarnings("unchecked")
    public static JSONObject mapToJson(Map<String, Object> map){
        JSONObject jsonObject = new JSONObject();
        if(null == map || map.size() == 0){
            return jsonObject;
        }
        try {
            Set<String> keySet = map.keySet();
            for(String key : keySet){
                Object value = map.get(key);
                if (null == value) {
                    continue;
                }
                if(value instanceof String[]) {
                    JSONArray jsonArray = new JSONArray();
                    for (String s : (String[])value)
                        jsonArray.put(s);
                    jsonObject.put(key, jsonArray);
                } else if(value instanceof long[]){
                    JSONArray jsonArray = new JSONArray();
                    for (long v : (long[])value)
                        jsonArray.put(v);
                    jsonObject.put(key, jsonArray);
                } else if(value instanceof double[]){
                    JSONArray jsonArray = new JSONArray();
                    for (double v : (double[])value)
                        jsonArray.put(v);
                    jsonObject.put(key, jsonArray);
                } else if(value instanceof boolean[]){
                    JSONArray jsonArray = new JSONArray();
                    for (boolean b : (boolean[])value)
                        jsonArray.put(b);
                    jsonObject.put(key, jsonArray);
                } else if(value instanceof Map[]){
                    JSONArray jsonArray = new JSONArray();
                    for (Map m : (Map[])value)
                        jsonArray.put(m);
                    jsonObject.put(key, jsonArray);
                } else {
                    jsonObject.put(key, map.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null name throws. A valid name has 1 to 128 characters, starts with an ASCII letter and
     * contains only letters, digits and underscores. "login_1" passes; "1login" and "log-in" fail.
     */
    public static boolean checkEventName(String eventName){
        //字符串长度不超过128且不为空
        if (eventName.length() > 128 || eventName.isEmpty()) {
            return false;
        }
        //字符串只能是字母、数字和下划线，且开头为字母
        char top = eventName.charAt(0);
        if((top >= 'A' && top <= 'Z') || (top >= 'a' && top <= 'z')){
            // The first character is already checked, so the pattern only needs to confirm every
            // character is allowed.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]{1,}$");
            return pattern.matcher(eventName).matches();
        } else {
            return false;
        }
    }

    /**
     * The copy is shallow. Nested JSONObject and JSONArray values, and JSONObject.NULL, keep their
     * JSON types in the map.
     */
    public static Map<String, Object> JsonObjectToMap(JSONObject jsonObject){
        Map<String, Object> jsonMap = new HashMap<>();
        Iterator<?> iterator;
        try {
            iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                Object value = jsonObject.get(key);
                jsonMap.put(key, value);
            }
        } catch (JSONException e) {
            return null; //这种情况不会发生
        }
        return jsonMap;
    }

    /**
     * Works the same as JsonObjectToMap but declares HashMap as the return type.
     */
    public static HashMap<String, Object> JsonObjectToHashMap(JSONObject jsonObject){
        HashMap<String, Object> jsonMap = new HashMap<>();
        Iterator<?> iterator;
        try {
            iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                Object value = jsonObject.get(key);
                jsonMap.put(key, value);
            }
        } catch (JSONException e) {
            return null; //这种情况不会发生
        }
        return jsonMap;
    }

    //日志进行压缩
    public static byte[] compress(String logJson) {
        // Null or empty input returns null rather than an empty gzip stream.
        if (TextUtils.isEmpty(logJson)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(logJson.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing the gzip stream writes its trailer into out, so toByteArray must run
                    // after close to get a complete stream.
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }


    /**
     * A blocking OAID lookup that waits up to 5 seconds for the listener and returns the last
     * stored OAID, or null. It uses the fixed asset "eventLog.cert.pem" and needs API 28 or later.
     */
    static class GetOaid {
        /**
         * The semaphore starts with no permits, the listener releases one, and get waits for one.
         * A release that arrives after the timeout leaves a permit behind, so the next call's wait
         * can return at once.
         */
        private static Semaphore oaidPrepareSem = new Semaphore(0);
        private static String oaid;
        private static boolean isCertInit = false;

        static String get(Context appContext) {
            if (appContext == null)
                return null ;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                return null;

            try {
                System.loadLibrary("msaoaidsec");
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // InitCert is retried on each call until it succeeds once, and the success is then
            // remembered for the rest of the process.
            if (!isCertInit)
                isCertInit = MdidSdkHelper.InitCert(appContext, loadPemFromAssetFile(appContext, "eventLog.cert.pem"));

            if (!isCertInit)
                return null;

            try {
                MdidSdkHelper.InitSdk(appContext, true, new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier idSupplier) {
                        if (null != idSupplier) {
                            oaid = idSupplier.getOAID();
                        }
                        oaidPrepareSem.release();
                    }
                });
                oaidPrepareSem.tryAcquire(5, TimeUnit.SECONDS);
            } catch (Error error) {
                error.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return oaid;
        }
    }
}

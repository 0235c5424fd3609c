/*
 * Static helpers shared by the tracker: one SharedPreferences file for int and long values,
 * manifest meta-data lookup, running code while swallowing exceptions, and a count of calendar
 * days. Util.init must run before the put and get methods do anything; until then, puts are
 * ignored and gets return -1.
 */
package com.quadavio.adtrack.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

public class Util {
    private static SharedPreferences sharedPreferences = null;
    public static void init(Context context) {
        // Only the first call opens the file. Later calls keep it, even with a different context.
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("HG_AD_TRACK_SP", Context.MODE_PRIVATE);
        }
    }

    /**
     * Every Throwable, errors included, is logged at warn level and not rethrown.
     */
    public static void runSafely(Runnable runnable){
        try {
            runnable.run();
        }catch (Throwable e){
            LogHelper.Log(LogHelper.W_LOG, e.toString());
        }
    }

    /**
     * 缓存一个int值
     *
     * @param key   存储的键值名
     * @param value 存储的键值值
     */
    public static void putInt(String key, int value){
        if (sharedPreferences == null){
            return;
        }
        // apply writes to disk in the background, but GetInt sees the new value at once.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * 获取一个int值，默认为-1
     * @param key 存储的键值名
     * @return 存储的键值
     */
    public static int GetInt(String key){
        if (sharedPreferences == null){
            // -1 is returned both before init and for a missing key, so a stored -1 cannot be told
            // apart from either case.
            return -1;
        }
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * 缓存一个long值
     *
     * @param key   存储的键值名
     * @param value 存储的键值值
     */
    public static void putLong(String key, long value){
        if (sharedPreferences == null){
            return;
        }
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * 获取一个long值，默认为-1
     * @param key 存储的键值名
     * @return 存储的键值值
     */
    public static long getLong(String key){
        if (sharedPreferences == null){
            return -1;
        }
        return sharedPreferences.getLong(key, -1);
    }

    /**
     * 获取AndroidManifest.xml中的meta-data中的内容
     *
     * @param context
     * @param name
     * @return
     */
    public static String getMetaValue(Context context, String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(name);
                if (value != null) {
                    // Any meta-data type comes back as its toString, so an integer entry 5 returns
                    // "5". null means the key is missing, there is no meta-data, or the package
                    // was not found.
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算两个时间点相隔多少个自然日，不足1整日的舍去
     *
     * @param timeFrom 起始时间（ms）
     * @param timeTo   结束时间（ms）
     * @return 时间相隔的天数
     */
    public static int getNaturalDayDiff(long timeFrom, long timeTo){
        // Swapping keeps the result non-negative whatever the argument order.
        if (timeTo < timeFrom){
            long tmp = timeTo;
            timeTo = timeFrom;
            timeFrom = tmp;
        }

        final TimeZone zone = TimeZone.getDefault();
        final Calendar from = Calendar.getInstance(zone);
        final Calendar to = Calendar.getInstance(zone);

        from.setTimeInMillis(timeFrom);
        to.setTimeInMillis(timeTo);

        // Both times are moved back to local midnight, so 23:00 on day 1 and 01:00 on day 3 give
        // two days.
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);

        // Rounding instead of truncating absorbs days that are not 24 hours long. For example, a
        // 47-hour span across a clock change gives 1.96, which rounds to 2.
        return (int)Math.round((double)(to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000));
    }
}

/*
 * Keeps the registered marquee subscriptions in one shared list, matched by the key that
 * MarqueeSubscribeInfo builds from the location and marquee codes. Callers add and remove entries
 * and look one up by its two codes. For entries with language filtering enabled, they can also
 * list those entries or rewrite their language filter value in place.
 */
package com.quadavio.marquee.subscribe;

import android.text.TextUtils;

import com.quadavio.nativebridge.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarqueeSubscribeManager {

    private static final String TAG = "MarqueeSubscribeManager";
    /**
     * Copy-on-write list: each loop below walks a snapshot, so a concurrent add or remove never
     * throws during iteration, and removing inside remove's own loop is allowed.
     */
    private final CopyOnWriteArrayList<MarqueeSubscribeInfo> mSubscribeList = new CopyOnWriteArrayList<>();

    private MarqueeSubscribeManager() {
    }

    private static class SingletonHolder {
        private static final MarqueeSubscribeManager INSTANCE = new MarqueeSubscribeManager();
    }

    public static MarqueeSubscribeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Duplicates are not rejected, so two entries with the same key can coexist, and
     * findMarqueeSubscribe then returns the one added first.
     */
    public synchronized void add(MarqueeSubscribeInfo info) {
        if (info == null) {
            ULog.e(TAG, "add(): new subscribe is null, return!");
            return;
        }
        mSubscribeList.add(info);
    }

    public MarqueeSubscribeInfo findMarqueeSubscribe(String locationCode, String marqueeCode) {
        if (TextUtils.isEmpty(locationCode) || TextUtils.isEmpty(marqueeCode)) {
            return null;
        }
        String key = MarqueeSubscribeInfo.generateUniqueKey(locationCode, marqueeCode);
        for (MarqueeSubscribeInfo info : mSubscribeList) {
            if (info.key.equals(key)) {
                return info;
            }
        }
        return null;
    }

    public List<MarqueeSubscribeInfo> getMarqueeSubscribesByLanguage() {
        List<MarqueeSubscribeInfo> result = new ArrayList<>();
        for (MarqueeSubscribeInfo info : mSubscribeList) {
            if (info.filterConfig != null && info.filterConfig.needLanguage && info.filterMap != null) {
                result.add(info);
            }
        }
        return result;
    }

    public void remove(MarqueeSubscribeInfo info) {
        if (info == null) {
            ULog.e(TAG, "remove(): subscribe is null, return!");
            return;
        }
        // Every entry whose key equals info's key is passed to remove, not only the object that
        // was given.
        for (MarqueeSubscribeInfo item : mSubscribeList) {
            if (item.key.equals(info.key)) {
                mSubscribeList.remove(item);
            }
        }
    }

    public void updateFiltersByLanguage(String language) {
        for (MarqueeSubscribeInfo info : mSubscribeList) {
            if (info.filterConfig != null && info.filterConfig.needLanguage && info.filterMap != null) {
                info.filterMap.put("language", language);
            }
        }
    }
}

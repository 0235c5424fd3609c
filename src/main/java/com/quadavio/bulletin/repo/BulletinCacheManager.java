/*
 * Two-level bulletin cache per bulletin type: an in-memory LRU in front of a disk LRU, plus
 * SharedPreferences storage for popup version info. init must run first; it creates both layers
 * for every type in the bulletin config and then copies disk entries into memory in the
 * background. Reads try memory, then disk, and copy disk hits into memory. Writes go to both
 * layers and flush the disk journal. The check* methods scan a server item list against cached
 * read and open flags to decide whether a red dot or popup is needed.
 */
package com.quadavio.bulletin.repo;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.BulletinItemResponse;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.bulletin.bean.PopupVersionInfo;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.nativebridge.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BulletinCacheManager {

    public static final String TAG = "BulletinCacheManager";
    public static final String DISK_CACHE_DIR = "webview_bulletin_cache";

    /**
     * Keyed by bulletin type. Both maps are filled only by init, so for any type missing from the
     * config, reads return null and writes are dropped.
     */
    private HashMap<Integer, BulletinMemoryLruCache> mMemoryCacheMap = new HashMap<>();
    private HashMap<Integer, BulletinDiskLruCache> mDiskCacheMap = new HashMap<>();

    private static class SingletonHolder {
        private static final BulletinCacheManager INSTANCE = new BulletinCacheManager();
    }

    private BulletinCacheManager() {
    }

    public static BulletinCacheManager getInstance() {
        return BulletinCacheManager.SingletonHolder.INSTANCE;
    }

    /**
     * For example, type 3 maps to <app cache dir>/webview_bulletin_cache/3, which gives each type
     * its own disk cache directory.
     */
    private File getDiskCacheDir(Context context, int type) {
        final String cachePath =
            context.getCacheDir().getPath();
        return new File(cachePath + File.separator + DISK_CACHE_DIR + File.separator + type);
    }

    /**
     * Must be called before any put or get; until it runs, both maps are empty and every operation
     * is a no-op or a miss.
     */
    public void init() {
        final List<Integer> typeList = new ArrayList<>();
        for (BulletinTarget bulletinTarget : BulletinConfigManager.getBulletinConfig().bulletinList) {
            typeList.add(bulletinTarget.type);
        }

        for (Integer type : typeList) {
            // Capacity 1000 counts entries, because BulletinMemoryLruCache sizes each entry as 1.
            final BulletinMemoryLruCache lruLinkTitleCache = new BulletinMemoryLruCache(1000);
            mMemoryCacheMap.put(type, lruLinkTitleCache);

            // The disk limit is 1024 * 150 = 153600 bytes per type, and the app version is fixed
            // at 1.
            final BulletinDiskLruCache diskLinkTitleCache = new BulletinDiskLruCache(getDiskCacheDir(BulletinSdk.application, type), 1, 1024 * 150);
            mDiskCacheMap.put(type, diskLinkTitleCache);
        }

        // 异步预加载diskCache缓存数据到内存
        preloadDiskCacheToMemory();
    }

    /**
     * Runs on a background thread after init has filled both maps. For each type it lists the disk
     * directory and loads every readable entry into memory under the key taken from the file name.
     * getIgnoreLru is used instead of get for these reads. Files that do not decode to a Bulletin
     * are skipped, and one exception stops the rest of the preload.
     */
    private void preloadDiskCacheToMemory() {
        ThreadUtils.postOnAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<Integer> keys = mDiskCacheMap.keySet();
                    for (Integer type : keys) {
                        BulletinDiskLruCache bulletinDiskLruCache = mDiskCacheMap.get(type);
                        if (bulletinDiskLruCache != null) {
                            File[] diskCacheFiles = bulletinDiskLruCache.getDiskCacheFiles();
                            if (diskCacheFiles != null) {
                                for (File file : diskCacheFiles) {
                                    // 从File中解析出Key，如果文件名跟DiskLruCache保存名不一致则读取失败
                                    final String fileKey = bulletinDiskLruCache.extractKeyFromFileName(file.getName());
                                    Bulletin bulletin = bulletinDiskLruCache.getIgnoreLru(fileKey);
                                    if (bulletin != null) {
                                        BulletinMemoryLruCache bulletinMemoryLruCache = mMemoryCacheMap.get(type);
                                        if (bulletinMemoryLruCache != null) {
                                            bulletinMemoryLruCache.put(fileKey, bulletin);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "preloadDiskCacheToMemory error", e);
                }
            }
        });
    }

    /**
     * Ignores null bulletins and empty cids, writes to the memory and disk layers of the
     * bulletin's own type, and flushes the disk cache after this single write.
     */
    private void putInternal(Bulletin target) {
        if (target == null || TextUtils.isEmpty(target.cid)) return;
        BulletinMemoryLruCache memoryLruCache = mMemoryCacheMap.get(target.type);
        if (memoryLruCache != null) {
            memoryLruCache.put(target.cid, target);
        }
        BulletinDiskLruCache diskLruCache = mDiskCacheMap.get(target.type);
        if (diskLruCache != null) {
            diskLruCache.put(target.cid, target);
            diskLruCache.flush();
        }
    }

    public void put(Bulletin target) {
        if (target == null) return;
        putInternal(target);
    }

    /**
     * The type is given by the caller, not read from each bulletin, so all targets are stored
     * under that type. Entries with empty cids are skipped, and the disk is flushed once after the
     * whole batch rather than after each entry.
     */
    public void putList(int type, List<Bulletin> targets) {
        if (targets == null || targets.isEmpty()) return;

        final BulletinMemoryLruCache memoryLruCache = mMemoryCacheMap.get(type);
        final BulletinDiskLruCache diskLruCache = mDiskCacheMap.get(type);

        for (Bulletin target : targets) {
            if (TextUtils.isEmpty(target.cid)) continue;
            if (memoryLruCache != null) {
                memoryLruCache.put(target.cid, target);
            }
            if (diskLruCache != null) {
                diskLruCache.put(target.cid, target);
            }
        }

        if (diskLruCache != null) {
            diskLruCache.flush();
        }
    }

    /**
     * Memory hits return at once. On a memory miss the disk is read, and a hit is copied into
     * memory so the next lookup stays in memory. When the type has a disk cache, its result
     * (possibly null) is returned directly.
     */
    public Bulletin get(int type, String cId) {
        final BulletinMemoryLruCache memoryLruCache = mMemoryCacheMap.get(type);
        if (memoryLruCache != null) {
            Bulletin bulletin = memoryLruCache.get(cId);
            if (bulletin != null) return bulletin;
        }

        final BulletinDiskLruCache diskLruCache = mDiskCacheMap.get(type);
        if (diskLruCache != null) {
            Bulletin bulletin = diskLruCache.get(cId);
            if (bulletin != null && memoryLruCache != null) {
                // 从磁盘中获取后放入内存中
                memoryLruCache.put(cId, bulletin);
            }
            return bulletin;
        }
        return null;
    }

    /**
     * The result follows the order of cIds and keeps only cached bulletins marked read. A
     * duplicate cid appears twice if it is read. An exception returns whatever was collected up to
     * that point.
     */
    public List<Bulletin> getAllReadBulletin(int type, List<String> cIds) {
        List<Bulletin> bulletinList = new ArrayList<>();
        if (cIds == null || cIds.isEmpty()) {
            return bulletinList;
        }
        try {
            for (String cid : cIds) {
                if (TextUtils.isEmpty(cid)) continue;
                Bulletin bulletin = get(type, cid);
                if (bulletin != null && bulletin.isRead) {
                    bulletinList.add(bulletin);
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return bulletinList;
    }

    /**
     * Returns true at the first item that needs a red dot and is either missing from the cache or
     * not marked read; items that don't need a red dot, or have an empty cid, are ignored. For
     * example, [A needs dot and is read, B needs dot and is not cached] returns true at B. Empty
     * input or an exception returns false.
     */
    public boolean checkBuiltinUnReadState(int type, List<BulletinItemResponse> queryList) {
        ULog.d(TAG, "checkBuiltinUnReadState()");
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnReadState():queryList == null || queryList.isEmpty()!");
            return false;
        }

        try {
            for (BulletinItemResponse bulletinItemResponse : queryList) {
                final String cid = bulletinItemResponse.cid;
                if (bulletinItemResponse.isNeedRedDot && !TextUtils.isEmpty(cid)) {
                    final Bulletin cacheBulletin = get(type, cid);
                    if (cacheBulletin == null) {
                        // 缓存中不存在该公告，默认为未读状态
                        ULog.d(TAG, "checkBuiltinUnReadState():cid not exist in cache! return ture directly!");
                        return true;
                    }

                    if (!cacheBulletin.isRead) {
                        // 缓存数据中存在未读项，直接返回true
                        ULog.d(TAG, "checkBuiltinUnReadState():exist unread bulletin! cacheBulletin:" + cacheBulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return false;
    }

    /**
     * Same scan as checkBuiltinUnReadState, but it filters on isNeedPopup and tests the cached
     * isOpen flag.
     */
    public boolean checkBuiltinUnPopupState(int type, List<BulletinItemResponse> queryList) {
        ULog.d(TAG, "checkBuiltinUnPopupState()");
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnPopupState():queryList == null || queryList.isEmpty()!");
            return false;
        }

        try {
            for (BulletinItemResponse bulletinItemResponse : queryList) {
                final String cid = bulletinItemResponse.cid;
                if (bulletinItemResponse.isNeedPopup && !TextUtils.isEmpty(cid)) {
                    final Bulletin cacheBulletin = get(type, cid);
                    if (cacheBulletin == null) {
                        // 缓存中不存在该公告，默认为未弹出状态
                        ULog.d(TAG, "checkBuiltinUnPopupState():popup cid not exist in cache! return ture directly!");
                        return true;
                    }

                    if (!cacheBulletin.isOpen) {
                        // 缓存数据中存在未打开项，直接返回true
                        ULog.d(TAG, "checkBuiltinUnPopupState():exist unPopup bulletin! cacheBulletin:" + cacheBulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return false;
    }

    /**
     * Filters on isNeedRedDot, like the read check, but tests the cached isOpen flag instead of
     * isRead.
     */
    public boolean checkBuiltinUnOpenState(int type, List<BulletinItemResponse> queryList) {
        ULog.d(TAG, "checkBuiltinUnOpenState()");
        if (queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnOpenState():queryList == null || queryList.isEmpty()!");
            return false;
        }

        try {
            for (BulletinItemResponse bulletinItemResponse : queryList) {
                final String cid = bulletinItemResponse.cid;
                if (bulletinItemResponse.isNeedRedDot && !TextUtils.isEmpty(cid)) {
                    final Bulletin cacheBulletin = get(type, cid);
                    if (cacheBulletin == null) {
                        // 缓存中不存在该公告，默认为未打开状态
                        ULog.d(TAG, "checkBuiltinUnOpenState():cid not exist in cache! return ture directly!");
                        return true;
                    }

                    if (!cacheBulletin.isOpen) {
                        // 缓存数据中存在未打开项，直接返回true
                        ULog.d(TAG, "checkBuiltinUnOpenState():exist unopened bulletin! cacheBulletin:" + cacheBulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return false;
    }

    /**
     * Stored as JSON under the info's own key. Null info, or an info whose key is empty, is
     * ignored.
     */
    public void setPopupVersionInfo(PopupVersionInfo popupVersionInfo) {

        ULog.d(TAG, "setPopupVersion()");
        if (popupVersionInfo == null || TextUtils.isEmpty(popupVersionInfo.key)) {
            return;
        }

        BulletinPreferenceCache.setString(popupVersionInfo.key, popupVersionInfo.toJson());
    }

    public PopupVersionInfo getPopupVersionInfo(String key) {

        ULog.d(TAG, "getPopupVersionInfo()");
        // A missing key and an empty stored value both return null; otherwise whatever
        // PopupVersionInfo.parse yields is returned.
        final String raw = BulletinPreferenceCache.getString(key, "");
        if (!TextUtils.isEmpty(raw)) {
            return PopupVersionInfo.parse(raw);
        }
        return null;
    }
}

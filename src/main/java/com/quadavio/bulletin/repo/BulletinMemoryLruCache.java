/*
 * Fixed-count in-memory LRU of bulletins keyed by string, wrapping Android's LruCache. Capacity
 * means a number of entries, not bytes.
 */
package com.quadavio.bulletin.repo;

import android.util.LruCache;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.nativebridge.utils.ULog;

import java.util.Set;

public class BulletinMemoryLruCache {

    public static final String TAG = "BulletinMemoryLruCache";

    private final LruCache<String, Bulletin> mMemoryCache;

    public BulletinMemoryLruCache(int capacity) {
        mMemoryCache = new LruCache<String, Bulletin>(capacity) {
            @Override
            protected int sizeOf(String key, Bulletin value) {
                // Each entry weighs 1, so the capacity passed in is the maximum number of
                // bulletins kept.
                return 1;
            }
        };
    }

    public Bulletin get(String key) {
        return mMemoryCache.get(key);
    }

    public Set<String> keySet() {
        // Built from a snapshot copy, so the returned set does not change with later puts or
        // evictions.
        return mMemoryCache.snapshot().keySet();
    }

    public void put(String key, Bulletin value) {
        ULog.d(TAG, "put():add bulletin to memoryLruCach, key:" + key + ","+ value.toString());
        mMemoryCache.put(key, value);
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }
}

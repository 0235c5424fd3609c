/*
 * Each cache entry holds one Java-serialized Bulletin in value slot 0 of a DiskLruCache. Every I/O
 * failure is caught and logged, so callers see a null or a no-op instead of an exception.
 */
package com.quadavio.bulletin.repo;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.nativebridge.utils.ULog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DiskLruCache wrapper that stores one serialized Bulletin per entry. If opening fails, reads
 * return null, writes do nothing and size() is 0.
 */
public class BulletinDiskLruCache {

    public static final String TAG = "BulletinDiskLruCache";

    private final DiskLruCache mDiskCache;

    /**
     * 构造实例
     */
    public BulletinDiskLruCache(File dir, int appVersion, long maxSize) {
        mDiskCache = create(dir, appVersion, maxSize);
    }

    /**
     * 创建缓存实例
     */
    private DiskLruCache create(File dir, int appVersion, long maxSize) {
        try {
            // Opened with one value per entry, which is why every read and write uses stream index
            // 0.
            return DiskLruCache.open(dir, appVersion, 1, maxSize);
        } catch (Exception e) {
            ULog.e(e.toString());
        }

        return null;
    }

    /**
     * 将原始的key使用MD5编码处理成十六进制Hash值，MD5不可用时退回hashCode
     */
    private String hashKey(String key) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] messageDigestBytes = messageDigest.digest(key.getBytes());
            final StringBuilder keyBuilder = new StringBuilder();
            for (byte messageDigestByte : messageDigestBytes) {
                // An MD5 digest is 16 bytes, so this produces 32 hex characters. %02x pads each
                // byte to two digits, and negative bytes come out as their unsigned value.
                keyBuilder.append(String.format("%02x", messageDigestByte));
            }
            return keyBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * 反序列化Bulletin实例
     */
    private Bulletin readFromStream(InputStream stream) throws Exception {
        try {
            final ObjectInputStream ois = new ObjectInputStream(stream);
            // A stream that fails to deserialize, or holds some other class, is logged and returns
            // null, which callers treat as a cache miss.
            return (Bulletin) ois.readObject();
        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    /**
     * 序列化Bulletin实例
     */
    private void writeToStream(OutputStream stream, Bulletin data) {
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(stream);
            try {
                oos.writeObject(data);
            } finally {
                oos.close();
            }
        } catch (Exception e) {
            ULog.e(e.toString());
            // Rethrown so that the catch in put aborts the edit instead of committing a partial
            // entry.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps only the text before the first dot, so "abc.0" gives "abc". A name with no dot is
     * returned whole.
     */
    public String extractKeyFromFileName(String fileName) {
        String[] parts = fileName.split("\\.");
        return parts[0];
    }

    public void flush() {
        if (mDiskCache != null) {
            try {
                mDiskCache.flush();
            } catch (IOException e) {
                ULog.e(e.toString());
            }
        }
    }

    public Bulletin get(String key) {
        try {
            if (mDiskCache != null) {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
                if (snapshot != null) {
                    final InputStream in = snapshot.getInputStream(0);
                    try {
                        return readFromStream(in);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return null;
    }

    /**
     * Returns every file in the cache directory. Returns null when the cache failed to open, or
     * when the directory is missing or not a directory.
     */
    public File[] getDiskCacheFiles() {
        if (mDiskCache == null) {
            return null;
        }
        final File diskCacheDir = mDiskCache.getDirectory();
        if (!diskCacheDir.exists() || !diskCacheDir.isDirectory()) {
            return null;
        }
        return mDiskCache.getDirectory().listFiles();
    }

    /**
     * Reads in the same way as get, but goes through mDiskCache.getIgnoreLru.
     */
    public Bulletin getIgnoreLru(String key) {
        try {
            if (mDiskCache != null) {
                DiskLruCache.Snapshot snapshot = mDiskCache.getIgnoreLru(key);
                if (snapshot != null) {
                    final InputStream in = snapshot.getInputStream(0);
                    try {
                        return readFromStream(in);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return null;
    }

    /**
     * Nothing is written when edit returns null. If serialization fails, the edit is aborted so no
     * partial entry is committed. The write becomes durable only when the caller later calls
     * flush.
     */
    public void put(String key, Bulletin bulletin) {
        ULog.d(TAG, "put():add bulletin to diskLruCach, key:" + key + ","+ bulletin.toString());
        try {
            if (mDiskCache != null) {
                DiskLruCache.Editor editor = mDiskCache.edit(key);
                if (editor != null) {
                    try {
                        OutputStream stream = editor.newOutputStream(0);
                        writeToStream(stream, bulletin);
                        editor.commit();
                    } catch (Exception e) {
                        editor.abort();
                        ULog.e(e.toString());
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public void remove(String key) {
        try {
            if (mDiskCache != null) {
                mDiskCache.remove(key);
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public long size() {
        return mDiskCache != null ? mDiskCache.size() : 0;
    }
}

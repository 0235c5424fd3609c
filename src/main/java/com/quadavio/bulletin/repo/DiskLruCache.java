/*
 * Wraps the com.jakewharton.disklrucache cache behind its own Snapshot and Editor types and passes
 * open, edit, flush, remove, size and getDirectory straight to it. get reads through the library,
 * so the read counts as a use of the entry. getIgnoreLru opens the entry's files in the cache
 * directory itself, which leaves the LRU order and the journal as they are. Both give one input
 * stream per value index, so the valueCount given to open fixes how many streams each snapshot
 * holds.
 */
package com.quadavio.bulletin.repo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The served disk LRU cache (com.jakewharton.disklrucache), with getIgnoreLru: a read of an entry
 * that leaves its place in the LRU order and the journal as they are.
 */
public final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache cache;
    /**
     * Kept from open because both read paths size their stream arrays with it and read the entry
     * index by index.
     */
    private final int valueCount;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache, int valueCount) {
        this.cache = cache;
        this.valueCount = valueCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize), valueCount);
    }

    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        // All streams are taken from the library snapshot up front; only the streams are kept, not
        // the snapshot.
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            ins[i] = snapshot.getInputStream(i);
        }
        return new Snapshot(ins);
    }

    /** Reads the entry's committed files ("key.0" ...) directly; null when it has none. */
    public Snapshot getIgnoreLru(String key) throws IOException {
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            // Committed values are files named "<key>.<index>"; for example, key "a" with two
            // values reads a.0 and a.1.
            File clean = new File(cache.getDirectory(), key + "." + i);
            if (!clean.isFile()) {
                // Streams already opened for lower indexes are closed before null is returned.
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            ins[i] = new FileInputStream(clean);
        }
        return new Snapshot(ins);
    }

    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        // The library returns null while the entry is already being edited, and that null is
        // passed on.
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public long size() {
        return cache.size();
    }

    public File getDirectory() {
        return cache.getDirectory();
    }

    public static final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}

package com.quadavio.download;

/**
 * Periodic speed and downloaded-size reports of the running task.
 */
public interface HGDownloadUpdateListener {
    void onUpdate(long speed, long size);
}

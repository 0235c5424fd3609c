package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * Task-level callbacks from the download runner (service or in-process) to the task that started it.
 */
public interface HGDownloadTaskListener {
    void createDownloadComplete();

    void setDownloadTotalSize(long totalSize);

    void downloadFinish(long taskId);

    void success(long taskId);

    void failed(long taskId, HGDownloadTaskInfo info);

    void onPaused(long taskId);

    void onResume(long taskId);

    void onCanceled(long taskId, int cancelState, boolean isClear, boolean release);

    void onInterrupted(int state, boolean release);

    void onFinished(long taskId);

    void startDecompress();
}

package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * Callbacks from HGUnzipUtil for the files it decompresses, moves or patches.
 */
public interface HGUnzipTaskListener {
    void onAllSuccess();

    void onAllFailed(int code, int fileCode);

    void onProgress(String url, long decompressSize);

    void onSuccess(String url, long size, String filePath);

    void onFinishButFailed(String url, long size, String filePath);

    void onFailed(HGDownloadTaskInfo errorCode);
}

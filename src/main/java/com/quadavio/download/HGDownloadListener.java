package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * Callbacks from HGDownloadUtil for the files of one task, each identified by its url.
 */
public interface HGDownloadListener {
    void onAllSuccess();

    void onAllFailed(int code, int fileId);

    void onFailed(String url, int errorCode, int fileId);

    void onThreadProgressChange(String url, long percent);

    void onThreadFinish(String url, HGUnzipParams hgUnzipParams);

    void onThreadInterrupted(String url);
}

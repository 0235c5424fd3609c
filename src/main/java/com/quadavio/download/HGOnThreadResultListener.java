package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * Callbacks from one download thread, each identified by the file's url.
 */
public interface HGOnThreadResultListener {
    void onProgressChange(String url, long totalOffset);

    void Failed(String url, int resultCode, int fileId);

    void onFinish(String url, HGUnzipParams downloadParams);

    void onInterrupted(String url);
}

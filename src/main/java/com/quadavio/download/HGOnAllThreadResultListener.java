package com.quadavio.download;

/**
 * Told by HGDownloadFileListener when it waits on the latch, and when all threads have counted down.
 */
public interface HGOnAllThreadResultListener {
    void isReady();

    void onSuccess();

    void onFailed();
}

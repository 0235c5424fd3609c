/*
 * Runs a batch of unzip tasks on a two-thread pool and forwards their results to one
 * HGUnzipTaskListener. The constructor sizes a CountDownLatch to the task count and first submits
 * an HGDownloadFileListener that holds that latch. Each submit then gives an HGUnzipFile the same
 * latch and the per-file result listener. onAllFailed goes out at most once: the listener's
 * onFailed and shutDownNow(int) both claim it under this object's lock by setting hasCallBack and
 * nulling the listener, then call it outside the lock.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGUnzipParams;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HGUnzipUtil {
    private ExecutorService executor;
    private CountDownLatch countDownLatch;
    private HGUnzipTaskListener sHgUnzipTaskListener;
    /**
     * Set by shutDownNow(int) and passed to onAllFailed; volatile so the pool thread running
     * onFailed sees the value written before shutdownNow.
     */
    private volatile int shutDownCode;
    private volatile boolean isReady = false;
    private boolean hasCallBack = false;

    HGUnzipUtil(int size, HGUnzipTaskListener listener) {
        countDownLatch = new CountDownLatch(size);
        // Resets the shared static list of failed patch ids so this batch starts from an empty
        // list.
        HGDownloadConst.PatchFailedSaver.clear();
        executor = Executors.newFixedThreadPool(2);
        sHgUnzipTaskListener = listener;
        executor.submit(new HGDownloadFileListener(countDownLatch, new HGOnAllThreadResultListener() {
            @Override
            public void onSuccess() {
                isReady = false;
                if (sHgUnzipTaskListener != null) {
                    sHgUnzipTaskListener.onAllSuccess();
                }
            }

            @Override
            public void onFailed() {
                HGUnzipTaskListener listener;
                synchronized (HGUnzipUtil.this) {
                    isReady = false;
                    if (sHgUnzipTaskListener == null || hasCallBack) {
                        return;
                    }
                    hasCallBack = true;
                    listener = sHgUnzipTaskListener;
                    sHgUnzipTaskListener = null;
                }
                listener.onAllFailed(shutDownCode, 0);
            }

            @Override
            public void isReady() {
                // Once set, shutDownNow(int) only shuts the pool and reports nothing itself,
                // leaving the end of the batch to onSuccess or onFailed, which clear the flag
                // again.
                isReady = true;
            }
        }));
    }

    void submit(String url, String path, HGUnzipParams params, String decompressPath, JSONObject hashMap, boolean needCompress, boolean isUpdateType) {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.submit(new HGUnzipFile(url, path, countDownLatch, params, hgOnUnZipThreadResultListener, decompressPath, hashMap, needCompress, isUpdateType));
    }

    boolean isShutDown() {
        return executor == null ? true : executor.isShutdown();
    }

    void shutDownNow(int code) {
        // Stored before interrupting the pool so a failure report triggered by the interrupt reads
        // this code.
        this.shutDownCode = code;
        if (executor != null) {
            executor.shutdownNow();
        }
        HGUnzipTaskListener listener;
        synchronized (this) {
            if (isReady || sHgUnzipTaskListener == null || hasCallBack) {
                return;
            }
            hasCallBack = true;
            listener = sHgUnzipTaskListener;
            sHgUnzipTaskListener = null;
        }
        listener.onAllFailed(shutDownCode, 0);
    }

    void shutDownNow() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private final HGOnUnZipThreadResultListener hgOnUnZipThreadResultListener = new HGOnUnZipThreadResultListener() {
        @Override
        public void onProgressChange(String filaName, long progress) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onProgress(filaName, progress);
            }
        }

        @Override
        public void Failed(String fileName, int errorCode, int id) {
            if (sHgUnzipTaskListener != null) {
                HGDownloadTaskInfo info = new HGDownloadTaskInfo();
                info.setState(errorCode);
                info.setFileId(id);
                sHgUnzipTaskListener.onFailed(info);
                // Dropping the listener after the first file failure silences later progress,
                // finish and all-success events and makes both onFailed and shutDownNow(int) skip
                // onAllFailed.
                sHgUnzipTaskListener = null;
            }
        }

        @Override
        public void onFinish(String fileName, long useTime, String md5) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onSuccess(fileName, useTime, md5);
            }
        }

        @Override
        public void onFinishButFailed(String fileName, long useTime, String md5) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onFinishButFailed(fileName, useTime, md5);
            }
        }
    };
}

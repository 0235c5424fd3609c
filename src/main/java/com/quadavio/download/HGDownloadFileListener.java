/*
 * Runs on a worker thread: reports readiness, blocks until the latch counts down to zero, then
 * reports success, or failure if the waiting thread is interrupted first.
 */
package com.quadavio.download;

import java.util.concurrent.CountDownLatch;

public class HGDownloadFileListener implements Runnable {

    private final CountDownLatch downLatch;
    private final HGOnAllThreadResultListener listener;
    public HGDownloadFileListener(CountDownLatch downLatch, HGOnAllThreadResultListener listener){
        this.downLatch = downLatch;
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.isReady();
        try {
            downLatch.await();
            listener.onSuccess();
        } catch (InterruptedException e) {
            listener.onFailed();
        }
    }
}

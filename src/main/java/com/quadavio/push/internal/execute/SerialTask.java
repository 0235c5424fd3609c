/*
 * Wraps one subscription request as a Runnable that sends its request data through the WebSocket
 * manager, with callbacks before and after the send. The record methods move the status from
 * WAITING to RUNNING to RUN_COMPLETE and stamp elapsedRealtime at each step, while
 * RESPONSE_COMPLETE is set from outside when a reply arrives. The timing getters turn those stamps
 * into durations, using the current time while a phase is still open.
 */
package com.quadavio.push.internal.execute;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

public class SerialTask implements Runnable {

    public enum Status {
        WAITING, RUNNING, RUN_COMPLETE, RESPONSE_COMPLETE
    }

    private ChannelSubscribeInfo mSubscribe;
    private SerialTaskCallback mCallback;

    private long timeOnComplete;
    public String id;
    public String name;
    public String type;
    public Status status = Status.WAITING;
    public int runTimes = 0;
    private long timeOnExecute;
    private long timeOnQueue;
    private int priority;

    /**
     * id copies the subscription traceId, the value the scheduler later matches replies against.
     */
    public SerialTask(ChannelSubscribeInfo subscribe, String name, int priority) {
        this.mSubscribe = subscribe;
        this.id = mSubscribe.traceId;
        this.name = name;
        this.type = subscribe.requestType.type;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Zero while waiting, measured to now while running, otherwise to the completion stamp, so
     * RESPONSE_COMPLETE also ends at timeOnComplete.
     */
    public synchronized long getRawWorkTime() {
        long endTime;
        if (status == Status.WAITING) {
            return 0;
        }
        if (status == Status.RUNNING) {
            endTime = SystemClock.elapsedRealtime();
        } else {
            endTime = timeOnComplete;
        }
        return Math.max(0, endTime - timeOnExecute);
    }

    public ChannelSubscribeInfo getSubscribe() {
        return this.mSubscribe;
    }

    public String getTag() {
        return "name:" + name + " ,type:" + type;
    }

    public synchronized long getTimeOnComplete() {
        return timeOnComplete;
    }

    /**
     * Zero if never enqueued; e.g. queued at 1000 and started at 1600 gives 600, while a waiting
     * task's value keeps growing with the clock.
     */
    public synchronized long getWaitingTime() {
        if (timeOnQueue == 0) {
            return 0;
        }
        long endTime;
        if (status == Status.WAITING) {
            endTime = SystemClock.elapsedRealtime();
        } else {
            endTime = timeOnExecute;
        }
        return Math.max(0, endTime - timeOnQueue);
    }

    /**
     * Clips the work span to the window; e.g. run from 100 to 500 with a window of 300 to 1000
     * gives 500 minus 300, 200, and no overlap gives 0.
     */
    public synchronized long getWorkTimeInRecordLifeCycle(long startTime, long endTime) {
        long beginTime, realEnd;
        if (status == Status.WAITING) {
            return 0;
        }
        beginTime = Math.max(timeOnExecute, startTime);
        if (status == Status.RUNNING) {
            realEnd = SystemClock.elapsedRealtime();
        } else {
            realEnd = timeOnComplete;
        }
        realEnd = Math.min(realEnd, endTime);
        return Math.max(0, realEnd - beginTime);
    }

    public synchronized void recordCompleteTime() {
        status = Status.RUN_COMPLETE;
        this.timeOnComplete = SystemClock.elapsedRealtime();
    }

    public synchronized void recordEnqueueTime() {
        status = Status.WAITING;
        this.timeOnQueue = SystemClock.elapsedRealtime();
    }

    public synchronized void recordExecuteTime() {
        status = Status.RUNNING;
        this.timeOnExecute = SystemClock.elapsedRealtime();
    }

    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.beforeExecuteTask();
        }
        String requestData = mSubscribe.getRequestData();
        // An empty payload skips the send, yet the after callback still fires, so the task
        // completes and its response timeout is still armed.
        if(!TextUtils.isEmpty(requestData)){
            WebSocketManager.getInstance().sendMessage(requestData);
        }
        if (mCallback != null) {
            mCallback.afterExecuteTask();
        }
    }

    public void setSerialTaskCallback(SerialTaskCallback callback) {
        this.mCallback = callback;
    }

    public interface SerialTaskCallback {
        public void beforeExecuteTask();

        public void afterExecuteTask();
    }
}

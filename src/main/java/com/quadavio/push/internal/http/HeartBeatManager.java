/*
 * Keeps one WebSocket connection alive by pinging on a single scheduler thread and closes it when
 * a pong is late. On each beat, mHeartBeatTask asks checkTimeOut whether the pending ping has gone
 * unanswered too long. If it has, the task disconnects through WebSocketManager; if not, it calls
 * sendPingMessage, which sends at most one ping until a pong arrives. onSocketPong clears that
 * pending state and may take a new interval from the server, which restarts the schedule with the
 * timeout set to twice the interval. The first ping after a reset records firstTraceId so callers
 * can recognise the first pong of a connection.
 */
package com.quadavio.push.internal.http;

import android.text.TextUtils;

import com.quadavio.push.internal.http.message.PingMessage;
import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.nativebridge.utils.ULog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HeartBeatManager {
    private static final String TAG = "HeartBeatManager";
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 10 * 1000;
    private static final int DEFAULT_HEART_BEAT_TIMEOUT = 20 * 1000;

    private long mHeatBeatRate = DEFAULT_HEART_BEAT_INTERVAL; //ms
    private long mHeatBeatTimeOut = DEFAULT_HEART_BEAT_TIMEOUT;//ms
    /**
     * Zero means no ping is pending, and checkTimeOut never reports a timeout while it is zero; it
     * is set when a ping goes out and cleared on any pong or stop.
     */
    private long lastPingTime = 0;//上次ping的发送时间
    private String firstTraceId;//初始请求的的traceId
    private String lastTraceId;//上次请求的traceId
    private boolean awaitingPong;//await pong 等待pong
    private boolean failed;//失败fail

    private int sentPingCount;//发送的ping消息个数

    private ScheduledFuture<?> mCurHeartBeatTask;
    private final ScheduledExecutorService mHeartBeatExecutorService;

    public HeartBeatManager(){
        mHeartBeatExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Runs every mHeartBeatRate ms after the previous run ends. With the defaults, a ping goes out
     * at t with no reply. Near t+10 s the delta is 10000, below 20000, so sendPingMessage runs but
     * sends nothing because a pong is awaited. Near t+20 s the delta reaches 20000 and the socket
     * is closed.
     */
    private Runnable mHeartBeatTask = new Runnable() {
        @Override
        public void run() {
            ULog.d(TAG,"heartBeatTask.run():start beat++++++++++++++++++++++++++++++++++++++++++++");
            if (checkTimeOut()) {  //检测pong是否超时，超时就断开连接
                ULog.d(TAG,"heartBeatTask.run():checkPingTimeOut=true!");
                WebSocketManager.getInstance().disconnect("pong not callback");
            } else { //没有超时，发送ping消息
                ULog.d(TAG,"heartBeatTask.run():checkPingTimeOut=false!");
                sendPingMessage();
            }
        }
    };

    private synchronized boolean checkTimeOut() {
        long pingDeltaTime = System.currentTimeMillis() - lastPingTime;
        ULog.d(TAG,"checkTimeOut():HeatBeatRate=" + mHeatBeatRate);
        ULog.d(TAG,"checkTimeOut():HeatBeatTimeOut=" + mHeatBeatTimeOut);
        ULog.d(TAG,"checkTimeOut():pingDeltaTime=" + pingDeltaTime);
        return lastPingTime != 0 && pingDeltaTime >= mHeatBeatTimeOut;
    }

    private synchronized void resetLastPingTime() {
        this.lastPingTime = 0;
    }

    public synchronized String getFirstTraceId() {
        return firstTraceId;
    }
    public synchronized String getTraceId() {
        return lastTraceId;
    }

    //连接上socket
    public void onSocketConnected(){
        // Both branches start beating at once. When pings were already sent, a full reset comes
        // first so the new connection starts from count 0 and gets a fresh firstTraceId.
        if (sentPingCount != 0) {
            stopHeartBeat(true);
            startHeartBeat(0);
        } else {
            startHeartBeat(0);
        }
    }

    //socket断开连接
    public void onSocketDisconnected(){
        stopHeartBeat(true);
    }

    //socket接收到pong消息
    public void onSocketPong(PongMessage pongMessage){
        awaitingPong = false;
        resetLastPingTime();
        // awaitingPong and lastPingTime are cleared for any pong, but a server interval is adopted
        // only when the pong's traceId matches the latest ping.
        if (pongMessage != null && !TextUtils.isEmpty(lastTraceId) && lastTraceId.equals(pongMessage.traceId)) {
            ULog.d(TAG,"onSocketPong(): return pong message match last ping!");
            if (pongMessage.heartBeatInterval > 0) {
                updateHeartBeatInterval(pongMessage.heartBeatInterval);
            }
        }
    }

    //发送ping消息
    public void sendPingMessage() {
        ULog.d(TAG,"sendPingMessage():sentPingCount=" + sentPingCount);
        int pendingPingIndex;

        synchronized (this) {
            if (failed) {
                return;
            }
            // While a pong is still awaited, the count is bumped and the method returns without
            // sending, so only one ping is in flight at a time.
            pendingPingIndex = awaitingPong ? sentPingCount : -1;
            sentPingCount++;
            awaitingPong = true;
        }
        if (pendingPingIndex != -1) {
            return;
        }
        PingMessage pingMessage = PingMessage.createNewPingMessage();
        lastTraceId = pingMessage.traceId;
        // The count restarts at zero after a reset, so the first ping of each connection sets
        // firstTraceId.
        if (sentPingCount == 1) {
            firstTraceId = pingMessage.traceId;
        }
        String pingMessageString = pingMessage.toJsonString();
        if (!TextUtils.isEmpty(pingMessageString)) {
            lastPingTime = System.currentTimeMillis();
            awaitingPong = true;
            WebSocketManager.getInstance().sendPing(pingMessageString);
        }
    }
    //启动心跳
    public void startHeartBeat(long initialDelay){
        //以固定的延迟间隔执行心跳包任务 (此处单位为ms)
        ULog.d(TAG,"startHeartBeat(): start hearbeat, initialDelay=" + initialDelay);
        // mHeatBeatRate is read when the task is scheduled, so a new rate takes effect only after
        // a restart. The future is kept so stopHeartBeat can cancel it.
        mCurHeartBeatTask = mHeartBeatExecutorService.scheduleWithFixedDelay(mHeartBeatTask, initialDelay,
                mHeatBeatRate, TimeUnit.MILLISECONDS);
    }
    //停止心跳
    public synchronized void stopHeartBeat(boolean reset) {
        ULog.d(TAG,"stopHeartBeat(): stop hear beat...");
        if (this.mCurHeartBeatTask != null) {
            this.mCurHeartBeatTask.cancel(true);
        }
        resetLastPingTime();//重置时间
        awaitingPong = false;//更新状态
        // With reset false, sentPingCount and firstTraceId survive, so an interval change in
        // mid-connection does not make a later pong look like the first one.
        if (reset) {
            sentPingCount = 0;
            firstTraceId = "";
        }
    }
    //停止心跳并结束心跳线程
    public void release() {
        stopHeartBeat(true);
        // After shutdownNow this executor accepts no new tasks, so this instance cannot start
        // beating again.
        mHeartBeatExecutorService.shutdownNow();
    }
    public void updateHeartBeatInterval(long interval) {
        if (interval == this.mHeatBeatRate) {
            return;
        }
        // For example, a pong carrying 15000 gives a 15000 ms beat, a 30000 ms timeout, and a
        // first beat 15000 ms after the restart.
        ULog.d(TAG,"updateHeartBeatInterval(): update interval=" + interval);
        // stop
        stopHeartBeat(false);
        // set heart beat interval
        this.mHeatBeatRate = interval;
        //心跳超时时间
        this.mHeatBeatTimeOut = this.mHeatBeatRate * 2;
        // restart
        startHeartBeat(interval);
    }

}

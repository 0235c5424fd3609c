/*
 * Buffers events in a per-app SQLite table and uploads them in batches of up to 100 to requestUrl,
 * deleting rows only after a successful post. Inserts run on mainThread, the timer on checkService
 * and uploads on scheduledThreadPoolExecutor, each a single thread. The isSending flag, guarded by
 * the object monitor, lets only one batch be in flight. A batch goes out when 50 rows are
 * buffered, when real-time send is on, when flush is requested, or when a timer fires 10 seconds
 * after the last successful upload. Each successful response carries a "next" value that becomes
 * the BeatTask interval.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.Tools;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {
    /**
     * True from tryFlush until sendFinish; while it is set, tryFlush and getNextFlush do nothing.
     */
    private boolean isSending = false;

    private final ScheduledThreadPoolExecutor checkService = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> checkFuture;
    /**
     * Time of the last successful upload; it starts at 0, so the first timer delay computes to 0.
     */
    private long lastUpdateTime = 0;
    private int tryCount = 0;
    /**
     * Set by flush(SendCallBack) and kept until the table is empty, so sendFinish keeps sending
     * batches instead of waiting for the timer.
     */
    private boolean flush = false;
    private SendCallBack sendCallBack;

    private final String tableName;
    private final String requestUrl;
    private String regionTag;
    private final Context mContext;
    private final String appId;

    private final NetworkManager networkManager = new NetworkManager();
    private final ScheduledThreadPoolExecutor mainThread = new ScheduledThreadPoolExecutor(1);
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private final BeatTask beatTask;

    public EventSender(Context context, String appId, String regionCode, String url, BeatTask bt) {
        this.requestUrl = url;
        this.mContext = context;
        this.appId = appId;
        this.beatTask = bt;
        this.regionTag = regionCode;
        // The name joins appId and region, for example "game_cn" for app "game" in region "cn".
        // EventSqlHelper adds its own prefix.
        this.tableName = appId + "_" + this.regionTag;
        this.networkManager.init();
        // The table is created on the same single-thread executor that later runs every addEvent
        // insert, so it exists before the first insert.
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                EventSqlHelper.getInstance(context).createTable(tableName);
                getNextFlush();
            }
        });
    }

    public synchronized void addEvent(int type, String content) {
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                EventSqlHelper.getInstance(mContext).insert(tableName, type, content);
                synchronized (EventSender.this) {
                    // Checks run in order. Real-time send flushes at once; 50 or more rows flush
                    // at once; with no timer, one is started; with a timer pending, a send starts
                    // early only when idle and at least 10000 ms have passed since the last
                    // success.
                    if(Tools.getInstance().isEnableRealTimeSend()){
                        if (checkFuture != null) {
                            checkFuture.cancel(false);
                            checkFuture = null;
                        }
                        tryFlush();
                    }
                    else if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) >= 50) {
                        // 缓存容量大于 50， 进行刷新
                        if (checkFuture != null) {
                            checkFuture.cancel(false);
                            checkFuture = null;
                        }
                        tryFlush();
                    } else if (checkFuture == null) {
                        getNextFlush();
                    } else {
                        if (!isSending) {
                            if (System.currentTimeMillis() - lastUpdateTime >= 10000) {
                                // 离上次刷新超过10秒
                                checkFuture.cancel(false);
                                checkFuture = null;
                                tryFlush();
                            }
                        }
                    }
                }
            }
        });
    }

    private synchronized void getNextFlush() {
        if (!isSending) {
            // The delay is whatever remains of 10000 ms since the last success. For example, a
            // success 4000 ms ago gives 6000 ms, and 10000 ms or more gives 0.
            long time = System.currentTimeMillis() - lastUpdateTime;
            if (time >= 10000) {
                time = 0;
            } else {
                time = 10000 - time;
            }
            checkFuture = checkService.schedule(new Runnable() {
                @Override
                public void run() {
                    tryFlush();
                }
            }, time, TimeUnit.MILLISECONDS);

        }
    }

    public synchronized void flush(SendCallBack sendCallBack) {
        // Replaces any earlier callback and is not cleared afterwards, so it also runs whenever a
        // later round empties the table.
        this.sendCallBack = sendCallBack;
        this.flush = true;
        // While a batch is in flight, the flag alone makes sendFinish continue until the table is
        // empty.
        if (!isSending) {
            if (checkFuture != null) {
                checkFuture.cancel(false);
                checkFuture = null;
            }
            tryFlush();
        }
    }

    private synchronized void tryFlush() {
        if (!isSending) {
            isSending = true;
            // tryCount restarts at 1, so the first attempt of each round has no delay.
            tryCount = 1;
            send(tryCount);
        }
    }


    private void send(final int tryCount) {
        // Retry delay is min(tryCount - 1, 10) squared, in seconds. Attempt 2 waits 1000 ms,
        // attempt 3 waits 4000 ms, and from attempt 11 on the wait stays at 100000 ms.
        scheduledThreadPoolExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Reads the 100 oldest rows again on every attempt; an empty table just ends
                    // the round through sendFinish.
                    EventSqlHelper.EventInfo[] eventInfos = EventSqlHelper.getInstance(mContext).getEventInfo(tableName);
                    try {
                        JSONObject all = new JSONObject();
                        all.put("#ts_s", System.currentTimeMillis());
                        all.put("#sdk_type","Android");
                        all.put("#os", "Android");

                        all.put("#bundle_id",  ParameterClass.AppInfo.app_bd);

                        JSONArray array = new JSONArray();
                        if(eventInfos.length == 0){
                            sendFinish();
                        }else {
                            for (EventSqlHelper.EventInfo info : eventInfos) {

                                JSONObject event = new JSONObject(info.getEventBody());
                                array.put(event);

                            }
                            all.put("data", array);
                            LogHelper.Log(LogHelper.W_LOG, "---------------------EVENT_LOG_START------------------------");
                            LogHelper.Log(LogHelper.W_LOG, all.toString());
                            LogHelper.Log(LogHelper.W_LOG, "----------------------EVENT_LOG_END-------------------------");
                            NetworkInfo networkInfo = networkManager.Post(all, requestUrl);
                            if (networkInfo.type == NetworkInfo.Type.SUCCESS) {
                                EventSender.this.tryCount = 0;
                                // Deletes only the rows that were sent, so events inserted during
                                // the upload stay for the next batch.
                                EventSqlHelper.getInstance(mContext).deleteEvent(tableName, eventInfos);
                                lastUpdateTime = System.currentTimeMillis();
                                JSONObject data = new JSONObject(networkInfo.info);
                                //若没开启心跳 当第一次接收到配置是再开启
                                beatTask.setNextBeatTime(data.getLong("next"));
                                sendFinish();
                            } else {
                                // Any result other than SUCCESS retries the round with the next
                                // attempt number.
                                send(tryCount + 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A single row whose body is not valid JSON causes the whole batch to be
                        // dropped instead of retried.
                        EventSqlHelper.getInstance(mContext).deleteEvent(tableName, eventInfos);
                        sendFinish();
                    }
                }
            }, tryCount <= 1 ? 0 :(long) Math.pow(Math.min(tryCount - 1, 10), 2) * 1000, TimeUnit.MILLISECONDS);
    }

    private synchronized void sendFinish() {
        isSending = false;
        checkFuture = null;
        // Keeps sending while the backlog is 50 or more, or while real-time send is on and rows remain.
        if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) >= 50 || (Tools.getInstance().isEnableRealTimeSend() && EventSqlHelper.getInstance(mContext).allCaseNum(tableName) != 0)) {
            tryFlush();
        } else if (EventSqlHelper.getInstance(mContext).allCaseNum(tableName) != 0) {
            // 刷新完成但还有数据剩余
            if (flush) {
                tryFlush();
            } else {
                getNextFlush();
            }
        } else {
            flush = false;
            // The callback runs only once the table holds no rows.
            if (sendCallBack != null) sendCallBack.finish();
        }
    }


    public interface SendCallBack {
        void finish();
    }
}

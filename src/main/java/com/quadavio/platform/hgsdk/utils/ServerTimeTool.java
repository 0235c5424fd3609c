/*
 * Keeps one shared copy of the server clock. request fetches it on a new thread and, on success,
 * stores the seconds value together with SystemClock.elapsedRealtime() at that moment, under the
 * instance lock. isExpired compares that mark with the current elapsed time, and checkRequestTime
 * and needReloadConfig both rely on it. getServerTime adds the whole seconds elapsed since the
 * mark, so the value keeps advancing between fetches. Before the first success it returns "0".
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's clock, fetched at init and again when the copy is over ten minutes old.
 * getServerTime gives unix seconds: the fetched time plus the time elapsed since the fetch.
 */
public class ServerTimeTool {
    private static final String TAG = "ServerTimeTool";
    /**
     * Milliseconds of elapsedRealtime.
     */
    private static final long MAX_TIME = 600000;

    private long serverTime;
    /**
     * -1 means no fetch has succeeded yet.
     */
    private long lastRequestTime = -1;

    private static class Holder {
        private static final ServerTimeTool INSTANCE = new ServerTimeTool();
    }

    public static ServerTimeTool getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Fetches the time at init; the callback gets 0 on success, else the status or failure code
     * with the server's message.
     */
    public void init(Context context, HGSDKCallback callback) {
        request(callback);
    }

    public void checkRequestTime(Context context, HGSDKCallback callback) {
        checkRequestTime(callback);
    }

    public void checkRequestTime(HGSDKCallback callback) {
        // When the copy is still fresh, the callback gets 0 and "" at once, on the caller's
        // thread, without being posted to the main thread.
        if (isExpired()) {
            request(callback);
        } else if (callback != null) {
            callback.result(0, "");
        }
    }

    /**
     * The config was fetched with the server time at init; it is reloaded once that is stale.
     */
    public boolean needReloadConfig() {
        return isExpired();
    }

    public synchronized String getServerTime() {
        // Example: serverTime 1000 with 125400 ms elapsed gives "1125". Integer division drops the
        // extra 400 ms, and max(0) guards against a negative gap.
        long elapsed = lastRequestTime < 0 ? 0 : Math.max(0, SystemClock.elapsedRealtime() - lastRequestTime);
        return String.valueOf(serverTime + elapsed / 1000);
    }

    private synchronized boolean isExpired() {
        long now = SystemClock.elapsedRealtime();
        // The copy is stale when it was never fetched, when the elapsed clock reads earlier than
        // the mark, or when more than 600000 ms have passed. At exactly 600000 ms it still counts
        // as fresh.
        return lastRequestTime < 0 || now - lastRequestTime < 0 || now - lastRequestTime > MAX_TIME;
    }

    /**
     * NetworkService.Get blocks, so it runs on its own thread; the callback comes on the main
     * thread.
     */
    private void request(final HGSDKCallback callback) {
        // Created on the calling thread but bound to the main looper, so results land on the main
        // thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getServerTimePath();
                NetworkService.getInstance().Get(url, new HGSDKNetworkRequestCallback() {
                    @Override
                    public void Success(String body) {
                        Utils.ResponseData result = Utils.getResponseFromJson(body);
                        // Stays RESPONSE_ERROR when the reply cannot be parsed, when data is
                        // empty, or when serverTime is missing or not a number.
                        int code = SDKConst.SDKCode.RESPONSE_ERROR;
                        String msg = "";
                        // A non-zero server status is passed on with its message, and the stored
                        // time is left unchanged.
                        if (result != null && result.status != 0) {
                            code = result.status;
                            msg = result.msg;
                        } else if (result != null && !TextUtils.isEmpty(result.data)) {
                            try {
                                JSONObject data = new JSONObject(result.data);
                                long fetched = data.getLong("serverTime");
                                // Both fields change under the same lock that getServerTime and
                                // isExpired use, so neither method sees one field updated without
                                // the other.
                                synchronized (ServerTimeTool.this) {
                                    serverTime = fetched;
                                    lastRequestTime = SystemClock.elapsedRealtime();
                                }
                                code = 0;
                            } catch (JSONException e) {
                                ULog.e(TAG, "server time parse failed", e);
                            }
                        }
                        // Every path through Success reaches this single post, whether the value
                        // was stored or not.
                        post(main, callback, code, msg);
                    }

                    @Override
                    public void Failed(int code) {
                        // A transport failure passes the network code on with an empty message and
                        // leaves the stored time as it was.
                        post(main, callback, code, "");
                    }
                });
            }
        }).start();
    }

    private static void post(Handler main, final HGSDKCallback callback, final int code, final String msg) {
        // A null callback is allowed. The fetch still runs and updates the clock, but nothing is
        // reported.
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.result(code, msg);
            }
        });
    }
}

/*
 * Sends the red-dot and popup query for one bulletin type and hands parsed replies to a listener.
 * tryStartRequestTask is the entry point: active requests query at once, push requests wait a
 * random Timer delay, and both are refused while a query or a pending delay is in flight.
 * requestRedDotAndPopup builds the URL from the config's base address, the app code, the type and
 * the target's opted-in parameters. It sends the URL asynchronously with OkHttp and parses the
 * "data" object of the JSON reply into a BulletinInfoResponse. The isRequesting flag is set before
 * sending and cleared on every outcome so the next request can start.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinEventLogManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BulletinRequester {

    /**
     * volatile because it is set on the calling thread and cleared on OkHttp's callback thread.
     */
    private volatile boolean isRequesting = false;
    /**
     * One Timer, and so one background thread, per requester; it runs every delayed push task for
     * this type.
     */
    private Timer mDelayTimer = new Timer();
    /**
     * Non-null only between scheduling a push delay and the start of its run; it is the gate that
     * stops push delays from stacking.
     */
    private volatile TimerTask mDelayTask;
    private int type;
    /**
     * Copied from the request just before sending and used only for the wait_time_ms metric.
     */
    private long requestStartTime;

    private IBulletinInfoRequestListener requestListener;

    public BulletinRequester(int type, IBulletinInfoRequestListener listener) {
        this.type = type;
        this.requestListener = listener;
    }

    /**
     * code and type are always added. Then, for each config target with a matching type, one query
     * parameter is added per recognised name in its paramList; unknown names are ignored. language
     * and server are added only when non-empty, and "language" is sent under the key "lang". If
     * several targets share the type, all their parameters are added.
     */
    private void buildRequestRedDotInfoParams(HttpUrl.Builder urlBuilder) {
        urlBuilder
                .addQueryParameter("code", BulletinConfigManager.getBulletinConfig().appCode)
                .addQueryParameter("type", String.valueOf(type));

        for (BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if (target.type != type) {
                continue;
            }
            for (String param : target.paramList) {
                if ("channel".equals(param)) {
                    urlBuilder.addQueryParameter("channel", String.valueOf(BulletinSdk.channel));
                }
                if ("subChannel".equals(param)) {
                    urlBuilder.addQueryParameter("subChannel", String.valueOf(BulletinSdk.subChannel));
                }
                if ("platform".equals(param)) {
                    urlBuilder.addQueryParameter("platform", "Android");
                }
                if ("language".equals(param) && !TextUtils.isEmpty(BulletinSdk.language)) {
                    urlBuilder.addQueryParameter("lang", BulletinSdk.language);
                }
                if ("server".equals(param) && !TextUtils.isEmpty(BulletinSdk.server)) {
                    urlBuilder.addQueryParameter("server", BulletinSdk.server);
                }
            }
        }
    }

    private void requestRedDotAndPopup() {
        try {
            // Set before anything can throw, so tryStartRequestTask backs off meanwhile; each
            // failure path below resets it.
            this.isRequesting = true;
            HashMap<String, Object> map = new HashMap<>();
            // For example, a request created at 10000 ms and sent at 12500 ms logs 2500.
            map.put("wait_time_ms", (System.currentTimeMillis() - requestStartTime));
            BulletinEventLogManager.track("reddot_status_query_start", BulletinConfigManager.transType2TypeName(type), map);
            // HttpUrl.parse returns null for a malformed address, so newBuilder then throws and
            // the outer catch resets the flag.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(BulletinConfigManager.getRequestBulletinInfoUrl()).newBuilder();
            buildRequestRedDotInfoParams(urlBuilder);
            ULog.d("requestRedDotAndPopup: " + urlBuilder.build().toString());

            // A new client is built for each query, with 10-second connect, read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request request = new Request.Builder().url(urlBuilder.build()).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isRequesting = false;
                    ULog.e("requestRedDotAndPopup onFailure: " + ThrowableExt.stackTraceToString(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Cleared before the body is read, so a slow or failing parse does not block
                    // the next request.
                    isRequesting = false;
                    if (response.body() != null) {
                        String resp = response.body().string();
                        ULog.d("requestRedDotAndPopup " + type + " response: " + resp);
                        try {
                            JSONObject json = new JSONObject(resp);
                            // The reply must be a JSON object holding a "data" object; anything
                            // else throws into the catch below, and the listener is not called.
                            BulletinInfoResponse infoResponse = BulletinInfoResponse.parse(json.getJSONObject("data"));
                            if (infoResponse != null && requestListener != null) {
                                requestListener.onServerResponse(infoResponse);
                            }
                        } catch (Exception e) {
                            ULog.e("requestRedDotAndPopup parse data exception: " + ThrowableExt.stackTraceToString(e));
                        }
                    } else {
                        ULog.e("requestRedDotAndPopup response.body() is null!");
                    }
                }
            });
        } catch (Exception e) {
            isRequesting = false;
            ULog.e("requestRedDotAndPopup exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Push requests are dropped, not queued, while a delay is pending or a query runs; active
     * requests are dropped only while a query runs. Nothing here retries a dropped request.
     */
    public void tryStartRequestTask(BulletinRequestManager.BulletinRedDotRequest request, boolean isPush) {
        if (isPush && mDelayTask != null) {
            ULog.i("delay time task is running, wait");
            return;
        }
        if (this.isRequesting) {
            ULog.i("request is running, wait");
            return;
        }
        // Active requests query on the calling thread, which is the ThreadUtils worker thread; the
        // HTTP call itself is asynchronous.
        if (!isPush) {
            this.requestStartTime = request.startRequestTime;
            requestRedDotAndPopup();
        } else {
            // The delay is uniform over 1000..maxDelay ms inclusive, because the bound of nextLong
            // is exclusive. A config of 5000 gives 1000 to 5000; any configured value under 1000
            // is raised, so the delay is exactly 1000 ms.
            long maxDelay = Math.max(1000, BulletinConfigManager.getBulletinConfig().notificationMaxDelayMs);
            long nextLong = new Random().nextLong(1000, maxDelay + 1);
            ULog.d("request delay " + nextLong);
            this.mDelayTask = new TimerTask() {
                @Override
                public void run() {
                    // Cleared first, so a push that arrives while this task runs can schedule a
                    // new delay.
                    mDelayTask = null;
                    // A bulletin may have opened during the delay; the request is then parked and
                    // replayed later as active.
                    if (BulletinRequestManager.getInstance().checkBulletinOpen(request)) {
                        return;
                    }
                    if (isRequesting) {
                        ULog.i("request is running, wait");
                        return;
                    }
                    requestStartTime = request.startRequestTime;
                    requestRedDotAndPopup();
                }
            };
            mDelayTimer.schedule(mDelayTask, nextLong);
        }
    }

    public interface IBulletinInfoRequestListener {
        void onServerResponse(BulletinInfoResponse response);
    }

}

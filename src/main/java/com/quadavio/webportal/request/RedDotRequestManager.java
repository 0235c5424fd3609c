/*
 * Queries a target's red dot state over HTTP and answers through IRedDotStateCallback with a
 * status code and a dot flag. The target's config supplies the URL and the query parameters to
 * add. A per-target in-flight set rejects a second query until the first one ends, and each path
 * that ends a request removes the target again. Early rejections answer on the caller's thread,
 * while network results answer on OkHttp's callback thread.
 */
package com.quadavio.webportal.request;

import android.text.TextUtils;

import com.quadavio.webportal.WebPortalConfigManager;
import com.quadavio.webportal.WebPortalConstants;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webportal.bean.WebPortalRedDotState;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONObject;

public class RedDotRequestManager {
    /**
     * Names of targets with a request in flight. It is guarded by synchronizing on the set itself,
     * because the removals run on OkHttp threads.
     */
    private static HashSet<String> requestingSet = new HashSet<>();

    /**
     * Adds only the parameters the target lists, in list order. Example: ["platform","language"]
     * with language "en" gives platform=Android&lang=en. Unknown names are skipped, and language
     * and server are left out when empty. u8_token is added whenever a token is set, whatever the
     * list says.
     */
    private static void buildRequestRedDotInfoParams(HttpUrl.Builder httpBuilder, WebPortalTarget target) {
        for (String param : target.paramList) {
            if ("channel".equals(param)) {
                httpBuilder.addQueryParameter("channel", String.valueOf(WebPortalSdk.channel));
            }
            if ("subChannel".equals(param)) {
                httpBuilder.addQueryParameter("subChannel", String.valueOf(WebPortalSdk.subChannel));
            }
            if ("platform".equals(param)) {
                httpBuilder.addQueryParameter("platform", "Android");
            }
            if ("language".equals(param)) {
                if (!TextUtils.isEmpty(WebPortalSdk.language)) {
                    httpBuilder.addQueryParameter("lang", WebPortalSdk.language);
                }
            }
            if ("server".equals(param)) {
                if (!TextUtils.isEmpty(WebPortalSdk.server)) {
                    httpBuilder.addQueryParameter("server", WebPortalSdk.server);
                }
            }
        }
        if (!TextUtils.isEmpty(WebPortalSdk.token)) {
            httpBuilder.addQueryParameter("u8_token", WebPortalSdk.token);
        }
    }

    public static void requestRedDotState(String target, IRedDotStateCallback callback) {
        WebPortalTarget targetConfig = WebPortalConfigManager.getTargetConfig(target);
        if (targetConfig == null) {
            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.CONFIG_READ_ERROR, false));
            return;
        }

        if (targetConfig.redDotUrl == null || targetConfig.redDotUrl.isEmpty()) {
            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.NOT_SUPPORT, false));
            return;
        }

        // a request for this target is still in flight
        boolean inFlight;
        // Check and add happen in one synchronized block, so two threads asking for the same
        // target cannot both start a request.
        synchronized (requestingSet) {
            inFlight = requestingSet.contains(target);
            if (!inFlight) {
                requestingSet.add(target);
            }
        }
        if (inFlight) {
            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.REQUESTING, false));
            return;
        }

        try {
            // HttpUrl.parse returns null for an invalid URL. The exception that follows reaches
            // the catch below, which clears the in-flight mark and reports NET_ERROR.
            HttpUrl.Builder builder = HttpUrl.parse(targetConfig.redDotUrl).newBuilder();
            buildRequestRedDotInfoParams(builder, targetConfig);
            ULog.d("[queryRedDotState] request start: " + builder.toString());
            NetWorkService.getInstance().get(builder.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ULog.e("[queryRedDotState] onFailure: " + e.getMessage());
                    // The mark is cleared before onResult runs, so a caller can query again from
                    // inside its callback.
                    synchronized (requestingSet) { requestingSet.remove(target); }
                    callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.NET_ERROR, false));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    synchronized (requestingSet) { requestingSet.remove(target); }
                    // Expects a body like {"data": {"redDot": true}}. Non-JSON text or a missing
                    // key is reported as NET_ERROR, the same code as a transport failure.
                    if (response.body() != null) {
                        try {
                            String bodyStr = response.body().string();
                            ULog.d("[queryRedDotState] response: " + bodyStr);
                            JSONObject responseJson = new JSONObject(bodyStr);
                            boolean redDot = responseJson.getJSONObject("data").getBoolean("redDot");
                            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.SUCCESS, redDot));
                        } catch (Exception e) {
                            ULog.e("[queryRedDotState] parse data exception: " + ThrowableExt.stackTraceToString(e));
                            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.NET_ERROR, false));
                        }
                    } else {
                        ULog.e("[queryRedDotState] response.body() is null!");
                        callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.NET_ERROR, false));
                    }
                }
            });
        } catch (Exception e) {
            ULog.e("[queryRedDotState] request exception: " + ThrowableExt.stackTraceToString(e));
            // The mark has to be cleared here because no OkHttp callback follows a request that
            // failed to start.
            synchronized (requestingSet) { requestingSet.remove(target); }
            callback.onResult(new WebPortalRedDotState(WebPortalConstants.RequestRedDotStateErrorCode.NET_ERROR, false));
        }
    }

    /**
     * onResult can run on the calling thread or on an OkHttp thread, depending on where the
     * request ended.
     */
    public interface IRedDotStateCallback {
        void onResult(WebPortalRedDotState state);
    }
}

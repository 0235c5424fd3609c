/*
 * Runs asynchronous GET and JSON POST requests through one lazily built OkHttp client held by a
 * process-wide instance. Each call enqueues the request and reports the result through a
 * RequestCallback from OkHttp's worker thread, not the caller's. GET logs its masked URL, status
 * and a size-capped body; POST reports every failure as -1.
 */
package com.quadavio.platform.hguseragreement.common.http;

import android.text.TextUtils;

import com.quadavio.platform.hguseragreement.common.LogHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class NetworkService {

    private static final String LOG_TAG = "[NetworkService GET]";
    private static MediaType JSON = MediaType.parse("application/json");

    private static void logResponseBody(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            LogHelper.Log(1, LOG_TAG + " response body is empty");
            return;
        }
        // Bodies up to 2048 characters are logged whole; longer ones log the first 2048 and the
        // last 512, e.g. a 3000-character body logs offsets 0 to 2047 and 2488 to 2999.
        int maxLength = 2048;
        if (responseBody.length() <= maxLength) {
            LogHelper.Log(0, LOG_TAG + " response body=" + responseBody);
            return;
        }
        LogHelper.Log(0, LOG_TAG + " response body(head)=" + responseBody.substring(0, maxLength));
        LogHelper.Log(0, LOG_TAG + " response body(tail)=" + responseBody.substring(responseBody.length() - 512));
    }

    private static String maskUrlForLog(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Hides the value of any code or token query parameter, e.g. ?code=abc&x=1 becomes
        // ?code=***&x=1; other parameters stay visible.
        return url.replaceAll("([?&](?:code|token)=)[^&]*", "$1***");
    }

    /**
     * Returns the single eagerly created instance from the field at the end of the class.
     */
    public static synchronized NetworkService getInstance() {
        return s_instance;
    }

    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
    private OkHttpClient okHttpClient;

    public void Get(String url, final RequestCallback requestCallback) {
        // The client is built on the first Get or Post and then reused, with 10-second read, write
        // and connect timeouts and the logging interceptor.
        if(okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor( loggingInterceptor )
                    .build();
        }

        LogHelper.Log(0, LOG_TAG + " start url=" + maskUrlForLog(url));

        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.Log(2, LOG_TAG + " network failure url=" + maskUrlForLog(url) + ", error=" + e.getMessage());
                // -1 marks a transport failure where no HTTP status exists.
                requestCallback.failed(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int httpCode = response.code();
                // The body can be read only once, so it is captured here and the same string is
                // logged and handed to the callback; it may be null.
                String responseBody = response.body() != null ? response.body().string() : null;
                LogHelper.Log(0, LOG_TAG + " httpCode=" + httpCode
                        + ", message=" + response.message()
                        + ", bodyLength=" + (responseBody != null ? responseBody.length() : "null"));
                logResponseBody(responseBody);
                if (response.isSuccessful()) {
                    requestCallback.success(responseBody);
                } else {
                    LogHelper.Log(2, LOG_TAG + " http error url=" + maskUrlForLog(url) + ", httpCode=" + httpCode
                            + ", message=" + response.message());
                    // Non-2xx responses pass the real HTTP status, which callers can tell apart
                    // from the -1 transport failure.
                    requestCallback.failed(httpCode);
                }
            }
        });
    }

    public void Post(String url, JSONObject args, final RequestCallback requestCallback) {
        if(okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor( loggingInterceptor )
                    .build();
        }

        // args must be non-null, since its toString() forms the JSON body.
        RequestBody requestBody = RequestBody.create(JSON, args.toString());
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue( new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestCallback.failed(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    requestCallback.success(response.body().string());
                } else {
                    // The body is not read on this path, so the response is closed explicitly;
                    // HTTP errors here report -1, the same code as a transport failure.
                    response.close();
                    requestCallback.failed(-1);
                }
            }
        });
    }

    private static NetworkService s_instance = new NetworkService();
}

/*
 * Sends JSON payloads over HTTP through one OkHttp client held in a static field and shared by
 * every instance. init must run before Post: it builds the client once with 30-second timeouts,
 * connection retry and full-body logging through HttpLogger. Post compresses the JSON, posts it
 * synchronously and folds the outcome into a NetworkInfo. Its type tells success, a non-2xx reply
 * or a local error, and its info holds the response body text.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

import org.json.JSONObject;

class NetworkManager {

    private static OkHttpClient okHttpClient;
    private static MediaType JSON = MediaType.parse("application/json");
    private static MediaType GZIP = MediaType.parse("gzip");

    /**
     * Builds the client only while the static field is null, so repeated calls keep the first
     * client and its settings.
     */
    void init() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClient = new OkHttpClient().newBuilder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor).retryOnConnectionFailure(true)
                    .build();
        }

    }

    /**
     * Blocks the calling thread in execute until a reply arrives or the request fails.
     */
    NetworkInfo Post(final JSONObject json, String url) {
        NetworkInfo netWorkInfo = new NetworkInfo();
        netWorkInfo.info = "";

        // Without init there is no client, so the call reports HTTP_REQUEST_ERROR with empty info
        // instead of throwing.
        if (okHttpClient == null) {
            LogHelper.Log(LogHelper.E_LOG, "HttpRequest need be initialization");
            netWorkInfo.type = NetworkInfo.Type.HTTP_REQUEST_ERROR;
        } else {
            try {
                // gzip压缩传输
                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return JSON;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        OutputStream outputStream = sink.outputStream();
                        // Compression runs here, when OkHttp writes the body. A null result from
                        // compress sends an empty body rather than failing, and only the
                        // content-encoding header marks the bytes as compressed.
                        byte[] data = Utils.compress(json.toString());
                        data = (data == null) ? new byte[0] : data;
                        outputStream.write(data);
                    }
                };

                Request request = new Request.Builder()
                        .addHeader("content-encoding", "gzip")
                        .url(url)
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    netWorkInfo.type = NetworkInfo.Type.SUCCESS;
                } else {
                    netWorkInfo.type = NetworkInfo.Type.HTTP_REQUEST_FAILED;
                }

                // info keeps the server's body on failure as well as on success, so error replies
                // can be inspected. It stays empty when there is no body.
                if (response.body() != null) {
                    netWorkInfo.info = response.body().string();
                }
            } catch (IOException e) {
                LogHelper.Log(LogHelper.W_LOG, e.toString());
                netWorkInfo.type = NetworkInfo.Type.HTTP_REQUEST_ERROR;

            }
        }

        return netWorkInfo;
    }
}

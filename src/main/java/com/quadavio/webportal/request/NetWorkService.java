/*
 * Holds one shared OkHttp client, created lazily through a holder class and built by init with 5
 * second read, write and connect timeouts and connection retry on. get sends an asynchronous GET
 * with that client.
 */
package com.quadavio.webportal.request;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetWorkService {

    private OkHttpClient mOkHttpClient;

    private NetWorkService() {
    }

    public static NetWorkService getInstance() {
        return NetWorkService.Holder.INSTANCE;
    }

    private static class Holder {
        private static final NetWorkService INSTANCE = new NetWorkService();
    }

    public void init(){
        // Later init calls keep the first client.
        if(mOkHttpClient == null){
            this.mOkHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true).build();
        }
    }

    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        // Before init has run, the request is dropped and callback is never called.
        if (mOkHttpClient != null) {
            mOkHttpClient.newCall(request).enqueue(callback);
        }
    }
}

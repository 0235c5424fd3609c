package com.quadavio.platform.hgsdk.http;

import com.quadavio.platform.hgsdk.utils.log.ULog;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    /**
     * Forwards each OkHttp log line to ULog.
     */
    @Override
    public void log(String message) {
        ULog.d("NetworkService", message);
    }
}

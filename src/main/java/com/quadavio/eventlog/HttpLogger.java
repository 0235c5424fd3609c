/*
 * Forwards every message from OkHttp's HTTP logging interceptor to LogHelper at the D_LOG level.
 */
package com.quadavio.eventlog;

import com.quadavio.eventlog.utils.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    public HttpLogger() {

    }
    @Override
    public void log(String message) {
        LogHelper.Log(LogHelper.D_LOG, message);

    }
}

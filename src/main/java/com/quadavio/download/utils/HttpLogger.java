/*
 * Forwards each OkHttp logging line to LogHelper at debug level 0.
 */
package com.quadavio.download.utils;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        LogHelper.Log(0, message);
    }
}

/*
 * Passes each line from OkHttp's logging interceptor to LogHelper at debug level, so HTTP logs
 * follow its print switch.
 */
package com.quadavio.platform.hguseragreement.common.http;

import com.quadavio.platform.hguseragreement.common.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        LogHelper.Log(0, message);
    }
}

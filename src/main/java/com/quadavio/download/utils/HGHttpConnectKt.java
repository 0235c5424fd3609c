/*
 * Builds one OkHttpClient per instance and hands it out through getOkHttpClient. Each instance
 * gets its own dispatcher, connection pool and logging interceptor, whose output goes through
 * HttpLogger to LogHelper.
 */
package com.quadavio.download.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

public class HGHttpConnectKt {

    /**
     * 最大请求的数量 Int
     */
    private int MAX_REQUEST_INT = 20;

    /**
     * 最大的请求 配置类
     */
    private Dispatcher dispatcher;

    /**
     * okHttpClient
     */
    private OkHttpClient okHttpClient;

    /**
     * 日志拦截器
     */
    private HttpLoggingInterceptor httpLoggingInterceptor;

    /**
     * 构造初始化
     */
    public HGHttpConnectKt() {
        if (okHttpClient == null) {
            dispatcher = new Dispatcher();
            // Both limits are 20, so one host may take every concurrent slot; further asynchronous
            // calls wait in the dispatcher's queue.
            dispatcher.setMaxRequestsPerHost(MAX_REQUEST_INT);
            dispatcher.setMaxRequests(MAX_REQUEST_INT);

            List<Protocol> list = new LinkedList<>();
            // OkHttp requires HTTP/1.1 in this list; HTTP/2 is used when the server negotiates it.
            list.add(Protocol.HTTP_2);
            list.add(Protocol.HTTP_1_1);

            httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());

            // Reads and writes may stall up to 60 minutes during long transfers, while connecting
            // gives up after 10 seconds; the pool keeps up to 32 idle connections for 10 minutes.
            okHttpClient = new OkHttpClient().newBuilder()
                    .dispatcher(dispatcher)// 单独配置dispatcher的并行数量
                    .connectTimeout(10, TimeUnit.SECONDS)      // 连接超时设置
                    .writeTimeout(60, TimeUnit.MINUTES)        // 写入超时连接
                    .readTimeout(60, TimeUnit.MINUTES)         // 读取的超时设置
                    .connectionPool(new ConnectionPool(32, 10, TimeUnit.MINUTES))
                    .protocols(list)                           // 支持http2和http1.1
                    .retryOnConnectionFailure(true)            // 连接失败时重试
                    .addInterceptor(httpLoggingInterceptor)    // 日志拦截器
                    .build();
        }
    }

    /**
     * 获取okHttpClient
     *
     * @return okHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}

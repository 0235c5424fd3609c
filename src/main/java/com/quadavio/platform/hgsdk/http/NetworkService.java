/*
 * Sends HTTP GET and POST requests through one shared OkHttp client and reports each outcome
 * either as an Android Handler message or as an integer-coded callback. The Handler overloads
 * enqueue the call and report from OkHttp's worker thread. Before reporting, they record the HTTP
 * status and the body's msg and status fields with EventLogManager. The callback overloads block
 * the calling thread with execute() and skip that recording. All four build requests through
 * getRequestBuilder, so each carries the same device headers, and each maps transport exceptions
 * to SDKConst.SDKCode values in the same order. cancel() stops every queued or running call on the
 * shared client.
 */
package com.quadavio.platform.hgsdk.http;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
    /**
     * Shared by all four request methods and by cancel(). The static block builds it with
     * 10-second read, write and connect timeouts, so a stalled phase ends in
     * SocketTimeoutException after about ten seconds.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Media type for POST bodies, which are always the JSONObject's toString() text.
     */
    private static MediaType JSON = MediaType.parse("application/json");

    /**
     * Created eagerly during class initialization, which the JVM runs once, so getInstance can
     * return it without locking.
     */
    private static volatile NetworkService s_instance = new NetworkService();

    private static String TAG = "NetworkService";

    /**
     * Used only by init when that method has to build a client; the static block creates its own
     * separate interceptor.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());

    static {
        // Runs once at class load, before any instance method can run, so okHttpClient is already
        // set when the request methods use it. With retryOnConnectionFailure, OkHttp may retry
        // some connection failures itself, so the failure paths only see what is left after those
        // attempts.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLogger()))
                .retryOnConnectionFailure(true)
                .build();
    }

    public static NetworkService getInstance() {
        return s_instance;
    }

    /**
     * Percent-encodes a header value so it stays within plain ASCII; URLEncoder turns spaces into
     * '+', so a model "Pixel 7" is sent as "Pixel+7", while "4.0" and "1" come through unchanged.
     */
    private String encodeWithUTF8(String str) {
        String result;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available to the JVM, but if encoding still fails, the raw value is
            // sent instead of dropping the header.
            ULog.e("NetworkService requestHeaderParams encode",e);
            result = str;
        }
        return result;
    }

    /**
     * Logs under TAG with the throwable; only the blocking Post calls it, for its fallback
     * IOException branch.
     */
    private void error(String message, Throwable e) {
        ULog.e(TAG, message, e);
    }

    private void log(String message) {
        ULog.i(TAG, message);
    }

    /**
     * Sends obj as a JSON POST without blocking. The Handler later receives exactly one Message
     * from either onFailure or onResponse, and that Message is sent from OkHttp's dispatcher
     * thread onto the Handler's own looper.
     */
    public void Post(JSONObject obj, String url, final Handler handler) {
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = getRequestBuilder(url)
                .post(body)
                .build();

        // enqueue returns at once; the dispatcher runs the call on a background thread and then
        // invokes exactly one of the two callbacks below.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure messages always carry what = REQUEST_NETWORK_ERROR, with the specific
                // SDK code in obj as a String, so a handler can tell them apart from HTTP results
                // by what alone.
                Message msg = new Message();
                msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                // The order matters because SocketTimeoutException is an InterruptedIOException
                // and ConnectException is a SocketException. Testing the narrower types first
                // means a timeout reports TIME_OUT rather than INTERRUPTED_IO_ERROR.
                if (e instanceof SocketTimeoutException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                } else if (e instanceof SSLHandshakeException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                } else if (e instanceof UnknownHostException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                } else if (e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                } else if (e instanceof FileNotFoundException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                } else {
                    // Any IOException not matched above is reported as the string "1".
                    msg.obj = String.valueOf(1);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    Message msg = new Message();
                    // 埋点数据加上接口错误码
                    EventLogManager.getInstance().putApiProperty("hg_s_code", response.code());
                    if (response.body() != null) {
                        // string() reads the whole body into memory and closes it. An IOException
                        // while reading jumps to the catch chain below, so a connection dropped
                        // mid-body is reported as a network error rather than as an HTTP result.
                        String body = response.body().string();
                        try {
                            // The body is parsed only to fill the analytics fields. A body that is
                            // not JSON throws here and is ignored, so it is still forwarded, and
                            // optString supplies an empty string when msg or status is absent.
                            JSONObject bodyObj = new JSONObject(body);
                            // 埋点数据加上接口返回错误信息
                            EventLogManager.getInstance().putApiProperty("hg_s_msg", bodyObj.optString("msg"));
                            // 埋点数据加上接口返回状态码
                            EventLogManager.getInstance().putApiProperty("hg_s_status", bodyObj.optString("status"));
                        } catch (Throwable e) {
                        }
                        // what is 0 for any 2xx status and the raw HTTP status otherwise. For
                        // example, a 404 gives what = 404 while obj still carries the body, so
                        // error payloads reach the handler.
                        if (response.isSuccessful()) {
                            msg.what = 0;
                        } else {
                            msg.what = response.code();
                        }
                        //封装 url 和 body 回传
                        try {
                            // The result is wrapped as a JSON string holding both the request url
                            // and the raw body text, so the handler can tell which request the
                            // body belongs to.
                            JSONObject genericFilter = new JSONObject();
                            genericFilter.put("url", url);
                            genericFilter.put("body", body);
                            msg.obj = genericFilter.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // In this branch obj is the Integer 1, not a String, so handlers must
                            // check the type of obj before casting.
                            msg.what = 1;
                            msg.obj = 1;
                        }
                    } else {
                        // When there is no body, obj holds the HTTP status as an Integer while
                        // what is 1.
                        msg.what = 1;
                        msg.obj = response.code();
                    }
                    handler.sendMessage(msg);

                } catch (SSLHandshakeException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                    handler.sendMessage(msg);
                } catch (UnknownHostException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                    handler.sendMessage(msg);
                } catch (EOFException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                    handler.sendMessage(msg);
                } catch (ProtocolException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                    handler.sendMessage(msg);
                } catch (SSLPeerUnverifiedException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectionShutdownException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                    handler.sendMessage(msg);
                } catch (StreamResetException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                    handler.sendMessage(msg);
                } catch (InterruptedIOException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(1);
                    handler.sendMessage(msg);
                    // As the last clause, this catches every remaining IOException; it reports "1"
                    // and prints the stack trace.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works the same way as the Handler-based Post, but without a request body. On a response, obj
     * is the raw body text rather than a JSON wrapper that includes the url.
     */
    public void Get(String url, final Handler handler) {
        Request request = getRequestBuilder(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                if (e instanceof SocketTimeoutException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                } else if (e instanceof SSLHandshakeException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                } else if (e instanceof UnknownHostException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                } else if (e instanceof EOFException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                } else if (e instanceof ProtocolException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                } else if (e instanceof ConnectException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                } else if (e instanceof SSLPeerUnverifiedException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                } else if (e instanceof SocketException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                } else if (e instanceof FileNotFoundException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                } else if (e instanceof ConnectionShutdownException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                } else if (e instanceof StreamResetException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                } else if (e instanceof InterruptedIOException) {
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                } else {
                    msg.obj = String.valueOf(1);
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    Message msg = new Message();
                    // Records the same analytics fields as Post: the HTTP status, and the msg and
                    // status fields when the body parses as JSON.
                    EventLogManager.getInstance().putApiProperty("hg_s_code", response.code());
                    if (response.body() != null) {
                        String body = response.body().string();
                        try {
                            JSONObject bodyObj = new JSONObject(body);
                            EventLogManager.getInstance().putApiProperty("hg_s_msg", bodyObj.optString("msg"));
                            EventLogManager.getInstance().putApiProperty("hg_s_status", bodyObj.optString("status"));
                        } catch (Throwable e) {
                        }
                        if (response.isSuccessful()) {
                            msg.what = 0;
                        } else {
                            msg.what = response.code();
                        }
                        // The unwrapped body is passed along for both success and error statuses,
                        // with what telling them apart as in Post.
                        msg.obj = body;
                    } else {
                        msg.what = 1;
                        msg.obj = response.code();
                    }
                    handler.sendMessage(msg);

                } catch (SSLHandshakeException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketTimeoutException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.TIME_OUT);
                    handler.sendMessage(msg);
                } catch (UnknownHostException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.NETWORK_ERROR);
                    handler.sendMessage(msg);
                } catch (EOFException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.EOF_ERROR);
                    handler.sendMessage(msg);
                } catch (ProtocolException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.PROTOCOL_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECT_ERROR);
                    handler.sendMessage(msg);
                } catch (SSLPeerUnverifiedException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
                    handler.sendMessage(msg);
                } catch (SocketException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.SOCKET_ERROR);
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
                    handler.sendMessage(msg);
                } catch (ConnectionShutdownException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
                    handler.sendMessage(msg);
                } catch (StreamResetException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.STREAM_RESET_ERROR);
                    handler.sendMessage(msg);
                } catch (InterruptedIOException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Message msg = new Message();
                    msg.what = SDKConst.SDKCode.REQUEST_NETWORK_ERROR;
                    msg.obj = String.valueOf(1);
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every request gets the same five headers. All except X-DeviceId pass through encodeWithUTF8;
     * the device id is added exactly as DevicesUtils returns it.
     */
    private Request.Builder getRequestBuilder(String url) {
        return new Request.Builder()
                .url(url)
                .addHeader("X-Captcha-Version", encodeWithUTF8("4.0"))
                .addHeader("X-DeviceModel", encodeWithUTF8(Build.MODEL))
                .addHeader("X-DeviceType", encodeWithUTF8("1"))
                .addHeader("X-OSVer", encodeWithUTF8(Build.VERSION.RELEASE))
                .addHeader("X-DeviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache());
    }

    /**
     * Blocking GET that calls back on the caller's thread. It reports the body through Success,
     * and an HTTP status or SDK code through Failed. Unlike the Handler overload, it records no
     * analytics.
     */
    public void Get(String url, HGSDKNetworkRequestCallback networkRequestCallback) {
        OkHttpClient okHttpClientGet = okHttpClient;
        try {
            Request request = getRequestBuilder(url)
                    .get()
                    .build();

            // execute() blocks until response headers arrive or a timeout fires, so this must run
            // off Android's main thread.
            Response response = okHttpClientGet.newCall(request).execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // string() reads the body and closes the response, so no separate close is
                    // needed on this path.
                    networkRequestCallback.Success(response.body().string());
                } else {
                    // A 2xx response with no body is reported as Failed(200), so callers cannot
                    // use 200 alone to tell it apart from a normal status.
                    networkRequestCallback.Failed(200);
                }
            } else {
                // Closing releases the connection before reporting; the status code is still
                // readable afterwards because it does not depend on the body.
                response.close();
                networkRequestCallback.Failed(response.code());
            }
        } catch (SSLHandshakeException e) {
            // Same order and codes as the Handler paths, with the narrower types caught first.
            networkRequestCallback.Failed(SDKConst.SDKCode.SSL_ERROR);
        } catch (SocketTimeoutException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.TIME_OUT);
        } catch (UnknownHostException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.NETWORK_ERROR);
        } catch (EOFException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.EOF_ERROR);
        } catch (ProtocolException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.PROTOCOL_ERROR);
        } catch (ConnectException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.CONNECT_ERROR);
        } catch (SSLPeerUnverifiedException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
        } catch (SocketException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.SOCKET_ERROR);
        } catch (FileNotFoundException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
        } catch (ConnectionShutdownException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
        } catch (StreamResetException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.STREAM_RESET_ERROR);
        } catch (InterruptedIOException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
        } catch (IOException e) {
            // Any other IOException reports 1 without logging it.
            networkRequestCallback.Failed(1);
        }
    }

    /**
     * Blocking counterpart of the Handler-based Post, with the same reporting rules as the
     * blocking Get above.
     */
    public void Post(JSONObject obj, String url, HGSDKNetworkRequestCallback networkRequestCallback) {

        OkHttpClient okHttpClientPost = okHttpClient;
        RequestBody body;
        try {
            // obj must be non-null; a NullPointerException from toString() is not caught by the
            // IOException clauses below and would reach the caller.
            body = RequestBody.create(JSON, obj.toString());

            Request request = getRequestBuilder(url)
                    .post(body)
                    .build();

            Response response = okHttpClientPost.newCall(request).execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    networkRequestCallback.Success(response.body().string());
                } else {
                    networkRequestCallback.Failed(200);
                }
            } else {
                response.close();
                networkRequestCallback.Failed(response.code());
            }
        } catch (SSLHandshakeException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.SSL_ERROR);
        } catch (SocketTimeoutException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.TIME_OUT);
        } catch (UnknownHostException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.NETWORK_ERROR);
        } catch (EOFException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.EOF_ERROR);
        } catch (ProtocolException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.PROTOCOL_ERROR);
        } catch (ConnectException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.CONNECT_ERROR);
        } catch (SSLPeerUnverifiedException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.SSL_PEER_UNVERIFIED_ERROR);
        } catch (SocketException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.SOCKET_ERROR);
        } catch (FileNotFoundException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.FILE_NOT_FOUND_ERROR);
        } catch (ConnectionShutdownException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.CONNECTION_SHUTDOWN_ERROR);
        } catch (StreamResetException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.STREAM_RESET_ERROR);
        } catch (InterruptedIOException e) {
            networkRequestCallback.Failed(SDKConst.SDKCode.INTERRUPTED_IO_ERROR);
        } catch (IOException e) {
            // Unlike the blocking Get, this branch logs the exception before reporting 1.
            error("okHttpClientPost.newCall(request).execute() IOException", e);
            networkRequestCallback.Failed(1);
        }
    }

    /**
     * Builds a client only when none exists, using the instance loggingInterceptor; an existing
     * client is left as it is.
     */
    public void init() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    /**
     * 取消http 请求
     */
    public void cancel() {
        // The client is shared, so this cancels requests started by every caller of this class.
        // Cancelled calls then fail through the same exception paths as other I/O errors. Queued
        // calls are cancelled first, so any that start as running calls finish have already been
        // cancelled.
        if (okHttpClient != null) {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                call.cancel();
            }
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }
}

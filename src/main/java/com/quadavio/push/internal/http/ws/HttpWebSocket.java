/*
 * Wraps an OkHttp WebSocket to the SDK's remote URL, tracks its connection state and forwards its
 * events to a WebSocketResponseCallback. connect calls createWebSocket unless a connection is
 * already under way. The listener runs on OkHttp's threads and posts state changes and most
 * callbacks to mMainHandler, so mSocketState and mSocketId are mostly written on that handler's
 * thread. Incoming text is parsed into a WebSocketResult and routed by type. close fails the
 * socket on a background thread, which comes back through onFailure; release clears the callback
 * first, so that failure reaches no caller.
 */
package com.quadavio.push.internal.http.ws;

import android.os.Handler;
import android.text.TextUtils;

import com.quadavio.push.app.SDKUrl;
import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.nativebridge.utils.ThreadExecutor;
import com.quadavio.nativebridge.utils.ULog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import okio.ByteString;

/**
 * websocket创建，收发消息，以及socket状态的管理和修改。
 */

public class HttpWebSocket {
    private static final String TAG = "HttpWebSocket";
    /**
     * Passed to callTimeout in seconds, so 100 here means 100 seconds.
     */
    private static final long WEBSOCKET_CALL_TIMEOUT = 100;
    private String mSocketId = "";
    private String mTraceId = "";
    /**
     * Starts as STATE_NONE and changes only through setState.
     */
    private WebSocketState mSocketState = WebSocketState.STATE_NONE;

    private OkHttpClient mHttpClient;
    private Request mRequest;
    private WebSocket mWebSocket;
    private HttpWebSocketListener mWebSocketListener;
    private WebSocketResponseCallback mResponseCallback;
    private Handler mMainHandler;

    public HttpWebSocket(Handler mainHandler, WebSocketResponseCallback responseCallback) {
        this.mMainHandler = mainHandler;
        this.mResponseCallback = responseCallback;
    }

    /**
     * Each call builds a new client and request and overwrites mWebSocket and mWebSocketListener.
     * It moves the state to CREATED and then CONNECTING within the same call.
     */
    private void createWebSocket() {
        ULog.i(TAG, "createWebSocket():remoteUrl:" + SDKUrl.getInstance().getRemoteUrl());
        mHttpClient = new OkHttpClient.Builder()
                .callTimeout(WEBSOCKET_CALL_TIMEOUT, TimeUnit.SECONDS)
                .build();
        mRequest = new Request.Builder()
                .url(SDKUrl.getInstance().getRemoteUrl())
                .build();
        setState(WebSocketState.STATE_CREATED);
        if (mHttpClient != null && mRequest != null) {
            mWebSocketListener = new HttpWebSocketListener();
            mWebSocket = mHttpClient.newWebSocket(mRequest, mWebSocketListener);
            setState(WebSocketState.STATE_CONNECTING);
        }
        if (mHttpClient != null) {
            // The shutdown comes after newWebSocket has already handed its handshake to this
            // executor. A later connect builds a new client.
            mHttpClient.dispatcher().executorService().shutdown();
        }
    }

    /**
     * These methods run on OkHttp's threads. Anything that touches state or the callback is posted
     * to mMainHandler.
     */
    private class HttpWebSocketListener extends WebSocketListener {
        @Override
        public void onClosed(WebSocket webSocket, int code, final String reason) {
            ULog.i(TAG, "onClosed()");
            super.onClosed(webSocket, code, reason);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(WebSocketState.STATE_DISCONNECTED);
                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketClosed(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            ULog.i(TAG, "onClosing()");
            super.onClosing(webSocket, code, reason);
            // Answers the peer's close with the normal code 1000 so the close can complete. Only
            // the state changes here; the callback gets onSocketClosed later, from onClosed.
            webSocket.close(1000, null);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(WebSocketState.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable throwable, final Response response) {
            super.onFailure(webSocket, throwable, response);
            ULog.e(TAG, "onFailure()", throwable);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Non-IO throwables are wrapped with their own message. updateState then sends
                    // them to its else branch, where only the message "Canceled" gives CANCELED.
                    IOException e;
                    if (throwable instanceof IOException) {
                        e = (IOException) throwable;
                    } else {
                        e = new IOException(throwable.getMessage(), throwable);
                    }
                    //根据异常更新连接状态
                    updateState(e);
                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketFailure(throwable, response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            ULog.i(TAG, "onMessage():socketResult=" + text);
            if (!TextUtils.isEmpty(text)) {
                try {
                    final WebSocketResult socketResult = WebSocketResult.parse(text);
                    ULog.i(TAG, "onMessage():socketResult.data=" + socketResult.data);
                    // Types 10001 to 10004 go to onSocketMessage, 10005 is a heartbeat reply, and
                    // any other type is dropped without a callback.
                    switch (socketResult.type) {
                        //业务消息，交给回调处理
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mResponseCallback != null) {
                                        mResponseCallback.onSocketMessage(socketResult);
                                    }
                                }
                            });
                            break;
                        //心跳回包
                        case 10005:
                            // A pong with empty data is dropped, and onSocketPong is not called.
                            if (!TextUtils.isEmpty(socketResult.data)) {
                                final PongMessage pongResult = PongMessage.parse(socketResult);
                                // The socket-id check runs later on the handler thread.
                                // onSocketPong, however, is called at once on the listener thread,
                                // so the callback can run before the new id is stored.
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a non-empty id that differs from the stored one
                                        // replaces it. An empty id keeps the old value.
                                        if (!TextUtils.isEmpty(pongResult.socketId) &&
                                                !TextUtils.equals(pongResult.socketId, getCurSocketId())) {
                                            updateCurSocketId(pongResult.socketId);
                                        }
                                    }
                                });
                                if (mResponseCallback != null) {
                                    mResponseCallback.onSocketPong(pongResult);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    ULog.e(TAG, e);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Binary frames are only logged as hex and never reach the callback.
            ULog.i(TAG, "onMessage1()" + bytes.hex());
        }

        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            super.onOpen(webSocket, response);
            ULog.i(TAG, "onOpen()");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(WebSocketState.STATE_CONNECTED);
                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketOpened(response);
                    }
                }
            });
        }
    }

    /**
     * Maps a failure to a state. Because SocketTimeoutException is checked first, close() always
     * ends in TIMEOUT. ConnectException is checked before the message tests, so it gives
     * NETWORK_ERROR whatever its message. For example, "Canceled" gives CANCELED, a
     * SocketException "Socket closed" gives CANCELED, and an IOException "reset" gives EXCEPTION.
     */
    private void updateState(IOException e) {
        if (e instanceof SocketTimeoutException) {
            setState(WebSocketState.STATE_TIMEOUT);
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            setState(WebSocketState.STATE_NETWORK_ERROR);
        } else {//其他中断连接的异常
            String errorMsg = e.getMessage();
            //socket主动取消错误
            if (errorMsg != null && ("Canceled".equals(errorMsg) ||
                    (e instanceof SocketException &&
                            (errorMsg.startsWith("Socket operation on nonsocket") || "Socket closed".equals(errorMsg))))) {
                setState(WebSocketState.STATE_CANCELED);
            } else {
                setState(WebSocketState.STATE_EXCEPTION);
            }
        }
    }

    /**
     * Every method is called on mMainHandler's thread except onSocketPong, which runs on the
     * OkHttp listener thread.
     */
    public interface WebSocketResponseCallback {
        void onSocketOpened(Response response);

        void onSocketFailure(Throwable throwable, Response response);

        void onSocketPong(PongMessage pongResult);

        void onSocketClosed(int code, String reason);

        void onSocketMessage(WebSocketResult socketResult);
    }

    /**
     * Unlike close, this keeps mWebSocket set, so isConnected still depends only on the state.
     */
    public void cancel() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
    }

    /**
     * The lock covers only the posting. The work runs later on ThreadExecutor, and reason becomes
     * the message of a SocketTimeoutException, which updateState turns into STATE_TIMEOUT.
     */
    public synchronized void close(final String reason) {
        ULog.i(TAG, "close():reason=" + reason);
        ThreadExecutor.postOnAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local copy makes sure the null check and the failure act on the same
                    // socket, even if connect replaces mWebSocket meanwhile.
                    WebSocket webSocket = mWebSocket;
                    if (webSocket != null) {
                        // Cleared before the failure, which starts a reconnect whose new socket must stay.
                        ULog.i(TAG, "close():set mWebSocket = null!");
                        mWebSocket = null;
                        // Only OkHttp's RealWebSocket can be failed this way. Any other
                        // implementation is just dropped.
                        if (webSocket instanceof RealWebSocket) {
                            ((RealWebSocket) webSocket).failWebSocket(new SocketTimeoutException(reason), null);
                        }
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "close():exception:" + e);
                }
            }
        });
    }

    /**
     * Closes the socket for good: its callbacks no longer reach the caller, so no reconnect
     * follows.
     */
    public synchronized void release() {
        // The callback is cleared at once, before close queues its async task, so the onFailure
        // that follows finds null.
        mResponseCallback = null;
        close("release");
    }

    /**
     * 连接服务器
     */
    public synchronized void connect() {
        // Only CONNECTING returns early. Any other state, including CONNECTED, goes on to build a
        // new socket.
        if (mSocketState == WebSocketState.STATE_CONNECTING) {
            ULog.i(TAG, "connect():WebSocket is connecting");
            return;
        }
        ULog.i(TAG, "connect():create webSocket and start connect...");
        createWebSocket();
    }

    public String getCurSocketId() {
        return this.mSocketId;
    }

    public WebSocketState getState() {
        return mSocketState;
    }

    public boolean isConnected() {
        // Needs both a live reference and the CONNECTED state, so it turns false as soon as close
        // clears mWebSocket, even before the state changes.
        return mWebSocket != null && mSocketState == WebSocketState.STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mSocketState == WebSocketState.STATE_CONNECTING;
    }

    public boolean isDisConnected() {
        return mSocketState == WebSocketState.STATE_DISCONNECTED;
    }

    public boolean isStateNone() {
        // Also needs mWebSocket to be non-null, so it is false before the first connect, even
        // though the state starts as STATE_NONE.
        return mWebSocket != null && mSocketState == WebSocketState.STATE_NONE;
    }

    public boolean ping(String msg) {
        ULog.i(TAG, "ping():text=" + msg);
        return send(msg);
    }

    public boolean send(String text) {
        if (mWebSocket != null) {
            ULog.i(TAG, "send():text=" + text);
            // Returns OkHttp's result, which is false when the socket is closing or its send queue
            // is full.
            return mWebSocket.send(text);
        }
        ULog.e(TAG, "send():mWebSocket is null");
        return false;
    }


    /**
     * Shares this instance's lock with connect, close and release.
     */
    public synchronized void setState(WebSocketState state) {
        ULog.i(TAG, "setState():curState:[" + state.state + "]");
        mSocketState = state;
    }

    public void updateCurSocketId(String socketId) {
        this.mSocketId = socketId;
    }

}

/*
 * Acts as the single shared hub between the app and one HttpWebSocket, joined to a
 * HeartBeatManager, a ReconnectManager and a NetworkMonitor that init builds. Socket events arrive
 * through the callback methods. Opening starts the heartbeat; closing or failing stops it, tells
 * the subscriber and enters tryReconnect. Pongs are compared with the first ping's trace id to
 * declare a connection successful. tryReconnect retries directly up to three times, each attempt
 * posted to the main thread, then passes control to the ReconnectManager. stopReconnect clears the
 * direct-retry count on success, when the app comes to the foreground and when a network appears.
 */
package com.quadavio.push.internal.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavio.push.internal.http.message.CommonMessage;
import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.internal.http.ws.HttpWebSocket;
import com.quadavio.push.internal.http.ws.WebSocketState;
import com.quadavio.push.runtime.GlobalActivityLifecycle;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.nativebridge.utils.ULog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public class WebSocketManager implements HttpWebSocket.WebSocketResponseCallback ,GlobalActivityLifecycle.OnAppStateChangedCallback{

    private static final String TAG = "WebSocketManager";
    /**
     * The number of direct retries tryReconnect makes before it hands over to the
     * ReconnectManager.
     */
    private static final int DEFAULT_RECONNECT_COUNT = 3;

    //主线程
    private Handler mMainHandler;
    //应用上下文
    private Context mContext;
    //重连管理器
    private ReconnectManager mReconnectManager;
    //心跳管理器
    private static HeartBeatManager mHeartBeatManager;
    //socket对象
    private static HttpWebSocket mHttpWebSocket;
    //消息回调处理
    private onSubscribeMessageCallback mSubscribeMessageCallback;
    //网络监听
    private NetworkMonitor mNetworkMonitor;
    //后台挂起
    private AtomicBoolean isAppBackground = new AtomicBoolean(false);
    //重连计数器
    private AtomicInteger mReconnectCount = new AtomicInteger(0);
    //总重连计数器(包含ping超时和app手动触发)
    private AtomicInteger mTotalReconnectCount = new AtomicInteger(0);

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final WebSocketManager INSTANCE = new WebSocketManager();
    }

    public static synchronized WebSocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //1.connect:连接
    public void connect(){
        if (mHttpWebSocket != null) {
            // mTotalReconnectCount, which is sent with each connect statistics event, counts this
            // manual attempt too; the direct-retry count is left unchanged.
            mTotalReconnectCount.getAndIncrement();
            mHttpWebSocket.connect();
        }
    }
    //2.disconnect:断开连接
    public void disconnect(String reason){
        ULog.i(TAG,"disconnect():reason=" + reason);
        if (mHttpWebSocket != null) {
            mHttpWebSocket.close(reason);
        }
    }
    //3.获取当前的SocketId
    public String getCurSocketId() {
        String curSocketId = "";
        if (mHttpWebSocket != null) {
            curSocketId = mHttpWebSocket.getCurSocketId();
        }
        return curSocketId;
    }
    //获取socket状态
    public WebSocketState getWebSocketState(){
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.getState();
        }
        // Before init there is no socket, so STATE_NONE is returned, and the is* checks below
        // return false.
        return WebSocketState.STATE_NONE;
    }
    //4.初始化
    public void init(Context context){
        // Network callbacks reach into the socket and managers, so registration comes last, after
        // those objects exist.
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
        mHttpWebSocket = new HttpWebSocket(mMainHandler,this);
        mHeartBeatManager = new HeartBeatManager();
        mReconnectManager = new ReconnectManager();
        mNetworkMonitor = new NetworkMonitor(mContext);
        mNetworkMonitor.registerNetworkMonitor();
    }

    public boolean isAppBackground() {
        return isAppBackground.get();
    }

    //判断是否处于连接状态
    public boolean isConnected(){
        return mHttpWebSocket != null && mHttpWebSocket.isConnected();
    }

    //判断是否处于连接中状态
    public boolean isConnecting(){
        return mHttpWebSocket != null && mHttpWebSocket.isConnecting();
    }

    //判断是否处于断开状态
    public boolean isDisConnected(){
        return mHttpWebSocket != null && mHttpWebSocket.isDisConnected();
    }

    //判断是否处于初始化状态
    public boolean isStateNone(){
        return (mHttpWebSocket != null && mHttpWebSocket.isStateNone());
    }

    @Override
    public void onAppBackground() {
        ULog.e(TAG,"onAppForeground():App切到后台!");
        // Only the flag changes; the heartbeat and the socket keep running in the background.
        isAppBackground.set(true);
    }

    //切到前台
    @Override
    public void onAppForeground() {
        ULog.e(TAG,"onAppForeground():App切到前台!");
        isAppBackground.set(false);
        // Clearing the retry count first gives the app three fresh direct retries when it returns
        // to the foreground.
        if (isDisConnected()) {
            stopReconnect();
            tryReconnect();
        }
    }

    //网络可用
    public void onNetworkAvailable() {
        ULog.e(TAG,"onNetworkAvailable():网络可用!");
        if (isDisConnected()) {
            stopReconnect();
            tryReconnect();
        }
    }

    //网络断开
    public void onNetworkDisconnected() {
        // Loss is only logged; recovery starts from the socket's own close or failure callback.
        ULog.e(TAG,"onNetworkAvailable():网络断开!");
    }

    //socket关闭
    @Override
    public void onSocketClosed(int code, String reason) {
        ULog.d(TAG,"onSocketClosed():code=" + code + ", reason=" + reason);
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onSocketDisconnected();
        }
        if (mSubscribeMessageCallback != null){
            mSubscribeMessageCallback.onConnectDisconnected();
        }
        // The heartbeat was stopped with a reset, so the next connection starts a new ping count
        // and a new firstTraceId.
        tryReconnect();
    }
    //socket失败
    @Override
    public void onSocketFailure(Throwable t, Response response){
        ULog.e(TAG,"onSocketFailure()");
        if (response != null) {
            response.code();
            String message = response.message();
            // Code 101 reports a failure that came with an HTTP response, using its message or
            // fixed text when the message is empty. Code 100 reports a failure with no response,
            // using the throwable's message.
            StatisticEventManager.trackConnect(101,TextUtils.isEmpty(message)? "web socket on failure" : message,mTotalReconnectCount.get());
        } else {
            StatisticEventManager.trackConnect(100,t.getMessage(),mTotalReconnectCount.get());
        }
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onSocketDisconnected();
        }
        if (mSubscribeMessageCallback != null){
            mSubscribeMessageCallback.onConnectDisconnected();
        }
        tryReconnect();
    }
    //socket接收到消息
    @Override
    public void onSocketMessage(WebSocketResult socketResult){
        ULog.d(TAG,"onSocketMessage():" + socketResult.toString());
        if (mSubscribeMessageCallback != null) {
            // Messages are dropped when no subscriber is set, and unknown types pass through with
            // no action.
            switch (socketResult.type) {
                case 10001://服务端主动推送的消息
                    mSubscribeMessageCallback.onReceiveMessage(socketResult);
                    break;
                case 10002://订阅消息响应
                    socketResult.parseFilterHashId();
                    mSubscribeMessageCallback.onSubscribeMessageResponse(socketResult);
                    break;
                case 10003://取消订阅响应
                    mSubscribeMessageCallback.onUnSubscribeMessageResponse(socketResult);
                    break;
                case 10004://通用消息类型
                    if (!TextUtils.isEmpty(socketResult.data)) {
                        socketResult.parseCommonMessage();
                        mSubscribeMessageCallback.onCommonMessageResponse(socketResult);
                        CommonMessage commonMessage = socketResult.commonMessage;
                        if (commonMessage != null){
                            // A common message with a non-200 code closes the socket with the
                            // server's reason, after the subscriber has already received it.
                            if (commonMessage.code != 200) {
                                ULog.d(TAG,"onSocketMessage():server error:" + commonMessage.code
                                        + ":reason:" + commonMessage.reason + ", disconnect websocket!");
                                //断开websocket
                                WebSocketManager.getInstance().disconnect(commonMessage.reason);
                            }
                        }
                    }
                    break;
            }
        }
    }
    //socket打开成功
    @Override
    public void onSocketOpened(Response response){
        ULog.d(TAG,"onSocketOpened():");
        if (mHeartBeatManager != null) {
            // Pinging starts at once, and the first pong of this connection is what marks the
            // connection as successful.
            mHeartBeatManager.onSocketConnected();
        }
    }
    //收到pong消息
    @Override
    public void onSocketPong(PongMessage pongMessage) {
        ULog.d(TAG,"onSocketPong():" + pongMessage.toString());

        if (mHeartBeatManager != null) {
            ULog.d(TAG,"onSocketPong():firsTraceId=" + mHeartBeatManager.getFirstTraceId());
            ULog.d(TAG,"onSocketPong():pingTraceId=" + mHeartBeatManager.getTraceId());
            // HeartBeatManager.onSocketPong, called next, leaves firstTraceId unchanged, so the
            // following check still compares against the first ping of this connection.
            ULog.d(TAG,"onSocketPong():pongTraceId=" + pongMessage.traceId);
            //分发pong消息到socket管理器
            mHeartBeatManager.onSocketPong(pongMessage);
            //如果是第一次连接成功
            if (TextUtils.equals(mHeartBeatManager.getFirstTraceId(),pongMessage.traceId)) {
                //统计成功日志
                StatisticEventManager.trackConnect(0,"",mTotalReconnectCount.get());
                // Only the pong that answers the first ping after a reset matches, so success is
                // reported once per connection; later pongs reach only onHearBeatPongResponse.
                // Both cases are posted so that stopReconnect and the subscriber run on the main
                // thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //停止重连
                        stopReconnect();
                        if (mSubscribeMessageCallback != null){
                            mSubscribeMessageCallback.onConnectSuccess();
                        }
                    }
                });
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSubscribeMessageCallback != null){
                            //分发pong消息到消息管理器
                            mSubscribeMessageCallback.onHearBeatPongResponse();
                        }
                    }
                });
            }
        }
    }

    /**
     * 核心重连接
     **/
    public synchronized void reconnect(){
        // The state is checked again when the posted task runs, so a retry queued while a
        // connection was being made does nothing. The counts rise only inside the task, so
        // tryReconnect compares against the value from before any pending retry.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                //如果当前是连接断开状态,主动尝试重连
                if(isDisConnected()){
                    //更新内部重连计数
                    mReconnectCount.getAndIncrement();
                    mTotalReconnectCount.getAndIncrement();
                    //调用底层建立连接
                    if (mHttpWebSocket != null) {
                        mHttpWebSocket.connect();
                    }
                    ULog.i(TAG,"reconnect():reconnectCount[" + mReconnectCount.get() + "]");
                }else{
                    ULog.i(TAG,"reconnect():already " + mHttpWebSocket.getState().state + "!");
                }
            }
        });
    }
    /**
     * 停止重连
     **/
    public synchronized void stopReconnect() {
        ULog.i(TAG, "stopReconnect()");
        if (mReconnectManager != null) {
            // After this the retry count is zero, so the next tryReconnect starts again with
            // direct retries.
            mReconnectManager.stopReconnect();
        }
        mReconnectCount.set(0);//重连计数清空
    }
    /**
     * 尝试重连
     **/
    public void tryReconnect() {
        ULog.i(TAG,"tryReconnect():");
        // For example, the first three failures see counts 0, 1 and 2 and retry directly through
        // reconnect. Once those attempts raise the count to 3, the next call hands over to the
        // ReconnectManager with an interval of 30. mHttpWebSocket is used here without a null
        // check, so init must have run first.
        mHttpWebSocket.setState(WebSocketState.STATE_DISCONNECTED);
        if (mReconnectCount.get() < DEFAULT_RECONNECT_COUNT) {
            ULog.e(TAG,"tryReconnect(): reconnectCount[" + mReconnectCount.get() + "] < " + DEFAULT_RECONNECT_COUNT + ", reconnect directly!");
            if(isDisConnected()) {
                reconnect();
            } else {
                ULog.i(TAG,"tryReconnect(): already connected!");
            }
        } else {
            //重连间距
            long interval = 30;
            if (mReconnectManager != null){
                mReconnectManager.startReconnect(interval);
            }
        }
    }
    //资源释放
    public void release(){
        ULog.d(TAG,"release():");
        // Unregistering first stops network callbacks from starting reconnects while everything
        // else shuts down.
        if (mNetworkMonitor != null) {
            mNetworkMonitor.unregisterNetworkMonitor();
        }
        // The socket is closed without reconnecting, and the heartbeat thread ends; init builds
        // new ones.
        stopReconnect();
        if (mHeartBeatManager != null) {
            mHeartBeatManager.release();
        }
        if (mHttpWebSocket != null) {
            mHttpWebSocket.release();
        }
    }

    /**
     * onConnectSuccess and onHearBeatPongResponse are delivered through the main-thread handler.
     * onConnectDisconnected and the message callbacks are called directly from the socket
     * callbacks.
     */
    public static interface onSubscribeMessageCallback {

        void onConnectSuccess();
        void onConnectDisconnected();
        void onHearBeatPongResponse();

        void onReceiveMessage(WebSocketResult webSocketResult);
        void onSubscribeMessageResponse(WebSocketResult webSocketResult);
        void onUnSubscribeMessageResponse(WebSocketResult webSocketResult);
        void onCommonMessageResponse(WebSocketResult webSocketResult);
    }

    //消息回调接口
    public void setOnSubscribeMessageCallback(onSubscribeMessageCallback callback) {
        mSubscribeMessageCallback = callback;
    }

    //发送消息
    public void sendMessage(String message){
        ULog.i(TAG,"sendMessage():data=" + message);
        if (mHttpWebSocket != null) {
           // Only a connected socket sends, and otherwise the message is not kept. A disconnected
           // or unstarted socket triggers a retry posted to the main thread, while a connecting
           // one triggers nothing.
           if (isConnected()){
               mHttpWebSocket.send(message);
           }  else if (isDisConnected() || mHttpWebSocket.isStateNone()){
               ULog.e(TAG,"sendMessage():WebSocket is not connected!");
               mMainHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       tryReconnect();
                   }
               });
           }
        }

    }

    //发送心跳包
    public boolean sendPing(String pingMsg) {
        if (mHttpWebSocket != null && !TextUtils.isEmpty(pingMsg)) {
            ULog.d(TAG,"sendPing()：pingMessage=" + pingMsg);
            // Returns false when there is no socket or the message is empty; otherwise it returns
            // the socket's own result.
            return mHttpWebSocket.ping(pingMsg);
        }
        return false;
    }


}

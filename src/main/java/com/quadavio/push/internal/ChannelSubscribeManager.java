/*
 * Coordinates channel subscribe and unsubscribe requests over one WebSocket connection. Request
 * methods validate input, check the SDK state machine, record the request in a
 * ChannelSubscribeQueue and hand it to a SerialTaskScheduler. While the socket is down they start
 * a connect instead, and onConnectSuccess replays the queue. WebSocketManager calls back with
 * replies, connection changes and heartbeats, and these callbacks mark tasks complete by traceId,
 * update request state, record statistics and schedule the next task. init must run first, because
 * it creates the queue and scheduler and registers the callbacks.
 */
package com.quadavio.push.internal;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.push.NotificationSDK;
import com.quadavio.push.app.SDKStateMachine;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.execute.SerialTask;
import com.quadavio.push.internal.execute.SerialTaskScheduler;
import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.http.message.NotificationMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeQueue;
import com.quadavio.push.internal.subscribe.RequestState;
import com.quadavio.push.internal.subscribe.RequestType;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.nativebridge.utils.ULog;

import java.util.HashMap;

public class ChannelSubscribeManager implements WebSocketManager.onSubscribeMessageCallback, SerialTaskScheduler.OnScheduleTaskCallback {
    private final static String TAG="ChannelSubscribeManager";
    protected final static boolean DEBUG=false;
    private ChannelSubscribeQueue mSubscribeMessageQueue;
    private SerialTaskScheduler mSerialTaskScheduler;
    private Context mContext;

    private static class SingletonHolder{
        private static final ChannelSubscribeManager INSTANCE=new ChannelSubscribeManager();
    }

    public synchronized static ChannelSubscribeManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The scheduler receives the task only while connected. When disconnected, the request stays
     * only in mSubscribeMessageQueue, and onConnectSuccess later rebuilds the scheduler's tasks
     * from that queue.
     */
    private void startScheduleTask(ChannelSubscribeInfo subscribeInfo) {
        ULog.d(TAG, "startScheduleTask()");

        if (!WebSocketManager.getInstance().isConnected()) {
            ULog.e(TAG, "startScheduleTask():websocket is not connect! start connect...");
            WebSocketManager.getInstance().connect();
        } else {
            ULog.d(TAG, "startScheduleTask():websocket connected! add task to SerialTaskScheduler.");
            if (mSerialTaskScheduler != null) {
                if (mSerialTaskScheduler.isIdle()) {
                    ULog.d(TAG, "startScheduleTask():websocket connected! SerialTaskScheduler is idle, execute task directly!");
                    //队列中没有任务, 直接开始执行
                    mSerialTaskScheduler.insertTask(subscribeInfo);
                    mSerialTaskScheduler.scheduleTask();
                } else {
                    // A busy scheduler holds the task until a response or timeout callback calls
                    // updateAndScheduleTask or scheduleTask.
                    ULog.d(TAG, "startScheduleTask():websocket connected! SerialTaskScheduler is not idle, insert taskQueue and wait to schedule task!");
                    mSerialTaskScheduler.insertTask(subscribeInfo);
                }
            }
        }
    }

    /**
     * Must run before any request: the queue and scheduler are null until here, and a null
     * mContext makes requestSubscribe return -107. A second call replaces both objects, and
     * whatever they held is no longer referenced.
     */
    public void init(Context context){
        this.mContext=context;
        mSubscribeMessageQueue =new ChannelSubscribeQueue();
        mSerialTaskScheduler =new SerialTaskScheduler();
        mSerialTaskScheduler.setOnScheduleTaskCallback(this);

        WebSocketManager.getInstance().init(context);
        WebSocketManager.getInstance().setOnSubscribeMessageCallback(this);
    }

    /**
     * Any code other than 200 counts as a failed request. The task is marked complete, a statistic
     * with code 101 is recorded as subscribe or unsubscribe by the request's type, and the request
     * is removed from the queue so a reconnect does not replay it. A 200 reply only advances the
     * scheduler.
     */
    @Override
    public void onCommonMessageResponse(WebSocketResult webSocketResult) {
        if(webSocketResult==null){
            return;
        }
        ULog.e(TAG,"onCommonMessageResponse():"+webSocketResult.commonMessage);
        if(webSocketResult.commonMessage !=null){
            if(webSocketResult.commonMessage.code!=200){
                if(mSubscribeMessageQueue!=null){
                    if(mSerialTaskScheduler!=null){
                        mSerialTaskScheduler.setTaskResponseComplete(webSocketResult.traceId);
                    }

                    // This lookup must precede removeWithTraceId below, or the statistics call
                    // would find no request.
                    ChannelSubscribeInfo channelSubscribeInfo= mSubscribeMessageQueue.findWithTraceId(webSocketResult.traceId);
                    if(channelSubscribeInfo!=null) {
                        if (channelSubscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                            StatisticEventManager.trackSubscribe(101, webSocketResult.data, channelSubscribeInfo);
                        } else {
                            StatisticEventManager.trackUnSubscribe(101, webSocketResult.data, channelSubscribeInfo);
                        }
                    }
                    ULog.e(TAG,"commonMessage.code != 200, remove subscribeInfo with traceId["+webSocketResult.traceId+"]!");
                    mSubscribeMessageQueue.removeWithTraceId(webSocketResult.traceId);
                }
            }
        }
        // Runs for every non-null result, success or failure, so the scheduler moves on in both
        // cases.
        if(mSerialTaskScheduler!=null) {
            mSerialTaskScheduler.updateAndScheduleTask(webSocketResult.traceId);
        }
    }

    @Override
    public void onConnectDisconnected() {
        ULog.d(TAG,"onConnectDisconnected()");
        // Moves CONNECTED back to INITED; from any other state the action is ignored and returns
        // false.
        NotificationSDK.getInstance().getStateMachine().toState(SDKStateMachine.Action.ACTION_DISCONNECTED);
    }

    @Override
    public void onConnectSuccess() {
        ULog.d(TAG,"onConnectSuccess()");
        // The connect transition succeeds only from INITED. The queue state is reset before
        // buildAndScheduleTask reads it, and old scheduler tasks are cleared so the rebuild starts
        // from the queue alone.
        NotificationSDK.getInstance().getStateMachine().toState(SDKStateMachine.Action.ACTION_CONNECTED);
        if(mSubscribeMessageQueue!=null){
            mSubscribeMessageQueue.resetSubscribeQueueState();
        }
        if(mSerialTaskScheduler!=null){
            mSerialTaskScheduler.clearAllTask();
            mSerialTaskScheduler.buildAndScheduleTask(mSubscribeMessageQueue);
        }
    }

    /**
     * Heartbeat replies restart a stalled scheduler. When it is not running but the queue still
     * holds waiting requests, the task list is rebuilt from the queue. A running scheduler is left
     * alone.
     */
    @Override
    public void onHearBeatPongResponse() {
        ULog.d(TAG, "onHearBeatPongResponse()++++++++++++++++++++++++++++++++++++++++++++");

        if(mSerialTaskScheduler == null || mSubscribeMessageQueue == null){
            return;
        }

        boolean isSerialTaskSchedulerWorking = mSerialTaskScheduler.isRunning();
        boolean existWaitingStateRequest = mSubscribeMessageQueue.haveWaitingStateRequest();
        ULog.d(TAG, "onHearBeatPongResponse():SerialTaskScheduler.isRunning=" + isSerialTaskSchedulerWorking + ", haveWaitingStateRequest=" + existWaitingStateRequest);
        if(!isSerialTaskSchedulerWorking && existWaitingStateRequest){
            mSerialTaskScheduler.clearAllTask();
            mSerialTaskScheduler.buildAndScheduleTask(mSubscribeMessageQueue);
        }
    }

    @Override
    public void onReceiveMessage(WebSocketResult webSocketResult) {
        ULog.d(TAG, "onReceiveMessage():" + webSocketResult.toString());
        try {
            if (!TextUtils.isEmpty(webSocketResult.data)) {
                NotificationMessage notificationMessage=NotificationMessage.parse(webSocketResult.data);
                MessageDispatcher messageDispatcher= ChannelManager.getInstance().findMessageDispatcher(notificationMessage.appCode);

                if(messageDispatcher!=null){
                    messageDispatcher.dispatch(notificationMessage);
                }
            }
        }catch (Exception e){
            ULog.e(TAG,e.toString());
        }
    }

    /**
     * The task is marked complete before the queue is touched. An empty traceId skips the state
     * update and statistic but still advances the scheduler below.
     */
    @Override
    public void onSubscribeMessageResponse(WebSocketResult webSocketResult) {
        if(webSocketResult==null){
            return;
        }

        ULog.d(TAG,"onSubscribeMessageResponse()"+webSocketResult.toString());

        if(mSerialTaskScheduler!=null){
            mSerialTaskScheduler.setTaskResponseComplete(webSocketResult.traceId);
        }

        if (mSubscribeMessageQueue != null && !TextUtils.isEmpty(webSocketResult.traceId)) {
            // The state update takes the whole result, while the statistic then finds the request
            // by traceId and records code 0 with empty data as success.
            mSubscribeMessageQueue.updateSubscribeState(webSocketResult, RequestState.STATE_COMPLETE);
            ChannelSubscribeInfo channelSubscribeInfo= mSubscribeMessageQueue.findWithTraceId(webSocketResult.traceId);
            if(channelSubscribeInfo!=null){
                StatisticEventManager.trackSubscribe(0,"",channelSubscribeInfo);
            }
        }
        //task执行结束, 调度下一个任务执行
        if(mSerialTaskScheduler!=null) {
            mSerialTaskScheduler.updateAndScheduleTask(webSocketResult.traceId);
        }

    }

    @Override
    public void onTaskBegin(SerialTask serialTask) {
        if (serialTask != null && serialTask.getSubscribe() != null && mSubscribeMessageQueue != null) {
            //修改当前需要执行的任务状态为STATE_RUNNING
            mSubscribeMessageQueue.updateRunningState(serialTask.getSubscribe());
        }
    }

    @Override
    public void onTaskEnd(SerialTask serialTask) {

    }

    @Override
    public void onTaskResponseTimeOut(SerialTask serialTask) {
        //超时后,也需要调度下一个任务
        if(mSerialTaskScheduler!=null) {
            mSerialTaskScheduler.scheduleTask();
        }
    }

    @Override
    public void onUnSubscribeMessageResponse(WebSocketResult webSocketResult) {
        if(webSocketResult==null){
            return;
        }
        ULog.d(TAG, "onUnSubscribeMessageResponse():" + webSocketResult.toString());
        if(mSerialTaskScheduler!=null){
            mSerialTaskScheduler.setTaskResponseComplete(webSocketResult.traceId);
        }
        if (mSubscribeMessageQueue != null) {
            ChannelSubscribeInfo channelSubscribeInfo= mSubscribeMessageQueue.findWithTraceId(webSocketResult.traceId);
            if(channelSubscribeInfo!=null){
                StatisticEventManager.trackUnSubscribe(0,"",channelSubscribeInfo);
            }
            if(!TextUtils.isEmpty(webSocketResult.traceId)){
                mSubscribeMessageQueue.updateUnsubscribeState(webSocketResult.traceId, RequestState.STATE_COMPLETE);
            }
        }
        //task执行结束,调度下一个任务
        if(mSerialTaskScheduler!=null) {
            mSerialTaskScheduler.updateAndScheduleTask(webSocketResult.traceId);
        }
    }

    /**
     * Clears the queue, releases the scheduler and the socket but keeps the field references and
     * the state machine as they are, so the SDK state is not moved back here.
     */
    public void release(){
        if(mSubscribeMessageQueue !=null){
            mSubscribeMessageQueue.clear();
        }
        if(mSerialTaskScheduler!=null){
            mSerialTaskScheduler.release();
        }

        WebSocketManager.getInstance().release();
    }

    /**
     * Returns -101 for an empty appCode and -102 for a negative authType. It returns -103 for a
     * null token; empty is allowed. It returns -104 for an empty channelType and -105 for a
     * null callback. It returns -200 while in PREPARE, -107 before init, and -202 for a duplicate
     * already queued. Otherwise it returns 0, even when the queue rejects the add. It is
     * synchronized so the duplicate check and the add cannot interleave with another request.
     */
    public synchronized int requestSubscribe(String appCode, String channelType, HashMap<String, Object> filterMap, int authType,
                                                    String token, NotificationMessageCallback channelMessageCallback) {
        ULog.d(TAG,"requestSubscribe():appCode="+appCode+",type="+channelType);
        if(TextUtils.isEmpty(appCode)){
            return -101;
        }
        if(authType<0){
            return -102;
        }

        if( token==null){
            return -103;
        }

        if(TextUtils.isEmpty(channelType)){
            return -104;
        }

        if(channelMessageCallback==null){
            return -105;
        }

        // Checks run in a fixed order, so the first failing one decides the code. For example, an
        // empty appCode together with a null callback returns -101.
        if(NotificationSDK.getInstance().getStateMachine().isEqualsState(SDKStateMachine.State.PREPARE)){
            return -200;
        }

        if(mContext==null){
            return -107;
        }

        // Once past the PREPARE check this always holds, since every other State has value 1 or
        // more. A null queue skips queuing and still returns 0.
        if(NotificationSDK.getInstance().getStateMachine().isAfterState(SDKStateMachine.State.INITED)){
            if(mSubscribeMessageQueue!=null){
                ULog.e(TAG,mSubscribeMessageQueue.toString());
                //判断队列中是否有待订阅的请求
                ChannelSubscribeInfo subscribeInfo = ChannelSubscribeInfo.createNewSubscribeInfo(appCode, channelType, 0, token, authType, filterMap, channelMessageCallback);
                //如果有重复订阅的, 忽略这次订阅请求
                if (mSubscribeMessageQueue.checkSubscribeRequestExist(subscribeInfo)) {
                    ULog.e(TAG, "requestSubscribe():subscribe is exist in SubscribeMessageQueue!");
                    return -202;
                }
                // startScheduleTask runs only when the queue accepts the entry, so a rejected add
                // leaves nothing scheduled.
                boolean success= mSubscribeMessageQueue.add(subscribeInfo);
                if(success){
                    startScheduleTask(subscribeInfo);
                }
            }
        }
        return 0;
    }

    /**
     * Validates only appCode and channelType. From INITED onward, it queues an unsubscribe built
     * from the matching queued subscribe request. A pending unsubscribe for the same key, or no
     * matching subscribe, makes it a no-op, and every path past validation returns 0.
     */
    public synchronized int requestUnSubscribe(String appCode, String channelType) {
        ULog.d(TAG, "requestUnSubscribe()");
        if (TextUtils.isEmpty(appCode)) {
            return -101;
        }

        if (TextUtils.isEmpty(channelType)) {
            return -104;
        }

        if (NotificationSDK.getInstance().getStateMachine().isAfterState(SDKStateMachine.State.INITED)) {
            String key = ChannelSubscribeInfo.generateUniqueKey(appCode, channelType);
            ULog.e(TAG, mSubscribeMessageQueue.toString());
            if (!mSubscribeMessageQueue.checkUnSubscribeRequestExist(key)) {
                ChannelSubscribeInfo channelSubscribeInfo = mSubscribeMessageQueue.findSubscribeRequest(appCode, channelType);
                if (channelSubscribeInfo != null) {
                    // Copies the subscribe request through clone, then sets its own type, waiting
                    // state and a fresh traceId. Responses keyed by traceId then resolve to this
                    // unsubscribe entry rather than the original subscribe.
                    ChannelSubscribeInfo unSubscribeInfo = channelSubscribeInfo.clone();
                    unSubscribeInfo.requestType = RequestType.TYPE_UNSUBSCRIBE;
                    unSubscribeInfo.state = RequestState.STATE_WAITING;
                    unSubscribeInfo.traceId = ChannelSubscribeInfo.generateTraceId();
                    boolean success = mSubscribeMessageQueue.add(unSubscribeInfo);
                    if (success) {
                        startScheduleTask(unSubscribeInfo);
                    }
                } else {
                    ULog.e(TAG, "requestUnSubscribe():subscribed channel is not exist, ignore this unsubscribe request!");
                }
            } else {
                ULog.e(TAG, "requestUnSubscribe():unSubscribe is exist in SubscribeMessageQueue, ignore this unsubscribe request!");
            }

        }
        return 0;
    }
}

/*
 * Keeps the ordered list of pending and finished channel subscribe and unsubscribe requests, and
 * applies server results to them. Requests enter through add, which timestamps them and lets an
 * unsubscribe cancel a not-yet-finished subscribe for the same key. peek hands out the first
 * waiting request, updateRunningState marks it as sent, and updateSubscribeState or
 * updateUnsubscribeState apply the result found by trace id, creating or removing the channel
 * through ChannelManager. resetSubscribeQueueState collapses the list to one waiting subscribe per
 * key for a fresh connection. Mutating methods are synchronized, while the lookup methods read the
 * copy-on-write list without the lock.
 */
package com.quadavio.push.internal.subscribe;

import android.text.TextUtils;

import com.quadavio.push.internal.ChannelManager;
import com.quadavio.push.internal.http.message.CommonMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.nativebridge.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelSubscribeQueue {

    private static final String TAG = "ChannelSubscribeQueue";

    /**
     * Copy-on-write, so a for-each loop walks a snapshot; that lets the loops below remove entries
     * mid-iteration, and it lets unsynchronized readers iterate while another thread changes the
     * list.
     */
    private final CopyOnWriteArrayList<ChannelSubscribeInfo> mSubscribeList = new CopyOnWriteArrayList<>();

    /**
     * Subscribes are always appended, even duplicates; checkSubscribeRequestExist is the separate
     * duplicate test. An unsubscribe is queued only when subscribes exist for its key and none of
     * them is waiting or running. Example: with subscribe "app1price" COMPLETE queued, an
     * unsubscribe is appended and the channel removed; with it WAITING instead, that subscribe is
     * removed, nothing is appended, and false is returned. With no subscribe for the key, false is
     * returned and nothing changes.
     */
    public synchronized boolean add(ChannelSubscribeInfo newSubscribe) {
        if (newSubscribe == null) {
            ULog.e(TAG, "add() new subscribe is null, return!");
            return false;
        }

        // The request is stamped even if it is then rejected, so a caller that re-adds it gets a
        // newer time.
        newSubscribe.recordEnqueueTime();

        ULog.i(TAG, "add():before:" + toString());

        boolean allowAdd = true;
        boolean hasSubscribe = false;

        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            if (subscribe.key.equals(newSubscribe.key) &&
                subscribe.requestType == RequestType.TYPE_SUBSCRIBE) {
                hasSubscribe = true;
            }
            if (subscribe.key.equals(newSubscribe.key) &&
                newSubscribe.requestType == RequestType.TYPE_UNSUBSCRIBE &&
                subscribe.requestType == RequestType.TYPE_SUBSCRIBE &&
                (subscribe.state == RequestState.STATE_WAITING || subscribe.state == RequestState.STATE_RUNNING)) {
                ULog.e(TAG, "add() targetSubscribe[" + subscribe.getTag() +
                    "], newSubscribe[" + newSubscribe.getTag() + "]");
                //remove subscribe request from queue because of enqueue unSubscribe request
                ULog.e(TAG, "add() targetSubscribe[" + subscribe.getTag() +
                    "], newSubscribe[" + newSubscribe.getTag() + "], remove targetSubscribe!");
                // Several matching subscribes can be removed in one call, because the loop
                // continues over the snapshot.
                mSubscribeList.remove(subscribe);
                allowAdd = false;
            }
        }

        //if there has no subsribe request,
        //so unsubscribe request should disallow to enqueue for this symbol.
        if (!hasSubscribe && newSubscribe.requestType == RequestType.TYPE_UNSUBSCRIBE) {
            allowAdd = false;
        }

        if (allowAdd) {
            //if it is unsubscribe request, to remove channel
            if (newSubscribe.requestType == RequestType.TYPE_UNSUBSCRIBE &&
                !android.text.TextUtils.isEmpty(newSubscribe.key)) {
                // The channel is dropped as soon as the unsubscribe is queued, before the server
                // confirms it; updateUnsubscribeState removes it again on the result.
                ChannelManager.getInstance().removeChannel(newSubscribe.key);
            }

            mSubscribeList.add(newSubscribe);
        }

        ULog.i(TAG, "add():after:" + toString());

        return allowAdd;
    }

    /**
     * Returns true when a subscribe with the same key and an equal filter map is queued, in any
     * state. The exception is when findLastRequestByKey reports an unsubscribe for that key; then
     * the subscribe is treated as cancelled and false is returned so it can be sent again. Only
     * the first matching subscribe is examined.
     */
    public boolean checkSubscribeRequestExist(ChannelSubscribeInfo info) {
        //1.Check that whether subscription has already existed
        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            //if already existed Subscribe Request, return true
            if (subscribe.key.equals(info.key) &&
                subscribe.requestType == RequestType.TYPE_SUBSCRIBE &&
                isSameFilterMap(info, subscribe)) {
                //2.if the request of having same filter map and last the unSubscribe type,
                //the current Subscribe Request which is same filter map should be re-activated.
                ChannelSubscribeInfo lastRequest = findLastRequestByKey(subscribe);
                if (lastRequest != null && lastRequest.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                    ULog.i(TAG, "checkSubscribeRequestExist():findLastRequestByKey() " +
                        "is unSubscribe type, return false!");
                    return false;
                }
                ULog.i(TAG, "checkSubscribeRequestExist():Subscribe Request has existed and duplicate!" + " return true!");
                return true;
            }
        }

        return false;
    }

    /**
     * True only while an unsubscribe for the key is still waiting or running; completed
     * unsubscribes do not count.
     */
    public boolean checkUnSubscribeRequestExist(String key) {
        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            if (subscribe.key.equals(key) &&
                subscribe.requestType == RequestType.TYPE_UNSUBSCRIBE &&
                (subscribe.state == RequestState.STATE_WAITING ||
                subscribe.state == RequestState.STATE_RUNNING)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        if (mSubscribeList != null) {
            mSubscribeList.clear();
        }
    }

    // Find last request by key(appCode,type), sort over with timeOnQueue field
    public ChannelSubscribeInfo findLastRequestByKey(ChannelSubscribeInfo newSubscribe) {
        // Sorts a copy, so the queue's own order is left as is; returns the first element with a
        // matching key in TimeOnQueueComparator order, or null when no request has that key.
        ChannelSubscribeInfo lastRequest = null;
        List<ChannelSubscribeInfo> sortedList = new ArrayList<>(mSubscribeList);
        Collections.sort(sortedList, new TimeOnQueueComparator());

        for (ChannelSubscribeInfo request : sortedList) {
            if (request.key.equals(newSubscribe.key)) {
                lastRequest = request;
                break;
            }
        }

        return lastRequest;
    }

    /**
     * Returns null for an empty app code or channel type, otherwise the first subscribe-type
     * request for the derived key in queue order, whatever its state.
     */
    public ChannelSubscribeInfo findSubscribeRequest(String aAppCode, String aChannelType) {
        ChannelSubscribeInfo subscribeInfo = null;

        if(TextUtils.isEmpty(aAppCode) || TextUtils.isEmpty(aChannelType)) {
            return subscribeInfo;
        }

        String key = ChannelSubscribeInfo.generateUniqueKey(aAppCode, aChannelType);

        for (ChannelSubscribeInfo info : mSubscribeList) {
            if (info.key.equals(key) && info.requestType == RequestType.TYPE_SUBSCRIBE) {
                subscribeInfo = info;
                break;
            }
        }

        return subscribeInfo;
    }

    public ChannelSubscribeInfo findWithTraceId(String traceId) {
        ChannelSubscribeInfo subscribe = null;

        for (ChannelSubscribeInfo request : mSubscribeList) {
            // The first entry in queue order wins; a clone sharing this trace id is never reached
            // if it sits later in the list.
            if (request.traceId.equals(traceId)) {
                subscribe = request;
                break;
            }
        }

        return subscribe;
    }

    /**
     * Hands out the live list rather than a copy, so callers' changes alter the queue without
     * taking this object's lock.
     */
    public List<ChannelSubscribeInfo> getList() {
        return mSubscribeList;
    }

    public boolean haveWaitingStateRequest() {
        for (ChannelSubscribeInfo subscribe : mSubscribeList) {
            if (subscribe.state == RequestState.STATE_WAITING) {
                return true;
            }
        }

        return false;
    }

    public boolean isEmpty() {
        return mSubscribeList.isEmpty();
    }

    /**
     * HashMap.equals compares entries, so two empty maps count as the same; a null map on either
     * side gives false.
     */
    public boolean isSameFilterMap(ChannelSubscribeInfo info, ChannelSubscribeInfo subscribe) {
        boolean isSame = false;

        if (info.filterMap != null && subscribe.filterMap != null) {
            isSame = info.filterMap.equals(subscribe.filterMap);
        }

        return isSame;
    }

    /**
     * Only looks and does not remove or change state: the same request keeps being returned until
     * updateRunningState moves it out of WAITING. Since add appends, this is the oldest waiting
     * request. Returns null when none is waiting.
     */
    public synchronized ChannelSubscribeInfo peek() {
        ULog.i(TAG, "peek():before:" + this.toString());

        ChannelSubscribeInfo peekSubscribe = null;

        for (int i = 0; i < mSubscribeList.size(); i++) {
            ChannelSubscribeInfo subscribe = mSubscribeList.get(i);

            if (subscribe != null) {
                //Send the first waiting subscribe request for Subscribe & Unsubscribe
                if (subscribe.state == RequestState.STATE_WAITING) {
                    peekSubscribe = subscribe;
                    break;
                }
            }
        }

        return peekSubscribe;
    }

    /**
     * Removes only the first request with this trace id; an unknown id leaves the list unchanged.
     */
    public synchronized void removeWithTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            ULog.e(TAG, "traceId is empty!");
            return;
        }

        ChannelSubscribeInfo subscribe = findWithTraceId(traceId);
        if (subscribe != null) {
            mSubscribeList.remove(subscribe);
        }

        ULog.i(TAG, "after:" + this.toString());
    }

    // Reset subscribe list state for reconnecting the websocket.
    // First filter out all subscribe and unsubscribe type request which duplicate or requesting
    // to subscribe. Then update all subscribe type to waiting state except unsubscribe.As follows:
    // 1.Subscribe(complete) -> Subscribe(waiting)
    // 2.Subscribe(complete) -> Subscribe(complete) -> unsubscribe(waiting) --> nothing happen
    // 3.Subscribe(complete) -> unsubscribe(complete) -> Subscribe(waiting)
    public synchronized void resetSubscribeQueueState() {
        ULog.d(TAG, "resetSubscribeQueueState()");

        //1.filter out all subscribe and unSubscribe type request which duplicate
        //and sync with lastest subscribe request for same key(appCode + type).
        HashMap<String, ChannelSubscribeInfo> subscribeFilterHashMap = new HashMap<String, ChannelSubscribeInfo>();

        // Every subscribe is taken out of the list here and only the newest per key survives, in
        // the map. Complete and running ones become waiting so they are sent again on the new
        // connection; other states are left as they were.
        for (ChannelSubscribeInfo subscribeInfo : mSubscribeList) {
            if(subscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                if(subscribeInfo.state == RequestState.STATE_COMPLETE ||
                    subscribeInfo.state == RequestState.STATE_RUNNING) {
                    subscribeInfo.state = RequestState.STATE_WAITING;
                }

                ChannelSubscribeInfo hashMapSubscribe = subscribeFilterHashMap.get(subscribeInfo.key);
                if(hashMapSubscribe == null) {
                    subscribeFilterHashMap.put(subscribeInfo.key, subscribeInfo);
                } else {
                    // Strictly greater, so on equal timestamps the subscribe met first in list
                    // order is kept.
                    if(subscribeInfo.timeOnQueue > hashMapSubscribe.timeOnQueue) {
                        subscribeFilterHashMap.put(subscribeInfo.key, subscribeInfo);
                    }
                }

                //remove subscribeInfo that filtered out repeated Subscription request.
                mSubscribeList.remove(subscribeInfo);
            }
        }

        ULog.i(TAG, "resetSubscribeQueueState():after(1,2):" + this.toString());
        ULog.i(TAG, "resetSubscribeQueueState():after(1,2):subscribeFilterHashMap[size=" +
            subscribeFilterHashMap.size() + "]," + "list[" + subscribeFilterHashMap.toString() + "]");

        //2.For the remaining unSubscribe type requests, drop the latest subscribe of the same key
        //when the unSubscribe was enqueued later than it.
        for (ChannelSubscribeInfo subscribeInfo : mSubscribeList) {
            // Example: the newest subscribe for "app1price" has time 150 and an unsubscribe has
            // time 200, so the subscribe is dropped and nothing for that key is resubscribed. With
            // the unsubscribe at 100, the subscribe at 150 stays.
            if(subscribeInfo.requestType == RequestType.TYPE_UNSUBSCRIBE) {
                ChannelSubscribeInfo hashMapSubscribe = subscribeFilterHashMap.get(subscribeInfo.key);
                if(hashMapSubscribe != null && subscribeInfo.timeOnQueue > hashMapSubscribe.timeOnQueue) {
                    subscribeFilterHashMap.remove(hashMapSubscribe.key);
                    ULog.i(TAG, "resetSubscribeQueueState():unSubscribeInfo.timeOnQueue > " +
                        "latestSubscribe.timeOnQueue! remove latestSubscribe[" +
                        hashMapSubscribe.getTag() + "]");
                }
            }
        }

        // The remaining unsubscribe and other non-subscribe entries are discarded here, so after a
        // reset the list holds only the surviving subscribes.
        mSubscribeList.clear();

        Iterator<Map.Entry<String, ChannelSubscribeInfo>>
            iterator = subscribeFilterHashMap.entrySet().iterator();
        // HashMap iteration order does not follow timeOnQueue, so the rebuilt list, and with it
        // the order peek sends requests, can differ from the old enqueue order.
        while(iterator.hasNext()) {
            Map.Entry<String, ChannelSubscribeInfo> es = iterator.next();
            mSubscribeList.add(es.getValue());
        }

        ULog.i(TAG, "resetSubscribeQueueState():after(1,2,3):" + this.toString());
    }

    @Override
    public String toString() {
        StringBuilder queueInfo = new StringBuilder();
        if (mSubscribeList.isEmpty()) {
            queueInfo.append("SubscribeQueue[" + "size=0]");
        } else {
            queueInfo.append("SubscribeQueue[");
            queueInfo.append("size=" + mSubscribeList.size());
            queueInfo.append("],");

            queueInfo.append("[list:");
            for (ChannelSubscribeInfo subscribe : mSubscribeList) {
                queueInfo.append("subscribe[");
                queueInfo.append("key="+ subscribe.key);
                queueInfo.append(",");
                queueInfo.append("filterHashId="+ subscribe.filterHashId);
                queueInfo.append(",");
                queueInfo.append("traceId=" + subscribe.traceId);
                queueInfo.append(",");
                queueInfo.append("requestType=" + subscribe.requestType.name());
                queueInfo.append(",");

                queueInfo.append("state=" + subscribe.state.name());
                queueInfo.append(",");

                queueInfo.append("timeOnQueue=" + subscribe.timeOnQueue);
                queueInfo.append("],");
            }
        }

        return queueInfo.toString();
    }

    /**
     * Looks the request up by trace id instead of by identity, so a clone with the same trace id
     * also marks the queued entry as running; if nothing matches, only a log line is written.
     */
    public synchronized void updateRunningState(ChannelSubscribeInfo subscribe) {
        if (subscribe == null || TextUtils.isEmpty(subscribe.traceId)) {
            ULog.e(TAG, "updateRunningState():subscribe is empty!");
            return;
        }

        ChannelSubscribeInfo queued = findWithTraceId(subscribe.traceId);
        if (queued != null) {
            queued.state = RequestState.STATE_RUNNING;
        }

        ULog.i(TAG, "updateRunningState():after:" + this.toString());
    }

    /**
     * Applies the server's answer to the subscribe with the result's trace id: it sets the given
     * state and stores filterHashId. It then asks ChannelManager to create the channel and its
     * dispatcher. This happens for whatever state is passed in.
     */
    public synchronized void updateSubscribeState(WebSocketResult wsrs, RequestState state) {
        if (TextUtils.isEmpty(wsrs.traceId)) {
            ULog.e(TAG, "updateSubscribeState():traceId is empty!");
            return;
        }

        ULog.d(TAG, "updateSubscribeState():subscribe[traceId:" + wsrs.traceId
            + "],[state:" + state.name() + "]");

        ULog.i(TAG, "updateSubscribeState():before:" + this.toString());

        // Parsed before the lookup so that commonMessage below is filled from the result.
        wsrs.parseCommonMessage();

        ChannelSubscribeInfo subscribeInfo = findWithTraceId(wsrs.traceId);
        if (subscribeInfo != null) {
            subscribeInfo.state = state;

            //save subscribe filterHashId value
            subscribeInfo.filterHashId = wsrs.filterHashId;

            // -1 is passed on when the result carries no common message.
            int lastestSeq = -1;
            CommonMessage commonMessage = wsrs.commonMessage;
            if (commonMessage != null) {
                lastestSeq = commonMessage.lastestSeq;
            }

            ChannelManager.getInstance().createChannelAndDispatcher(subscribeInfo, lastestSeq);
        }

        ULog.i(TAG, "updateState():after:" + this.toString());
    }

    /**
     * Sets the state of the unsubscribe with this trace id. When the new state is COMPLETE, it
     * also removes every COMPLETE request sharing its key, the unsubscribe itself included,
     * because its state was just set. Waiting or running requests for that key stay.
     */
    public synchronized void updateUnsubscribeState(String traceId, RequestState state) {
        if (TextUtils.isEmpty(traceId)) {
            ULog.e(TAG, "updateUnsubscribeState():traceId is empty!");
            return;
        }

        ULog.i(TAG, "updateUnsubscribeState():before:" + this.toString());
        ChannelSubscribeInfo subscribeInfo = findWithTraceId(traceId);

        if (subscribeInfo != null) {
            subscribeInfo.state = state;
            String key = subscribeInfo.key;

            ULog.d(TAG, "updateUnsubscribeState():subscribe[traceId:" + traceId
                + "],[state:" + state.name() + "]");
            for (ChannelSubscribeInfo subscribe : mSubscribeList) {
                // Example: subscribe COMPLETE, unsubscribe RUNNING, subscribe WAITING for one key,
                // with COMPLETE received: the first two are removed and the waiting subscribe
                // remains.
                if (state == RequestState.STATE_COMPLETE &&
                    subscribe.key.equals(subscribeInfo.key) &&
                    subscribe.state == RequestState.STATE_COMPLETE) {
                    //remove all subscribes
                    ULog.e(TAG, "updateUnsubscribeState():" +
                        "state = ChannelState.STATE_COMPLETE, " +
                        "remove all subscribes[" + subscribe.getTag() + "]!");
                    mSubscribeList.remove(subscribe);
                }
            }

            // remove channel
            if(!TextUtils.isEmpty(key)) {
                // The channel is removed for any state reported, not only COMPLETE, as long as the
                // request was found.
                ChannelManager.getInstance().removeChannel(key);
            }
        }

        ULog.i(TAG, "updateUnsubscribeState():after:" + this.toString());
    }

}

/*
 * Coordinates red-dot info requests per bulletin type through one process-wide instance. A request
 * first passes checkBulletinOpen: while a bulletin is shown (currShowType non-negative), the
 * request is parked, one per type, and replayed as an active request once notifyBulletinClose
 * runs. Otherwise it is posted to the ThreadUtils worker thread, which reuses or creates one
 * BulletinRequester per type. Server replies come back through onBulletinInfoResponse, which
 * caches the latest response per type and tells the red-dot manager to refresh its cache and check
 * what to show.
 */
package com.quadavio.bulletin.request;

import com.quadavio.bulletin.BulletinRedDotManager;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.nativebridge.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;

public class BulletinRequestManager {
    private HashMap<Integer, BulletinRequester> requesterMap = new HashMap<>();
    private HashMap<Integer, BulletinInfoResponse> responseMap = new HashMap<>();

    /**
     * -1 means no bulletin is showing; notifyBulletinOpen stores the shown type here and
     * notifyBulletinClose resets it.
     */
    private int currShowType = -1;
    /**
     * Keyed by type. putIfAbsent keeps the first parked request for a type, so later requests for
     * that type made while a bulletin is open are dropped, along with their startRequestTime.
     */
    private HashMap<Integer, BulletinRedDotRequest> pendingRequestTypeList = new HashMap<>();

    public static BulletinRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized boolean checkBulletinOpen(BulletinRedDotRequest request) {
        if (currShowType >= 0) {
            ULog.i("type " + currShowType + " bulletin is opening, request when close");
            pendingRequestTypeList.putIfAbsent(request.type, request);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never returns null. An unknown type gets an empty placeholder with an empty online list,
     * which is stored so later calls return the same object until a server reply replaces it.
     */
    public BulletinInfoResponse getRecentOnlineBulletinInfo(int type) {
        BulletinInfoResponse response = responseMap.get(type);
        if (response == null) {
            response = new BulletinInfoResponse();
            response.type = type;
            response.onlineList = new ArrayList<>();
            responseMap.put(type, response);
        }
        return response;
    }

    public synchronized void notifyBulletinClose() {
        currShowType = -1;
        if (!pendingRequestTypeList.isEmpty()) {
            for (int type : pendingRequestTypeList.keySet()) {
                ULog.i("bulletin close, request type: " + type);
                BulletinRedDotRequest request = pendingRequestTypeList.get(type);
                if (request != null) {
                    // Replayed requests run as active, so BulletinRequester queries at once
                    // instead of adding the random push delay.
                    request.source = RequestSource.ACTIVE_REQUEST;
                    // currShowType is already -1 here, so checkBulletinOpen lets these through
                    // instead of parking them again; the nested synchronized call re-enters the
                    // lock this method holds.
                    requestBulletinInfo(request);
                }
            }
            // Cleared after the loop rather than inside it, because removing keys while iterating
            // keySet would break the iteration.
            pendingRequestTypeList.clear();
        }
    }

    public synchronized void notifyBulletinOpen(int type) {
        currShowType = type;
    }

    public void onBulletinInfoResponse(BulletinInfoResponse infoResponse) {
        responseMap.put(infoResponse.type, infoResponse);
        BulletinRedDotManager.updateLocalRedDotCacheWhenRequest(infoResponse.type);
        BulletinRedDotManager.checkShowRedDotAndPopup(infoResponse.type);
    }

    /**
     * Returns early when the request was parked. Otherwise the requester lookup runs in a task on
     * the ThreadUtils worker thread, and requesterMap is only read and written inside that posted
     * task.
     */
    public void requestBulletinInfo(BulletinRedDotRequest request) {
        if (checkBulletinOpen(request)) {
            return;
        }
        ThreadUtils.postOnAsync(() -> {
            boolean isPushRequest = (request.source == RequestSource.PUSH_REQUEST);
            if (requesterMap.containsKey(request.type)) {
                requesterMap.get(request.type).tryStartRequestTask(request, isPushRequest);
            } else {
                // The requester calls onBulletinInfoResponse from its HTTP callback once a reply
                // parses.
                BulletinRequester requester = new BulletinRequester(request.type, BulletinRequestManager.this::onBulletinInfoResponse);
                requester.tryStartRequestTask(request, isPushRequest);
                requesterMap.put(request.type, requester);
            }
        });
    }

    private static class SingletonHolder {
        private static final BulletinRequestManager INSTANCE = new BulletinRequestManager();
    }

    public static class BulletinRedDotRequest {
        public int type;
        public RequestSource source;
        public long startRequestTime;

        public BulletinRedDotRequest(int type, RequestSource source) {
            this.type = type;
            this.source = source;
            // Taken at creation; the requester later logs how long the request waited before its
            // query started.
            this.startRequestTime = System.currentTimeMillis();
        }
    }

    public enum RequestSource {PUSH_REQUEST, ACTIVE_REQUEST}

}

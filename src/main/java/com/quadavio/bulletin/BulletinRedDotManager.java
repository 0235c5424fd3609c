/*
 * Tracks, for each bulletin type, whether a red dot and a popup should show. It compares the
 * latest online bulletin list held by BulletinRequestManager against the read, open and popup
 * records kept in BulletinCacheManager. A network response records new or newer bulletins as
 * unopened, a web page sync replaces the cached online list and marks the listed bulletins opened,
 * and a read notice marks one bulletin read. The sync and read paths end in
 * checkShowRedDotAndPopup, which stores its result in a static map and notifies BulletinSdk only
 * when a flag changes.
 */
package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.bean.BulletinItemResponse;
import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.PopupVersionInfo;
import com.quadavio.bulletin.bean.WebSyncInfoData;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.nativebridge.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulletinRedDotManager {

    /**
     * Holds the last known result for each type. Entries are created on first use and then changed
     * in place, so objects handed out by getCurrRedDotState reflect later updates.
     */
    private static HashMap<Integer, BulletinRedDotResult> redDotStateMap = new HashMap<>();

    /**
     * 检查该type类型是否显示小红点和弹窗
     *
     * @param type bulletin type
     */
    public static void checkShowRedDotAndPopup(int type) {
        BulletinRedDotResult showSign = new BulletinRedDotResult(type);
        BulletinInfoResponse onLineInfo =
                BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type);
        // Without an online snapshot for this type, nothing is recorded, so the previous state
        // stays and no notification is sent.
        if (onLineInfo == null) {
            ULog.e("checkShowRedDotAndPopup but onLineInfo is null!");
            return;
        }
        ULog.i("start checkShowRedDotAndPopup type: " + type);
        List<BulletinItemResponse> onlineList = onLineInfo.onlineList;
        // Expects a loaded bulletin config. When redDotType is true, unread bulletins count toward
        // the red dot; when it is false, unopened bulletins count.
        boolean isReddotTypeReadOnlyManual = BulletinConfigManager.getBulletinConfig().redDotType;
        //是否需要红点提醒
        if (isReddotTypeReadOnlyManual) {
            showSign.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnReadState(type, onlineList);
        } else {
            showSign.showRedDot = BulletinCacheManager.getInstance().checkBuiltinUnOpenState(type, onlineList);
        }

        //是否需要弹出提醒
        boolean popUpstate = BulletinCacheManager.getInstance().checkBuiltinUnPopupState(type, onlineList);
        PopupVersionInfo requestPopupVersion = onLineInfo.popupVerisonInfo;
        boolean isUpdatePopUp = false;
        // Popup version check. With no local record, any non-zero server version forces a popup.
        // With a local record, only a strictly higher server version does: local 3 and server 4
        // forces it, but server 3 does not.
        if (requestPopupVersion != null) {
            PopupVersionInfo localPopupInfo = BulletinCacheManager.getInstance().getPopupVersionInfo(requestPopupVersion.key);
            if (localPopupInfo == null) {
                ULog.d("checkShowRedDotAndPopup():localPopupVersion=null! return showPopup = true!:");
                if (requestPopupVersion.popupVersion != 0) { //强弹窗机制
                    isUpdatePopUp = true;
                }
            } else {
                ULog.d("checkShowRedDotAndPopup():" + "requestPopupVersion:" + requestPopupVersion);
                ULog.d("checkShowRedDotAndPopup():" + "localPopupVersion:" + localPopupInfo);
                if (requestPopupVersion.popupVersion > localPopupInfo.popupVersion) {
                    isUpdatePopUp = true;
                }
            }
        }
        // Either a bulletin not yet shown as a popup or a newer popup version is enough to show
        // the popup.
        showSign.showPopup = popUpstate || isUpdatePopUp;

        ULog.d("checkShowRedDotAndPopup():" + "result:" + showSign);
        recordRedDotState(type, showSign);
    }

    /**
     * 获取当前bulletinType的红点状态
     * 拿不到状态时，自动创建状态不显示
     *
     * @param bulletinType bulletinType
     * @return BulletinRedDotResult 小红点结果
     */
    public static BulletinRedDotResult getCurrRedDotState(int bulletinType) {
        // Returns the same stored object on every call, creating and storing it when the type has
        // no entry yet.
        BulletinRedDotResult bulletinRedDotResult = redDotStateMap.get(bulletinType);
        if (bulletinRedDotResult == null) {
            bulletinRedDotResult = new BulletinRedDotResult(bulletinType);
            redDotStateMap.put(bulletinType, bulletinRedDotResult);
        }
        return bulletinRedDotResult;
    }

    /**
     * 保存该bulletinType 红点状态。当状态和之前不一样时，会自动刷新状态
     *
     * @param type            bulletinType
     * @param bulletinResult 红点检测结果状态
     */
    private static void recordRedDotState(int type, BulletinRedDotResult bulletinResult) {
        boolean changed = false;
        BulletinRedDotResult oldResult;
        // A type seen for the first time always counts as changed, so its first result is reported
        // even when both flags are false.
        if (redDotStateMap.containsKey(type)) {
            oldResult = redDotStateMap.get(type);
        } else {
            oldResult = new BulletinRedDotResult(type);
            changed = true;
            redDotStateMap.put(type, oldResult);
        }
        changed |= (bulletinResult.showPopup != oldResult.showPopup || bulletinResult.showRedDot != oldResult.showRedDot);

        // The stored object is updated rather than replaced, which keeps references from
        // getCurrRedDotState current.
        oldResult.showRedDot = bulletinResult.showRedDot;
        oldResult.showPopup = bulletinResult.showPopup;

        if (changed) {
            BulletinSdk.getInstance().notifyRedDotStateChange(oldResult);
        }
    }

    /**
     * 更新本地缓存的在线公告列表，这个在线公告列表又用于下次用于刷新小红点。
     * 已读后用最新一条信息更新缓存中的这条信息 <p>
     *
     * @param type 公告类别
     */
    private static void updateCacheOnlineListWhenRead(int type, WebSyncInfoData.OpenBulletinItem openBulletinItem) {
        BulletinInfoResponse onLineInfo =
                BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type);
        // Changes only the in-memory online list, matching by cid. When no snapshot exists for the
        // type, the read notice leaves the list alone.
        if (onLineInfo != null) {
            boolean find = false;
            for (BulletinItemResponse onlineBulletinItemCache : onLineInfo.onlineList) {
                if (onlineBulletinItemCache.cid.equals(openBulletinItem.cid)) {
                    onlineBulletinItemCache.isNeedRedDot = openBulletinItem.needRedDot;
                    onlineBulletinItemCache.isNeedPopup = openBulletinItem.needPopup;
                    find = true;
                    break;
                }
            }
            //本地缓存中没有找到这一条公告信息，那么就把这个公告信息加到缓存中
            if (!find) {
                BulletinItemResponse bulletinItem = new BulletinItemResponse();
                bulletinItem.cid = openBulletinItem.cid;
                bulletinItem.version = openBulletinItem.version;
                bulletinItem.isNeedRedDot = openBulletinItem.needRedDot;
                bulletinItem.isNeedPopup = openBulletinItem.needPopup;
                onLineInfo.onlineList.add(bulletinItem);
            }
        }
    }

    /**
     * 更新本地缓存的在线公告列表，这个在线公告列表又用于下次用于刷新小红点。<p>
     * 收到webview推送过来的信息后，用最新的在线列表，直接替换当前缓存的列表
     *
     * @param type            公告类别
     * @param sortedBulletins 在线公告列表
     */
    private static void updateCacheOnlineListWhenSyncInfo(int type, List<WebSyncInfoData.OpenBulletinItem> sortedBulletins) {
        BulletinInfoResponse onLineInfo =
                BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type);
        if (onLineInfo != null) {

            // Clears the cached list and rebuilds it in the order the sync gives, so items missing
            // from the sync are dropped.
            onLineInfo.onlineList.clear();
            for (WebSyncInfoData.OpenBulletinItem openBulletinItem : sortedBulletins) {
                BulletinItemResponse bulletinItem = new BulletinItemResponse();
                bulletinItem.cid = openBulletinItem.cid;
                bulletinItem.version = openBulletinItem.version;
                bulletinItem.isNeedRedDot = openBulletinItem.needRedDot;
                bulletinItem.isNeedPopup = openBulletinItem.needPopup;

                onLineInfo.onlineList.add(bulletinItem);
            }
        }
    }

    /**
     * 本地缓存小红点标记。webview通知的在线数据（可能红可能弹窗），用这个数据更新本地缓存。<p>
     *
     * @param type        公告类型
     * @param syncInfoData webview通知过来的在线列表
     */
    public static void updateLocalRedDotCacheWhenSyncInfo(int type, WebSyncInfoData syncInfoData) {
        List<WebSyncInfoData.OpenBulletinItem> bulletins = syncInfoData.onlineList;

        List<Bulletin> bulletinsToPut = new ArrayList<>();
        //更新缓存中的在线公告列表
        updateCacheOnlineListWhenSyncInfo(type, bulletins);

        // Unknown bulletins are stored as opened but unread. A newer synced version resets read to
        // false, and an equal version only sets opened. A cached version newer than the synced one
        // is left untouched. Example: cached version 2 marked read, synced version 3, becomes
        // version 3, opened and unread.
        for (WebSyncInfoData.OpenBulletinItem bt : bulletins) {
            Bulletin bulletin = BulletinCacheManager.getInstance().get(type, bt.cid);
            if (bulletin == null) {
                bulletin = new Bulletin();
                bulletin.cid = bt.cid;
                bulletin.type = type;
                bulletin.version = bt.version;
                bulletin.isOpen = true;
                bulletin.isRead = false;
                bulletinsToPut.add(bulletin);
            } else {
                if (bulletin.version < bt.version) {
                    bulletin.version = bt.version;
                    bulletin.isOpen = true;
                    bulletin.isRead = false;
                    bulletinsToPut.add(bulletin);
                } else if (bulletin.version == bt.version) {
                    bulletin.isOpen = true;
                    bulletinsToPut.add(bulletin);
                }
            }
        }
        // Only new or changed records are written.
        BulletinCacheManager.getInstance().putList(type, bulletinsToPut);

        //把webinfo消息缓存的弹窗信息提取成PopupVersionInfo
        PopupVersionInfo popupVersionInfo = new PopupVersionInfo();
        popupVersionInfo.key = syncInfoData.key;
        popupVersionInfo.popupVersion = syncInfoData.popupVersion;
        popupVersionInfo.updatedTime = syncInfoData.updateAt;

        // Stored before checkShowRedDotAndPopup runs, so that check compares the request's popup
        // version with this synced record when their keys match.
        BulletinCacheManager.getInstance().setPopupVersionInfo(popupVersionInfo);
        checkShowRedDotAndPopup(type);
    }

    /**
     * 本地缓存小红点标记。请求在线的小红点数据（可能红可能弹窗），用这个数据更新本地缓存。<p>
     *
     * @param type 公告类型
     */
    public static void updateLocalRedDotCacheWhenRequest(int type) {
        BulletinInfoResponse onLineInfo =
                BulletinRequestManager.getInstance().getRecentOnlineBulletinInfo(type);
        if (onLineInfo == null) {
            ULog.e("updateLocalRedDotCache but onLineInfo is null!");
            return;
        }
        // Unlike the sync and read paths, this path only writes records and does not recompute or
        // announce the red-dot state.
        List<BulletinItemResponse> onlineList = onLineInfo.onlineList;
        List<Bulletin> bulletinsToPut = new ArrayList<>();

        // New bulletins, and bulletins whose server version is newer than the cached one, are
        // stored as neither opened nor read, so they count again toward the red dot. Equal or
        // older versions leave the record as it is.
        for (BulletinItemResponse bt : onlineList) {
            Bulletin bulletin = BulletinCacheManager.getInstance().get(type, bt.cid);
            if (bulletin == null) {
                bulletin = new Bulletin();
                bulletin.cid = bt.cid;
                bulletin.type = type;
                bulletin.version = bt.version;
                bulletin.isOpen = false;
                bulletin.isRead = false;
                bulletinsToPut.add(bulletin);
            } else {
                if (bulletin.version < bt.version) {
                    bulletin.version = bt.version;
                    bulletin.isOpen = false;
                    bulletin.isRead = false;
                    bulletinsToPut.add(bulletin);
                }
            }
        }
        BulletinCacheManager.getInstance().putList(type, bulletinsToPut);
    }

    /**
     * 更新已读公告信息到红点数据库
     *
     * @param openBulletinItem 已读公告信息
     */
    public static void updateLocalRedDotCacheWhenRead(int type, WebSyncInfoData.OpenBulletinItem openBulletinItem) {
        Bulletin bulletin = BulletinCacheManager.getInstance().get(type, openBulletinItem.cid);
        // Also updates the in-memory online list, so the check at the end sees this bulletin's
        // red-dot and popup flags from the page.
        updateCacheOnlineListWhenRead(type, openBulletinItem);
        // A bulletin read before any record exists is stored as both opened and read.
        if (bulletin == null) {
            bulletin = new Bulletin();
            bulletin.cid = openBulletinItem.cid;
            bulletin.type = type;
            bulletin.version = openBulletinItem.version;
            bulletin.isOpen = true;
            bulletin.isRead = true;
        } else {
            // A read notice for a version older than the cached one leaves isRead unchanged,
            // although the record is still written back. For example, cached version 5 and read
            // version 4 leaves isRead as it was.
            if (bulletin.version <= openBulletinItem.version) {
                bulletin.version = openBulletinItem.version;
                bulletin.isRead = true;
            }
        }
        BulletinCacheManager.getInstance().put(bulletin);
        checkShowRedDotAndPopup(type);
    }

    /**
     * Initializes the shared BulletinCacheManager. This is an instance method, while every other
     * member of the class is static.
     */
    public void init() {
        BulletinCacheManager.getInstance().init();
    }
}

/*
 * Turns the "data" object of a bulletin info answer into its type, the list of online bulletins
 * and, when the object holds a key, its popup version. Items are built field by field from
 * onlineList, while the popup part is parsed again from the text of the same object.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "data" of a /bulletin/v2/info answer: {"type", "onlineList":[{"cid","version","needRedDot",
 * "needPopup"}], and, when the list has a popup version, "key", "popupVersion", "updatedAt"}.
 */
public class BulletinInfoResponse {
    public int type;
    public List<BulletinItemResponse> onlineList;
    /**
     * Set only when the data has "key"; otherwise it stays null.
     */
    public PopupVersionInfo popupVerisonInfo;

    /** type and onlineList are required, else null; items without a cid are dropped. */
    public static BulletinInfoResponse parse(JSONObject data) {
        try {
            BulletinInfoResponse response = new BulletinInfoResponse();
            response.type = data.getInt("type");
            response.onlineList = new ArrayList<>();
            JSONArray list = data.getJSONArray("onlineList");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                BulletinItemResponse item = new BulletinItemResponse();
                item.cid = obj.optString("cid");
                item.version = obj.optInt("version");
                item.isNeedRedDot = obj.optBoolean("needRedDot");
                item.isNeedPopup = obj.optBoolean("needPopup");
                // optString gives an empty string for a missing cid, so such items are skipped;
                // for example [{"cid":"a"},{"version":2}] keeps one item.
                if (!item.cid.isEmpty()) {
                    response.onlineList.add(item);
                }
            }
            if (data.has("key")) {
                // The whole data text is passed, so PopupVersionInfo.parse reads key, popupVersion
                // and updatedAt from the same object.
                response.popupVerisonInfo = PopupVersionInfo.parse(data.toString());
            }
            return response;
        } catch (Exception e) {
            ULog.e("parse BulletinInfoResponse exception: " + ThrowableExt.stackTraceToString(e));
            // A missing type or onlineList, or a list entry that is not an object, ends here with
            // null.
            return null;
        }
    }
}

/*
 * Parses the sync payload received from the web layer into a key, a popup version, an update time
 * and a list of bulletin entries. The outer parse is strict: any missing required field makes the
 * whole payload null. The per-item parsing is lenient and falls back to defaults, so each entry is
 * read with defaults rather than rejected.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSyncInfoData {

    public String key;
    public int popupVersion;
    public int updateAt;
    public List<OpenBulletinItem> onlineList;

    /**
     * Returns null when the text is not valid JSON or when key, popupVersion, updatedAt or
     * onlineList is missing or has the wrong type, because the get* calls throw and the catch
     * leaves item null.
     */
    public static WebSyncInfoData parse(String raw) {
        WebSyncInfoData item = null;
        try {
            JSONObject obj = new JSONObject(raw);
            WebSyncInfoData data = new WebSyncInfoData();
            data.key = obj.getString("key");
            data.popupVersion = obj.getInt("popupVersion");
            // The JSON field is spelled "updatedAt" while the Java field is updateAt.
            data.updateAt = obj.getInt("updatedAt");
            data.onlineList = OpenBulletinItem.parseList(obj.getJSONArray("onlineList"));
            item = data;
        } catch (Exception err) {
            ULog.e("parseList WebSyncInfoData exception: " + ThrowableExt.stackTraceToString(err));
        }
        return item;
    }

    public static class OpenBulletinItem {

        /**
         * 公告id
         */
        public String cid;
        public int version;
        public boolean needRedDot;
        public boolean needPopup;

        /**
         * Entries that are not JSON objects are skipped, and so are entries whose cid is missing
         * or empty; optString yields an empty string then, so isEmpty never sees null. For
         * example, [{"cid":"a"},1,{"version":2}] gives one item, with cid "a", version 0 and both
         * flags false. If an exception happens partway through, the items gathered so far are
         * still returned.
         */
        public static List<OpenBulletinItem> parseList(JSONArray array) {
            final List<OpenBulletinItem> itemList = new ArrayList<>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        OpenBulletinItem item = new OpenBulletinItem();
                        item.cid = obj.optString("cid");
                        item.version = obj.optInt("version");
                        item.needRedDot = obj.optBoolean("needRedDot");
                        item.needPopup = obj.optBoolean("needPopup");

                        if (!item.cid.isEmpty()) {
                            itemList.add(item);
                        }
                    }
                }
            } catch (Exception err) {
                ULog.e("parseList OpenBulletinItem exception: " + ThrowableExt.stackTraceToString(err));
            }
            return itemList;
        }

        /**
         * Unlike parseList, an empty cid is kept here. Returns null only when the text is not a
         * JSON object.
         */
        public static OpenBulletinItem parse(String raw) {
            try {
                JSONObject obj = new JSONObject(raw);
                OpenBulletinItem item = new OpenBulletinItem();
                item.cid = obj.optString("cid");
                item.version = obj.optInt("version");
                item.needRedDot = obj.optBoolean("needRedDot");
                item.needPopup = obj.optBoolean("needPopup");
                return item;
            } catch (Exception err) {
                ULog.e("parse OpenBulletinItem exception: " + ThrowableExt.stackTraceToString(err));
            }
            return null;
        }
    }
}

/*
 * Keeps a single shared record of the signed-in account and two persisted caches: recent logins
 * (newest first, capped at 10 by the add paths) and device tokens per unified account id (oldest
 * first, capped at 50). init must run first with a non-null Context; it reloads both caches from
 * preferences and restores the current token and device token from the newest login entry. Each
 * mutator changes the in-memory list and then rewrites the whole list as a JSON array under its
 * preference key. setUserInfo also copies the account id into the analytics global properties.
 */
package com.quadavio.platform.hgsdk.contants;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils.PreferencesTools;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户配置管理类
 * 用于管理用户登录信息、账户缓存、自动登录状态等
 */
public class UserConfig {

    private static String TAG = "UserConfig";

    /**
     * 缓存用户信息列表
     * 用于存储最近登录的用户信息
     */
    private LinkedList<CacheUserInfo> cacheUserInfos = new LinkedList<>();

    /**
     * 缓存设备令牌队列
     * 用于存储用户的设备令牌信息
     */
    private ConcurrentLinkedQueue<CacheDeviceToken> cacheDeviceTokens = new ConcurrentLinkedQueue<>();

    /**
     * 当前用户信息
     */
    private UserInfo userInfo = new UserInfo(); // 用户信息

    /**
     * 用户信息缓存键名
     */
    private String CACHE = "USER_CACHE"; // 用户信息缓存

    /**
     * Preference key holding a JSON array of CacheDeviceToken objects; addDeviceToken rewrites it
     * and init reads it back.
     */
    private String DEVICE_CACHE = "DEVICE_CACHE"; // 设备信息缓存

    /**
     * 自动登录状态缓存键名
     */
    private String IS_AUTO_LOGIN = "IS_AUTO_LOGIN"; // 自动登录状态缓存

    /**
     * 用户信息类
     * 存储用户的基本信息
     */
    public static class UserInfo {
        public String phone; // 用户电话号码
        public String email; // 用户邮箱地址
        public String identityName; // 用户身份证名称（实名信息）
        public String identityNum; // 用户身份证号（实名信息）
        public boolean isMinor; // 是否是未成年人，true是未成年人，false是成年人
        public boolean isLatestUserAgreement; // 用户协议是否是最新版本，true是最新版本，false不是
        public List<String> listUpdateAgreement = new ArrayList<>(); // 待更新的用户协议列表
        public String hgId; // 统一账号id
        /**
         * setDeviceToken and getDeviceToken use this field of the current UserInfo object, so
         * replacing that object through setUserInfo also replaces the current device token.
         */
        public String deviceToken; // 设备token

        public boolean isMinor() {
            return isMinor;
        }

        public void setMinor(boolean minor) {
            isMinor = minor;
        }
    }

    /**
     * 设备令牌缓存项
     * 存储账号id与设备token的对应关系
     */
    public static class CacheDeviceToken {
        public String hgId; // 统一账号id
        public String deviceToken; // 设备token

        public CacheDeviceToken(String id, String token) {
            this.hgId = id;
            this.deviceToken = token;
        }

        /**
         * optString returns "" for a missing key, so a stored record without hgId loads with an
         * empty id rather than null.
         */
        public CacheDeviceToken(JSONObject object) {
            this.hgId = object.optString("hgId");
            this.deviceToken = object.optString("deviceToken");
        }

        /**
         * JSONObject.put with a null value removes the key, so null fields are left out of the
         * output; the method returns null only if put throws.
         */
        public JSONObject toJsonObject() {
            try {
                JSONObject json = new JSONObject();
                json.put("hgId", hgId);
                json.put("deviceToken", deviceToken);
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 缓存用户信息类
     * 用于存储用户的登录令牌和电话号码信息
     */
    public static class CacheUserInfo {

        /**
         * 用户登录令牌
         */
        private String token;

        /**
         * 用户电话号码
         */
        private String phone;

        /**
         * 上次登录时间
         */
        private String lastLoginTime;

        /**
         * 统一账号id
         */
        private String hgId;

        /**
         * 上次设备token
         */
        private String deviceToken;

        /**
         * 获取用户登录令牌
         *
         * @return 用户登录令牌
         */
        public String getToken() {
            return token;
        }

        /**
         * 获取用户电话号码
         *
         * @return 用户电话号码
         */
        public String getPhone() {
            return phone;
        }

        /**
         * 获取上次登录时间
         *
         * @return 上次登录时间
         */
        public String getLastLoginTime() {
            return lastLoginTime;
        }

        /**
         * 获取用户的统一账号id
         *
         * @return 统一账号id
         */
        public String getHgId() {
            return hgId;
        }

        /**
         * 获取最后的设备token
         *
         * @return 设备token
         */
        public String getDeviceToken() {
            return deviceToken;
        }

        /**
         * 构造函数，初始化用户登录令牌和电话号码
         *
         * @param token 用户登录令牌
         * @param phone 用户电话号码
         */
        public CacheUserInfo(String token, String phone, String lastTime, String hgId, String deviceToken) {
            this.token = token;
            this.phone = phone;
            this.lastLoginTime = lastTime;
            this.hgId = hgId;
            this.deviceToken = deviceToken;
        }

        /**
         * 构造函数，从 JSONObject 初始化用户登录令牌和电话号码
         *
         * @param object JSONObject 对象
         */
        public CacheUserInfo(JSONObject object) {
            try {
                // Unlike hgId and deviceToken, which fall back to "", a missing phone loads as
                // null, because put drops null values when writing.
                this.phone = object.optString("phone", null);
                this.token = object.getString("token");
                this.lastLoginTime = object.getString("lastLoginTime");
                this.hgId = object.optString("hgId");
                this.deviceToken = object.optString("deviceToken");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 将缓存的账号信息转换为 JSONObject 对象
         *
         * @return JSONObject 对象，包含 phone、token、lastLoginTime、hgId 和 deviceToken 属性
         */
        public JSONObject toJsonObject() {
            try {
                JSONObject json = new JSONObject();
                // A null phone is omitted here and reads back as null; a null hgId is also omitted
                // but reads back as "".
                json.put("phone", phone);
                json.put("token", token);
                json.put("lastLoginTime", lastLoginTime);
                json.put("hgId", hgId);
                json.put("deviceToken", deviceToken);
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 自动登录状态
     */
    private boolean isAutoLogin = false;

    /**
     * 用户令牌
     */
    private String token = "";

    /**
     * 单例实例
     */
    private static UserConfig s_Instance = new UserConfig();


    /**
     * 获取用户配置实例
     *
     * @return 用户配置实例
     */
    public static synchronized UserConfig getInstance() {
        // The instance is created eagerly when the class loads, so this never returns null.
        return s_Instance;
    }

    /**
     * 初始化方法
     * 从本地缓存加载账号信息、设备token和自动登录状态
     *
     * @param context 上下文对象，用于访问 SharedPreferences 等资源
     */
    public void init(Context context) {
        // With no Context nothing is loaded, and the caches, token and auto-login flag keep their
        // in-memory values.
        if (null == context) {
            return;
        }

        try {
            // A malformed stored string makes the JSONArray constructor throw, and the outer catch
            // drops the whole list; the inner catch only skips an element that is not a JSON
            // object.
            if (!TextUtils.isEmpty(PreferencesTools.getString(context, CACHE))) {
                JSONArray jsonArray = new JSONArray(PreferencesTools.getString(context, CACHE));
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // If token or lastLoginTime is missing, that field and the ones
                        // read after it stay null, but the entry is still added.
                        cacheUserInfos.add(new CacheUserInfo(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String deviceCache = PreferencesTools.getString(context, DEVICE_CACHE);
            if (!TextUtils.isEmpty(deviceCache)) {
                JSONArray jsonArray = new JSONArray(deviceCache);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        cacheDeviceTokens.add(new CacheDeviceToken(jsonArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is read separately from the account caches, so it is restored even when both
        // caches are empty.
        isAutoLogin = PreferencesTools.getBool(context, IS_AUTO_LOGIN);
        if (null != cacheUserInfos && !cacheUserInfos.isEmpty() && cacheUserInfos.size() > 0) {
            // Every write path inserts at the front, so the first entry is the most recent login;
            // its token and device token become the current ones.
            token = cacheUserInfos.getFirst().getToken();
            setDeviceToken(cacheUserInfos.getFirst().getDeviceToken());
        }
    }

    /**
     * 设置用户信息
     * 用于更新用户的全局属性
     *
     * @param userInfo 用户信息对象
     */
    public void setUserInfo(UserInfo userInfo) {
        // The analytics map is fetched, updated and written back only when an id is present; if
        // the manager returns no map, the id is not recorded there.
        if (null != userInfo.hgId) {
            HashMap<String, Object> globalProperty = EventLogManager.getInstance().getGlobalProperty();
            if (null != globalProperty) {
                globalProperty.put("quadavio_id", userInfo.hgId);
                EventLogManager.getInstance().setGlobalProperty(globalProperty);
            }
        }
        // The device token lives inside this object, so a device token set earlier is lost unless
        // the new object carries it.
        this.userInfo = userInfo;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息对象
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 设置用户令牌
     *
     * @param token 用户令牌
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取用户令牌
     *
     * @return 用户令牌
     */
    public String getToken() {
        return token;
    }

    public String getDeviceTokenByHgId(String hgId) {
        // addDeviceToken keeps at most one record per id, so the first match is the only one; ""
        // means no id was given or none is cached.
        if (TextUtils.isEmpty(hgId)) {
            return "";
        }
        for (CacheDeviceToken item : cacheDeviceTokens) {
            if (hgId.equals(item.hgId)) {
                return item.deviceToken;
            }
        }
        return "";
    }

    /**
     * 设置当前用户的设备token
     *
     * @param deviceToken 设备token
     */
    public void setDeviceToken(String deviceToken) {
        this.userInfo.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return this.userInfo.deviceToken;
    }

    /**
     * Puts the current account's hgId into the analytics global properties, as setUserInfo does.
     */
    public void syncHgIdToGlobalProperty() {
        // Reapplies the current object, which changes the analytics properties only when its hgId
        // is non-null.
        setUserInfo(userInfo);
    }


    /**
     * 设置是否开启自动登录
     *
     * @param isAutoLogin true表示开启自动登录，false表示不开启自动登录
     */
    public void setIsAutoLogin(Context context, boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
        // Persisted so that init can restore the flag on the next start.
        PreferencesTools.addBool(context, IS_AUTO_LOGIN, isAutoLogin);
    }

    /**
     * 获取自动登录状态
     *
     * @return true表示自动登录，false表示不自动登录
     */
    public boolean getIsAutoLogin() {
        return isAutoLogin;
    }

    /**
     * 移除内存中第一条缓存账号，并清除本地的账号缓存。
     */
    public void clearUserCache(Context context) {
        if (null != cacheUserInfos && cacheUserInfos.size() > 0) {
            // remove() takes the head of the list, which is the most recent login.
            cacheUserInfos.remove();
        }

        // The stored list is deleted, but the other in-memory entries stay; the next method that
        // persists the cache writes them back.
        PreferencesTools.remove(context, CACHE);
    }


    private void error(String s, Throwable throwable) {
        ULog.e(TAG, s, throwable);
    }

    private void log(String s) {
        ULog.i(TAG, s);
    }

    /**
     * 缓存当前设备token信息，同一个账号只保留最新一条
     */
    public void addDeviceToken(Context context, CacheDeviceToken token) {
        // Incomplete records are ignored, so the stored map never holds an empty id or token.
        if (null == context || null == token) {
            return;
        }
        if (TextUtils.isEmpty(token.hgId) || TextUtils.isEmpty(token.deviceToken)) {
            return;
        }
        // 不缓存重复的 hgId
        if (cacheDeviceTokens.size() > 0) {
            // The iterator of ConcurrentLinkedQueue is weakly consistent, so removing items during
            // the loop does not throw.
            Iterator<CacheDeviceToken> iterator = cacheDeviceTokens.iterator();
            while (iterator.hasNext()) {
                CacheDeviceToken item = iterator.next();
                if (!TextUtils.isEmpty(item.hgId) && token.hgId.equals(item.hgId)) {
                    cacheDeviceTokens.remove(item);
                }
            }
        }

        // 最多缓存50条
        if (cacheDeviceTokens.size() >= 50) {
            // New records are appended at the tail, so remove() drops the oldest; with 50 records
            // and a new id the oldest goes and the size stays 50, while replacing an existing id
            // first brings the size to 49, so nothing is evicted.
            cacheDeviceTokens.remove();
        }
        cacheDeviceTokens.add(token);
        // The whole queue is serialized in its current order, replacing the stored array.
        JSONArray tokenArray = new JSONArray();
        Iterator<CacheDeviceToken> iterator = cacheDeviceTokens.iterator();
        while (iterator.hasNext()) {
            CacheDeviceToken item = iterator.next();
            tokenArray.put(item.toJsonObject());
        }
        PreferencesTools.addString(context, DEVICE_CACHE, tokenArray.toString());
    }

    /**
     * 缓存当前登录信息，同一账号不缓存多次
     */
    /**
     * Caches the account under the current token.
     */
    public void addUserCache(Context context, UserInfo info) {
        // Uses the token field, so setToken must be called before this to store a new login's
        // token.
        addUserCache(context, token, info);
    }

    public void addUserCache(Context context, String token, UserInfo info) {
        String hgId = info.hgId;
        String phone = info.phone;
        int templeSize = cacheUserInfos.size();
        String temDeviceToken = "";
        if (templeSize > 0) {
            // The scan runs backwards, so removing index i never shifts the indexes still to be
            // checked; the device token kept comes from the lowest matching index, the newest copy
            // of the account.
            for (int i = templeSize - 1; i >= 0; i--) {
                if (isSameAccount(info, cacheUserInfos.get(i))) {
                    temDeviceToken = cacheUserInfos.get(i).deviceToken;
                    cacheUserInfos.remove(i);
                }
            }
            // 最多缓存10条
            if (cacheUserInfos.size() >= 10) {
                // Drops the oldest entry; with 10 entries and no match the list goes to 9, then
                // back to 10 after addFirst.
                cacheUserInfos.removeLast();
            }
        }

        Date date = new Date();
        // Login times are stored as text in this form, e.g. "2020/01/31 09:05", always in Shanghai
        // time whatever the device zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // 暂无token时沿用该账号之前缓存的设备token
        String useDeviceToken = !TextUtils.isEmpty(info.deviceToken) ? info.deviceToken : temDeviceToken;
        cacheUserInfos.addFirst(new CacheUserInfo(token, phone, dateFormat.format(date), hgId, useDeviceToken));
        // Null entries are skipped; the JSON array follows list order, newest first, which init
        // relies on.
        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
    }

    /**
     * 仅按手机号缓存账号，不带hgId和设备token
     */
    @Deprecated
    public void addUserCacheAccount(Context context, String token, String phone) {
        if (cacheUserInfos.size() > 0) {
            for (int i = cacheUserInfos.size() - 1; i >= 0; i--) {
                // Only non-empty phones are compared, so entries without a phone are never removed
                // here.
                if (!TextUtils.isEmpty(cacheUserInfos.get(i).phone) && cacheUserInfos.get(i).phone.equals(phone)) {
                    cacheUserInfos.remove(i);
                }
            }
            // 最多缓存10条
            if (cacheUserInfos.size() >= 10) {
                cacheUserInfos.removeLast();
            }
        }

        // The empty hgId makes isSameAccount fall back to the phone when this entry is compared
        // later.
        cacheUserInfos.addFirst(new CacheUserInfo(token, phone, "--:--:--", "", ""));
        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
    }

    /**
     * 判定帐户是否是同一个帐户
     * 缓存中有hgId时按hgId比较，否则按手机号比较
     */
    private boolean isSameAccount(UserInfo info, CacheUserInfo userInfo) {
        // For example, a cached entry with hgId "" and phone "123" matches any info with phone
        // "123", while a cached hgId "A" against info hgId "B" is not a match even when the phones
        // are equal.
        String info_hgId = info.hgId;
        String info_phone = info.phone;
        String userInfo_hgId = userInfo.hgId;
        String userInfo_phone = userInfo.phone;
        if (!TextUtils.isEmpty(userInfo_hgId)) {
            return userInfo_hgId.equals(info_hgId);
        } else if (!TextUtils.isEmpty(userInfo_phone)) {
            return userInfo_phone.equals(info_phone);
        }
        // An entry with neither an id nor a phone never matches, so it is only removed by index,
        // by token or by eviction.
        return false;
    }

    /**
     * 移除单个账号登录缓存，登录缓存用于多账号显示
     */
    public void removeUserCache(Context context, int index) {
        if (cacheUserInfos.size() > 0) {
            // index must be in 0..size-1; the stored array is rewritten even when the list was
            // empty.
            cacheUserInfos.remove(index);
        }
        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
    }

    /**
     * 根据最新的token和手机号更新缓存信息
     */
    public void updateUserCache(Context context, UserInfo userInfo, String phone, String token) {
        // Probe holding the new phone with the account's id, used to drop stale copies before the
        // update.
        UserInfo info = new UserInfo();
        info.phone = phone;
        info.hgId = userInfo.hgId;
        int templeSize = cacheUserInfos.size();
        CacheUserInfo changeInfo = null;
        if (templeSize > 0) {
            // 同一hgid和同一phone取消掉相同的其中之一（这里同一个hgid使用最新的phone）
            for (int i = templeSize - 1; i >= 0; i--) {
                // This removes every entry with this hgId, plus every entry without an id whose
                // phone equals the new phone.
                if (isSameAccount(info, cacheUserInfos.get(i))) {
                    cacheUserInfos.remove(i);
                }
            }
            for (int i = cacheUserInfos.size() - 1; i >= 0; i--) {
                // Entries with this hgId were already removed, so only entries without an id whose
                // phone equals userInfo.phone (the old phone) can match; they keep their position
                // and login time.
                if (isSameAccount(userInfo, cacheUserInfos.get(i))) {
                    changeInfo = cacheUserInfos.get(i);
                    changeInfo.phone = phone;
                    changeInfo.token = token;
                    cacheUserInfos.set(i, changeInfo);
                }
            }
        }

        // Example: cache [{hgId "A", phone "111"}, {hgId "", phone "222"}], userInfo hgId "A"
        // phone "111", new phone "333": the first loop drops the "A" entry, the second finds
        // nothing, so a new front entry {"333", "A"} is added.
        if (null == changeInfo) {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            cacheUserInfos.addFirst(new CacheUserInfo(token, phone, dateFormat.format(date), userInfo.hgId, userInfo.deviceToken));
        }

        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
    }

    /**
     * 删除指定token对应的缓存账号
     */
    public void removeUserCacheByToken(Context context, String token, String from) {
        // from only names the caller in the log.
        log("removeToken from:" + from);
        if (null != cacheUserInfos && !cacheUserInfos.isEmpty()) {
            for (int i = cacheUserInfos.size() - 1; i >= 0; i--) {
                // Entries with an empty token are never matched, and a null or empty token
                // argument removes nothing.
                if (!TextUtils.isEmpty(cacheUserInfos.get(i).token) && cacheUserInfos.get(i).token.equals(token)) {
                    cacheUserInfos.remove(i);
                }
            }
        }

        // The stored array is rewritten even when nothing was removed.
        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
    }


    public LinkedList<CacheUserInfo> getCacheUserInfos() {
        // Returns the live list, not a copy; changes made through it are saved only when a method
        // here next writes the cache.
        return cacheUserInfos;
    }

    /**
     * 更新指定账号的设备token并缓存
     *
     * @param hgId        统一账号id
     * @param deviceToken 设备token
     */
    public void updateUserDeviceToken(Context context, String hgId, String deviceToken) {
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            // A null hgId argument matches nothing, but the cache is still rewritten and the
            // device-token map is still called.
            if (cacheUserInfos.get(i).hgId != null && cacheUserInfos.get(i).hgId.equals(hgId)) {
                cacheUserInfos.get(i).deviceToken = deviceToken;
            }
        }

        JSONArray tokenArray = new JSONArray();
        for (int i = 0; i < cacheUserInfos.size(); i++) {
            CacheUserInfo cacheUserInfo = cacheUserInfos.get(i);
            if (cacheUserInfo != null)
                tokenArray.put(cacheUserInfo.toJsonObject());
        }
        PreferencesTools.addString(context, CACHE, tokenArray.toString());
        // Also records the token in the per-id map; addDeviceToken ignores it if either value is
        // empty.
        addDeviceToken(context, new CacheDeviceToken(hgId, deviceToken));
    }

    public void removeCurrentTokenAndRefreshNextOne(Context context, String from) {
        // Every cached entry holding the current token is removed, not only the first.
        String currTokenForException = getToken();
        removeUserCacheByToken(context, currTokenForException, from);
        if (!cacheUserInfos.isEmpty()) {
            log("removeCurrentTokenAndRefreshNextOne next one");
            // The newest remaining login becomes current; with none left, both the token and the
            // device token are reset to "".
            CacheUserInfo info = cacheUserInfos.getFirst();
            setToken(info.token);
            setDeviceToken(info.deviceToken);
        } else {
            log("removeCurrentTokenAndRefreshNextOne none");
            setToken("");
            setDeviceToken("");
        }
    }
}

package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The login requests, after the PayAction pattern. Each reports through HGSDKCallback.result with
 * a client code (SDKConst.SDKCode) made from the server's status (SDKConst.HttpStatusCode): 3 is
 * TOKEN_ERROR, 9 ACCOUNT_DELETING, 102 ROLE_ID_DELETING, 100 NEED_CLOUD_AUTH, 110 to 113 the
 * device-binding codes; 109 (device verify) and other statuses pass as they are, with the server's
 * message. Transport failures pass their code (100000, the HTTP status, 200100 for a failed human
 * check); an unreadable body is 200.
 */
public class LoginAction {

    private static LoginAction s_instance = new LoginAction();
    private static String TAG = "LoginAction";
    private final static int platform = 1;

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    public synchronized static LoginAction getInstance() {
        return s_instance;
    }

    /**
     * What a request does with the "data" of a status-0 answer.
     */
    private interface OnData {
        void onData(JSONObject data) throws JSONException;
    }

    private static int clientCode(int status) {
        switch (status) {
            case SDKConst.HttpStatusCode.TOKEN_ERROR:
                return SDKConst.SDKCode.TOKEN_ERROR;
            case SDKConst.HttpStatusCode.ACCOUNT_DELETING:
                return SDKConst.SDKCode.ACCOUNT_DELETING;
            case SDKConst.HttpStatusCode.ROLE_ID_DELETING:
                return SDKConst.SDKCode.ROLE_ID_DELETING;
            case SDKConst.HttpStatusCode.NEED_CLOUD_AUTH:
                return SDKConst.SDKCode.NEED_CLOUD_AUTH;
            case SDKConst.HttpStatusCode.TEST_DEVICE_BIND:
                return SDKConst.SDKCode.TEST_DEVICE_BIND;
            case SDKConst.HttpStatusCode.TEST_DEVICE_NUM_LIMIT:
                return SDKConst.SDKCode.TEST_DEVICE_BIND_NUM_LIMIT;
            case SDKConst.HttpStatusCode.SILENT_DEVICE_BIND:
                return SDKConst.SDKCode.SILENT_DEVICE_BIND;
            case SDKConst.HttpStatusCode.GAME_DEVICE_BIND_NUM_LIMIT:
                return SDKConst.SDKCode.GAME_DEVICE_BIND_NUM_LIMIT;
            default:
                return status;
        }
    }

    /**
     * Reads the envelope of a finished request and hands a status-0 "data" to onData; everything
     * else reaches the callback as its client code.
     */
    private HGSDKCallback handler(final String name, final HGSDKCallback callback, final OnData onData) {
        return new HGSDKCallback() {
            @Override
            public void result(int code, String body) {
                log(name + " end code:" + code);
                if (callback == null) {
                    return;
                }
                if (code != 0) {
                    Utils.ResponseData error = null;
                    try {
                        error = Utils.getResponseFromJson(new JSONObject(body).getString("body"));
                    } catch (JSONException | NullPointerException ignored) {
                    }
                    if (error != null) {
                        callback.result(clientCode(error.status), error.msg);
                    } else {
                        callback.result(code, code == 100000 ? body : "");
                    }
                    return;
                }
                Utils.ResponseData response = Utils.getResponseFromJson(body);
                if (response == null) {
                    callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
                    return;
                }
                if (response.status != 0) {
                    if (response.status == SDKConst.HttpStatusCode.ACCOUNT_DELETING && response.data != null) {
                        readDeletingInfo(response.data);
                    }
                    callback.result(clientCode(response.status), response.msg);
                    return;
                }
                try {
                    onData.onData(TextUtils.isEmpty(response.data) ? new JSONObject() : new JSONObject(response.data));
                } catch (JSONException e) {
                    ULog.e(TAG, name + " parse failed", e);
                    callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
                }
            }
        };
    }

    private void post(Context context, String name, String path, JSONObject body, HGSDKCallback callback, OnData onData) {
        log(name + " start");
        NetworkRequestManager.getInstance().sendPostRequest(context, body, SDKConst.UrlInfo.getRemoteUrl() + path,
                handler(name, callback, onData));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static JSONObject withToken() throws JSONException {
        return new JSONObject().put("token", UserConfig.getInstance().getToken())
                .put("appCode", SDKConfig.getInstance().getAppCode());
    }

    /**
     * A token from a login request becomes the current one; the account is cached by the basic
     * request that follows.
     */
    private void saveToken(JSONObject data) {
        UserConfig.getInstance().setToken(data.optString("token"));
        if (data.has("deviceToken")) {
            UserConfig.getInstance().setDeviceToken(data.optString("deviceToken"));
        }
    }

    private static void readDeletingInfo(String data) {
        try {
            JSONObject json = new JSONObject(data);
            SDKConst.sDeleteRequestTs = Utils.formatData("yyyy-MM-dd HH:mm:ss", json.optLong("delete_request_ts"));
            SDKConst.sDeleteCommitTs = Utils.formatData("yyyy-MM-dd HH:mm:ss", json.optLong("delete_commit_ts"));
            SDKConst.sCancelDeactivateUrl = json.optString("cancel_deactivate_url");
        } catch (JSONException e) {
            ULog.e(TAG, "deleting info parse failed", e);
        }
    }

    /**
     * Sends an SMS code to phone; type is SDKConst.PhoneType. The request's own code and body
     * reach the callback, as the login page reads the status from the body.
     */
    public void sendPhoneCode(Context context, String phone, int type, final HGSDKCallback callback) {
        try {
            NetworkRequestManager.getInstance().sendPostRequest(context, new JSONObject().put("phone", phone).put("type", type),
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodePath(), callback);
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    public void tokenByPhoneCode(Context context, String phone, String code, final HGSDKCallback callback) {
        try {
            post(context, "tokenByPhoneCode", SDKConst.UrlInfo.getTokenByPhoneCodePath(),
                    new JSONObject().put("phone", phone).put("code", code).put("appCode", SDKConfig.getInstance().getAppCode()),
                    callback, data -> {
                        saveToken(data);
                        getBasic(context, EventProperty.obtain(""), callback);
                    });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    public void tokenByPhonePassword(Context context, String account, String password, final HGSDKCallback callback) {
        try {
            post(context, "tokenByPhonePassword", SDKConst.UrlInfo.getTokenByPhonePasswordPath(),
                    new JSONObject().put("phone", account).put("password", password).put("appCode", SDKConfig.getInstance().getAppCode()),
                    callback, data -> {
                        saveToken(data);
                        getBasic(context, EventProperty.obtain(""), callback);
                    });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * The carrier's one-tap token is exchanged for an account token; from names the caller.
     */
    public void tokenByOneLogin(String from, Context context, String processId, String token, String authcode, final HGSDKCallback callback) {
        log("tokenByOneLogin from " + from);
        try {
            post(context, "tokenByOneLogin", SDKConst.UrlInfo.getTokenByOneLoginPath(),
                    new JSONObject().put("processId", processId).put("token", token).put("authcode", authcode)
                            .put("appCode", SDKConfig.getInstance().getAppCode()),
                    callback, data -> {
                        saveToken(data);
                        callback.result(0, "");
                    });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * The account behind the current token. It is stored in UserConfig and cached; an account
     * without a real name where the game requires one gives ACCOUNT_VERIFY, else 0 (the callers
     * read isLatestUserAgreement themselves).
     */
    public void getBasic(final Context context, final EventProperty eventProperty, final HGSDKCallback callback) {
        SDKConst.isBasic = true;
        String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getBasicPath() + "?token=" + encode(UserConfig.getInstance().getToken());
        log("getBasic start");
        NetworkRequestManager.getInstance().sendGetRequest(context, url, handler("getBasic", callback, data -> {
            SDKConst.isBasic = false;
            UserConfig.UserInfo userInfo = UserConfig.getInstance().getUserInfo();
            userInfo.hgId = data.optString("hgId");
            userInfo.phone = data.optString("phone");
            userInfo.email = data.optString("email");
            userInfo.identityName = data.optString("identityName");
            userInfo.identityNum = data.optString("identityNum");
            userInfo.isMinor = data.optBoolean("isMinor");
            userInfo.isLatestUserAgreement = data.optBoolean("isLatestUserAgreement");
            userInfo.listUpdateAgreement.clear();
            JSONArray updated = data.optJSONArray("updatedAgreement");
            for (int i = 0; updated != null && i < updated.length(); i++) {
                userInfo.listUpdateAgreement.add(updated.optString(i));
            }
            UserConfig.getInstance().addUserCache(context, UserConfig.getInstance().getToken(), userInfo);
            eventProperty.add("is_minor", userInfo.isMinor).add("is_latest_user_agreement", userInfo.isLatestUserAgreement);
            boolean named = !TextUtils.isEmpty(userInfo.identityNum) && !"null".equals(userInfo.identityNum);
            callback.result(named || !SDKConfig.getInstance().getEnableAuthentication() ? 0 : SDKConst.SDKCode.ACCOUNT_VERIFY, "");
        }));
    }

    /**
     * Decided here from the account and the config: a minor outside the allowed hours (server
     * time, Asia/Shanghai) where anti-addiction is on gives ANTI_ADDICTION; else 0.
     */
    public void checkIsMinor(final Context context, final HGSDKCallback callback) {
        final UserConfig.UserInfo userInfo = UserConfig.getInstance().getUserInfo();
        if (!userInfo.isMinor || !SDKConfig.getInstance().getEnableAntiAddiction()) {
            callback.result(0, "");
            return;
        }
        ServerTimeTool.getInstance().checkRequestTime(context, (code, msg) -> {
            if (code != 0) {
                callback.result(code, msg);
                return;
            }
            SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.CHINA);
            hour.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            int now = Integer.parseInt(hour.format(new Date(Long.parseLong(ServerTimeTool.getInstance().getServerTime()) * 1000L)));
            if (now < SDKConfig.getInstance().getMinorPeriodStart() || now >= SDKConfig.getInstance().getMinorPeriodEnd()) {
                callback.result(SDKConst.SDKCode.ANTI_ADDICTION, HGResource.getString(context, "hg_platform_anti_addiction_notice_text"));
            } else {
                callback.result(0, "");
            }
        });
    }

    /**
     * The grant for this game. GRANT_SUCCESS carries the authorization code as its message; the
     * token and device token are kept, the device token also as the current account's.
     */
    public void getOauth2Code(final Context context, final HGSDKCallback callback) {
        try {
            JSONObject body = withToken().put("deviceToken", UserConfig.getInstance().getDeviceTokenByHgId(UserConfig.getInstance().getUserInfo().hgId))
                    .put("deviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache()).put("platform", platform);
            post(context, "grant", SDKConst.UrlInfo.getGrantPath(), body, callback, data -> {
                SDKConst.isGrant = true;
                if (data.has("token")) {
                    UserConfig.getInstance().setToken(data.getString("token"));
                }
                if (data.has("deviceToken")) {
                    UserConfig.getInstance().setDeviceToken(data.getString("deviceToken"));
                    UserConfig.getInstance().updateUserDeviceToken(context, UserConfig.getInstance().getUserInfo().hgId, data.getString("deviceToken"));
                }
                callback.result(SDKConst.SDKCode.GRANT_SUCCESS, data.optString("code"));
            });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * A grant for another app id; the callback gets 0 and the authorization code.
     */
    public void getOauth2CodeByRequest(Context context, String appId, int apiVersion, final HGSDKCallback callback) {
        try {
            JSONObject body = new JSONObject().put("token", UserConfig.getInstance().getToken()).put("appCode", appId)
                    .put("apiVersion", apiVersion).put("platform", platform);
            post(context, "grantByRequest", SDKConst.UrlInfo.getGrantPath(), body, callback, data -> callback.result(0, data.optString("code")));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    public void updateAgreement(Context context, HGSDKCallback callback) {
        updateAgreement(context, callback, false);
    }

    /**
     * Accepts the current agreements; 0 on success.
     */
    public void updateAgreement(Context context, final HGSDKCallback callback, boolean isSilent) {
        try {
            post(context, "updateAgreement", SDKConst.UrlInfo.getUpdateAgreementPath(), withToken(), callback, data -> {
                UserConfig.getInstance().getUserInfo().isLatestUserAgreement = true;
                callback.result(0, "");
            });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    public void cancelUnbind(Context context, HGSDKCallback callback) {
        cancelUnbind(context, callback, false);
    }

    /**
     * Withdraws a pending unbind of this game from the account; 0 on success.
     */
    public void cancelUnbind(Context context, final HGSDKCallback callback, boolean isSilent) {
        try {
            post(context, "cancelUnbind", SDKConst.UrlInfo.getRebindPath(), withToken(), callback, data -> callback.result(0, ""));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * Withdraws a pending deletion of the account; 0 on success.
     */
    public void cancelDeleteAccount(Context context, final HGSDKCallback callback) {
        try {
            post(context, "cancelDeleteAccount", SDKConst.UrlInfo.getReactivatePath(), withToken(), callback, data -> callback.result(0, ""));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * Real-name registration; 0 and the server's data ({"isMinor"}) on success, when the
     * account's minor flag is updated.
     */
    public void authenticate(Context context, String name, String idNumber, final HGSDKCallback callback) {
        try {
            post(context, "authenticate", SDKConst.UrlInfo.getAuthenticatePath(),
                    withToken().put("identityName", name).put("identityNum", idNumber), callback, data -> {
                        UserConfig.UserInfo userInfo = UserConfig.getInstance().getUserInfo();
                        userInfo.identityName = name;
                        userInfo.identityNum = idNumber;
                        userInfo.isMinor = data.optBoolean("isMinor", userInfo.isMinor);
                        callback.result(0, data.toString());
                    });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * A device token for this device, from the SMS code sent to the account's phone.
     */
    public void getDeviceToken(final Context context, String token, String code, final HGSDKCallback callback) {
        try {
            post(context, "getDeviceToken", SDKConst.UrlInfo.getDeviceTokenByPhonePath(),
                    new JSONObject().put("token", token).put("code", code).put("appCode", SDKConfig.getInstance().getAppCode()),
                    callback, data -> {
                        UserConfig.getInstance().updateUserDeviceToken(context, UserConfig.getInstance().getUserInfo().hgId, data.getString("deviceToken"));
                        UserConfig.getInstance().setDeviceToken(data.getString("deviceToken"));
                        callback.result(0, "");
                    });
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * The genuine-device check of a grant that answered with a nonce; 0 and the server's data
     * (with "ts", how long the check holds) on success.
     */
    public void check(Context context, String nonce, final HGSDKCallback callback) {
        try {
            post(context, "check", SDKConst.UrlInfo.getGrantInfoPath(),
                    withToken().put("nonce", nonce).put("deviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache()),
                    callback, data -> callback.result(0, data.toString()));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * Binds this device as a test device of the game: BIND_TEST_DEVICE_SUCCESS, or
     * BIND_TEST_DEVICE_FAIL_BY_BIZ / BIND_TEST_DEVICE_FAIL_BY_NETWORK with the reason.
     */
    public void bindTestDevice(Context context, final HGSDKCallback callback) {
        try {
            post(context, "bindTestDevice", SDKConst.UrlInfo.getTestDeviceBindPath(),
                    withToken().put("deviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache()),
                    (code, msg) -> callback.result(code == 100000 || code < 0 ? SDKConst.SDKCode.BIND_TEST_DEVICE_FAIL_BY_NETWORK
                            : SDKConst.SDKCode.BIND_TEST_DEVICE_FAIL_BY_BIZ, msg),
                    data -> callback.result(SDKConst.SDKCode.BIND_TEST_DEVICE_SUCCESS, ""));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.BIND_TEST_DEVICE_FAIL_BY_BIZ, "");
        }
    }

    /**
     * Logs the given cached account's token out on the server; 0 on success.
     */
    public void logout(Context context, String token, final HGSDKCallback callback) {
        try {
            post(context, "logout", SDKConst.UrlInfo.getLogoutPath(), new JSONObject().put("token", token), callback,
                    data -> callback.result(0, ""));
        } catch (JSONException e) {
            callback.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }
    }

    /**
     * Fetches the config again, with the caller's callback; 0 when it and the server time arrived.
     */
    public void reloadConfig(Context context, final HGSDKCallback callback) {
        InitManager.getInstance().getConfig(context, SDKConfig.getInstance().getAppCode(), callback::result);
    }

    /**
     * Tells the server the player came online (1) or went offline (0), for the anti-addiction
     * time; it runs on the caller's thread and nobody waits for the answer.
     */
    public void loginOut(int type) {
        try {
            JSONObject body = withToken().put("type", type);
            com.quadavio.platform.hgsdk.http.NetworkService.getInstance().Post(body,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getLoginoutPath(),
                    new com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback() {
                        @Override
                        public void Success(String body) {
                            log("loginOut " + type + " done");
                        }

                        @Override
                        public void Failed(int code) {
                            log("loginOut " + type + " failed " + code);
                        }
                    });
        } catch (JSONException e) {
            ULog.e(TAG, "loginOut", e);
        }
    }
}

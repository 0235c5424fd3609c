/*
 * Wraps the account-management calls of a user center (unbinding game data, password and phone
 * changes, session and device authorisation, gift codes) as asynchronous HTTP requests whose
 * outcome reaches the caller through an HGSDKCallback. Each method builds a JSON body or query
 * string from its arguments plus values read at call time from SDKConfig and UserConfig (app code,
 * login token, device token), then sends it through the NetworkRequestManager singleton to a path
 * joined onto the remote base URL. Simple calls forward the network callback's code and message
 * unchanged. The device and gift-code calls first unwrap the server's status envelope, so callers
 * get 0 with the data on success, the server status with its message on a business error, and 200
 * with an empty message when a transport success cannot be parsed. A local failure while building
 * the request reports code 1 with an empty message.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.http.convert.WebViewResponseDataConverter;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state, so one shared instance can serve every screen; each method reads the
 * token and other session values afresh when it is called.
 */
public class HGSDKUserCenterAction {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and never builds a
     * second instance.
     */
    private static HGSDKUserCenterAction s_Instance = new HGSDKUserCenterAction();

    /**
     * Returns the instance built at class load; nothing is constructed here.
     */
    public static synchronized HGSDKUserCenterAction getInstance() {
        return s_Instance;
    }

    /**
     * 删除gameData By phoneCode
     *
     * @param phoneCode  手机验证码
     * @param name       姓名
     * @param idCardNum  身份证号
     * @param hgCallback HGSDKCallback
     */
    public void deleteGameData(Context context,
                               String phoneCode, String name, String idCardNum,
                               final HGSDKCallback hgCallback) {
        // The body carries the SMS code and identity fields together with the current app code and
        // token, so the user must be logged in before this is called or the token sent will be
        // whatever UserConfig holds at that moment.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("name", name);
            jsonObject.put("idCardNum", idCardNum);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getUnbindPath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            // The wrapper adds no mapping: the caller receives the raw network
                            // code and message and must interpret the server envelope itself.
                            hgCallback.result(code, msg);
                        }
                    });

        } catch (JSONException e) {
            // Reached only if building the JSON body fails; the caller is then told synchronously,
            // on the calling thread, with code 1 and an empty message instead of waiting for a
            // network reply.
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 修改密码 By PhoneCode
     *
     * @param newPassword 新密码
     * @param phoneCode   验证马
     * @param hgCallback  HGSDKCallback
     */
    public void changePassword(Context context,
                               String newPassword, String phoneCode,
                               final HGSDKCallback hgCallback) {
        // Sends the new password alongside the SMS code and current token; the old password is not
        // part of the request.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getChangePasswordPath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 绑定手机号码
     *
     * @param newPhoneCode 新手机的验证码
     * @param hgCallback   HGSDKCallback
     */
    public void changePhone(Context context,
                            String oldPhoneCode, String newPhone, String newPhoneCode,
                            final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The code received on the currently bound phone goes under the key phoneCode, while
            // the new number and the code sent to it use their own keys.
            jsonObject.put("phoneCode", oldPhoneCode);
            jsonObject.put("newPhone", newPhone);
            jsonObject.put("newPhoneCode", newPhoneCode);
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getChangePhonePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 重置其他token
     *
     * @param hgCallback HGSDKCallback
     */
    public void cleanSession(Context context,
                             final HGSDKCallback hgCallback) {
        // Only the current token is sent, so the server must identify which sessions to reset from
        // the token alone.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getResetOtherTokenPath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * This overload addresses an explicit phone number and sends no token, so it can be used
     * before login; the server's meaning of type is passed through unchanged.
     */
    public void sendPhoneCode(Context context, String phone, int type, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * This overload sends the token instead of a number and uses a different path, letting the
     * server send the code to the phone bound to the logged-in account.
     */
    public void sendPhoneCode(Context context, int type, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodeByUserPath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 获得用户授权列表
     *
     * @param hgCallback HGSDKCallback(code, msg)
     */
    public void getUserDeviceList(Context context, final HGSDKCallback hgCallback) {

        try {
            // HttpUrl.parse returns null for a malformed base URL, in which case newBuilder throws
            // a NullPointerException that the broad catch below turns into code 1;
            // addQueryParameter percent-encodes each value.
            String url = HttpUrl.parse(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getUserDeviceListPath())
                    .newBuilder()
                    .addQueryParameter("appCode", SDKConfig.getInstance().getAppCode())
                    .addQueryParameter("deviceToken", UserConfig.getInstance().getUserInfo().deviceToken)
                    .addQueryParameter("token", UserConfig.getInstance().getToken())
                    .toString();
            // A GET request is used here, so the app code, device token and login token travel in
            // the query string rather than a body.
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // Logs the full message, including any data returned, before it is mapped.
                    ULog.i("getUserDeviceListPath", "code:" + code + " msg:" + msg);

                    // The message is parsed into a status envelope once and reused for both the
                    // log line and the result mapping; a null result means the text could not be
                    // read as that envelope.
                    Utils.ResponseData responseData;
                    responseData = Utils.getResponseFromJson(msg);
                    if (responseData != null) {
                        ULog.i("getUserDeviceListPath", "status:" + responseData.getStatus());
                    }

                    // Transport success with status 0 yields code 0 and the data string; any other
                    // status, for example 3, is passed on as code 3 with the server's message, so
                    // callers must treat every nonzero code as failure.
                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                hgCallback.result(0, responseData.getData());
                            } else {
                                hgCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            // Code 200 marks a transport success whose body could not be parsed,
                            // which callers cannot tell apart from a server status of 200.
                            hgCallback.result(200, "");
                        }
                    } else {
                        // On a transport failure the original network code is kept, and the
                        // server's message is used when the body still parses.
                        if (responseData != null) {
                            hgCallback.result(code, responseData.getMsg());
                        } else {
                            hgCallback.result(code, "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the JSON-only catches elsewhere, this catches any exception, which also
            // covers the null URL case described above.
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 清楚选择的用户授权
     *
     * @param targetDeviceToken 目标用户
     * @param hgCallback        HGSDKCallback(code, msg)
     */
    public void clearOneDevice(Context context,
                               final String targetDeviceToken, final HGSDKCallback hgCallback) {
        try {
            // Sends the device token of the authorisation to remove, taken from the caller, not
            // the current device's own token.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("targetDeviceToken", targetDeviceToken);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getClearOneDevicePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            // Success handling follows the same status mapping as
                            // getUserDeviceList: 0 with data, server status with message, or 200
                            // when unparseable.
                            Utils.ResponseData responseData;
                            responseData = Utils.getResponseFromJson(msg);
                            if (code == 0) {
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {
                                        hgCallback.result(0, responseData.getData());
                                    } else {
                                        hgCallback.result(responseData.getStatus(), responseData.getMsg());
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                // The error message is expected to be JSON whose body field holds
                                // a second, string-encoded JSON object; for msg
                                // {"body":"{\"status\":5,\"msg\":\"busy\"}"} the caller gets the
                                // network code with busy, and the inner status is only checked for
                                // presence, never returned.
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    JSONObject body = new JSONObject(jsonObject.getString("body"));
                                    if (body.has("msg") && body.has("status")) {
                                        hgCallback.result(code, body.getString("msg"));
                                    } else {
                                        hgCallback.result(code, "");
                                    }
                                } catch (JSONException e) {
                                    // Any parse failure, including a missing body field, still
                                    // reports the network code, with an empty message.
                                    hgCallback.result(code, "");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 清除所有用户授权
     *
     * @param hgCallback HGSDKCallback(code, msg)
     */
    public void clearAllDevice(Context context,
                               final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            // Sends the current device's own token as well, which the server can use to tell the
            // calling device apart from the ones being cleared.
            jsonObject.put("deviceToken", UserConfig.getInstance().getUserInfo().deviceToken);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getClearAllDevicePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            Utils.ResponseData responseData;
                            responseData = Utils.getResponseFromJson(msg);
                            if (code == 0) {
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {
                                        hgCallback.result(0, responseData.getData());
                                    } else {
                                        hgCallback.result(responseData.getStatus(), responseData.getMsg());
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                // Error unwrapping is the same nested body parse as
                                // clearOneDevice, falling back to an empty message.
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    JSONObject body = new JSONObject(jsonObject.getString("body"));
                                    if (body.has("msg") && body.has("status")) {
                                        hgCallback.result(code, body.getString("msg"));
                                    } else {
                                        hgCallback.result(code, "");
                                    }
                                } catch (JSONException e) {
                                    hgCallback.result(code, "");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 更改授权验证
     *
     * @param code       code
     * @param type       修改类型
     * @param hgCallback HGSDKCallback(code, msg)
     */
    public void changeDeviceVerifySwitch(Context context,
                                         final String code, final int type, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The verification code and the type of change are sent together with the app code,
            // token and this device's token.
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("code", code);
            jsonObject.put("type", type);
            jsonObject.put("deviceToken", UserConfig.getInstance().getUserInfo().deviceToken);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getDeviceVerifySwitchPath(),
                    new HGSDKCallback() {
                        // Inside this callback the code parameter is the network result code; it
                        // hides the method's verification-code argument of the same name.
                        @Override
                        public void result(int code, String msg) {
                            Utils.ResponseData responseData;
                            responseData = Utils.getResponseFromJson(msg);

                            if (code == 0) {
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {

                                        // The device token returned in the data is stored before
                                        // the caller is told of success, so any request the caller
                                        // makes from its callback already uses the new token.
                                        if (!TextUtils.isEmpty(responseData.getData())) {
                                            try {
                                                JSONObject rsObj = new JSONObject(responseData.getData());
                                                // optString gives an empty string when the data has
                                                // no deviceToken field, and that value is then
                                                // stored and passed on as the token.
                                                UserConfig.getInstance().setDeviceToken(rsObj.optString("deviceToken"));
                                                // Both updates read the user's hgId and the token
                                                // from UserConfig at this moment; the captured
                                                // context is used for the second call.
                                                UserConfig.getInstance().updateUserDeviceToken(context, UserConfig.getInstance().getUserInfo().hgId, rsObj.optString("deviceToken"));
                                            } catch (JSONException e) {
                                                // A data string that is not JSON leaves the stored
                                                // tokens unchanged and the caller still receives
                                                // success with the raw data.
                                                e.printStackTrace();
                                            }
                                        }
                                        hgCallback.result(0, responseData.getData());
                                    } else {
                                        hgCallback.result(responseData.getStatus(), responseData.getMsg());
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                // Transport failures go through the same nested body parse as the
                                // other device calls.
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    JSONObject body = new JSONObject(jsonObject.getString("body"));
                                    if (body.has("msg") && body.has("status")) {
                                        hgCallback.result(code, body.getString("msg"));
                                    } else {
                                        hgCallback.result(code, "");
                                    }
                                } catch (JSONException e) {
                                    hgCallback.result(code, "");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 兑换礼包码
     *
     * @param code       兑换码
     * @param confirm    是否确认
     * @param hgCallback HGSDKCallback(code, msg)
     */
    public void exchangeGiftCode(Context context,
                                 final String code, final boolean confirm, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The confirm flag is sent as a JSON boolean, so a first call can be made without
            // confirming and a second with confirmation.
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("code", code);
            jsonObject.put("confirm", confirm);
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getWebViewRemoteUrl() + SDKConst.UrlInfo.getExchangeGiftCodePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            // The envelope is parsed by hand because status sits in a code field;
                            // code and msg must both be present, otherwise responseData becomes
                            // null and a transport success maps to 200.
                            Utils.ResponseData responseData = new Utils.ResponseData();
                            try {
                                JSONObject jsonObjectAll = new JSONObject(msg);
                                // 此接口的状态码在 "code" 字段中
                                responseData.status = jsonObjectAll.getInt("code");
                                responseData.msg = jsonObjectAll.getString("msg");
                                // The data field is optional; when absent the data stays at
                                // whatever value the ResponseData constructor gives it.
                                if (jsonObjectAll.has("data")) {
                                    responseData.data = jsonObjectAll.getString("data");
                                }
                            } catch (JSONException je) {
                                responseData = null;
                            }

                            if (code == 0) {
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {
                                        hgCallback.result(0, responseData.getData());
                                    } else if (responseData.getStatus() == 11001) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseData.getData());
                                            hgCallback.result(responseData.getStatus(), jsonObject.getString("confirmInfo"));
                                        } catch (JSONException e) {
                                            hgCallback.result(200, "");
                                        }
                                    } else {
                                        hgCallback.result(responseData.getStatus(), responseData.getMsg());
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                // Unlike the device calls, both fallbacks here return the raw
                                // message text, so the caller still has something to show when the
                                // body cannot be unwrapped.
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    JSONObject body = new JSONObject(jsonObject.getString("body"));
                                    if (body.has("msg") && body.has("status")) {
                                        hgCallback.result(code, body.getString("msg"));
                                    } else {
                                        hgCallback.result(code, msg);
                                    }
                                } catch (JSONException e) {
                                    hgCallback.result(code, msg);
                                }
                            }
                        }
                    }, new WebViewResponseDataConverter());
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 判断能否更换绑定手机
     *
     * @param hgCallback HGSDKCallback (code, msg)
     */
    public void canChangePhone(Context context,
                               final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            // Only the token is sent, and the answer reaches the caller unmapped, so the caller
            // must read the server envelope itself.
            NetworkRequestManager.getInstance().sendPostRequest(context,
                    jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getCanChangePhonePath(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 判断能否解绑游戏信息
     *
     * @param hgCallback HGSDKCallback (code, msg)
     */
    public void checkCanUnbindGrant(Context context,
                                    final HGSDKCallback hgCallback) {
        try {
            // Both values are read once so the same ones are checked and then sent.
            String appCode = SDKConfig.getInstance().getAppCode();
            String token = UserConfig.getInstance().getToken();
            // Rejects the call locally with code 1 before any network work when either the app
            // code or the token is empty or null, so no request is sent for a logged-out user.
            if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(token)) {
                hgCallback.result(1, "");
                return;
            }

            // A null from HttpUrl.parse makes newBuilder throw, which the catch below reports as
            // code 1.
            HttpUrl httpUrl = HttpUrl.parse(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getCanUnbindGrantPath());
            HttpUrl.Builder builder = httpUrl.newBuilder();
            builder.addQueryParameter("appCode", appCode);
            builder.addQueryParameter("token", token);
            NetworkRequestManager.getInstance().sendGetRequest(context,
                    builder.build().toString(),
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            // As with canChangePhone, the raw network code and message are
                            // forwarded without unwrapping.
                            hgCallback.result(code, msg);
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or sending the request is reported as code 1 with an
            // empty message, and unlike the other methods no stack trace is printed.
            hgCallback.result(1, "");
        }
    }

}

/*
 * Singleton that adapts host U8SDK calls to the HGSDK singleton: init, login, account center,
 * logout, pay, play-time collection and account caching. Most outcomes are built into JSON or tip
 * strings and posted through U8SDK.runOnMainThread. onResult type 54 carries {code, msg} events, 5
 * carries login failure tips, 10 carries pay success and 11 carries pay failure. Several SDK calls
 * both return a status and take a callback: a nonzero return is reported straight away, while a
 * zero return leaves reporting to the callback. Collection is started and stopped by
 * submitExtraData, and logout and the logout notification also stop it.
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.u8.sdk.base.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKBridge {
    private static final String TAG = "QuadavioSDK";
    private static HGSDKBridge m_inst = new HGSDKBridge();
    /**
     * Reply codes sent under onResult type 54: 1001 for the SDK logout notice, 1000 for init, 1005
     * for closing the account center.
     */
    private static final int NEW_HGSDK_LOGOUT_ACCOUNT = 1001;
    private static final int NEW_HGSDK_INIT_RESULT = 1000;
    private static final int U8_SDK_CLOSE_ACCOUNT_CENTER = 1005;

    public static HGSDKBridge getInstance() {
        return m_inst;
    }

    public void init(String env) {
        // The environment is set before HGSDK init, and the app code is read from the SDK
        // parameter HG_APP_CODE.
        SDKConst.UrlInfo.setEnvironment(env);
        // HG_APP_CODE
        String appCode = U8SDK.getInstance().getSDKParams().getString("HG_APP_CODE");
        HGSDK.getInstance().init(U8SDK.getInstance().getContext(), appCode, new HGSDKInitCallback() {
            @Override
            public void onHGSDKLogout(boolean isMinor) {
                Log.d(TAG, "receive logout notification");
                HGSDK.getInstance().stopCollect();
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        int logoutStatus = 0;
                        if (isMinor) {
                            logoutStatus = 1;
                        }
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("flag", logoutStatus);
                            if (logoutStatus == 1) {
                                obj.put("title", "防沉迷提示");
                                obj.put("content",
                                        "根据国家相关政策规定，您已到达未成年人每日游戏时长上限或不在可游戏时段内，具体规则详见官方公告。\n请合理安排游戏时间，享受健康生活。");
                            }
                            JSONObject jResp = new JSONObject();
                            jResp.put("code", NEW_HGSDK_LOGOUT_ACCOUNT);
                            jResp.put("msg", obj);
                            U8SDK.getInstance().onResult(54, jResp.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }
                });
            }
        });
        // Success (code 1000, flag 0) is posted as soon as the HGSDK init call returns, without
        // waiting for any init result.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jObj = new JSONObject();
                    jObj.put("flag", 0);
                    JSONObject jResp = new JSONObject();
                    jResp.put("code", NEW_HGSDK_INIT_RESULT);
                    jResp.put("msg", jObj);
                    U8SDK.getInstance().onResult(54, jResp.toString());
                } catch (JSONException e) {
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                }
            }});
    }

    /**
     * Callback status 0 passes {"code": loginCode, "isSuc": true, "type": 1} to onLoginResult.
     * Status 2 sends the network-configuration failure tip under onResult type 5, and any other
     * status sends an empty tip under the same type.
     */
    public void login() {
        final int loginStatus = HGSDK.getInstance().login(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
            @Override
            public void onHGSDKLoginResult(int status, String loginCode) {
                if (status == 0) {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jRet = new JSONObject();
                                jRet.put("code", loginCode);
                                jRet.put("isSuc", true);
                                jRet.put("type", 1);
                                U8SDK.getInstance().onLoginResult(jRet.toString());
                            } catch (Exception e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }
                    });
                } else if (status == 2) {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final String tip = "获取网络配置失败，请重新登录";
                            U8SDK.getInstance().onResult(5, tip);
                        }
                    });
                } else {
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final String tip = "";
                            U8SDK.getInstance().onResult(5, tip);
                        }
                    });
                }
            }
        });
        // A nonzero return from login means no login attempt started, and it is reported with the
        // same network-configuration tip.
        if (loginStatus != 0) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final String tip = "获取网络配置失败，请重新登录";
                    U8SDK.getInstance().onResult(5, tip);
                }
            });
        }
    }

    public void loginCustom(String ext) {
        // The login type is read from the "type" field of ext. optInt returns 0 when the key is
        // missing or not a number, so "{}" selects auto-login. Unparseable ext keeps the default 1
        // and selects interactive login, and any other value does nothing.
        int type = 1;
        try {
            JSONObject jObj = new JSONObject(ext);
            type = jObj.optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0
        if (type == 0) {
            // Same result handling as login(), but through autoLogin, which is called with no
            // interaction arguments beyond the context.
            final int loginStatus = HGSDK.getInstance().autoLogin(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int status, String loginCode) {
                    if (status == 0) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jRet = new JSONObject();
                                    jRet.put("code", loginCode);
                                    jRet.put("isSuc", true);
                                    jRet.put("type", 1);
                                    U8SDK.getInstance().onLoginResult(jRet.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });
                    } else if (status == 2) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final String tip = "获取网络配置失败，请重新登录";
                                U8SDK.getInstance().onResult(5, tip);
                            }
                        });
                    } else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final String tip = "";
                                U8SDK.getInstance().onResult(5, tip);
                            }
                        });
                    }
                }
            });
            if (loginStatus != 0) {
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final String tip = "获取网络配置失败，请重新登录";
                        U8SDK.getInstance().onResult(5, tip);
                    }
                });
            }
            // 1
        } else if (type == 1) {
            // Identical to login(), including the immediate tip on a nonzero return.
            final int loginStatus = HGSDK.getInstance().login(U8SDK.getInstance().getContext(), new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int status, String loginCode) {
                    if (status == 0) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jRet = new JSONObject();
                                    jRet.put("code", loginCode);
                                    jRet.put("isSuc", true);
                                    jRet.put("type", 1);
                                    U8SDK.getInstance().onLoginResult(jRet.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });
                    } else if (status == 2) {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final String tip = "获取网络配置失败，请重新登录";
                                U8SDK.getInstance().onResult(5, tip);
                            }
                        });
                    } else {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                final String tip = "";
                                U8SDK.getInstance().onResult(5, tip);
                            }
                        });
                    }
                }
            });
            if (loginStatus != 0) {
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final String tip = "获取网络配置失败，请重新登录";
                        U8SDK.getInstance().onResult(5, tip);
                    }
                });
            }
        }
    }

    public void showAccountCenter() {
        // Closing the account center always reports code 1005 with flag 0, whatever code and msg
        // the callback receives.
        HGSDK.getInstance().openProfile(U8SDK.getInstance().getContext(), new HGUserCenterCallback() {
            @Override
            public void onResult(int code, String msg) {
                try {
                    JSONObject jRet = new JSONObject();
                    jRet.put("flag", 0);
                    JSONObject jObj = new JSONObject();
                    jObj.put("code", U8_SDK_CLOSE_ACCOUNT_CENTER);
                    jObj.put("msg", jRet);
                    U8SDK.getInstance().onResult(54, jObj.toString());
                } catch (JSONException e) {
                    // A JSON failure is only printed, and no close event is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    public void logout() {
        // The SDK logout and the collection stop run first; the host is then told through onLogout
        // on the calling thread, not posted to the main thread.
        HGSDK.getInstance().logout(U8SDK.getInstance().getContext());
        HGSDK.getInstance().stopCollect();
        U8SDK.getInstance().onLogout();
    }

    public void pay(PayParams data) {
        // The order ID is captured for the success reply, and the PayParams extension string is
        // passed to payByPayment as the payment parameters.
        final String orderId = data.getOrderID();
        String hgPayParams = data.getExtension();
        int status = HGSDK.getInstance().payByPayment(U8SDK.getInstance().getContext(), null, hgPayParams, new HGSDKPayResultCallback() {
            @Override
            public void onHGSDKPayResult(int status) {
                // Callback status 0 reports success with an empty channel order ID and status 0;
                // any other status is reported as a cancel.
                if (status == 0) {
                    notifyPaySuc(orderId, "", 0);
                } else {
                    notifyPayCancel();
                }
            }
        });

        // A nonzero return means payment never started, so a cancel is reported right away.
        if (status != 0) {
            notifyPayCancel();
        }
    }

    /**
     * Posts, for example, {"status":0,"outTradeNo":"o1","extension":{"channelOrderId":""}} under
     * onResult type 10.
     */
    private void notifyPaySuc(final String u8OrderId, final String hgOrderId, final int hgStatus) {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jExt = new JSONObject();
                    jExt.put("channelOrderId", hgOrderId);
                    JSONObject jObj = new JSONObject();
                    jObj.put("status", hgStatus);
                    jObj.put("outTradeNo", u8OrderId);
                    jObj.put("extension", jExt);
                    U8SDK.getInstance().onResult(10, jObj.toString());
                } catch (Exception e) {
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts the string form of U8PayFailMsg(1, null) under onResult type 11, whether the user
     * cancelled or the pay call failed.
     */
    private void notifyPayCancel() {
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8PayFailMsg payFailMsg = new U8PayFailMsg(1, null);
                U8SDK.getInstance().onResult(11,
                        payFailMsg.toString());
            }});
    }

    public void submitExtraData(UserExtraData extra) {
        // Entering the game starts collection and stopping the game stops it; every other data
        // type is ignored.
        switch (extra.getDataType()) {
            case Constants.EVENTLOG_TYPE_ENTER_GAME:
                HGSDK.getInstance().startCollect();
                break;
            case Constants.EVENTLOG_TYPE_STOP_GAME:
                HGSDK.getInstance().stopCollect();
                break;
        }
    }

    public void setCacheAccount(String phoneNum, String token) {
        // Hands the phone number and token to the SDK along with the host context, as set through
        // CommonExtension code 1001.
        HGSDK.getInstance().setCacheAccount(U8SDK.getInstance().getContext(), phoneNum, token);
    }

    public void openCustomerService() {
        HGSDK.getInstance().openCustomerService(U8SDK.getInstance().getContext());
    }
}

/*
 * Bridges game share requests to HGShare and reports outcomes back through U8SDK.onResult(54,
 * ...). setData with type 36 starts HGShare init once, then either shares at once or queues the
 * request in cacheList until the init callback replays the queue on success or drops it on
 * failure. shareImg parses the request, builds HGShareData and turns the share result into nested
 * JSON. isInited and cacheList are the state shared between setData and the init callback.
 * Activity and permission results reach HGShare through the callback installed by
 * initWhenActivityCreate.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareInitCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HGShareSDK {
    private static final String TAG = "HG_Share";

    private static HGShareSDK instance;

    /**
     * Set before initSDKV2 is called, so later type-36 calls do not start a second init while one
     * is pending. It is cleared only when init reports a code other than 0 or 1.
     */
    private boolean isInited = false;

    /**
     * Outer "code" of every payload this class sends to onResult(54, ...).
     */
    private static final int SHARE_RESULT = 8;

    /**
     * Request JSON strings that arrived before HGShare reported itself inited. They are replayed
     * in arrival order on init success and discarded on init failure.
     */
    private ArrayList<String> cacheList = new ArrayList<>();

    /**
     * Created on first call and reused afterwards.
     */
    public static HGShareSDK getInstance() {
        if (instance == null) {
            instance = new HGShareSDK();
        }

        return instance;
    }

    public void initSDKWhenAppCreate(Context context) {
        Log.d(TAG, "init sdk when app create");
    }

    public void initWhenActivityCreate() {
        Log.d(TAG, "init sdk when activity create");
        // Only these two callbacks are overridden, and both pass their arguments to HGShare
        // unchanged.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                HGShare.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                HGShare.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });
    }

    public void setData(int type, String paramJson) {
        // Type 36 is the only request this class handles; any other type is only logged as an
        // error.
        if (type == 36) {
            final String env = U8SDK.getInstance().getGlobalEnv();
            if (!isInited) {
                isInited = true;
                HGShare.getInstance().initSDKV2(U8SDK.getInstance().getContext(), env, new HGShareInitCallback() {
                    @Override
                    public void result(int code) {
                        // Code 0 flushes the queue. Code 1 leaves isInited true and the queue
                        // untouched. Any other code clears isInited, so the next type-36 call
                        // starts init again, and reports the failure.
                        if (code == 0) {
                            notifyInitSuccess();
                        } else if (code == 1) {
                            // do nothing
                        } else {
                            isInited = false;
                            notifyInitFailure();
                        }
                    }
                });
            }

            // Readiness is asked of HGShare rather than read from isInited, because isInited is
            // already true while init is still pending.
            if (HGShare.getInstance().getInitStatus()) {
                Log.d(TAG, "SDK has been inited");
                shareImg(paramJson);
            } else {
                cacheList.add(paramJson);
            }
        } else {
            Log.e(TAG, "unsupported type of setData");
        }
    }

    public String getData(int type, String paramJson) {
        return "NOT_IMPL";
    }

    private void shareImg(final String paramJson) {
        // All work is posted through runOnMainThread. Every field read below is required, and any
        // missing field or parse error lands in the outer catch.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramObj = new JSONObject(paramJson);

                    int shareChannel = paramObj.getInt("shareChannel");
                    String imgPath = paramObj.getString("imgPath");
                    String title = paramObj.getString("title");
                    String desc = paramObj.getString("desc");
                    // extraData must itself be a JSON object string. For example, {"k":1} becomes
                    // a customData map holding k=1.
                    String extraData = paramObj.getString("extraData");

                    HGShareData shareData = new HGShareData()
                        .setTitle(title)
                        .setDesc(desc)
                        .setImgPath(imgPath);

                    Map<String, Object> customData = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(extraData);
                    Iterator<?> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        customData.put(key, jsonObject.get(key));
                    }
                    shareData.setCustomData(customData);

                    HGShare.getInstance().shareImgWithApi(U8SDK.getInstance().getContext(), shareChannel, shareData, new HGShareApiCallback() {
                        @Override
                        public void result(int code, int channelErrorCode) {
                            // Success is reported as {"code":8,"msg":{"code":0}}, with no error
                            // code.
                            if (code == 0) {
                                try {
                                    JSONObject msgObj = new JSONObject();
                                    msgObj.put("code", 0);

                                    JSONObject typeObj = new JSONObject();
                                    typeObj.put("code", SHARE_RESULT);
                                    typeObj.put("msg", msgObj);

                                    U8SDK.getInstance().onResult(54, typeObj.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            } else {
                                // map share result codes to the error codes reported to the game
                                int errorCode;
                                // Translates share result codes, e.g. 2 becomes 3, 7 becomes 8, 8
                                // becomes 0, and any code outside 1 to 8 becomes -1. Code 1 keeps
                                // its value.
                                switch (code) {
                                    case 1:
                                        errorCode = 1;
                                        break;
                                    case 2:
                                        errorCode = 3;
                                        break;
                                    case 3:
                                        errorCode = 4;
                                        break;
                                    case 4:
                                        errorCode = 5;
                                        break;
                                    case 5:
                                        errorCode = 6;
                                        break;
                                    case 6:
                                        errorCode = 7;
                                        break;
                                    case 7:
                                        errorCode = 8;
                                        break;
                                    case 8:
                                        errorCode = 0;
                                        break;
                                    default:
                                        errorCode = -1;
                                }

                                try {
                                    JSONObject typeMsgObj = new JSONObject();
                                    typeMsgObj.put("errorCode", errorCode);

                                    JSONObject typeObj = new JSONObject();
                                    typeObj.put("code", 2);
                                    typeObj.put("msg", typeMsgObj);

                                    // Failure payload shape, e.g. for code 2:
                                    // {"code":8,"msg":{"code":2,"msg":{"errorCode":3}}}.
                                    JSONObject msgObj = new JSONObject();
                                    msgObj.put("code", SHARE_RESULT);
                                    msgObj.put("msg", typeObj);

                                    U8SDK.getInstance().onResult(54, msgObj.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while preparing the share, such as a missing field or invalid
                    // extraData, is reported in the same failure shape with errorCode -1.
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));

                    try {
                        JSONObject typeMsgObj = new JSONObject();
                        typeMsgObj.put("errorCode", -1);

                        JSONObject typeObj = new JSONObject();
                        typeObj.put("code", 2);
                        typeObj.put("msg", typeMsgObj);

                        JSONObject msgObj = new JSONObject();
                        msgObj.put("code", SHARE_RESULT);
                        msgObj.put("msg", typeObj);

                        U8SDK.getInstance().onResult(54, msgObj.toString());
                    } catch (JSONException e2) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e2));
                    }
                }
            }
        });
    }

    private void notifyInitSuccess() {
        // Each cached request is passed to shareImg separately, in the order it was queued, and
        // only then is the list cleared.
        for (String param : cacheList) {
            Log.d(TAG, "Load cache share img as:" + param);
            shareImg(param);
        }

        cacheList.clear();
    }

    /**
     * Sends one failure payload with errorCode 0 no matter how many requests were queued, even
     * none, and then discards them all.
     */
    private void notifyInitFailure() {
        // 当初始化SDK失败之后，需要将分享结果回调告知
        try {
            JSONObject typeMsgObj = new JSONObject();
            typeMsgObj.put("errorCode", 0);

            JSONObject typeObj = new JSONObject();
            typeObj.put("code", 2);
            typeObj.put("msg", typeMsgObj);

            JSONObject msgObj = new JSONObject();
            msgObj.put("code", SHARE_RESULT);
            msgObj.put("msg", typeObj);

            U8SDK.getInstance().onResult(54, msgObj.toString());
        } catch (JSONException e) {
            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
        }

        cacheList.clear();
    }
}

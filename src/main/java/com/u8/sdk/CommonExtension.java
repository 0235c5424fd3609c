/*
 * Handles integer-coded setData and getData calls from the host SDK. Results are sent back through
 * U8SDK.onResult with type 54 and a JSON body shaped {code, msg}. setData dispatches on the code:
 * it starts bridge init, caches an account, runs a scan login, or replies at once that a SKU query
 * is unsupported. getData answers only code 1000, returning the auto-login phone number as JSON.
 * isSupportMethod tells the host which method names it may call here.
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonExtension implements ICommonExtension {
    private static final String TAG = "QuadavioSDK";
    /**
     * Only "setData" is listed, so isSupportMethod reports getData as unsupported even though it
     * is implemented.
     */
    private String[] SUPPORTED_METHODS = new String[]{
            "setData"
    };

    /**
     * Placed in the code field of the replies sent under onResult type 54.
     */
    private static final int NEW_HGSDK_SCAN_LOGIN_RESULT = 1004;
    private static final int GF_QUERY_SKU_RESULT = 4;

    @Override
    public boolean isSupportMethod(String methodName) {
        // Exact, case-sensitive match by linear scan; a null name returns false, because
        // equals(null) is false.
        boolean isSupported = false;
        for (String method : SUPPORTED_METHODS) {
            if (method.equals(methodName)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    @Override
    public void setData(int code, String param) {
        Log.d(TAG, "setData extension with #code = " + code + ", #param = " + param);
        if (code == 1000) {
            // The flag is set on HGUser before init runs, and the environment comes from
            // U8SDK.getGlobalEnv().
            HGUser.isUseNewHGSDK = true;
            Log.d(TAG, "init with setData");
            HGSDKBridge.getInstance().init(U8SDK.getInstance().getGlobalEnv());
        } else if (code == 1001) {
            try {
                // param must be JSON with string fields phoneNum and token. Bad JSON or a missing
                // key is caught and printed, and no account is cached.
                JSONObject jsObj = new JSONObject(param);
                String phoneNum = jsObj.getString("phoneNum");
                String token = jsObj.getString("token");
                HGSDKBridge.getInstance().setCacheAccount(phoneNum, token);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (code == NEW_HGSDK_SCAN_LOGIN_RESULT) {
            // scanLogin runs on the main thread. Callback flags 0 and 1 are copied into msg; any
            // other flag sends an empty msg object. For example, flag 1 gives
            // {"code":1004,"msg":{"flag":1}}.
            U8SDK.getInstance().runOnMainThread(new Runnable()  {
                @Override
                public void run() {
                    int scanStatus = HGSDK.getInstance().scanLogin(U8SDK.getInstance().getContext(), new HGSDKScanLoginResultCallback() {
                        @Override
                        public void onResult(int flag) {
                            try {
                                JSONObject jObj = new JSONObject();
                                if (flag == 0) {
                                    jObj.put("flag", 0);
                                } else if (flag == 1) {
                                    jObj.put("flag", 1);
                                }
                                JSONObject jRet = new JSONObject();
                                jRet.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                                jRet.put("msg", jObj);
                                U8SDK.getInstance().onResult(54, jRet.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }
                    });

                    // A nonzero return from scanLogin is reported at once as flag 2, separately
                    // from any callback.
                    if (scanStatus != 0) {
                        try {
                            JSONObject jObj = new JSONObject();
                            jObj.put("flag", 2);
                            JSONObject jRet = new JSONObject();
                            jRet.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                            jRet.put("msg", jObj);
                            U8SDK.getInstance().onResult(54, jRet.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }
                }
            });
        } else if (code == 17) {
            // Answers without calling the SDK: code 4, flag 2, and a desc object whose info reads
            // "channel unsupport".
            try {
                JSONObject jMsg = new JSONObject();
                jMsg.put("info", "channel unsupport");
                JSONObject jObj = new JSONObject();
                jObj.put("flag", 2);
                jObj.put("desc", jMsg);
                JSONObject jRet = new JSONObject();
                jRet.put("code", GF_QUERY_SKU_RESULT);
                jRet.put("msg", jObj);
                U8SDK.getInstance().onResult(54, jRet.toString());
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        } else {
            Log.e(TAG, "unsupported type of setData");
        }
    }

    @Override
    public String getData(int code, String param) {
        // Stays "NOT_IMPL" for every code but 1000, and for 1000 when the auto-login info is null
        // or empty. Otherwise, info "abc" gives {"phoneNum":"abc"}.
        String retData = "NOT_IMPL";
        if (code == 1000) {
            String acc = HGSDK.getInstance().getAutoLoginInfo();
            if (acc != null && !acc.equalsIgnoreCase("")) {
                try {
                    JSONObject jRet = new JSONObject();
                    jRet.put("phoneNum", acc);
                    if (jRet.toString() != null) {
                        retData = jRet.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retData;
    }
}

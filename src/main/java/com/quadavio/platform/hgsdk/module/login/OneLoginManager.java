/*
 * Wraps the OneLoginHelper one-click login library as a single instance and copies the prefetched
 * phone number and operator into the shared SDKConst fields. init clears those fields, initializes
 * the helper and starts a prefetch. isPreGetTokenResultValidate counts a prefetch as usable only
 * when the helper reports it valid and a phone number has been stored.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginManager {

    private static class Holder {
        private static final OneLoginManager INSTANCE = new OneLoginManager();
    }

    public static OneLoginManager getInstance() {
        return OneLoginManager.Holder.INSTANCE;
    }

    private OneLoginManager() {
    }

    public void init(final Context context, final  String appId){
        if(context == null){
            return;
        }
        SDKConst.sPhone = "";
        SDKConst.sOperator = "";
        OneLoginHelper.with().init(context, appId);
        preGetToken(appId);
    }

    public void preGetToken(final String appId){
        // A prefetch is requested only when the helper has no valid result, so repeated calls do
        // not issue new requests while one is still valid.
        if(!OneLoginHelper.with().isPreGetTokenResultValidate()){
            // 预取号
            OneLoginHelper.with().preGetToken(appId, new AbstractOneLoginListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    try {
                        int iScripCode = jsonObject.getInt("status");
                        // On any other status the fields keep their previous values, which callers
                        // clear beforehand; a missing key is caught and only printed.
                        if (iScripCode == 200) { //# 获取取号结果成功
                            SDKConst.sPhone = jsonObject.getString("number");
                            SDKConst.sOperator = jsonObject.getString("operator");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public boolean isPreGetTokenResultValidate(){
        return OneLoginHelper.with().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone);
    }
}

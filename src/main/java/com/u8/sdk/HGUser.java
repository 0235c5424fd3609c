/*
 * Implements the channel's user interface by forwarding login, account center, logout and
 * extra-data calls to the HGSDKBridge singleton. The constructor reads the debug flag from the
 * U8SDK parameters, then posts a result with code 1 to the main thread; that result carries the
 * extension configs merged with the network options. The static isUseNewHGSDK flag gates the
 * account center, logout and data submission. Several interface methods have empty bodies.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * GSDK渠道用户实现类
 */
public class HGUser implements IUser{
    private static final String TAG = "ChannelSDK";

    private static final String DEBUG_SWITCH_KEY = "HG_IS_DEBUG";
    private static final String WECHAT_APPID_KEY = "HG_WECHAT_APPID";


    /**
     * Static, so one value is shared by every instance; when it is false, showAccountCenter
     * returns false and logout and submitExtraData never reach the bridge.
     */
    public static boolean isUseNewHGSDK = true;


    public HGUser(Activity context) {

        SDKParams sdkParams = U8SDK.getInstance().getSDKParams();

        // getBoolean returns null for a missing key, and comparing against Boolean.TRUE treats
        // that null as false instead of unboxing it.
        final boolean isDebug = Boolean.TRUE.equals(sdkParams.getBoolean(DEBUG_SWITCH_KEY));

        // The init result is posted to the main thread, so it arrives after construction rather
        // than during it.
        U8SDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                //回调初始化结果，附带扩展配置
                U8SDK.getInstance().onResult(1, HGUser.this.parseExtConfigs(sdkParams));
            }
        });
    }

    @Override
    public void login() {
        Log.d(TAG, "login with user");
        HGSDKBridge.getInstance().login();
    }


    @Override
    public void loginCustom(String loginExtraData) {
        Log.d(TAG, "login with custom data");
        HGSDKBridge.getInstance().loginCustom(loginExtraData);
    }


    @Override
    public void switchLogin() {

    }


    @Override
    public boolean showAccountCenter() {
        if(isUseNewHGSDK){
            Log.d(TAG, "show user center with setData");
            HGSDKBridge.getInstance().showAccountCenter();
            return true;
        }

        return false;
    }


    @Override
    public void logout() {
        if(isUseNewHGSDK){
            Log.d(TAG, "logout with setData");
            HGSDKBridge.getInstance().logout();
        }
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        if(isUseNewHGSDK){
            Log.d(TAG, "submit extra data with setData");
            HGSDKBridge.getInstance().submitExtraData(data);
        }
    }


    @Override
    public void exit() {

    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void queryProducts() {

    }

    /**
     * Only the exact names "showAccountCenter" and "nativePlugin" are reported as supported, and a
     * null name throws NullPointerException.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        if(methodName.equals("showAccountCenter")) {
            return true;
        }

        if(methodName.equals("nativePlugin")) {
            return true;
        }
        return false;
    }

    @Override
    public String getExtensionForMeta() {

        return "";
    }

    /**
     * Returns "" when params is null or when neither flat string parses. Otherwise it returns the
     * EXT_CONFIGS JSON, or an empty object, with a networkOptions key added; for example, if only
     * NETWORK_OPTIONS parses, the result is {"networkOptions":{...}}.
     */
    private String parseExtConfigs(SDKParams params){

        if(params == null)
            return "";

        String extConfigs = params.getString("EXT_CONFIGS");
        JSONObject extConfigsObj = CommonUtil.parseFlatDataToJson(extConfigs);


        String networkOptions = params.getString("NETWORK_OPTIONS");
        JSONObject networkOptionsObj = CommonUtil.parseFlatDataToJson(networkOptions);

        if(extConfigsObj == null && networkOptionsObj == null){
            return "";
        } else if(extConfigsObj == null){
            extConfigsObj = new JSONObject();
        }

        try {
            // When the network options did not parse, org.json's put with a null value removes any
            // networkOptions key instead of adding one.
            extConfigsObj.put("networkOptions", networkOptionsObj);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return extConfigsObj.toString();
    }

}

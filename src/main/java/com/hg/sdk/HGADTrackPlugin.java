/*
 * Forwards game-reported JSON data to ADTracker as analytics events. init hands the context to the
 * tracker, and submitExtraGameData reads the dataType field and picks an event for it: start,
 * login with optional register, purchase with revenue, or a custom event with its parameters. The
 * start case also installs an activity callback so that activity resume reaches
 * ADTracker.onResume. Malformed JSON or a missing required key is logged and the call returns
 * without tracking.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.quadavio.adtrack.ADTracker;
import com.quadavio.adtrack.content.LogHelper;
import com.quadavio.adtrack.trackUtil.EventType;
import com.quadavio.adtrack.trackUtil.PayParams;
import com.u8.sdk.IADTracker;
import com.u8.sdk.U8SDK;
import com.u8.sdk.base.IActivityCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HGADTrackPlugin implements IADTracker {

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method name as unsupported, so callers asking first will never route an
        // optional method here.
        return false;
    }

    @Override
    public void init(Context context) {
        ADTracker.getInstance().init(context);
    }

    @Override
    public void submitExtraGameData(String extraDataJson) {
        //可根据dataType,实现对应的业务逻辑
        LogHelper.Log(1,"submitExtraData:" + extraDataJson);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(extraDataJson);
            // dataType is required: if it is missing or not numeric, getInt throws and control
            // jumps to the catch at the bottom, so no event of any kind is sent.
            int dataType = jsonObject.getInt("dataType");
            switch (dataType) {
                case 7://游戏启动
                    //透传激活
                    ADTracker.getInstance().trackPresetEvent(EventType.START,null);
                    // Only onResume does any work in this callback; every other lifecycle method
                    // is left empty on purpose, so only resume reaches the tracker.
                    U8SDK.getInstance().setActivityCallback(new IActivityCallback(){
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                        @Override
                        public void onCreate() {

                        }
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onPause() {
                        }
                        @Override
                        public void onResume() {
                            LogHelper.Log(1,"sdkOnResume");
                            ADTracker.getInstance().onResume();
                        }
                        @Override
                        public void onNewIntent(Intent intent) {

                        }
                        @Override
                        public void onStop() {

                        }
                        @Override
                        public void onDestroy() {

                        }
                        @Override
                        public void onRestart() {

                        }
                        @Override
                        public void onBackPressed() {

                        }
                        @Override
                        public void onConfigurationChanged(Configuration newConfig) {

                        }

                        @Override
                        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

                        }
                    });

                    break;
                case 8: //进入游戏
                    //登录激活
                    boolean isNewUser = jsonObject.optBoolean("isNewUser",false);
                    if(isNewUser){
                        //注册事件
                        ADTracker.getInstance().trackPresetEvent(EventType.REGISTER,null);

                    }
                    ADTracker.getInstance().trackPresetEvent(EventType.LOGIN,null);
                    break;
                case 10: //支付完成
                    // revenue is required: getLong throws if it is absent, so no PURCHASE is sent
                    // for that payload.
                    long revenue = jsonObject.getLong("revenue");
                    // 交易信息
                    PayParams params = new PayParams(revenue);
                    ADTracker.getInstance().trackPresetEvent(EventType.PURCHASE,params);
                    break;
                case 11://自定义事件
                    // customEventName is required, while customEventParams below is optional:
                    // optString gives an empty string when it is missing, and the isEmpty check
                    // then skips parsing.
                    String customEventName = jsonObject.getString("customEventName");
                    String customEventParams = jsonObject.optString("customEventParams");
                    Map<String,Object> eventParams = new HashMap<>();
                    if(!TextUtils.isEmpty(customEventParams)){
                        //json转换为map
                        try{
                            // customEventParams must be a JSON object string. If it fails to
                            // parse, the error is only logged and the event is still tracked, with
                            // an empty parameter map.
                            JSONObject jsonObj = new JSONObject(customEventParams);
                            Iterator<String> iterator = jsonObj.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                Object value = jsonObj.get(key);
                                eventParams.put(key,value);
                            }
                        }catch (JSONException jsonException){
                            LogHelper.Log(1,jsonException.getMessage());
                        }
                    }
                    ADTracker.getInstance().trackCustomEvent(customEventName,eventParams);

                    break;//自定义事件
                // Any other dataType is ignored without logging.
                default:
                    break;
            }
        } catch (JSONException e) {
            LogHelper.Log(1,e.getMessage());
            return;
       }


    }


}

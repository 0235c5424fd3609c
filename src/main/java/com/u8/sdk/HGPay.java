/*
 * Payment adapter that hands every pay request to the HGSDKBridge singleton and supports only
 * "pay".
 */
package com.u8.sdk;

public class HGPay implements IPay {
    private static final String TAG = "QuadavioSDK";

    @Override
    public void pay(PayParams params) {
        HGSDKBridge.getInstance().pay(params);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return methodName.equals("pay");
    }
}

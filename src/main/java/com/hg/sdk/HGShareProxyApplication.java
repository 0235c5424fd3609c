/*
 * Application hook for the share plugin: on proxy create it passes the U8 application to
 * HGShareSDK.initSDKWhenAppCreate, while the other application callbacks only log or do nothing.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class HGShareProxyApplication implements IApplicationListener {
    private static final String TAG = "HG_Share";

    @Override
    public void onProxyCreate() {
        Log.d(TAG, "Is here :: application initialization");
        HGShareSDK.getInstance().initSDKWhenAppCreate(U8SDK.getInstance().getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        Log.d(TAG, "Is here :: application initialization with base context");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyTerminate() {

    }
}

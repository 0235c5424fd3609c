/*
 * Application subclass that forwards each lifecycle event to the U8SDK singleton after the
 * superclass handler has run.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.ace.gshell.AceApplication;

public class U8Application extends AceApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        U8SDK.getInstance().onAppAttachBaseContext(this, base);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onAppCreateAll is called before onAppCreate, and both are called only after
        // AceApplication's own onCreate has finished.
        U8SDK.getInstance().onAppCreateAll(this);
        U8SDK.getInstance().onAppCreate(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        U8SDK.getInstance().onTerminate();

    }



}

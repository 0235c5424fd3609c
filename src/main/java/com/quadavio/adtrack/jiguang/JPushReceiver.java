/*
 * Receives callbacks from the JPush SDK. Only the registration callback is handled, and it just
 * logs the ID it receives.
 */
package com.quadavio.adtrack.jiguang;

import android.content.Context;

import cn.jpush.android.service.JPushMessageReceiver;

import com.quadavio.adtrack.content.LogHelper;

public class JPushReceiver extends JPushMessageReceiver {

    @Override
    public void onRegister(Context context, String registrationId) {
        LogHelper.Log(LogHelper.W_LOG,  "registeer Id" + registrationId);
    }

}

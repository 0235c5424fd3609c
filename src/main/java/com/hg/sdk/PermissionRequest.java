/*
 * Exposes DynamicPermissionSDK to U8 as an IPermissionRequest plugin. The constructor calls
 * initWhenActivityCreate on the singleton, and setData and getData are logged and forwarded to it.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IPermissionRequest;

public class PermissionRequest implements IPermissionRequest {
    private static final String TAG = "HG_PermissionRequest";

    private String[] SUPPORTED_METHODS = {
        ""
    };

    public PermissionRequest(Activity activity) {
        Log.d(TAG, "Is here :: PermissionRequest construction");
        DynamicPermissionSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Exact equals against each entry. The only entry is the empty string, so only an empty
        // method name returns true, and null returns false.
        for (String s : SUPPORTED_METHODS) {
            if (s.equals(method)) return true;
        }

        return false;
    }

    @Override
    public void setData(int type, String paramJson) {
        Log.d(TAG, "setData extension with #code = " + type + ", #param = " + paramJson);
        DynamicPermissionSDK.getInstance().setData(type, paramJson);
    }

    @Override
    public String getData(int type, String paramJson) {
        Log.d(TAG, "getData extension with #code = " + type + ", #param = " + paramJson);
        return DynamicPermissionSDK.getInstance().getData(type, paramJson);
    }
}

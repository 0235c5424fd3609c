/*
 * Exposes the share SDK to U8 as an IWbAdsTrack plugin. Constructing it hooks activity callbacks
 * through the HGShareSDK singleton, and setData and getData are logged and forwarded to that
 * singleton.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IWbAdsTrack;

public class HGShareImpl implements IWbAdsTrack {
    private static final String TAG = "HG_Share";

    private String[] SUPPORTED_METHODS = {
        ""
    };

    public HGShareImpl(Activity activity) {
        Log.d(TAG, "Is here :: HGShareImpl construction");
        HGShareSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Compares by exact equals against each entry. With the single empty entry, only an empty
        // string returns true; null and any other name return false.
        for (String s : SUPPORTED_METHODS) {
            if (s.equals(method)) return true;
        }

        return false;
    }

    @Override
    public void setData(int type, String paramJson) {
        Log.d(TAG, "setData extension with #code = " + type + ", #param = " + paramJson);
        HGShareSDK.getInstance().setData(type, paramJson);
    }

    @Override
    public String getData(int type, String paramJson) {
        Log.d(TAG, "getData extension with #code = " + type + ", #param = " + paramJson);
        return HGShareSDK.getInstance().getData(type, paramJson);
    }
}

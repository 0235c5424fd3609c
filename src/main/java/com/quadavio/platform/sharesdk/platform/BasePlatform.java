package com.quadavio.platform.sharesdk.platform;

import android.content.Context;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.util.ArrayList;

/**
 * One share channel: the platform ids it serves, its name and its share call.
 */
public abstract class BasePlatform {
    public abstract void share(Context context, String shareType, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback);

    public abstract String getPlatformName();

    public abstract ArrayList<Integer> getPlatformId();

    /**
     * code 0: ReceiveActivityResult, code 1: ReceivePermissionResult.
     */
    public abstract void receiveResult(int code, BaseReceiveData baseReceiveData);
}

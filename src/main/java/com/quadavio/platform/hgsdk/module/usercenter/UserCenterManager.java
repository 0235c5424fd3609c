/*
 * Process-wide singleton that opens the customer service page in whatever app handles a VIEW
 * intent. It also opens the user center fragment while keeping its close callback for later
 * lookup, and holds in userDeviceList the last device list fetched by the account-management
 * screen.
 */
package com.quadavio.platform.hgsdk.module.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.net.URLEncoder;

public class UserCenterManager {

    private final static String TAG = "UserCenterManager";
    public UserDeviceListResult userDeviceList;

    private UserCenterManager() {
    }

    public static UserCenterManager getInstance() {
        return UserCenterManager.Holder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates exactly one instance even under concurrent calls.
     */
    private static class Holder {
        private static final UserCenterManager INSTANCE = new UserCenterManager();
    }

    private UserCenterCallback mUserCenterCallback;

    public UserCenterCallback getUserCenterCallback() {
        return mUserCenterCallback;
    }

    /**
     * 打开客服资源
     *
     * @param context
     */
    public void openCustomerService(Context context) {
        String url_format = SDKConfig.getInstance().getCustomerServiceUrl();
        try {
            // The {hg_token} placeholder is filled only when the user is logged in; e.g.
            // "...?t={hg_token}" becomes "...?t=" plus the URL-encoded token, while a logged-out
            // user gets the URL with the placeholder left in.
            if (!ModuleManagement.getInstance().needLogin()) {
                url_format = url_format.replace("{hg_token}", URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8"));
            }

            Uri uri = Uri.parse(url_format);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ULog.e(TAG, "openCustomerService() error: " + e.toString());
        }

    }

    /**
     * 打开个人中心
     *
     * @param context           上下文
     * @param userCenterCallback 回调
     */
    public void openUserCenter(Context context, UserCenterCallback userCenterCallback) {
        // The callback is replaced even when context is null and nothing is shown.
        mUserCenterCallback = userCenterCallback;
        if (context != null) {
            HGSDKUserCenterFragment fragment = new HGSDKUserCenterFragment();
            Utils.showAndroidPackageFragmentWithStyle(context, fragment, "user_center_fragment");
        }
    }

    /**
     * 个人中心回调
     */
    public interface UserCenterCallback {
        void close();
    }

}

/*
 * Entry point for the SDK's login flows, kept as a single instance. login and autoLogin both stop
 * the under-age time check and store the caller's result callback. When SDKConst.isNeedConfig is
 * set, they fetch configuration first, and a non-zero config code goes straight to that callback
 * with null data. After configuration, autoLogin always hands off to AutoLoginManager. login uses
 * AutoLoginManager only when auto-login is enabled in SDKConfig, flagged in UserConfig and at
 * least one cached user exists; otherwise it shows a one-click, verification-code or quick-login
 * fragment.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;

//登录管理类。
public class LoginManager {

    private static String TAG = "LoginManager";

    private  void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    private LoadingDialog loadingDialog;

    /**
     * Holder creates the single instance only when getInstance first touches it, and JVM class
     * initialization makes this thread-safe without locking.
     */
    public static class Holder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Replaced on every login or autoLogin call, so only the most recent caller's callback
     * receives results; it is exposed through getHgLoginResultCallback.
     */
    private HGSDKLoginResultCallback mCallback;
    public HGSDKLoginResultCallback getHgLoginResultCallback() {
        return mCallback;
    }

    private HGSDKLoginFragment loginFragment; // 整体的登录fragment
    private HGSDKLoginFragment codeLoginFragment; // 验证码登录fragment

    private LoginManager() {
    }

    /**
     * 自动登录：需要时先拉取配置，成功后关闭自动登录标记并走自动登录流程
     *
     * @param activity
     * @param callback
     */
    public boolean autoLogin(final Context activity, HGSDKLoginResultCallback callback) {
        mCallback = callback;
        // Stops the under-age periodic server-time check before a new login begins; it stays
        // stopped until UnderAgeManager.startTime is called again.
        UnderAgeManager.getInstance().stopTime();
        log("A++++++++++++" + SDKConst.isNeedConfig);
        if (SDKConst.isNeedConfig) {
            InitManager.getInstance().getConfig(activity, SDKConfig.getInstance().getAppCode(), (codeValue, message) -> {
                log("B++++++++++++" + codeValue);
                if (codeValue == 0) {
                    // Clearing the auto-login flag before delegating means a later login call will
                    // not take the quick-login path until something sets the flag again.
                    UserConfig.getInstance().setIsAutoLogin(activity, false);
                    AutoLoginManager.getInstance().autoLogin(activity);
                } else {
                    // 获取不到配置信息
                    if (mCallback != null) {
                        mCallback.onHGSDKLoginResult(codeValue, null);
                    }
                }
            });
        } else {
            UserConfig.getInstance().setIsAutoLogin(activity, false);
            AutoLoginManager.getInstance().autoLogin(activity);
        }
        // Returns true at once; success or failure is reported later through mCallback.
        return true;
    }

    /**
     * 登录接口：需要时先拉取配置，然后根据自动登录设置和缓存用户选择快速登录或普通登录
     *
     * @param activity
     * @param callback
     */
    public boolean login(final Context activity, HGSDKLoginResultCallback callback) {
        mCallback = callback;
        UnderAgeManager.getInstance().stopTime();
        log("login isNeedConfig:"+ SDKConst.isNeedConfig);
        //进入获取配置信息的阶段,进行数据拉取。
        if(SDKConst.isNeedConfig){
            // The dialog is created lazily and set to null after dismissal, so each config fetch
            // gets a dialog bound to the Context passed in that call.
            if(loadingDialog==null){
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.show();
            InitManager.getInstance().getConfig(activity, SDKConfig.getInstance().getAppCode(), (codeValue, message) -> {
                log("B++++++++++++"+codeValue);
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                log("C++++++++++++"+codeValue);
                if(codeValue == 0){
                    //配置信息拉取成功
                    //判断是否需要自动登录
                    if(SDKConfig.getInstance().getEnableAutoLogin() && UserConfig.getInstance().getIsAutoLogin() && UserConfig.getInstance().getCacheUserInfos().size() > 0){
                        //开启了快速登录功能和设置过快速登录属性字段，并且存在缓存用户，则走快速登录
                        UserConfig.getInstance().setIsAutoLogin(activity, false);
                        AutoLoginManager.getInstance().login(activity);
                    }else{
                        //普通登录
                        normalLogin(activity);
                    }
                }else{
                    // 获取不到配置信息
                    if(mCallback!=null){
                        mCallback.onHGSDKLoginResult(codeValue,null);
                    }
                }
            });
        }else{
            //判断是否需要自动登录
            if(SDKConfig.getInstance().getEnableAutoLogin() && UserConfig.getInstance().getIsAutoLogin() && UserConfig.getInstance().getCacheUserInfos().size() > 0){
                //开启了快速登录功能和设置过快速登录属性字段，并且存在缓存用户，则走快速登录
                UserConfig.getInstance().setIsAutoLogin(activity, false);
                AutoLoginManager.getInstance().login(activity);
            }else{
                //普通登录
                normalLogin(activity);
            }
        }
        return true;
    }

    private void normalLogin(final Context activity){
        // A null Context does nothing, and no callback is invoked.
        if (activity == null) return;
        // 没有缓存用户时，优先尝试一键登录，否则进入验证码登录
        if (UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            // 预取号结果无效时重新预取号
            if(!OneLoginManager.getInstance().isPreGetTokenResultValidate()){
                SDKConst.sPhone = "";
                SDKConst.sOperator = "";
                OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
            }
            if(OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)){
                // The fragment result callback is empty, so this class does nothing with the
                // one-click screen's result code.
                Utils.showOneLoginFragment(activity, false, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle data) {
                    }
                });
            }else{
                // 验证码登录
                if (activity != null) {
                    // The Context is cast to Activity, so a non-Activity Context throws
                    // ClassCastException here.
                    FragmentTransaction fragmentTransaction = ((Activity) activity).getFragmentManager().beginTransaction();
                    if (fragmentTransaction != null) {
                        // Any fragment from a previous call is removed in the same transaction
                        // before a fresh one is added, so repeated logins do not stack instances.
                        if (codeLoginFragment != null) {
                            fragmentTransaction.remove(codeLoginFragment);
                        }
                        codeLoginFragment = new HGSDKLoginFragment();
                        Bundle args = new Bundle();
                        args.putInt("activityMode", SDKConst.LoginActivityMode.PHONE_VERIFICATION_CODE_LOGIN);
                        codeLoginFragment.setArguments(args);
                        // Added with a tag and no container view; commitAllowingStateLoss avoids
                        // the IllegalStateException a plain commit throws after the Activity has
                        // saved its state.
                        fragmentTransaction.add(codeLoginFragment, "code_login_fragment");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        } else {
            //进入登录的fragment,缓存中已经存有Auth数据
            if (activity != null) {
                FragmentTransaction fragmentTransaction = ((Activity) activity).getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    if (loginFragment != null) {
                        fragmentTransaction.remove(loginFragment);
                    }
                    loginFragment = new HGSDKLoginFragment();
                    Bundle args = new Bundle();
                    // QUICK_LOGIN mode is used on this branch because at least one cached user
                    // exists.
                    args.putInt("activityMode", SDKConst.LoginActivityMode.QUICK_LOGIN);
                    loginFragment.setArguments(args);
                    fragmentTransaction.add(loginFragment, "login_fragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 获取OAuth2授权码接口
     */
    public void getOAuth2Code(final Context context, String appId, int apiVersion, final HGSDKOauth2CodeCallback hgsdkOauth2CodeCallback) {
        LoginAction.getInstance().getOauth2CodeByRequest(context, appId, apiVersion, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                // Only the code and message from LoginAction are forwarded; the third argument is
                // always an empty string here.
                hgsdkOauth2CodeCallback.onHGSDKOauth2CodeResult(code, msg, "");
            }
        });
    }

}

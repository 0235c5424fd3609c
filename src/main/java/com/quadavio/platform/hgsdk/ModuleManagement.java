/*
 * Acts as the singleton entry point the game calls into, with one shared global state,
 * SDKState.State, deciding which requests are allowed. Most entry points check their arguments and
 * that state, move the state to a busy value, and hand the work to a module manager: InitManager,
 * LoginManager, PayAction and PayManager, UserCenterManager, ScanRouter or UnderAgeManager. The
 * asynchronous callback then restores the state before forwarding the result to the game. init
 * must come first: it keeps the Activity in a weak reference, stores the HGSDKInitCallback used
 * for logout notices, and moves the state from 0 to 2. A successful login or autoLogin reaches 4,
 * which unlocks the user center, payment, DLC queries and scan login; the logout paths return to 2
 * and clear() returns to 0. Integer return codes tell the caller whether a request was started or
 * why it was refused.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.UnderAgeManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.scan.ScanRouter;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// SDKState.State: 0未初始化 1初始化中 2已初始化未登录 3登录中 4已登录 6用户中心打开中 7支付中 8查询中 9扫码中
public class ModuleManagement {

    /**
     * Tag passed to ULog by the log and error helpers below.
     */
    private static String TAG = "ModuleManagement";

    /**
     * Guards UserConfig.init so it runs only on the first init call that passes the argument
     * checks.
     */
    private boolean initSuccess = false;

    /**
     * Loading dialog for the order pre-creation step of payByPayment; each payment replaces it,
     * and the pre-order callback dismisses it.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Anti-addiction alert currently on screen, or null. showAntiAddictionAlert checks it so a
     * second alert is not stacked, and both button handlers reset it to null.
     */
    private TipsDialog tipsDialog;

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches Holder,
     * and JVM class initialization makes that happen once even across threads.
     */
    private static class Holder{
        private static final ModuleManagement INSTANCE = new ModuleManagement();
    }

    public static ModuleManagement getInstance(){
        return ModuleManagement.Holder.INSTANCE;
    }

    /**
     * Static weak reference to the Activity from the latest accepted init. It is null until then,
     * and get() can return null once the Activity is collected; antiAddictionLogout and
     * showAntiAddictionAlert read it.
     */
    private static WeakReference<Context> mContext;

    /**
     * Callback from the latest init, used to report logouts through onHGSDKLogout; every notice is
     * skipped while it is null.
     */
    private HGSDKInitCallback mCallback;

    /**
     * Private so that the only instance is the one Holder builds.
     */
    private ModuleManagement(){

    }

    /**
     * Forced logout for the anti-addiction flow. It returns to state 2, passes isMinor unchanged
     * to the game, tracks a logout event with logout_model 1, removes the id global properties,
     * stops the under-age timer and broadcasts an exit signal. Unlike logout(), it leaves the
     * auto-login flag and the device token alone.
     */
    private void antiAddictionLogout(boolean isMinor) {
        // The state changes before the game is notified, so any SDK call made from inside
        // onHGSDKLogout, such as payByPayment, already sees the logged-out state.
        SDKState.State = 2;
        if (mCallback != null) {
            mCallback.onHGSDKLogout(isMinor);
        }

        HashMap<String, Object> props = new HashMap<>();
        props.put("logout_model", 1);
        EventLogManager.getInstance().track("hg_c_logout_notify", props, "client");
        String[] keys = {"quadavio_id", "open_id"};
        EventLogManager.getInstance().UnsetGlobalProperty(keys);
        UnderAgeManager.getInstance().stopTime();

        Intent intent = new Intent();
        Context context = mContext.get();
        if (context != null) {
            // setPackage limits delivery to this app, and the action also carries the package
            // name, so only receivers registered for exactly this string get the exit signal.
            intent.setPackage(context.getPackageName());
            intent.setAction("ExitFragment_" + context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private void error(String content, Throwable e) {
        ULog.e(TAG, content, e);
    }

    private void log(String content) {
        ULog.i(TAG, content);
    }

    /**
     * Returns the shared reference itself, which is null before the first accepted init; callers
     * must also handle get() returning null.
     */
    public WeakReference<Context> getContext(){
        return mContext;
    }

    /**
     * Ends the session from any state: it clears the id properties, stores isOffline as the
     * auto-login flag, stops the under-age timer, sets state 2 and notifies the init callback with
     * false. Unlike logout(), it does not clear the device token.
     */
    public void _logout(Context context,boolean isOffline){
        String[] keys = {"quadavio_id", "open_id"};
        EventLogManager.getInstance().UnsetGlobalProperty(keys);
        UserConfig.getInstance().setIsAutoLogin(context,isOffline);
        UnderAgeManager.getInstance().stopTime();
        SDKState.State = 2;
        if (mCallback != null) {
            mCallback.onHGSDKLogout(false);
        }
    }

    /**
     * 用户中心接口，关闭时回调结果
     */
    public int openUserCenter(Context context, HGUserCenterCallback resultCallback) {
        // A null context and a non-Activity context both give NOT_ACTIVITY, and neither changes
        // the state.
        if (context == null) {
            return SDKConst.UserCenterStatusCode.NOT_ACTIVITY;
        }

        if (!(context instanceof Activity)) {
            return SDKConst.UserCenterStatusCode.NOT_ACTIVITY;
        }

        // Only the logged-in state opens the page. Moving to 6 makes a second call return
        // USER_CENTER_ALREADY_OPEN until close() restores 4.
        if (SDKState.State == 4) {
            SDKState.State = 6;
            UserCenterManager.getInstance().openUserCenter(context,new UserCenterManager.UserCenterCallback(){
                @Override
                public void close() {
                    // onResult runs while the state is still 6, so an SDK call made from inside it
                    // still sees the user center as open.
                    if (resultCallback != null) {
                        resultCallback.onResult(SDKConst.UserCenterStatusCode.USER_CENTER_CLOSE, "");
                    }
                    SDKState.State = 4;
                }
            });

            return SDKConst.UserCenterStatusCode.SUCCESS;
        }

        if (SDKState.State == 6) {
            return SDKConst.UserCenterStatusCode.USER_CENTER_ALREADY_OPEN;
        }

        // States 0, 1 and 2 mean there is no session yet. Any other state, such as 3 (logging in)
        // or 7 (paying), gives OTHER_STATUS.
        if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
            return SDKConst.UserCenterStatusCode.NEED_LOGIN;
        }
        return SDKConst.UserCenterStatusCode.OTHER_STATUS;
    }

    /**
     * 打开用户中心接口
     */
    public int openUserCenter(Context context) {
        // The checks and return codes match the callback version. The only difference is that
        // close() restores state 4 without telling the game.
        if (context == null) {
            return SDKConst.UserCenterStatusCode.NOT_ACTIVITY;
        }
        if (!(context instanceof Activity)) {
            return SDKConst.UserCenterStatusCode.NOT_ACTIVITY;
        }
        if (SDKState.State == 4) {
            SDKState.State = 6;
            UserCenterManager.getInstance().openUserCenter(context,new UserCenterManager.UserCenterCallback(){
                @Override
                public void close() {
                    SDKState.State = 4;
                }
            });

            return SDKConst.UserCenterStatusCode.SUCCESS;
        }

        if (SDKState.State == 6) {
            return SDKConst.UserCenterStatusCode.USER_CENTER_ALREADY_OPEN;
        }

        if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
            return SDKConst.UserCenterStatusCode.NEED_LOGIN;
        }
        return SDKConst.UserCenterStatusCode.OTHER_STATUS;
    }

    //sdk发起支付相关接口
    public int payByPayment(Context context, final String pid, final String signParams, final HGSDKPayResultCallback payResultCallback){
        // Argument checks run in this order before the state is read, so a refusal never changes
        // it. A non-Activity context gives 5, payment disabled in SDKConfig gives 4, a null
        // callback gives 6, and 7 is returned only when pid and signParams are both empty; either
        // one alone is enough to go on.
        if(!(context instanceof Activity)){
            return 5;
        }
        //payment禁用支付时
        if (!SDKConfig.getInstance().getEnablePayment()) {
            return 4;
        }
        if(payResultCallback == null){
            return 6;
        }
        if(TextUtils.isEmpty(pid) && TextUtils.isEmpty(signParams)){
            return 7;
        }
        // Only state 4 starts a payment. It moves to 7, so a second request returns 2 until the
        // pre-order callback resets the state.
        if(SDKState.State == 4){
            SDKState.State = 7;
            // A new dialog is created for each payment and kept in the field so the asynchronous
            // callback can dismiss it.
            mLoadingDialog = new LoadingDialog(context);
            mLoadingDialog.show();
            //投点：支付开始时上报(c)
            EventProperty.obtain("c_pay_start")
                    .payClientCode(0)
                    .productId(pid)
                    .payRequestData(signParams)
                    .track();
            // Pre-creates the order on the server, and the callback's code picks a branch below.
            // Each branch reports to payResultCallback; the dialog branches do so only from their
            // confirm button, and their cancel handlers do nothing.
            PayAction.getInstance().advanceCreateOrder(context, pid, signParams, new HGSDKCallback(){
                @Override
                public void result(int code, String info) {
                    // For every code, the state returns to 4 and the loading dialog closes before
                    // any branch runs.
                    SDKState.State = 4;
                    if (mLoadingDialog != null){
                        mLoadingDialog.dismiss();
                    }
                    log("advanceCreateOrder code+++++"+code+"+++++++++++"+info);
                    if(code == 0){
                        //预下单成功后直接发起支付
                        try {
                            // Example: info {"amount":6.5,"productName":"Gems","orderId":"A1"}
                            // passes 6 as the amount, because the int cast drops the fraction. A
                            // missing key throws and is handled in the catch below.
                            JSONObject json = new JSONObject(info);
                            //app支付
                            double amount = json.getDouble("amount");
                            String productName = json.getString("productName");
                            String orderId = json.getString("orderId");
                            log("amount:"+amount + " productName:" + productName + " orderId:" + orderId);
                            PayManager.getInstance().pay(context, productName, pid, (int)amount, signParams, orderId, new HGSDKPayResultCallback(){
                                @Override
                                public void onHGSDKPayResult(int payResult) {
                                    SDKState.State = 4;
                                    // 300100 also shows the hg_platform_payment_illegal toast, and
                                    // the code is still forwarded unchanged.
                                    if(payResult == 300100){
                                        ToastManager.show(context, HGResource.getString(context, "hg_platform_payment_illegal"));
                                    }
                                    //将支付结果返回给游戏业务方
                                    payResultCallback.onHGSDKPayResult(payResult);
                                }
                            });
                        } catch (JSONException e) {
                            // Info that does not parse, or that lacks amount, productName or
                            // orderId, ends here with result 1 and no payment started.
                            e.printStackTrace();
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                            payResultCallback.onHGSDKPayResult(1);
                        }
                    }else if(code == 100000){
                        // 网络错误提示
                        new TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS,false,false,3,true)
                                .setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                                .setMainTitle(HGResource.getString(context, "hg_platform_pay_create_order_failed"))
                                .setNoticeText(HGResource.getString(context, "hg_platform_network_error") + info)
                                .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        // For 100000, the notice text is the network-error string
                                        // followed by info. The game gets 1 only after the user
                                        // confirms.
                                        payResultCallback.onHGSDKPayResult(1);
                                    }
                                })
                                .show();
                    }else if(code >= 100 & code < 116){
                        // 100~115 区间错误，优先显示服务器错误提示，否则显示错误码
                        String alertMessage = HGResource.getString(context, "hg_platform_request_failed_error_code") + code;
                        // Example: code 105 with an empty info shows the
                        // hg_platform_request_failed_error_code string with 105 appended.
                        if (!TextUtils.isEmpty(info)) {
                            alertMessage = info;
                        }
                        new TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS,false,false,3,false)
                                .setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                                .setNoticeText(alertMessage)
                                .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        payResultCallback.onHGSDKPayResult(1);
                                    }
                                }).show();
                    }else if(code == 116) {
                        //已完成DLC购买提示
                        String msg = HGResource.getString(context, "hg_platform_has_paid_dlc_title");
                        // Code 116 is reported to the game as 0 once the user confirms. The dialog
                        // is kept in a local so its own confirm handler can dismiss it.
                        TipsDialog SuccessTipsDialog = new TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false,false,2,false,0);
                        SuccessTipsDialog.setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                                .setNoticeText(msg)
                                .setConfirmButtonText(HGResource.getString(context, "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        SuccessTipsDialog.dismiss();
                                        payResultCallback.onHGSDKPayResult(0);
                                    }
                                });
                        SuccessTipsDialog.show();
                    } else if(code == 200200 || code == 200201){
                        // 查询订单支付结果
                        if (!TextUtils.isEmpty(info)) {
                            try {
                                // 200200 and 200201 start no new payment; they ask
                                // PayManager.check about the orderId in info. Empty or unparsable
                                // info gives 1.
                                JSONObject json = new JSONObject(info);
                                String orderId = json.getString("orderId");
                                PayManager.getInstance().check(context, orderId, new HGSDKPayResultCallback() {
                                    @Override
                                    public void onHGSDKPayResult(int i) {
                                        SDKState.State = 4;
                                        payResultCallback.onHGSDKPayResult(i);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payResultCallback.onHGSDKPayResult(1);
                            }
                        } else {
                            payResultCallback.onHGSDKPayResult(1);
                        }
                    } else {
                        // Every remaining code, such as 99 or 120, uses the same dialog and the
                        // same text rule as the 100 to 115 range.
                        String alertMessage = HGResource.getString(context, "hg_platform_request_failed_error_code") + code;
                        if (!TextUtils.isEmpty(info)) {
                            alertMessage = info;
                        }
                        // 其他情况
                        new TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS,false,false,3,false)
                                .setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                                .setNoticeText(alertMessage)
                                .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        payResultCallback.onHGSDKPayResult(1);
                                    }
                                }).show();
                    }
                }
            });
            // 0 only means the request was accepted; the outcome comes later through
            // payResultCallback.
            return 0;
        }
        // Refusals leave the state unchanged: state 2 gives 1, state 7 gives 2, and any other
        // state, including 0, 3 and 8, gives 3.
        if(SDKState.State == 2){
            return 1;
        }
        if(SDKState.State == 7){
            return 2;
        }
        return 3;
    }

    //SDK主动拉起登录
    public int login(Context context, HGSDKLoginResultCallback hgLoginResultCallback){
        // The flag is set before any check, so even a refused login call stops setCacheAccount
        // from adding an account afterwards.
        Utils.PreferencesTools.addBool(context, "cache_account_times", true);
        if(!(context instanceof Activity)){
            return SDKConst.LoginStatusCode.NOT_ACTIVITY;
        }
        if (hgLoginResultCallback == null){
            return SDKConst.LoginStatusCode.CALLBACK_IS_NULL;
        }
        // Both 2 and 4 are accepted, so the user can log in again while a session is active. State
        // 3 makes an overlapping call return IS_LOGIN_ING.
        if(SDKState.State == 2 || SDKState.State == 4) {
            SDKState.State = 3;
            //reset global properties
            String[] keys = {"quadavio_id", "open_id"};
            EventLogManager.getInstance().UnsetGlobalProperty(keys);
            //投点：登录开始时上报(c)
            EventProperty.obtain("hg_c_login_start")
                    .clientCode(0)
                    .sdkState(SDKState.State)
                    .track();
            LoginManager.getInstance().login(context, new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int status, String loginCode) {
                    ULog.i("LoginManager","login onHGSDKLoginResult status:" + status + " loginCode:" + loginCode);
                    //投点：登录结束时上报(c)，0表示成功
                    EventProperty.obtain("hg_c_login_end")
                            .clientCode(status)
                            .loginModelAndLoginType()
                            .track();
                    // Success moves to 4 and starts the under-age timer. Any non-zero status
                    // returns to 2, even when a session was active before the call.
                    if(status == 0){
                        //登录成功
                        SDKState.State = 4;
                        UnderAgeManager.getInstance().startTime();
                    }else{
                        SDKState.State = 2;
                    }
                    // The game callback runs after the state update, so a call made from inside it
                    // sees the new state.
                    hgLoginResultCallback.onHGSDKLoginResult(status, loginCode);
                }
            });
        } else if (SDKState.State == 0) {
            // Only 0 is reported as NOT_INIT; state 1, like states 6 to 9, gives IS_OTHER_STATUS.
            return SDKConst.LoginStatusCode.NOT_INIT;
        } else if (SDKState.State == 3) {
            return SDKConst.LoginStatusCode.IS_LOGIN_ING;
        } else {
            return SDKConst.LoginStatusCode.IS_OTHER_STATUS;
        }
        // SUCCESS means the login flow was started; the real status comes through
        // hgLoginResultCallback.
        return SDKConst.LoginStatusCode.SUCCESS;
    }

    //初始化SDK，参数为Activity，SDKid
    public int init(Context context,String sdkId,HGSDKInitCallback callback){
        // All checks run before anything is stored, so a rejected call keeps the previous context
        // and callback.
        if (!(context instanceof Activity)) {
            return SDKConst.InitStatusCode.NOT_ACTIVITY;
        }
        if (TextUtils.isEmpty(sdkId)) {
            return SDKConst.InitStatusCode.ILLEGAL_APP_CODE;
        }
        if(callback == null) {
            return SDKConst.InitStatusCode.CALLBACK_IS_NULL;
        }
        // Every call keeps the latest Activity, so after clear() a new Activity replaces a
        // destroyed one. UserConfig is set only on the first call.
        ModuleManagement.mContext = new WeakReference<Context>(context);
        if(!initSuccess){
            UserConfig.getInstance().init(context);
            initSuccess = true;
        }
        // The newest callback replaces any earlier one even when init then returns ALREADY_INIT,
        // so logout notices go to the latest caller.
        mCallback = callback;
        // State 1 lasts only while InitManager.init runs inside this call. The method then sets 2
        // and returns SUCCESS without waiting for any callback.
        if (SDKState.State == 0) {
            // 需要初始化SDK，进入逻辑
            SDKState.State = 1;
            InitManager.getInstance().init(context,sdkId);
            SDKState.State = 2;
            return SDKConst.InitStatusCode.SUCCESS;
        }
        if(SDKState.State == 1) {
            return SDKConst.InitStatusCode.IS_INIT_ING;
        }
        // Any state from 2 up, including an active session, returns ALREADY_INIT and leaves the
        // session as it is.
        return SDKConst.InitStatusCode.ALREADY_INIT;
    }

    //注销
    public int logout(Context context){
        // Only a logged-in session is ended. Unlike _logout, this path neither notifies the init
        // callback nor removes the id properties. Results: 0 when done, 1 for state 0 or 2, 2
        // while logging in, and 3 for every other state, including 1 and 6 to 9.
        if (SDKState.State == 4) {
            SDKState.State = 2;
            UserConfig.getInstance().setIsAutoLogin(context, false);
            UnderAgeManager.getInstance().stopTime();
            UserConfig.getInstance().setDeviceToken("");
            return 0;
        } else if (SDKState.State == 0 || SDKState.State == 2) {
            return 1;
        } else if (SDKState.State == 3) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Follows login step for step, including the cache_account_times flag, the state moves and the
     * return codes, but hands the work to LoginManager.autoLogin.
     */
    public int autoLogin(final Context context, final HGSDKLoginResultCallback hgLoginResultCallback){
        Utils.PreferencesTools.addBool(context, "cache_account_times", true);
        if(!(context instanceof Activity)){
            return SDKConst.LoginStatusCode.NOT_ACTIVITY;
        }
        if (hgLoginResultCallback == null){
            return SDKConst.LoginStatusCode.CALLBACK_IS_NULL;
        }
        if(SDKState.State == 2 || SDKState.State == 4) {
            SDKState.State = 3;
            //reset global properties
            String[] keys = {"quadavio_id", "open_id"};
            EventLogManager.getInstance().UnsetGlobalProperty(keys);
            //投点：登录开始时上报(c)
            EventProperty.obtain("hg_c_login_start")
                    .clientCode(0)
                    .sdkState(SDKState.State)
                    .track();
            LoginManager.getInstance().autoLogin(context, new HGSDKLoginResultCallback() {
                @Override
                public void onHGSDKLoginResult(int status, String loginCode) {
                    ULog.i("LoginManager","autoLogin onHGSDKLoginResult status:" + status + " loginCode:" + loginCode);
                    //投点：登录结束时上报(c)，0表示成功
                    EventProperty.obtain("hg_c_login_end")
                            .clientCode(status)
                            .loginModelAndLoginType()
                            .track();
                    if(status == 0){
                        //登录成功
                        SDKState.State = 4;
                        UnderAgeManager.getInstance().startTime();
                    }else{
                        SDKState.State = 2;
                    }
                    hgLoginResultCallback.onHGSDKLoginResult(status, loginCode);
                }
            });
        } else if (SDKState.State == 0) {
            return SDKConst.LoginStatusCode.NOT_INIT;
        } else if (SDKState.State == 3) {
            return SDKConst.LoginStatusCode.IS_LOGIN_ING;
        } else {
            return SDKConst.LoginStatusCode.IS_OTHER_STATUS;
        }
        return SDKConst.LoginStatusCode.SUCCESS;
    }

    /**
     * 查询DLC购买列表
     */
    public int queryPurchaseDLCList(Context context, HGPurchaseDLCListCallback hgPurchaseDLCListCallback) {
        // There is no context or callback check here. Only state 4 starts the query, moving to 8
        // until the reply; state 2 gives 1 and every other state gives 3.
        if (SDKState.State == 4) {
            SDKState.State = 8;
            PayAction.getInstance().queryDLCProduct(context, new HGSDKCallback() {
                @Override
                public void result(int code, String info) {
                    // The state returns to 4 before parsing, whatever the code.
                    SDKState.State = 4;
                    log("queryShowAppProduct callback+++++++++++"+code+"++++++++++"+info);
                    if(code == 0) {
                        //返回产品列表
                        try {
                            JSONObject json = new JSONObject(info);
                            // A missing productList still gives status 0 with an empty list.
                            // Example: {"productList":["a","b"]} yields the list a, b.
                            JSONArray productArray = json.optJSONArray("productList");
                            List<String> pids = new ArrayList<>();
                            if(productArray != null) {
                                for (int i = 0; i < productArray.length(); i++) {
                                    String pid = productArray.getString(i);
                                    pids.add(pid);
                                }
                            }
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(0, pids, "success");
                        } catch (JSONException e) {
                            // Unparsable info gives status 1, a null list and the raw info in the
                            // message.
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, "error json:" + info);
                            e.printStackTrace();
                        }
                    }else if(code == 100000) {
                        //网络错误提示
                        ToastManager.show(context, HGResource.getString(context, "hg_platform_network_error") + info);
                        hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, info);
                    }else if (!TextUtils.isEmpty(info)) {
                        //文本提示
                        ToastManager.show(context, info);
                        // Each failure path shows a toast and calls back with status 1 and a null
                        // list; non-empty server text is used both as the toast and as the
                        // message.
                        hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, info);
                    }else {
                        //无提示文本时，显示'hg_platform_request_failed_error_code'+code
                        ToastManager.show(context, HGResource.getString(context, "hg_platform_request_failed_error_code") + code);
                        // Example: code 503 with an empty info returns the
                        // hg_platform_request_failed_error_code string with 503 appended.
                        hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, HGResource.getString(context, "hg_platform_request_failed_error_code") + code);
                    }
                }
            });
            return 0;
        } else if (SDKState.State == 2) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * True for states 0, 1 and 2. False while logged in, and also during busy states such as 3 or
     * 7.
     */
    public boolean needLogin(){
        return SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2;
    }

    /**
     * 扫码登录
     */
    public int scanLogin(Context context, HGSDKScanLoginResultCallback hgScanLoginResultCallback){
        // A non-Activity context and a null callback both give PARAMS_ERROR, and neither changes
        // the state.
        if (!(context instanceof Activity)) {
            return SDKConst.ScanLoginStatusCode.PARAMS_ERROR;
        }
        if (hgScanLoginResultCallback == null){
            return SDKConst.ScanLoginStatusCode.PARAMS_ERROR;
        }

        boolean isNotLogged = SDKState.State == 2;
        // The cache list is read twice, checked first for null and then for emptiness.
        boolean hasAccounts = UserConfig.getInstance().getCacheUserInfos() != null && !UserConfig.getInstance().getCacheUserInfos().isEmpty();
        // Scanning starts from 4, or from 2 only when an account is cached. The old state is
        // passed to ScanRouter, and the state stays 9 until the callback.
        if((isNotLogged && hasAccounts) || SDKState.State == 4) {
            int oldState = SDKState.State;
            SDKState.State = 9;
            ScanRouter.INSTANCE.showScanPage(context,"api",oldState,(code,msg,state) -> {
                // The state reported back decides the result: 4 keeps or creates a session, and
                // any other value falls back to 2, even when scanning began from 4.
                if (state == 4){
                    SDKState.State = 4;
                } else {
                    SDKState.State = 2;
                }
                hgScanLoginResultCallback.onResult(code);
            });
            return SDKConst.ScanLoginStatusCode.SUCCESS;
        } else if(SDKState.State == 0){
            return SDKConst.ScanLoginStatusCode.NOT_INIT;
        }else if(SDKState.State == 2){
            return SDKConst.ScanLoginStatusCode.NOT_LOGIN;
        }else{
            return SDKConst.ScanLoginStatusCode.IS_OTHER_STATUS;
        }
    }
    //账号缓存
    public int setCacheAccount(Context context,String account,String token){
        log("setCacheAccount:" + account);
        // Results: 2 for a non-Activity context or bad arguments, 1 before init, 0 when the
        // account is stored, and 3 when an account was already cached or, with valid arguments,
        // the state is neither 0 nor 2. The state check for 0 comes before the argument check.
        if(!(context instanceof Activity)){
            return 2;
        }else{
            if(SDKState.State == 0){//SDK未初始化
                return 1;
            }else if(TextUtils.isEmpty(account) || TextUtils.isEmpty(token) || !Utils.isPhone(account)){//传入参数错误
                return 2;
            }else if(SDKState.State == 2){//SDK已初始化且未登录
                // login and autoLogin also set this flag, so an account can be cached only once,
                // and only before the first login attempt.
                boolean cached = Utils.PreferencesTools.getBool(context, "cache_account_times");
                log("setCacheAccount:" + cached);
                if(!cached){
                    //免登账号只能添加一次
                    if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token) && Utils.isPhone(account)) {
                        Utils.PreferencesTools.addBool(context, "cache_account_times", true);
                        // With an 11-character account such as 12345678901, this gives
                        // 123****8901.
                        String backupAccount = account.substring(0, 3) + "****" + account.substring(7, 11);
                        log(backupAccount);
                        // The token is stored next to the masked account, not the full number.
                        UserConfig.getInstance().addUserCacheAccount(context, token, backupAccount);
                        return 0;
                    }else{
                        //参数校验异常
                        return 2;
                    }
                }else{
                    //免登账号已缓存
                    return 3;
                }
            }else{
                return 3;
            }
        }
    }

    //获取缓存的自动登录帐号
    public String getAutoLoginInfo(){
        // Returns the phone of the first cached account, or an empty string when no account is
        // cached or its phone is empty.
        LinkedList<UserConfig.CacheUserInfo> cacheUserInfos = UserConfig.getInstance().getCacheUserInfos();
        if (cacheUserInfos.isEmpty()) {
            return "";
        }
        String phone = "";
        try{
            // getFirst throws NoSuchElementException on an empty list; the catch keeps the empty
            // result.
            UserConfig.CacheUserInfo firstCacheInfo = cacheUserInfos.getFirst();
            if (firstCacheInfo != null && !TextUtils.isEmpty(firstCacheInfo.getPhone())) {
                phone = firstCacheInfo.getPhone();
            }
        }catch (NoSuchElementException e){

        }

        return phone;
    }

    /**
     * Passed straight to UnderAgeManager, with no state check; stopCollect below works the same
     * way.
     */
    public void startCollect() {
        UnderAgeManager.getInstance().startCollect();
    }

    public void stopCollect() {
        UnderAgeManager.getInstance().stopCollect();
    }

    //获取oauth2的code码
    public int getOauth2Code(Context context, String appKey, int responseType, final HGSDKOauth2CodeCallback hgSdkOauth2CodeCallback) {
        // A null context gives 5 and states 0 and 2 give 1. Any other state, including 1 and the
        // busy states, forwards the request and returns 0, and the code arrives through the
        // callback.
        if (context == null) {
            return 5;
        }
        if (SDKState.State == 0 || SDKState.State == 2) {
            return 1;
        }
        LoginManager.getInstance().getOAuth2Code(context, appKey, responseType, hgSdkOauth2CodeCallback);
        return 0;
    }

    //防沉迷时间到达时弹框提示，确认后登出
    public void showAntiAddictionAlert() {
        // Does nothing without a live context or outside state 4, so a call while paying or inside
        // the user center is ignored.
        if (mContext.get() != null && SDKState.State == 4) {
            // With the alert disabled in SDKConfig, the forced logout runs at once with isMinor
            // true; the confirm button below passes false.
            if (!SDKConfig.getInstance().getEnableAntiAddictionAlert()) {
                //未开启防沉迷弹框时直接登出
                antiAddictionLogout(true);
                return;
            }
            // Returning here also skips the exposure event, so it is tracked once for each alert
            // actually shown.
            if (tipsDialog != null && tipsDialog.isShowing()){
                return;
            }
            HashMap<String, Object> props = new HashMap<>();
            props.put("page", "antiAddiction");
            EventLogManager.getInstance().track("hg_ui_antiAddiction_exposure", props, "ui");
            tipsDialog =  new TipsDialog(mContext.get(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                    .setTitle(HGResource.getString(mContext.get(), "hg_platform_anti_addiction_notice_title"))
                    .setNoticeOnLeft()
                    .setNoticeText(HGResource.getString(mContext.get(),"hg_platform_anti_addiction_notice_text"))
                    .setConfirmButtonText(HGResource.getString(mContext.get(),"hg_platform_confirm"))
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                            // Cancel only forgets the dialog; the session stays logged in.
                            tipsDialog = null;
                        }

                        @Override
                        public void onConfirmClick() {
                            // The logout runs before the field is cleared. A new alert can appear
                            // only once tipsDialog is null or no longer showing.
                            antiAddictionLogout(false);
                            tipsDialog = null;
                        }
                    });
            tipsDialog.show();
        }
    }

    public int openCustomerService(Context context) {
        // A null or non-Activity context gives 5 and state 0 gives 1. Only states 2 and 4 open the
        // page, so no login is needed, and states 1, 3 and 6 to 9 give 3.
        if (context == null) {
            return 5;
        }
        if (!(context instanceof Activity)) {
            return 5;
        }
        if (SDKState.State == 0) {
            return 1;
        }
        if (SDKState.State != 2 && SDKState.State != 4) {
            return 3;
        }
        UserCenterManager.getInstance().openCustomerService(context);
        return 0;
    }

    public void clear() {
        // initSuccess is left as it is, so a following init skips the UserConfig setup.
        SDKState.State = 0;
        UnderAgeManager.getInstance().clean();
    }
}

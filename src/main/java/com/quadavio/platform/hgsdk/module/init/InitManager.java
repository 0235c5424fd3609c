/*
 * Runs SDK start-up. init loads local settings and starts a remote config request, and getConfig
 * can be called again with a callback to learn the result. The request runs on a new thread with
 * its own Looper. On success its handler copies the JSON config into the SDKConfig singleton,
 * starts the one-login and WeChat pay managers, then fetches server time, and only that last step
 * reports success. Every failure path reports through the same callback with a code from
 * DevicesUtils.canPlay and a message. SDKConst.isInit blocks overlapping requests.
 */
package com.quadavio.platform.hgsdk.module.init;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGInitResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.ConfigUtils;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.tapinit.TapTapInitManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitManager
{

    private static final String TAG = "InitManager";
    /**
     * Holds the callback from the latest getConfig call. It is replaced on every call, even one
     * that starts no request, so an in-flight request reports to whichever callback was set last.
     * When it is null, results are only logged and tracked.
     */
    private HGInitResultCallback mInitCallback;

    private InitManager()
    {
    }

    /**
     * JVM class initialization creates INSTANCE once, the first time getInstance touches Holder,
     * so every caller gets the same object.
     */
    private static class Holder
    {
        private static final InitManager INSTANCE = new InitManager();
    }

    private void error(String msg, Throwable e)
    {
        ULog.e(TAG, msg, e);
    }

    public static InitManager getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * Final step of a successful config load. Status 0 clears SDKConst.isNeedConfig and reports
     * code 0 with the success string. Otherwise a non-empty msg is passed through unchanged. An
     * empty msg means a server error code when statusCode is positive and a network failure when
     * it is zero or negative, and the code is appended to the localized text.
     */
    private void getServerTime(final Context context)
    {

        ServerTimeTool.getInstance().init(context, new HGSDKCallback()
        {
            @Override
            public void result(int statusCode, String msg)
            {
                if (statusCode == 0)
                {
                    //请求服务器时间成功
                    SDKConst.isNeedConfig = false;
                    if (mInitCallback != null)
                    {
                        mInitCallback.onHGSDKInitResult(0, HGResource.getString(context, "hg_platform_init_success"));
                    }
                }
                else
                {
                    if (TextUtils.isEmpty(msg))
                    {
                        //服务器返回错误码
                        if (statusCode > 0)
                        {
                            //外部传的回调
                            if (mInitCallback != null)
                            {
                                // Failure results pass the value of canPlay as the code, not a
                                // fixed error number.
                                mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), HGResource.getString(context, "hg_platform_request_failed_error_code") + String.valueOf(statusCode));
                            }
                        }
                        //手机联网失败
                        else
                        {
                            //外部传的回调
                            if (mInitCallback != null)
                            {
                                mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), HGResource.getString(context, "hg_platform_network_error") +
                                        String.valueOf(statusCode));
                            }
                        }
                    }
                    else
                    {
                        //服务器返回失败 msg != null
                        if (mInitCallback != null)
                        {
                            mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), msg);
                        }
                    }
                }

            }
        });
    }

    /**
     * Runs only for builds that ConfigUtils identifies as TapTap packages. TapTap core init runs
     * on its own thread so the caller does not wait, and its result lands in
     * SDKConst.isTapTapInit. If init throws, the exception is logged and the flag keeps its
     * previous value.
     */
    private void initTapTapLogin(Context context)
    {
        if(ConfigUtils.isTapTapPackage())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        SDKConst.isTapTapInit = TapTapInitManager.INSTANCE.initTapTapCore(context);
                    }
                    catch (Throwable throwable)
                    {
                        ULog.e("[TapLogin] init taptap exception: " + throwable.getMessage());
                    }
                }
            }).start();
        }
    }

    private void log(String msg)
    {
        ULog.i(TAG, msg);
    }

    /**
     * Reads signature verification settings. The prod block is applied first, then the block named
     * after the current environment overrides it, so when the environment is prod the same values
     * are set twice. verifySign defaults to true when absent, and a missing publicKey is stored as
     * an empty string by optString.
     */
    private void parseVerifyConfig(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            try
            {
                JSONObject prodObject = jsonObject.optJSONObject("prod");
                if (prodObject != null)
                {
                    boolean verifySign = prodObject.optBoolean("verifySign", true);
                    SDKConfig.getInstance().setVerifySign(verifySign);
                    String verifySignKey = prodObject.optString("publicKey");
                    SDKConfig.getInstance().setVerifySignKey(verifySignKey);
                }

                String environment = SDKConst.UrlInfo.getEnvironment();
                JSONObject environmentObject = jsonObject.optJSONObject(environment);
                if (environmentObject != null)
                {
                    boolean verifySign = environmentObject.optBoolean("verifySign", true);
                    SDKConfig.getInstance().setVerifySign(verifySign);
                    String verifySignKey = environmentObject.optString("publicKey");
                    SDKConfig.getInstance().setVerifySignKey(verifySignKey);
                }
            }
            catch (Exception e)
            {
                ULog.e(TAG, "parseVerifyConfig() Exception", e);
            }
        }
    }

    /**
     * Tracks a start event with request_type 1 when no callback is given, as from init, and 2
     * otherwise. It then starts the config request only if none is running. A call made while
     * SDKConst.isInit is true sends no request, but its callback replaces mInitCallback and
     * receives the running request's result.
     */
    public void getConfig(final Context context, final String appCode, final HGInitResultCallback initCallback)
    {

        log("getConfig appCode:" + appCode + " initCallback:" + (initCallback != null));

        mInitCallback = initCallback;

        HashMap<String, Object> configStartParams = new HashMap<>();

        if (initCallback == null)
        {
            configStartParams.put("request_type", 1);
        }
        else
        {
            configStartParams.put("request_type", 2);
        }

        EventLogManager.getInstance().track("hg_c_config_start", configStartParams, "client");


        if (!SDKConst.isInit)
        {
            // The flag is set on the calling thread before the worker starts, and each network
            // callback clears it again, which allows a new attempt after either success or
            // failure.
            SDKConst.isInit = true;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Gives the worker thread a message queue; Looper.loop at the end blocks the
                    // thread until one of the callbacks calls quitSafely.
                    Looper.prepare();
                    final Looper workerLooper = Looper.myLooper();

                    // The appCode query parameter comes from SDKConfig, which init fills before
                    // calling here, not from the appCode argument.
                    String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getConfigPath() + "?appCode=" + SDKConfig
                            .getInstance().getAppCode() + "&platform=1";


                    log("getConfig api start url:" + url);


                    NetworkService.getInstance().Get(url, new HGSDKNetworkRequestCallback()
                    {
                        @Override
                        public void Failed(int msg)
                        {
                            log("getConfig api end Failed code:" + msg);


                            // request_type is chosen from mInitCallback at response time, so it
                            // can differ from the start event if a callback was registered in the
                            // meantime.
                            HashMap<String, Object> configStartParams = new HashMap<>();
                            if (mInitCallback == null)
                            {
                                configStartParams.put("request_type", 1);
                            }
                            else
                            {
                                configStartParams.put("request_type", 2);
                            }

                            configStartParams.put("hg_s_status", String.valueOf(msg));

                            EventLogManager.getInstance().track("hg_c_config_end", configStartParams, "client");

                            // Clearing the flag and quitting the looper before reporting lets a
                            // later getConfig start a fresh request and lets the worker thread
                            // finish.
                            SDKConst.isInit = false;
                            workerLooper.quitSafely();
                            //服务器返回错误码
                            if (msg > 0)
                            {
                                //外部传的回调
                                if (mInitCallback != null)
                                {
                                    // A positive code is treated as a server error code appended
                                    // to the request-failed text; zero or below goes to the
                                    // network-error text instead.
                                    mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), HGResource.getString(context, "hg_platform_request_failed_error_code") + String.valueOf(msg));
                                }
                            }
                            //手机联网失败
                            else
                            {
                                //外部传的回调
                                if (mInitCallback != null)
                                {
                                    mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), HGResource.getString(context, "hg_platform_network_error") + String.valueOf(msg));
                                }
                            }

                        }

                        @Override
                        public void Success(String msg)
                        {
                            log("getConfig api end Success msg:" + msg);

                            HashMap<String, Object> configStartParams = new HashMap<>();
                            if (mInitCallback == null)
                            {
                                configStartParams.put("request_type", 1);
                            }
                            else
                            {
                                configStartParams.put("request_type", 2);
                            }
                            configStartParams.put("hg_s_status", "0");

                            EventLogManager.getInstance().track("hg_c_config_end", configStartParams, "client");
                            // Reset before parsing, so a parse failure below still leaves the SDK
                            // free to request again.
                            SDKConst.isInit = false;
                            workerLooper.quitSafely();
                            try
                            {
                                // A body that isn't JSON, or any missing required key read with
                                // getInt, getString, getJSONObject or getBoolean, throws
                                // JSONException. The catch then reports code 200 with the
                                // request-failed text and skips the server time step. SDKConfig
                                // keeps whatever values were set before the failing key.
                                JSONObject json = new JSONObject(msg);
                                if (json.getInt("status") == 0)
                                {

                                    JSONObject data = json.getJSONObject("data");

                                    // scanUrl is optional; without it the stored scan URL is left
                                    // as it was.
                                    JSONObject scanUrl = data.optJSONObject("scanUrl");
                                    if (scanUrl != null)
                                    {
                                        SDKConfig.getInstance().setScanUrl(scanUrl.optString("login"));
                                    }
                                    JSONObject antiAddiction = data.getJSONObject("antiAddiction");
                                    SDKConfig.getInstance().setMinorPeriodStart(antiAddiction.getInt("minorPeriodStart"));
                                    SDKConfig.getInstance().setMinorPeriodEnd(antiAddiction.getInt("minorPeriodEnd"));

                                    // The same payment array is passed to both setters.
                                    SDKConfig.getInstance().setPayment(data.getJSONArray("payment"));
                                    SDKConfig.getInstance().setAppPayment(data.getJSONArray("payment"));

                                    JSONObject app = data.getJSONObject("app");
                                    // enablePaidApp is optional; appName and appAmount are
                                    // required only when it is present and true.
                                    if (app.has("enablePaidApp"))
                                    {
                                        boolean enablePaidApp = app.getBoolean("enablePaidApp");
                                        SDKConfig.getInstance().setEnablePaidApp(enablePaidApp);
                                        if (enablePaidApp)
                                        {
                                            SDKConfig.getInstance().setAppName(app.getString("appName"));
                                            SDKConfig.getInstance().setAppAmount(app.getString("appAmount"));
                                        }
                                    }

                                    SDKConfig.getInstance().setCustomerServiceUrl(app.getString("customerServiceUrl"));
                                    SDKConfig.getInstance().setNeedShowName(app.optBoolean("needShowName"));
                                    SDKConfig.getInstance().setEnablePayment(app.getBoolean("enablePayment"));
                                    SDKConfig.getInstance().setEnableAuthentication(app.getBoolean("enableAuthenticate"));
                                    SDKConfig.getInstance().setEnableAntiAddiction(app.getBoolean("enableAntiAddiction"));
                                    SDKConfig.getInstance().setEnableAutoLogin(app.getBoolean("enableAutoLogin"));
                                    SDKConfig.getInstance().setWechatAppId(app.getString("wechatAppId"));
                                    SDKConfig.getInstance().setAliPayAppId(app.getString("alipayAppId"));

                                    SDKConfig.getInstance().setEnableAntiAddictionAlert(app.optBoolean("needAntiAddictionAlert"));
                                    JSONObject agreementUrl = data.getJSONObject("agreementUrl");

                                    SDKConfig.getInstance().setUserAgreementUrl(agreementUrl.getString("register"));
                                    SDKConfig.getInstance().setUserPrivacyUrl(agreementUrl.getString("privacy"));
                                    SDKConfig.getInstance().setUnbindUrl(agreementUrl.getString("unbind"));
                                    SDKConfig.getInstance().setChildPrivacyUrl(agreementUrl.getString("childrenPrivacy"));

                                    SDKConfig.getInstance().setGameUrl(agreementUrl.getString("game"));
                                    SDKConfig.getInstance().setUpdateOverview(agreementUrl.getString("updateOverview"));
                                    SDKConfig.getInstance().setAccountUrl(agreementUrl.getString("account"));
                                    SDKConfig.getInstance().setGamePurchaseUrl(agreementUrl.getString("gameService"));

                                    // oneLoginAppId must be present, since getString throws
                                    // otherwise, but one-login setup runs only when the value is
                                    // non-empty.
                                    if (!TextUtils.isEmpty(app.getString("oneLoginAppId")))
                                    {

                                        SDKConfig.getInstance().setOneLoginAppId(app.getString("oneLoginAppId"));
                                        OneLoginManager.getInstance().init(context, app.getString("oneLoginAppId"));
                                    }
                                    // An absent enableUnbindGrant counts as true; when present it
                                    // is read with optBoolean.
                                    if (app.has("enableUnbindGrant"))
                                    {
                                        SDKConfig.getInstance().setEnableUnbindGrant(context, app.optBoolean("enableUnbindGrant"));
                                    }
                                    else
                                    {
                                        SDKConfig.getInstance().setEnableUnbindGrant(context, true);
                                    }
                                    // These opt reads fall back to 0 or false, and
                                    // enableScanAppList to null, when the key is missing.
                                    SDKConfig.getInstance().setDeviceManageConfig(app.optInt("deviceCheckMode", 0));
                                    SDKConfig.getInstance().setEnableGiftCode(app.optBoolean("enableGiftCode", false));

                                    SDKConfig.getInstance().setScanLogin(app.optBoolean("enableScanLogin"));
                                    SDKConfig.getInstance().setScanCamera(app.optBoolean("enableScanCamera"));
                                    SDKConfig.getInstance().setEnableScanAppList(app.optJSONArray("enableScanAppList"));
                                    // The argument appCode is stored only after every required
                                    // field above has parsed.
                                    SDKConfig.getInstance().setAppCode(appCode);


                                    WeChatPayManager.getInstance().init(context);
                                }
                                else
                                {
                                    // A non-zero status reports the server's msg text and stops
                                    // without fetching server time; a missing msg key throws and
                                    // ends in the catch.
                                    if (mInitCallback != null)
                                    {
                                        mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), json.getString("msg"));
                                    }
                                    return;
                                }
                            } catch (JSONException e)
                            {
                                if (mInitCallback != null)
                                {
                                    mInitCallback.onHGSDKInitResult(DevicesUtils.getInstance().canPlay(context), HGResource.getString(context, "hg_platform_request_failed_error_code") + "200");
                                }
                                return;
                            }
                            // Reached only after a full parse; the server time request decides the
                            // final success report.
                            getServerTime(context);

                        }
                    });
                    Looper.loop();
                }
            }).start();
        }
    }

    /**
     * The network service is set up and appCode is stored before getConfig, whose URL reads
     * appCode from SDKConfig. getConfig returns at once because the request runs on its own
     * thread, so initMd5DeviceId runs while the request is in flight. No callback is passed, so
     * this request's result reaches a caller only if a later getConfig call registers one before
     * it completes.
     */
    public void init(final Context context, String appCode)
    {
        GT4VerifyManager.getInstance().init(context);
        NetworkService.getInstance().init();
        SDKConfig.getInstance().setAppCode(appCode);
        ConfigUtils.readConfig(context);
        ConfigUtils.readClientConfig(context);
        getConfig(context, appCode, null);
        DevicesUtils.getInstance().initMd5DeviceId(context);

    }

    /**
     * Applies only customerServiceUrl from an app object, and only when that key exists. Other
     * keys are ignored, and any error is logged rather than thrown. Depending on call order it can
     * overwrite the value set by the remote config.
     */
    public void parseJson(Context cxt, JSONObject jsonObject)
    {
        try
        {
            JSONObject app = jsonObject.optJSONObject("app");
            if (app != null)
            {
                if (app.has("customerServiceUrl"))
                {
                    SDKConfig.getInstance().setCustomerServiceUrl(app.optString("customerServiceUrl"));
                }
            }
        } catch (Exception e)
        {
            ULog.e(TAG, "parseJson() error: " + e.getMessage());
        }


    }

    /**
     * Runs after the client config has been read and only starts TapTap init, which checks the
     * package type itself.
     */
    public void afterParseClientConfig(final Context context)
    {
        initTapTapLogin(context);
    }
}

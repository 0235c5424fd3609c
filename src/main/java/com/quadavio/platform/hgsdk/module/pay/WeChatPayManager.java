/*
 * Wraps the WeChat Open SDK to check the installed app and to send a payment request built from
 * order JSON. All public methods share one IWXAPI instance on the singleton, created by whichever
 * of them runs first. init creates it with the configured app id, while the other methods create
 * it with null and then only register the id. startPay keeps the parsed data and the caller's
 * Handler so they can be read back later through the getters.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Handler;

import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayManager
{
    private static WeChatPayManager s_Instance = new WeChatPayManager();
    private Handler mHandler;
    private IWXAPI mWxApi;
    private WeChatPayData weChatPayData;

    public static synchronized WeChatPayManager getInstance()
    {
        return s_Instance;
    }

    public Handler getHandler()
    {
        return this.mHandler;
    }

    public WeChatPayData getWeChatPayData()
    {
        return this.weChatPayData;
    }

    public IWXAPI getWxApi()
    {
        return this.mWxApi;
    }

    /**
     * Does nothing once an instance exists, so calling it after isInstalled, isSupportApi or
     * startPay does not recreate the API with the app id.
     */
    public void init(Context context)
    {
        if (this.mWxApi == null)
        {
            this.mWxApi = WXAPIFactory.createWXAPI(context, SDKConfig.getInstance().getWechatAppId());
            this.mWxApi.registerApp(SDKConfig.getInstance().getWechatAppId());
        }
    }

    public boolean isInstalled(Context context)
    {
        if (this.mWxApi == null)
        {
            this.mWxApi = WXAPIFactory.createWXAPI(context, null);
            this.mWxApi.registerApp(SDKConfig.getInstance().getWechatAppId());
        }
        return this.mWxApi.isWXAppInstalled();
    }

    public boolean isSupportApi(Context context)
    {
        if (this.mWxApi == null)
        {
            this.mWxApi = WXAPIFactory.createWXAPI(context, null);
            this.mWxApi.registerApp(SDKConfig.getInstance().getWechatAppId());
        }
        // Returns true only when the level reported by the installed app is below the fixed
        // constant 570425345.
        return this.mWxApi.getWXAppSupportAPI() < 570425345;
    }

    /**
     * Returns the result of sendReq, or false when the JSON could not be parsed. The handler and
     * parsed data replace earlier ones even when parsing fails.
     */
    public boolean startPay(Context context, String data, Handler handler)
    {
        if (this.mWxApi == null)
        {
            this.mWxApi = WXAPIFactory.createWXAPI(context, null);
            this.mWxApi.registerApp(SDKConfig.getInstance().getWechatAppId());
        }

        this.weChatPayData = new WeChatPayData().fromJson(data);
        this.mHandler = handler;

        if (this.weChatPayData != null)
        {
            return this.mWxApi.sendReq(this.weChatPayData.getPayReq());
        }

        return false;
    }

    public static class WeChatPayData
    {
        public String orderId;
        private PayReq payReq;

        /**
         * Requires a top-level orderId and an extension value, parsed again as JSON, that holds
         * all seven keys: appid, partnerid, prepayid, package, noncestr, timestamp and sign. Any
         * missing key returns null, and the partly filled PayReq is discarded.
         */
        WeChatPayData fromJson(String data)
        {
            try
            {
                this.payReq = new PayReq();
                JSONObject jsonObject = new JSONObject(data);
                JSONObject extension = new JSONObject(jsonObject.getString("extension"));
                this.orderId = jsonObject.getString("orderId");

                this.payReq.appId = extension.getString("appid");
                this.payReq.partnerId = extension.getString("partnerid");
                this.payReq.prepayId = extension.getString("prepayid");
                this.payReq.packageValue = extension.getString("package");
                this.payReq.nonceStr = extension.getString("noncestr");
                this.payReq.timeStamp = extension.getString("timestamp");
                this.payReq.sign = extension.getString("sign");
                return this;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        public String getOrderId()
        {
            return this.orderId;
        }

        public PayReq getPayReq()
        {
            return this.payReq;
        }
    }
}

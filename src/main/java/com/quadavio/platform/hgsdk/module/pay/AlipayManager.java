/*
 * Runs an Alipay payment either by showing a page-pay fragment or by calling the Alipay SDK's
 * PayTask on a worker thread, and turns the SDK result into a simple code for the caller's
 * Handler. startPay parses the order JSON into AliPayData and stores it, together with the
 * caller's handler, on the shared singleton. The fragment path and the nested AliPayHandler read
 * these back through the getters. On the direct path, the worker posts the SDK result map to
 * AliPayHandler, which logs the channel status and then sends the caller's handler a message whose
 * what is 0, 1 or 80.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.quadavio.platform.hgsdk.module.pay.alipay.AliPayResult;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPagePayFragment;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayManager
{
    /**
     * Created when the class loads. It holds only the latest startPay's data and handler, so each
     * new payment replaces them.
     */
    private static AlipayManager s_Instance = new AlipayManager();
    private AliPayData aliPayData;
    private Handler payResultHandler;

    public static synchronized AlipayManager getInstance()
    {
        return s_Instance;
    }

    public AliPayData getAliPayData()
    {
        return this.aliPayData;
    }

    public Handler getPayResultHandler()
    {
        return this.payResultHandler;
    }

    /**
     * The data and handler are stored before the checks, so even a failed parse replaces any
     * earlier values and leaves aliPayData null. A null parse result or a null activity returns
     * silently, and nothing is sent to the handler.
     */
    public void startPay(final Activity context, int code, String data, boolean useFragment, Handler payResultHandler)
    {
        this.aliPayData = new AliPayData().fromJson(data);

        this.payResultHandler = payResultHandler;

        if (this.aliPayData == null)
        {
            return;
        }

        if (context == null)
        {
            return;
        }
        if (useFragment)
        {
            Utils.showAndroidPackageFragment(context, new HGSDKPagePayFragment(),
                    "page_pay_fragment");
        }
        else
        {
            // Created on the calling thread. A Handler made with the no-argument constructor binds
            // to that thread's Looper, so startPay must run on a thread that has one for the
            // result to be delivered.
            final AliPayHandler aliPayHandler = new AliPayHandler(context);

            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // payV2 blocks until the Alipay flow ends, which is why it runs on this new
                    // thread. aliPayData is read when the thread runs, not when startPay was
                    // called.
                    PayTask payTask = new PayTask(context);
                    Map<String, String> resultMap = payTask.payV2(AlipayManager.this.aliPayData.getQs(), true);
                    Message msg = new Message();
                    msg.what = code;
                    msg.obj = resultMap;
                    aliPayHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    public static class AliPayData
    {
        String orderId;
        String qs;
        String returnUrl;

        /**
         * Requires a top-level orderId and an extension value that itself parses as a JSON object
         * holding qs. Any missing key or bad JSON returns null. returnUrl is optional and stays
         * null when absent.
         */
        AliPayData fromJson(String data)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject extension = new JSONObject(jsonObject.getString("extension"));

                this.orderId = jsonObject.getString("orderId");
                this.qs = extension.getString("qs");
                /* 支付宝原生支付回跳url */
                if (extension.has("returnUrl"))
                {
                    this.returnUrl = extension.getString("returnUrl");
                }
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

        public String getQs()
        {
            return this.qs;
        }

        public String getReturnUrl()
        {
            return this.returnUrl;
        }
    }

    private static class AliPayHandler extends Handler
    {
        private WeakReference<Context> mContext;

        public AliPayHandler(Context context)
        {
            this.mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            try
            {
                // If obj is not a Map, the cast throws ClassCastException, which is caught below,
                // and no result is forwarded.
                AliPayResult alipayResult = new AliPayResult((Map) message.obj);
                Message msg = new Message();
                HashMap<String, Object> paramsTmp = new HashMap<>();
                // The status and, when non-empty, the result text are recorded with
                // EventLogManager before forwarding, even when no caller handler is set.
                paramsTmp.put("channel_code", String.valueOf(alipayResult.getResultStatus()));
                if (alipayResult.getResult() != null && !alipayResult.getResult().equals(""))
                {
                    paramsTmp.put("channel_msg", alipayResult.getResult());
                }
                EventLogManager.getInstance().setPayTempProperty(paramsTmp);
                if (AlipayManager.getInstance().getPayResultHandler() != null)
                {
                    if (alipayResult.getResultStatus() != null)
                    {
                        // Status "9000" maps to what 0, "6001" maps to 1, and any other or null
                        // status maps to 80. The message carries no obj.
                        if (alipayResult.getResultStatus().equals("9000"))
                        {
                            msg.what = 0;
                        }
                        else if (alipayResult.getResultStatus().equals("6001"))
                        {
                            msg.what = 1;
                        }
                        else
                        {
                            msg.what = 80;
                        }
                    }
                    else
                    {
                        msg.what = 80;
                    }
                    AlipayManager.getInstance().getPayResultHandler().sendMessage(msg);
                }
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
            }
        }
    }
}

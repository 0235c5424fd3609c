/*
 * Runs one payment in a dialog fragment. For a channel order it hides itself and starts the Alipay
 * or WeChat payment; for a prepared order (isBox) it goes straight to polling through
 * PayAction.checkOrder. Channel answers reach the nested PayResultHandler, which the pay managers
 * receive and the WeChat broadcast receiver calls. A success opens the confirmation overlay,
 * starts the return-button countdown and begins polling, whose answer lands in payResultCallBack.
 * Endings report a code to PayManager's game callback and dismiss the page. Shared static SDKConst
 * flags steer it: isDestroy drops late poll results, and the PaidApp flags choose code 103 over 1
 * and which configuration list supplies the logged discount flag.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.AlipayManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果轮询页
 */
public class HGSDKBridgeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * payment is the pay-type key. It is compared with each configuration entry's key to find the
     * discount flag, and it is matched against "alipay" or "wechat" to choose where the order id
     * comes from. paymentInfo is logged as order_data in nearly every event. All three are read
     * from the arguments in onCreateView, so they are null until then.
     */
    private String payment, productName, paymentInfo;
    /**
     * Receives the outcome of PayAction.checkOrder. Code 0 reports success after a delay. Codes
     * 100 and 300101 to 300105 replace the confirmation overlay with a notice dialog that reports
     * to the game only when confirmed. Any other code shows a toast and reports failure at once.
     * Nothing is done once SDKConst.isDestroy is true, which onDestroyView and onDestroy set, so a
     * poll answer arriving during or after teardown touches no views.
     */
    private HGSDKCallback payResultCallBack = new HGSDKCallback() {
        // code picks the branch. msg is the text that replaces {code} in the 300101 to 300104
        // notices, and it is the toast text in the default branch.
        @Override
        public void result(int code, String msg) {
            if (SDKConst.isDestroy) {//界面被销毁
                return;
            }

            // Cleared before any branch runs, because polling has ended. From here on, a channel
            // cancel (handler message 1) is no longer ignored and can close the page on its own.
            isChecking = false;

            switch (code) {
                // 获取支付结果成功
                case 0:
                    // The success report waits 1000 ms. new Handler() binds to the looper of the
                    // thread that calls result, so that thread must have one. runOnUiThread then
                    // moves the work to the main thread. If the activity is gone when the delay
                    // ends, nothing is logged or reported and the page is not dismissed here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // First event: hg_ui_confirmOrder_closeAuto_click, the
                                        // automatic close of the confirmation page. It is built
                                        // from the fragment fields as they are when the delayed
                                        // task runs, not when the result arrived.
                                        HashMap<String, Object> properties = new HashMap<String, Object>();
                                        properties.put("page", "confirmOrder");
                                        properties.put("product_price", productPrice);
                                        //product_id
                                        if (!TextUtils.isEmpty(productCode)) {
                                            properties.put("product_id", productCode);
                                        } else {
                                            properties.put("product_id", "");
                                        }

                                        properties.put("hg_order_id", sdkOrderId);
                                        properties.put("pay_type", payment);
                                        //order_data
                                        properties.put("order_data", paymentInfo);
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            // Takes the discount flag from the first entry in the
                                            // app payment list whose key equals payment. Each
                                            // entry is parsed again from its string form. An entry
                                            // that fails to parse, or that lacks key or discount,
                                            // is printed and skipped, and the search continues.
                                            // Example:
                                            // [{key:alipay,discount:true},{key:wechat,discount:false}]
                                            // with payment wechat gives discount=false on the
                                            // second pass. With no match, or an empty list, the
                                            // event has no discount property.
                                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        properties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            // The same lookup against the general payment list. It
                                            // is used when neither PaidApp flag is set, so the two
                                            // lists can give different flags for the same key.
                                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        properties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        //minor_order_id
                                        if (SDKConst.PaidApp.clickSlitAppOrder) {
                                            // For UI events, minor_order_id is added whenever
                                            // clickSlitAppOrder is set, even if
                                            // SDKConfig.sMinorOrderId is empty or null. The
                                            // pay_end event below tests the id itself instead.
                                            properties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        // Goes to the ui channel. The pay_end event built next
                                        // goes to the client channel.
                                        EventLogManager.getInstance().track("hg_ui_confirmOrder_closeAuto_click", properties, "ui");

                                        // Second event: hg_c_pay_end, the client-side end of the
                                        // order. Every path that ends the page builds this event
                                        // from the same base fields, but the hg_c_code and
                                        // channel_code rules differ between paths.
                                        HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                        payEndProperties.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            payEndProperties.put("product_id", productCode);
                                        } else {
                                            payEndProperties.put("product_id", "");
                                        }
                                        payEndProperties.put("hg_order_id", sdkOrderId);
                                        payEndProperties.put("pay_type", payment);
                                        payEndProperties.put("hg_c_code", String.valueOf(code));
                                        //order_data
                                        payEndProperties.put("order_data", paymentInfo);
                                        //支付日志上报结果字段
                                        payEndProperties.put("hg_c_code", String.valueOf(0));
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            // org.json getBoolean accepts a boolean or the strings
                                            // "true" and "false" (any case). A discount stored as
                                            // anything else throws JSONException here, and the
                                            // loop moves on without a flag.
                                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        payEndProperties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        payEndProperties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        //minor_order_id
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");

                                        // 0 is sent only from this branch. The game is told first,
                                        // then the page is dismissed, and last any open
                                        // return-confirmation dialog is closed so it does not
                                        // outlive the page.
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                        }
                                        dismissAllowingStateLoss();

                                        // confirmReturnTips is non-null only if the user pressed
                                        // the return button during polling. That dialog may still
                                        // be open when the poll succeeds.
                                        if (confirmReturnTips != null) {
                                            confirmReturnTips.dismiss();
                                        }
                                    }
                                });

                            }
                        }
                    }, 1000);
                    break;
                case 300101://支付结果返回信息失败
                    // Hides the confirmation overlay so the notice dialog takes its place. The
                    // page stays open behind the dialog until the user confirms; onCancelClick is
                    // empty.
                    bgView.setVisibility(View.INVISIBLE);
                    String postFailureMsg = HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_failure");
                    // The template's {code} is replaced with msg, the text the poll returned with
                    // this code.
                    postFailureMsg = postFailureMsg.replace("{code}", msg);
                    final TipsDialog postFailureDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    postFailureDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(postFailureMsg)
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    postFailureDialog.dismiss();
                                    dismissAllowingStateLoss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    // channelCode stays 99 until PayResultHandler records a
                                    // channel result. So channel_code appears only when the
                                    // channel answered: 0, 1, -1 or 80.
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    // These flag reads come after dismissAllowingStateLoss.
                                    // onDestroyView and onDestroy reset both PaidApp flags to
                                    // false, so the reads must happen before teardown, or the game
                                    // would always get 1.
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                            payEndProperties.put("hg_c_code", String.valueOf(103));
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                            payEndProperties.put("hg_c_code", String.valueOf(1));
                                        }
                                    }
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        // A matching entry whose discount is missing throws before
                                        // break, so a later entry with the same key can still
                                        // supply the flag.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    postFailureDialog.show();
                    break;
                // 300102 is a network error while posting the pay result. Unlike 300101, confirm
                // always sends 1 to the game, whatever the PaidApp flags. The event is logged
                // before the game is told.
                case 300102:
                    bgView.setVisibility(View.INVISIBLE);
                    String postNetworkErrorMsg = HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error");
                    // {code} again takes msg, so the shown code is whatever text the poll
                    // returned, not necessarily 300102.
                    postNetworkErrorMsg = postNetworkErrorMsg.replace("{code}", msg);

                    final TipsDialog postNetworkErrorDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    postNetworkErrorDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(postNetworkErrorMsg)
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    postNetworkErrorDialog.dismiss();
                                    dismissAllowingStateLoss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    // Replaces the poll code written above with "1". This path has
                                    // no 103 variant, matching the unconditional 1 sent to the
                                    // game below.
                                    payEndProperties.put("hg_c_code", String.valueOf(1));
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");

                                    // Reported after pay_end is logged, the reverse of the order
                                    // used by the 300101 branch.
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                    }
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    postNetworkErrorDialog.show();
                    break;
                // Code 100 uses a fixed cancel text, with no {code} substitution and msg unused.
                // Its confirm handler follows the 300101 pattern: dismiss, report 103 or 1 when a
                // callback exists, then log pay_end.
                case 100:
                    bgView.setVisibility(View.INVISIBLE);
                    TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_cancel"))
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_cancel_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    tipsDialog.dismiss();
                                    dismissAllowingStateLoss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    // Same rule as 300101: with no game callback, hg_c_code keeps
                                    // the poll code, here 100.
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                            payEndProperties.put("hg_c_code", String.valueOf(103));
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                            payEndProperties.put("hg_c_code", String.valueOf(1));
                                        }
                                    }
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        // The lookup list follows the same PaidApp test as the
                                        // code choice above, so the 103 outcome is always paired
                                        // with the app payment list.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    tipsDialog.show();
                    break;
                // 300103 means querying the result failed. Confirm closes the dialog first, but
                // dismisses the page only after the base event fields are built. The report and
                // event then follow the 300101 pattern.
                case 300103:
                    bgView.setVisibility(View.INVISIBLE);
                    String queryFailureMsg = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_failure");
                    queryFailureMsg = queryFailureMsg.replace("{code}", msg);

                    final TipsDialog queryFailureDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    queryFailureDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(queryFailureMsg)
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // Only the notice dialog closes here; the page is dismissed a
                                    // few lines below.
                                    queryFailureDialog.dismiss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    // The PaidApp flags are read right after this dismissal, under
                                    // the same rule as the other dialog paths.
                                    dismissAllowingStateLoss();
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                            payEndProperties.put("hg_c_code", String.valueOf(103));
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                            payEndProperties.put("hg_c_code", String.valueOf(1));
                                        }
                                    }
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    queryFailureDialog.show();
                    break;
                // 300104 means a network error during the result query. The flow is the same as
                // 300101, with its own title and message templates.
                case 300104:
                    bgView.setVisibility(View.INVISIBLE);
                    String queryNetworkErrorMsg = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error");
                    queryNetworkErrorMsg = queryNetworkErrorMsg.replace("{code}", msg);

                    final TipsDialog queryNetworkErrorDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    queryNetworkErrorDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(queryNetworkErrorMsg)
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    queryNetworkErrorDialog.dismiss();
                                    dismissAllowingStateLoss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                            payEndProperties.put("hg_c_code", String.valueOf(103));
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                            payEndProperties.put("hg_c_code", String.valueOf(1));
                                        }
                                    }
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        // An empty or missing-key configuration leaves pay_end
                                        // without discount. Downstream consumers must accept the
                                        // key being absent.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    queryNetworkErrorDialog.show();
                    break;
                // 300105 means polling timed out. The auto-close event is logged as soon as the
                // code arrives, before the user sees the dialog or confirms.
                case 300105:
                    EventProperty.obtain("ui_confirm_order_auto_close")
                            .page("confirm_order")
                            .payOrderId(sdkOrderId)
                            .productId(productCode)
                            .productPrice(productPrice)
                            .payType(payment).track();
                    // 确认订单页超时，未能查询到支付结果
                    bgView.setVisibility(View.INVISIBLE);
                    // The timeout text has no replace call, so msg is never shown for this code.
                    String errorMsg = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_time_out");
                    final TipsDialog timeoutDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);
                    timeoutDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(errorMsg)
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_time_out_title"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    timeoutDialog.dismiss();
                                    dismissAllowingStateLoss();

                                    HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                    payEndProperties.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEndProperties.put("product_id", productCode);
                                    } else {
                                        payEndProperties.put("product_id", "");
                                    }
                                    payEndProperties.put("hg_order_id", sdkOrderId);
                                    payEndProperties.put("pay_type", payment);
                                    // hg_c_code holds 300105 until a registered callback turns it
                                    // into 103 or 1.
                                    payEndProperties.put("hg_c_code", String.valueOf(code));
                                    //order_data
                                    payEndProperties.put("order_data", paymentInfo);
                                    if (channelCode != 99) {
                                        payEndProperties.put("channel_code", String.valueOf(channelCode));
                                    }
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                            payEndProperties.put("hg_c_code", String.valueOf(103));
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                            payEndProperties.put("hg_c_code", String.valueOf(1));
                                        }
                                    }
                                    //是否是通过1号发票投放拉起的SDK
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        // The discount lookup comes last, so a JSONException in it
                                        // cannot stop the game report made above.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {//自然量拉起SDK投放量拉起SDK
                                        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEndProperties.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //minor_order_id
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                    timeoutDialog.show();
                    break;
                // Any other code shows no dialog and logs no pay_end. The user sees msg as a
                // toast, or a generic failure text when msg is empty or null. The game gets 103 or
                // 1, and the page closes at once.
                default:
                    if (TextUtils.isEmpty(msg)) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_pay_result_failed"));
                    } else {
                        ToastManager.show(getActivity(), msg);
                    }
                    // The game is told before dismissAllowingStateLoss, so the PaidApp flags are
                    // read while still set.
                    if (PayManager.getInstance().getPayResultCallback() != null) {
                        //是否是通过1号发票投放拉起的SDK
                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                        } else {//自然量拉起SDK投放量拉起SDK
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                        }
                    }
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    /**
     * Result codes carried in the WeChat broadcast extra. The receiver maps them onto
     * PayResultHandler's message codes, so these values are not what msg.what holds after mapping
     * (cancel -2 becomes 1).
     */
    private static final int WEI_PAY_RESULT_SUCCESS = 0;
    public static final int WEI_PAY_RESULT_FAILED = -1;
    private static final int WEI_PAY_RESULT_CANCEL = -2;
    public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;
    /**
     * Set in onCreateView from the orderId argument, or from orderId inside msg; it stays null if
     * msg does not parse. checkOrder replaces it with the pay manager's order id when isBox is
     * false.
     */
    private String sdkOrderId;//hg_order_id

    /**
     * Read from the "ProductCode" argument. Events log an empty string when it is empty or null.
     */
    private String productCode;//product_id
    /**
     * From the "productPrice" argument, 0 when absent. It is logged as a number in every event.
     */
    private int productPrice;//product_price

    /**
     * 微信支付发送的广播
     */
    private static final String WEI_PAY_RESULT_ACTION = "wei_pay";
    /**
     * Intent extra holding the WeChat result code, read with getInt in the receiver.
     */
    private static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";

    /**
     * Created in onCreateView after msg is parsed. The pay managers and the WeChat receiver
     * deliver channel results through it.
     */
    private PayResultHandler payResultHandler;
    /**
     * The "extension" object from msg, handed to PayResultHandler. It is null when isBox is true
     * or when msg lacks it or fails to parse.
     */
    private JSONObject extension;
    /**
     * Registered on the host activity in onCreateView and unregistered from that activity in
     * onDestroy.
     */
    private BroadcastReceiver mWeiXinReceiver;

    /**
     * Visible while the order is being polled (the confirmation page). It is hidden whenever a
     * notice or failure dialog takes over.
     */
    private RelativeLayout bgView;//悬浮在整个支付Fragment上面的View

    private LoadingDialog loadingDialog;
    /**
     * Kept as a field so the success path can close it if the user opened the return confirmation
     * while polling was still running.
     */
    private TipsDialog confirmReturnTips;

    /**
     * Root view returned by onCreateView. It is built in code, not inflated, and holds one
     * HGSDKBridgeView.
     */
    private RelativeLayout rlRoot;
    /**
     * Looks disabled and shows a seconds countdown while enableCountDownTimer runs. onFinish
     * enables it and restores the plain label.
     */
    private Button btnReturn;//返回游戏按钮

    /**
     * Listens for the "wei_pay" broadcast and turns its code into a PayResultHandler message. 0
     * stays 0 (success). -2 becomes 1, so a WeChat cancel shares the handler's cancel branch. -1
     * stays -1, and any other value becomes 80; -1 and 80 both open the failure dialog. Example:
     * result -3 gives msg.what 80, shown in the failure text as code 80.
     */
    private void registerWeiXinReceiver() {
        mWeiXinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bundle.getInt returns 0 when the key is missing, so a broadcast without the
                // extra takes the success branch.
                int result = intent.getExtras().getInt(WEI_PAY_RESULT_CODE_KEY);
                // handleMessage is called directly instead of through sendMessage. The message is
                // processed at once on the thread running onReceive, which is the main thread for
                // a receiver registered without a Handler, as here.
                Message msg = new Message();
                switch (result) {
                    case WEI_PAY_RESULT_SUCCESS:
                        msg.what = WEI_PAY_RESULT_SUCCESS;
                        break;
                    case WEI_PAY_RESULT_CANCEL:
                        msg.what = 1;
                        break;
                    case WEI_PAY_RESULT_FAILED:
                        msg.what = WEI_PAY_RESULT_FAILED;
                        break;
                    default:
                        msg.what = 80;
                        break;
                }

                if (payResultHandler != null) {
                    payResultHandler.handleMessage(msg);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WEI_PAY_RESULT_ACTION);
        // API 33 added the flags overload. RECEIVER_NOT_EXPORTED stops broadcasts from other apps,
        // so the "wei_pay" broadcast must be sent from within this app.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mWeiXinReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions have no export flag and register with the filter alone.
            getActivity().registerReceiver(mWeiXinReceiver, intentFilter);
        }
    }

    /**
     * 如果是系统原因或其他。Fragment必须走开
     */
    @Override
    protected void notifyGameCallBackIfUnexpectedFinish() {
        // Reports 1 to the game callback only when one is registered. No pay_end event is logged
        // on this path.
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
    }

    /**
     * Handles three buttons. Return-to-game on the confirmation page asks first, then stops
     * polling and reports. Cancel on the judge-pay prompt reports at once. Confirm on that prompt
     * starts polling through checkOrder. Clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hg_pay_bridge_view_button_return_game) {
            // close_time is now minus startCountTime, the moment the confirmation page was first
            // shown. Example: shown at 1,000,000 ms and clicked at 1,012,500 ms gives 12500. The
            // same time is used in both events below.
            final long time = System.currentTimeMillis();
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("page", "confirmOrder");
            if (!TextUtils.isEmpty(productCode)) {
                properties.put("product_id", productCode);
            } else {
                properties.put("product_id", "");
            }
            properties.put("product_price", productPrice);
            properties.put("hg_order_id", sdkOrderId);
            properties.put("pay_type", payment);
            //order_data
            properties.put("order_data", paymentInfo);
            properties.put("close_time", time - startCountTime);
            //是否是通过1号发票投放拉起的SDK
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                // Same first-match discount lookup as elsewhere. The list chosen depends on the
                // PaidApp flags at click time.
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {//自然量拉起SDK投放量拉起SDK
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //minor_order_id
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                properties.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_confirmOrder_close_click", properties, "ui");

            EventProperty.obtain("ui_confirm_order_close_click")
                    .page("confirm_order")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment)
                    .add("close_time", time - startCountTime).track();

            // A yes/no dialog. Polling and the page carry on unless Yes is pressed, since
            // onCancelClick is empty.
            confirmReturnTips = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1,true);

            String returnNoticeTitle = HGResource.getString(getActivity(), "hg_platform_pay_confirm_return_notice_a");

            confirmReturnTips.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                    .setNoticeText(HGResource.getString(getActivity(), "hg_platform_pay_confirm_return_notice_b"))
                    .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_yes"))
                    .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_no"))
                    .setMainTitle(returnNoticeTitle)
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            EventProperty.obtain("ui_confirm_order_close_sure_click")
                                    .page("confirm_order")
                                    .payOrderId(sdkOrderId)
                                    .productId(productCode)
                                    .productPrice(productPrice)
                                    .payType(payment).track();

                            //点击用户主动关闭
                            SDKConst.isUserCancel = true;

                            // Logged under page confirmOrderClose, separately from the
                            // confirmOrder click event above, so a declined dialog leaves only the
                            // first event.
                            HashMap<String, Object> properties = new HashMap<String, Object>();
                            properties.put("page", "confirmOrderClose");
                            if (!TextUtils.isEmpty(productCode)) {
                                properties.put("product_id", productCode);
                            } else {
                                properties.put("product_id", "");
                            }
                            properties.put("product_price", productPrice);
                            properties.put("hg_order_id", sdkOrderId);
                            properties.put("pay_type", payment);
                            //order_data
                            properties.put("order_data", paymentInfo);
                            //是否是通过1号发票投放拉起的SDK
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            properties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {//自然量拉起SDK投放量拉起SDK
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            properties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //minor_order_id
                            if (SDKConst.PaidApp.clickSlitAppOrder) {
                                properties.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_ui_confirmOrderClose_sure_click", properties, "ui");

                            //取消轮询
                            PayAction.getInstance().cancelCheck();

                            // This pay_end gets hg_c_code only when a game callback is registered;
                            // without one the key is absent.
                            HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                            payEndProperties.put("product_price", productPrice);
                            if (!TextUtils.isEmpty(productCode)) {
                                payEndProperties.put("product_id", productCode);
                            } else {
                                payEndProperties.put("product_id", "");
                            }
                            payEndProperties.put("hg_order_id", sdkOrderId);
                            payEndProperties.put("pay_type", payment);
                            //order_data
                            payEndProperties.put("order_data", paymentInfo);
                            // channel_code is present only if the channel answered before the user
                            // gave up. For a prepared order that never went through a channel it
                            // stays out.
                            if (channelCode != 99) {
                                payEndProperties.put("channel_code", String.valueOf(channelCode));
                            }
                            // The page is dismissed before the PaidApp flags are read. The reads
                            // must still happen before teardown resets them.
                            dismissAllowingStateLoss();
                            if (PayManager.getInstance().getPayResultCallback() != null) {
                                //是否是通过1号发票投放拉起的SDK
                                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                    payEndProperties.put("hg_c_code", String.valueOf(103));
                                } else {//自然量拉起SDK投放量拉起SDK
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                    payEndProperties.put("hg_c_code", String.valueOf(1));
                                }
                            }
                            //是否是通过1号发票投放拉起的SDK
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                // This lookup runs after polling was cancelled, so it reads the
                                // flags as they stood when the user closed the page.
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            payEndProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {//自然量拉起SDK投放量拉起SDK
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            payEndProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //minor_order_id
                            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
            confirmReturnTips.show();
        } else if (id == R.id.hg_dialog_view_button_cancel) {

            //框框关闭按钮
            EventProperty.obtain("ui_judge_pay_cancel_click")
                    .page("judge_pay")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment).track();

            // Hides the prompt at once. The page itself is dismissed only after the cancel click
            // event is logged.
            rlBridgeContent.setVisibility(View.INVISIBLE);
            // This UI event carries no hg_order_id, unlike the confirmation-page events.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("page", "judgePay");
            if (!TextUtils.isEmpty(productCode)) {
                properties.put("product_id", productCode);
            } else {
                properties.put("product_id", "");
            }
            properties.put("product_price", productPrice);
            properties.put("pay_type", payment);
            //order_data
            properties.put("order_data", paymentInfo);
            // The app list is searched when either PaidApp flag is set, so a split-order flow uses
            // the same list as a paid-app flow.
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {//自然量拉起SDK投放量拉起SDK
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //minor_order_id
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                properties.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_judgePay_cancel_click", properties, "ui");

            // Dismissed before the game is told and before the flags are read, as in the dialog
            // paths.
            dismissAllowingStateLoss();

            // Built after the dismissal but filled from the game report first, so hg_c_code (103
            // or 1) is its first key. It is absent when no callback exists.
            HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
            if (PayManager.getInstance().getPayResultCallback() != null) {
                //是否是通过1号发票投放拉起的SDK
                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                    payEndProperties.put("hg_c_code", String.valueOf(103));
                } else {//自然量拉起SDK投放量拉起SDK
                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                    payEndProperties.put("hg_c_code", String.valueOf(1));
                }
            }
            if (!TextUtils.isEmpty(productCode)) {
                payEndProperties.put("product_id", productCode);
            } else {
                payEndProperties.put("product_id", "");
            }
            payEndProperties.put("product_price", productPrice);
            payEndProperties.put("hg_order_id", sdkOrderId);
            payEndProperties.put("pay_type", payment);
            //order_data
            payEndProperties.put("order_data", paymentInfo);
            payEndProperties.put("order_data", paymentInfo);
            if (channelCode != 99) {
                payEndProperties.put("channel_code", String.valueOf(channelCode));
            }
            //是否是通过1号发票投放拉起的SDK
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                // No hg_c_code override follows the lookup, so the value set with the game report
                // stands.
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            payEndProperties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {  //自然量拉起SDK投放量拉起SDK
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            payEndProperties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //minor_order_id
            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");

        } else if (id == R.id.hg_dialog_view_button_confirm) {
            //框框确认支付
            EventProperty.obtain("ui_judge_pay_sure_click")
                    .page("judge_pay")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment).track();

            // Starts polling for the order. fromPage reaches only the log line and the exposure
            // EventProperty.
            checkOrder("judge_pay");
        }
    }

    /**
     * true when the arguments carry a prepared orderId: the page skips the channel payment and
     * polls straight away. false when this page starts the Alipay or WeChat payment from msg, and
     * the order id later comes from that manager.
     */
    private boolean isBox;
    private Button btnOk;//确认支付
    private Button btnCancel;//取消支付

    /**
     * Hidden until the judge-pay prompt is wanted, either by handler message 2 or by onResume
     * after a WeChat launch. checkOrder and the cancel button hide it again.
     */
    private LinearLayout rlBridgeContent;//弹框内容的根布局
    /**
     * Set from WeChatPayManager.startPay's return value, and cleared after onResume has shown the
     * prompt once.
     */
    private boolean isClickWx;

    /**
     * Closes the page with code 1 when the new orientation differs from SDKConst.mOrientation.
     * Example: 1 (portrait) against 2 (landscape) gives 1^2=3, so a rotation closes the page.
     * Equal values give 0 and keep it open, as does any configuration change that leaves the
     * orientation alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //更改前的orientation
        int pre_orientation = SDKConst.mOrientation;
        //如果该条件成立，说明更改前和更改后的方向是一致的，此时不需要关闭页面
        if ((newConfig.orientation ^ pre_orientation) == 0) {
            return;
        } else {
            // Always 1, whatever the PaidApp flags, and no pay_end event is logged. Polling is
            // stopped later, in onDestroy.
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Set once, the first time the confirmation page is shown, by checkOrder or the handler's
     * success branch. isStartCount stops later calls from moving it, so close_time covers the
     * whole wait.
     */
    private long startCountTime;
    private boolean isStartCount = false;

    /**
     * 99 means no channel result has been recorded. PayResultHandler overwrites it with 0, 1, -1
     * or 80. The dialog and button pay_end events add channel_code only when it is not 99.
     */
    private int channelCode = 99;

    /**
     * Entering multi-window mode closes the page and reports 1. Leaving it does nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * True from the moment polling starts until payResultCallBack receives a result. While true, a
     * channel cancel (handler message 1) records channelCode and nothing else, so the poll decides
     * the outcome.
     */
    private boolean isChecking = false;

    /**
     * Created in onCreateView, started whenever the confirmation page opens, and cancelled in
     * onDestroy.
     */
    private CountDownTimerTool.CountDownTimerUtils enableCountDownTimer;

    /**
     * Both methods check getActivity and isAdded, because a tick or the finish can arrive after
     * the fragment has left its activity. The button is then left alone.
     */
    private CountDownTimerTool.CountDownTimerCallback enableCountDownCallBack = new CountDownTimerTool.CountDownTimerCallback() {
        @Override
        public void onFinish() {
            if ((getActivity() != null) && isAdded()) {
                if (btnReturn != null) {
                    btnReturn.setEnabled(true);
                    // The background is cleared before the new drawable is set, and the state-list
                    // animator is removed, so the enabled look fully replaces the countdown look.
                    btnReturn.setBackground(null);
                    btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    btnReturn.setStateListAnimator(null);
                    btnReturn.setText(HGResource.getString(getActivity(), "hg_platform_pay_return_game"));
                }
            }
        }

        @Override
        public void onTick(long l) {
            if ((getActivity() != null && isAdded()) && btnReturn != null) {
                btnReturn.setEnabled(false);
                btnReturn.setBackground(null);
                btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                btnReturn.setStateListAnimator(null);

                // Seconds left use integer division. A tick with 10050 ms left shows (10), one
                // with 1999 ms shows (1), and one with 999 ms shows (0). The button stays disabled
                // until onFinish.
                String format = HGResource.getString(getActivity(), "hg_platform_pay_return_game") + "(" + l / 1000 + ")";
                btnReturn.setText(format);
            }
        }
    };

    /**
     * Builds the page and reads the order from the arguments. It then registers the WeChat
     * receiver and logs the channel-pay start. Finally it either launches the channel payment with
     * the page hidden or, for a prepared order, starts polling. The arguments Bundle must be set,
     * since it is used without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created once per fragment instance; a recreated view keeps the existing one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // Both flags are static and shared between pages. isDestroy must be false for
        // payResultCallBack to act, and a previous page's teardown left it true.
        SDKConst.isDestroy = false;//初始化
        SDKConst.isUserCancel = false;

        // Only a fragment shown as a dialog has a window here. Otherwise the dim change is
        // skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                //配置灰度
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Zero dim removes the window's own shading. rlRoot paints its background colour
                // instead.
                layoutParams.dimAmount = 0f;
                window.setAttributes(layoutParams);
            }
        }

        // The whole UI is built in code: a full-screen RelativeLayout holding one HGSDKBridgeView,
        // whose children are found by id below.
        rlRoot = new RelativeLayout(getActivity());
        //背景色值
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);

        GT4VerifyManager.getInstance().init(getActivity());

        HGSDKBridgeView hgsdkBridgeView = new HGSDKBridgeView(getActivity());
        rlRoot.addView(hgsdkBridgeView);

        // Missing keys read as null for strings, 0 for productPrice and false for isBox.
        Bundle arguments = getArguments();
        productName = arguments.getString("productName");
        productPrice = arguments.getInt("productPrice", 0);
        paymentInfo = arguments.getString("paymentInfo");

        // The product code key is "ProductCode", with a capital P, unlike the other keys.
        productCode = arguments.getString("ProductCode");
        isBox = arguments.getBoolean("isBox");
        // msg is the channel request payload. It is parsed below for orderId and extension, passed
        // to the pay manager, and logged as pay request data.
        String msg = arguments.getString("msg");

        // A prepared order brings its id as an argument. Otherwise the id comes from msg, and a
        // parse failure is only printed, so the page continues with a null id.
        if (isBox) {
            sdkOrderId = arguments.getString("orderId");
        } else {
            try {
                JSONObject resObj = new JSONObject(msg);
                sdkOrderId = resObj.getString("orderId");
                // orderId is assigned before this line, so if extension is missing, only extension
                // stays null.
                extension = resObj.getJSONObject("extension");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Created after extension is parsed so the handler receives it, and before the receiver
        // and pay managers need it.
        payResultHandler = new PayResultHandler(this, extension);

        btnReturn = hgsdkBridgeView.findViewById(R.id.hg_pay_bridge_view_button_return_game);
        btnReturn.setOnClickListener(this);
        btnReturn.setBackground(null);
        // The return button starts with the countdown drawable. onTick keeps it and onFinish
        // replaces it.
        btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        btnReturn.setStateListAnimator(null);

        bgView = hgsdkBridgeView.findViewById(R.id.hg_pay_bridge_view_background_view);
        // Both overlays start hidden. Nothing appears until a channel result, onResume or
        // checkOrder reveals one.
        bgView.setVisibility(View.INVISIBLE);

        rlBridgeContent = hgsdkBridgeView.findViewById(R.id.hg_pay_bridge_view_content_view);
        rlBridgeContent.setVisibility(View.INVISIBLE);

        // The prompt's two buttons are wired to onClick together with the return button.
        btnOk = rlBridgeContent.findViewById(R.id.hg_dialog_view_button_confirm);
        btnCancel = rlBridgeContent.findViewById(R.id.hg_dialog_view_button_cancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Runs after payResultHandler exists, because onReceive forwards to it.
        registerWeiXinReceiver();

        // 10050 ms total with 1000 ms ticks. It is created before checkOrder below, which starts
        // it without a null check.
        enableCountDownTimer = new CountDownTimerTool.CountDownTimerUtils(10050, 1000, enableCountDownCallBack);

        Bundle bundle = getArguments();
        payment = bundle.getString("payment");
        // Defaults to false. It is passed only to AlipayManager.
        boolean isPagePay = bundle.getBoolean("isPagePay", false);
        // paymentLocal chooses the SDK that starts the payment, separately from payment, which
        // drives logging and the order id source. It must be non-null when isBox is false, since a
        // switch on a null String throws NullPointerException.
        String paymentLocal = bundle.getString("paymentLocal");

        // Start event. It uses the order id known at this point, from the argument or from msg.
        HashMap<String, Object> properties = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(productCode)) {
            properties.put("product_id", productCode);
        } else {
            properties.put("product_id", "");
        }
        //order_data
        properties.put("order_data", paymentInfo);
        properties.put("product_price", productPrice);
        properties.put("hg_order_id", sdkOrderId);
        properties.put("pay_type", payment);
        //是否是通过1号发票投放拉起的SDK
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                try {
                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                    String key = obj.getString("key");
                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                        properties.put("discount", obj.getBoolean("discount"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {//自然量拉起SDK投放量拉起SDK
            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                try {
                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                    String key = obj.getString("key");
                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                        properties.put("discount", obj.getBoolean("discount"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //minor_order_id
        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
            properties.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().track("hg_c_channelPay_start", properties, "client");

        // payRequestData carries the raw msg, so the start event records exactly what was sent to
        // the channel.
        EventProperty.obtain("c_channel_pay_start")
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment)
                .payRequestData(msg).track();

        // hide() keeps the page invisible while the channel app is in front. show() undoes it in
        // handler messages 0 and 2 and in onResume.
        if (!isBox) {
            hide();

            // "pcredit" also goes through AlipayManager, passing 2 instead of 1. Any other value
            // starts no payment and leaves the page hidden.
            switch (paymentLocal) {
                case "alipay":
                    AlipayManager.getInstance().startPay(getActivity(), 1, msg, isPagePay, payResultHandler);
                    break;
                case "wechat":
                    // Only the WeChat launch returns a flag. A true result arms the prompt shown
                    // in onResume.
                    isClickWx = WeChatPayManager.getInstance().startPay(getActivity(), msg, payResultHandler);
                    break;
                case "pcredit":
                    AlipayManager.getInstance().startPay(getActivity(), 2, msg, isPagePay, payResultHandler);
                    break;
            }
        } else {
            // Prepared order: polling starts at once, logged as coming from the pay-type choice.
            checkOrder("choose_pay_type");
        }

        return rlRoot;
    }

    /**
     * Switches to the confirmation page and starts polling. It hides the prompt, shows bgView,
     * logs, starts the countdown, resolves the order id and hands payResultCallBack to
     * PayAction.checkOrder. It can run from onCreateView and again from the prompt's confirm
     * button; startCountTime is set only the first time.
     */
    private void checkOrder(String fromPage) {
        log("checkOrder fromPage:" + fromPage);
        rlBridgeContent.setVisibility(View.INVISIBLE);

        // Logged as the judge-pay confirm click even when checkOrder is called straight from
        // onCreateView for a prepared order.
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("page", "judgePay");
        if (!TextUtils.isEmpty(productCode)) {
            properties.put("product_id", productCode);
        } else {
            properties.put("product_id", "");
        }
        properties.put("product_price", productPrice);
        properties.put("pay_type", payment);
        //order_data
        properties.put("order_data", paymentInfo);
        HashMap<String, Object> exposureProperties = new HashMap<String, Object>();
        // Unlike the other lookups, this one always searches the general payment list, even when a
        // PaidApp flag is set. The flag found goes into both events.
        for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
            try {
                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                String key = obj.getString("key");
                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                    properties.put("discount", obj.getBoolean("discount"));
                    exposureProperties.put("discount", obj.getBoolean("discount"));
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //minor_order_id
        if (SDKConst.PaidApp.clickSlitAppOrder) {
            properties.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().track("hg_ui_judgePay_sure_click", properties, "ui");

        // Shown before polling starts. It stays until a result dialog hides it or the page closes.
        bgView.setVisibility(View.VISIBLE);

        EventProperty.obtain("ui_confirm_order_exposure")
                .page("confirm_order")
                .fromPage(fromPage)
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment).track();

        if (!isStartCount) {
            startCountTime = System.currentTimeMillis();
            isStartCount = true;
        }

        exposureProperties.put("page", "confirmOrder");
        if (!TextUtils.isEmpty(productCode)) {
            exposureProperties.put("product_id", productCode);
        } else {
            exposureProperties.put("product_id", "");
        }
        exposureProperties.put("product_price", productPrice);
        exposureProperties.put("hg_order_id", sdkOrderId);
        exposureProperties.put("pay_type", payment);
        // from_page here is always judgePay, while the exposure EventProperty above uses the
        // fromPage argument.
        exposureProperties.put("from_page", "judgePay");
        //order_data
        exposureProperties.put("order_data", paymentInfo);
        //minor_order_id
        if (SDKConst.PaidApp.clickSlitAppOrder) {
            exposureProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().track("hg_ui_confirmOrder_exposure", exposureProperties, "ui");
        // Starts the countdown that keeps the return button disabled for about ten seconds after
        // the confirmation page appears.
        enableCountDownTimer.start();

        // For a channel payment, the id comes from the manager that ran it, chosen by payment
        // rather than paymentLocal. alipay and wechat read their manager; anything else gives an
        // empty id. payment must be non-null here. Prepared orders keep the argument id.
        if (!isBox) {
            if (payment.equals("alipay")) {
                sdkOrderId = AlipayManager.getInstance().getAliPayData().getOrderId();
            } else if (payment.equals("wechat")) {
                sdkOrderId = WeChatPayManager.getInstance().getWeChatPayData().getOrderId();
            } else {
                sdkOrderId = "";
            }
        }

        // The property carries the order fields into PayAction.checkOrder. Its event name is
        // empty.
        EventProperty property = EventProperty.obtain("").payOrderId(sdkOrderId).productPrice(productPrice).productId(productCode).payType(payment);
        // Set before the request, so a channel cancel arriving during polling is ignored.
        // payResultCallBack clears it.
        isChecking = true;
        // The last argument is payResultCallBack, where the poll's answer ends up.
        PayAction.getInstance().checkOrder(getActivity(), property, isBox, payment, sdkOrderId, payResultCallBack);
    }

    /**
     * Releases what this page holds. It marks the page destroyed so late poll results are dropped,
     * and clears the PaidApp flags for the next flow. It then unregisters the receiver and stops
     * polling and the countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKConst.isDestroy = true;
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        // Throwable is caught because unregisterReceiver throws IllegalArgumentException for a
        // receiver not registered on that activity. The error is logged and teardown continues.
        try {
            if (getActivity() != null && mWeiXinReceiver != null) {
                getActivity().unregisterReceiver(mWeiXinReceiver);
            }
        } catch (Throwable e) {
            error("onDestroy unregisterReceiver", e);
        }
        if (rlBridgeContent != null) {
            rlBridgeContent.setVisibility(View.INVISIBLE);
        }
        // Polling is stopped here as well as on a confirmed user close, which covers the
        // orientation, multi-window and result paths.
        PayAction.getInstance().cancelCheck();
        if (enableCountDownTimer != null) {
            enableCountDownTimer.cancel();
        }
    }

    /**
     * Sets the same static flags as onDestroy, earlier in teardown. Poll results arriving between
     * view destruction and onDestroy are already ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        SDKConst.isDestroy = true;
    }

    @Override
    public String onDialogPageName() {
        return "judgePay";
    }

    /**
     * Logs the judge-pay exposure each time the dialog page resumes, with the previously tracked
     * page as its origin.
     */
    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        EventProperty.obtain("ui_judge_pay_exposure")
                .page("judge_pay")
                .fromPage(EventPageTracker.getLastPage())
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment).track();
    }

    /**
     * After a WeChat launch, the first resume waits 2000 ms and then shows the page with the
     * judge-pay prompt, letting the user confirm or cancel the payment. isClickWx is then cleared,
     * so later resumes do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        //从微信支付返回后显示确认弹框
        if (isClickWx) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // show() undoes the hide() from onCreateView before the prompt is made visible.
            show();
            rlBridgeContent.setVisibility(View.VISIBLE);
            HashMap<String, Object> properties = new HashMap<String, Object>();
            // Prompt exposure event, logged once per WeChat return.
            properties.put("page", "judgePay");
            if (!TextUtils.isEmpty(productCode)) {
                properties.put("product_id", productCode);
            } else {
                properties.put("product_id", "");
            }
            properties.put("product_price", productPrice);
            properties.put("pay_type", payment);
            //order_data
            properties.put("order_data", paymentInfo);
            //是否是通过1号发票投放拉起的SDK
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {//自然量拉起SDK投放量拉起SDK
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //minor_order_id
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                properties.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_judgePay_exposure", properties, "ui");
            isClickWx = false;
        }
    }

    /**
     * Turns channel results into UI steps. -1 and 80 show a failure dialog; 2 shows the judge-pay
     * prompt. 1 closes the page as cancelled unless polling is running, and 0 opens the
     * confirmation page and starts polling. It reaches the fragment through a WeakReference, so it
     * does not keep a finished page alive, and it logs the channel-pay end events first.
     */
    private static class PayResultHandler extends Handler {
        private WeakReference<HGSDKBridgeFragment> mContext;

        private JSONObject extension;

        public PayResultHandler(HGSDKBridgeFragment fragment, JSONObject extension) {
            mContext = new WeakReference<HGSDKBridgeFragment>(fragment);
            this.extension = extension;
        }

        /**
         * Stops when the fragment has been collected or no longer has a FragmentManager, that is,
         * once detached. Otherwise every message, even prompt message 2, logs both channel-pay end
         * events before branching on msg.what. Codes other than -1, 80, 2, 1 and 0 only log.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //Fragment已销毁时不再处理

            if (mContext == null || mContext.get() == null || mContext.get().getFragmentManager() == null) {
                ULog.e("PayResultHandler", "handleMessage stopped by FM null, message:" + msg.what);
                return;
            }

            // Only non-empty values are added here, unlike the pay_end events, which log empty
            // strings for a missing product id.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            if (mContext != null && mContext.get() != null) {
                if (!TextUtils.isEmpty(mContext.get().productCode)) {
                    properties.put("product_id", mContext.get().productCode);
                }
                properties.put("product_price", mContext.get().productPrice);
                if (!TextUtils.isEmpty(mContext.get().payment)) {
                    properties.put("pay_type", mContext.get().payment);
                }
                if (!TextUtils.isEmpty(mContext.get().sdkOrderId)) {
                    properties.put("hg_order_id", mContext.get().sdkOrderId);
                }
                //order_data
                if (!TextUtils.isEmpty(mContext.get().paymentInfo)) {
                    properties.put("order_data", mContext.get().paymentInfo);
                }
            } else {
                properties.put("product_id", "");
                properties.put("product_price", "");
                properties.put("pay_type", "");
                properties.put("hg_order_id", "");
                properties.put("order_data", "");
            }
            //是否是通过1号发票投放拉起的SDK
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if ((mContext != null && mContext.get() != null) && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {//自然量拉起SDK投放量拉起SDK
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if ((mContext != null && mContext.get() != null) && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                            properties.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //minor_order_id
            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                properties.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            // Sent through channelPayTrack rather than track.
            EventLogManager.getInstance().channelPayTrack("hg_c_channelPay_end", properties, "client");

            if (mContext != null && mContext.get() != null) {
                // EventLogManager's temporary pay properties supply channel_msg and channel_code
                // when present.
                HashMap<String, Object> tempProperties = EventLogManager.getInstance().getPayTempProperty();

                EventProperty property = EventProperty.obtain("c_channel_pay_end")
                        .productId(mContext.get().productCode)
                        .payType(mContext.get().payment)
                        .payOrderId(mContext.get().sdkOrderId)
                        .productPrice(mContext.get().productPrice);

                // The key must exist and map to a non-null value. A key mapped to null adds
                // nothing.
                if (tempProperties != null && tempProperties.containsKey("channel_msg")) {
                    Object channelMsg = tempProperties.get("channel_msg");
                    if (channelMsg != null) {
                        property.channelMsg(channelMsg.toString());
                    }
                }

                if (tempProperties != null && tempProperties.containsKey("channel_code")) {
                    Object channelCode = tempProperties.get("channel_code");
                    if (channelCode != null) {
                        // channel_code must be an integer in string form; anything else makes
                        // parseInt throw NumberFormatException out of handleMessage.
                        property.channelCode(Integer.parseInt(channelCode.toString()));
                    }
                }

                property.track();

            }

            switch (msg.what) {
                // WeChat failure and the catch-all 80 land here together. msg.what is stored as
                // channelCode and shown in place of {code}, so -1 reads as -1.
                case WEI_PAY_RESULT_FAILED:
                case 80:
                    if (mContext != null && mContext.get() != null) {

                        mContext.get().channelCode = msg.what;

                        // The confirmation overlay is hidden so only the failure dialog shows.
                        mContext.get().bgView.setVisibility(View.INVISIBLE);
                        String errorMsg = HGResource.getString(mContext.get().getActivity(), "hg_platform_pay_get_pay_status_failure");
                        errorMsg = errorMsg.replace("{code}", String.valueOf(msg.what));

                        final TipsDialog tipsDialog = new TipsDialog(mContext.get().getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3,true);

                        String errorTitle = HGResource.getString(mContext.get().getActivity(), "hg_platform_pay_get_pay_status_failure_title");

                        tipsDialog.setTitle(HGResource.getString(mContext.get().getActivity(), "hg_platform_system_notice"))
                                .setMainTitle(errorTitle)
                                .setConfirmButtonText(HGResource.getString(mContext.get().getActivity(), "hg_platform_confirm"))
                                .setNoticeText(errorMsg)
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {

                                        // Built from the fragment's fields at click time, not when
                                        // the message arrived. hg_c_code is added only when a game
                                        // callback is registered.
                                        HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                                        payEndProperties.put("product_price", mContext.get().productPrice);
                                        if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                            payEndProperties.put("product_id", mContext.get().productCode);
                                        } else {
                                            payEndProperties.put("product_id", "");
                                        }
                                        payEndProperties.put("hg_order_id", mContext.get().sdkOrderId);
                                        payEndProperties.put("pay_type", mContext.get().payment);
                                        //order_data
                                        payEndProperties.put("order_data", mContext.get().paymentInfo);

                                        // The page is dismissed before the PaidApp flags are read.
                                        // The flags stay set until teardown runs.
                                        mContext.get().dismissAllowingStateLoss();
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                payEndProperties.put("hg_c_code", String.valueOf(103));
                                            } else {//自然量拉起SDK投放量拉起SDK
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                payEndProperties.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        //是否是通过1号发票投放拉起的SDK
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            // The lookup list follows the same PaidApp test as the
                                            // code choice just above.
                                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                                        payEndProperties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {//自然量拉起SDK投放量拉起SDK
                                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                                        payEndProperties.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        //minor_order_id
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });
                        tipsDialog.show();
                    }
                    break;
                // Message 2 brings the hidden page back with the judge-pay prompt. Its buttons go
                // to onClick: confirm starts checkOrder, cancel reports at once.
                case 2:
                    if (mContext != null && mContext.get() != null) {
                        // Brings the page back before the prompt is made visible below.
                        mContext.get().show();
                        if (mContext.get().rlBridgeContent != null) {
                            HashMap<String, Object> exposureProperties = new HashMap<String, Object>();
                            exposureProperties.put("page", "judgePay");
                            if (mContext != null && mContext.get() != null) {
                                if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                    exposureProperties.put("product_id", mContext.get().productCode);
                                } else {
                                    exposureProperties.put("product_id", "");
                                }
                                exposureProperties.put("product_price", mContext.get().productPrice);
                                exposureProperties.put("pay_type", mContext.get().payment);
                                //order_data
                                exposureProperties.put("order_data", mContext.get().paymentInfo);
                            }
                            //是否是通过1号发票投放拉起的SDK
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                // The discount found goes only into this exposure event.
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if ((mContext != null && mContext.get() != null) && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            exposureProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {//自然量拉起SDK投放量拉起SDK
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if ((mContext != null && mContext.get() != null) && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            exposureProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //minor_order_id
                            if (SDKConst.PaidApp.clickSlitAppOrder) {
                                exposureProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }

                            EventLogManager.getInstance().track("hg_ui_judgePay_exposure", exposureProperties, "ui");
                            if (mContext != null && mContext.get() != null) {
                                mContext.get().rlBridgeContent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Channel cancel, recorded as channelCode 1. While polling runs, nothing else
                // happens and the poll decides. Otherwise the page closes and the game hears 103
                // or 1.
                case 1:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().channelCode = msg.what;

                        if (!mContext.get().isChecking) {
                            HashMap<String, Object> payEndProperties = new HashMap<String, Object>();
                            payEndProperties.put("product_price", mContext.get().productPrice);
                            //product_id
                            if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                payEndProperties.put("product_id", mContext.get().productCode);
                            } else {
                                payEndProperties.put("product_id", "");
                            }
                            payEndProperties.put("hg_order_id", mContext.get().sdkOrderId);
                            payEndProperties.put("pay_type", mContext.get().payment);
                            //order_data
                            payEndProperties.put("order_data", mContext.get().paymentInfo);

                            // Dismisses before the game is told and before the flags are read, as
                            // the dialog paths do.
                            mContext.get().dismissAllowingStateLoss();
                            if (PayManager.getInstance().getPayResultCallback() != null) {
                                //是否是通过1号发票投放拉起的SDK
                                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                    payEndProperties.put("hg_c_code", String.valueOf(103));
                                } else {//自然量拉起SDK投放量拉起SDK
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                    payEndProperties.put("hg_c_code", String.valueOf(1));
                                }
                            }
                            //是否是通过1号发票投放拉起的SDK
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                // The lookup runs after the report, so a parse failure here cannot
                                // stop the game from being told.
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            payEndProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {//自然量拉起SDK投放量拉起SDK
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            payEndProperties.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            //minor_order_id
                            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                payEndProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_c_pay_end", payEndProperties, "client");
                        }
                    }
                    break;
                // Channel success opens the confirmation page in place of the prompt and starts
                // polling, much like checkOrder. The manager's order id goes into a local, so the
                // sdkOrderId field, and the events built from it, keep their earlier value.
                case WEI_PAY_RESULT_SUCCESS:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().channelCode = msg.what;
                        String orderId = "";
                        // payment must be non-null here; equals on a null field throws.
                        if (mContext.get().payment.equals("alipay")) {
                            orderId = AlipayManager.getInstance().getAliPayData().getOrderId();
                        } else if (mContext.get().payment.equals("wechat")) {
                            orderId = WeChatPayManager.getInstance().getWeChatPayData().getOrderId();
                        } else {
                            orderId = "";
                        }

                        if (mContext.get().rlBridgeContent != null) {
                            mContext.get().rlBridgeContent.setVisibility(View.INVISIBLE);
                        }
                        // The prompt is hidden before show(), so only the confirmation overlay
                        // appears.
                        mContext.get().show();

                        if (mContext.get().bgView != null) {
                            mContext.get().bgView.setVisibility(View.VISIBLE);
                        }

                        // The same once-only start time as checkOrder, so close_time covers both
                        // routes.
                        if (!mContext.get().isStartCount) {
                            mContext.get().startCountTime = System.currentTimeMillis();
                            mContext.get().isStartCount = true;
                        }

                        HashMap<String, Object> exposureProperties = new HashMap<String, Object>();
                        exposureProperties.put("page", "confirmOrder");
                        if (!TextUtils.isEmpty(mContext.get().productCode)) {
                            exposureProperties.put("product_id", mContext.get().productCode);
                        } else {
                            exposureProperties.put("product_id", "");
                        }
                        //是否是通过1号发票投放拉起的SDK
                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                            // The discount flag is looked up before the other fields are added.
                            // Its key never collides with them, so the order has no effect on the
                            // event.
                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                try {
                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                    String key = obj.getString("key");
                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                        exposureProperties.put("discount", obj.getBoolean("discount"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {//自然量拉起SDK投放量拉起SDK
                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                try {
                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                    String key = obj.getString("key");
                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                        exposureProperties.put("discount", obj.getBoolean("discount"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        exposureProperties.put("product_price", mContext.get().productPrice);
                        exposureProperties.put("hg_order_id", mContext.get().sdkOrderId);
                        exposureProperties.put("pay_type", mContext.get().payment);
                        //order_data
                        exposureProperties.put("order_data", mContext.get().paymentInfo);
                        if (SDKConst.PaidApp.clickSlitAppOrder) {
                            exposureProperties.put("minor_order_id", SDKConfig.sMinorOrderId);
                        }
                        EventLogManager.getInstance().track("hg_ui_confirmOrder_exposure", exposureProperties, "ui");

                        // Starts the return-button countdown for this confirmation page.
                        mContext.get().enableCountDownTimer.start();
                        EventProperty property = EventProperty.obtain("")
                                .payOrderId(mContext.get().sdkOrderId)
                                .productPrice(mContext.get().productPrice)
                                .productId(mContext.get().productCode)
                                .payType(mContext.get().payment);
                        // Set before the request, so a cancel message arriving during polling is
                        // ignored.
                        mContext.get().isChecking = true;
                        // Polls with the local orderId from the manager, not the sdkOrderId field
                        // used by the events above.
                        PayAction.getInstance().checkOrder(mContext.get().getActivity(), property, mContext.get().isBox, mContext.get().payment, orderId, mContext.get().payResultCallBack);
                    }
                    break;
            }
        }
    }
}

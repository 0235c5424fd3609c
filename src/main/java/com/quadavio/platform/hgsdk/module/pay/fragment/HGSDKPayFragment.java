/*
 * A payment-method dialog for one product purchase: it reads the product and order data from its
 * arguments and builds an HGSDKPayView that shares a PaymentGroup with this fragment. The confirm
 * button sends the order down one of three paths, chosen by the static PaidApp flags. Each path
 * turns the selected channel into an extra JSON string, logs an order-start event, calls PayAction
 * and branches on the returned status. On success it hands the server response to
 * HGSDKBridgeFragment and dismisses itself. Cancelling, an orientation change or entering
 * multi-window mode reports a result through the PayManager callback, and the static
 * SDKConfig.mPayType links a chosen channel to later discount lookups.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKConst.PaidApp;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the cancel, confirm, return and item views wired in
 * initView, so all taps come through onClick.
 */
public class HGSDKPayFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Created in onCreateView and handed to the HGSDKPayView built there, so the view and this
     * fragment hold the same object; the order methods read the channel name and discount flag
     * from it at the moment confirm is pressed.
     */
    private HGSDKPayView.PaymentGroup mPaymentGroup;

    /**
     * Raw order data from the "paymentParams" argument; it is logged as order_data in nearly every
     * event and forwarded to the bridge as paymentInfo.
     */
    private String paymentParams;
    private String mProductName;
    private String mOrderId;
    private String mProductCode;
    /**
     * Price as an integer from the "productPrice" argument; it is logged unchanged and divided by
     * 100 only for the on-screen price.
     */
    private int mProductPrice;

    /**
     * Set in onAttach from SDKConfig.getPayment(); it stays null when that returns null, and it is
     * logged whole as pay_type_list.
     */
    private JSONArray paymentArray;
    /**
     * Built in onAttach with one boolean per JSON object in paymentArray, in the same order as
     * recommendList; both stay null when the payment config is null.
     */
    private JSONArray discountList;
    private JSONArray recommendList;

    /**
     * A new instance is shown before each order request, and the request callback dismisses it
     * before any status branch runs.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the cancel-retention dialog while it is open, so confirmCancel can refuse to stack a
     * second copy; both buttons reset it to null.
     */
    private TipsDialog tipsDialog;
    private TextView itemInfoNameTextView;
    private TextView itemNameTextView;
    private TextView itemPriceTextView;
    private LinearLayout itemInfoLinear;
    private RelativeLayout rlRoot;
    /**
     * Becomes true in onCreateView when the product name is longer than 15 characters, and only
     * then may a tap on the item row show the full-name popup.
     */
    private boolean isOverlong = false;

    /**
     * Fragments are recreated through a public no-argument constructor, so all input arrives
     * through the argument Bundle read in onCreateView.
     */
    public HGSDKPayFragment() {

    }

    /**
     * Packs the successful order response and the purchase context into a Bundle and shows
     * HGSDKBridgeFragment under the tag "pay_bridge_fragment". The key names are spelled exactly
     * as written here, for example "ProductCode" with a capital P, so any reader of this Bundle
     * must use the same spelling.
     */
    private void _startBridgeActivity(String response, String productCode, String payment, String productName, int productPrice, String paymentInfo, String extraInfo, String paymentLocal, boolean isPagePay) {
        HGSDKBridgeFragment bridgeFragment = new HGSDKBridgeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", response);
        bundle.putString("payment", payment);
        bundle.putString("paymentInfo", paymentInfo);
        bundle.putString("extra", extraInfo);
        bundle.putString("productName", productName);
        bundle.putInt("productPrice", productPrice);
        bundle.putBoolean("isPagePay", isPagePay);
        bundle.putString("paymentLocal", paymentLocal);
        bundle.putString("ProductCode", productCode);
        bridgeFragment.setArguments(bundle);
        // When the fragment is no longer attached, no bridge is shown, but the dismiss below still
        // runs and the flow ends with neither fragment on screen.
        if (getActivity() != null) {
            Utils.showAndroidPackageFragment(getActivity(), bridgeFragment, "pay_bridge_fragment");
        }
        // The state-loss variant lets the dismiss go through even when the network callback
        // arrives after the activity has saved its state.
        this.dismissAllowingStateLoss();
    }

    /**
     * Builds the same Bundle as the nine-argument overload and also stores isBox; the
     * nine-argument form writes no isBox key at all.
     */
    private void _startBridgeActivity(String response, String productCode, String payment, String productName, int productPrice, String paymentInfo, String extraInfo, String paymentLocal, boolean isPagePay, boolean isBox) {
        HGSDKBridgeFragment bridgeFragment = new HGSDKBridgeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", response);
        bundle.putString("payment", payment);
        bundle.putString("paymentInfo", paymentInfo);
        bundle.putString("extra", extraInfo);
        bundle.putString("productName", productName);
        bundle.putInt("productPrice", productPrice);
        bundle.putBoolean("isPagePay", isPagePay);
        bundle.putString("paymentLocal", paymentLocal);
        bundle.putString("ProductCode", productCode);
        bundle.putBoolean("isBox", isBox);
        bridgeFragment.setArguments(bundle);
        if (getActivity() != null) {
            Utils.showAndroidPackageFragment(getActivity(), bridgeFragment, "pay_bridge_fragment");
        }
        this.dismissAllowingStateLoss();
    }

    /**
     * Shows the "really cancel?" retention dialog. Continuing only clears the dialog reference and
     * leaves the payment page open. Giving up tracks the give-up event, dismisses this fragment,
     * logs hg_c_pay_end with the discount flag of the last chosen channel, clears both PaidApp
     * flags and reports result 1.
     */
    private void confirmCancel() {
        // A second tap on cancel or return while the dialog is already visible is ignored instead
        // of opening a duplicate.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false,1,false);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_cancel_pay"))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_pay_continue"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel_pay"))
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                        // The give-up event carries the same product, price and order fields as
                        // the popup event below, so the two can be matched.
                        EventProperty property = EventProperty
                                .obtain("ui_retain_pay_giveup")
                                .page("retain_pay")
                                .productId(mProductCode)
                                .productPrice(mProductPrice)
                                .payOrderId(mOrderId);
                        // The pay type is attached only when a PaymentGroup exists, which is the
                        // case once onCreateView has run.
                        if (mPaymentGroup != null) {
                            property.payType(mPaymentGroup.getPayment());
                        }
                        property.track();
                        tipsDialog.dismiss();
                        tipsDialog = null;
                        // The fragment is dismissed before logging, but the rest of this handler
                        // still runs, and the fields it reads keep their values.
                        HGSDKPayFragment.this.dismissAllowingStateLoss();
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("product_price", mProductPrice);
                        hashMap.put("order_data", paymentParams);
                        if (!TextUtils.isEmpty(mProductCode)) {
                            hashMap.put("product_id", mProductCode);
                        } else {
                            hashMap.put("product_id", "");
                        }
                        // The code is logged as the string "1", which matches the value 1 passed
                        // to onHGSDKPayResult at the end of this handler.
                        hashMap.put("hg_c_code", String.valueOf(1));
                        // Reads the normal payment table when neither PaidApp flag is set and the
                        // app-payment table otherwise. The entry is matched against
                        // SDKConfig.mPayType: with mPayType "wechat" and an entry
                        // {"key":"wechat","discount":true}, discount=true is logged. When mPayType
                        // is empty, no discount key is added.
                        if (!PaidApp.clickPayApp && !PaidApp.clickSlitAppOrder) {
                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                try {
                                    // Each entry is parsed again from its string form. An entry
                                    // that lacks "key" or "discount", or is not an object, throws
                                    // JSONException, is printed and skipped, and the loop moves on
                                    // to the next entry.
                                    JSONObject object = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                    String type = object.getString("key");
                                    if (!TextUtils.isEmpty(SDKConfig.mPayType) && !TextUtils.isEmpty(type) && type.equals(SDKConfig.mPayType)) {
                                        hashMap.put("discount", object.getBoolean("discount"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                try {
                                    JSONObject object = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                    String type = object.getString("key");
                                    if (!TextUtils.isEmpty(SDKConfig.mPayType) && !TextUtils.isEmpty(type) && type.equals(SDKConfig.mPayType)) {
                                        hashMap.put("discount", object.getBoolean("discount"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The minor order id is added only when one has been stored, so normal
                        // purchases log no such key.
                        if(!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
                            hashMap.put("minor_order_id",SDKConfig.sMinorOrderId);
                        }
                        // The flags are cleared only after the discount lookup above has read them.
                        PaidApp.clickPayApp = false;
                        PaidApp.clickSlitAppOrder = false;
                        // This event closes the client-side payment session that hg_c_order_start
                        // opened, with the give-up code 1.
                        EventLogManager.getInstance().track("hg_c_pay_end", hashMap, "client");
                        // With no callback registered, the cancel is only logged and the game gets
                        // no result.
                        if (PayManager.getInstance().getPayResultCallback() != null) {
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                        }
                    }

                    @Override
                    public void onConfirmClick() {
                        // Dropping the reference lets a later cancel tap build a fresh dialog
                        // instead of hitting the isShowing guard.
                        tipsDialog = null;
                    }
                });
        tipsDialog.show();

        // Logged after show(), so the popup event is recorded once for each retention dialog
        // actually opened.
        EventProperty property = EventProperty
                .obtain("ui_checkout_popup")
                .page("retain_pay")
                .productId(mProductCode)
                .productPrice(mProductPrice)
                .payOrderId(mOrderId);
        if (mPaymentGroup != null) {
            property.payType(mPaymentGroup.getPayment());
        }
        property.track();
    }

    /**
     * The regular purchase path, used when neither PaidApp flag is set. It maps the selected
     * channel to request parameters, shows a loader, logs hg_c_order_start with the discount flag
     * and calls PayAction.createOrder. The callback branches on the status: 0 opens the bridge,
     * 100000 shows a network toast, 116 and the rest of 100–117 show dialogs, and any other value
     * shows a toast. Unlike the other two paths, it sends useDiscount and logs the discount flag
     * again on success.
     */
    private void createOrder() {
        // Cleared at the start of each attempt, so a cancel flag from an earlier attempt does not
        // carry over into this one.
        SDKConst.isUserCancel = false;
        try {
            JSONObject param = new JSONObject();
            boolean isPagePay = false;
            // mPaymentGroup must be set, and getPayment() must be non-null, because hashCode() is
            // called on the name right below.
            boolean useDiscount = mPaymentGroup.getDiscount();
            String payment = mPaymentGroup.getPayment();
            char paymentIndex = '\uffff';
            // Switches on the hash and confirms with equals, so a hash collision cannot select the
            // wrong channel. Any value other than the three names leaves paymentIndex at the
            // sentinel, and no case below matches it.
            switch (payment.hashCode()) {
                case -791770330:
                    if (payment.equals("wechat")) paymentIndex = 2;
                    break;
                case -736127127:
                    if (payment.equals("pcredit")) paymentIndex = 1;
                    break;
                case -1414960566:
                    if (payment.equals("alipay")) paymentIndex = 0;
                    break;
            }
            // When no case below matches, paymentLocal stays empty and extra holds at most
            // hg_order_id, and the request is still sent.
            String paymentLocal = "";
            switch (paymentIndex) {
                // The Alipay app route is method 0. Without the app installed, the method becomes
                // 2 and isPagePay is set, and that flag goes to the bridge as "isPagePay".
                // Example: alipay chosen with no app installed gives alipayMethod=2 and
                // isPagePay=true.
                case 0:
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 0);
                    param.put("useDiscount", useDiscount);
                    if(!Utils.isAliPayInstalled(getActivity())){
                        param.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                // pcredit needs the Alipay app. Without it, a toast is shown and the method
                // returns before the loader and any logging, so nothing is recorded. Otherwise the
                // request goes out as channel "alipay" with alipayMethod 1.
                case 1:
                    if (!Utils.isAliPayInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 1);
                    param.put("useDiscount", useDiscount);
                    break;
                // The first check returns early with a toast when WeChat is not installed. The
                // second check returns early with the not-supported toast whenever isSupportApi
                // returns true. Either way, no order is created and nothing is logged.
                case 2:
                    if (!WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    if (WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                        return;
                    }
                    paymentLocal = "wechat";
                    param.put("wechatAppId", SDKConfig.getInstance().getWechatAppId());
                    param.put("useDiscount", useDiscount);
                    break;
            }
            // A stored platform order id is added to the extra parameters for every channel.
            if (!TextUtils.isEmpty(SDKConfig.sHgOrderId)) {
                param.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            // This string is sent with the request and is also captured by the callback, which
            // forwards it to the bridge as "extra".
            String extra = param.toString();
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();

            HashMap<String, Object> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                hashMap.put("product_id", mProductCode);
            } else {
                hashMap.put("product_id", "");
            }
            hashMap.put("product_price", mProductPrice);
            hashMap.put("pay_type", paymentLocal);
            // Recorded globally before the request. A later give-up in confirmCancel uses this
            // value to look up the discount flag, even if this order then fails.
            SDKConfig.mPayType = paymentLocal;
            hashMap.put("order_data", paymentParams);
            // onClick reaches this method only while clickPayApp is false, so through that route
            // the else branch with the normal payment table runs.
            if (PaidApp.clickPayApp) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject object = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String type = object.getString("key");
                        if (!TextUtils.isEmpty(type) && type.equals(paymentLocal)) {
                            hashMap.put("discount", object.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject object = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String type = object.getString("key");
                        if (!TextUtils.isEmpty(type) && type.equals(paymentLocal)) {
                            hashMap.put("discount", object.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            EventLogManager.getInstance().track("hg_c_order_start", hashMap, "client");

            // The event name is empty; this property only carries the channel, order and product
            // fields into PayAction.createOrder.
            EventProperty property = EventProperty
                    .obtain("")
                    .payType(paymentLocal)
                    .payOrderId(mOrderId)
                    .productId(mProductCode)
                    .productPrice(mProductPrice);

            // The callback is an anonymous class, so it needs effectively final copies of the
            // values it reads.
            String finalPayment = paymentLocal;
            boolean finalIsPagePay = isPagePay;
            PayAction.getInstance().createOrder(getActivity(), mOrderId, paymentLocal, extra, property, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        hashMap.put("product_id", mProductCode);
                    } else {
                        hashMap.put("product_id", "");
                    }
                    hashMap.put("product_price", mProductPrice);
                    // The end event logs the selected name, for example "pcredit", while
                    // hg_c_order_start logged paymentLocal, "alipay" for that same choice.
                    hashMap.put("pay_type", mPaymentGroup.getPayment());
                    hashMap.put("order_data", paymentParams);
                    hashMap.put("hg_s_status", String.valueOf(status));
                    // The loader is dismissed first for every status, so no branch below can leave
                    // it spinning.
                    mLoadingDialog.dismiss();
                    // On success the response must be a JSON object. A parse failure prints the
                    // error and returns, with no end event and no bridge, and leaves this fragment
                    // open.
                    if (status == 0) {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // Writing orderId replaces any value the server sent, so the logged
                            // hg_order_id and the bridge's "msg" both carry this fragment's
                            // mOrderId.
                            object.put("orderId", mOrderId);
                            hashMap.put("hg_order_id", object.getString("orderId"));
                            if (PaidApp.clickPayApp) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject paymentEntry = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String type = paymentEntry.getString("key");
                                        if (!TextUtils.isEmpty(type) && type.equals(finalPayment)) {
                                            hashMap.put("discount", paymentEntry.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject paymentEntry = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String type = paymentEntry.getString("key");
                                        if (!TextUtils.isEmpty(type) && type.equals(finalPayment)) {
                                            hashMap.put("discount", paymentEntry.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The bridge gets the request channel as "payment" and the selected name
                        // as "paymentLocal". Example: pcredit chosen gives payment "alipay" and
                        // paymentLocal "pcredit".
                        _startBridgeActivity(object.toString(), mProductCode, finalPayment, mProductName, mProductPrice, paymentParams, extra, mPaymentGroup.getPayment(), finalIsPagePay);
                    } else if (status == 100000) {
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + response);
                        }
                    } else if (status == 116) {
                        hide();
                        String desc = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2,false, 0);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(desc).setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        dialog.dismiss();
                                        if (PaidApp.clickPayApp || PaidApp.clickSlitAppOrder) {
                                            PaidApp.clickPayApp = false;
                                            PaidApp.clickSlitAppOrder = false;
                                        }
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                        }
                                        close();
                                    }
                                });
                        dialog.show();
                    } else if (status >= 100 && status <= 117) {
                        hide();
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false,3, false);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(response)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {

                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        if (PaidApp.clickPayApp || PaidApp.clickSlitAppOrder) {
                                            PaidApp.clickPayApp = false;
                                            PaidApp.clickSlitAppOrder = false;
                                        }
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                        }
                                        close();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (!TextUtils.isEmpty(response)) {
                            ToastManager.show(getActivity(), response);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + status);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The split-app order path, used when only clickSlitAppOrder is set. Channel mapping matches
     * createOrder, but no useDiscount is sent. It also logs a sub-order start and end pair with
     * order_data "appPurchase", and it uses its own status table: 100–101 and 107 open dialogs,
     * 102–111 report straight away and close, and anything else shows a toast.
     */
    private void createSplitAppOrder() {
        SDKConst.isUserCancel = false;
        try {
            JSONObject param = new JSONObject();
            boolean isPagePay = false;
            String payment = mPaymentGroup.getPayment();
            char paymentIndex = 65535;
            switch (payment.hashCode()) {
                case -791770330:
                    if (payment.equals("wechat")) {
                        paymentIndex = 2;
                    }
                    break;
                case -736127127:
                    if (payment.equals("pcredit")) {
                        paymentIndex = 1;
                    }
                    break;
                // As the last case, it needs no break to avoid falling through.
                case -1414960566:
                    if (payment.equals("alipay")) {
                        paymentIndex = 0;
                    }
            }


            String paymentLocal = "";
            switch (paymentIndex) {
                case 0:
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 0);
                    if(!Utils.isAliPayInstalled(getActivity())){
                        param.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                case 1:
                    if (!Utils.isAliPayInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 1);
                    break;
                case 2:
                    if (!WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    if (WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                        return;
                    }
                    paymentLocal = "wechat";
                    param.put("wechatAppId", SDKConfig.getInstance().getWechatAppId());
                    break;
            }
            if (!TextUtils.isEmpty(SDKConfig.sHgOrderId)) {
                param.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            String extra = param.toString();
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();

            // This map drives hg_c_order_start; a fresh map is built right after for the sub-order
            // start, so the two events do not share keys.
            HashMap<String, Object> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                hashMap.put("product_id", mProductCode);
            } else {
                hashMap.put("product_id", "");
            }
            hashMap.put("product_price", mProductPrice);
            hashMap.put("pay_type", paymentLocal);
            hashMap.put("order_data", paymentParams);
            EventLogManager.getInstance().track("hg_c_order_start", hashMap, "client");

            hashMap = new HashMap<>();
            hashMap.put("product_price", mProductPrice);
            hashMap.put("order_data", "appPurchase");
            if(!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
                hashMap.put("minor_order_id",SDKConfig.sMinorOrderId);
            }
            hashMap.put("order_id", mOrderId);
            hashMap.put("pay_type", paymentLocal);
            // As in createOrder, the channel is stored globally before the request, so
            // confirmCancel can look up its discount flag.
            SDKConfig.mPayType = paymentLocal;
            EventLogManager.getInstance().trackClient("hg_c_subOrder_start", hashMap);

            boolean finalIsPagePay = isPagePay;
            String finalPayment = paymentLocal;
            // This call takes extra before paymentLocal, the reverse of the createOrder call
            // above.
            PayAction.getInstance().createSplitAppOrder(getActivity(), mOrderId, extra, paymentLocal, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    // The sub-order end event is logged for every status, before the loader is
                    // dismissed, with the raw code and message; hg_s_code and hg_s_status hold the
                    // same value.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("product_price", mProductPrice);
                    hashMap.put("order_data", "appPurchase");
                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                        hashMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                    }
                    hashMap.put("order_id", mOrderId);
                    hashMap.put("pay_type", finalPayment);
                    hashMap.put("hg_s_code", String.valueOf(status));
                    hashMap.put("hg_s_msg", response);
                    hashMap.put("hg_s_status", String.valueOf(status));
                    EventLogManager.getInstance().trackClient("hg_c_subOrder_end", hashMap);

                    mLoadingDialog.dismiss();
                    // A separate map is used for hg_c_order_end so that its keys match the other
                    // order paths rather than the sub-order events.
                    hashMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        hashMap.put("product_id", mProductCode);
                    } else {
                        hashMap.put("product_id", "");
                    }
                    hashMap.put("product_price", mProductPrice);
                    hashMap.put("pay_type", mPaymentGroup.getPayment());
                    hashMap.put("order_data", paymentParams);
                    // Success is handled as in createOrder: orderId is overwritten with mOrderId,
                    // the end event is logged (without a discount key here) and the bridge opens.
                    // A parse failure returns and leaves the fragment open.
                    if (status == 0) {
                        JSONObject object;
                        try {

                            object = new JSONObject(response);
                            object.put("orderId", mOrderId);
                            hashMap.put("hg_order_id", object.getString("orderId"));
                            EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        _startBridgeActivity(object.toString(), mProductCode, finalPayment, mProductName, mProductPrice, paymentParams, extra, mPaymentGroup.getPayment(), finalIsPagePay);
                    } else if (status == 100000) {
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + response);
                        }
                    } else if (status >= 100 && status <= 101) {
                        hide();
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false,3,false);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(response)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {

                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(status);
                                        }
                                        PaidApp.clickPayApp = false;
                                        PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();

                                    }
                                });
                        dialog.show();
                    } else if (status == 107) {
                        hide();
                        String desc = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false,2,false, 0);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(desc)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {

                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        dialog.dismiss();
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                        }
                                        close();
                                    }
                                });
                        dialog.show();
                    } else if (status > 101 && status <= 111) {
                        if (PayManager.getInstance().getPayResultCallback() != null) {
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(status);
                        }
                        PaidApp.clickPayApp = false;
                        PaidApp.clickSlitAppOrder = false;
                        dismissAllowingStateLoss();
                    } else {
                        if (!TextUtils.isEmpty(response)) {
                            ToastManager.show(getActivity(), response);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + status);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The paid-app order path, chosen first in onClick whenever clickPayApp is set. Channel
     * mapping matches the other paths, with no useDiscount and no sub-order events. Its status
     * table handles 108 as already purchased, the rest of 100–117 as a server-message dialog
     * reporting 1, and other values as a toast.
     */
    private void createGameOrder() {
        SDKConst.isUserCancel = false;
        try {
            JSONObject param = new JSONObject();
            boolean isPagePay = false;
            String payment = mPaymentGroup.getPayment();
            char paymentIndex = 65535;
            switch (payment.hashCode()) {
                case -791770330:
                    if (payment.equals("wechat")) {
                        paymentIndex = 2;
                    }
                    break;
                case -736127127:
                    if (payment.equals("pcredit")) {
                        paymentIndex = 1;
                    }
                    break;
                case -1414960566:
                    if (payment.equals("alipay")) {
                        paymentIndex = 0;
                    }
            }


            String paymentLocal = "";
            switch (paymentIndex) {
                case 0:
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 0);
                    if(!Utils.isAliPayInstalled(getActivity())){
                        param.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                case 1:
                    if (!Utils.isAliPayInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    paymentLocal = "alipay";
                    param.put("alipayAppId", SDKConfig.getInstance().getAliPayAppId());
                    param.put("alipayMethod", 1);
                    break;
                case 2:
                    if (!WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    if (WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                        return;
                    }
                    paymentLocal = "wechat";
                    param.put("wechatAppId", SDKConfig.getInstance().getWechatAppId());
                    break;
            }
            if (!TextUtils.isEmpty(SDKConfig.sHgOrderId)) {
                param.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            String extra = param.toString();
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();

            HashMap<String, Object> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                hashMap.put("product_id", mProductCode);
            } else {
                hashMap.put("product_id", "");
            }
            hashMap.put("product_price", mProductPrice);
            hashMap.put("pay_type", paymentLocal);
            SDKConfig.mPayType = paymentLocal;
            hashMap.put("order_data", paymentParams);
            EventLogManager.getInstance().track("hg_c_order_start", hashMap, "client");

            boolean finalIsPagePay = isPagePay;
            String finalPayment = paymentLocal;
            PayAction.getInstance().createGameOrder(getActivity(), mOrderId, extra, paymentLocal, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    // The loader is dismissed before anything else so that no status leaves it
                    // shown.
                    mLoadingDialog.dismiss();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        hashMap.put("product_id", mProductCode);
                    } else {
                        hashMap.put("product_id", "");
                    }
                    hashMap.put("product_price", mProductPrice);
                    hashMap.put("pay_type", mPaymentGroup.getPayment());
                    hashMap.put("order_data", paymentParams);
                    if (status == 0) {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            object.put("orderId", mOrderId);
                            hashMap.put("hg_order_id", object.getString("orderId"));
                            EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        _startBridgeActivity(object.toString(), mProductCode, finalPayment, mProductName, mProductPrice, paymentParams, extra, mPaymentGroup.getPayment(), finalIsPagePay);
                    } else if (status == 100000) {
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + response);
                        }
                    } else if (status == 108) {
                        String desc = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2,false, 0);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(desc)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {

                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                        }
                                        dialog.dismiss();
                                        PaidApp.clickPayApp = false;
                                        PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();
                                    }
                                });
                        dialog.show();
                    } else if (status >= 100 && status <= 117) {
                        hide();
                        TipsDialog dialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false,3,false);
                        dialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(response)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {

                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                        }
                                        PaidApp.clickPayApp = false;
                                        PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (!TextUtils.isEmpty(response)) {
                            ToastManager.show(getActivity(), response);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + status);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", hashMap, "client", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views inside HGSDKPayView by id and stores the text views and info layout in
     * fields that onCreateView fills right after.
     */
    private void initView(View view) {
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.hg_pay_view_button_cancel);
        cancelButton.setOnClickListener(this);
        Button confirmButton = (Button) view.findViewById(R.id.hg_pay_view_button_confirm_pay);
        confirmButton.setOnClickListener(this);

        itemNameTextView = (TextView) view.findViewById(R.id.hg_pay_view_text_view_item_name);
        itemPriceTextView = (TextView) view.findViewById(R.id.hg_pay_view_text_view_item_price);
        itemInfoLinear = (LinearLayout) view.findViewById(R.id.hg_pay_view_layout_item_info_view);
        LinearLayout itemLinear = (LinearLayout) view.findViewById(R.id.hg_pay_view_layout_item_view);
        itemLinear.setOnClickListener(this);
        itemInfoNameTextView = (TextView) view.findViewById(R.id.hg_pay_view_text_view_item_info_name);

        // In the paid-app and split-order flows, the return button is wired to the retention
        // dialog and the cancel button is hidden. INVISIBLE keeps the cancel button's layout
        // space, so the header does not shift.
        if (PaidApp.clickPayApp || PaidApp.clickSlitAppOrder) {
            RelativeLayout returnButton = (RelativeLayout) view.findViewById(R.id.hg_dialog_view_button_return);
            returnButton.setOnClickListener(this);
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the discount and recommend boolean lists that are logged with the show and item-click
     * events. Entries that are not JSON objects are skipped, so the lists can be shorter than
     * paymentArray. For example, [{"discount":true}, "x", {"recommend":true}] gives discountList
     * [true,false] and recommendList [false,true].
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        paymentArray = SDKConfig.getInstance().getPayment();
        if (paymentArray == null) {
            return;
        }
        discountList = new JSONArray();
        recommendList = new JSONArray();
        for (int i = 0; i < paymentArray.length(); i++) {
            try {
                JSONObject object = paymentArray.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                discountList.put(object.optBoolean("discount"));
                recommendList.put(object.optBoolean("recommend"));
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Dispatches on the id of the clicked view; ids that no branch matches do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close-click event is logged before the retention dialog, so a tap is counted even
        // when the dialog is already showing and the second tap is ignored.
        if (id == R.id.hg_pay_view_button_cancel) {
            EventProperty
                    .obtain("ui_checkout_close_click")
                    .page("choose_pay_type")
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .payOrderId(mOrderId)
                    .track();

            confirmCancel();
        } else if (id == R.id.hg_pay_view_button_confirm_pay) {
            // clickPayApp wins when both flags are set, so createSplitAppOrder runs only when
            // clickSlitAppOrder alone is set.
            if (PaidApp.clickPayApp) {
                createGameOrder();
            } else if (PaidApp.clickSlitAppOrder) {
                createSplitAppOrder();
            } else {
                createOrder();
            }
        } else if (id == R.id.hg_dialog_view_button_return) {
            confirmCancel();
        } else if (id == R.id.hg_pay_view_layout_item_view) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("page", "payType");
            if (!TextUtils.isEmpty(mProductCode)) {
                hashMap.put("product_id", mProductCode);
            } else {
                hashMap.put("product_id", "");
            }
            hashMap.put("product_price", mProductPrice);
            JSONArray payList = new JSONArray();
            // Null entries in the payment list are dropped, so pay_type_list contains only real
            // channel names.
            for (String it : mPaymentGroup.getPaymentList()) {
                if (it != null) {
                    payList.put(it);
                }
            }
            hashMap.put("pay_type_list", payList);
            // A tap here already changes the global channel that confirmCancel later uses for its
            // discount lookup, even if no order is attempted.
            SDKConfig.mPayType = mPaymentGroup.getPayment();
            hashMap.put("order_data", paymentParams);
            // These locals shadow the boolean fields of the same names and collect channel keys
            // instead; the second event below reaches the boolean fields through this.
            JSONArray recommendList = new JSONArray();
            JSONArray discountList = new JSONArray();
            if (!PaidApp.clickPayApp && !PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject object = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String type = object.getString("key");
                        // getBoolean throws when "recommend" or "discount" is missing, so such an
                        // entry is skipped entirely. Example: an entry with a key and
                        // "discount":true but no "recommend" ends up in neither list.
                        if (object.getBoolean("recommend")) {
                            recommendList.put(type);
                        }
                        if (object.getBoolean("discount")) {
                            discountList.put(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject object = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String type = object.getString("key");
                        if (object.getBoolean("recommend")) {
                            recommendList.put(type);
                        }
                        if (object.getBoolean("discount")) {
                            discountList.put(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            hashMap.put("recommend_list", recommendList);
            hashMap.put("discount_list", discountList);
            // The minor order id is added for split orders only, whether or not it is currently
            // set.
            if(PaidApp.clickSlitAppOrder){
                hashMap.put("minor_order_id",SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_payType_productName_click", hashMap, "ui");

            EventProperty
                    .obtain("ui_pay_type_product_name_click")
                    .page("choose_pay_type")
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .payOrderId(mOrderId)
                    .add("pay_type_list", paymentArray)
                    .add("recommend_list", this.recommendList)
                    .add("discount_list", this.discountList)
                    .track();

            // The popup appears only for names longer than 15 characters and only while it is
            // hidden. Taps while it is visible do nothing, and it hides itself after 2000 ms.
            if (itemInfoLinear != null) {
                if (itemInfoLinear.getVisibility() == View.INVISIBLE && isOverlong) {
                    itemInfoLinear.setVisibility(View.VISIBLE);
                    // new Handler() uses the looper of the calling thread, here the UI thread that
                    // delivered the click, so the delayed hide runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field can be checked again here because the delayed hide may run
                            // after the view has been torn down.
                            if (itemInfoLinear != null) {
                                itemInfoLinear.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * The XOR is zero only when the new orientation equals SDKConst.mOrientation. In that case
     * nothing happens. Any other orientation reports result 1 and closes the dialog, for example a
     * switch from portrait to landscape when the SDK recorded portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        if(PayManager.getInstance().getPayResultCallback() != null){
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Builds the dialog's content. The arguments must be non-null, because they are read without a
     * check. Creation order matters: mPaymentGroup must exist before HGSDKPayView, and initView
     * must run before the text views are filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GT4VerifyManager.getInstance().init(getActivity());
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Setting the system dim to zero leaves the shading to rlRoot's translucent
                // background color, so the two do not stack.
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(params);

        mPaymentGroup = new HGSDKPayView.PaymentGroup();
        Bundle bundle = getArguments();
        paymentParams = bundle.getString("paymentParams");
        mProductName = bundle.getString("productName");
        // getInt returns 0 when "productPrice" is absent, which would show a zero price.
        mProductPrice = bundle.getInt("productPrice");
        mProductCode = bundle.getString("productCode");
        mOrderId = bundle.getString("orderId");

        HGSDKPayView payView = new HGSDKPayView(getActivity(), mPaymentGroup);
        rlRoot.addView(payView);
        initView(payView);

        itemInfoLinear.setVisibility(View.INVISIBLE);
        itemInfoNameTextView.setText(mProductName);
        // A name of 16 or more characters counts as overlong; at exactly 15 characters the
        // full-name popup stays disabled.
        if (mProductName.length() > 15) {
            isOverlong = true;
        }
        itemNameTextView.setText(HGResource.getString(getActivity(), "hg_platform_item_name") + mProductName);
        // The price is divided by 100 and shown with up to two decimals and no padding. For
        // example, 1999 shows as "¥19.99", 150 as "¥1.5" and 100 as "¥1", since the # digits drop
        // trailing zeros.
        DecimalFormat decimalFormat = new DecimalFormat("\u00A5##.##");
        String price = decimalFormat.format((double) ((long) mProductPrice) / 100);
        itemPriceTextView.setText(price);
        return rlRoot;
    }

    /**
     * This name identifies the dialog page to the BaseFragment page tracking.
     */
    @Override
    public String onDialogPageName() {
        return "payType";
    }

    /**
     * Entering multi-window mode reports result 1 and closes the dialog; leaving multi-window mode
     * does nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if(PayManager.getInstance().getPayResultCallback() != null){
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * The name popup is hidden when the fragment pauses. A pending delayed hide can still run
     * later, and it only sets the same state again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (itemInfoLinear != null) {
            itemInfoLinear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The show event is logged on every resume, so returning from another screen logs it again.
     * Its lists are the ones built in onAttach, or null when the payment config was missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventProperty
                .obtain("ui_checkout_show")
                .page("qr_scan_pay")
                .fromPage(EventPageTracker.getLastPage())
                .payOrderId(mOrderId)
                .productPrice(mProductPrice)
                .add("pay_type_list", paymentArray)
                .add("recommend_list", recommendList)
                .add("discount_list", discountList)
                .productId(mProductCode)
                .track();
    }
}

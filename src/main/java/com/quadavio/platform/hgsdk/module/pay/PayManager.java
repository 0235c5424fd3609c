/*
 * A singleton that opens the SDK's payment fragments and remembers the caller's result callback.
 * check shows a bridge fragment for an existing order, and the three pay overloads show the pay
 * fragment with different sets of arguments. Every call replaces the single stored callback, which
 * is read back later through getPayResultCallback, so only one payment callback is held at a time.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Bundle;

import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKBridgeFragment;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayFragment;
import com.quadavio.platform.hgsdk.utils.Utils;

public class PayManager {
    private HGSDKPayResultCallback payResultCallback;

    private PayManager() {
    }

    public static PayManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     * Class initialization makes this thread-safe without locking.
     */
    private static class Holder {
        private static final PayManager INSTANCE = new PayManager();
    }


    /**
     * The callback is stored even when context is null, in which case no fragment is shown. The
     * bundle marks the bridge fragment with isBox set to true.
     */
    public void check(Context context, String mOrderId, HGSDKPayResultCallback payResultCallback) {

        this.payResultCallback = payResultCallback;
        final HGSDKBridgeFragment hgsdkBridgeFragment = new HGSDKBridgeFragment();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", mOrderId);
            bundle.putBoolean("isBox", true);
            hgsdkBridgeFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(context, hgsdkBridgeFragment, "pay_bridge_fragment");
        }
    }

    public HGSDKPayResultCallback getPayResultCallback() {
        return payResultCallback;
    }

    /**
     * Returns true in every case, including a null context where nothing is shown. Unlike the
     * other overloads, it resets only clickSlitAppOrder and passes no productCode.
     */
    public boolean pay(Context context, String productName, int productPrice, String paymentParams, String mOrderId, HGSDKPayResultCallback payResultCallback) {
        SDKConst.PaidApp.clickSlitAppOrder = false;
        HGSDKPayFragment hgsdkPayFragment = new HGSDKPayFragment();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("productName", productName);
            bundle.putInt("productPrice", productPrice);
            bundle.putString("paymentParams", paymentParams);
            bundle.putString("orderId", mOrderId);
            hgsdkPayFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(context, hgsdkPayFragment, "pay_fragment");
        }
        this.payResultCallback = payResultCallback;
        return true;
    }

    /**
     * Resets only clickPayApp and passes productCode but no paymentParams. Like the other
     * overloads, it returns true even when context is null.
     */
    public boolean pay(Context context, String productName, String productCode, int productPrice, String orderId,
                       HGSDKPayResultCallback hgsdkPayResultCallback) {
        SDKConst.PaidApp.clickPayApp = false;
        HGSDKPayFragment hgsdkPayFragment = new HGSDKPayFragment();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("productName", productName);
            bundle.putInt("productPrice", productPrice);
            bundle.putString("productCode", productCode);
            bundle.putString("orderId", orderId);
            hgsdkPayFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(context, hgsdkPayFragment, "pay_fragment");
        }
        this.payResultCallback = hgsdkPayResultCallback;
        return true;
    }

    public boolean pay(Context context, String productName, String productCode, int productPrice, String paymentParams, String orderId,
                       HGSDKPayResultCallback hgsdkPayResultCallback) {

        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        // This overload also records the price in the static SDKConfig.productPrice, which the
        // other overloads leave unchanged.
        SDKConfig.productPrice = productPrice;
        HGSDKPayFragment hgsdkPayFragment = new HGSDKPayFragment();
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("productName", productName);
            bundle.putInt("productPrice", productPrice);
            bundle.putString("productCode", productCode);
            bundle.putString("paymentParams", paymentParams);
            bundle.putString("orderId", orderId);
            hgsdkPayFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(context, hgsdkPayFragment, "pay_fragment");
        }
        this.payResultCallback = hgsdkPayResultCallback;
        return true;
    }
}

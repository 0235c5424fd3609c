/*
 * Builds a result card for a paid sub-order: a success icon, then the success text with the
 * order's name, then a single confirm button.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * One sub-order of the split purchase is paid.
 */
public class HGSDKMinorOrderSuccessView extends AppPayCardView {

    public HGSDKMinorOrderSuccessView(Context context, String orderName) {
        super(context);
        addStatusIcon("hg_sdk_app_pay_status_success");
        // The order name is joined directly to the localized text, with no separator added here.
        addText(HGResource.getString(context, "hg_platform_app_pay_minor_order_success") + orderName, 16f, true);
        addButtons("hg_platform_confirm", null);
    }
}

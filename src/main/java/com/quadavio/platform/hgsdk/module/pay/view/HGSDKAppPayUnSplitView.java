package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * Tells a minor that the purchase is paid in one order.
 */
public class HGSDKAppPayUnSplitView extends AppPayCardView {

    public HGSDKAppPayUnSplitView(Context context) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_app_pay_unsplit_title"), 16f, true);
        addText(HGResource.getString(context, "hg_platform_app_pay_unsplit_text"), 12f, false);
        addButtons("hg_platform_confirm", "hg_platform_cancel");
    }
}

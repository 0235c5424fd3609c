package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * Tells a minor that the purchase is not available to them now.
 */
public class HGSDKAppPayTipsView extends AppPayCardView {

    public HGSDKAppPayTipsView(Context context) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_app_pay_tips_title"), 16f, true);
        addText(HGResource.getString(context, "hg_platform_app_pay_tips_text"), 12f, false);
        addButtons("hg_platform_confirm", null);
    }
}

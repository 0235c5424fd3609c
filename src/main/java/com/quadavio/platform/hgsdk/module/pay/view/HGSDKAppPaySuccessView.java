/*
 * Shows the success icon above the title, with no body text, and one confirm button that reports
 * onOk.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The game is bought.
 */
public class HGSDKAppPaySuccessView extends AppPayCardView {

    public HGSDKAppPaySuccessView(Context context) {
        super(context);
        addStatusIcon("hg_sdk_app_pay_status_success");
        addText(HGResource.getString(context, "hg_platform_app_pay_success"), 16f, true);
        addButtons("hg_platform_confirm", null);
    }
}

/*
 * Shows a fixed notice title with the message passed in as the body, shown as given, and one
 * confirm button that reports onOk.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The server's message to a minor about the purchase.
 */
public class HGSDKAppPayMinorView extends AppPayCardView {

    public HGSDKAppPayMinorView(Context context, String msg) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_system_notice"), 16f, true);
        addText(msg, 12f, false);
        addButtons("hg_platform_confirm", null);
    }
}

/*
 * Shows a title, a body text and a single confirm button; with a null cancelKey there is no left
 * button, so the only tap reports onOk.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * Tells a minor that the purchase cannot be split.
 */
public class HGSDKAppPayCannotSplitView extends AppPayCardView {

    public HGSDKAppPayCannotSplitView(Context context) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_app_pay_cannot_split_title"), 16f, true);
        addText(HGResource.getString(context, "hg_platform_app_pay_cannot_split_text"), 12f, false);
        addButtons("hg_platform_confirm", null);
    }
}

package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The purchase terms, which the player agrees to before buying the game.
 */
public class HGSDKAppPayProtocolView extends AppPayCardView {

    public HGSDKAppPayProtocolView(Context context) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_app_pay_protocol_title"), 16f, true);
        addText(HGResource.getString(context, "hg_platform_app_pay_protocol_text"), 12f, false);
        addButtons("hg_platform_agree", "hg_platform_cancel");
    }
}

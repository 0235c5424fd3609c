package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The game and its price, with the button that buys it. Cancel closes the purchase.
 */
public class HGSDKAppPayView extends AppPayCardView {

    public HGSDKAppPayView(Context context, String title, String tips) {
        super(context);
        addText(title, 16f, true);
        addText(tips, 12f, false);
        addText(HGResource.getString(context, "hg_platform_app_pay_amount") + SDKConfig.getInstance().getAppAmount(), 14f, true);
        addButtons("hg_platform_app_pay_buy", "hg_platform_cancel", CLOSE);
    }
}

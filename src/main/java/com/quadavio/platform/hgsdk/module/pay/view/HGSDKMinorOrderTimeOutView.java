package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The split purchase ran out of time; OK starts it again.
 */
public class HGSDKMinorOrderTimeOutView extends AppPayCardView {

    public HGSDKMinorOrderTimeOutView(Context context) {
        super(context);
        addStatusIcon("hg_sdk_app_pay_status_failed");
        addText(HGResource.getString(context, "hg_platform_app_pay_minor_order_time_out"), 16f, true);
        addButtons("hg_platform_app_pay_order_refresh", "hg_platform_cancel");
    }
}

package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;

/**
 * Clicks on the buttons of a pay view.
 */
public interface HGSDKViewClickCallback {

    void onOk();

    void onCancel();

    void onClose();

    void onRefresh();

    void onPay(MinorAppOrder order);

}

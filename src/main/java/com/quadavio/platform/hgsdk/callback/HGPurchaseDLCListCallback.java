package com.quadavio.platform.hgsdk.callback;

import java.util.List;

/**
 * Delivers the purchased DLC products.
 */
public interface HGPurchaseDLCListCallback {

    void onHGSDKQueryResult(int code, List<String> productList, String msg);

}

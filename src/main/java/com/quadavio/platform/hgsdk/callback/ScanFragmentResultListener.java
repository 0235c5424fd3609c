package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.http.business.ScanLoginModel;

/**
 * The outcome of the scan page.
 */
public interface ScanFragmentResultListener {

    void onCancel(String reason);

    void onSuccess(ScanLoginModel model);

}

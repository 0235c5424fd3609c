package com.quadavio.platform.hgsdk.callback;

import android.os.Bundle;

/**
 * Delivers the result of an SDK page.
 */
public interface HGSDKFragmentResultCallback {

    void onFragmentResult(int code, Bundle data);

}

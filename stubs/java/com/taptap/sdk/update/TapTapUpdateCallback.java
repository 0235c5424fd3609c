/* Stand-in for the TapTap update SDK (not served by any registry): told when the user cancels. */
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}

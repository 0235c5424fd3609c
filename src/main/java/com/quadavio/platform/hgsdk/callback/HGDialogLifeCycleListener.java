package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * Lifecycle events of a tips dialog.
 */
public interface HGDialogLifeCycleListener {

    void onLifeCycle(SDKConst.DialogLifeCycleType type);

}

package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * A click on the back or close button of a top bar.
 */
public interface HGTopBarCallBack {

    void onClick(SDKConst.TopBarType type);

}

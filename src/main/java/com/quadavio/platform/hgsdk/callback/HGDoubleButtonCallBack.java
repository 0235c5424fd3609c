package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * A click on one of two buttons.
 */
public interface HGDoubleButtonCallBack {

    void onClick(SDKConst.ButtonType type);

}

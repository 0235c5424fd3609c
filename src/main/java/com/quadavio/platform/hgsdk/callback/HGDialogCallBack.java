package com.quadavio.platform.hgsdk.callback;

import android.app.Dialog;
import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * A button click in a dialog.
 */
public interface HGDialogCallBack {

    void onButtonClick(SDKConst.DialogCallBackType type, Dialog dialog);

}

package com.quadavio.platform.hgsdk.callback;

import android.app.DialogFragment;
import com.quadavio.platform.hgsdk.contants.SDKConst;

/**
 * A button click in a dialog page.
 */
public interface HGDialogFragmentCallBack {

    void onButtonClick(SDKConst.DialogCallBackType type, DialogFragment fragment);

}

package com.quadavio.platform.hgsdk.callback;

/**
 * A click on the confirm button of a dialog.
 */
public interface HGConfirmDialogCallBack {

    void onConfirm();

}

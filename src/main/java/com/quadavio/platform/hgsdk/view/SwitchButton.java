package com.quadavio.platform.hgsdk.view;

import android.content.Context;

/**
 * The SDK's switch: the switchbutton library's, under the SDK's name.
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public void setThumbMargin(int left, int top, int right, int bottom) {
        setThumbMargin((float) left, (float) top, (float) right, (float) bottom);
    }
}

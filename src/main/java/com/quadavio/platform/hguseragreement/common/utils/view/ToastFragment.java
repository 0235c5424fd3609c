package com.quadavio.platform.hguseragreement.common.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.quadavio.platform.hguseragreement.common.utils.Res;

/**
 * Short toast: the ToastLayoutView box over the screen for two seconds. Touches pass through to
 * the window below.
 */
public class ToastFragment extends Dialog {

    private static final long SHORT_DURATION_TIMEOUT = 2000;

    private final Context s_Context;
    private final String msg;

    public ToastFragment(Context context, String msg) {
        super(context, Res.style.CUSTOM_DIALOG_TIPS);
        s_Context = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ToastLayoutView(s_Context, msg));
        // -1 is MATCH_PARENT, so the box is centred on the whole screen.
        getWindow().setLayout(-1, -1);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHORT_DURATION_TIMEOUT);
    }
}

package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKMinorOrderTimeOut;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;

/**
 * The sub-orders of a minor's split purchase (SDKConfig.mMinorAppOrderList), each with its price
 * and a pay button until it is paid (status 1), and the time left to pay them
 * (SDKConfig.sEndTime, in seconds), counted down to the time-out callback. The left button
 * refreshes the orders' states, the right one closes.
 */
public class HGSDKAppSplitOrderView extends AppPayCardView {
    private HGSDKMinorOrderTimeOut mTimeOutCallback;
    private CountDownTimer mTimer;

    public HGSDKAppSplitOrderView(Context context) {
        super(context);
        addText(HGResource.getString(context, "hg_platform_app_pay_split_order_title"), 16f, true);
        final TextView timeLeft = addText("", 12f, false);
        for (final MinorAppOrder order : SDKConfig.mMinorAppOrderList) {
            boolean paid = order.getStatus() == 1;
            TextView item = addText(order.getName() + "  " + order.getAmount() / 100f + "  "
                    + HGResource.getString(context, paid ? "hg_platform_app_pay_minor_order_have_pay" : "hg_platform_app_pay_minor_order_to_pay"), 14f, false);
            if (!paid) {
                item.setOnClickListener(new NoDoubleClick() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (mClickCallback != null) {
                            mClickCallback.onPay(order);
                        }
                    }
                });
            }
        }
        addButtons("hg_platform_close", CLOSE, "hg_platform_app_pay_order_refresh", REFRESH);
        mTimer = new CountDownTimer(SDKConfig.sEndTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                timeLeft.setText(HGResource.getString(getContext(), "hg_platform_app_pay_time_left")
                        + String.format("%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                mTimer = null;
                if (mTimeOutCallback != null) {
                    mTimeOutCallback.onTimeOut();
                }
            }
        }.start();
    }

    public void setTimeOutCallback(HGSDKMinorOrderTimeOut timeOutCallback) {
        mTimeOutCallback = timeOutCallback;
    }

    /**
     * Stops the count-down; calling it again does nothing.
     */
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}

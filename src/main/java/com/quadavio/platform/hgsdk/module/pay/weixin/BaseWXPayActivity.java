/*
 * Receives the WeChat open SDK's callback intent and passes it to the IWXAPI held by
 * WeChatPayManager. When onResp fires, it records the response's errCode, broadcasts it inside
 * this app under WEI_PAY_RESULT_ACTION with the code in the WEI_PAY_RESULT_CODE_KEY extra, then
 * closes. When the API object is null, or the activity is being restored after its process was
 * killed, it finishes without broadcasting anything.
 */
package com.quadavio.platform.hgsdk.module.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/*
 * BaseWXPayActivity.java
 * Description:
 * 微信支付界面：
 * 结果会直接返回到此界面，通过接口实现类可以获得结果信息，并以广播通知支付结果
 */
public class BaseWXPayActivity extends Activity implements IWXAPIEventHandler {
    public final static String WEI_PAY_RESULT_ACTION = "wei_pay";
    public final static String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";

    /**
     * Starts as the unknown-error code; onResp overwrites it with the SDK's errCode before the
     * broadcast is built.
     */
    private int m_resultCode = WEI_PAY_RESULT_UNKNOWN_ERROR;
    // 成功
    public final static int WEI_PAY_RESULT_SUCCESS = 0;
    // 操作失败
    public final static int WEI_PAY_RESULT_FAILED = -1;
    // 用户取消
    public final static int WEI_PAY_RESULT_CANCEL = -2;
    // 不知名的错误
    public final static int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;

    private final static String TAG = "BaseWXPayActivity";

    private void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state that did not come from a configuration change means the activity is being
        // recreated, so it closes rather than handle the launch intent again.
        if (savedInstanceState != null && !isChangingConfigurations()) {
            log("finish by system kill");
            finish();
            return;
        }
        IWXAPI api = WeChatPayManager.getInstance().getWxApi();
        if (api != null) {
            // handleIntent parses the intent and calls back onReq or onResp on this handler.
            api.handleIntent(getIntent(), this);
        } else {
            finish();
            log("onCreate finish by iwxapi null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest callback.
        setIntent(intent);
        IWXAPI api = WeChatPayManager.getInstance().getWxApi();
        if (api != null) {
            // A false result means the SDK could not handle the intent, so the user is told
            // payment ended and the screen closes.
            if (api.handleIntent(intent, this) == false) {
                ToastManager.show(this, "支付结束");
                finish();
            }
        } else {
            finish();
            log("onNewIntent finish by iwxapi null");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * Description: 接受微信返回值
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // errCode is forwarded unchanged, so values other than the four constants above reach
        // receivers as they are.
        m_resultCode = baseResp.errCode;
        log("response code from weixin:" + m_resultCode);
        _NotifyPayResult();
        finish();
    }

    /*
     * Description: 主动发送广播通知支付结果
     */
    private void _NotifyPayResult() {
        try {
            Intent intent = new Intent();
            intent.putExtra(WEI_PAY_RESULT_CODE_KEY, m_resultCode);
            intent.setAction(WEI_PAY_RESULT_ACTION);

            String packetName = getPackageName();
            // Restricts delivery to receivers in this app's package; if the name were empty the
            // broadcast would go out without that restriction.
            if (!TextUtils.isEmpty(packetName)) {
                intent.setPackage(packetName);
            }

            sendBroadcast(intent);

        } catch (Throwable ex) {
            error("_NotifyPayResult", ex);
        }
    }
}

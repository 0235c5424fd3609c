/*
 * Shows Alipay's web cashier in a full dialog with a close icon over it. The order data comes from
 * the AlipayManager singleton, which also supplies the Handler that receives the result. Both the
 * return-url match and the close icon call report, which sends at most one message and then
 * dismisses the dialog.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.module.pay.AlipayManager;
import com.quadavio.platform.hgsdk.utils.WidgetUtils;

/**
 * Alipay's web cashier, for when the Alipay app is missing: it opens the order's qs (a cashier
 * url, or the gateway's query string). Reaching the order's returnUrl reports what 0 to the pay
 * handler; closing the page asks the pay page to have the player judge whether they paid (what 2).
 */
public class HGSDKPagePayFragment extends BaseFragment {
    private static final String GATEWAY = "https://openapi.alipay.com/gateway.do?";
    /**
     * Set by the first report so that a later return-url match or close tap sends nothing more.
     */
    private boolean reported;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final AlipayManager.AliPayData data = AlipayManager.getInstance().getAliPayData();
        RelativeLayout root = WidgetUtils.createDialogRootView(getActivity(), getDialog(), true);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null returnUrl means no url is ever intercepted. The match is by prefix, so a
                // return url with extra query parameters still counts, and returning true stops
                // the WebView from loading it.
                if (data.getReturnUrl() != null && url.startsWith(data.getReturnUrl())) {
                    report(0);
                    return true;
                }
                return false;
            }
        });
        String qs = data.getQs();
        // A qs starting with http, which includes https, is loaded as is. Anything else, such as a
        // bare query string, is appended to the gateway address.
        webView.loadUrl(qs.startsWith("http") ? qs : GATEWAY + qs);
        root.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView close = new ImageView(getActivity());
        close.setBackgroundResource(getDrawableId("hg_sdk_icon_close"));
        close.setOnClickListener(v -> report(2));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dp(56), dp(56));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.setMargins(0, dp(40), dp(40), 0);
        root.addView(close, closeParams);
        return root;
    }

    /**
     * Only the first call does anything. The dialog is dismissed even when no handler is
     * registered, in which case no message is sent.
     */
    private void report(int what) {
        if (reported) {
            return;
        }
        reported = true;
        Handler handler = AlipayManager.getInstance().getPayResultHandler();
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            handler.sendMessage(message);
        }
        dismissAllowingStateLoss();
    }
}

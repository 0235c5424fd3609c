/*
 * Opens the customer-service page through the CustomerServiceSDK singleton and plays the page's
 * side through the WebView's JavaScript bridge, under Robolectric. Before each test, a game
 * activity is started with its started intents cleared, the web-view core is initialised, the
 * module state is set back to none, and a callback is registered that appends each reported code
 * to a list. Each test then checks the exact sequence of codes the module reported.
 */
package com.quadavio.customerservice.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quadavio.customerservice.cn.config.GlobalConfigManager;
import com.quadavio.customerservice.cn.core.SDKState;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.miniwebview.PortraitMiniWebViewActivity;
import com.u8.sdk.U8UnityContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceSDKTest {

    /**
     * The same singleton serves every test in the process; only its state is reset before each
     * one.
     */
    private final CustomerServiceSDK sdk = CustomerServiceSDK.INSTANCE;
    private final List<Integer> codes = new ArrayList<>();
    private U8UnityContext game;

    @Before
    public void startGameAndWebViewCore() throws Exception {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        shadowOf(game).clearNextStartedActivities(); // the consent page of the first start
        WebViewSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn"), null);
        WebViewSdk.setContext(game);
        WebViewSdk.initSync();
        SDKState.INSTANCE.setState(SDKState.STATE_NONE);
        sdk.registerCustomerServiceCallback(codes::add);
    }

    @Test
    public void theCustomerServicePageOpensWithTheGamesParamsAnswersThePageAndReportsTheClose() throws Exception {
        sdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("channel", 1), null);
        sdk.setContext(game);
        assertEquals(0, sdk.initSync());
        sdk.setLanguage("zh-cn");
        sdk.setServerId("s1");
        // The token holds a space and an ampersand, so the asserted url shows them form-encoded as
        // a plus and %26.
        sdk.setU8Token("a b&c");
        sdk.openCustomerService(game);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PortraitMiniWebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = "https://cs.company.example/?lang=zh-cn&u8token=a+b%26c&serverId=s1";
        // The intent the module started is used to build the real page activity, whose WebView
        // then loads the url.
        ActivityController<PortraitMiniWebViewActivity> controller = Robolectric.buildActivity(PortraitMiniWebViewActivity.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Puts the url into the WebView's history, as a real load would.
        shadowOf(webView).pushEntryToHistory(url);

        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView).getJavascriptInterface("__JSBridge__");
        // getUnreadMessage answers through the named callback, while openIM has no callback and
        // starts a VIEW intent for its url from the application.
        bridge.callNative("getUnreadMessage", "{}", "onUnread");
        bridge.callNative("openIM", "{\"url\":\"https://im.company.example/chat\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onUnread('{\\\"count\\\":0}')", shadowOf(webView).getLastEvaluatedJavascript());
        Intent im = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, im.getAction());
        assertEquals(Uri.parse("https://im.company.example/chat"), im.getData());

        // Closing and destroying the page reports code 0 once; initSync afterwards returns 3
        // rather than the 0 of the first init.
        controller.get().findViewById(R.id.rl_close).performClick();
        controller.pause().stop().destroy();
        assertEquals(List.of(0), codes);
        assertEquals(3, sdk.initSync());
    }

    @Test
    public void openingReportsNotInitANullContextAndAFailedOpen() {
        // Before init an open reports 2, a null activity reports -1, and with the web-view core
        // marked not initialised it reports 4, in that order.
        sdk.openCustomerService(game);
        sdk.openCustomerService(null);
        sdk.setContext(game);
        sdk.initSync();
        WebViewSdk.isInit = false;
        sdk.openCustomerService(game);
        // Set back at once, because the static flag would otherwise stay false for later tests.
        WebViewSdk.isInit = true;
        assertEquals(List.of(2, -1, 4), codes);
    }

    @Test
    public void openingWithoutTheConfigAssetReportsTheConfigError() {
        // a new process whose assets hold no config
        GlobalConfigManager.INSTANCE.setLocalConfig(null);
        // The wrapper returns itself as application context and exposes only the system assets, so
        // the config cannot be found. Init still returns 0, and the missing config shows only at
        // open, as code 4.
        sdk.setContext(new ContextWrapper(game) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        });
        assertEquals(0, sdk.initSync());
        sdk.openCustomerService(game);
        assertEquals(List.of(4), codes);
    }
}

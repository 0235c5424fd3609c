/*
 * Tests MiniWebView as the game uses it. open, or openForUnity with a JSON options string and a
 * string callback, starts one of the orientation-specific MiniWebViewActivity subclasses. The test
 * builds that activity from the recorded intent and drives it by calling the WebView client and
 * the JS bridge directly. Results arrive as listener events or as JSON strings, both collected in
 * events. MiniWebView keeps static open state, and an open is refused while another is opening, so
 * each test destroys its activity through the controller before it ends.
 */
package com.quadavio.webviewcore.miniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewAccountHelper;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniWebViewTest {

    private static final String URL = "https://cs.company.example/help";
    private U8UnityContext game;
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each listener callback into a string, so a whole sequence of events can be compared as
     * one list.
     */
    private final MiniWebViewEventListener listener = new MiniWebViewEventListener() {
        @Override public void onOpenFailed(String reason) { events.add("openFailed " + reason); }
        @Override public void onLoadSuccess() { events.add("loaded"); }
        @Override public void onLoadFailed(MiniWebViewLoadFailedDetail detail) { events.add("loadFailed " + detail.errorCode); }
        @Override public void onClose() { events.add("close"); }
    };

    @Before
    public void startGameAndCore() throws Exception {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        shadowOf(game).clearNextStartedActivities(); // the consent page of the first start
        WebViewSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn"), null);
        WebViewSdk.setContext(game);
        // Every test needs an initialised core; the refusal test clears isInit only around its
        // first call.
        assertEquals(0, WebViewSdk.initSync());
    }

    @Test
    public void theGameOpensAPageWithItsTitleBarThemeAndTokenCookieAndHearsTheClose() {
        WebViewAccountHelper.setAccountToken("token-42");
        // The options pick the page: orientation 1 gives the portrait activity, theme_mode 1 the
        // dark title-bar colour, and title_bar true shows the bar.
        MiniWebView.openForUnity(URL, "{\"orientation\":1,\"theme_mode\":1,\"title_bar\":true}", events::add);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PortraitMiniWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent. Building the activity from it runs its setup with
        // the intent's extras.
        ActivityController<PortraitMiniWebViewActivity> controller =
                Robolectric.buildActivity(PortraitMiniWebViewActivity.class, intent).setup();
        MiniWebViewActivity page = controller.get();
        WebView webView = webView(page);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // A token set before opening appears as the u8_token cookie for the company.example
        // domain.
        assertTrue(CookieManager.getInstance().getCookie("https://company.example").contains("u8_token=token-42"));
        assertEquals(page.getColor(com.quadavio.webview.skin.R.color.mini_web_title_bar_color_dark),
                ((ColorDrawable) page.findViewById(R.id.web_view_ng_bar).getBackground()).getColor());
        // The loading view stays visible until the page reports it has finished.
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_loading).getVisibility());

        // Calling the client's onPageFinished stands in for the page finishing: loading hides and
        // the container shows.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, page.findViewById(R.id.web_loading).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_container).getVisibility());

        // The close button finishes the activity. The callback is only checked after destroy and a
        // looper idle, by which point it has arrived.
        page.findViewById(R.id.rl_close).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MiniWebView.isOpen);
        assertEquals(List.of("{\"code\":0}"), events);
    }

    @Test
    public void aLoadFailureShowsTheErrorPageAndRefreshLoadsAgain() {
        // Orientation 2 selects the sensor activity; the fourth argument is left null.
        MiniWebView.open(game, URL, new WebViewConfig.MiniWebViewConfigBuilder().setOrientation(2).build(), null, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SensorMiniWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SensorMiniWebViewActivity> controller = Robolectric.buildActivity(SensorMiniWebViewActivity.class, intent).setup();
        MiniWebViewActivity page = controller.get();
        WebView webView = webView(page);

        // The request reports isForMainFrame, so the HTTP 500 counts as a failure of the page
        // itself, and the listener gets its code.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, mainFrame(URL),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", Collections.emptyMap(), null));
        assertEquals(List.of("loadFailed 500"), events);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mini_web_net_other_error_ll).getVisibility());
        // The error text includes the HTTP code, here 500.
        assertTrue(((TextView) page.findViewById(R.id.mini_web_net_other_error_text)).getText().toString().contains("500"));

        // Refresh hides the error panel and shows loading again while the page reloads.
        page.findViewById(R.id.rl_refresh).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_loading).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mini_web_net_other_error_ll).getVisibility());

        // Closing from outside finishes the page once the looper idles, and the close event
        // follows the earlier loadFailed.
        MiniWebView.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("loadFailed 500", "close"), events);
    }

    @Test
    public void openIsRefusedBeforeInitAndWhileOpenAndALandscapePageLoadsOnlyInLandscape() {
        // isInit is cleared only for this call and then restored, so the setup's init still holds
        // for the rest of the test.
        WebViewSdk.isInit = false;
        MiniWebView.openForUnity(URL, "{}", events::add);
        WebViewSdk.isInit = true;
        assertEquals(List.of("{\"code\":1,\"msg\":\"webview core not init\"}"), events);
        events.clear();

        MiniWebView.open(game, URL, new WebViewConfig.MiniWebViewConfigBuilder().setOrientation(0).build(), null, listener);
        // The second open, with a null config, is refused through onOpenFailed while the first is
        // still opening, so only one intent is queued.
        MiniWebView.open(game, URL, null, null, listener);
        assertEquals(List.of("openFailed MiniWebView is opening"), events);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Orientation 0 selects the landscape activity.
        assertEquals(LandscapeMiniWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LandscapeMiniWebViewActivity> controller = Robolectric.buildActivity(LandscapeMiniWebViewActivity.class, intent).setup();
        // Built under portrait qualifiers, the landscape page has not loaded its URL yet.
        assertNull(shadowOf(webView(controller.get())).getLastLoadedUrl());

        // Switching the qualifiers to land and delivering the configuration change is what makes
        // the page load.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(URL, shadowOf(webView(controller.get())).getLastLoadedUrl());
        controller.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("port");
    }

    @Test
    public void theBridgeRunsPageCallsOnlyForWhitelistedPages() {
        MiniWebView.open(game, URL, new WebViewConfig.MiniWebViewConfigBuilder().setOrientation(2).build(), null, listener);
        ActivityController<SensorMiniWebViewActivity> controller =
                Robolectric.buildActivity(SensorMiniWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebView webView = webView(controller.get());
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView).getJavascriptInterface("__JSBridge__");

        // The bridge checks the page currently in history. The help page passes, so
        // openExternalBrowser starts a VIEW intent on the application.
        shadowOf(webView).pushEntryToHistory(URL);
        bridge.callNative("openExternalBrowser", "{\"url\":\"https://news.company.example/1\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://news.company.example/1"), browser.getData());

        // Once the current entry is on another domain, the same call starts nothing.
        shadowOf(webView).pushEntryToHistory("https://elsewhere.example/page");
        bridge.callNative("openExternalBrowser", "{\"url\":\"https://news.company.example/2\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    private static WebView webView(Activity page) {
        // The container holds the WebView as its first child.
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
    }

    /**
     * A minimal main-frame GET request with no headers and no redirect or gesture, which
     * WebViewAppTest also uses.
     */
    public static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

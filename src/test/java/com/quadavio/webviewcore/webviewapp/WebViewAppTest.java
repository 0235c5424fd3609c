/*
 * Tests WebViewApp, which shows itself as a fragment tagged WebViewApp on the game activity. Tests
 * commit the fragment by idling the main looper, reach its WebView through the private mWebView
 * engine field, and call the JS bridge as page script would. Listener callbacks are appended as
 * strings, so the order of events can be asserted. The web app also relies on the local
 * WebviewHttpServer, whose static port is nonzero once the server has started.
 */
package com.quadavio.webviewcore.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.miniwebview.MiniWebViewTest;
import com.u8.sdk.U8UnityContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewAppTest {

    private static final String URL = "https://notice.company.example/index.html";
    private U8UnityContext game;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes a string; a load error records the exit code followed by the HTTP
     * code.
     */
    private final WebViewAppEventListener listener = new WebViewAppEventListener() {
        @Override public void onOpen() { events.add("open"); }
        @Override public void onOpenFailed() { events.add("openFailed"); }
        @Override public void onViewCreated() { events.add("viewCreated"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onPageLoadError(WebViewAppExitDetail detail) { events.add(detail.exitCode + " " + detail.errorCode); }
        @Override public void onPageLoadFinished() { events.add("loadFinished"); }
        @Override public void onSchemeJump(String url) { events.add("jump " + url); }
    };

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
    }

    @Test
    public void theWebAppShowsItsLoadingAnimationAndAnswersThePagesBridgeCalls() throws Exception {
        // show posts its work, so open and viewCreated are only seen after the looper idles.
        new WebViewApp(URL, WebViewConfig.getWebViewAppConfig(), listener).show(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("open", "viewCreated"), events);
        WebViewAppFragment fragment = (WebViewAppFragment) game.getFragmentManager().findFragmentByTag("WebViewApp");
        View root = fragment.getView();
        assertTrue(root.isShown());
        // The loading animation is the first child of the animation content container until the
        // page is ready.
        assertTrue(((ViewGroup) root.findViewById(R.id.webview_app_animation_content)).getChildAt(0) instanceof LoadingAnimationView);
        WebView webView = webView(fragment);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView).getJavascriptInterface("__JSBridge__");

        // The server starts on its own thread. The test waits up to 5 seconds for a port;
        // otherwise getResServerPort could answer with 0.
        long end = System.currentTimeMillis() + 5000;
        while (WebviewHttpServer.port == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        bridge.callNative("getResServerPort", "{}", "onPort");
        shadowOf(Looper.getMainLooper()).idle();
        // The port goes back as a javascript call to onPort, carrying escaped JSON.
        assertEquals("javascript:onPort('{\\\"port\\\":" + WebviewHttpServer.port + "}')", shadowOf(webView).getLastEvaluatedJavascript());
        HttpURLConnection local = (HttpURLConnection) new URL("http://127.0.0.1:" + WebviewHttpServer.port + "/").openConnection(Proxy.NO_PROXY);
        try (InputStream in = local.getInputStream()) {
            assertEquals("Welcome to local server", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        bridge.callNative("ready", "{}", "");
        // After ready and a 500 ms idle, the WebView has moved into webview_app_layout and the
        // animation background is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(root.findViewById(R.id.webview_app_layout), webView.getParent());
        assertEquals(View.GONE, root.findViewById(R.id.webview_app_animation_bg).getVisibility());
        bridge.callNative("close", "{}", "");
        shadowOf(Looper.getMainLooper()).idle();
        // loadFinished comes from ready and close from the bridge's close, after the two events
        // from show.
        assertEquals(List.of("open", "viewCreated", "loadFinished", "close"), events);
    }

    @Test
    public void aPageErrorClosesTheWebAppWithItsCodeAndNoActivityFailsTheOpen() throws Exception {
        // A null config is accepted for the web app.
        new WebViewApp(URL, null, listener).show(game);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webView((WebViewAppFragment) game.getFragmentManager().findFragmentByTag("WebViewApp"));
        // A main-frame 503 closes the web app, and the listener gets ExitCode.ERROR with 503.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, MiniWebViewTest.mainFrame(URL),
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Collections.emptyMap(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("open", "viewCreated", ExitCode.ERROR + " 503"), events);

        events.clear();
        // Without an activity, show fails at once with openFailed, with no looper idle needed.
        new WebViewApp(URL, null, listener).show(null);
        assertEquals(List.of("openFailed"), events);
        // The failed open leaves the local server's port set.
        assertNotEquals(0, WebviewHttpServer.port);
    }

    private static WebView webView(WebViewAppFragment fragment) throws Exception {
        // The engine field is private, so it is read by reflection.
        Field engine = WebViewAppFragment.class.getDeclaredField("mWebView");
        engine.setAccessible(true);
        return ((WebViewEngine) engine.get(fragment)).getWebView();
    }
}

/*
 * Drives WebPortalSdk the way the game does in a fresh process: global config, context, language
 * and token, then initSync. It runs against local servers that are started once per class from a
 * shared Services object, which tests change to post news or mark it seen. Answers come back
 * through callbacks that append JSON strings to results, and the tests poll for them with
 * NotificationSDKTest.await. The portal test opens the page as a fragment, reaches its WebView by
 * reflection and calls it through the JS bridge. After each call it advances the main looper so
 * that posted work runs.
 */
package com.quadavio.webportal;

import static com.quadavio.push.NotificationSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.quadavio.push.NotificationSDKTest;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.webviewapp.WebViewAppFragment;
import com.u8.sdk.U8UnityContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WebPortalSdkTest {

    /**
     * Shared by every test in the class; it holds the server-side state that the tests change
     * between queries.
     */
    private static Services services;
    private static StandIn standIn;
    private U8UnityContext game;
    /**
     * A copy-on-write list, because callbacks may append from other threads while the test thread
     * polls its size.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        standIn = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        standIn.close();
    }

    /** The game starts the portal as it does in a new process. */
    @Before
    public void start() throws Exception {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // The static flag outlives each test. Clearing it makes initSync run the full init again
        // with the config set below.
        WebPortalSdk.hasInit = false;
        WebPortalSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("channel", 1).put("subChannel", "1"), null);
        WebPortalSdk.setContext(game);
        WebPortalSdk.getInstance().setLanguage("zh-cn");
        WebPortalSdk.getInstance().setToken("player-1");
        // 0 means success; the config test shows that a missing channel gives -1.
        assertEquals(0, WebPortalSdk.initSync());
    }

    @After
    public void close() throws InterruptedException {
        // Closes any portal left open, so the next test's openWebPortal starts from nothing.
        WebPortalSdk.closeWebPortal();
        NotificationSDKTest.drain();
    }

    private String redDot() throws InterruptedException {
        // The size is taken before the query, so the answer is the first entry added after it. For
        // example, with two earlier results, the answer is read and removed at index 2, which
        // leaves the list as it was.
        int answers = results.size();
        WebPortalSdk.queryRedDotState("portal", results::add);
        await(() -> results.size() > answers);
        return results.remove(answers);
    }

    @Test
    public void aConfigWithoutChannelFailsInit() throws Exception {
        // With hasInit cleared, initSync reads the config again. Without channel it returns -1.
        // The next call succeeds once channel is back, so a failed init does not block a later
        // one.
        WebPortalSdk.hasInit = false;
        WebPortalSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("subChannel", "1"), null);
        assertEquals(-1, WebPortalSdk.initSync());
        WebPortalSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("channel", 1).put("subChannel", "1"), null);
        assertEquals(0, WebPortalSdk.initSync());
    }

    @Test
    public void thePortalShowsItsRedDotOpensItsPageAndSharesForIt() throws Exception {
        assertEquals("{\"status\":0,\"audioEnable\":true,\"hasRedDot\":true}", WebPortalSdk.getMetadata("portal"));
        // A news post in zh-cn, the language set in start, turns the red dot on. Marking it seen
        // for player-1, the token from start, turns it off.
        services.portal.post("zh-cn");
        assertEquals("{\"status\":0,\"redDot\":true}", redDot());
        services.portal.seen("player-1");
        assertEquals("{\"status\":0,\"redDot\":false}", redDot());

        WebPortalSdk.registerSchemeJumpListener(results::add);
        WebPortalSdk.openWebPortal(game, "portal", "{\"page\":\"news\"}", results::add);
        // Idling commits the fragment transaction, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewAppFragment fragment = (WebViewAppFragment) game.getFragmentManager().findFragmentByTag("WebViewApp");
        WebView page = ((WebViewEngine) ReflectionHelpers.getField(fragment, "mWebView")).getWebView();
        // The loaded URL carries channel and subChannel from the config, the platform, the
        // language and the u8_token from start.
        assertEquals("https://portal.company.example/news/index.html?channel=1&subChannel=1&platform=Android&lang=zh-cn&u8_token=player-1",
                shadowOf(page).getLastLoadedUrl());
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(page).getJavascriptInterface("__JSBridge__");
        bridge.callNative("ready", "{}", "");
        // The 500 ms idle lets delayed work scheduled after ready run before the next bridge call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        bridge.callNative("openGameScheme", "{\"url\":\"endfield://base\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The scheme listener gets the URL wrapped in JSON, with slashes escaped the way
        // JSONObject writes them.
        assertEquals(List.of("{\"url\":\"endfield:\\/\\/base\"}"), results);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 32 by 32 PNG is encoded and sent as a data URI image, so the share has a real picture
        // to pass on.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bridge.callNative("share", new JSONObject().put("channel", 0).put("title", "Endfield").put("content", "My base")
                .put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .put("customData", "{\"from\":\"portal\"}").toString(), "onShared");
        // The result goes back to the page as a javascript call to the callback named in the third
        // argument; here status 0 means shared.
        await(() -> "javascript:onShared('{\\\"status\\\":0,\\\"errorCode\\\":0}')".equals(shadowOf(page).getLastEvaluatedJavascript()));
        // a failed share keeps its status apart from the channel's own error code
        bridge.callNative("share", new JSONObject().put("channel", 1).put("title", "Endfield").put("content", "My base")
                .put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).toString(), "onFailed");
        await(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:onFailed"));
        // Channel 1 fails with status 6, while errorCode, the channel's own code, stays 0.
        assertEquals("javascript:onFailed('{\\\"status\\\":6,\\\"errorCode\\\":0}')", shadowOf(page).getLastEvaluatedJavascript());
        bridge.callNative("close", "{}", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Closing from the page answers the openWebPortal callback last, with code 0.
        assertEquals("{\"code\":0}", results.get(results.size() - 1));
    }

    @Test
    public void beforeInitAndForUnknownTargetsTheGameIsAnsweredWithTheirCodes() throws Exception {
        // a new process has read no config yet
        WebPortalSdk.hasInit = false;
        // Clearing the static config as well as hasInit makes the SDK look like a process that has
        // read no config yet.
        ReflectionHelpers.setStaticField(WebPortalConfigManager.class, "config", null);
        WebPortalSdk.queryRedDotState("portal", null);
        // Before init every query answers status 1000. The call with a null callback only shows
        // that a missing callback does not throw.
        assertEquals("{\"status\":1000,\"redDot\":false}", redDot());
        assertEquals("{\"status\":1000,\"audioEnable\":false,\"hasRedDot\":false}", WebPortalSdk.getMetadata("portal"));
        WebPortalSdk.openWebPortal(game, "portal", "{}", results::add);
        // The calls refused before init leave nothing behind, so initSync still succeeds.
        assertEquals(0, WebPortalSdk.initSync());

        WebPortalSdk.openWebPortal(game, "shop", "{}", results::add);
        // The open before init answers errorCode 1. The open of the unknown target shop after init
        // answers errorCode 0. Both use code 1.
        assertEquals(List.of("{\"code\":1,\"errorCode\":1}", "{\"code\":1,\"errorCode\":0}"), results);
        // An unknown target gets status 1002 from both metadata and red-dot queries.
        assertEquals("{\"status\":1002,\"audioEnable\":false,\"hasRedDot\":false}", WebPortalSdk.getMetadata("shop"));
        WebPortalSdk.queryRedDotState("shop", results::add);
        // Read without await, at index 2 after the two open answers, because this answer is
        // already in the list when the call returns.
        assertEquals("{\"status\":1002,\"redDot\":false}", results.get(2));
    }
}

/*
 * Runs the bulletin module inside a game activity under Robolectric, against servers started once
 * per class, and plays a loaded bulletin page through the JavaScript bridge it registers. start
 * puts the module back into a just-launched state and initialises it. open shows the page fragment
 * and signals ready. call invokes a bridge method and reads the javascript the module evaluates in
 * answer. Bulletin events and open results go into lists whose exact order the tests assert, and
 * after each test the bulletin is closed and the push link drained.
 */
package com.quadavio.bulletin;

import static com.quadavio.push.NotificationSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.webkit.WebView;

import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.repo.BulletinDiskLruCache;
import com.quadavio.nativebridge.HGNativeCallback;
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

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PushServer;
import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BulletinSdkTest {

    private static Services services;
    private static StandIn standIn;
    private U8UnityContext game;
    /**
     * Filled by the listener registered in start; the copy-on-write list lets the asserts read it
     * while the listener appends.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        standIn = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        standIn.close();
        NotificationSDKTest.drain();
    }

    /** The game starts the bulletin as it does in a new process, in the language given. */
    private void start(String language) throws Exception {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // hasInit is cleared so initSync runs its whole setup again, as in a new process; 0 is the
        // result expected when config and context are in place.
        BulletinSdk.hasInit = false;
        BulletinSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("channel", 1).put("subChannel", "1"), null);
        BulletinSdk.setContext(game);
        BulletinSdk.registerBulletinEventListener(events::add);
        BulletinSdk.getInstance().setLanguage(language);
        assertEquals(0, BulletinSdk.initSync());
    }

    @After
    public void close() throws InterruptedException {
        BulletinSdk.closeBulletin();
        NotificationSDKTest.drain();
    }

    /**
     * The red-dot state for the notice target, in the form getRedDotState returns it.
     */
    private static String state(boolean redDot, boolean popup) {
        return "{\"target\":\"notice\",\"showRedDot\":" + redDot + ",\"showPopup\":" + popup + "}";
    }

    /**
     * The listener event with code 0 that wraps a state.
     */
    private static String redDot(boolean redDot, boolean popup) {
        return "{\"eventCode\":0,\"data\":" + state(redDot, popup) + "}";
    }

    private WebView page() {
        // The page lives in the fragment tagged WebViewApp; its private mWebView field is read by
        // reflection to reach the WebView the bridge is attached to.
        WebViewAppFragment fragment = (WebViewAppFragment) game.getFragmentManager().findFragmentByTag("WebViewApp");
        return ((WebViewEngine) ReflectionHelpers.getField(fragment, "mWebView")).getWebView();
    }

    /** The bulletin opens and its page tells it that it is ready, as a loaded page does. */
    private void open(HGNativeCallback callback) {
        BulletinSdk.openBulletin(game, "notice", callback);
        // openBulletin posts its work, so the looper must run before the fragment and its WebView
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        ((WebViewJsBridge) shadowOf(page()).getJavascriptInterface("__JSBridge__")).callNative("ready", "{}", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The page calls the bridge and waits for the answer in its callback, if any (a second at most). */
    private String call(String method, String data) throws InterruptedException {
        WebView page = page();
        // The last evaluated javascript is the only sign of an answer, so its value before the
        // call is kept to tell a new answer from an old one.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        ((WebViewJsBridge) shadowOf(page).getJavascriptInterface("__JSBridge__")).callNative(method, data, "onAnswer");
        // Up to 20 rounds of 50 ms, about one second. Each round sleeps so background work can
        // finish and idles so its posted answer is evaluated, and the loop stops as soon as the
        // script changes.
        for (int i = 0; i < 20 && Objects.equals(before, shadowOf(page).getLastEvaluatedJavascript()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String after = shadowOf(page).getLastEvaluatedJavascript();
        // null means no new answer; an answer identical to the previous one also reads as null.
        return Objects.equals(before, after) ? null : after;
    }

    @Test
    public void aPushedBulletinLightsTheRedDotAndReadingItOnThePageClearsIt() throws Exception {
        start("zh-cn");
        // The link must list the endfield/Bulletin_1 topic before the push is sent.
        await(() -> {
            PushServer.Session link = NotificationSDKTest.link(services);
            return link != null && link.subscriptions.containsKey("endfield/Bulletin_1");
        });
        // n1 is published with both red dot and popup, then its id is pushed; the event must
        // arrive before the state is read.
        services.bulletin.publish("endfield", 1, "zh-cn", "n1", true, true);
        services.push.push("endfield", "Bulletin_1", "n1");
        await(() -> events.contains(redDot(true, true)));
        assertEquals(state(true, true), BulletinSdk.getRedDotState("notice"));

        BulletinSdk.getInstance().setToken("token-1");
        open(results::add);
        // The page url carries channel, sub channel, platform, language and the token set just
        // before.
        assertEquals("https://bulletin.company.example/notice/index.html?channel=1&subChannel=1&platform=Android&lang=zh-cn&u8_token=token-1",
                shadowOf(page()).getLastLoadedUrl());
        // a sync without its time is refused whole: the online list it would have replaced stays
        assertEquals(null, call("syncInfo", "{\"key\":\"endfield_1_zh-cn\",\"popupVersion\":1,\"onlineList\":[]}"));
        // Reading a notice the module does not hold leaves both flags on.
        call("readBulletin", "{\"cid\":\"other\",\"version\":1}");
        assertEquals(state(true, true), BulletinSdk.getRedDotState("notice"));

        String online = "{\"key\":\"endfield_1_zh-cn\",\"popupVersion\":1,\"updatedAt\":0,"
                + "\"onlineList\":[{\"cid\":\"n1\",\"version\":1,\"needRedDot\":true,\"needPopup\":true}]}";
        // An accepted sync answers with the read list, still empty, and sends an event that keeps
        // the red dot but drops the popup.
        assertEquals("javascript:onAnswer('{\\\"list\\\":[]}')", call("syncInfo", online));
        assertTrue(events.contains(redDot(true, false)));
        // Reading n1 turns the red dot off too, and the next sync lists n1 as read.
        call("readBulletin", "{\"cid\":\"n1\",\"version\":1,\"needRedDot\":true,\"needPopup\":true}");
        assertEquals(redDot(false, false), events.get(events.size() - 1));
        assertEquals("javascript:onAnswer('{\\\"list\\\":[\\\"n1\\\"]}')", call("syncInfo", online));

        call("openGameScheme", "{\"url\":\"endfield://shop\"}");
        // The game-scheme call reaches the game as event code 1 with the url, its slashes escaped
        // by the JSON writer.
        assertTrue(events.contains("{\"eventCode\":1,\"data\":{\"url\":\"endfield:\\/\\/shop\"}}"));
        call("close", "{}");
        // Closing from the page gives the open callback a single code 0.
        assertEquals(List.of("{\"code\":0}"), results);
    }

    @Test
    public void theReadStateOutlivesTheProcess() throws Exception {
        start("en-us");
        services.bulletin.publish("endfield", 1, "en-us", "e1", true, false);
        // No push here: the request alone fetches the published e1 and lights the red dot.
        BulletinSdk.requestPopupAndRedDot("notice");
        await(() -> BulletinSdk.getRedDotState("notice").contains("\"showRedDot\":true"));
        open(results::add);
        call("readBulletin", "{\"cid\":\"e1\",\"version\":1,\"needRedDot\":true}");
        assertTrue(BulletinSdk.getRedDotState("notice").contains("\"showRedDot\":false"));
        BulletinSdk.closeBulletin();

        // A second start, as in a new process, still finds e1 read in BulletinCacheManager and in
        // the disk cache folder named 1 under the cache dir.
        start("en-us");
        assertTrue(BulletinCacheManager.getInstance().get(1, "e1").isRead);
        File disk = new File(game.getCacheDir(), BulletinCacheManager.DISK_CACHE_DIR + "/1");
        assertTrue(new BulletinDiskLruCache(disk, 1, 1024 * 150).getIgnoreLru("e1").isRead);
        // a cache that cannot open (its folder is a file) holds nothing
        assertEquals(0, new BulletinDiskLruCache(new File(disk, "journal"), 1, 1024 * 150).size());
    }

    @Test
    public void aBulletinOpenedRightAfterClosingOneStaysTheOpenOne() throws Exception {
        start("zh-cn");
        open(results::add);
        // The close does not report at once; the first page's code 0 arrives only when the looper
        // runs after the second open.
        BulletinSdk.closeBulletin();
        BulletinSdk.openBulletin(game, "notice", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // the first page reports its close only now; the second is still open, so a third is refused
        BulletinSdk.openBulletin(game, "notice", results::add);
        // The second open has reported nothing yet, and the third is refused with errorCode 1.
        assertEquals(List.of("{\"code\":0}", "{\"code\":1,\"errorCode\":1}"), results);
    }

    @Test
    public void refusedOpensAndInitsAnswerTheGame() throws Exception {
        start("zh-cn");
        // With hasInit cleared, the red-dot state reads both flags off.
        BulletinSdk.hasInit = false;
        BulletinSdk.openBulletin(game, "notice", results::add);
        assertEquals(state(false, false), BulletinSdk.getRedDotState("notice"));
        // A null environment makes initSync return -1.
        BulletinSdk.setupGlobalConfig(null, new JSONObject().put("region", "cn"), null);
        assertEquals(-1, BulletinSdk.initSync());
        // a new process whose assets hold no config
        ReflectionHelpers.setStaticField(BulletinConfigManager.class, "config", null);
        BulletinSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn").put("channel", 1), null);
        // getApplicationContext returns the wrapper itself, so init can only reach the system
        // assets, which lack the bulletin config; init returns -1.
        BulletinSdk.setContext(new ContextWrapper(game) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return Resources.getSystem().getAssets(); }
        });
        assertEquals(-1, BulletinSdk.initSync());
        BulletinSdk.setContext(game);
        // With the game context back, the config loads again and init returns 0.
        assertEquals(0, BulletinSdk.initSync());

        BulletinSdk.openBulletin(game, "news", results::add);
        BulletinSdk.openBulletin(game, "notice", results::add);
        BulletinSdk.openBulletin(game, "notice", results::add);
        assertEquals(List.of("{\"code\":1,\"errorCode\":1}", "{\"code\":1,\"errorCode\":0}", "{\"code\":1,\"errorCode\":1}"), results);
    }
}

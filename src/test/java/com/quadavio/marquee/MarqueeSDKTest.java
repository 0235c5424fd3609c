/*
 * Robolectric tests of the marquee SDK on top of the push SDK, against a push server started by
 * StandIn. They read the subscriptions that server holds for the newest client socket. Every test
 * re-inits NotificationSDK, resets MarqueeSDKState.sState to 0 so the MarqueeSDK singleton's init
 * succeeds again, and checks that a second init is refused with -201. The callback appends
 * type:content strings to received. Tests use NotificationSDKTest.await to wait both for
 * server-side filters and for delivered notices. NotificationSDKTest.drain runs after each test
 * and around the server start and stop, so links from other classes are seen closing first.
 */
package com.quadavio.marquee;

import static com.quadavio.push.NotificationSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;
import com.quadavio.marquee.config.MarqueeSDKState;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.NotificationSDKTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PushServer;
import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MarqueeSDKTest {

    private static Services services;
    private static StandIn standIn;
    /**
     * A copy-on-write list, so reads from await on the test thread see additions made on any
     * thread without locking.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final MarqueeeMessageCallback callback = (type, content) -> received.add(type + ":" + content);

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        standIn = StandIn.start(services);
        // a link left from an earlier class drops with the restart: the client sees it go first
        NotificationSDKTest.drain();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        standIn.close();
        // the client sees its link go before the next class starts its own servers
        NotificationSDKTest.drain();
    }

    /** Each test starts the marquee as a new process would, on this test's application. */
    @Before
    public void init() {
        NotificationSDK.getInstance().init(RuntimeEnvironment.getApplication(), "cn");
        // Without resetting this static state, the singleton left from the previous test would
        // refuse init the way the second call below does.
        MarqueeSDKState.sState = 0;
        // Language and environment are set before init.
        MarqueeSDK.getInstance().setLanguage("zh-cn");
        MarqueeSDK.getInstance().setEnvironment("stable");
        assertEquals(0, MarqueeSDK.getInstance().init(RuntimeEnvironment.getApplication(), "cn", 7));
        assertEquals(-201, MarqueeSDK.getInstance().init(RuntimeEnvironment.getApplication(), "cn", 7));
    }

    @After
    public void drain() throws InterruptedException {
        NotificationSDKTest.drain();
    }

    /** The filter of the marquee subscription on the server's newest open socket. */
    private static JSONObject filter() {
        // Null when the server has no socket or that socket holds no endfield/marquee
        // subscription; await relies on this to see a subscribe or unsubscribe land.
        PushServer.Session link = NotificationSDKTest.link(services);
        return link != null ? link.subscriptions.get("endfield/marquee") : null;
    }

    @Test
    public void marqueeNoticeReachesTheGameUntilUnsubscribed() throws Exception {
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("server", "s1");
        // subscribe answers 0 once it is accepted, but the server-side filter appears later, hence
        // the await.
        assertEquals(0, MarqueeSDK.getInstance().subscribeMarqueeNotice("marquee", "", filter, callback));
        await(() -> filter() != null);
        // the config's common filters are added to the game's own
        assertEquals("s1", filter().optString("server"));
        assertEquals("zh-cn", filter().optString("language"));
        assertEquals("Android", filter().optString("platform"));
        assertEquals(7, filter().optInt("channel"));

        // Pushes type marquee to app endfield; the callback records it as marquee:<content>.
        services.push.push("endfield", "marquee", "Maintenance at 10:00");
        await(() -> received.contains("marquee:Maintenance at 10:00"));

        assertEquals(0, MarqueeSDK.getInstance().unsubscribeMarqueeNotice("marquee"));
        await(() -> filter() == null);
        // Once the subscription is gone, push must return 0.
        assertEquals(0, services.push.push("endfield", "marquee", "late"));
    }

    @Test
    public void aNewLanguageResubscribesWithIt() throws Exception {
        assertEquals(0, MarqueeSDK.getInstance().subscribeMarqueeNotice("marquee", "", new HashMap<>(), callback));
        await(() -> filter() != null && filter().optString("language").equals("zh-cn"));

        // Changing the language alone makes the SDK replace the subscription's filter; seeing
        // en-us on the server shows the resubscribe happened.
        MarqueeSDK.getInstance().setLanguage("en-us");
        await(() -> filter() != null && filter().optString("language").equals("en-us"));
        services.push.push("endfield", "marquee", "Maintenance");
        await(() -> received.contains("marquee:Maintenance"));
        assertEquals(0, MarqueeSDK.getInstance().unsubscribeMarqueeNotice("marquee"));
    }

    @Test
    public void typesOutsideTheConfigAndBadArgumentsAreRefused() {
        MarqueeSDK sdk = MarqueeSDK.getInstance();
        // Types outside the config, including the empty one, answer -104 on subscribe and
        // unsubscribe; a null callback gives -105, a null context on init -107, and region us
        // -100.
        assertEquals(-104, sdk.subscribeMarqueeNotice("news", "", new HashMap<>(), callback));
        assertEquals(-104, sdk.subscribeMarqueeNotice("", "", new HashMap<>(), callback));
        assertEquals(-105, sdk.subscribeMarqueeNotice("marquee", "", new HashMap<>(), null));
        assertEquals(-104, sdk.unsubscribeMarqueeNotice("news"));
        assertEquals(-107, sdk.init(null, "cn", 7));
        assertEquals(-100, sdk.init(RuntimeEnvironment.getApplication(), "us", 7));
        // None of the refused calls may deliver anything to the callback.
        assertTrue(received.isEmpty());
    }
}

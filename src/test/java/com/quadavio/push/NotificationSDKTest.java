/*
 * Tests the push-notification SDK singleton against a push server started for the class, reading
 * the server's sessions and subscriptions through Services.push. The SDK is initialised for cn
 * before each test, and tests then subscribe, use subscribed to check that the server and
 * ChannelManager agree, and drive pushes, drops, orderly closes, heartbeats and release. Server
 * replies land on the Robolectric main looper from other threads, so drain runs after each test
 * and around server start and stop to keep stale work from crossing into the next test or class,
 * while await pumps the looper as it polls a condition.
 */
package com.quadavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadavio.push.app.SDKStateMachine;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.ChannelManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.PushServer;
import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationSDKTest {

    /**
     * Static because the servers live for the whole class; each class gets a fresh Services.
     */
    private static Services services;
    private static StandIn standIn;
    /**
     * Copy-on-write because the callback may add from another thread while await reads the list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final NotificationMessageCallback callback = received::add;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        standIn = StandIn.start(services);
        // a link left from an earlier class drops with the restart: the client sees it go first
        drain();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        standIn.close();
        // the client sees its link go before the next class starts its own servers
        drain();
    }

    /** The first init of the process returns 0; the SDK stays initialised for the tests after it. */
    @Before
    public void init() {
        NotificationSDK.getInstance().setEnvironment("stable");
        NotificationSDK.getInstance().init(RuntimeEnvironment.getApplication(), "cn");
        // Only the state is checked, not the return code, because later inits in the same process
        // return -201, as argumentsAreCheckedBeforeAnyRequest asserts.
        assertFalse(NotificationSDK.getInstance().getStateMachine().isEqualsState(SDKStateMachine.State.PREPARE));
    }

    /** Lets replies still on their way reach the main looper before Robolectric resets it. */
    @After
    public void afterEach() throws InterruptedException {
        drain();
    }

    /** Runs the main looper until it has stayed quiet for 300 ms (at most 5 s). */
    public static void drain() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // quiet counts consecutive rounds that found the looper idle and resets on any work; three
        // in a row, about 300 ms, ends the loop, and 50 rounds cap it.
        for (int i = 0, quiet = 0; i < 50 && quiet < 3; i++) {
            Thread.sleep(100);
            quiet = main.isIdle() ? quiet + 1 : 0;
            main.idle();
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The newest socket the server holds, when open. */
    public static PushServer.Session link(Services services) {
        List<PushServer.Session> sessions = services.push.sessions;
        // Only the last session counts: a closed last session gives null, so a reconnect shows up
        // as a different Session object.
        PushServer.Session last = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        return last != null && last.open ? last : null;
    }

    /** The server holds the subscription and the client has its channel. */
    private static boolean subscribed(String appCode, String type) {
        // Both sides must agree: the server's subscriptions map keyed appCode/type, and the
        // client's channel for the same pair.
        return link(services) != null && link(services).subscriptions.containsKey(appCode + "/" + type)
                && ChannelManager.getInstance().getChannel(appCode, type) != null;
    }

    @Test
    public void pushedNoticeReachesTheChannelUntilUnsubscribed() throws Exception {
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("server", "s1");
        assertEquals(0, NotificationSDK.getInstance().subscribe("news", "daily", filter, 0, "", callback));
        await(() -> subscribed("news", "daily"));
        // The filter map reaches the server unchanged; its JSON form is compared.
        assertEquals("{\"server\":\"s1\"}", link(services).subscriptions.get("news/daily").toString());

        // The test expects push to report 1 while subscribed and 0 once the subscription is gone.
        assertEquals(1, services.push.push("news", "daily", "{\"title\":\"hello\"}"));
        await(() -> received.size() == 1);
        assertEquals("{\"title\":\"hello\"}", received.get(0));

        assertEquals(0, NotificationSDK.getInstance().unSubscribe("news", "daily"));
        await(() -> link(services) != null && !link(services).subscriptions.containsKey("news/daily"));
        assertEquals(0, services.push.push("news", "daily", "late"));
    }

    @Test
    public void resubscribesAfterTheServerDropsTheSocket() throws Exception {
        assertEquals(0, NotificationSDK.getInstance().subscribe("news", "weekly", new HashMap<>(), 0, "", callback));
        await(() -> subscribed("news", "weekly"));
        // Kept so the wait below can tell a newly opened session from this one.
        PushServer.Session dropped = link(services);

        // drop cuts the socket, and the client must reconnect and subscribe again on its own.
        services.push.drop();
        await(() -> link(services) != dropped && subscribed("news", "weekly"));
        services.push.push("news", "weekly", "after reconnect");
        await(() -> received.contains("after reconnect"));

        // a server going away closes the socket orderly
        PushServer.Session closed = link(services);
        services.push.goAway();
        await(() -> link(services) != closed && subscribed("news", "weekly"));
        services.push.push("news", "weekly", "after close");
        await(() -> received.contains("after close"));
    }

    @Test
    public void releaseClosesTheLinkForGood() throws Exception {
        NotificationSDK.getInstance().subscribe("news", "released", new HashMap<>(), 0, "", callback);
        await(() -> subscribed("news", "released"));
        PushServer.Session released = link(services);
        // The session count taken here lets the check after the pause show that no new connection
        // was opened.
        int sessions = services.push.sessions.size();

        NotificationSDK.getInstance().release();
        await(() -> !released.open);
        // no reconnect follows
        Thread.sleep(1500);
        drain();
        assertEquals(sessions, services.push.sessions.size());
    }

    @Test
    public void pongsKeepTheLinkAndAMissingPongReconnects() throws Exception {
        // A 200 ms interval lets several ping rounds happen within await's 10 s limit.
        services.push.setHeartBeatInterval(200);
        try {
            NotificationSDK.getInstance().subscribe("news", "beat", new HashMap<>(), 0, "", callback);
            await(() -> subscribed("news", "beat"));
            PushServer.Session kept = link(services);
            // Three more pings on the same open session show that pongs kept it alive.
            int pings = kept.pings.get();
            await(() -> kept.pings.get() >= pings + 3);
            assertTrue(kept.open);

            // With pongs withheld, the client must close this session and open a new one.
            services.push.setAnswerPings(false);
            await(() -> link(services) != kept && !kept.open);
            services.push.setAnswerPings(true);
            await(() -> subscribed("news", "beat"));
        } finally {
            // the next pong sets the client back to the usual interval
            services.push.setAnswerPings(true);
            // Restores the 10000 ms interval and pauses so a pong can reset the client before the
            // next test.
            services.push.setHeartBeatInterval(10000);
            Thread.sleep(500);
        }
    }

    @Test
    public void argumentsAreCheckedBeforeAnyRequest() {
        NotificationSDK sdk = NotificationSDK.getInstance();
        // Init arguments: null context gives -107, an empty or unknown region -100, and a repeat
        // init of an initialised SDK -201.
        assertEquals(-107, sdk.init(null, "cn"));
        assertEquals(-100, sdk.init(RuntimeEnvironment.getApplication(), ""));
        assertEquals(-100, sdk.init(RuntimeEnvironment.getApplication(), "us"));
        assertEquals(-201, sdk.init(RuntimeEnvironment.getApplication(), "cn"));

        HashMap<String, Object> none = new HashMap<>();
        // Subscribe codes: empty app code -101, negative auth type -102, null token -103, empty
        // type -104, null callback -105; unSubscribe shares -101 and -104.
        assertEquals(-101, sdk.subscribe("", "t", none, 0, "", callback));
        assertEquals(-102, sdk.subscribe("a", "t", none, -1, "", callback));
        assertEquals(-103, sdk.subscribe("a", "t", none, 0, null, callback));
        assertEquals(-104, sdk.subscribe("a", "", none, 0, "", callback));
        assertEquals(-105, sdk.subscribe("a", "t", none, 0, "", null));
        assertEquals(-101, sdk.unSubscribe("", "t"));
        assertEquals(-104, sdk.unSubscribe("a", ""));
    }

    @Test
    public void aRepeatedSubscribeIsRefusedAndAnAuthFailureIsDropped() throws Exception {
        NotificationSDK sdk = NotificationSDK.getInstance();
        assertEquals(0, sdk.subscribe("news", "twice", new HashMap<>(), 0, "", callback));
        // A second subscribe for the same pair returns -202 synchronously, before the first one is
        // confirmed by the server.
        assertEquals(-202, sdk.subscribe("news", "twice", new HashMap<>(), 0, "", callback));
        await(() -> subscribed("news", "twice"));

        // the server refuses auth type 1 without a token: the request is dropped and the link renewed
        PushServer.Session before = link(services);
        assertEquals(0, sdk.subscribe("news", "private", new HashMap<>(), 1, "", callback));
        // The renewed link must still carry the earlier subscription while the refused one is
        // absent, and pushing to it reaches no session.
        await(() -> link(services) != before && subscribed("news", "twice"));
        assertFalse(link(services).subscriptions.containsKey("news/private"));
        assertEquals(0, services.push.push("news", "private", "secret"));
    }
}

/*
 * Robolectric tests that drive the event log through its game facades and through direct
 * instances, against servers started in-process by StandIn. Each test checks what the server
 * received by reading services.eventLog.events. The servers start once for the class and close
 * after it. Tests that call StandIn.outage restart them with StandIn.start, reassigning the shared
 * servers field so stopServers closes the latest ones. received is the common wait: it flushes an
 * instance and polls the server's queue until the named event arrives. game creates the single app
 * instance lazily, so whichever test runs first sets it up and later tests reuse it.
 */
package com.quadavio.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadavio.eventlog.utils.Tools;
import com.quadavio.eventlog.utils.Utils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    /**
     * Shared by every test, so anything the server queues in one test can remain for the next;
     * received consumes from the events queue and drops events with other names.
     */
    private static final Services services = new Services();
    /**
     * Reassigned whenever a test restarts the servers after an outage, so stopServers closes the
     * current ones rather than the first.
     */
    private static StandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // Set before StandIn.start so the servers begin with this value.
        services.eventLog.nextSeconds = 1;
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app instance as the game creates it through the engine facade (once per process). */
    private static EventLogForUnity game() {
        EventLogForUnity unity = EventLogForUnity.getInstance();
        // The app instance is process-wide, so the region tag and creation happen only while none
        // exists; setRegionTag comes before createAppInstance, and either returning false fails
        // the calling test.
        if (EventLog.getAppInstance() == null) {
            assertTrue(unity.setRegionTag("cn"));
            assertTrue(unity.createAppInstance(app(), "endfield_test"));
        }
        return unity;
    }

    /** Waits for the named event at the server, flushing the instance meanwhile. */
    private static JSONObject received(EventLog log, String name) throws Exception {
        // Up to 40 rounds, each flushing and then draining the queue; a round ends only when a
        // poll waits 500 ms with nothing, so a missing event fails after at least 20 s.
        for (int i = 0; i < 40; i++) {
            log.flush();
            // Events with other names are taken off the queue and lost, so a later received call
            // for one of them would not find it.
            for (JSONObject event; (event = services.eventLog.events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                if (event.getString("#name").equals(name)) return event;
            }
        }
        throw new AssertionError(name + " never reached the server");
    }

    @Test
    public void gameEventsWithGlobalPropertiesAndLoginsAreUploaded() throws Exception {
        EventLogForUnity unity = game();
        // Global properties set through the native bridge must appear on later game events, as the
        // build check on open_shop shows.
        assertTrue(HGEventLogNativeBridge.setGlobalProperties("{\"build\":\"42\"}"));
        assertTrue(unity.userLoginEventV2("user-1", "{}"));
        assertTrue(unity.characterLoginEventV2("char-9", "server-3", "{}"));
        assertTrue(unity.eventV2("open_shop", "{\"shop\":\"main\"}"));
        assertTrue(HGEventLogNativeBridge.event("buy", "{\"item\":7}"));

        // Because received drops non-matching events, the lookups follow sending order: login,
        // then open_shop, then buy; asking for buy first would discard open_shop.
        JSONObject login = received(EventLog.getAppInstance(), "#user_login");
        assertEquals("endfield_test", login.getString("#app_id"));
        JSONObject shop = received(EventLog.getAppInstance(), "open_shop");
        assertEquals("main", shop.getString("shop"));
        assertEquals("42", shop.getString("build"));
        assertEquals("user-1", shop.getString("#user_id"));
        assertEquals("char-9", shop.getString("#character_id"));
        assertEquals("server-3", shop.getString("#server_id"));
        JSONObject buy = received(EventLog.getAppInstance(), "buy");
        assertEquals(7, buy.getInt("item"));
        // buy was sent after open_shop on the same instance, so its #seq must be larger.
        assertTrue(buy.getInt("#seq") > shop.getInt("#seq"));
    }

    @Test
    public void facadeCallsWithBadJsonReturnFalse() {
        game();
        // Each bridge call parses its JSON argument and answers false when it cannot;
        // setGlobalProperties also answers false for an array.
        assertFalse(HGEventLogNativeBridge.event("buy", "{not json"));
        assertFalse(HGEventLogNativeBridge.setGlobalProperties("[1,2]"));
        assertFalse(HGEventLogNativeBridge.unsetGlobalProperties("{\"a\":1}"));
        // An unknown region tag gives no instance at all.
        assertNull(EventLog.getInstance(app(), "app", "mars"));
    }

    @Test
    public void failedUploadKeepsTheRowsAndRetries() throws Exception {
        // Rows are stored per instance in a table named from the app id and region, here
        // retry_test_cn.
        EventLog log = EventLog.getInstance(app(), "retry_test", "cn");
        log.event("before_outage", null);
        // Receiving this first event confirms the link works, so the later row can only be held
        // back by the outage.
        received(log, "before_outage");
        StandIn.outage();
        log.event("during_outage", null);
        log.flush();
        // Waits up to about 2 s for the row to reach the database, then one more second for the
        // failed upload to finish; the row must still be there, showing a failed send keeps it.
        for (int i = 0; i < 40 && EventSqlHelper.getInstance(app()).allCaseNum("retry_test_cn") == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        assertTrue(EventSqlHelper.getInstance(app()).allCaseNum("retry_test_cn") >= 1);
        // Restarting the servers lets the flush inside received upload the kept row.
        servers = StandIn.start(services);
        received(log, "during_outage");
    }

    @Test
    public void heartbeatSurvivesPauseAndResumeBeforeTheServersFirstReply() throws Exception {
        EventLog log = EventLog.getInstance(app(), "beat_test", "cn");
        // With the servers down, the app start and the heartbeat pause and resume all happen
        // before any reply arrives.
        StandIn.outage();
        log.appStartEvent("", "", true, null);
        log.beatPause();
        log.beatResume();
        log.flush();
        servers = StandIn.start(services);
        received(log, "#app_start");
        JSONObject beat = received(log, "#beat");
        assertEquals("beat_test", beat.getString("#app_id"));
        // The heartbeat carries no #seq, unlike ordinary events.
        assertFalse(beat.has("#seq"));
    }

    @Test
    public void flushUnderRealTimeSendReturnsOnceTheTableIsEmpty() throws Exception {
        // the switch the game sets before its first instance, set here as later instances see it
        Tools.getInstance().setEnableRealTimeSend(true);
        try {
            // This instance is created after the switch is on, so it sends in real time.
            EventLog log = EventLog.getInstance(app(), "realtime_test", "cn");
            log.event("live", null);
            received(log, "live");
            long start = System.currentTimeMillis();
            // received has already seen the event, so the table is empty and flush should return
            // well before its 2 s limit; 1.5 s leaves margin.
            log.flush();
            // flush gives up after 2 s when the send never reports back
            assertTrue(System.currentTimeMillis() - start < 1500);
        } finally {
            // Reset in finally so instances created by later tests do not pick up real-time send.
            Tools.getInstance().setEnableRealTimeSend(false);
        }
    }

    /** The analytics part of the app's next start: its once-per-process init runs again on the app's storage. */
    private static void nextStart() throws Exception {
        // Resets two statics by reflection. The preference file on disk is left untouched, which
        // is what lets a cached value carry over to the next start.
        Field isInit = Tools.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(Tools.getInstance(), false);
        Field preferences = Utils.class.getDeclaredField("sp");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    @Test
    public void eventsCarryTheDeviceIdsAndTheRiskIdThatIsCachedForTheNextStart() throws Exception {
        nextStart();
        // Clearing earlier risk answers makes the single answer polled below the one this start
        // got.
        services.eventLog.riskAnswers.clear();
        EventLog log = EventLog.getInstance(app(), "risk_test", "cn");
        log.event("first_start", null);
        JSONObject event = received(log, "first_start");
        // #sdid_s must equal the UUID stored in the HGEventLog preferences.
        assertEquals(app().getSharedPreferences("HGEventLog", 0).getString("UUID", null), event.getString("#sdid_s"));
        assertFalse(event.getString("#device_id").isEmpty());
        assertEquals(services.eventLog.riskAnswers.poll(), event.getString("#shumei_id"));

        // Second simulated start: the risk id must match the first one, and the empty answer queue
        // shows the server gave no new answer.
        nextStart();
        // Creating the instance again runs the reset init; the event is still sent through the
        // earlier log object.
        EventLog.getInstance(app(), "risk_test", "cn");
        log.event("next_start", null);
        assertEquals(event.getString("#shumei_id"), received(log, "next_start").getString("#shumei_id"));
        assertTrue(services.eventLog.riskAnswers.isEmpty());
    }
}

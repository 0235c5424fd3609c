/*
 * Robolectric tests that run the game activity with its configured plugins and check the tracker's
 * effects. They cover the push badge, the tracker's state after a failed init, and the push token
 * event reaching the analytics service. Local services run for the whole class, and settle lets
 * background work finish before each assertion.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.quadavio.adtrack.ADTracker;
import com.quadavio.adtrack.content.SDKContent;
import com.quadavio.eventlog.EventLog;
import com.quadavio.eventlog.EventLogForUnity;
import com.u8.sdk.U8UnityContext;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HGADTrackPluginTest {
    private static final Services services = new Services();
    /**
     * Started once before the first test and closed after the last. services keeps what the
     * servers received, such as eventLog.events.
     */
    private static StandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /** Waits until the tracker's single worker has run what was queued before. */
    private static void settle() throws Exception {
        // Twenty rounds of a 50 ms sleep plus a main-looper idle, about one second, so work posted
        // back to the main thread also runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gameStartClearsTheBadgeOnEveryResume() throws Exception {
        ActivityController<U8UnityContext> game = Robolectric.buildActivity(U8UnityContext.class).setup();
        settle();
        // Setup has already resumed once, so the badge set afterwards can only be cleared by the
        // pause and resume that follow.
        game.get().submitExtraGameData("{\"dataType\":7}");
        JPushInterface.setBadgeNumber(game.get(), 5);
        game.pause().resume();
        settle();
        assertEquals(0, JPushInterface.badgeNumber);
    }

    @Test
    public void anInitThatFailsLeavesTheTrackerToBeInitAgain() throws Exception {
        // a new process, whose first init has no context
        ReflectionHelpers.setStaticField(ADTracker.class, "s_instance", null);
        // init answers success at once. The failure shows only after settle lets the worker run,
        // when tracking answers NEED_INIT.
        assertEquals(SDKContent.STATUS_CODE.INIT_SUCCESS, ADTracker.getInstance().init(null));
        settle();
        assertEquals(SDKContent.STATUS_CODE.NEED_INIT, ADTracker.getInstance().trackCustomEvent("after_failed_init", new HashMap<>()));
    }

    @Test
    public void loginSendsThePushTokenOfTheRegisteredDevice() throws Exception {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // The analytics instance may already exist from an earlier test in the same process, so it
        // is created only when missing.
        if (EventLog.getAppInstance() == null) {
            EventLogForUnity.getInstance().setRegionTag("cn");
            EventLogForUnity.getInstance().createAppInstance(RuntimeEnvironment.getApplication(), "endfield_test");
        }
        settle();
        String token = JPushInterface.getRegistrationID(game);
        assertFalse(token.isEmpty());

        game.submitExtraGameData("{\"dataType\":8,\"isNewUser\":true}");
        game.submitExtraGameData("{\"customEventName\":\"no_type\"}");
        // Runs up to 40 rounds. Each round flushes, then drains received events, waiting up to 500
        // ms for each. The event without dataType must not keep push_token_info from arriving.
        for (int i = 0; i < 40; i++) {
            EventLog.getAppInstance().flush();
            for (JSONObject event; (event = services.eventLog.events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                if (event.getString("#name").equals("push_token_info")) {
                    assertEquals(token, event.getString("push_token"));
                    return;
                }
            }
        }
        throw new AssertionError("push_token_info never reached the analytics service");
    }
}

/*
 * Runs the game activity under Robolectric through its first-start consent flow, its settings
 * calls, push subscriptions, protocol dialog and customer-service pages. The servers come from
 * StandIn and are started once per class from a shared Services. Before each test, the static
 * state of the notification, marquee and customer-service modules is reset and a new game activity
 * is built, so no earlier test's state is in effect. What the game would receive is read from
 * UnityPlayer.messages through result54, and started pages are read from the activity shadow's
 * queue of started intents. The push link is drained after every test.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.customerservice.cn.core.SDKState;
import com.quadavio.eventlog.EventLog;
import com.quadavio.marquee.config.MarqueeSDKState;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.NotificationSDKTest;
import com.quadavio.userprotocolplugin.UserProtocolActivity;
import com.quadavio.userprotocolplugin.language.Language;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webviewcore.miniwebview.PortraitMiniWebViewActivity;
import com.renritia.customerservice.sg.CustomerServiceSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * Shared by every test in the class: its eventLog part is where the analytics assertions read
     * events, and its push part is used to send pushes to the game.
     */
    private static final Services services = new Services();
    /**
     * Static because JUnit's class hooks are static; opened before the first test and closed after
     * the last.
     */
    private static StandIn servers;
    private U8UnityContext game;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandIn.start(services);
        // a push link left from an earlier class drops with the restart: the client sees it go first
        if (Looper.getMainLooper() != null) NotificationSDKTest.drain();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /** The game as a new process starts it; the modules' process state starts over too. */
    @Before
    public void startGame() {
        // Clears the notification link, the marquee state and the customer-service state kept per
        // process, so a subscription or state set by an earlier test does not carry into the
        // activity built next.
        NotificationSDK.getInstance().release();
        MarqueeSDKState.sState = 0;
        SDKState.INSTANCE.setState(SDKState.STATE_NONE);
        // setup takes the activity through create, start and resume; the consent test expects the
        // first consent page to have been requested by then.
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // Drops what the start itself sent, so result54 only meets answers to the test's own
        // calls.
        UnityPlayer.messages.clear();
    }

    @After
    public void drain() throws Exception {
        // Same drain startServers uses when a link is left over, run after every test so a link
        // from this test does not reach the next.
        NotificationSDKTest.drain();
    }

    /** The consent pages the game activity asked for since the last call. */
    private static int consentPages(Activity activity) {
        int pages = 0;
        // Each getNextStartedActivity call removes the intent it returns, so a second call counts
        // only pages started since the first; intents without a component are skipped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(UserProtocolActivity.class.getName())) pages++;
        }
        return pages;
    }

    private static ActivityController<UserProtocolActivity> consentPage() {
        return Robolectric.buildActivity(UserProtocolActivity.class).setup();
    }

    /**
     * Walks the whole view tree depth first and clicks the parent of each TextView whose text
     * equals the label, so the clickable container around the label receives the click; every
     * match is clicked, not only the first.
     */
    private static void click(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            ((View) root.getParent()).performClick();
        }
        // For a view that is not a ViewGroup the condition is false at once and nothing is
        // visited.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            click(((ViewGroup) root).getChildAt(i), label);
        }
    }

    /** The next message the game receives as 54, its inner {code, msg}. */
    private static JSONObject result54() throws Exception {
        // At most 200 rounds of a 25 ms poll, about five seconds of waiting plus idling; each
        // round idles the main looper first so posted work can send its message.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] message = UnityPlayer.messages.poll(25, TimeUnit.MILLISECONDS);
            // The third element of a message is its JSON payload; any message whose code is not 54
            // is taken off the queue and dropped.
            if (message != null && new JSONObject(message[2]).getInt("code") == 54) {
                // msg holds JSON as a string, so it is parsed a second time to return the inner
                // object.
                return new JSONObject(new JSONObject(message[2]).getString("msg"));
            }
        }
        throw new AssertionError("no 54 message");
    }

    @Test
    public void consentIsAskedAtFirstStartAgainOnResumeAndRememberedOnceAccepted() throws Exception {
        // The activity built in startGame already asked for the consent page.
        assertTrue(consentPages(game) > 0);
        ActivityController<U8UnityContext> host = Robolectric.buildActivity(U8UnityContext.class).setup();
        // Empties the new host's queue of the page it requested at its own start, so the count at
        // 125 reflects only the resume.
        consentPages(host.get());
        // While consent is still missing, a pause and resume asks for the page again, exactly
        // once.
        host.pause().resume();
        assertEquals(1, consentPages(host.get()));

        ActivityController<UserProtocolActivity> page = consentPage();
        // Accepting finishes the page, and after that neither a resume nor a newly built game
        // activity requests it.
        click(page.get().getWindow().getDecorView(), Language.getInstance().getAccept());
        assertTrue(page.get().isFinishing());
        host.pause().resume();
        assertEquals(0, consentPages(host.get()));
        assertEquals(0, consentPages(Robolectric.buildActivity(U8UnityContext.class).setup().get()));

        // The accept click must also reach analytics: each of up to 40 rounds idles the looper,
        // flushes the log and reads events for up to 500 ms each, returning as soon as the agree
        // event appears.
        EventLog eventLog = EventLog.getInstance(game, "endfield_pr", "cn");
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            eventLog.flush();
            for (JSONObject event; (event = services.eventLog.events.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                if (event.getString("#name").equals("privacy_agreement_agree_button_click")) return;
            }
        }
        throw new AssertionError("the consent event never reached the analytics service");
    }

    @Test
    public void exitAtTheConsentPageEndsTheGame() {
        ActivityController<UserProtocolActivity> page = consentPage();
        // Cancel opens a confirm dialog, and its Exit is what leads to the process exit once the
        // page is destroyed and the looper runs.
        click(page.get().getWindow().getDecorView(), Language.getInstance().getCancel());
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), Language.getInstance().getExit());
        page.pause().stop().destroy();
        // System.exit must not end the test JVM, so a security manager turns the exit into a
        // SecurityException that carries the status. checkPermission allows everything else,
        // including putting the old manager back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // The exit comes from posted work, so idling must throw; if it returns normally, no
            // exit was requested.
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void globalSettingsReachEveryModuleAndTheCustomerServicePage() throws Exception {
        // Code 10 answers TRUE on a newly started game.
        assertEquals("TRUE", game.getData(10, "{}"));
        // Codes 2000, 2001, 2002 and 42 carry env, language, token and server; the asserts below
        // check that all four reached both BulletinSdk and WebPortalSdk, along with the
        // application.
        game.setData(2000, "{\"env\":\"stable\"}");
        game.setData(2001, "{\"language\":\"en-us\"}");
        game.setData(2002, "{\"token\":\"tok 1\"}");
        game.setData(42, "{\"server\":\"s1\"}");
        assertEquals(RuntimeEnvironment.getApplication(), BulletinSdk.application);
        assertEquals(RuntimeEnvironment.getApplication(), WebPortalSdk.application);
        assertEquals("en-us s1 tok 1", BulletinSdk.language + " " + BulletinSdk.server + " " + BulletinSdk.token);
        assertEquals("en-us s1 tok 1", WebPortalSdk.language + " " + WebPortalSdk.server + " " + WebPortalSdk.token);

        // Code 1003 asks for the unread count; the answer arrives as a 54 message whose inner
        // result reports count 0 for this user.
        game.setData(1003, "{\"userId\":\"u1\"}");
        assertEquals("{\"code\":1003,\"msg\":{\"code\":0,\"msg\":{\"count\":0}}}", result54().toString());
        game.setData(6, "{}");
        // Code 6 may start other activities first, so the loop skips ahead to the
        // PortraitMiniWebViewActivity intent.
        Intent page = shadowOf(game).getNextStartedActivity();
        while (!PortraitMiniWebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(game).getNextStartedActivity();
        }
        // The url carries the language, token and server set above; the space in the token is
        // form-encoded as a plus.
        assertEquals("https://cs.company.example/?lang=en-us&u8token=tok+1&serverId=s1", page.getStringExtra("url"));
    }

    @Test
    public void marqueeNoticesReachTheGameUntilUnsubscribed() throws Exception {
        game.setData(2000, "{\"env\":\"stable\"}");
        // Code 39 subscribes to marquee notices; the await holds until the push link lists the
        // endfield/marquee topic, so the push below is sent only after the subscription exists.
        game.setData(39, "{\"type\":\"marquee\",\"filter\":{\"server\":\"s1\"}}");
        NotificationSDKTest.await(() -> NotificationSDKTest.link(services) != null
                && NotificationSDKTest.link(services).subscriptions.containsKey("endfield/marquee"));
        services.push.push("endfield", "marquee", "Maintenance at 10:00");
        // The pushed text comes back to the game as inner code 11, with the type and the message.
        assertEquals("{\"code\":11,\"msg\":{\"type\":\"marquee\",\"msg\":\"Maintenance at 10:00\"}}", result54().toString());

        // Code 40 unsubscribes; once the topic is gone from the link, the push call returns 0.
        game.setData(40, "{\"type\":\"marquee\"}");
        NotificationSDKTest.await(() -> !NotificationSDKTest.link(services).subscriptions.containsKey("endfield/marquee"));
        assertEquals(0, services.push.push("endfield", "marquee", "late"));
    }

    @Test
    public void gameProtocolPageReportsItsCloseAs12() throws Exception {
        // Code 41 shows the terms of service as a dialog; its dismissal is reported as inner code
        // 12 with code 0.
        game.setData(41, "{\"type\":\"terms_of_service\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertEquals("{\"code\":12,\"msg\":{\"code\":0}}", result54().toString());
    }

    @Test
    public void overseasRegionUsesTheOverseasCustomerServiceWithItsUnreadCount() throws Exception {
        // The sg region tag routes customer service to the overseas CustomerServiceSDK, where the
        // reply queued at 218 makes the unread count 1.
        U8SDK.getInstance().getSDKParams().put("U8_EventLog_RegionTag", "sg");
        game.setData(2000, "{\"env\":\"stable\"}");
        game.setData(42, "{\"server\":\"s9\"}");
        CustomerServiceSDK.reply("sg-player", "We have restored your item.");
        game.setData(1003, "{\"userId\":\"sg-player\"}");
        assertEquals("{\"code\":1003,\"msg\":{\"code\":0,\"msg\":{\"count\":1}}}", result54().toString());

        // Here code 6 shows the conversation as a dialog holding the queued reply, and dismissing
        // it reports inner code 13.
        game.setData(6, "{\"userId\":\"sg-player\",\"clientVersion\":\"1.0\"}");
        Dialog conversation = ShadowDialog.getLatestDialog();
        assertEquals("We have restored your item.", ((TextView) conversation.findViewById(android.R.id.message)).getText().toString());
        conversation.dismiss();
        assertEquals("{\"code\":13,\"msg\":{\"code\":0}}", result54().toString());
        game.setData(1003, "{\"roleId\":\"sg-player\"}");
        // After the conversation was shown, the count reads 0 again.
        assertEquals(0, result54().getJSONObject("msg").getJSONObject("msg").getInt("count"));
    }

    @Test
    public void applicationListenersRunFromTheApplication() {
        // Both listeners log this line when the application is created, before any activity of the
        // test runs.
        assertTrue(ShadowLog.getLogsForTag("HG_PermissionRequest").stream().anyMatch(l -> l.msg.equals("init sdk when app create")));
        assertTrue(ShadowLog.getLogsForTag("HG_Share").stream().anyMatch(l -> l.msg.equals("init sdk when app create")));
    }
}

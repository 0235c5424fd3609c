/*
 * Drives the terms-consent flow of HGGameProtocol inside a Robolectric game activity, against
 * servers started once per class from a shared Services object whose agreement record the tests
 * seed and then inspect. Each test first calls signIn to set region, language, environment and
 * token on the singleton, then show, which calls showGameProtocol with a callback that queues the
 * JSON result. awaitDialog and awaitResult pump the main looper and poll that queue, so dialog
 * state and results are checked only after queued UI work has run. The view helpers walk a
 * dialog's tree to read its texts, click a linked word or find a view by type.
 */
package com.quadavio.platform.hguseragreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.common.utils.Res;
import com.quadavio.platform.hguseragreement.common.utils.view.ToastFragment;
import com.quadavio.platform.hguseragreement.common.utils.view.UserAgreementDialog;
import com.u8.sdk.U8UnityContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HGGameProtocolTest {

    /**
     * The result expected from a successful consent or an already-agreed call; the error cases
     * instead carry code -1 with an errorCode inside msg.
     */
    private static final String OK = "{\"code\":0}";

    /**
     * One Services object for the whole class, so agreement records written by one test (agreed
     * values per token, changedAt per document, expired tokens) stay visible to later ones; each
     * test uses its own token to keep them apart.
     */
    private static final Services services = new Services();
    /**
     * Replaced in errorResults after an outage, so stopServers closes whichever instance is
     * current.
     */
    private static StandIn servers;

    /**
     * Filled by the callback given to showGameProtocol, which may run off the main thread, hence a
     * thread-safe blocking queue; each test instance starts with an empty one.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Activity game;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /**
     * Each test gets a newly built, resumed game activity to host the dialogs.
     */
    @Before
    public void startGame() {
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
    }

    /**
     * A token with no record must see the consent dialog; tick then next reports OK, closes the
     * dialog and leaves a positive agreed value for the token on the server. A second show for the
     * same token reports OK without a protocol dialog showing.
     */
    @Test
    public void firstConsentShowsTheTermsAndIsNotAskedAgainOnceAgreed() throws Exception {
        signIn("sg", "token-first");
        show(HGGameProtocol.getInstance());
        Dialog dialog = awaitDialog();
        assertTrue(texts(dialog).containsAll(List.of("Game Terms", "Cancel", "Agree",
                "I have read and agree to the Terms of Service and the Privacy Policy")));

        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX).performClick();
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        assertEquals(OK, awaitResult());
        // The result can arrive before the dismiss has run on the main looper, so the looper is
        // drained before checking the dialog is gone.
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(services.agreement.agreed.get("token-first") > 0);

        show(HGGameProtocol.getInstance());
        assertEquals(OK, awaitResult());
        // Looks at the latest dialog directly rather than waiting, since awaitDialog would fail
        // when no dialog is expected.
        assertFalse(ShadowDialog.getLatestDialog() instanceof HGGameProtocolDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedTermsAreMarkedAndLinkedAndCancelReportsMinusOne() throws Exception {
        // Seeding the token as agreed to the newest version and then changing the privacy document
        // makes this an update case, which the test expects to show the update title and exactly
        // one Updated marker for the single changed document.
        services.agreement.agreed.put("token-update", latest());
        services.agreement.change("privacy");
        signIn("sg", "token-update");
        show(HGGameProtocol.getInstance());
        Dialog dialog = awaitDialog();
        List<String> texts = texts(dialog);
        assertTrue(texts.containsAll(List.of("Terms Updated", "Terms of Service", "Privacy Policy")));
        assertEquals(1, texts.stream().filter("Updated"::equals).count());

        // Waits out the 500 ms click guard before the link click, and records the running Timer-
        // threads before the page opens so the page's own timer can be told apart.
        Thread.sleep(600);
        Set<Thread> timers = timers();
        clickLink(dialog.getWindow().getDecorView(), "Privacy Policy");
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof UserAgreementDialog);
        // The page must load the privacy address carrying, as its version, the changedAt value the
        // server recorded when the document changed.
        assertEquals("https://ak.company-global.example/protocol/en-us/privacy?version=" + services.agreement.changedAt.get("privacy"),
                shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // the loading icon turns on the UI thread only, and its timer ends once the page closes
        ImageView spinner = find(page.findViewById(0x5070000), ImageView.class);
        // Drains pending UI work first so the rotation read next is settled.
        idle();
        float turned = spinner.getRotation();
        // Without draining the looper for 400 ms the angle must stay the same, showing the turn is
        // posted to the main thread and not applied by the timer thread itself.
        Thread.sleep(400);
        assertEquals(turned, spinner.getRotation(), 0);
        idle();
        // Once the queued turns run, the angle must differ.
        assertTrue(spinner.getRotation() != turned);
        // Clicking the page's close view must dismiss it, and 200 ms later the set of Timer-
        // threads must match the one taken before it opened.
        page.findViewById(android.R.array.organizationTypes).performClick();
        assertFalse(page.isShowing());
        Thread.sleep(200);
        assertEquals(timers, timers());

        // Cancel reports code -1 with errorCode 0 and must leave the token's agreed value below
        // the privacy change, so nothing was recorded.
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE).performClick();
        assertEquals("{\"code\":-1,\"msg\":{\"errorCode\":0}}", awaitResult());
        assertFalse(dialog.isShowing());
        assertTrue(services.agreement.agreed.get("token-update") < services.agreement.changedAt.get("privacy"));
    }

    /**
     * In region sg, next without the tick gives no result, keeps the dialog, shows a ToastFragment
     * and recolours the check box area; in region cn an update shows no check box, and next alone
     * agrees, storing the changed document's changedAt as the token's agreed value.
     */
    @Test
    public void agreeNeedsTheTickExceptForAMainlandUpdate() throws Exception {
        signIn("sg", "token-unticked");
        show(HGGameProtocol.getInstance());
        Dialog dialog = awaitDialog();
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        idle();
        assertNull(results.poll());
        assertTrue(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ToastFragment);
        // Reads the solid colour of the area's GradientDrawable background, which must equal the
        // exact ARGB value the dialog sets for the error state.
        int error = ((GradientDrawable) dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX_AREA).getBackground()).getColor().getDefaultColor();
        assertEquals(0x1AF96F68, error);
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE).performClick();
        // Closing queues a -1 result, cleared so the cn case starts from an empty queue.
        results.clear();

        services.agreement.agreed.put("token-cn", latest());
        services.agreement.change("childrenPrivacy");
        signIn("cn", "token-cn");
        show(HGGameProtocol.getInstance());
        dialog = awaitDialog();
        assertNull(dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX));
        assertTrue(texts(dialog).contains("Children's Privacy Policy"));
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        assertEquals(OK, awaitResult());
        assertEquals(services.agreement.changedAt.get("childrenPrivacy"), services.agreement.agreed.get("token-cn"));
    }

    /**
     * Covers the error codes: 1 for a call on an instance that never had setRegion, 2 when the
     * token is expired at agree time, and -1 when the servers cannot be reached.
     */
    @Test
    public void errorResults() throws Exception {
        // a fresh instance stands for a game that calls it before setRegion
        show(new HGGameProtocol());
        // take blocks without pumping the looper, so the test relies on this result being
        // delivered with no main-thread work.
        assertEquals("{\"code\":-1,\"msg\":{\"errorCode\":1}}", results.take());

        signIn("sg", "token-expiring");
        show(HGGameProtocol.getInstance());
        Dialog dialog = awaitDialog();
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX).performClick();
        // Marking the token expired only after the dialog is up means the check at show time
        // passes and only the agree request meets the expiry.
        services.agreement.expired.add("token-expiring");
        dialog.findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).performClick();
        assertEquals("{\"code\":-1,\"msg\":{\"errorCode\":2}}", awaitResult());
        idle();
        assertFalse(dialog.isShowing());

        // The finally block restarts the servers with the same Services so later tests still have
        // a server and stopServers closes a live instance.
        StandIn.outage();
        try {
            show(HGGameProtocol.getInstance());
            assertEquals("{\"code\":-1,\"msg\":{\"errorCode\":-1}}", awaitResult());
        } finally {
            servers = StandIn.start(services);
        }
    }

    /**
     * Sets up the singleton as the game would before showing; region selects the flow (sg needs
     * the tick, cn updates have no check box) and token selects the server's agreement record.
     */
    private void signIn(String region, String token) {
        HGGameProtocol protocol = HGGameProtocol.getInstance();
        protocol.setRegion(game, region);
        protocol.setLanguage(game, "en-us");
        protocol.setEnv("stable");
        protocol.setToken(game, token);
    }

    /** Calls as the game does; clicks and calls closer than 500 ms apart are dropped. */
    private void show(HGGameProtocol protocol) throws InterruptedException {
        Thread.sleep(600);
        protocol.showGameProtocol(game, results::add);
    }

    /**
     * The newest changedAt over all documents; seeding a token with it marks it as agreed to
     * everything current, so a following change() yields an update case. Throws
     * NoSuchElementException when no document has a changedAt.
     */
    private int latest() {
        return services.agreement.changedAt.values().stream().max(Integer::compare).get();
    }

    /** The timer threads now running. */
    private static Set<Thread> timers() {
        // Matches the Timer- prefix that java.util.Timer gives its unnamed threads, so only such
        // timers are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pumps the looper and polls up to 200 times with 50 ms pauses, about 10 s, before failing.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            String result = results.poll();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("no result");
    }

    /**
     * Same 10 s loop, but it also fails at once if a result arrives before the dialog shows, which
     * would mean the call ended without asking.
     */
    private Dialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof HGGameProtocolDialog && dialog.isShowing()) return dialog;
            assertNull(results.poll());
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Collects every TextView text in tree order, hidden ones included, unlike Screens.texts which
     * skips views not shown.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Finds a ClickableSpan whose covered text equals word exactly and calls its onClick as a tap
     * would, then returns from that TextView.
     */
    private static void clickLink(View view, String word) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                    span.onClick(view);
                    return;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickLink(((ViewGroup) view).getChildAt(i), word);
        }
    }

    /**
     * Depth-first, checking the view itself before its children; returns the first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

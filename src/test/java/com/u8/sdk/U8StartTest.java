/*
 * Runs Robolectric tests that start the app from its manifest and check four things: the U8SDK
 * singleton and its config, the game activity, the lifecycle callbacks, and how results reach the
 * game through UnityPlayer.messages. The @Before step empties that shared queue so that each
 * take() sees only what the current test queued. Several tests add state to the singleton, such as
 * callbacks, plugins and params. The plugin test clears what it added before its last check, and
 * the debug-flag test restores the param it changed.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class U8StartTest {

    @Before
    public void clearMessages() {
        // Without this, messages left over by one test could be taken by the next and satisfy its
        // asserts by accident.
        UnityPlayer.messages.clear();
    }

    @Test
    public void appStartsFromTheManifestAndReadsU8Config() {
        // The test expects the application to exist before any test code runs, and to have set
        // itself and its config on the SDK already.
        assertTrue(RuntimeEnvironment.getApplication() instanceof U8Application);
        U8SDK sdk = U8SDK.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), sdk.getApplication());
        assertEquals("stable", sdk.getGlobalEnv());
        assertEquals(1, sdk.getCurrChannel());
        assertEquals("endfield", sdk.getSDKParams().getString("HG_APP_CODE"));
        // a nested config object is held as its JSON text
        assertEquals("1", CommonUtil.parseFlatDataToJson(sdk.getSDKParams().getString("EXT_CONFIGS")).optString("subChannel"));

        // setup() drives the activity through create, start and resume and makes it visible, which
        // is why the isShown check can pass. The test expects the activity to register as both the
        // SDK context and Unity's current activity during this.
        ActivityController<U8UnityContext> controller = Robolectric.buildActivity(U8UnityContext.class).setup();
        assertSame(controller.get(), sdk.getContext());
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(controller.get().getWindow().getDecorView().isShown());
    }

    @Test
    public void activityCallbacksReceiveTheGameActivitysLifecycle() {
        List<String> events = new ArrayList<>();
        ActivityController<U8UnityContext> controller = Robolectric.buildActivity(U8UnityContext.class).setup();
        // Two callbacks are registered. The expected list shows each event reaching both callbacks
        // in registration order, so a second registration adds to the first instead of replacing
        // it.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override public void onPause() { events.add(n + "pause"); }
                @Override public void onResume() { events.add(n + "resume"); }
                @Override public void onNewIntent(Intent intent) { events.add(n + "intent"); }
                @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add(n + "result" + requestCode); }
            });
        }
        // onActivityResult is overridden but never triggered here, so the list holds no result
        // entries.
        controller.pause().resume().newIntent(new Intent());
        assertEquals(List.of("0pause", "1pause", "0resume", "1resume", "0intent", "1intent"),
                events);
    }

    @Test
    public void resultsReachTheGame() throws Exception {
        // Both calls come before the first take. The test expects the result message first and the
        // logout message second, so messages arrive in call order. The result is expected as JSON
        // with the code as an int and the original string under msg, here code 54 and msg
        // {"code":8}.
        U8SDK.getInstance().onResult(54, "{\"code\":8}");
        U8SDK.getInstance().onLogout();
        String[] result = UnityPlayer.messages.take();
        assertEquals(U8SDK.CALLBACK_GAME_OBJECT, result[0]);
        assertEquals("OnResult", result[1]);
        JSONObject json = new JSONObject(result[2]);
        assertEquals(54, json.getInt("code"));
        assertEquals("{\"code\":8}", json.getString("msg"));
        assertEquals("OnLogout", UnityPlayer.messages.take()[1]);
    }

    @Test
    public void getDataTakesTheFirstAnswerThatIsNotNotImplAndSetDataReachesEveryExtension() {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        List<String> seen = new ArrayList<>();
        // The first plugin answers NOT_IMPL, so getData is expected to skip it and return the
        // second plugin's answer. setData is still expected to reach all three plugins, in order.
        U8SDK.getInstance().plugins.add(new Extension("NOT_IMPL", seen));
        U8SDK.getInstance().plugins.add(new Extension("second", seen));
        U8SDK.getInstance().plugins.add(new Extension("third", seen));
        assertEquals("second", game.getData(7, "{}"));
        game.setData(2001, "{\"language\":\"en\"}");
        assertEquals(List.of("NOT_IMPL2001", "second2001", "third2001"), seen);
        U8SDK.getInstance().plugins.clear();
        // With no plugins left, the expected answer is NOT_IMPL itself.
        assertEquals("NOT_IMPL", game.getData(7, "{}"));
    }

    @Test
    public void userPluginReportsItsInitWithoutADebugSwitch() throws Exception {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        SDKParams params = U8SDK.getInstance().getSDKParams();
        String debug = params.getString("HG_IS_DEBUG");
        // The flag is cleared only around the HGUser constructor and restored in finally, so a
        // throwing constructor cannot leave the shared params changed for later tests.
        params.put("HG_IS_DEBUG", null);
        // Drops anything queued since @Before, such as by activity setup, so the take below sees
        // the constructor's report.
        UnityPlayer.messages.clear();
        try {
            new HGUser(game);
        } finally {
            params.put("HG_IS_DEBUG", debug);
        }
        // Code 1 is what HGUser is expected to report for init when no debug flag is set.
        assertEquals(1, new JSONObject(UnityPlayer.messages.take()[2]).getInt("code"));
    }

    @Test
    public void sdkParamsReads() {
        // Built from null, these params start empty here and are filled only by put.
        SDKParams params = new SDKParams(null);
        params.put("flag", "TRUE");
        params.put("n", "12");
        // The asserts expect the text TRUE to read as true, absent keys to give null rather than
        // false or 0, and "12" to read as both a Long and an Integer.
        assertTrue(params.getBoolean("flag"));
        assertNull(params.getBoolean("absent"));
        assertEquals(Long.valueOf(12), params.getLong("n"));
        assertEquals(Integer.valueOf(12), params.getInt("n"));
        assertNull(params.getInt("absent"));
        assertNull(CommonUtil.parseFlatDataToJson("not json"));
        // A null message is expected to be left out of the JSON entirely, leaving only the code.
        assertEquals("{\"code\":1}", new U8PayFailMsg(1, null).toString());
    }

    /**
     * A test plugin that records each setData call as its answer followed by the code, for example
     * second2001. It returns its fixed answer to every getData call and reports no method as
     * supported.
     */
    private static final class Extension implements ICommonExtension {
        private final String answer;
        private final List<String> seen;

        Extension(String answer, List<String> seen) {
            this.answer = answer;
            this.seen = seen;
        }

        @Override public boolean isSupportMethod(String methodName) { return false; }
        @Override public void setData(int code, String param) { seen.add(answer + code); }
        @Override public String getData(int code, String param) { return answer; }
    }
}

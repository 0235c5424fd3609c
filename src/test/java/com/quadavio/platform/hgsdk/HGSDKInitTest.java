/*
 * Runs the SDK's init through U8UnityContext and HGSDK against account servers started in this
 * JVM, then checks the SDK's static state and the OnResult messages recorded in
 * UnityPlayer.messages. startServers brings the servers up once for the class. freshSdk resets
 * SDKState, SDKConst, SDKConfig and the endfield app record before each test, because these are
 * process-wide statics that one test's init would otherwise leave behind for the next.
 * Asynchronous work is awaited with runUntil, which pumps the Robolectric main looper, and results
 * and extensionResult unpack the nested JSON that the game receives.
 */
package com.quadavio.platform.hgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.u8.sdk.HGUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountServer;
import standin.Services;
import standin.StandIn;

/**
 * The SDK's init as the game starts it (CommonExtension.setData(1000, ...)), and the user plugin's
 * init result, with the stand-in account server up.
 */
@RunWith(RobolectricTestRunner.class)
public class HGSDKInitTest {
    /**
     * Static because the servers are started once per class and shared by every test; tests read
     * and change the account data through services.account.
     */
    private static Services services;
    private static StandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void freshSdk() throws Exception {
        // Emptied so that results() only sees messages produced by the current test.
        UnityPlayer.messages.clear();
        // Back to 0 so each test starts uninitialised; initRefusesWhatItCannotRunWith expects it
        // to still be 0 after refused inits.
        SDKState.State = 0;
        SDKConst.isNeedConfig = true;
        SDKConst.isInit = false;
        // The URL environment follows the SDK's global env, so init and config requests reach the
        // servers started in startServers.
        SDKConst.UrlInfo.setEnvironment(U8SDK.getInstance().getGlobalEnv());
        SDKConfig.getInstance().setAppCode("endfield");
        // A fresh app record is put in place every time because tests change it, for example by
        // removing enablePayment.
        services.account.apps.put("endfield", AccountServer.newApp("endfield"));
    }

    /**
     * Polls for at most 15 seconds and does not fail on timeout, so the assertion that follows
     * reports a condition that never came true. Each pass idles the main looper so posted
     * callbacks run, then sleeps 20 ms so background network work can progress.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers callbacks posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's OnResult messages with the given code, as {"code","msg"} objects. */
    private static List<JSONObject> results(int code) throws Exception {
        // Idles first so results that have been posted but not yet delivered are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<>();
        // Each recorded message is read as index 1 for the method name and index 2 for the JSON
        // payload; index 0 is not used.
        for (String[] message : UnityPlayer.messages) {
            JSONObject json = new JSONObject(message[2]);
            if ("OnResult".equals(message[1]) && json.getInt("code") == code) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Code-54 results carry their payload as a JSON string holding another code and msg. For
     * example, {"code":54,"msg":"{\"code\":1000,\"msg\":{\"flag\":0}}"} yields {"flag":0} for code
     * 1000. The first match wins, and null means none has arrived yet.
     */
    private static JSONObject extensionResult(int code) throws Exception {
        for (JSONObject result : results(54)) {
            JSONObject msg = new JSONObject(result.getString("msg"));
            if (msg.getInt("code") == code) {
                return msg.getJSONObject("msg");
            }
        }
        return null;
    }

    @Test
    public void gameInitFetchesTheConfigAndServerTimeAndHearsTheLogout() throws Exception {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        game.setData(1000, "{}");

        // The state is already 2 straight after setData, before the asynchronous config fetch has
        // finished.
        assertEquals(2, SDKState.State);
        assertEquals(0, extensionResult(1000).getInt("flag"));
        // isNeedConfig only clears once the fetched config has been accepted, so this wait covers
        // the whole config request.
        runUntil(() -> !SDKConst.isNeedConfig);
        assertFalse(SDKConst.isNeedConfig);
        JSONObject app = services.account.apps.get("endfield").getJSONObject("app");
        assertEquals(app.getString("wechatAppId"), SDKConfig.getInstance().getWechatAppId());
        assertEquals(services.account.apps.get("endfield").getJSONObject("agreementUrl").getString("privacy"),
                SDKConfig.getInstance().getUserPrivacyUrl());
        // 21 is the end hour served in the app record's anti-addiction settings, copied into
        // SDKConfig by the fetch.
        assertEquals(21, SDKConfig.getInstance().getMinorPeriodEnd());
        long serverTime = Long.parseLong(ServerTimeTool.getInstance().getServerTime());
        // The server time is in seconds; it must lie within 10 seconds of the local clock.
        assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) < 10);

        ModuleManagement.getInstance()._logout(game, false);
        // Parse errors are treated as not yet done, so a result that is still partly formed keeps
        // the loop polling.
        runUntil(() -> {
            try {
                return extensionResult(1001) != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, extensionResult(1001).getInt("flag"));
        assertEquals(2, SDKState.State);
        // a second init while initialised starts nothing
        assertEquals(3, HGSDK.getInstance().init(game, "endfield", isMinor -> { }));
    }

    @Test
    public void userPluginReportsItsInitResultWithTheExtConfigs() throws Exception {
        // Building the activity alone makes the user plugin report its init as code 1, with no
        // setData call.
        Robolectric.buildActivity(U8UnityContext.class).setup();

        List<JSONObject> init = results(1);
        assertEquals(1, init.size());
        JSONObject ext = new JSONObject(init.get(0).getString("msg"));
        assertEquals("1", ext.getString("subChannel"));
        assertEquals("10", ext.getJSONObject("networkOptions").getString("timeout"));
    }

    @Test
    public void userPluginExtConfigsKeepWhatParses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String extConfigs = U8SDK.getInstance().getSDKParams().getString("EXT_CONFIGS");
        String networkOptions = U8SDK.getInstance().getSDKParams().getString("NETWORK_OPTIONS");
        // The SDK params are shared by every test, so the finally block puts both original strings
        // back even if an assertion fails.
        try {
            U8SDK.getInstance().getSDKParams().put("EXT_CONFIGS", "not json");
            // The first HGUser sees only a broken EXT_CONFIGS; the second sees both values broken.
            new HGUser(activity);
            U8SDK.getInstance().getSDKParams().put("NETWORK_OPTIONS", "also not json");
            new HGUser(activity);
        } finally {
            U8SDK.getInstance().getSDKParams().put("EXT_CONFIGS", extConfigs);
            U8SDK.getInstance().getSDKParams().put("NETWORK_OPTIONS", networkOptions);
        }
        List<JSONObject> init = results(1);
        // With EXT_CONFIGS unparsable, only networkOptions survives and subChannel is gone; with
        // both unparsable, the message is an empty string.
        assertEquals("{\"networkOptions\":{\"timeout\":\"10\"}}", init.get(0).getString("msg"));
        assertEquals("", init.get(1).getString("msg"));
    }

    @Test
    public void aMissingRequiredConfigKeyStopsInitBeforeTheServerTime() throws Exception {
        // Removing a required key from the served app config makes the config check fail after the
        // fetch.
        services.account.apps.get("endfield").getJSONObject("app").remove("enablePayment");
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        game.setData(1000, "{}");
        assertEquals(0, extensionResult(1000).getInt("flag"));
        runUntil(() -> !SDKConst.isInit);
        // The failed check leaves the config still needed, so a later init would fetch it again.
        assertTrue(SDKConst.isNeedConfig);

        // the same fetch with a caller's callback reports the broken config as code 200
        List<String> reported = new ArrayList<>();
        InitManager.getInstance().getConfig(game, "endfield", (code, msg) -> reported.add(code + ":" + msg));
        runUntil(() -> !reported.isEmpty());
        // Either failure code 2 or 3 is accepted, as long as the message ends in 200.
        assertTrue(reported.get(0), reported.get(0).matches("[23]:.*200"));
        assertTrue(SDKConst.isNeedConfig);
    }

    @Test
    public void configFetchReportsTheServersRefusalAndSuccessAfterServerTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> reported = new ArrayList<>();
        // The app code is set to the same unknown name so the server answers with its
        // app-not-found refusal.
        SDKConfig.getInstance().setAppCode("no-such-game");
        InitManager.getInstance().getConfig(activity, "no-such-game", (code, msg) -> reported.add(code + ":" + msg));
        runUntil(() -> !reported.isEmpty());
        assertTrue(reported.get(0), reported.get(0).matches("[23]:app not found"));

        SDKConfig.getInstance().setAppCode("endfield");
        InitManager.getInstance().getConfig(activity, "endfield", (code, msg) -> reported.add(code + ":" + msg));
        runUntil(() -> reported.size() > 1);
        // Success reports code 0 with the localized init-success string.
        assertEquals("0:" + activity.getString(R.string.hg_platform_init_success), reported.get(1));
        assertFalse(SDKConst.isNeedConfig);
    }

    @Test
    public void initRefusesWhatItCannotRunWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HGSDKInitCallback callback = isMinor -> { };
        // An Application context instead of an Activity gives 5, an empty app code gives 1 and a
        // null callback gives 4; none of these starts init, so the state stays 0.
        assertEquals(5, HGSDK.getInstance().init(RuntimeEnvironment.getApplication(), "endfield", callback));
        assertEquals(1, HGSDK.getInstance().init(activity, "", callback));
        assertEquals(4, HGSDK.getInstance().init(activity, "endfield", null));
        assertEquals(0, SDKState.State);
    }

    @Test
    public void environmentsPickTheirHosts() {
        // Each row holds the environment name, the expected API host and the expected webview
        // host. An unknown name such as elsewhere gets the same hosts as the empty name.
        String[][] hosts = {
                {"", "https://as.account.example", "https://webview.account.example"},
                {"dev", "https://core-api-account-dev.account.example", "https://web-staging.account.example/webview/dev"},
                {"staging", "https://as-staging.account.example", "https://web-staging.account.example/webview"},
                {"staging6", "https://as-staging6.account.example", "https://webview.account.example"},
                {"stable", "https://as-stable.account.example", "https://web-staging.account.example/webview"},
                {"elsewhere", "https://as.account.example", "https://webview.account.example"}};
        for (String[] host : hosts) {
            SDKConst.UrlInfo.setEnvironment(host[0]);
            // The environment name is passed as the assertion message so a failure shows which row
            // broke.
            assertEquals(host[0], host[1], SDKConst.UrlInfo.getRemoteUrl());
            assertEquals(host[0], host[2], SDKConst.UrlInfo.getWebViewRemoteUrl());
        }
    }
}

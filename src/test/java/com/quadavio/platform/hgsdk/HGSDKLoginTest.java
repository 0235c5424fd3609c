/*
 * Plays the login flows through the SDK's own pages under Robolectric. Tests start the game with
 * Screens.startGame, fetch dialog fragments by tag with Screens.page, fill fields and click, then
 * check what the account server recorded (codes sent, tokens, grants, failures, devices) and the
 * OnLoginSuc and OnResult messages the game receives. The servers run for the whole class. Each
 * test re-seeds the endfield app record and starts a fresh game, and tests that change the app
 * config call startGame again so the SDK fetches the new values. account, newPhone and codeLogin
 * build the registered player and the code-page login that most tests share, and loggedIn maps the
 * game's grant code back to the server's account.
 */
package com.quadavio.platform.hgsdk;

import static com.quadavio.platform.hgsdk.Screens.click;
import static com.quadavio.platform.hgsdk.Screens.messages;
import static com.quadavio.platform.hgsdk.Screens.page;
import static com.quadavio.platform.hgsdk.Screens.runUntil;
import static com.quadavio.platform.hgsdk.Screens.startGame;
import static com.quadavio.platform.hgsdk.Screens.toast;
import static com.quadavio.platform.hgsdk.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.base.business.NecessaryLogicHandler;
import com.quadavio.platform.hgsdk.callback.LoginProxy;
import com.quadavio.platform.hgsdk.config.ServerTimeToolV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKBindPhoneView;
import com.quadavio.platform.hgsdk.utils.ConfigUtils;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.u8.sdk.U8UnityContext;
import com.u8.sdk.UserExtraData;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import standin.AccountServer;
import standin.Services;
import standin.StandIn;

/**
 * The login jobs as the game starts them (HGUser.login, loginCustom), on the stand-in account
 * server, with the rules and error paths of the login pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HGSDKLoginTest {
    private static Services services;
    private static StandIn servers;
    /**
     * Replaced by tests that change the app config, so later helpers act on the restarted game.
     */
    private U8UnityContext game;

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
    public void startTheGame() {
        // Reset before startGame so its config fetch sees the unmodified app record.
        services.account.apps.put("endfield", AccountServer.newApp("endfield"));
        game = startGame();
    }

    /**
     * ADULT_ID and MINOR_ID serve as identity numbers at registration or on the verify page;
     * MINOR_ID is what puts an account under the minor rules in these tests.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private static final String MINOR_ID = "110101201501010011";

    private String newPhone() {
        // The suffix grows whenever an account registers or a code is sent. With no accounts and
        // no codes it gives 13800000000, and after one code it gives 13800000001. Two calls with
        // neither happening in between return the same phone.
        return "138" + String.format("%08d", services.account.accounts.size() + services.account.codes.size());
    }

    /** An account registered with a password and a real name. */
    private AccountServer.Account account(String password, String identityNum) {
        String phone = newPhone();
        // Registering with a name and identity number lets the login skip the real-name page that
        // a new phone gets.
        services.account.register(phone, password, "张三", identityNum);
        return services.account.accounts.get(phone);
    }

    @Test
    public void phoneAndSmsCodeLogInAndTheGameGetsTheGrantCode() throws Exception {
        String phone = account("", ADULT_ID).phone;
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        ((EditText) view(login, R.id.hg_login_view_edit_text_input_phone_number)).setText(phone);
        ((CheckBox) view(login, R.id.hg_login_view_check_box_check_agreement)).setChecked(true);
        click(login, R.id.hg_login_view_button_send_auth_code);
        // Codes are sent asynchronously; codeSent stays null until the server has recorded one for
        // this phone.
        runUntil(() -> services.account.codeSent(phone, 2) != null);
        ((EditText) view(login, R.id.hg_login_view_edit_text_input_auth_code)).setText(services.account.codeSent(phone, 2));
        click(login, R.id.hg_login_view_button_auth_login);
        assertEquals(phone, loggedIn().phone);
    }

    private String text(String name) {
        return HGResource.getString(game, name);
    }

    private void type(DialogFragment page, int id, String text) {
        ((EditText) view(page, id)).setText(text);
    }

    private void agree(DialogFragment page) {
        ((CheckBox) view(page, R.id.hg_login_view_check_box_check_agreement)).setChecked(true);
    }

    /** The game's login result: the grant code's account. */
    private AccountServer.Account loggedIn() throws Exception {
        runUntil(() -> !messages("OnLoginSuc").isEmpty());
        // Exactly one login success must reach the game; the OnResult messages are the failure
        // text, to show what arrived instead.
        assertEquals(messages("OnResult").toString(), 1, messages("OnLoginSuc").size());
        JSONObject result = new JSONObject(messages("OnLoginSuc").get(0));
        assertTrue(result.getBoolean("isSuc"));
        // The grant code in the result maps to a token, and the token maps to the account it was
        // issued for.
        return services.account.tokens.get(services.account.grants.get(result.getString("code")));
    }

    @Test
    public void theCodePageRefusesAnEmptyPhoneNoAgreementAndAWrongCode() throws Exception {
        String phone = account("", ADULT_ID).phone;
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        // Logging in with no phone is refused before the agreement is even checked.
        click(login, R.id.hg_login_view_button_auth_login);
        assertEquals(text("hg_platform_toast_phone_num_null"), toast(game));

        type(login, R.id.hg_login_view_edit_text_input_phone_number, phone);
        click(login, R.id.hg_login_view_button_send_auth_code);
        assertEquals(text("hg_platform_not_agree_agreement"), toast(game));
        // Sending a code without the agreement ticked is stopped on the page, so nothing reaches
        // the server.
        assertNull(services.account.codeSent(phone, 2));

        agree(login);
        click(login, R.id.hg_login_view_button_send_auth_code);
        runUntil(() -> services.account.codeSent(phone, 2) != null);
        // Picks whichever of the two fixed codes differs from the one actually sent, so the login
        // is sure to be wrong.
        String wrong = services.account.codeSent(phone, 2).equals("000000") ? "111111" : "000000";
        type(login, R.id.hg_login_view_edit_text_input_auth_code, wrong);
        click(login, R.id.hg_login_view_button_auth_login);
        runUntil(() -> "wrong code".equals(toast(game)));
        assertEquals("wrong code", toast(game));
        assertTrue(messages("OnLoginSuc").isEmpty());
    }

    @Test
    public void theResendWaitOutlastsAVisitToThePasswordPage() throws Exception {
        String phone = account("", ADULT_ID).phone;
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        type(login, R.id.hg_login_view_edit_text_input_phone_number, phone);
        agree(login);
        click(login, R.id.hg_login_view_button_send_auth_code);
        // The send button stays disabled while the resend wait runs. Switching to the password
        // page and back must not re-enable it, so the wait is not reset by the page change.
        runUntil(() -> !view(login, R.id.hg_login_view_button_send_auth_code).isEnabled());
        click(login, R.id.hg_login_view_button_use_password_login);
        click(login, R.id.hg_login_view_button_return);
        assertFalse(view(login, R.id.hg_login_view_button_send_auth_code).isEnabled());
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        AccountServer.Account account = account("secret-1", ADULT_ID);
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        click(login, R.id.hg_login_view_button_use_password_login);
        type(login, R.id.hg_login_view_edit_text_input_account, account.phone);
        type(login, R.id.hg_login_view_edit_text_input_password, "secret-2");
        agree(login);
        click(login, R.id.hg_login_view_button_password_login);
        // The server's refusal text is what the player sees as the toast.
        runUntil(() -> "wrong phone or password".equals(toast(game)));
        assertEquals("wrong phone or password", toast(game));

        type(login, R.id.hg_login_view_edit_text_input_password, "secret-1");
        click(login, R.id.hg_login_view_button_password_login);
        assertEquals(account, loggedIn());
    }

    /** Logs phone in on the code page, as the player does; returns the page. */
    private DialogFragment codeLogin(String phone) {
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        type(login, R.id.hg_login_view_edit_text_input_phone_number, phone);
        agree(login);
        click(login, R.id.hg_login_view_button_send_auth_code);
        runUntil(() -> services.account.codeSent(phone, 2) != null);
        type(login, R.id.hg_login_view_edit_text_input_auth_code, services.account.codeSent(phone, 2));
        click(login, R.id.hg_login_view_button_auth_login);
        return login;
    }

    @Test
    public void aNewAccountGivesItsRealNameBeforeItPlays() throws Exception {
        String phone = newPhone();
        // An unknown phone logs in as a new account, which has no real name and so is sent to the
        // verify page.
        codeLogin(phone);
        DialogFragment verify = page(game, "verify_fragment");
        // An empty name is refused first; the next identity number is also refused, and the one
        // typed after it differs only in its last digit and is accepted.
        click(verify, R.id.hg_verify_view_button_verify);
        assertEquals(text("hg_platform_toast_name_null"), toast(game));
        type(verify, R.id.hg_verify_view_edit_text_input_name, "李四");
        type(verify, R.id.hg_verify_view_edit_text_input_id_number, "110101199003070039");
        click(verify, R.id.hg_verify_view_button_verify);
        assertEquals(text("hg_platform_toast_id_error"), toast(game));

        type(verify, R.id.hg_verify_view_edit_text_input_id_number, "110101199003070038");
        click(verify, R.id.hg_verify_view_button_verify);
        AccountServer.Account account = loggedIn();
        assertEquals(phone, account.phone);
        assertEquals("李四", account.identityName);
    }

    @Test
    public void aMinorIsToldTheRulesAndKeptOutOfHours() throws Exception {
        // The current hour is taken in the Asia/Shanghai zone, and the play window is set two to
        // three hours later, so the present time falls outside it.
        int hour = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Shanghai")).getHour();
        services.account.apps.get("endfield").getJSONObject("antiAddiction").put("minorPeriodStart", hour + 2).put("minorPeriodEnd", hour + 3);
        // Restarting makes the SDK fetch the changed anti-addiction hours.
        game = startGame();
        codeLogin(newPhone());
        DialogFragment verify = page(game, "verify_fragment");
        type(verify, R.id.hg_verify_view_edit_text_input_name, "王五");
        type(verify, R.id.hg_verify_view_edit_text_input_id_number, MINOR_ID);
        click(verify, R.id.hg_verify_view_button_verify);
        // The first verify with a minor's number only shows the notice; the second verify after
        // confirming it goes through to the out-of-hours check.
        DialogFragment notice = page(game, "tips_fragment");
        assertTrue(Screens.texts(notice.getView()).contains(text("hg_platform_real_name_child_notice")));
        click(notice, R.id.hg_dialog_view_button_confirm);
        click(verify, R.id.hg_verify_view_button_verify);

        // The verify page closes before the refusal notice appears.
        runUntil(() -> Screens.shown(game, "verify_fragment") == null);
        DialogFragment refused = page(game, "tips_fragment");
        assertTrue(Screens.texts(refused.getView()).contains(text("hg_platform_anti_addiction_notice_text")));
        click(refused, R.id.hg_dialog_view_button_confirm);
        // back on the login page, at the account now cached
        DialogFragment login = page(game, "code_login_fragment");
        assertTrue(view(login, R.id.hg_login_view_button_auto_login).isShown());
        assertTrue(messages("OnLoginSuc").isEmpty());
    }

    @Test
    public void aMinorPlayingWhenTheHoursEndIsShownTheAlertAndTheGameHears1001() throws Exception {
        int hour = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Shanghai")).getHour();
        JSONObject config = services.account.apps.get("endfield");
        // The window from an hour before to two hours after now lets the minor in, and
        // needAntiAddictionAlert turns on the alert checked below.
        config.getJSONObject("antiAddiction").put("minorPeriodStart", hour - 1).put("minorPeriodEnd", hour + 2);
        config.getJSONObject("app").put("needAntiAddictionAlert", true);
        game = startGame();
        AccountServer.Account minor = account("", MINOR_ID);
        codeLogin(minor.phone);
        assertEquals(minor, loggedIn());
        UserExtraData playing = new UserExtraData();
        // Data type 3 is reported as play starting; the logout test shows it setting the account
        // online.
        playing.setDataType(3);
        game.submitExtraData(playing);

        // Moving the end hour to the current hour makes ongoing play out of hours, which brings up
        // the alert.
        SDKConfig.getInstance().setMinorPeriodEnd(hour);
        DialogFragment alert = page(game, "tips_fragment");
        assertTrue(Screens.texts(alert.getView()).contains(text("hg_platform_anti_addiction_notice_text")));
        click(alert, R.id.hg_dialog_view_button_confirm);
        // Confirming the alert makes the game receive extension result 1001 with flag 0, and the
        // SDK is left at state 2.
        assertEquals(0, Screens.extensionResult(1001).getInt("flag"));
        assertEquals(2, SDKState.State);
    }

    @Test
    public void aMinorCheckThatCannotReadTheClockGoesBackToLoginWithTheError() throws Exception {
        AccountServer.Account minor = account("", MINOR_ID);
        // While clockDown is set, the server's time requests fail. lastRequestTime is set to -1 so
        // the tool asks the server instead of reusing an earlier answer.
        services.account.clockDown = true;
        try {
            ReflectionHelpers.setField(ServerTimeTool.getInstance(), "lastRequestTime", -1L);
            codeLogin(minor.phone);
            runUntil(() -> "clock unavailable".equals(toast(game)));
            assertEquals("clock unavailable", toast(game));
            page(game, "code_login_fragment");
            assertTrue(messages("OnLoginSuc").isEmpty());

            // the post-login gate ends the same way, without going on
            List<String> steps = new CopyOnWriteArrayList<>();
            // A dynamic proxy records the name of every LoginProxy call; ctx returns the game and
            // every other method returns null.
            LoginProxy proxy = (LoginProxy) Proxy.newProxyInstance(LoginProxy.class.getClassLoader(), new Class<?>[]{LoginProxy.class},
                    (self, method, args) -> {
                        steps.add(method.getName());
                        return method.getName().equals("ctx") ? game : null;
                    });
            // The listener records itself, and must not run when the clock check fails.
            NecessaryLogicHandler.start(proxy, () -> {
                steps.add("listener");
                return Unit.INSTANCE;
            });
            runUntil(() -> steps.contains("routeToLoginPage"));
            assertTrue(steps.containsAll(List.of("loadingHide", "routeToLoginPage")));
            assertFalse(steps.contains("listener"));

            // the other clock reports the same failure, not a success
            ReflectionHelpers.setStaticField(ServerTimeToolV2.class, "lastRequestTime", -600001L);
            int[] code = {-1};
            ServerTimeToolV2.INSTANCE.checkRequestTime((result, msg) -> code[0] = result);
            runUntil(() -> code[0] != -1);
            assertEquals(5, code[0]);
        } finally {
            // The clock is restored in finally so a failure here cannot break later tests.
            services.account.clockDown = false;
        }
    }

    @Test
    public void aChangedAgreementIsAcceptedBeforePlaying() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        // Changing the privacy agreement after registration makes the login show the update page;
        // confirming it stores the changed version as the account's agreed version.
        services.account.changeAgreement("privacy");
        codeLogin(account.phone);
        DialogFragment update = page(game, "agreement_update_fragment");
        click(update, R.id.hg_dialog_view_button_confirm);
        assertEquals(account, loggedIn());
        assertEquals(services.account.agreementChangedAt.get("privacy").intValue(), account.agreedVersion);
    }

    @Test
    public void aCheckedAccountVerifiesANewDeviceByCode() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        // With new-device checks on for this account, the first login from this game asks for a
        // code sent under type 6.
        services.account.checkNewDevices(account.phone);
        codeLogin(account.phone);
        DialogFragment verify = page(game, "device_verify_fragment");
        runUntil(() -> services.account.codeSent(account.phone, 6) != null);
        EditText code = Screens.find(verify.getView(), EditText.class);
        // A five-digit code is refused with the auth-code error toast before the real code is
        // typed in.
        code.setText("12345");
        click(verify, R.id.hg_device_verify_btn_ok);
        assertEquals(text("hg_platform_toast_auth_code_error"), toast(game));
        code.setText(services.account.codeSent(account.phone, 6));
        click(verify, R.id.hg_device_verify_btn_ok);
        assertEquals(account, loggedIn());
        // The successful check records this device as the account's only one.
        assertEquals(1, account.devices.size());
    }

    @Test
    public void autoLoginUsesTheLastAccountOrShowsTheLoginPage() throws Exception {
        // Type 0 with nothing cached falls back to the login page, which is cancelled here.
        game.loginCustom("{\"type\":0}");
        assertNotNull(page(game, "code_login_fragment"));
        Screens.click(page(game, "code_login_fragment"), R.id.hg_login_view_button_cancel);

        AccountServer.Account account = account("", ADULT_ID);
        codeLogin(account.phone);
        assertEquals(account, loggedIn());
        game.logout();
        // Cleared so loggedIn counts only the success of the silent login that follows.
        UnityPlayer.messages.clear();
        game.loginCustom("{\"type\":0}");
        assertEquals(account, loggedIn());
        // The second type-0 login uses the cached account and never shows the login page.
        assertNull(Screens.shown(game, "code_login_fragment"));
    }

    @Test
    public void theGameHandsOverOneCachedAccountOnce() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        // NOT_IMPL means no account has been handed over yet.
        assertEquals("NOT_IMPL", game.getData(1000, "{}"));
        game.setData(1001, "{\"phoneNum\":\"" + account.phone + "\",\"token\":\"" + services.account.issue(account) + "\"}");
        // A second hand-over is ignored; only the first account stays cached.
        game.setData(1001, "{\"phoneNum\":\"13900000000\",\"token\":\"another\"}");
        // The phone is masked as its first three digits, four stars and the digits from index 7
        // on; for example, 13800000001 becomes 138****0001.
        String masked = account.phone.substring(0, 3) + "****" + account.phone.substring(7);
        assertEquals("{\"phoneNum\":\"" + masked + "\"}", game.getData(1000, "{}"));

        game.loginCustom("{\"type\":0}");
        assertEquals(account, loggedIn());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsDroppedForTheLoginPage() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        String token = services.account.issue(account);
        game.setData(1001, "{\"phoneNum\":\"" + account.phone + "\",\"token\":\"" + token + "\"}");
        // Removing the token on the server makes the cached account fail the type-0 login, so the
        // SDK drops it, as the NOT_IMPL below shows.
        services.account.tokens.remove(token);
        game.loginCustom("{\"type\":0}");
        assertNotNull(page(game, "code_login_fragment"));
        assertEquals("NOT_IMPL", game.getData(1000, "{}"));
        assertTrue(messages("OnLoginSuc").isEmpty());
    }

    @Test
    public void logoutTellsTheGameAndPlayTimeIsReported() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        codeLogin(account.phone);
        loggedIn();
        UserExtraData data = new UserExtraData();
        data.setDataType(3);
        game.submitExtraData(data);
        // Type 3 marks the account online and type 6 marks it offline; both are reported to the
        // server asynchronously.
        runUntil(() -> account.online == 1);
        assertEquals(1, account.online);
        data.setDataType(6);
        game.submitExtraData(data);
        runUntil(() -> account.online == 0);
        assertEquals(0, account.online);

        game.logout();
        // Logout sends exactly one OnLogout and leaves the SDK at state 2.
        assertEquals(1, messages("OnLogout").size());
        assertEquals(2, SDKState.State);
    }

    @Test
    public void oneTapLoginUsesTheSimsNumber() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        // The phone permissions, a ready SIM with this account's number and an operator code let
        // the one-tap page read the number. oneLoginAppId is set in the app config and the game
        // restarted so the page is offered.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ShadowTelephonyManager sim = shadowOf(game.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setLine1Number("+86" + account.phone);
        sim.setSimOperator("46000");
        services.account.apps.get("endfield").getJSONObject("app").put("oneLoginAppId", "one-login-endfield");
        game = startGame();
        game.login();
        DialogFragment oneTap = page(game, "one_login_fragment");
        assertTrue(Screens.texts(oneTap.getView()).contains(account.phone.substring(0, 3) + "****" + account.phone.substring(7)));
        ((CheckBox) view(oneTap, 0x1013)).setChecked(true);
        click(oneTap, 0x1014);
        assertEquals(account, loggedIn());
    }

    @Test
    public void aTapTapPlayerBindsAPhoneWhenTheServerAsks() throws Exception {
        AccountServer.Account account = account("", ADULT_ID);
        // ConfigUtils.packageName is a private static field, set by reflection to the tap package
        // and reset in finally so other tests keep the official flow.
        java.lang.reflect.Field packageName = ConfigUtils.class.getDeclaredField("packageName");
        packageName.setAccessible(true);
        packageName.set(null, "android.tap");
        try {
            // the TapTap package starts the TapTap SDK with its client, and TapTap is installed
            TapTapSdk.init(game, new TapTapSdkOptions("tap-client", "tap-token", 0));
            PackageInfo taptap = new PackageInfo();
            taptap.packageName = "com.taptap";
            shadowOf(game.getPackageManager()).installPackage(taptap);
            game.login();
            DialogFragment login = page(game, "code_login_fragment");
            agree(login);
            click(login, R.id.hg_login_view_button_tap_login);
            DialogFragment bind = page(game, "bind_phone_fragment");
            HGSDKBindPhoneView form = Screens.find(bind.getView(), HGSDKBindPhoneView.class);
            form.getEtPhone().setText(account.phone);
            form.getTvSendVerifyCode().performClick();
            // The bind form's code is sent under type 104.
            runUntil(() -> services.account.codeSent(account.phone, 104) != null);
            form.getEtVerifyCode().setText(services.account.codeSent(account.phone, 104));
            form.getBtnBind().performClick();
            assertEquals(account, loggedIn());
        } finally {
            packageName.set(null, "android.official");
        }
    }

    @Test
    public void repeatedWrongCodesAskForHumanVerification() throws Exception {
        String phone = account("", ADULT_ID).phone;
        game.login();
        DialogFragment login = page(game, "code_login_fragment");
        type(login, R.id.hg_login_view_edit_text_input_phone_number, phone);
        agree(login);
        click(login, R.id.hg_login_view_button_send_auth_code);
        runUntil(() -> services.account.codeSent(phone, 2) != null);
        String wrong = services.account.codeSent(phone, 2).equals("000000") ? "111111" : "000000";
        type(login, R.id.hg_login_view_edit_text_input_auth_code, wrong);
        // Each failed attempt waits until the server has counted it, so the three clicks never
        // overlap; tries is a copy of i because the lambda needs an effectively final value.
        for (int i = 1; i <= 3; i++) {
            int tries = i;
            click(login, R.id.hg_login_view_button_auth_login);
            runUntil(() -> services.account.failures.getOrDefault(phone, 0) == tries);
        }
        type(login, R.id.hg_login_view_edit_text_input_auth_code, services.account.codeSent(phone, 2));
        click(login, R.id.hg_login_view_button_auth_login);
        // the GT4 check passes and the same login is sent again with its result
        assertEquals(phone, loggedIn().phone);
        // The server clears the failure count once the login succeeds.
        assertNull(services.account.failures.get(phone));
    }
}

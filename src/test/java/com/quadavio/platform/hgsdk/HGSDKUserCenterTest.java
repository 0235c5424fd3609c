/*
 * Walks the account centre pages under Robolectric after a token login on the local account
 * server. The app is set to deviceCheckMode 2 with gift codes enabled before the game starts. Each
 * test opens the centre with showAccountCenter and moves between its dialog fragments by view ID
 * or by shown text. Tests fill the EditTexts found in tree order and read verification codes from
 * the server's codeSent record. Outcomes are checked on the server's Account object, which the
 * test holds directly, and on page texts, toasts and the 1005 result sent when the centre closes.
 */
package com.quadavio.platform.hgsdk;

import static com.quadavio.platform.hgsdk.Screens.click;
import static com.quadavio.platform.hgsdk.Screens.extensionResult;
import static com.quadavio.platform.hgsdk.Screens.messages;
import static com.quadavio.platform.hgsdk.Screens.page;
import static com.quadavio.platform.hgsdk.Screens.runUntil;
import static com.quadavio.platform.hgsdk.Screens.startGame;
import static com.quadavio.platform.hgsdk.Screens.texts;
import static com.quadavio.platform.hgsdk.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.view.SwitchButton;
import com.u8.sdk.U8UnityContext;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import standin.Services;
import standin.StandIn;

/**
 * The user centre as the game opens it (HGUser.showAccountCenter) for a logged-in player, with
 * its account and game management pages, on the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class HGSDKUserCenterTest {
    private static Services services;
    private static StandIn servers;
    private U8UnityContext game;
    /**
     * The server's own Account object for this player; tests read its fields after each action to
     * see what the server changed.
     */
    private AccountServer.Account account;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    /** The game started, its player logged in with the account the launcher handed over. */
    @Before
    public void logIn() throws Exception {
        JSONObject app = AccountServer.newApp("endfield");
        // Set before startGame so the SDK sees these settings from its start.
        app.getJSONObject("app").put("deviceCheckMode", 2).put("enableGiftCode", true);
        services.account.apps.put("endfield", app);
        game = startGame();
        // The account count keeps phones distinct, giving 13900000000 for the first account.
        String phone = "139" + String.format("%08d", services.account.accounts.size());
        String token = services.account.register(phone, "secret-1", "张三", "11010519491231002X");
        account = services.account.accounts.get(phone);
        game.setData(1001, "{\"phoneNum\":\"" + phone + "\",\"token\":\"" + token + "\"}");
        game.loginCustom("{\"type\":0}");
        runUntil(() -> !messages("OnLoginSuc").isEmpty());
        assertEquals(1, messages("OnLoginSuc").size());
    }

    private String text(String name) {
        return HGResource.getString(game, name);
    }

    private DialogFragment openCentre() {
        game.showAccountCenter();
        return page(game, "user_center_fragment");
    }

    /** The inputs of a form page, in order. */
    private static List<EditText> inputs(View view) {
        List<EditText> inputs = new ArrayList<>();
        // Depth-first with the parent before its children, so inputs come in layout order; the
        // tests pick them by index.
        if (view instanceof EditText) inputs.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) inputs.addAll(inputs(((ViewGroup) view).getChildAt(i)));
        }
        return inputs;
    }

    /** Clicks the shown text view of the page that reads text. */
    private static void clickText(DialogFragment page, String text) {
        View found = find(page.getView(), text);
        assertNotNull("no " + text, found);
        found.performClick();
        // Lets the work posted by the click run before the caller goes on.
        runUntil(() -> true);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so where two shown views read the same text,
            // the later one in the tree is returned.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theCentreShowsTheAccountOpensCustomerServiceAndReportsItsClose() throws Exception {
        DialogFragment centre = openCentre();
        assertTrue(texts(centre.getView()).containsAll(List.of(text("hg_platform_account_manage"),
                text("hg_platform_user_center_scan_title"), text("hg_platform_contact_customer_service"),
                text("hg_platform_clean_session"), text("hg_platform_manager_game"), text("hg_platform_logout"))));

        click(centre, R.id.hg_user_center_layout_contact_custom_service_view);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The login message's code is the key into the server's grants, which gives the token the
        // customer-service URL must carry.
        String token = services.account.grants.get(new JSONObject(messages("OnLoginSuc").get(0)).getString("code"));
        assertEquals("https://webview.account.example/endfield/customer-service?token=" + token, browser.getDataString());

        click(centre, R.id.hg_user_center_view_button_close);
        // Closing the centre reports 1005 to the game with flag 0.
        assertEquals(0, extensionResult(1005).getInt("flag"));
    }

    @Test
    public void accountManagementChangesThePhoneAndResetsThePassword() throws Exception {
        String oldPhone = account.phone;
        // The same number under another prefix, for example 13900000001 becoming 13700000001.
        String newPhone = "137" + oldPhone.substring(3);
        DialogFragment centre = openCentre();
        click(centre, R.id.hg_user_center_layout_account_manage_view);
        DialogFragment manage = page(game, "user_center_account_manager_fragment");
        click(manage, R.id.hg_user_center_layout_replace_bind_phone_view);
        DialogFragment change = page(game, "user_center_action_fragment");
        List<EditText> inputs = inputs(change.getView());
        List<View> sends = new ArrayList<>();
        // Each input's send-code button is taken as the last child of the input's parent, so sends
        // lines up with inputs by index.
        for (EditText input : inputs) sends.add(((ViewGroup) input.getParent()).getChildAt(((ViewGroup) input.getParent()).getChildCount() - 1));
        // Code type 103 goes to the old phone and type 101 to the new one.
        sends.get(0).performClick();
        runUntil(() -> services.account.codeSent(oldPhone, 103) != null);
        inputs.get(1).setText(newPhone);
        sends.get(2).performClick();
        runUntil(() -> services.account.codeSent(newPhone, 101) != null);
        inputs.get(0).setText(services.account.codeSent(oldPhone, 103));
        // Any six digits other than the code sent: 111111 if the sent code is 000000, otherwise
        // 000000.
        inputs.get(2).setText("000000".equals(services.account.codeSent(newPhone, 101)) ? "111111" : "000000");
        clickText(change, text("hg_platform_confirm"));
        runUntil(() -> "wrong code".equals(toast(game)));
        assertEquals("wrong code", toast(game));

        // Keeping the wrong try's code lets the wait below tell when a new code has been sent.
        String wrongTry = services.account.codeSent(newPhone, 101);
        sends.get(0).performClick();
        sends.get(2).performClick();
        runUntil(() -> services.account.codeSent(oldPhone, 103) != null && !wrongTry.equals(services.account.codeSent(newPhone, 101)));
        inputs.get(0).setText(services.account.codeSent(oldPhone, 103));
        inputs.get(2).setText(services.account.codeSent(newPhone, 101));
        clickText(change, text("hg_platform_confirm"));
        // The phone changes on the same Account object the test holds.
        runUntil(() -> newPhone.equals(account.phone));
        assertEquals(newPhone, account.phone);
        runUntil(() -> texts(manage.getView()).contains(newPhone));
        assertTrue(texts(manage.getView()).contains(newPhone));

        click(manage, R.id.hg_user_center_layout_reset_password_view);
        DialogFragment reset = page(game, "user_center_action_fragment");
        List<EditText> fields = inputs(reset.getView());
        ((ViewGroup) fields.get(0).getParent()).getChildAt(((ViewGroup) fields.get(0).getParent()).getChildCount() - 1).performClick();
        runUntil(() -> services.account.codeSent(newPhone, 102) != null);
        fields.get(0).setText(services.account.codeSent(newPhone, 102));
        fields.get(1).setText("secret-2");
        clickText(reset, text("hg_platform_confirm"));
        runUntil(() -> "secret-2".equals(account.password));
        assertEquals("secret-2", account.password);
    }

    @Test
    public void devicesAreListedLoggedOutAndCheckedByCode() throws Exception {
        // The device the account had before tablet-1 is added, kept to compare against after the
        // delete.
        String other = account.devices.keySet().iterator().next();
        account.devices.put("tablet-1", new JSONObject().put("platform", 1).put("deviceToken", "tablet-1")
                .put("deviceModel", "Tablet").put("lastLoginTs", 1700000000L));
        DialogFragment centre = openCentre();
        click(centre, R.id.hg_user_center_layout_account_manage_view);
        DialogFragment manage = page(game, "user_center_account_manager_fragment");
        click(manage, R.id.hg_user_center_layout_device_manage_view);
        DialogFragment devices = page(game, "user_center_device_manage_fragment");
        // with the device check off, the list stays hidden
        assertFalse(texts(devices.getView()).contains("Tablet"));
        SwitchButton check = devices.getView().findViewById(R.id.hg_device_manage_st_device_verify);
        assertFalse(check.isChecked());
        // Turning the check on first asks for a type 6 code on the verify page.
        check.performClick();
        DialogFragment verify = page(game, "device_verify_fragment");
        runUntil(() -> services.account.codeSent(account.phone, 6) != null);
        Screens.find(verify.getView(), EditText.class).setText(services.account.codeSent(account.phone, 6));
        click(verify, R.id.hg_device_verify_btn_ok);
        runUntil(() -> texts(devices.getView()).contains("Tablet"));
        assertTrue(account.deviceCheck);
        assertTrue(check.isChecked());

        View row = find(devices.getView(), "Tablet");
        while (((View) row.getParent()).findViewById(R.id.hg_device_manage_iv_device_delete) == null) row = (View) row.getParent();
        ((View) row.getParent()).findViewById(R.id.hg_device_manage_iv_device_delete).performClick();
        runUntil(() -> !account.devices.containsKey("tablet-1"));
        // Only the device that was there before remains.
        assertEquals(List.of(other), new ArrayList<>(account.devices.keySet()));
        runUntil(() -> !texts(devices.getView()).contains("Tablet"));
        assertFalse(texts(devices.getView()).contains("Tablet"));
    }

    @Test
    public void loggingTheOtherDevicesOutLeavesOnlyThisDeviceListed() throws Exception {
        // The check is on from the start, so the list shows without the verify step.
        account.deviceCheck = true;
        account.devices.put("tablet-1", new JSONObject().put("platform", 1).put("deviceToken", "tablet-1")
                .put("deviceModel", "Tablet").put("lastLoginTs", 1700000000L));
        DialogFragment centre = openCentre();
        click(centre, R.id.hg_user_center_layout_account_manage_view);
        click(page(game, "user_center_account_manager_fragment"), R.id.hg_user_center_layout_device_manage_view);
        DialogFragment devices = page(game, "user_center_device_manage_fragment");
        assertTrue(texts(devices.getView()).contains("Tablet"));

        click(devices, R.id.hg_device_manage_tv_clear_all);
        // Clear all leaves one device, and that device is not the tablet.
        runUntil(() -> account.devices.size() == 1);
        runUntil(() -> !texts(devices.getView()).contains("Tablet"));
        assertEquals(1, account.devices.size());
        assertFalse(texts(devices.getView()).contains("Tablet"));
    }

    @Test
    public void gameManagementDeletesTheGameDataAndExchangesAGiftCode() throws Exception {
        services.account.giftCodes.put("WELCOME", "100 crystals");
        DialogFragment centre = openCentre();
        click(centre, R.id.hg_user_center_layout_delete_game_data_view);
        DialogFragment manage = page(game, "user_center_game_manager_fragment");

        click(manage, R.id.hg_user_center_game_manager_gift_code);
        DialogFragment gift = page(game, "user_center_action_fragment");
        // Entered in lower case, yet the server records WELCOME as taken.
        inputs(gift.getView()).get(0).setText("welcome");
        clickText(gift, text("hg_platform_confirm"));
        DialogFragment confirm = page(game, "tips_fragment");
        // Before the exchange, a tips dialog shows the code's reward.
        assertTrue(texts(confirm.getView()).contains("100 crystals"));
        click(confirm, R.id.hg_dialog_view_button_confirm);
        runUntil(() -> account.giftsTaken.contains("WELCOME"));
        assertTrue(account.giftsTaken.contains("WELCOME"));

        click(manage, R.id.hg_user_center_game_manager_delete_game_data);
        DialogFragment warning = page(game, "tips_fragment");
        assertTrue(texts(warning.getView()).contains(text("hg_platform_delete_game_data_notice")));
        // The warning's checkbox is ticked before confirming.
        Screens.find(warning.getView(), android.widget.CheckBox.class).setChecked(true);
        click(warning, R.id.hg_dialog_view_button_confirm);
        DialogFragment delete = page(game, "user_center_action_fragment");
        List<EditText> fields = inputs(delete.getView());
        ((ViewGroup) fields.get(0).getParent()).getChildAt(((ViewGroup) fields.get(0).getParent()).getChildCount() - 1).performClick();
        runUntil(() -> services.account.codeSent(account.phone, 4) != null);
        fields.get(0).setText(services.account.codeSent(account.phone, 4));
        fields.get(1).setText("张三");
        fields.get(2).setText("11010519491231002X");
        clickText(delete, text("hg_platform_confirm"));
        // The request ends with endfield in the account's unbinding set.
        runUntil(() -> account.unbinding.contains("endfield"));
        assertTrue(account.unbinding.contains("endfield"));
    }

    @Test
    public void cleaningTheSessionsLogsTheOtherDevicesOut() throws Exception {
        // A second token for the same account, as another device would hold.
        String elsewhere = services.account.issue(account);
        DialogFragment centre = openCentre();
        click(centre, R.id.hg_user_center_layout_clean_session_view);
        click(page(game, "tips_fragment"), R.id.hg_dialog_view_button_confirm);
        runUntil(() -> !services.account.tokens.containsKey(elsewhere));
        assertFalse(services.account.tokens.containsKey(elsewhere));
        // A token for this account remains, so only the other session was dropped.
        assertTrue(services.account.tokens.containsValue(account));
        runUntil(() -> text("hg_platform_operation_success").equals(toast(game)));
        assertEquals(text("hg_platform_operation_success"), toast(game));
    }
}

/*
 * Drives the SDK's pay flows end to end under Robolectric. Each test starts the game, logs a
 * player in through the local account server, starts a pay or the login-time game purchase, clicks
 * through the SDK's dialog fragments and settles the order on the pay server. The Services and
 * servers are built once and shared by every test, so newGame resets the app entry and the static
 * SDK flags before each test. Nothing moves unless the main looper runs: await idles it in 200 ms
 * steps while the SDK's background calls finish. Results are read back from the game's OnResult
 * messages, where code 10 means paid and 11 means not.
 */
package com.quadavio.platform.hgsdk;

import static com.quadavio.platform.hgsdk.Screens.click;
import static com.quadavio.platform.hgsdk.Screens.find;
import static com.quadavio.platform.hgsdk.Screens.messages;
import static com.quadavio.platform.hgsdk.Screens.page;
import static com.quadavio.platform.hgsdk.Screens.shown;
import static com.quadavio.platform.hgsdk.Screens.sleep;
import static com.quadavio.platform.hgsdk.Screens.startGame;
import static com.quadavio.platform.hgsdk.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadavio.endfield.wxapi.WXPayEntryActivity;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.AlipayManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import game.Game;
import standin.AccountServer;
import standin.PayServer;
import standin.Services;
import standin.StandIn;

/**
 * The pay jobs as the game starts them (HGPay.pay through the launcher activity) for a logged-in
 * player, and the game purchase at login, on the stand-in account and pay servers, with the real
 * Alipay and WeChat SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class HGSDKPayTest {
    /**
     * Shared by every test in the class and read by the servers started over it, so tests change
     * its maps to set up a case.
     */
    private static Services services;
    private static StandIn servers;
    /**
     * Set by startGame, either in logIn or in the test itself; every helper below acts on it.
     */
    private U8UnityContext game;
    /**
     * The app entry registered under "endfield" for this test. paidApp and the WeChat test edit it
     * before logIn, while it is still only data.
     */
    private JSONObject app;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        servers = StandIn.start(services);
        // The products any test can buy: gems-60 at 600 and dlc-1 at 3000, the one the DLC list
        // test pays for.
        services.pay.sell("gems-60", 600, false, "60 gems");
        services.pay.sell("dlc-1", 3000, true, "Expansion");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void newGame() throws Exception {
        app = AccountServer.newApp("endfield");
        services.account.apps.put("endfield", app);
        // These paid-app flags and the last order ID are static, so without this reset an earlier
        // test's purchase would carry over into the next test.
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        SDKConfig.sHgOrderId = "";
        // The minor test shortens this to 3 s, so it is set back to 1800 s for every other test.
        services.pay.minorOrderSeconds = 1800;
        // the WeChat API of an earlier test's app goes, as with a new process
        ReflectionHelpers.setField(WeChatPayManager.getInstance(), "mWxApi", null);
    }

    /** The game started and its player logged in with a new account of the given ID number. */
    private void logIn(String identityNum) {
        game = startGame();
        // The account count keeps phones distinct: with two accounts already registered, this
        // gives 13700000002.
        String phone = "137" + String.format("%08d", services.account.accounts.size());
        String token = services.account.register(phone, "secret-1", "张三", identityNum);
        // Key 1001 hands over the phone and token that the custom login right after it uses.
        game.setData(1001, "{\"phoneNum\":\"" + phone + "\",\"token\":\"" + token + "\"}");
        game.loginCustom("{\"type\":0}");
    }

    private void loggedIn() {
        await(() -> !messages("OnLoginSuc").isEmpty());
        // A second OnLoginSuc would mean the login ran twice.
        assertEquals(1, messages("OnLoginSuc").size());
    }

    /** The game's pay call for its order u8Order of the given product. */
    private void pay(String u8Order, String productCode) throws Exception {
        PayParams params = new PayParams();
        params.setOrderID(u8Order);
        // The extension carries the product code and repeats the game order as gameOrder. The DLC
        // test pays the same u8 order twice with it.
        params.setExtension(new JSONObject().put("productCode", productCode).put("gameOrder", u8Order).toString());
        game.pay(params);
    }

    /** The game's last pay result: its code (10 paid, 11 not) and msg. */
    private JSONObject payResult() throws Exception {
        // Only results whose code is 10 or 11 end the wait; other OnResult messages are passed
        // over.
        await(() -> messages("OnResult").stream().anyMatch(m -> m.matches("\\{\"code\":1[01],.*")));
        JSONObject result = null;
        // The loop keeps the last match. Because await stops at the first match, the DLC test
        // clears the messages before its second pay so that the old result cannot end the wait.
        for (String message : messages("OnResult")) {
            if (message.matches("\\{\"code\":1[01],.*")) result = new JSONObject(message);
        }
        // Null when no result came within the wait, which callers then hit as a
        // NullPointerException on getInt.
        return result;
    }

    /** Runs the main looper, its clock going on, until done (at most 60 s). */
    private static void await(BooleanSupplier done) {
        // Gives up after 60 s of wall time without failing; the caller's next assertion reports
        // what is missing.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 200 ms so posted and delayed work fires, then
            // sleeps 20 ms of real time so the SDK's network threads can reach the servers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            sleep(20);
        }
        // A last idle runs whatever the final check left posted, so the caller sees a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PayServer.Order lastOrder() {
        // Only orders that got a payment method count, and the highest number wins. Throws if no
        // order has a payment.
        return services.pay.orders.values().stream().filter(o -> o.payment != null)
                .max((a, b) -> Long.compare(a.number, b.number)).orElseThrow();
    }

    /** Picks the payment method shown first and confirms. */
    private void confirmPicker() {
        DialogFragment picker = page(game, "pay_fragment");
        click(picker, R.id.hg_pay_view_button_confirm_pay);
        // Once pay_bridge_fragment shows, the order has a payment on the server, so lastOrder can
        // be read straight after.
        await(() -> shown(game, "pay_bridge_fragment") != null);
    }

    /** The cashier page of the order's qs reaches its return url, as Alipay's page does once paid. */
    private void cashierReturns(DialogFragment cashier, PayServer.Order order) throws Exception {
        WebView web = find(cashier.getView(), WebView.class);
        // The page must have loaded the cashier content carrying this order's ID as out_trade_no
        // before its return URL is handed back.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"out_trade_no\":\"" + order.id));
        // Passing the return URL plus &paid=1 to the page's WebViewClient ends the cashier page,
        // and the SDK then checks the order.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AlipayManager.getInstance().getAliPayData().getReturnUrl() + "&paid=1");
    }

    @Test
    public void aLoadingClosedBeforeItShowsDoesNotStay() {
        game = startGame();
        LoadingDialog loading = new LoadingDialog(game);
        // Show and dismiss run back to back before the looper has run, so this checks that the
        // queued show does not leave the fragment up afterwards.
        loading.show();
        loading.dismiss();
        await(() -> shown(game, "loading_fragment") == null);
        assertNull(shown(game, "loading_fragment"));
    }

    @Test
    public void alipayPagePayWithoutTheAppIsConfirmedByPollingTheOrder() throws Exception {
        logIn("11010519491231002X");
        loggedIn();
        pay("u8-1", "gems-60");
        confirmPicker();
        PayServer.Order order = lastOrder();
        assertEquals("gems-60", order.productCode);
        // With no Alipay app installed, the order asks for page pay (method 2); the app-pay test
        // sees 0.
        assertEquals(2, order.extra.getInt("alipayMethod"));
        assertEquals(order.id, order.extra.getString("hg_order_id"));
        DialogFragment cashier = page(game, "page_pay_fragment");

        // The server marks the order paid first, so the order check started by the return URL
        // finds it paid.
        services.pay.paid(order.id);
        cashierReturns(cashier, order);

        JSONObject result = payResult();
        assertEquals(10, result.getInt("code"));
        // The result message names the game's own order, u8-1, as outTradeNo, not the server's
        // order ID.
        assertEquals("u8-1", new JSONObject(result.getString("msg")).getString("outTradeNo"));
    }

    @Test
    public void alipayAppPayAnswerThatIsNotPaidFailsThePay() throws Exception {
        // Installing the Alipay package makes the SDK choose app pay, which the order shows as
        // method 0.
        Game.install("com.eg.android.AlipayGphone");
        logIn("11010519491231002X");
        loggedIn();
        pay("u8-2", "gems-60");
        confirmPicker();
        assertEquals(0, lastOrder().extra.getInt("alipayMethod"));

        // the real PayTask, which reaches no Alipay here, answers with a failure status
        await(() -> shown(game, "tips_fragment") != null);
        DialogFragment failure = page(game, "tips_fragment");
        assertTrue(texts(failure.getView()).toString().contains(HGResource.getString(game, "hg_platform_pay_get_pay_status_failure_title")));
        click(failure, R.id.hg_dialog_view_button_confirm);

        // Code 11 reaches the game only after the failure dialog is confirmed, and the server
        // order stays unpaid.
        assertEquals(11, payResult().getInt("code"));
        assertFalse(lastOrder().paid);
    }

    @Test
    public void weChatPayIsSentToWeChatAndItsReplyIsConfirmedByPollingTheOrder() throws Exception {
        Game.install("com.tencent.mm");
        // Listing wechat first puts it at the top of the picker, which is the method confirmPicker
        // takes.
        app.put("payment", new JSONArray().put("wechat").put("alipay"));
        logIn("11010519491231002X");
        loggedIn();
        pay("u8-3", "gems-60");
        confirmPicker();
        PayServer.Order order = lastOrder();
        assertEquals("wechat", order.payment);
        // The pay request leaves as an activity started in WeChat's package, and its extras
        // rebuild the PayReq.
        Intent toWeChat = started("com.tencent.mm");
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // The server's prepay ID for an order is "wx" followed by the order's ID.
        assertEquals("wx" + order.id, req.prepayId);

        services.pay.paid(order.id);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        // The reply is addressed to the game's WXPayEntryActivity, with errCode 0 and the same
        // prepay ID, in the form WeChat's own reply takes.
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = game.getPackageName();
        reply.targetClassName = WXPayEntryActivity.class.getName();
        reply.bundle = new Bundle();
        reply.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(reply.bundle);
        // The wrapper reports WeChat's package name, so the reply is sent as if from WeChat.
        MMessageActV2.send(new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, reply);
        // Setting up the entry activity from the intent that send started in the game's package
        // delivers the response. The result wait then covers the order check.
        Robolectric.buildActivity(WXPayEntryActivity.class, started(game.getPackageName())).setup();

        JSONObject result = payResult();
        assertEquals(10, result.getInt("code"));
        assertEquals("u8-3", new JSONObject(result.getString("msg")).getString("outTradeNo"));
    }

    /** The next activity started in the given package. */
    private static Intent started(String packageName) {
        // A one-slot array lets the lambda keep what it found.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Each pass drains the whole queue of started activities and keeps the last one in the
            // given package. Others are discarded, so a later call sees only activities started
            // after this one.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // await does not fail on time-out, so this assertion names the package that saw nothing.
        assertNotNull("nothing started in " + packageName, found[0]);
        return found[0];
    }

    @Test
    public void turningTheScreenWhileChoosingHowToPayCancelsThePay() throws Exception {
        logIn("11010519491231002X");
        loggedIn();
        pay("u8-5", "gems-60");
        DialogFragment picker = page(game, "pay_fragment");
        Configuration same = new Configuration(game.getResources().getConfiguration());
        // A configuration equal to the current one must leave the picker up.
        game.onConfigurationChanged(same);
        assertTrue(shown(game, "pay_fragment") != null);

        Configuration turned = new Configuration(same);
        // Flipping the orientation, portrait to landscape or the reverse, is the change that
        // cancels the pay.
        turned.orientation = same.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        game.onConfigurationChanged(turned);
        assertEquals(11, payResult().getInt("code"));
        // The fragment may still be removing when the result arrives, so either state passes.
        assertTrue(picker.isRemoving() || shown(game, "pay_fragment") == null);
    }

    private void paidApp(String amount) throws Exception {
        // Must run before logIn so the purchase page appears at login. The amount is given as a
        // string, here 6800 or 12800.
        app.getJSONObject("app").put("enablePaidApp", true).put("appName", "Endfield").put("appAmount", amount);
    }

    /** The game purchase's page now showing: its texts. */
    private List<String> purchasePage() {
        return texts(page(game, "app_pay_fragment").getView());
    }

    private void clickText(String text) {
        await(() -> purchasePage().contains(text)); // the page's next view comes with the server's answer
        View root = shown(game, "app_pay_fragment").getView();
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        assertFalse("no " + text + " in " + texts(root), found.isEmpty());
        // Pending work runs and 600 ms of real time pass before the click.
        Screens.runUntil(() -> true);
        sleep(600);
        // When several views match, the last one in depth-first order is clicked.
        found.get(found.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A prefix match, so a line with more text after the wanted words, such as a split order
        // row, is found too; views not shown are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    private String text(String name) {
        return HGResource.getString(game, name);
    }

    @Test
    public void anAdultBuysTheGameAtLoginAndLoginGoesOn() throws Exception {
        paidApp("6800");
        logIn("11010519491231002X");
        await(() -> shown(game, "app_pay_fragment") != null);
        clickText(text("hg_platform_agree"));
        clickText(text("hg_platform_app_pay_buy"));
        confirmPicker();
        PayServer.Order order = lastOrder();
        // The order amount is the appAmount set by paidApp.
        assertEquals(6800, order.amount);
        services.pay.paid(order.id);
        cashierReturns(page(game, "page_pay_fragment"), order);

        // Login goes on only after the success page is confirmed, which loggedIn then checks.
        await(() -> purchasePage().contains(text("hg_platform_app_pay_success")));
        clickText(text("hg_platform_confirm"));
        loggedIn();
    }

    @Test
    public void aMinorsPurchaseIsSplitAndTimesOutWhenItsPartsAreNotPaidInTime() throws Exception {
        paidApp("12800");
        // Three seconds lets the split orders time out within await's 60 s limit.
        services.pay.minorOrderSeconds = 3;
        logIn("110101201401010011");
        await(() -> shown(game, "app_pay_fragment") != null);
        clickText(text("hg_platform_confirm"));
        clickText(text("hg_platform_agree"));

        // The purchase is split into three parts, listed as Endfield 1/3 to 3/3.
        await(() -> purchasePage().stream().anyMatch(t -> t.startsWith("Endfield 3/3")));
        // Each part is a third of 12800, that is 4266.67, shown divided by 100 and rounded as
        // 42.67.
        assertTrue(purchasePage().toString(), purchasePage().contains("Endfield 1/3  42.67  " + text("hg_platform_app_pay_minor_order_to_pay")));
        await(() -> purchasePage().contains(text("hg_platform_app_pay_minor_order_time_out")));
        // With the parts unpaid, no login success reaches the game.
        assertTrue(messages("OnLoginSuc").isEmpty());
    }

    @Test
    public void dlcListShowsWhatWasPaidAndTheSameGameOrderIsReCheckedNotMadeAgain() throws Exception {
        logIn("11010519491231002X");
        loggedIn();
        pay("u8-4", "dlc-1");
        confirmPicker();
        PayServer.Order order = lastOrder();
        services.pay.paid(order.id);
        cashierReturns(page(game, "page_pay_fragment"), order);
        assertEquals(10, payResult().getInt("code"));

        List<Object> dlcs = new ArrayList<>();
        // The callback adds the list on code 0 and the message otherwise, so a failure shows up in
        // the equality check below.
        HGSDK.getInstance().queryPurchaseDLCList(game, (code, list, msg) -> dlcs.add(code == 0 ? list : msg));
        await(() -> !dlcs.isEmpty());
        assertEquals(List.of(List.of("dlc-1")), dlcs);

        int orders = services.pay.orders.size();
        // Clearing the messages keeps the first pay's code 10 from ending the next wait.
        UnityPlayer.messages.clear();
        pay("u8-4", "dlc-1");
        assertEquals(10, payResult().getInt("code"));
        // The same u8 order is answered as paid without a new order on the server.
        assertEquals(orders, services.pay.orders.size());
    }
}

/*
 * Checks scan login end to end. Each test logs a player in through the local account server,
 * starts the scan activity with game data key 1004, and places a QR picture before the camera
 * provider for the page to read. The server's scan records show what the SDK did. A valid unused
 * code leads to the confirm dialog and, once the player agrees, to status 0 and a 1004 result with
 * flag 0. A used code or one for another host gets a tips dialog, and the page keeps scanning.
 */
package com.quadavio.platform.hgsdk;

import static com.quadavio.platform.hgsdk.Screens.extensionResult;
import static com.quadavio.platform.hgsdk.Screens.messages;
import static com.quadavio.platform.hgsdk.Screens.runUntil;
import static com.quadavio.platform.hgsdk.Screens.startGame;
import static com.quadavio.platform.hgsdk.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.scan.HGSDKScanActivity;
import com.quadavio.platform.hgsdk.module.scan.HGSDKScanAuthDialog;
import com.u8.sdk.U8UnityContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import game.Game;
import standin.AccountServer;
import standin.Services;
import standin.StandIn;

/**
 * Scan login as the game starts it (CommonExtension.setData(1004)): the scan page reads another
 * device's login QR code through the camera, the player confirms, and the game hears 54/1004.
 */
@RunWith(RobolectricTestRunner.class)
public class HGSDKScanLoginTest {
    private static Services services;
    private static StandIn servers;
    private U8UnityContext game;
    /**
     * The server's own Account object for this player, compared by identity with the one the scan
     * record points to.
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

    @Before
    public void logIn() throws Exception {
        services.account.apps.put("endfield", AccountServer.newApp("endfield"));
        game = startGame();
        String phone = "136" + String.format("%08d", services.account.accounts.size());
        String token = services.account.register(phone, "", "张三", "11010519491231002X");
        account = services.account.accounts.get(phone);
        game.setData(1001, "{\"phoneNum\":\"" + phone + "\",\"token\":\"" + token + "\"}");
        game.loginCustom("{\"type\":0}");
        runUntil(() -> !messages("OnLoginSuc").isEmpty());
        // Camera permission is granted before any scan page opens, and the camera starts with no
        // picture, so nothing is read until show places a code.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProcessCameraProvider.showToCamera(null); // nothing in front of the camera as the page opens
    }

    /** The scan page the game's call starts, with the code in front of the camera. */
    private HGSDKScanActivity scan(String qrText) throws Exception {
        game.setData(1004, "{}");
        // The game only starts the scan activity; the test builds it from the queued intent so it
        // can hold the instance.
        runUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        HGSDKScanActivity scan = Robolectric.buildActivity(HGSDKScanActivity.class, page).setup().get();
        show(qrText);
        return scan;
    }

    private static void show(String qrText) throws Exception {
        // the code held in the middle of the picture, inside the page's scan box
        ProcessCameraProvider.showToCamera(Game.picture(qrText));
        runUntil(() -> true);
    }

    private static void clickText(View view, String text) {
        // An exact text match. The walk does not stop at the first match, so every matching view
        // is clicked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void aScannedLoginCodeIsConfirmedAndTheGameHearsIt() throws Exception {
        String scanId = services.account.genScan("endfield");
        // The code is the SDK's scan URL followed by the scan ID; the foreign-code test changes
        // only the host.
        HGSDKScanActivity scan = scan(SDKConfig.getInstance().getScanUrl() + scanId);
        // Reading a valid code finishes the scan page and opens the confirm dialog.
        runUntil(() -> scan.isFinishing());
        assertTrue(scan.isFinishing());
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof HGSDKScanAuthDialog);
        assertTrue(texts(auth.getWindow().getDecorView()).contains(HGResource.getString(game, "hg_platform_scan_login_auth_button_yes")));
        // Scanning alone has already tied the scan record to the logged-in account, before the
        // player agrees.
        assertSame(account, services.account.scans.get(scanId).account);

        Thread.sleep(600);
        clickText(auth.getWindow().getDecorView(), HGResource.getString(game, "hg_platform_scan_login_auth_button_yes"));
        // Status 0 marks the scan confirmed on the server; the used-code test sets the same value
        // to make a code already used.
        runUntil(() -> services.account.scans.get(scanId).status == 0);
        assertEquals(0, services.account.scans.get(scanId).status);
        // extensionResult may throw until the SDK has sent its 1004 result, so a throw counts as
        // not yet.
        runUntil(() -> {
            try {
                return extensionResult(1004) != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNotNull(extensionResult(1004));
        assertEquals(0, extensionResult(1004).getInt("flag"));
    }

    @Test
    public void usedAndForeignCodesAreExplainedAndScanningGoesOn() throws Exception {
        String scanId = services.account.genScan("endfield");
        // Setting status 0 before the scan makes this a code that was already confirmed.
        services.account.scans.get(scanId).status = 0;
        HGSDKScanActivity scan = scan(SDKConfig.getInstance().getScanUrl() + scanId);
        DialogFragment used = Screens.page(scan, "tips_fragment");
        assertTrue(texts(used.getView()).contains(HGResource.getString(game, "hg_platform_qr_code_scanned_content")));
        Screens.click(used, R.id.hg_dialog_view_button_confirm);

        // The same scan ID under another host must be rejected as illegal.
        show("https://elsewhere.example/login?scanId=" + scanId);
        runUntil(() -> Screens.shown(scan, "tips_fragment") != null);
        DialogFragment foreign = Screens.page(scan, "tips_fragment");
        assertTrue(texts(foreign.getView()).contains(HGResource.getString(game, "hg_platform_qr_code_illegal_content")));
        // Neither error closes the page, and the scan record is left as it was.
        assertTrue(!scan.isFinishing());
        assertEquals(0, services.account.scans.get(scanId).status);
    }
}

/*
 * Checks, under Robolectric, how the API that SKLandAPIFactory builds from a started
 * U8UnityContext activity shares a post. Each test drives the API, then reads the next activity
 * intent that the application shadow recorded. An accepted post becomes a VIEW intent whose data
 * query parameter holds the post as Base64 JSON. A refused post is shown by no intent being
 * queued. Tests that need the target app must call installSKLand first, because the shadow package
 * manager starts with no such package.
 */
package com.quadavio.sklandsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;

import com.u8.sdk.U8UnityContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SKLandAPITest {
    /**
     * This application's shadow records every activity the API starts, so all the intent checks
     * read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    // the share SDK hands it the game activity
    private final ISKLandAPI api = SKLandAPIFactory.INSTANCE.createSKLandAPI(
            Robolectric.buildActivity(U8UnityContext.class).setup().get());

    @Before
    public void firstStartsConsentPageIsOpen() {
        // Starting the activity in the field initialiser can queue the consent page of a first
        // start. Clearing the queue lets each test's first getNextStartedActivity return only what
        // the API started.
        shadowOf(app).clearNextStartedActivities();
    }

    private void installSKLand() {
        // A bare PackageInfo with only the package name is enough for isSKLandInstalled to report
        // true. Without it, the tests run as if the app were absent.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.quadavio.skland";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void postOpensSKLandWithTheEncodedPost() throws Exception {
        installSKLand();
        assertTrue(api.isSKLandInstalled());
        assertTrue(api.sharePostToSKLand(new ShareData("Base", "My base", 1, 7, 3, null, List.of())));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the part before the query string is compared, because the query carries the encoded
        // post.
        assertEquals("skland://edit/publish", intent.getData().toString().split("\\?")[0]);
        // The data parameter is decoded with NO_WRAP, so it is read as one line. The fields then
        // map straight from the ShareData arguments: 1 gives gameId, 7 gives cateId and 3 gives
        // viewKind.
        JSONObject post = new JSONObject(new String(Base64.decode(intent.getData().getQueryParameter("data"), Base64.NO_WRAP)));
        assertEquals("Base", post.getString("title"));
        assertEquals("My base", post.getString("content"));
        assertEquals(1, post.getInt("gameId"));
        assertEquals(7, post.getInt("cateId"));
        assertEquals(3, post.getInt("viewKind"));
    }

    @Test
    public void withoutSKLandThePostIsRefusedAndTheDownloadPageOpens() {
        assertFalse(api.isSKLandInstalled());
        assertFalse(api.sharePostToSKLand(new ShareData("Base", "My base", 1, 7, 3, null, List.of())));
        // A refused post starts nothing, so the recorded queue is empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        api.redirectToSKLandDownloadPage();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.skland.com", intent.getDataString());
    }

    @Test
    public void postsOutsideTheLimitsAreRefused() {
        installSKLand();
        // Each case breaks one limit and keeps the other arguments from the accepted post: a
        // 41-character title, a 501-character content, a null game id, and an image file URI under
        // the files directory that was never written.
        assertFalse(api.sharePostToSKLand(new ShareData("T".repeat(41), "My base", 1, 7, 3, null, List.of())));
        assertFalse(api.sharePostToSKLand(new ShareData("Base", "C".repeat(501), 1, 7, 3, null, List.of())));
        assertFalse(api.sharePostToSKLand(new ShareData("Base", "My base", null, 7, 3, null, List.of())));
        // an image that is gone by the time of the post
        assertFalse(api.sharePostToSKLand(new ShareData("Base", "My base", 1, 7, 3, null,
                List.of(Uri.fromFile(new File(app.getFilesDir(), "gone.png")).toString()))));
        // None of the four refusals started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Each test starts a fresh game activity with a 64x64 PNG in its external files folder and sends
 * share requests as JSON through setData 36. Each answer is read from the messages the Unity
 * player got: an OnResult with code 54 whose msg is the share result. Success is the fixed SUCCESS
 * text. A failure carries code 2 and an errorCode, such as 7, 8, 4, 5 or -1 below. Which app a
 * share reached is checked through the application's next started activity and its extras.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.quadavio.endfield.douyinapi.DouYinEntryActivity;
import com.quadavio.platform.sharesdk.HGShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import game.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/** The game's share requests (setData 36) through the launcher activity, as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class HGShareSDKTest {
    /**
     * The answer every successful request produces, whatever the channel.
     */
    private static final String SUCCESS = "{\"code\":8,\"msg\":{\"code\":0}}";
    /**
     * Content URI prefix under which the share SDK hands the picture to other apps. Channel 5 uses
     * a different authority.
     */
    private static final String PROVIDER = "content://com.quadavio.endfield.hgShareProvider/";

    private U8UnityContext game;
    private File picture;

    @Before
    public void startGame() throws Exception {
        // Without this, messages from an earlier test would be read by result() as this test's
        // answers.
        UnityPlayer.messages.clear();
        // the share SDK starts anew with each game, as in a new process
        ReflectionHelpers.setField(HGShare.getInstance(), "_init", false);
        // Reset through reflection, since otherwise these fields and the static instance keep
        // their values between tests in the same JVM.
        ReflectionHelpers.setField(HGShare.getInstance(), "isInit", false);
        ReflectionHelpers.setStaticField(HGShareSDK.class, "instance", null);
        game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // the game's screenshot in its persistent data folder
        picture = new File(game.getExternalFilesDir(null), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 is ignored for PNG. The 64-pixel width is what
            // savePhotoWritesPngIntoMediaStore reads back.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void request(int channel, String title, String extraData) throws Exception {
        JSONObject request = new JSONObject().put("shareChannel", channel).put("imgPath", picture.getPath())
                .put("title", title).put("desc", "My base");
        // Without extraData the key is left out entirely, which failuresReachTheGameAsErrorCodes
        // expects to answer errorCode -1.
        game.setData(36, (extraData == null ? request : request.put("extraData", extraData)).toString());
    }

    /** The next share result (54) the game receives: its msg. */
    private static String result() throws Exception {
        // Polls up to 400 times, sleeping 25 ms only when the queue is empty. Any other message,
        // or an OnResult with another code, is dropped.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] message = UnityPlayer.messages.poll();
            if (message == null) {
                Thread.sleep(25);
            } else if (message[1].equals("OnResult") && new JSONObject(message[2]).getInt("code") == 54) {
                return new JSONObject(message[2]).getString("msg");
            }
        }
        throw new AssertionError("no result reached the game");
    }

    /** Shares to the channel and answers the extras of the intent that went to the app of the given package. */
    private Bundle shared(int channel, String packageName) throws Exception {
        request(channel, "Endfield", "{}");
        assertEquals("channel " + channel, SUCCESS, result());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Some shares name an explicit component and others only set the package. Either way, the
        // package is what gets compared.
        String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        assertEquals(packageName, target);
        return intent.getExtras();
    }

    @Test
    public void shareReachesEachPlatformsApp() throws Exception {
        // WeChat as the real WeChat SDK checks it: Tencent's signature and the open SDK version it serves
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.ss.android.ugc.aweme", "com.taptap",
                "tv.danmaku.bili", "com.xingin.xhs", "com.smile.gifmaker"}) {
            Game.install(app);
        }

        // Channel 0 saves to the photo library and must start no activity, or shared() below would
        // take that activity instead.
        request(0, "Endfield", "{}");
        assertEquals(SUCCESS, result());
        for (int channel : new int[]{1, 2}) {
            SendMessageToWX.Req weChat = new SendMessageToWX.Req(shared(channel, "com.tencent.mm"));
            // Channel 2 must use the timeline scene and channel 1 the session scene. The image
            // path must lie under the provider's files path.
            assertEquals(channel == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, weChat.scene);
            assertTrue(((WXImageObject) weChat.message.mediaObject).imagePath.startsWith(PROVIDER + "files/"));
        }
        // Channels 3 and 4 go to the same package but pass the picture differently: a single local
        // path, or a one-item path list.
        assertEquals(picture.getPath(), shared(3, "com.tencent.mobileqq").getString("imageLocalUrl"));
        assertEquals(List.of(picture.getPath()), shared(4, "com.tencent.mobileqq").getStringArrayList("imageUrl"));
        Bundle weibo = shared(5, "com.sina.weibo");
        assertEquals("My base", weibo.getString("text"));
        // Channel 5 puts desc, not title, into the text and uses the app's own fileprovider
        // authority.
        assertEquals("content://com.quadavio.endfield.fileprovider/files/screenshot.png",
                weibo.getParcelableArrayList("images").get(0).toString());
        assertTrue(shared(6, "com.ss.android.ugc.aweme").getStringArrayList("image_paths").get(0).startsWith(PROVIDER));
        // Channels 6 and 16 go to the same package. Channel 16 is told apart by share_to_type 1.
        assertEquals(1, shared(16, "com.ss.android.ugc.aweme").getInt("share_to_type"));
        Bundle tapTap = shared(7, "com.taptap");
        assertEquals("Endfield", tapTap.getString("title"));
        assertEquals(1, tapTap.getParcelableArrayList("footer_images").size());
        assertEquals("My base", shared(8, "tv.danmaku.bili").getString("input_content"));
        assertEquals("My base", shared(14, "com.xingin.xhs").getString("content"));
        assertTrue(shared(15, "com.smile.gifmaker").getStringArrayList("media").get(0).startsWith(PROVIDER));

        // Installed only now, so the earlier channels ran without this package.
        Game.install("com.quadavio.skland");
        // boardId arrives as the text "7" in extraData and must come out as the number 7 in
        // cateId.
        request(9, "Endfield", "{\"boardId\":\"7\"}");
        assertEquals(SUCCESS, result());
        Uri skLand = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        // The post is an unwrapped Base64 JSON object carried in the data query parameter of the
        // started intent's URI.
        JSONObject post = new JSONObject(new String(Base64.decode(skLand.getQueryParameter("data"), Base64.NO_WRAP)));
        assertEquals("Endfield", post.getString("title"));
        assertEquals(7, post.getInt("cateId"));
        assertTrue(post.getJSONArray("images").getString(0).startsWith(PROVIDER));

        // a file that holds no picture: WeChat's share fails and the game hears so
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Same path with new content, so only the picture's validity changes between the two
            // channel 1 requests.
            out.write("not a picture".getBytes());
        }
        request(1, "Endfield", "{}");
        assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":8}}}", result());
    }

    @Test
    public void savePhotoWritesPngIntoMediaStore() throws Exception {
        request(0, "Endfield", "{}");

        assertEquals(SUCCESS, result());
        ContentResolver resolver = game.getContentResolver();
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"screenshot-%"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            try (InputStream in = resolver.openInputStream(image)) {
                assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    @Test
    public void savePhotoBelowAndroidQAsksForStorageFirst() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to P for this test only. The finally block restores it, or later tests
        // would run at this level too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            request(0, "Endfield", "{}");
            AlertDialog dialog = null;
            // Polls up to 400 times, about ten seconds, until the share SDK shows its dialog.
            for (int i = 0; i < 400 && dialog == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            }
            assertEquals("Save to photos", shadowOf(dialog).getTitle().toString());
            // Accepting the dialog is what triggers the runtime permission request. The test
            // checks which permission was asked for and then answers it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

            // The denial enters through the activity, which passes it to every registered activity
            // callback. The game then hears errorCode 8.
            game.onRequestPermissionsResult(13567, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});

            assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":8}}}", result());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void failuresReachTheGameAsErrorCodes() throws Exception {
        request(1, "Endfield", "{}");       // WeChat is not installed
        assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":7}}}", result());
        request(0, "Endfield", null);       // extraData missing
        assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":-1}}}", result());
    }

    @Test
    public void requestsMadeBeforeInitAreSentAfterItInOrder() throws Exception {
        request(0, "A title of thirty-one characters", "{}");
        request(10, "Endfield", "{}");      // no platform has id 10
        // Both requests go out right after startGame resets the SDK. Their answers must arrive in
        // request order: 4 for the long title, then 5 for the unknown channel.
        assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":4}}}", result());
        assertEquals("{\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":5}}}", result());
    }

    @Test
    public void douyinsAnswerClosesItsEntryActivity() throws Exception {
        // result() is read only to wait until this request, and the initialisation it starts, has
        // finished.
        request(0, "Endfield", "{}");        // the share SDK, and with it Douyin's, is set up
        result();
        Intent answer = new Intent().putExtra("type", 4).putExtra("error_msg", "ok").putExtra("state", "s");
        // The entry activity gets an answer intent with type, error_msg and state extras, and must
        // be finishing once setup returns.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup().get().isFinishing());
    }
}

/*
 * Robolectric tests of NativeMethodDispatcher, which calls static Java methods named by class and
 * a signature string, with parameters given as a JSON array. Each test first sets up a
 * U8UnityContext activity and clears UnityPlayer.messages. whoCalls is the target: it counts calls
 * in invoked and answers through its callback with the context's class name. Results sent as
 * UNITY_SEND_MESSAGE are read off that message queue, while the int, bool and string variants
 * return their results directly.
 */
package com.quadavio.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Looper;

import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodDispatcherTest {
    /**
     * Reset before each test so the cast test can show that whoCalls never ran.
     */
    private static int invoked;

    /** A static target as the game's SDK entries are: it answers with the activity it was given. */
    public static void whoCalls(Context context, HGNativeCallback callback) {
        invoked++;
        callback.onResult(context.getClass().getSimpleName());
    }

    @Before
    public void startGame() {
        // Gives the dispatcher a current activity to pass as the Context argument.
        Robolectric.buildActivity(U8UnityContext.class).setup();
        UnityPlayer.messages.clear();
        invoked = 0;
    }

    @Test
    public void callbackResultReachesTheGameWithTheCurrentActivityAsContext() throws Exception {
        // In [0, 7], the 0 takes the Context slot, which the dispatcher fills with the current
        // activity as the result shows, and 7 comes back as actionIndex.
        NativeMethodDispatcher.callVoidNativeMethod(NativeMethodDispatcherTest.class.getName(),
                "whoCalls:(Context,HGNativeCallback)void", "[0, 7]", CallbackType.UNITY_SEND_MESSAGE.id);
        String[] message = null;
        // Up to 100 rounds of a 20 ms sleep plus running the main looper, so work posted there can
        // deliver the message.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            message = UnityPlayer.messages.poll();
        }
        assertEquals("NATIVE_CALLBACK_GAME_OBJECT", message[0]);
        assertEquals("OnHandleMessage", message[1]);
        JSONObject result = new JSONObject(message[2]);
        assertEquals(7, result.getInt("actionIndex"));
        assertEquals("U8UnityContext", result.getString("resultData"));
    }

    @Test
    public void aParameterThatDoesNotCastStopsTheCall() {
        // "seven" cannot be cast to a callback, so the call stops before whoCalls runs and the int
        // variant answers 0.
        assertEquals(0, NativeMethodDispatcher.callIntNativeMethod(NativeMethodDispatcherTest.class.getName(),
                "whoCalls:(Context,HGNativeCallback)void", "[0, \"seven\"]"));
        assertEquals(0, invoked);
        // Broken JSON makes event return false; an unknown class makes the string variant return
        // null.
        assertFalse(NativeMethodDispatcher.callBoolNativeMethod("com.quadavio.eventlog.HGEventLogNativeBridge",
                "event:(String,String)boolean", "[\"buy\", \"{broken\"]"));
        assertEquals(null, NativeMethodDispatcher.callStringNativeMethod("no.such.Class", "x:()String", "[]"));
    }

    @Test
    public void deviceStatsForTheGame() throws Exception {
        File file = File.createTempFile("stat", ".txt");
        // Only the text before the first newline is returned; a missing file yields the string
        // __error__.
        Files.writeString(file.toPath(), "first line\nsecond");
        assertEquals("first line", NativeMethodDispatcher.callStringNativeMethod("com.hg.beyond.AndroidUtils",
                "readFileFirstLine:(String)String", "[\"" + file.getAbsolutePath() + "\"]"));
        assertEquals("__error__", com.hg.beyond.AndroidUtils.readFileFirstLine(file.getAbsolutePath() + ".missing"));
        // getThermalState answers 0 under Robolectric.
        assertEquals(0, NativeMethodDispatcher.callIntNativeMethod("com.hg.beyond.AndroidUtils", "getThermalState:()int", "[]"));
    }
}

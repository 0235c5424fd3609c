package com.quadavio.platform.hgsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the account tests share: the game started and the SDK initialised as the game does it, the
 * SDK's pages found by their tags, clicks that wait out the pages' 500 ms click guard, and what
 * the game and the player are shown.
 */
final class Screens {
    private Screens() {
    }

    /** The game activity with the SDK freshly initialised (setData 1000) and its config fetched. */
    static U8UnityContext startGame() {
        UnityPlayer.messages.clear();
        SDKState.State = 0;
        SDKConst.isNeedConfig = true;
        SDKConst.isInit = false;
        SDKConst.sPhone = "";
        UserConfig.getInstance().getCacheUserInfos().clear();
        UserConfig.getInstance().setIsAutoLogin(RuntimeEnvironment.getApplication(), false);
        UserConfig.getInstance().setToken("");
        UserConfig.getInstance().setDeviceToken("");
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        game.setData(1000, "{}");
        runUntil(() -> !SDKConst.isNeedConfig);
        return game;
    }

    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page added under tag once it shows, or a failure. */
    static <T extends DialogFragment> T page(Activity activity, String tag) {
        runUntil(() -> shown(activity, tag) != null);
        @SuppressWarnings("unchecked")
        T page = (T) shown(activity, tag);
        assertNotNull("no page " + tag, page);
        return page;
    }

    static Fragment shown(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getView() != null && !fragment.isRemoving() ? fragment : null;
    }

    /** Clicks the view with the given id on the page, after the page's click guard. */
    static void click(Fragment page, int id) {
        View view = page.getView().findViewById(id);
        assertNotNull("no view " + Integer.toHexString(id), view);
        sleep(600);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The message of the toast now showing over the activity, or null. */
    static String toast(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment toast = activity.getFragmentManager().findFragmentByTag("toast_fragment");
        return toast == null ? null : toast.getArguments().getString("msg");
    }

    /** Every text the view shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The game's messages of the given method ("OnLoginSuc", "OnResult", "OnLogout"). */
    static List<String> messages(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (method.equals(message[1])) found.add(message[2]);
        }
        return found;
    }

    /** The msg of the game's last OnResult(54) extension result with the given code, or null. */
    static JSONObject extensionResult(int code) throws Exception {
        JSONObject found = null;
        for (String message : messages("OnResult")) {
            JSONObject json = new JSONObject(message);
            if (json.getInt("code") == 54 && new JSONObject(json.getString("msg")).getInt("code") == code) {
                found = new JSONObject(json.getString("msg")).getJSONObject("msg");
            }
        }
        return found;
    }

    /** The first view of the given type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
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

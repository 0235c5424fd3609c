/*
 * Checks WebViewSdk init by two routes. One is NativeMethodDispatcher, which calls static methods
 * by class name, a signature string and a JSON array of arguments. The other is direct Java calls.
 * Each test starts with isInit cleared and an empty language, so init runs fully and, unless a
 * language was set first, picks one from the region.
 */
package com.quadavio.webviewcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quadavio.nativebridge.NativeMethodDispatcher;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.u8.sdk.U8UnityContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewSdkTest {

    private static final String SDK = WebViewSdk.class.getName();

    @Before
    public void startGameWithTheCoreNotInitialised() {
        Robolectric.buildActivity(U8UnityContext.class).setup();
        // Static init state carries over between tests, so it is reset, along with the language,
        // before each one.
        WebViewSdk.isInit = false;
        WebViewSdk.setLanguage("");
    }

    @Test
    public void theGameInitsTheCoreSetsItsLanguageAndAccountToken() {
        NativeMethodDispatcher.callStringNativeMethod(SDK, "setupGlobalConfig:(String,JSONObject,JSONObject)void", "[\"stable\",{\"region\":\"cn\"},{}]");
        NativeMethodDispatcher.callStringNativeMethod(SDK, "setContext:(Context)void", "[0]");
        assertEquals(0, NativeMethodDispatcher.callIntNativeMethod(SDK, "initSync:()int", "[]"));
        assertEquals("zh-cn", LocaleManager.getInstance().getCurLanguage());
        // With region cn and no language set, init chose zh-cn. LocaleManager.getString then
        // resolves the resource in that language, not in the device locale.
        assertEquals("加载中…", LocaleManager.getString(RuntimeEnvironment.getApplication(), R.string.mini_web_loading));

        NativeMethodDispatcher.callStringNativeMethod(SDK, "setLanguage:(String)void", "[\"en-us\"]");
        // Changing the language through the dispatcher takes effect for the next string lookup,
        // with no init in between.
        assertEquals("Loading…", LocaleManager.getString(RuntimeEnvironment.getApplication(), R.string.mini_web_loading));

        String helper = WebViewAccountHelper.class.getName();
        NativeMethodDispatcher.callStringNativeMethod(helper, "setAccountToken:(String)void", "[\"token-7\"]");
        // The account token is stored as the u8_token cookie. Clearing it removes the cookie, so
        // getCookie returns null.
        assertEquals("token-7", WebViewCookieManager.INSTANCE.getCookie("u8_token").getValue());
        NativeMethodDispatcher.callStringNativeMethod(helper, "clearAccountToken:()void", "[]");
        assertNull(WebViewCookieManager.INSTANCE.getCookie("u8_token"));
    }

    @Test
    public void initNeedsARegionAndALanguageSetBeforeInitIsKept() throws Exception {
        WebViewSdk.setupGlobalConfig("stable", new JSONObject(), null);
        WebViewSdk.setContext(RuntimeEnvironment.getApplication());
        // A config with no region fails init with -1 and leaves isInit false.
        assertEquals(-1, WebViewSdk.initSync());
        assertFalse(WebViewSdk.isInit);

        WebViewSdk.setupGlobalConfig("stable", new JSONObject().put("region", "sg"), null);
        WebViewSdk.setLanguage("ja-jp");
        assertEquals(0, WebViewSdk.initSync());
        // A language set before init is kept instead of being replaced by the region's default.
        assertEquals("ja-jp", LocaleManager.getInstance().getCurLanguage());

        WebViewSdk.isInit = false;
        WebViewSdk.setLanguage("");
        assertEquals(0, WebViewSdk.initSync());
        // With the language cleared, region sg makes init pick en-us.
        assertEquals("en-us", LocaleManager.getInstance().getCurLanguage());
    }
}

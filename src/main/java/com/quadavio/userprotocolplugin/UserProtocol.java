package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.userprotocolplugin.common.ConfigLoader;
import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;
import com.quadavio.userprotocolplugin.language.Language;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Process-wide singleton that drives the consent page and the protocol web dialog. Acceptance is
 * remembered in preferences, so later start calls answer Accept at once.
 */
public class UserProtocol {
    /**
     * 单例
     */
    private static final UserProtocol s_Instance = new UserProtocol();

    /**
     * Preference key; the value "1" marks acceptance. Changing the key shows the consent page
     * again to users who already agreed.
     */
    private final String CACHE_KEY = "QuadavioUserProtocol";

    /**
     * Activity上下文
     */
    private WeakReference<Activity> s_Context;

    /**
     * Built on first use by start, setLanguage or showGameProtocol with that call's context, then
     * kept for the life of the process.
     */
    private ConfigLoader configLoader;

    private ProtocolResult result;

    /**
     * U8 token与渠道
     */
    private String u8Token = null;
    /**
     * -1 means no channel, and then no channel parameter is appended.
     */
    private int channel = -1;

    /**
     * Whether the host activity is in the foreground; HGUserProtocolProxy keeps it in step.
     */
    private boolean hostResumed = false;

    /**
     * A consent page was opened and has answered neither Accept nor Exit yet.
     */
    private boolean pending = false;

    /**
     * 转发给调用方结果回调的代理，result为空时不回调。
     */
    private final ProtocolResult protocolResult = new ProtocolResult() {
        @Override
        public void Accept() {
            pending = false;
            if (result != null) {
                result.Accept();
            }
        }

        @Override
        public void Exit() {
            pending = false;
            if (result != null) {
                result.Exit();
            }
        }
    };

    public static UserProtocol getInstance() {
        return s_Instance;
    }

    /**
     * 开启用户协议。
     *
     * @param context 调用的activity
     * @param result  结果回调，在点击是或否时，都通过内部流程处理，返还唯一一个ProtocolResult回调
     */
    public synchronized void start(Activity context, ProtocolResult result) {
        // Each call replaces the previous callback; the proxy forwards only to the latest one.
        this.result = result;
        // Held weakly so the singleton does not keep the activity alive; setIsAgree reads it
        // later.
        s_Context = new WeakReference<>(context);

        if (configLoader == null) {
            configLoader = new ConfigLoader(context);
        }

        // 缓存已经同意过，则不再展示协议弹窗
        if (Util.PreferencesTools.getString(context, CACHE_KEY).equals("1")) {
            // Already accepted: Accept runs on the caller's thread before start returns, and no
            // page is opened.
            protocolResult.Accept();
            return;
        }

        Intent intent;
        // A missing region, or any value other than cn or sg, opens the default page, which offers
        // no way to accept.
        String areaCode = configLoader.getString("region");

        // 用户协议仅支持cn与sg地区
        if (areaCode != null && (areaCode.equals("cn") || areaCode.equals("sg"))) {
            // 这行代码，就是为了初始化语言。
            Language.getInstance().getLanguage(context, areaCode);
            intent = new Intent(context, UserProtocolActivity.class);
        } else {
            // 其他地区打开一个默认展示页
            intent = new Intent(context, UserProtocolDefaultActivity.class);
        }

        // An instance still in the task is brought to the front instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        pending = true;
        context.startActivity(intent);
    }

    public synchronized void setHostResumed(boolean hostResumed) {
        this.hostResumed = hostResumed;
    }

    /**
     * While consent is pending and the host is in the foreground, brings the consent page back to
     * the front, or opens it again when it was lost (e.g. its launch was dropped while the host was
     * in the background).
     */
    public synchronized void reshowIfNeeded(Activity activity) {
        if (hostResumed && pending && activity != null) {
            start(activity, result);
        }
    }

    /**
     * Called when the user confirms on the consent page; after this, start skips the page.
     */
    protected void setIsAgree() {
        // 已同意用户协议的用户，将不再弹出隐私协议，因此这里进行缓存处理
        if (s_Context != null) {
            Util.PreferencesTools.addString(s_Context.get(), CACHE_KEY, "1");
        }
    }

    /**
     * 设置选择的语言
     *
     * @param context      上下文
     * @param languageType 点击的语言类型
     * @return 地区不支持时返回1，否则返回语言设置的结果
     */
    public synchronized int setLanguage(Context context, String languageType) {
        if (configLoader == null) {
            configLoader = new ConfigLoader(context);
        }

        String areaCode = configLoader.getString("region");

        if (areaCode != null && (areaCode.equals("cn") || areaCode.equals("sg"))) {
            return Language.getInstance().setLocalLanguage(context, areaCode, languageType);
        }

        return 1;
    }

    /**
     * 设置U8 token与渠道，打开协议页时拼接到url上。
     *
     * @param token   U8 token
     * @param channel 渠道号
     */
    public synchronized void setU8Info(String token, int channel) {
        // An empty token is ignored and the previous token and channel stay. The channel only
        // changes together with a non-empty token.
        if (!TextUtils.isEmpty(token)) {
            u8Token = token;
            this.channel = channel;
        }
    }

    /**
     * 打开游戏协议或隐私政策界面。
     *
     * @param context          上下文
     * @param type             “terms_of_service“ - 游戏协议；“privacy_policy“ - 隐私协议
     * @param protocolListener 协议回调
     */
    public synchronized void showGameProtocol(Context context, String type, final ProtocolListener protocolListener) {
        // 解析参数
        if (TextUtils.isEmpty(type)) {
            // protocolListener must not be null: every path below reports through it. -1 means bad
            // arguments, -2 missing configuration or url.
            protocolListener.status(-1);
            return;
        }

        if (configLoader == null) {
            configLoader = new ConfigLoader(context);
        }

        // The dialog uses Res styles, so resources must be ready before it is built.
        Res.initIfNot(context);

        // 游戏协议&隐私政策协议配置
        JSONObject protocolObj = configLoader.getJSONObject("userProtocol");
        if (protocolObj == null) {
            protocolListener.status(-2);
            return;
        }

        // 地区为空则无法打开
        String areaCode = configLoader.getString("region");
        if (TextUtils.isEmpty(areaCode)) {
            protocolListener.status(-2);
            return;
        }

        // 未设置过语言时默认使用en-us
        if (!Language.getInstance().getHasSet()) {
            // With no language chosen yet, en-us is set before getLanguage, so a language is in
            // place when the placeholders are filled.
            Language.getInstance().setLocalLanguage(context, areaCode, "en-us");
        }
        Language.getInstance().getLanguage(context, areaCode);

        // 游戏协议&隐私政策url
        String url = protocolObj.optString("gameUrl", "");
        // gameUrl wins for both types. Only when it is empty is the type checked, so an unknown
        // type passes when gameUrl is set. The chosen url may hold {language} and {protocol_type},
        // which are replaced below.
        if (TextUtils.isEmpty(url)) {
            if (type.equals("privacy_policy")) {
                url = protocolObj.optString("privacyUrl", "");
                if (TextUtils.isEmpty(url)) {
                    protocolListener.status(-2);
                    return;
                }
            } else if (type.equals("terms_of_service")) {
                url = protocolObj.optString("termsUrl", "");
                if (TextUtils.isEmpty(url)) {
                    protocolListener.status(-2);
                    return;
                }
            } else {
                protocolListener.status(-1);
                return;
            }
        }

        // 替换url中的用户选择的语言、协议类型占位
        url = url.replace("{language}", Language.getInstance().getLanguageCode())
                .replace("{protocol_type}", type);

        // 渠道 + token
        if (!TextUtils.isEmpty(u8Token)) {
            // Example: token "a b+c" with channel 3 appends "?u8_token=a+b%2Bc&channel=3" ("&"
            // instead of "?" when the url already has a query). The channel is appended only when
            // a token is set.
            String enToken = null;
            try {
                // 需要encode一下
                enToken = URLEncoder.encode(u8Token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(enToken)) {
                url = url + (url.contains("?") ? "&" : "?") + "u8_token=" + enToken;
            }
            if (channel != -1) {
                url = url + "&channel=" + channel;
            }
        }

        // Reused while one is open; it is cleared on dismiss, so the next call builds a new dialog
        // with the current url.
        if (showGameProtocolWebDialog == null) {
            showGameProtocolWebDialog = new UserProtocolWebViewDialog(context, url, areaCode);
        }

        // Replaced on every call, so only the latest caller receives status 0 when the dialog
        // closes.
        showGameProtocolWebDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                protocolListener.status(0);
                showGameProtocolWebDialog = null;
            }
        });

        showGameProtocolWebDialog.show();
    }

    /**
     * 游戏协议
     */
    private UserProtocolWebViewDialog showGameProtocolWebDialog;

    /**
     * Always the forwarding proxy, never null, even before start has set a callback.
     */
    protected ProtocolResult getProtocolResult() {
        return protocolResult;
    }

    public ConfigLoader getConfigLoader() {
        return configLoader;
    }
}

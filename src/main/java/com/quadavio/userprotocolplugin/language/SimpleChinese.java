/*
 * Supplies the simplified Chinese strings for the user-agreement dialog, the exit confirmation and
 * the agreement web view. It also builds the dialog body as a SpannableString with four clickable
 * agreement titles. getBody reads each title's URL from the "userProtocol" entry of UserProtocol's
 * config loader and captures it in a ClickableSpan, and a tap hands that URL to the ClickSpan
 * given through setClickSpan. The spans read that field only when tapped, so setClickSpan may be
 * called before or after getBody. A tap while it is still null does nothing.
 */
package com.quadavio.userprotocolplugin.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

/**
 * 国服简体中文
 */
public class SimpleChinese implements LocalLanguage{

    final private Context context;

    public SimpleChinese(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return "游戏协议条款提示";
    }

    @SuppressLint("ResourceAsColor")
    @NonNull
    public SpannableString getBody() {
        // Each of the four 《》 titles below must appear in this text character for character,
        // because its span start comes from indexOf; a title that is not found gives -1, which
        // setSpan rejects.
        String noticeBody =
                "为了保障您的个人权益，在使用本游戏前，请您仔细阅读并同意我们的《游戏使用许可》、《个人信息保护政策》、《儿童个人信息保护政策》、《第三方信息共享清单》。\n" +
                "当您点击‘同意并继续’并开始使用本产品服务时，即表示您已理解并同意该条款内容。";
        SpannableString spannableString = new SpannableString(noticeBody);
        String gameUseProtocol = "《游戏使用许可》";
        String userInfoProtocol = "《个人信息保护政策》";
        String childInfoProtocol = "《儿童个人信息保护政策》";
        String thirdInfoProtocol = "《第三方信息共享清单》";
        // Each URL stays "" unless the config supplies it, so a missing key still yields a
        // clickable, styled title that passes "" to openUrl.
        String gameUseProtocolUrl = "";
        String userInfoProtocolUrl = "";
        String childInfoProtocolUrl = "";
        String thirdInfoProtocolUrl = "";
        // Keys are read only when the loader exists and has a "userProtocol" entry; these URLs are
        // used exactly as configured, with no "{language}" substitution.
        if (UserProtocol.getInstance().getConfigLoader() != null) {
            if (UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
                JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
                if (splashProtocol.has("childrenPrivacyUrl")) {
                    childInfoProtocolUrl = splashProtocol.optString("childrenPrivacyUrl", "");
                }
                if (splashProtocol.has("thirdPartyInfoUrl")) {
                    thirdInfoProtocolUrl = splashProtocol.optString("thirdPartyInfoUrl", "");
                }
                if (splashProtocol.has("gameLicenseUrl")) {
                    gameUseProtocolUrl = splashProtocol.optString("gameLicenseUrl", "");
                }
                if (splashProtocol.has("privacyPolicyUrl")) {
                    userInfoProtocolUrl = splashProtocol.optString("privacyPolicyUrl", "");
                }
            }
        }
        // Copied into an effectively final local so the anonymous span below can capture it.
        final String finalGameUseProtocolUrl = gameUseProtocolUrl;
        // For example, 《游戏使用许可》 is 8 characters including both brackets, so the span runs from
        // indexStart to indexStart + 8.
        int indexStart = noticeBody.indexOf(gameUseProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // clickSpan is read at tap time, not when the body is built, so a listener set
                // after getBody still receives the tap.
                if(clickSpan != null){
                    clickSpan.openUrl(finalGameUseProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super sets the paint to the link colour with an underline; the next lines
                // replace the colour with the parsed hex value, keep the underline, add fake bold
                // and remove any shadow layer.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStart, indexStart + gameUseProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same pattern for the personal-information policy title, whose URL comes from
        // "privacyPolicyUrl".
        final String finalUserInfoProtocolUrl = userInfoProtocolUrl;
        int indexStartPrivacy = noticeBody.indexOf(userInfoProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(clickSpan != null){
                    clickSpan.openUrl(finalUserInfoProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartPrivacy, indexStartPrivacy + userInfoProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same pattern for the children's policy title, using the "childrenPrivacyUrl" value.
        final String finalChildInfoProtocolUrl = childInfoProtocolUrl;

        int indexStartChildInfo = noticeBody.indexOf(childInfoProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(clickSpan != null){
                    clickSpan.openUrl(finalChildInfoProtocolUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartChildInfo, indexStartChildInfo + childInfoProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same pattern for the third-party sharing list, using the "thirdPartyInfoUrl" value.
        final String finalThirdInfoUrl = thirdInfoProtocolUrl;
        int indexStartThirdInfo = noticeBody.indexOf(thirdInfoProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(clickSpan != null){
                    clickSpan.openUrl(finalThirdInfoUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartThirdInfo, indexStartThirdInfo + thirdInfoProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each call builds a new string with new spans, so URLs reflect the config as it is at the
        // time of the call.
        return spannableString;
    }

    public String getCancel() {
        return "退出";
    }

    public String getConfirm() {
        return "同意并继续";
    }

    public String getSystemNotice() {
        return "系统提示";
    }

    @NonNull
    public SpannableString getConfirmExitText() {
        // Returned without spans, so nothing in the exit prompt is clickable.
        return new SpannableString("请阅读并同意用户协议与隐私条款后，再开始游戏。如您拒绝将直接退出游戏客户端。");
    }

    public String getExit() {
        return "退出";
    }

    public String getReRead() {
        return "重新阅读";
    }

    public String getWebViewTitle() {
        return "协议内容";
    }

    public String getNetWorkError() {
        return "网络不给力，请刷新获取";
    }

    public String getRefresh() {
        return "刷新";
    }

    public String getLoading() {
        return "正在加载，请稍后";
    }

    /**
     * Receives the URL of a tapped title; it stays null until setClickSpan is called and can be
     * replaced later, since each span reads it on every tap.
     */
    private ClickSpan clickSpan;

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    public String getLanguageCode() {
        return "zh-cn";
    }
}

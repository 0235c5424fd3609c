/*
 * Overseas simplified Chinese variant of the agreement dialog text, with two clickable titles, the
 * user agreement and the privacy policy. Its body also carries a consent notice for EEA, UK and
 * Swiss users. getBody fills "{language}" in the configured "termsUrl" and "privacyUrl" templates
 * with "zh-cn" and passes the result to the ClickSpan listener when a title is tapped. The other
 * getters return fixed strings.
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
 * 国际服简体中文
 */
public class SimpleChineseOverSea implements LocalLanguage{

    final private Context context;

    public SimpleChineseOverSea(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return "游戏协议条款提示";
    }

    @SuppressLint("ResourceAsColor")
    @NonNull
    public SpannableString getBody() {
        // Both 《》 titles must stay in this text exactly as in userProtocol and userPrivacy,
        // because their span positions come from indexOf.
        String noticeBody =
                "为了保障您的个人权益，在使用本游戏前，请您仔细阅读我们的《游戏用户协议》和《游戏隐私政策》。当您点击“同意并继续“并开始使用本游戏，即表示您已理解并同意该条款内容。\n" +
                        "如果您为欧洲经济区(\"EEA\")、英国及瑞士的用户，请注意，我们如果将您的部分个人数据共享给第三方服务提供商（如Google)用于个性化广告服务，我们将会按照法律要求，向您征求额外的同意。";
        SpannableString spannableString = new SpannableString(noticeBody);

        String userProtocol = "《游戏用户协议》";
        String userPrivacy = "《游戏隐私政策》";
        String termsUrl = "";
        String privacyUrl = "";
        // Both checks share one condition, and && short-circuits, so has is never called when the
        // loader is null.
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // Every "{language}" is replaced, so a template such as "docs/{language}/terms"
                // becomes "docs/zh-cn/terms"; a template without the placeholder is used
                // unchanged.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "zh-cn");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "zh-cn");
            }
        }
        final String finalTermsUrl = termsUrl;
        // 《游戏用户协议》 is 8 characters, so the span covers indexStartTermsUrl to indexStartTermsUrl +
        // 8, both brackets included.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The listener is looked up when the title is tapped; while it is null the tap is
                // ignored.
                if(clickSpan != null){
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default underline, then applies the parsed hex colour, fake bold and
                // no shadow, matching the other language classes.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String finalPrivacyUrl = privacyUrl;
        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if(clickSpan != null){
                    clickSpan.openUrl(finalPrivacyUrl);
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
        }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The returned string holds exactly two spans; the consent notice that follows the first
        // paragraph is plain text.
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
        // The titles named here are plain text; only getBody attaches clickable spans.
        return new SpannableString("很抱歉，我们目前无法向您提供游戏服务。请您在开始游戏前，阅读并同意我们的《游戏用户协议》与《游戏隐私政策》。如您点击“退出”，您将直接退出游戏客户端。");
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
     * Set through setClickSpan; null until then.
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

/*
 * Supplies the English wording for the protocol notice, the exit confirmation and the terms web
 * view through LocalLanguage. getBody builds the notice and makes two phrases in it clickable. It
 * reads termsUrl and privacyUrl from the "userProtocol" object of the shared configuration and
 * replaces "{language}" with "en-us". Each link then forwards its URL to the ClickSpan in use at
 * the time of the tap, so setClickSpan may be called before or after getBody.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;
import com.quadavio.userprotocolplugin.common.Content;

import org.json.JSONObject;

public class English implements LocalLanguage {

    /**
     * This field is read only when a link is tapped; while it is null, taps on the links do
     * nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public English(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "GAME TERMS & POLICES NOTICE";
    }

    @Override
    public SpannableString getBody() {
        String notice = "To protect your personal rights, please carefully read our Game Terms of Service and Game Privacy Policy before accessing the game. By clicking \u201cAccept and Continue\u201d and beginning to use the game, you acknowledge that you have understood and agreed to these terms.\n" +
                "If you are a user located in the European Economic Area (EEA), the United Kingdom or Switzerland, please note that if we share some of your personal information with third-party partners (such as Google) for the purpose of personalized advertising, we will obtain your explicit consent as required by law.";
        SpannableString ss = new SpannableString(notice);
        String userProtocol = "Game Terms of Service";
        String userPrivacy = "Game Privacy Policy";
        // These empty defaults stay when the configuration or a key is absent, and tapping the
        // link then passes an empty string to openUrl.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject jsonObject = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (jsonObject.has("termsUrl")) {
                // For example, a configured value ending in /{language}/terms becomes one ending
                // in /en-us/terms.
                termsUrl = jsonObject.optString("termsUrl", "").replace("{language}", Content.LanguageCode.EN_US);
            }
            if (jsonObject.has("privacyUrl")) {
                privacyUrl = jsonObject.optString("privacyUrl", "").replace("{language}", Content.LanguageCode.EN_US);
            }
        }
        // The phrase must appear word for word in notice for the span to land on it. indexOf finds
        // only its first occurrence.
        int indexStartTermsUrl = notice.indexOf(userProtocol);
        // The URL is copied into an effectively final local so the anonymous span can capture it.
        String finalTermsUrl = termsUrl;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The parent first applies the standard link colour and underline. The calls after
                // it then force an orange, underlined, bold look with no shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int indexStartUserPrivacy = notice.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalPrivacyUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public String getCancel() {
        return "Exit";
    }

    @Override
    public String getConfirm() {
        return "Accept and Continue";
    }

    @Override
    public String getSystemNotice() {
        return "System Prompt";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Unlike getBody, this text has no spans, so the phrases it names cannot be tapped.
        return new SpannableString("We\u2019re sorry, but the game service is currently unavailable. To start playing, please read and accpet our Game Terms of Service and the Game Privacy Policy. If you click \u201cExit\u201d, you will quit the game immediately.");
    }

    @Override
    public String getExit() {
        return "Exit";
    }

    @Override
    public String getReRead() {
        return "Review Again";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMS AND POLICIES";
    }

    @Override
    public String getNetWorkError() {
        return "Unstable Internet connection. Please refresh.";
    }

    @Override
    public String getRefresh() {
        return "Refresh";
    }

    @Override
    public String getLoading() {
        return "Loading, please wait.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same code put into the configured URLs, so the links and the reported
        // language stay consistent.
        return Content.LanguageCode.EN_US;
    }
}

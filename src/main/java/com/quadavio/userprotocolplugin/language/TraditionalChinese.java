/*
 * Supplies the Traditional Chinese strings for the terms-and-privacy consent dialog, the exit
 * confirmation and the web page view. getBody turns the two 《》 document titles in the notice into
 * tappable links whose addresses come from the shared UserProtocol config with {language} replaced
 * by zh-tw. Taps are forwarded to the ClickSpan held at the moment of the tap.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class TraditionalChinese implements LocalLanguage {
    /**
     * This is null until setClickSpan runs, and while it is null both links ignore taps.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public TraditionalChinese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "遊戲協議條款提示";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "為了保障您的個人權益，在使用本遊戲前，請您仔細閱讀我們的《遊戲用戶協議》和《遊戲隱私權政策》。當您點選「同意並繼續」並開始使用本遊戲，即代表您已理解並同意該條款內容。\n" +
                "如果您為歐洲經濟區(「EEA」)、英國及瑞士的使用者，請注意，倘若我們將您的部分個人資料共用給第三方服務提供者(如Google)用於個性化廣告服務，我們將會按照法律要求，向您徵詢額外的同意。";
        SpannableString spannableString = new SpannableString(noticeBody);

        // These must match the titles in noticeBody character for character, including the 《》
        // brackets, since indexOf finds the span positions from them.
        String userProtocol = "《遊戲用戶協議》";
        String userPrivacy = "《遊戲隱私權政策》";
        String termsUrl = "";
        String privacyUrl = "";

        if(UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")){
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if(splashProtocol.has("termsUrl")) {
                // For example, ".../{language}/terms" becomes ".../zh-tw/terms". An absent key
                // leaves the URL empty.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "zh-tw");
            }

            if(splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "zh-tw");
            }
        }

        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // This is an effectively final copy, because termsUrl is reassigned and so cannot be
        // captured by the anonymous class.
        String finalTermsUrl = termsUrl;
        // The link spans from the marker's start to its start plus its length. The exclusive flags
        // stop text typed at either edge from joining the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The default link styling is applied first and then overridden with a fixed
                // colour, underline, fake bold and no shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This mirrors the terms link but opens the privacy URL.
        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(clickSpan != null) {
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
        }, indexStartUserPrivacy, indexStartUserPrivacy + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "拒絕";
    }

    @Override
    public String getConfirm() {
        return "同意並繼續";
    }

    @Override
    public String getSystemNotice() {
        return "系統提示";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // The text names both documents in 《》 as well, but it carries no spans, so here they are
        // plain text.
        return new SpannableString("很抱歉，我們目前無法向您提供遊戲服務。請您在開始遊戲前，閱讀並同意我們的《遊戲用戶協議》與《遊戲隱私權政策》。如您點選「退出」，您將直接退出遊戲客戶端。");
    }

    @Override
    public String getExit() {
        return "退出";
    }

    @Override
    public String getReRead() {
        return "重新閱讀";
    }

    @Override
    public String getWebViewTitle() {
        return "協議內容";
    }

    @Override
    public String getNetWorkError() {
        return "網路不穩定，請重新整理";
    }

    @Override
    public String getRefresh() {
        return "重新整理";
    }

    @Override
    public String getLoading() {
        return "載入中，請稍候";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // The spans look this field up on every tap, so replacing it redirects both links.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same tag that getBody writes into the {language} placeholder.
        return "zh-tw";
    }
}

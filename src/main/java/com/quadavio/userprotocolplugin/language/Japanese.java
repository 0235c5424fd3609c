/*
 * Supplies the Japanese wording for the consent dialog, the exit notice and the web view, and
 * builds the consent body as a SpannableString in which the two bracketed agreement titles become
 * tappable links. The link targets come from the userProtocol section of the shared UserProtocol
 * config, with the {language} placeholder filled with ja-jp. A tap goes to whatever ClickSpan was
 * last passed to setClickSpan, so that callback decides how a URL is opened.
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

import org.json.JSONObject;

public class Japanese implements LocalLanguage {
    /**
     * Read when a link is tapped, not when the body is built, so a ClickSpan set after getBody
     * still receives clicks; while it is null, tapping the links does nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Japanese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "ゲーム各種規約について";
    }

    @Override
    public SpannableString getBody() {
        String sourceStr = "ユーザー様の個人権益を保護するため、本ゲームをご利用になる前に、当社の『ゲーム利用規約』および" +
                "『ゲームプライバシーポリシー』をよくお読みください。「同意して続ける」をクリックし本ゲームの利用を開始した時点で、" +
                "ユーザー様は当該条項の内容を理解し同意したものとみなされます。\n" +
                "欧州経済領域（EEA）、英国、スイスにお住まいのユーザー様へ：" +
                "ユーザー様の個人情報の一部を、パーソナライズド広告サービス提供のため、" +
                "Googleなどの第三者サービスプロバイダーと共有する場合、当社は法令に基づき" +
                "追加の同意を求めます。";
        SpannableString sp = new SpannableString(sourceStr);
        // Each link phrase must appear verbatim in sourceStr, because indexOf returns its first
        // occurrence; a phrase that is not there gives -1, and setSpan rejects that range.
        String rule = "『ゲーム利用規約』";
        String plan = "『ゲームプライバシーポリシー』";
        // These stay empty when the config loader, its userProtocol section or the key is absent,
        // and the link then passes an empty string to openUrl.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject user_protocol = UserProtocol.getInstance().getConfigLoader()
                    .getJSONObject("userProtocol");
            if(user_protocol.has("termsUrl")){
                // A template such as terms/{language}.html becomes terms/ja-jp.html; a template
                // without the placeholder is used unchanged.
                termsUrl = user_protocol.optString("termsUrl", "").replace("{language}", "ja-jp");
            }
            if(user_protocol.has("privacyUrl")){
                privacyUrl = user_protocol.optString("privacyUrl", "").replace("{language}", "ja-jp");
            }
        }
        int indexRule = sourceStr.indexOf(rule);
        // An anonymous class may only capture effectively final locals, and termsUrl is reassigned
        // above, so it is copied here before the span captures it.
        String finalTermsUrl = termsUrl;
        ClickableSpan ruleClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The superclass applies the default link color and underline first; the lines
                // after it override the color, force underline and fake bold, and remove any
                // shadow the TextView's paint carries.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        };
        // The end index is the start plus the phrase length, so both brackets are part of the
        // link, and SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at
        // its edges.
        sp.setSpan(ruleClick, indexRule, indexRule + rule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int indexPlan = sourceStr.indexOf(plan);
        String finalPrivacyUrl = privacyUrl;
        sp.setSpan(new ClickableSpan() {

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
        }, indexPlan, indexPlan + plan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public String getCancel() {
        return "拒否";
    }

    @Override
    public String getConfirm() {
        return "同意して続ける";
    }

    @Override
    public String getSystemNotice() {
        return "システム通知";
    }

    @Override
    public SpannableString getConfirmExitText() {

        // Plain text with no spans, so the agreement titles in this notice are not clickable; the
        // leading spaces are part of the displayed text.
        return new SpannableString("   申し訳ございませんが、現在ゲームサービスをご提供できません。ゲームを開始する前に、必ず当社の『ゲーム利用規約』および『ゲームプライバシーポリシー』をお読みいただき、同意してください。「終了」をクリックすると、ゲームを終了します。");
    }

    @Override
    public String getExit() {
        return "終了";
    }

    @Override
    public String getReRead() {
        return "再読";
    }

    @Override
    public String getWebViewTitle() {
        return "規約について";
    }

    @Override
    public String getNetWorkError() {
        return "通信エラーが発生しました。再読み込みしてください";
    }

    @Override
    public String getRefresh() {
        return "更新";
    }

    @Override
    public String getLoading() {
        return "読み込み中、お待ちください";
    }

    /**
     * Only stores the callback; links already built by getBody pick it up because they read the
     * field each time they are tapped.
     */
    @Override
    public void setClickSpan(ClickSpan span) {
        clickSpan = span;
    }

    @Override
    public String getLanguageCode() {
        return "ja-jp";
    }
}

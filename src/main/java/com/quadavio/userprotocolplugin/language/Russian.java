/*
 * Supplies the Russian texts for the user-agreement dialog, its exit confirmation and the document
 * web view, through the LocalLanguage methods. getBody makes the two document names in the notice
 * clickable and colors them amber. It reads their URLs from the shared config's userProtocol
 * object and puts ru-ru in place of {language}. Taps go to the clickSpan given to setClickSpan,
 * and that field is looked up only when a tap happens.
 */
package com.quadavio.userprotocolplugin.language;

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
 * 俄语
 */
public class Russian implements LocalLanguage {

    private final Context context;
    /**
     * Holds the tap handler; stays null until setClickSpan runs, and while it is null, taps are
     * ignored.
     */
    private ClickSpan clickSpan;


    public Russian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "УВЕДОМЛЕНИЕ ОБ УСЛОВИЯХ И ПОЛИТИКАХ ИГРЫ";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "В целях защиты ваших личных прав и интересов, перед использованием данной игры, пожалуйста, " +
                "внимательно ознакомьтесь с нашим «Пользовательским соглашением игры» и «Политикой конфиденциальности игры». Нажимая «Согласен и продолжаю» и начиная использовать игру, вы подтверждаете, что поняли и согласны с содержанием данных положений.\n" +
                "Если вы являетесь пользователем из Европейской экономической зоны («ЕЭЗ»), Великобритании или Швейцарии, обратите внимание: в случае необходимости передачи ваших персональных данных сторонним поставщикам услуг (например, Google) для персонализированной рекламы, мы будем запрашивать в соответствии с требованиями закона у вас дополнительное согласие.";

        SpannableString spannableString = new SpannableString(noticeBody);


        // 使跳转链接可以点击
        String userProtocol = " «Пользовательским соглашением игры»";
        String userPrivacy = "«Политикой конфиденциальности игры»";
        // Both URLs default to empty strings when no config, no userProtocol object or no matching
        // key is present.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // A termsUrl of docs/{language}/terms becomes docs/ru-ru/terms; the value matches
                // getLanguageCode.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "ru-ru");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "ru-ru");
            }
        }

        // The literal begins with a space that also precedes the phrase in the body, so the match
        // succeeds and the span takes in that leading space. Any change to either text must keep
        // them identical; an index of -1 makes setSpan throw.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // The anonymous class can only capture a variable that is never reassigned, so termsUrl is
        // copied here first.
        String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The null check covers taps that happen before any handler has been set.
                if (clickSpan != null)
                    clickSpan.openUrl(finalTermsUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The base call sets the default link color and underline. The overrides that
                // follow give amber, underline, fake bold and no shadow, the same as for the
                // privacy link.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This literal has no leading space, so the span starts at the opening guillemet.
        int indexStartUserPrivacy = noticeBody.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (clickSpan != null)
                    clickSpan.openUrl(finalPrivacyUrl);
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

        return spannableString;

    }

    @Override
    public String getCancel() {
        return "Не соглашаюсь";
    }

    @Override
    public String getConfirm() {
        return "Согласен и продолжаю";
    }

    @Override
    public String getSystemNotice() {
        return "УВЕДОМЛЕНИЕ";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Returned without spans, so the document names here cannot be tapped.
        return new SpannableString("Приносим извинения, но в настоящее время мы не можем предоставить вам игровые услуги. " +
                "Перед началом игры просим вас ознакомиться и принять наше «Пользовательское соглашение игры» и «Политику конфиденциальности игры». Если вы нажмете «ВЫХОД», вы немедленно покинете игровой клиент.");
    }

    @Override
    public String getExit() {
        return "ВЫХОД";
    }

    @Override
    public String getReRead() {
        return "ОЗНАКОМИТЬСЯ ЗАНОВО";
    }

    @Override
    public String getWebViewTitle() {
        return "УСЛОВИЯ И ПРАВИЛА";
    }

    @Override
    public String getNetWorkError() {
        return "Нестабильное подключение к Интернету. Обновите страницу.";
    }

    @Override
    public String getRefresh() {
        return "Обновить";
    }

    @Override
    public String getLoading() {
        return "Идет загрузка, подождите...";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Kept in step with the ru-ru string that getBody substitutes into the URLs.
        return "ru-ru";
    }
}

/*
 * Supplies German texts through the LocalLanguage getters, all fixed strings except getBody.
 * getBody turns the notice into a SpannableString with two clickable phrases. Their URLs come from
 * the "userProtocol" object of UserProtocol's config loader, with de-de put in place of
 * {language}. A click passes the matching URL to the ClickSpan given to setClickSpan. Every
 * getBody call rebuilds the text and reads the config again.
 */
package com.quadavio.userprotocolplugin.language;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class German implements LocalLanguage {

    private final Context context;
    /**
     * Receives link clicks from getBody's spans. It is null until setClickSpan runs, and while
     * null a tap does nothing. It is read when the tap happens, so it may be set after getBody.
     */
    private ClickSpan clickSpan;

    public German(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "HINWEIS ZU DEN BEDINGUNGEN UND POLITIKEN DES SPIELS";
    }

    @Override
    public SpannableString getBody() {
        // Both link phrases below must appear word for word in this text, because their spans are
        // placed by searching for them. setSpan rejects the -1 that indexOf returns for a missing
        // phrase.
        String noticeBody = "Zum Schutz deiner Persönlichkeitsrechte lies bitte vor dem Zugriff auf das Spiel sorgfältig unsere Nutzungsbedingungen des Spiels und Datenschutzrichtlinie des Spiels für das Spiel durch. Indem du auf „Akzeptieren und fortfahren“ klickst und mit der Nutzung des Spiels beginnst, bestätigst du, dass du diese Bedingungen verstanden hast und ihnen zustimmst.\n" +
                "Wenn du dich im Europäischen Wirtschaftsraum (EWR), im Vereinigten Königreich oder in der Schweiz befindest, beachte bitte, dass wir – sofern wir bestimmte personenbezogene Daten zu Zwecken personalisierter Werbung mit Drittpartnern (wie Google) teilen – deine ausdrückliche Einwilligung gemäß den gesetzlichen Vorgaben einholen werden.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Nutzungsbedingungen des Spiels";
        String userPrivacy = "Datenschutzrichtlinie des Spiels";
        // These stay empty when the config is null, has no "userProtocol" object, or lacks the
        // key. The spans are still added, and a tap then hands "" to openUrl.
        String privacyUrl = "";
        String termsUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocolObject = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (userProtocolObject.has("termsUrl")) {
                termsUrl = userProtocolObject.optString("termsUrl","");
                // Replaces every {language} token in the template, so "terms/{language}/index"
                // becomes "terms/de-de/index". A URL without the token is kept unchanged.
                termsUrl = termsUrl.replace("{language}", "de-de");
            }

            if (userProtocolObject.has("privacyUrl")) {
                privacyUrl = userProtocolObject.optString("privacyUrl","");
                privacyUrl = privacyUrl.replace("{language}", "de-de");
            }
        }
        // indexOf returns the first match, which is the phrase in the opening sentence. The span
        // end is exclusive, so this 30-character phrase covers start up to start + 30.
        int indexUserProtocolUrl = noticeBody.indexOf(userProtocol);
        // termsUrl is reassigned above, so the anonymous span needs this effectively final copy to
        // capture it.
        String finalTermsUrl = termsUrl;
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (clickSpan != null) {
                            clickSpan.openUrl(finalTermsUrl);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The base styling is applied first. The lines below then override its
                        // color and add underline, fake bold and no shadow, so both links look the
                        // same whatever link color the view has.
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#FFC000"));
                        ds.setUnderlineText(true);
                        ds.setFakeBoldText(true);
                        ds.clearShadowLayer();
                    }
                },
                indexUserProtocolUrl,
                indexUserProtocolUrl + userProtocol.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Placed like the terms link. This 32-character phrase also first occurs in the opening
        // sentence, so the span runs from start to start + 32.
        int indexUserPrivacy = noticeBody.indexOf(userPrivacy);
        String finalPrivacyUrl = privacyUrl;
        spannableString.setSpan(
                new ClickableSpan() {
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
                },
                indexUserPrivacy,
                indexUserPrivacy + userPrivacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "Ablehnen";
    }

    @Override
    public String getConfirm() {
        return "Akzeptieren und fortfahren";
    }

    @Override
    public String getSystemNotice() {
        return "Systemhinweis";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Names the same two phrases as the body but adds no spans, so nothing here can be tapped.
        return new SpannableString("Es tut uns leid, dass wir dir derzeit keinen Spielservice anbieten. Bitte lies vor dem Start des Spiels unsere Nutzungsbedingungen des Spiels und Datenschutzrichtlinie des Spiels für das Spiel und stimme ihnen zu. Wenn du auf „Beenden“ klickst, wirst du direkt aus dem Spiel-Client abgemeldet.");
    }

    @Override
    public String getExit() {
        return "Beenden";
    }

    @Override
    public String getReRead() {
        return "Erneut lesen";
    }

    @Override
    public String getWebViewTitle() {
        return "NUTZUNGSBEDINGUNGEN UND RICHTLINIEN";
    }

    @Override
    public String getNetWorkError() {
        return "Die Internetverbindung ist instabil. Bitte aktualisiere die Seite.";
    }

    @Override
    public String getRefresh() {
        return "Aktualisieren";
    }

    @Override
    public String getLoading() {
        return "Laden, bitte warten.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // Replaces any earlier listener. Spans built before this call also use the new one,
        // because they read the field when clicked.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Must match the "de-de" literal used in getBody's URL replacement. The two are written
        // separately, so changing the code means editing both.
        return "de-de";
    }
}

/*
 * Supplies the French wording for the same screens through LocalLanguage, following the English
 * class but putting "fr-fr" into the configured URLs. getBody reads termsUrl and privacyUrl from
 * the "userProtocol" configuration object. It then attaches a clickable span over each of the two
 * document titles in the notice. Tapping a title passes the matching URL to the ClickSpan stored
 * by setClickSpan, which is looked up only at tap time.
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

public class French implements LocalLanguage {

    private ClickSpan clickSpan;
    private final Context context;


    public French(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return " AVIS SUR LES CONDITIONS ET POLITIQUES DU JEU";
    }

    @Override
    public SpannableString getBody() {
        String notice = "Afin de protéger vos droits personnels, veuillez lire attentivement nos Conditions d’utilisation du jeu et Politique de confidentialité du jeu avant d’accéder au jeu. Lorsque vous cliquez sur « Accepter et continuer » et que vous commencez à jouer, vous confirmez avoir bien compris et accepté ces conditions.\n" +
                "Si vous êtes un utilisateur résidant dans l’Espace Économique Européen (EEE), au Royaume-Uni ou en Suisse, veuillez noter que si nous partageons une partie de vos données personnelles avec des partenaires tiers (tels que Google) à des fins de publicité personnalisée, nous obtiendrons votre consentement explicite conformément aux exigences légales.";
        SpannableString ss = new SpannableString(notice);

        // Both titles use the typographic apostrophe, the same character that appears in notice.
        // Replacing either one with a straight apostrophe would make indexOf stop matching.
        String userProtocol = "Conditions d’utilisation du jeu";
        String userPrivacy = "Politique de confidentialité du jeu";
        String termsUrl = "";
        String privacyUrl = "";
        // If the config loader is null or has no "userProtocol" key, both URLs stay empty strings.
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject jsonObject = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (jsonObject.has("termsUrl")) {
                // For example, a configured value ending in /{language}/terms becomes one ending
                // in /fr-fr/terms.
                termsUrl = jsonObject.optString("termsUrl", "").replace("{language}", Content.LanguageCode.FR_FR);
            }
            if (jsonObject.has("privacyUrl")) {
                privacyUrl = jsonObject.optString("privacyUrl", "").replace("{language}", Content.LanguageCode.FR_FR);
            }
        }
        // The span starts at the first match and ends after adding the phrase length. For
        // "Conditions d’utilisation du jeu" it covers exactly 31 characters.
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
                // The parent applies the standard link drawing first. The overrides then make the
                // link orange, underlined and bold with no shadow.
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
        return "Refuser";
    }

    @Override
    public String getConfirm() {
        return "Accepter et continuer";
    }

    @Override
    public String getSystemNotice() {
        return "Message système";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // This text has no spans, so the titles it names cannot be tapped here.
        return new SpannableString("Nous sommes désolés, nous ne pouvons pas vous fournir le service de jeu pour le moment. Veuillez lire et accepter nos Conditions d’utilisation du jeu et Politique de confidentialité du jeu avant de commencer à jouer. Si vous cliquez sur « Quitter », vous quitterez directement le client du jeu.");
    }

    @Override
    public String getExit() {
        return "Quitter";
    }

    @Override
    public String getReRead() {
        return "Lire à nouveau";
    }

    @Override
    public String getWebViewTitle() {
        return "CONDITIONS ET POLITIQUES";
    }

    @Override
    public String getNetWorkError() {
        return "Connexion Internet instable. Actualisez la page.";
    }

    @Override
    public String getRefresh() {
        return "Actualiser";
    }

    @Override
    public String getLoading() {
        return "Chargement en cours. Veuillez patienter.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // This replaces any earlier callback. Spans built by an earlier getBody use the new
        // callback because they read this field at tap time.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // This is the same code put into the configured URLs in getBody.
        return Content.LanguageCode.FR_FR;
    }
}

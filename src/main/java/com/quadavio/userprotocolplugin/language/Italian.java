/*
 * Provides Italian strings for the LocalLanguage interface, mostly as constants. The exception is
 * getBody, which wraps the notice text in a SpannableString and makes two of its phrases
 * clickable. Their URLs come from the config loader's "userProtocol" object, with {language} set
 * to it-it. A tap hands the URL to whichever ClickSpan is stored at that moment. The text and
 * config lookup are redone on every getBody call.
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

public class Italian implements LocalLanguage {

    private final Context context;
    /**
     * Target for taps on the body's links. It remains null until setClickSpan, and a null value
     * means taps have no effect.
     */
    private ClickSpan clickSpan;

    public Italian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "AVVERTENZA SUI TERMINI E LE POLITICHE DEL GIOCO";
    }

    @Override
    public SpannableString getBody() {
        // The span code searches this text for the two phrases below, so each must stay here
        // exactly as written. Otherwise indexOf returns -1 and setSpan rejects it.
        String noticeBody = "Per proteggere i tuoi diritti personali, ti preghiamo di leggere attentamente i nostri Termini e Condizioni del Gioco e Politica sulla Privacy del Gioco prima di accedere al gioco. Cliccando su \"Accetta e Continua\" e iniziando a utilizzare il gioco, dichiari di aver compreso e accettato questi termini.\n" +
                "Se sei un utente residente nello Spazio Economico Europeo (SEE), nel Regno Unito o in Svizzera, tieni presente che se condividiamo alcuni dei tuoi dati personali con fornitori di servizi terzi (come Google) per servizi pubblicitari personalizzati, otterremo il tuo consenso esplicito come richiesto dalla legge.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Termini e Condizioni del Gioco";
        String userPrivacy = "Politica sulla Privacy del Gioco";
        // Both remain empty if the config is null, lacks "userProtocol", or lacks the key. The
        // links are still created and hand "" to openUrl on a tap.
        String privacyUrl = "";
        String termsUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocolObject = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (userProtocolObject.has("termsUrl")) {
                termsUrl = userProtocolObject.optString("termsUrl","");
                // Substitutes it-it for every {language} token, so "terms/{language}/index" yields
                // "terms/it-it/index". A template without the token is left as is.
                termsUrl = termsUrl.replace("{language}", "it-it");
            }

            if (userProtocolObject.has("privacyUrl")) {
                privacyUrl = userProtocolObject.optString("privacyUrl","");
                privacyUrl = privacyUrl.replace("{language}", "it-it");
            }
        }
        // The first occurrence, in the opening sentence, gets the span. This phrase is 30
        // characters long, so the exclusive end is start + 30.
        int indexUserProtocolUrl = noticeBody.indexOf(userProtocol);
        // Copied into a final local because termsUrl was reassigned, and the anonymous class can
        // only capture effectively final variables.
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
                        // Default link styling runs first, and the next lines override the color
                        // and force underline, fake bold and no shadow. This gives both links one
                        // fixed look.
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


        // Found the same way as the terms phrase. This one is 32 characters, so its span ends at
        // start + 32.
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
        return "Rifiuta";
    }

    @Override
    public String getConfirm() {
        return "Accetta e Continua";
    }

    @Override
    public String getSystemNotice() {
        return "Messaggio di sistema";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Contains both document names without spans, so they are shown as plain, non-clickable
        // text.
        return new SpannableString("Ci dispiace, ma al momento non siamo in grado di fornirti i servizi di gioco. Ti preghiamo di leggere e accettare i nostri Termini e Condizioni del Gioco e Politica sulla Privacy del Gioco prima di iniziare. Cliccando su \"Esci\", uscirai direttamente dal client di gioco.");
    }

    @Override
    public String getExit() {
        return "Esci";
    }

    @Override
    public String getReRead() {
        return "Rileggi";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMINI E INFORMATIVE";
    }

    @Override
    public String getNetWorkError() {
        return "Connessione a Internet instabile. Aggiorna la pagina.";
    }

    @Override
    public String getRefresh() {
        return "Aggiorna";
    }

    @Override
    public String getLoading() {
        return "Caricamento, attendi.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // Stores the listener in place of any earlier one. Links built earlier pick it up too,
        // because they read the field when tapped.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Has to equal the "it-it" literal in getBody's URL substitution. The two are independent
        // strings and must be changed together.
        return "it-it";
    }
}

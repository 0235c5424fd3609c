/*
 * Spanish strings for the agreement dialog, the exit confirmation and the web view. getBody makes
 * the two bracketed titles clickable. It reads the "termsUrl" and "privacyUrl" templates from the
 * "userProtocol" config entry and replaces "{language}" with "es-mx". The resulting URLs are
 * captured in ClickableSpans, which forward a tap to whatever ClickSpan is set at that moment.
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
 * 西班牙语
 */
public class Spanish implements LocalLanguage{

    final private Context context;

    public Spanish(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return " AVISO DE TÉRMINOS Y POLÍTICAS DEL JUEGO";
    }

    @SuppressLint("ResourceAsColor")
    @NonNull
    @Override
    public SpannableString getBody() {
        // The bracketed titles in this text must match userProtocol and userPrivacy character for
        // character, because their positions come from indexOf.
        String noticeBody =
                "Para proteger tus derechos personales, te pedimos que leas atentamente nuestros [Términos do servicio do Jogo] y nuestra [Política de Privacidade do Jogo] antes de acceder al juego. Al hacer clic en \"Aceptar y continuar\" y comenzar a usar el juego, se entiende que has comprendido y aceptado estos términos.\n" +
                "Si estás en el Espacio Económico Europeo (EEE), el Reino Unido o Suiza, ten en cuenta que, si compartimos algunos de tus datos personales con terceros (como Google) para mostrarte publicidad personalizada, te pediremos tu consentimiento explícito, tal como lo exige la ley.";
        SpannableString spannableString = new SpannableString(noticeBody);

        String userProtocol = "[Términos do servicio do Jogo]";
        // This label ends with a space. It still matches because the body has a space after the
        // closing bracket. The label is 34 characters, so the span also underlines that trailing
        // space.
        String userPrivacy = "[Política de Privacidade do Jogo] ";
        String termsUrl = "";
        String privacyUrl = "";
        // && short-circuits, so the "userProtocol" lookup happens only when the loader is
        // non-null.
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // For example, a template "docs/{language}/terms" becomes "docs/es-mx/terms"; the
                // same code is substituted as getLanguageCode returns.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "es-mx");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "es-mx");
            }
        }
        final String finalTermsUrl = termsUrl;
        // The terms label is 30 characters, so the span covers indexStartTermsUrl to
        // indexStartTermsUrl + 30.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // clickSpan is read on each tap, so setting it after getBody still works; if it is
                // null the tap does nothing.
                if(clickSpan != null){
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Styling is the same as in the Chinese classes: default underline kept, then the
                // parsed hex colour, fake bold and no shadow.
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

        // Two spans in all; the EEA notice that follows is not clickable.
        return spannableString;
    }

    @Override
    public String getCancel() {
        return "No estoy de acuerdo";
    }

    @Override
    public String getConfirm() {
        return "Aceptar y continuar";
    }

    @Override
    public String getSystemNotice() {
        return "Aviso del sistema";
    }

    @NonNull
    @Override
    public SpannableString getConfirmExitText() {
        // Returned without spans; the bracketed titles in this prompt are plain text.
        return new SpannableString("Lo sentimos, actualmente no podemos ofrecerte el servicio de juego. Por favor, lee y acepta nuestros [Termos do Serviço do Jogo] y nuestra [Política de Privacidade do Jogo] antes de comenzar. Si haces clic en \"Salir\", se cerrará directamente el cliente del juego.");
    }

    @Override
    public String getExit() {
        return "Salir";
    }

    @Override
    public String getReRead() {
        return "Volver a leer";
    }

    @Override
    public String getWebViewTitle() {
        return "TÉRMINOS Y POLÍTICAS";
    }

    @Override
    public String getNetWorkError() {
        return "Conexión a internet inestable. Por favor actualiza.";
    }

    @Override
    public String getRefresh() {
        return "Actualizar";
    }

    @Override
    public String getLoading() {
        return "Cargando, por favor espera.";
    }

    /**
     * Listener for title taps, null until setClickSpan is called.
     */
    private ClickSpan clickSpan;

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Keep in step with the "es-mx" used for "{language}" in getBody, or the opened pages
        // would be in a different locale from the one this class reports.
        return "es-mx";
    }
}

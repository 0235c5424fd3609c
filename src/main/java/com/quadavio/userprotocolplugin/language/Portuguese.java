/*
 * Supplies the Brazilian Portuguese texts for the user-agreement dialog, its exit confirmation and
 * the document web view, through the LocalLanguage methods. getBody builds the notice and turns
 * its two document names into clickable amber links. The URLs for those links come from the
 * userProtocol section of the shared config, with {language} filled in as pt-br. The clickSpan
 * given to setClickSpan is read only when a link is tapped, so it can be set before or after
 * getBody, and while it is null a tap does nothing.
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
 * 葡萄牙 - 巴西
 */
public class Portuguese implements LocalLanguage {

    private final Context context;
    /**
     * Receives link taps; stays null until setClickSpan is called.
     */
    private ClickSpan clickSpan;


    public Portuguese(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return " AVISO DE TÉRMINOS Y POLÍTICAS DO JOGO";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "Para proteger seus direitos pessoais, antes de utilizar este jogo, pedimos que leia atentamente nosso “Termos do Serviço do Jogo” e nossa “Política de Privacidade do Jogo”." +
                " Ao clicar em “Concordar e Continuar” e começar a usar este jogo, você declara que leu, compreendeu e concorda com os termos estabelecidos.\n" +
                "Se você for um usuário do Espaço Econômico Europeu (\"EEA\"), do Reino Unido ou da Suíça, observe que, caso compartilhemos parte de seus dados pessoais com provedores de serviços terceirizados (como o Google) para fins de publicidade personalizada, solicitaremos seu consentimento adicional conforme exigido por lei.";

        SpannableString spannableString = new SpannableString(noticeBody);


        // 使跳转链接可以点击
        String userProtocol = "“Termos do Serviço do Jogo” ";
        String userPrivacy = "“Política de Privacidade do Jogo”";
        // Both URLs stay empty when the config, its userProtocol object or the key is absent, and
        // a tap then hands an empty string to openUrl.
        String termsUrl = "";
        String privacyUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (splashProtocol.has("termsUrl")) {
                // Every occurrence of the placeholder is replaced, so docs/{language}/terms
                // becomes docs/pt-br/terms; the code used here matches getLanguageCode.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "pt-br");
            }
            if (splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "pt-br");
            }
        }

        // The link phrase must appear verbatim in noticeBody, curly quotes included; if indexOf
        // returned -1, setSpan would throw. The literal's trailing space also occurs in the body,
        // so the span covers it and the space is drawn underlined.
        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // termsUrl is reassigned above, so the anonymous span captures this copy, which is
        // assigned only once.
        String finalTermsUrl = termsUrl;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The field is read at tap time, not when the span is built.
                if (clickSpan != null)
                    clickSpan.openUrl(finalTermsUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the paint's default link color and underline first. The lines
                // after it replace the color with amber, add fake bold and drop any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Unlike the terms phrase, this literal has no trailing space, so the span ends at the
        // closing quote.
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
        return "Discordar";
    }

    @Override
    public String getConfirm() {
        return "Concordar e Continuar";
    }

    @Override
    public String getSystemNotice() {
        return "Mensagem do Sistema";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Plain text with no spans, so the document names in this message are not clickable.
        return new SpannableString("Lamentamos, mas no momento não podemos fornecer o serviço do jogo para você. Por favor, leia e concorde com o nosso “Termos do Serviço do Jogo” e a “Política de Privacidade do Jogo” antes de iniciar o jogo. Se você clicar em “Sair”, você será imediatamente desconectado do cliente do jogo.");
    }

    @Override
    public String getExit() {
        return "Sair";
    }

    @Override
    public String getReRead() {
        return "Revisar Novamente";
    }

    @Override
    public String getWebViewTitle() {
        return "TERMOS E POLÍTICAS";
    }

    @Override
    public String getNetWorkError() {
        return "Conexão instável com a Internet. Atualize a conexão.";
    }

    @Override
    public String getRefresh() {
        return "Atualizar";
    }

    @Override
    public String getLoading() {
        return "Carregando, aguarde.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // The same code that getBody puts in place of {language} in both URLs.
        return "pt-br";
    }
}

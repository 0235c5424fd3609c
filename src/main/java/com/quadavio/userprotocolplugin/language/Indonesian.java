/*
 * Returns Indonesian strings for each LocalLanguage getter, and only getBody does more than return
 * a constant. It builds a SpannableString in which two phrases of the notice become links. Their
 * targets are read from the config loader's "userProtocol" entry, with {language} set to id-id.
 * Tapping a link forwards its URL to the registered ClickSpan, looked up when the tap occurs. The
 * config is read again on each getBody call.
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

public class Indonesian implements LocalLanguage {

    private final Context context;
    /**
     * Listener for the two body links. It stays null until setClickSpan is called, and taps are
     * ignored while it is null.
     */
    private ClickSpan clickSpan;

    public Indonesian(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "PEMBERITAHUAN SYARAT DAN KEBIJAKAN PERMAINAN";
    }

    @Override
    public SpannableString getBody() {
        // Links are found by exact search in this string, so "Perjanjian Pengguna Game" and
        // "Kebijakan Privasi Game" must stay in it unchanged. A missing phrase yields -1, which
        // setSpan does not accept.
        String noticeBody = "Untuk melindungi hak-hak pribadi Anda, harap baca dengan saksama Perjanjian Pengguna Game dan Kebijakan Privasi Game kami sebelum menggunakan game ini. Ketika Anda mengklik \"Setujui dan Lanjutkan\" serta mulai menggunakan game ini, berarti bahwa Anda telah memahami dan menyetujui ketentuan tersebut.\n" +
                "Jika Anda adalah pengguna yang berada di Wilayah Ekonomi Eropa (\"EEA\"), Inggris, dan Swiss, harap perhatikan bahwa, jika kami membagikan sebagian data pribadi Anda kepada penyedia layanan pihak ketiga (seperti Google) untuk layanan iklan kustomisasi, kami akan meminta persetujuan tambahan dari Anda sesuai dengan ketentuan peraturan perundang-undangan yang berlaku.";
        SpannableString spannableString = new SpannableString(noticeBody);
        String userProtocol = "Perjanjian Pengguna Game";
        String userPrivacy = "Kebijakan Privasi Game";
        // These default to empty and stay so without a config, a "userProtocol" object or the
        // relevant key. The links still exist in that case and pass "" when tapped.
        String privacyUrl = "";
        String termsUrl = "";
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject userProtocolObject = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if (userProtocolObject.has("termsUrl")) {
                termsUrl = userProtocolObject.optString("termsUrl","");
                // Every {language} token becomes id-id, so "terms/{language}/index" turns into
                // "terms/id-id/index". Templates without the token pass through unchanged.
                termsUrl = termsUrl.replace("{language}", "id-id");
            }

            if (userProtocolObject.has("privacyUrl")) {
                privacyUrl = userProtocolObject.optString("privacyUrl","");
                privacyUrl = privacyUrl.replace("{language}", "id-id");
            }
        }
        // Only the first occurrence is linked, and it lies in the opening sentence. This phrase
        // has 24 characters, so the exclusive end is start + 24.
        int indexUserProtocolUrl = noticeBody.indexOf(userProtocol);
        // A final copy is needed because termsUrl is reassigned, and the anonymous span may only
        // capture effectively final locals.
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
                        // The base link style is applied first, then replaced by a fixed color,
                        // underline, fake bold and no shadow. Both links are styled identically by
                        // this.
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


        // Located like the terms phrase. At 22 characters, its span ends at start + 22.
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
        return "Tidak setuju";
    }

    @Override
    public String getConfirm() {
        return "Setujui dan Lanjutkan";
    }

    @Override
    public String getSystemNotice() {
        return "Pengingat Sistem";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // Mentions both documents by name, but as plain text with no click handling.
        return new SpannableString("Mohon maaf atas ketidaktersediaan layanan game yang dapat kami berikan kepada Anda saat ini. Harap baca dan setujui Perjanjian Pengguna Game dan Kebijakan Privasi Game kami sebelum Anda memulai game. Jika Anda mengklik “Keluar”, Anda akan langsung keluar dari aplikasi game.");
    }

    @Override
    public String getExit() {
        return "Keluar";
    }

    @Override
    public String getReRead() {
        return "Baca Ulang";
    }

    @Override
    public String getWebViewTitle() {
        return "KETENTUAN DAN KEBIJAKAN";
    }

    @Override
    public String getNetWorkError() {
        return "Koneksi internet tidak stabil. Silakan muat ulang.";
    }

    @Override
    public String getRefresh() {
        return "Muat ulang";
    }

    @Override
    public String getLoading() {
        return "Memuat, harap tunggu.";
    }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // Overwrites any previous listener. Spans already returned by getBody use the new one,
        // since they read the field on each tap.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Must agree with the "id-id" literal in getBody's URL replacement. They are separate
        // strings, so both need editing together.
        return "id-id";
    }
}

/*
 * Supplies the Thai strings for a terms-and-privacy consent dialog, its exit confirmation and a
 * web page view with loading and network-error states. getBody builds the notice text and marks
 * the two bracketed document titles as tappable links. It reads the link addresses from the
 * "userProtocol" section of the shared UserProtocol config and fills the {language} placeholder
 * with th-th. Taps go to whatever ClickSpan was last given to setClickSpan, so that listener can
 * be set before or after getBody is called.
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

public class Thai implements LocalLanguage {
    /**
     * Receives taps from both spans built in getBody. It stays null until setClickSpan runs, and
     * while it is null a tap on either link does nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Thai(Context context){
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "การแจ้งเตือนเกี่ยวกับเงื่อนไขและนโยบายเกม";
    }

    @Override
    public SpannableString getBody() {
        String noticeBody = "เพื่อคุ้มครองสิทธิ์ส่วนบุคคลของคุณ โปรดอ่าน《ข้อกำหนดการใช้บริการเกม》และ《นโยบายความเป็นส่วนตัวเกม》ของเราอย่างละเอียดก่อนใช้เกมนี้ เมื่อคุณคลิก \"ยอมรับและดำเนินการต่อ\" และเริ่มใช้เกมนี้ แสดงว่าคุณได้เข้าใจและยอมรับเนื้อหาข้อกำหนดดังกล่าวแล้ว\n" +
                "หากคุณเป็นผู้ใช้จากเขตเศรษฐกิจยุโรป (\"EEA\") สหราชอาณาจักร และสวิตเซอร์แลนด์ โปรดทราบว่า หากเราแบ่งปันข้อมูลส่วนบุคคลบางส่วนของคุณให้กับผู้ให้บริการบุคคลที่สาม (เช่น Google) เพื่อใช้ในบริการโฆษณาเฉพาะบุคคล เราจะขอความยินยอมเพิ่มเติมจากคุณตามที่กฎหมายกำหนด";
        SpannableString spannableString = new SpannableString(noticeBody);

        // Each marker must appear verbatim in noticeBody, because indexOf locates it there to
        // place the span, so the marker and the body text have to be changed together.
        String userProtocol = "《ข้อกำหนดการใช้บริการเกม》";
        String userPrivacy = "《นโยบายความเป็นส่วนตัวเกม》";
        // These stay empty unless the config supplies a value, in which case the link is still
        // drawn but passes an empty address to openUrl.
        String termsUrl = "";
        String privacyUrl = "";

        // The loader and its "userProtocol" key are both checked first, so a missing config leaves
        // both URLs empty.
        if(UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")){
            JSONObject splashProtocol = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");
            if(splashProtocol.has("termsUrl")) {
                // Substitutes the locale tag, so a configured ".../{language}/terms" becomes
                // ".../th-th/terms". A URL without the placeholder is used unchanged.
                termsUrl = splashProtocol.optString("termsUrl", "").replace("{language}", "th-th");
            }

            if(splashProtocol.has("privacyUrl")) {
                privacyUrl = splashProtocol.optString("privacyUrl", "").replace("{language}", "th-th");
            }
        }

        int indexStartTermsUrl = noticeBody.indexOf(userProtocol);
        // This is copied into a local that is never reassigned because the anonymous class can
        // only capture effectively final variables, and termsUrl may be reassigned above.
        String finalTermsUrl = termsUrl;
        // The span covers exactly the marker's characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge outside the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(clickSpan != null) {
                    clickSpan.openUrl(finalTermsUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the paint's default link colour and underline. The lines after
                // override the colour with a fixed one, add fake bold and drop any shadow.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        }, indexStartTermsUrl, indexStartTermsUrl + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This is built the same way as the terms link but opens the privacy URL.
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
        return "ไม่ยอมรับ";
    }

    @Override
    public String getConfirm() {
        return "ยอมรับและดำเนินการต่อ";
    }

    @Override
    public String getSystemNotice() {
        return "การแจ้งเตือนจากระบบ";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // The exit message is returned without spans, so nothing in it is tappable.
        return new SpannableString("ขออภัย ขณะนี้เราไม่สามารถให้บริการเกมแก่คุณได้ กรุณาอ่านและยอมรับข้อกำหนดการใช้บริการเกมและนโยบายความเป็นส่วนตัวเกมของเราก่อนเริ่มเล่นเกม หากคุณคลิก \"ออก\" คุณจะออกจากโปรแกรมเกมโดยตรง");
    }

    @Override
    public String getExit() {
        return "ออก";
    }

    @Override
    public String getReRead() {
        return "อ่านอีกครั้ง";
    }

    @Override
    public String getWebViewTitle() { return "ข้อกำหนดและนโยบาย"; }

    @Override
    public String getNetWorkError() { return "การเชื่อมต่ออินเทอร์เน็ตไม่เสถียร โปรดรีเฟรช"; }

    @Override
    public String getRefresh() { return "รีเฟรช"; }

    @Override
    public String getLoading() { return "กำลังโหลด โปรดรอ"; }

    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // The spans read this field on each tap rather than at creation, so the most recently set
        // listener handles every later tap.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Matches the tag that getBody substitutes into the configured URLs.
        return "th-th";
    }
}

/*
 * Supplies the Vietnamese strings for the user-agreement dialog, the exit-confirmation card and
 * the agreement web view, and builds the dialog body with two tappable document titles. getBody
 * reads the "userProtocol" object from UserProtocol's config loader, takes the terms and privacy
 * URLs with "{language}" replaced by "vi-vn", and lays a styled ClickableSpan over each quoted
 * title in the body text. A tap is passed to the ClickSpan given through setClickSpan, which is
 * read at tap time rather than when the spans are built.
 */
package com.quadavio.userprotocolplugin.language;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavio.userprotocolplugin.UserProtocol;

import org.json.JSONObject;

public class Vietnamese implements LocalLanguage {

    /**
     * Null until setClickSpan is called; both spans check it on every tap, so taps before that do
     * nothing and a listener set after getBody still takes effect.
     */
    private ClickSpan clickSpan;

    // Header
    @Override
    public String getTitle() {
        return "THÔNG BÁO VỀ ĐIỀU KHOẢN VÀ CHÍNH SÁCH TRÒ CHƠI";
    }

    // Body
    private final String BODY = "Để đảm bảo quyền lợi cá nhân của bạn, trước khi sử dụng game này, vui lòng đọc kỹ \"Thỏa thuận Người dùng Trò chơi\" và \"Chính sách Quyền riêng tư Trò chơi\" của chúng tôi. Khi bạn nhấn vào \"Đồng ý và Tiếp tục\" và bắt đầu sử dụng trò chơi, điều đó có nghĩa là bạn đã hiểu và đồng ý với nội dung các điều khoản này."
            + "\nNếu bạn là người dùng tại Khu vực Kinh tế Châu Âu (\"EEA\"), Vương quốc Anh và Thụy Sĩ, vui lòng lưu ý rằng, nếu chúng tôi chia sẻ một phần dữ liệu cá nhân của bạn cho các nhà cung cấp dịch vụ bên thứ ba (như Google) để phục vụ quảng cáo cá nhân hóa, chúng tôi sẽ yêu cầu sự đồng ý bổ sung từ bạn theo quy định của pháp luật.";

    @Override
    public SpannableString getBody() {
        // Spans are laid over this copy of BODY, so the offsets found with BODY.indexOf below line
        // up with it.
        final SpannableString ss = new SpannableString(BODY);
        final String userProtocol = "\"Thỏa thuận Người dùng Trò chơi\"";
        final String userPrivacy = "\"Chính sách Quyền riêng tư Trò chơi\"";

        // Empty defaults stay in place when the config loader is null or lacks "userProtocol",
        // "termsUrl" or "privacyUrl", and then an empty string is what a tap passes to openUrl.
        String tempUserProtocol = "";
        String tempUserPrivacy = "";

        // 根据配置中的语言来决定协议和隐私政策地址
        if (UserProtocol.getInstance().getConfigLoader() != null && UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject splashProtocolObj = UserProtocol.getInstance().getConfigLoader().getJSONObject("userProtocol");

            if (splashProtocolObj.has("termsUrl")) {
                tempUserProtocol = splashProtocolObj.optString("termsUrl", "").replace("{language}", "vi-vn");
            }

            if (splashProtocolObj.has("privacyUrl")) {
                tempUserPrivacy = splashProtocolObj.optString("privacyUrl", "").replace("{language}", "vi-vn");
            }
        }

        // final 变量，提供给内部类使用.
        final String fnlUserProtocol = tempUserProtocol;
        final String fnlUserPrivacy = tempUserPrivacy;

        // The search string includes the quote marks, so the span starts at the opening quote and
        // ends after the closing one, and only the first occurrence in BODY is linked.
        int indexStart = BODY.indexOf(userProtocol);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(fnlUserProtocol);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link look: orange text, underlined, drawn with fake bold, and with any shadow
                // removed after the default link styling from super.
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);  //设置字体是否为粗体
                ds.clearShadowLayer();
            }
        }, indexStart, indexStart + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // indexStart is reused for the second title; its span is built the same way but opens the
        // privacy URL.
        indexStart = BODY.indexOf(userPrivacy);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (clickSpan != null) {
                    clickSpan.openUrl(fnlUserPrivacy);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);   //设置字体是否为粗体
                ds.clearShadowLayer();
            }
        }, indexStart, indexStart + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    // Cancel button text
    @Override
    public String getCancel() {
        return "Không đồng ý";
    }

    // Agree button text
    @Override
    public String getConfirm() {
        return "Đồng ý và Tiếp tục";
    }

    // System notice card title
    @Override
    public String getSystemNotice() {
        return "Thông báo hệ thống";
    }

    // Second confirm card body
    @Override
    public SpannableString getConfirmExitText() {
        // notice body
        final String BODY = "Rất tiếc, hiện tại chúng tôi không thể cung cấp dịch vụ trò chơi cho bạn. Vui lòng đọc và đồng ý Thỏa thuận Người dùng Trò chơi và Chính sách Quyền riêng tư Trò chơi của chúng tôi trước khi bắt đầu game. Nếu bạn nhấn \"Thoát\", bạn sẽ thoát trực tiếp khỏi ứng dụng trò chơi.";
        // This local BODY hides the field of the same name, and no spans are added, so the exit
        // text has no links.
        return new SpannableString(BODY);
    }

    // Exit button text
    @Override
    public String getExit() {
        return "Thoát";
    }

    // Re-read button text
    @Override
    public String getReRead() {
        return "Đọc lại";
    }

    // Web view header
    @Override
    public String getWebViewTitle() {
        return "ĐIỀU KHOẢN VÀ CHÍNH SÁCH";
    }

    // Error text if web view fail to load
    @Override
    public String getNetWorkError() {
        return "Kết nối Internet không ổn định. Vui lòng làm mới.";
    }

    // Refresh button text
    @Override
    public String getRefresh() {
        return "Làm mới";
    }

    // Loading text if web view page is loading
    @Override
    public String getLoading() {
        return "Đang tải, vui lòng chờ.";
    }

    // Set url click listener, it will work in body
    @Override
    public void setClickSpan(ClickSpan clickSpan) {
        // Stores the listener that both body spans call when tapped.
        this.clickSpan = clickSpan;
    }

    @Override
    public String getLanguageCode() {
        // Same code that getBody substitutes for "{language}" in the configured URLs.
        return "vi-vn";
    }

}

/*
 * Supplies the Korean wording for the consent dialog, the exit notice and the web view, and builds
 * the consent body with two tappable agreement titles. Their URLs are read from the userProtocol
 * section of the UserProtocol config at the moment getBody runs, with {language} replaced by
 * ko-kr. Taps are passed to the ClickSpan held in the field, which is read when a link is tapped.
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

public class Korean implements LocalLanguage {
    /**
     * Stays null until setClickSpan runs; until then the links render but a tap does nothing.
     */
    private ClickSpan clickSpan;
    private final Context context;

    public Korean(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "게임 약관 및 정책 공지";
    }

    @Override
    public SpannableString getBody() {
        String sourceStr = "본 게임을 이용하시기 전에 회원님의 개인정보 및 권익을 보호하기 위하여, 반드시 " +
                "『게임 이용약관』과 『게임 개인정보 처리방침』을 꼼꼼히 읽어주시기 바랍니다. “동의하고 계속하기” 버튼을 클릭하여 게임을 시작하시는 경우, " +
                "회원님께서 위 약관의 내용을 충분히 이해하고 이에 동의하신 것으로 간주됩니다.\n유럽경제지역(EEA), 영국 및 스위스 지역의 이용자께서는 " +
                "아래 내용을 유의해 주시기 바랍니다. 당사가 일부 개인정보를 제3자 서비스 제공자(예: Google)에 공유하여 개인 맞춤형 광고 서비스를 제공할 경우, " +
                "법적 요건에 따라 회원님의 추가 동의를 별도로 요청드릴 수 있습니다.";
        SpannableString sp = new SpannableString(sourceStr);
        // Unlike the privacy phrase, this one begins with a space. sourceStr has "반드시 " right
        // before the bracket, so indexOf still matches, and the link starts on that space, one
        // character before the bracket.
        String usagePolicy = " 『게임 이용약관』";
        String privacyPolicy = "『게임 개인정보 처리방침』";
        String termsUrl = "";
        String privacyUrl = "";
        // Each getBody call reads the config again, so a body built before the config loads keeps
        // empty URLs until getBody is called again.
        if (UserProtocol.getInstance().getConfigLoader() != null &&
                UserProtocol.getInstance().getConfigLoader().has("userProtocol")) {
            JSONObject user_protocol = UserProtocol.getInstance().getConfigLoader()
                    .getJSONObject("userProtocol");
            if(user_protocol.has("termsUrl")){
                // A template such as policy/{language}/terms becomes policy/ko-kr/terms; any other
                // text is kept as is.
                termsUrl = user_protocol.optString("termsUrl", "").replace("{language}", "ko-kr");
            }
            if(user_protocol.has("privacyUrl")){
                privacyUrl = user_protocol.optString("privacyUrl", "").replace("{language}", "ko-kr");
            }
        }
        int indexRule = sourceStr.indexOf(usagePolicy);

        // This copy exists because the anonymous ClickableSpan can only capture an effectively
        // final local, and termsUrl may have been reassigned above.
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
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();
            }
        };
        // The length includes the leading space, so the span covers the space plus both brackets;
        // if the phrase were missing, indexOf would give -1 and setSpan would throw.
        sp.setSpan(ruleClick, indexRule, indexRule + usagePolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int indexPlan = sourceStr.indexOf(privacyPolicy);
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
                // Default link styling is applied first, then overridden with a fixed color,
                // underline and fake bold, and any shadow layer is removed.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFC000"));
                ds.setUnderlineText(true);
                ds.setFakeBoldText(true);
                ds.clearShadowLayer();

            }
        }, indexPlan, indexPlan + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public String getCancel() {
        return "거부";
    }

    @Override
    public String getConfirm() {
        return "동의하고 계속하기";
    }

    @Override
    public String getSystemNotice() {
        return "시스템 알림";
    }

    @Override
    public SpannableString getConfirmExitText() {
        // This notice uses 【】 brackets rather than the 『』 of the body and carries no spans, so
        // nothing in it is clickable.
        return new SpannableString("죄송합니다. 현재는 게임 서비스를 제공해 드릴 수 없습니다. 게임을 시작하기 전에 【게임 이용약관】과 【게임 개인정보 처리방침】을 읽고 동의해 주시기 바랍니다. \"종료\"를 클릭하시면 게임 클라이언트가 바로 종료됩니다.");
    }

    @Override
    public String getExit() {
        return "종료";
    }

    @Override
    public String getReRead() {
        return "다시 읽기";
    }

    @Override
    public String getWebViewTitle() {
        return "약관 및 정책";
    }

    @Override
    public String getNetWorkError() {
        return "네트워크 연결 오류, 다시 시도해 보세요.";
    }

    @Override
    public String getRefresh() {
        return "재시도";
    }

    @Override
    public String getLoading() {
        return "로딩 중입니다. 잠시만 기다려 주세요.";
    }

    @Override
    public void setClickSpan(ClickSpan span) {
        clickSpan = span;
    }

    @Override
    public String getLanguageCode() {
        return "ko-kr";
    }
}

/*
 * Contract each language implements: fixed UI strings, the consent body and exit notice as
 * SpannableStrings, a language code, and a ClickSpan that receives link taps.
 */
package com.quadavio.userprotocolplugin.language;

import android.text.SpannableString;

public interface LocalLanguage {
    String getTitle();
    SpannableString  getBody();
    String getCancel();
    String getConfirm();
    String getSystemNotice();
    SpannableString getConfirmExitText();
    String getExit();
    String getReRead();
    String getWebViewTitle();
    String getNetWorkError();
    String getRefresh();
    String getLoading();
    void setClickSpan(ClickSpan Span);
    String getLanguageCode();
}

/*
 * Fills the inherited title, body, cancel and confirm texts with localized system-notice, exit and
 * re-read strings, then calls refresh once they are all set.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;

import com.quadavio.userprotocolplugin.language.Language;

public class UserConfirmLayout extends UserBaseLayout {
    public UserConfirmLayout(Context context) {
        super(context, true);
        titleText = Language.getInstance().getSysNotice();
        body = Language.getInstance().getSysNoticeBody();
        cancelText = Language.getInstance().getExit();
        confirmText = Language.getInstance().getReRead();
        refresh();
    }
}

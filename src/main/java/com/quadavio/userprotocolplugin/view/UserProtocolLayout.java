/*
 * Fills the inherited title, body, cancel and confirm texts with localized protocol title, notice,
 * cancel and accept strings, then calls refresh once all are set.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;

import com.quadavio.userprotocolplugin.language.Language;

public class UserProtocolLayout extends UserBaseLayout {
    public UserProtocolLayout(Context context) {
        super(context, true);
        titleText = Language.getInstance().getTitle();
        body = Language.getInstance().getNoticeBody();
        cancelText = Language.getInstance().getCancel();
        confirmText = Language.getInstance().getAccept();
        refresh();
    }
}

/*
 * Screen that fills the base layout's title, body, decline and agree texts from the shared
 * Language instance, then refreshes.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;

import com.quadavio.userprotocolplugin.language.Language;

public class UserProtocolDMALayout extends UserBaseLayout {

    public UserProtocolDMALayout(Context context) {
        super(context, true);
        titleText = Language.getInstance().getGDPRTitle();
        body = Language.getInstance().getGDPRNoticeBody();
        cancelText = Language.getInstance().getDecline();
        confirmText = Language.getInstance().getAgree();
        // Runs last, once all four texts are assigned.
        refresh();
    }
}

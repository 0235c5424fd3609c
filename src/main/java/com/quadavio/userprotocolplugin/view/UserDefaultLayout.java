/*
 * Sets fixed English title, body and confirm texts, leaves the cancel text unassigned, and calls
 * refresh after the assignments.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.text.SpannableString;

public class UserDefaultLayout extends UserBaseLayout {
    public UserDefaultLayout(Context context) {
        super(context, false);
        titleText = "SYSTEM NOTIFICATION";
        body = new SpannableString("Unknown error. Please contact the customer support if you have any questions.");
        confirmText = "Exit";
        refresh();
    }
}

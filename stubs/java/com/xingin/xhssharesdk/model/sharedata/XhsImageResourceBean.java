/*
 * Stand-in for the RedNote share SDK's image (not served by any registry).
 */
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsImageResourceBean {
    public final Uri uri;

    public XhsImageResourceBean(Uri uri) {
        this.uri = uri;
    }
}

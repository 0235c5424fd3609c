/*
 * Stand-in for the TapTap share SDK's request builder (not served by any registry). share hands
 * the post to TapTap in an intent, its images readable by TapTap, and answers 0 when TapTap has
 * it, -1 when TapTap is not installed, -2 before TapTapSdk.init.
 */
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.util.ArrayList;

public class TapTapShareBuilder {
    private String title;
    private String contents;
    private ArrayList<Uri> footerImageUrls = new ArrayList<>();

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> footerImageUrls) {
        this.footerImageUrls = footerImageUrls;
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(this);
    }

    public static class TapTapShare {
        private final TapTapShareBuilder request;

        private TapTapShare(TapTapShareBuilder request) {
            this.request = request;
        }

        public int share(Activity activity) {
            if (TapTapSdk.getClientId() == null) {
                return -2;
            }
            if (!TapTapShareUtil.checkTapTapInstall(activity)) {
                return -1;
            }
            for (Uri uri : request.footerImageUrls) {
                activity.grantUriPermission(TapTapShareUtil.TAPTAP_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(new Intent(TapTapShareUtil.TAPTAP_PACKAGE + ".share").setPackage(TapTapShareUtil.TAPTAP_PACKAGE)
                    .putExtra("client_id", TapTapSdk.getClientId())
                    .putExtra("title", request.title)
                    .putExtra("contents", request.contents)
                    .putParcelableArrayListExtra("footer_images", request.footerImageUrls));
            return 0;
        }
    }
}

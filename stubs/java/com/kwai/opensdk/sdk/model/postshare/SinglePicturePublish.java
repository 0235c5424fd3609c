/*
 * Stand-in for the Kuaishou open SDK's single-picture publish request (not served by any registry).
 */
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SinglePicturePublish {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;
    }
}

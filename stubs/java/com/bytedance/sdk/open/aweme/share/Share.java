/*
 * Stand-in for the Douyin open SDK's share request and response (not served by any registry).
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public int shareToType;
    }

    public static class Response extends BaseResp {
        public static final int TYPE = 4;

        public int subErrorCode;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}

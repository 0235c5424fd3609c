/*
 * Stand-in for the Douyin open SDK's media holder (not served by any registry).
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public ImageObject mMediaObject;
}

/*
 * Stand-in for the Weibo SDK's message (see AuthInfo for why the served SDK is not used).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public MultiImageObject multiImageObject;
}

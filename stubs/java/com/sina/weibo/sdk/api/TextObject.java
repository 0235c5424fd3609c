/*
 * Stand-in for the Weibo SDK's text content (see AuthInfo for why the served SDK is not used).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}

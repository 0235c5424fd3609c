/*
 * Stand-in for the Douyin open SDK's response base (not served by any registry).
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public String errorMsg;

    public abstract int getType();
}

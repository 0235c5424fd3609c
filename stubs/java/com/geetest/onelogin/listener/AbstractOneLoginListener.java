/*
 * Stand-in for the carrier one-tap login SDK's result listener (the SDK is not served by any
 * registry). Results come as JSON: status 200 with the token fields, or an error status and msg.
 */
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);
}

/*
 * Stand-in for the overseas customer service SDK (not served by any registry; its conversations
 * live on the vendor's help desk). Set up like the in-tree cn one (global config, context, then
 * initSync; language, server id and token). Each player's conversation holds the agent's replies
 * (reply() is the agent's side): opening it shows them in a dialog and marks them read, closing it
 * answers the registered callback with 0; the unread count is the replies not yet seen. Before
 * initSync, open answers 2 and the unread request does not start (1).
 */
package com.renritia.customerservice.sg;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.renritia.customerservice.sg.helpshift.UnreadMessageCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceSDK {
    private static final CustomerServiceSDK instance = new CustomerServiceSDK();
    private static final Map<String, List<String>> replies = new HashMap<>();
    private static final Map<String, Integer> read = new HashMap<>();

    public String env, region, language, serverId, u8Token;
    private Context appContext;
    private boolean initialized;
    private CustomerServiceCallback callback;

    public static CustomerServiceSDK getInstance() {
        return instance;
    }

    /** The help desk agent answers the player userId. */
    public static synchronized void reply(String userId, String text) {
        replies.computeIfAbsent(userId, k -> new ArrayList<>()).add(text);
    }

    public void setupGlobalConfig(String env, JSONObject globalConfig, JSONObject businessConfig) {
        this.env = env;
        this.region = globalConfig.optString("region");
    }

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public int initSync() {
        if (appContext == null) {
            return -1;
        }
        initialized = true;
        return 0;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setU8Token(String u8Token) {
        this.u8Token = u8Token;
    }

    public void registerCustomerServiceCallback(CustomerServiceCallback callback) {
        this.callback = callback;
    }

    public synchronized void openCustomerService(Context context, Map<String, Object> roleInfo) {
        if (!initialized) {
            callback.onResult(2);
            return;
        }
        String uid = String.valueOf(roleInfo.get("uid"));
        List<String> conversation = replies.getOrDefault(uid, new ArrayList<>());
        read.put(uid, conversation.size());
        new AlertDialog.Builder(context).setTitle(serverId + " / " + uid)
                .setMessage(TextUtils.join("\n", conversation))
                .setOnDismissListener(dialog -> callback.onResult(0)).show();
    }

    public synchronized int requestCustomerServiceUnreadMessageCount(String userId, UnreadMessageCallback callback) {
        if (!initialized) {
            return 1;
        }
        callback.onResult(replies.getOrDefault(userId, new ArrayList<>()).size() - read.getOrDefault(userId, 0));
        return 0;
    }
}

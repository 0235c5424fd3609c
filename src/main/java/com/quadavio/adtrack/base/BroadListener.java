package com.quadavio.adtrack.base;

import java.util.Map;

/**
 * A plugin's way to broadcast a code to all plugins.
 */
public interface BroadListener {
    void sendBroad(int code, Map<String, Object> info);
}

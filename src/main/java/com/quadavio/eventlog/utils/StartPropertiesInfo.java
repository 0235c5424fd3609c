/*
 * Carries an event scope and its property map, both set once in the constructor.
 */
package com.quadavio.eventlog.utils;

import java.util.Map;

public class StartPropertiesInfo {
    private final String event_scope;
    private final Map<String, Object> properties;

    public StartPropertiesInfo(String event_scope, Map<String, Object> properties) {
        this.event_scope = event_scope;
        // Stores the caller's map reference uncopied, so later changes to it show through
        // getProperties.
        this.properties = properties;
    }

    public String getEvent_scope() {
        return event_scope;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}

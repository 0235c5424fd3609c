package com.quadavio.adtrack.trackUtil;

/**
 * Parameters of a preset event; each kind reports its event type.
 */
public abstract class BaseParams {
    public abstract EventType GetEventType();
}

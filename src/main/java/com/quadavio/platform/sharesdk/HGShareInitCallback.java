package com.quadavio.platform.sharesdk;

/**
 * Result of an init: 0 ok, 1 in progress, 2 config missing or a channel failed, 3 no context or
 * env.
 */
public interface HGShareInitCallback {
    void result(int code);
}

package com.quadavio.platform.sharesdk;

/**
 * Result of a share through one platform: the status and the platform's own code.
 */
public interface HGShareApiCallback {
    void result(int status, int channelErrorCode);
}
